package ng.amebo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import newsapi.NewsApiServer;
import ng.amebo.screens.WelcomeScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-in news server on 127.0.0.1, then the app opened from its launcher
 * as a user opens it, twice (a first run, then a second launch). Each activity that a screen starts
 * is opened in turn; its name and texts are printed and a PNG of it is saved under target/screens/.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    int shot = 0;

    @Test
    public void start() throws Exception {
        NewsApiServer server = NewsApiServer.start(0);
        server.routeHere();
        try {
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("== launch " + launch);
                Activity activity = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
                for (int step = 0; activity != null && step < 4; step++) {
                    settle();
                    show(activity);
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    activity = null;
                    if (next != null && next.getComponent() != null) {
                        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                        activity = Robolectric.buildActivity(cls, next).setup().get();
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's worker threads finish and their UI work run. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    void show(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
