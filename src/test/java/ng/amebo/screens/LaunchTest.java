/*
 * Checks where WelcomeScreen sends the user on each launch, and checks the onboarding category
 * picker. The launch test runs WelcomeScreen several times against shared Stats, Settings and
 * PreferenceStore state, so its steps depend on their order: each launch reads and updates the
 * skip count left by the one before.
 */
package ng.amebo.screens;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.Settings;
import ng.amebo.data.Stats;
import ng.amebo.library.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {
    Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the class name of the activity that a started most recently; if none was started,
     * getComponent is called on null and throws.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * setup() creates, starts and resumes a fresh WelcomeScreen each time.
     */
    String launchWelcome() {
        return next(Robolectric.buildActivity(WelcomeScreen.class).setup().get());
    }

    int skips() {
        return new Stats(ctx).getSkip_signup();
    }

    @Test
    public void launchRoutesBySkipCountAndProfile() {
        // First run: onboarding, the device is registered and the shortcut installed.
        assertEquals(Onboard1Screen.class.getName(), launchWelcome());
        // The first launch already counts as one skip.
        assertEquals(1, skips());
        assertTrue(new Settings(ctx).isShortcutInstalled());
        // Device registration finishes in the background, so the test waits for the stored
        // profile.
        waitFor(() -> DeviceProfile.first(DeviceProfile.class) != null);

        assertEquals(MainActivity.class.getName(), launchWelcome());
        assertEquals(2, skips());

        // Every fifth launch without a stored profile asks to sign up, without counting.
        Stats stats = new Stats(ctx);
        // With the count at 5 and no USER_PROFILE stored, the launch goes to signup and the count
        // stays at 5.
        stats.setSkip_signup(5);
        stats.saveUser(ctx);
        assertEquals(SignupScreen.class.getName(), launchWelcome());
        assertEquals(5, skips());

        // Once a profile is stored, the prompt no longer applies: the launch goes to main and the
        // count moves on to 6.
        new PreferenceStore().putData(ctx, "USER_PROFILE", "{\"user_id\":\"501\"}");
        assertEquals(MainActivity.class.getName(), launchWelcome());
        assertEquals(6, skips());
    }

    @Test
    public void onboardingEnablesContinueOnlyWithACategoryAndSendsIt() {
        Onboard1Screen first = Robolectric.buildActivity(Onboard1Screen.class).setup().get();
        // Continue on the first onboarding screen goes straight to Onboard3Screen.
        first.findViewById(R.id.btnContinue).performClick();
        assertEquals(Onboard3Screen.class.getName(), next(first));

        Onboard3Screen screen = Robolectric.buildActivity(Onboard3Screen.class).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.grid_view);
        Button continueButton = (Button) screen.findViewById(R.id.btnContinue);
        // The category tiles load asynchronously, and four are expected.
        waitFor(() -> grid.getChildCount() == 4);
        // Continue stays disabled until at least one category is selected.
        assertFalse(continueButton.isEnabled());

        View sports = grid.getChildAt(1);
        sports.performClick();
        assertTrue(continueButton.isEnabled());
        // A second click unselects the category and disables Continue again; the third click
        // selects Sports for the submit.
        sports.performClick();
        assertFalse(continueButton.isEnabled());
        sports.performClick();

        continueButton.performClick();
        assertEquals(MainActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
        // The selection reaches the server in the background, and only the chosen category may be
        // sent.
        waitFor(() -> server.data.getAsJsonObject("user_categories").toString().contains("Sports"));
        assertFalse(server.data.getAsJsonObject("user_categories").toString().contains("News"));
    }
}
