package ng.amebo;

import android.os.Looper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;
import ng.amebo.library.HttpRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in news server per test, with the app's URLs routed to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected NewsApiServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsApiServer.start(0);
        server.routeHere();
        // The shared client keeps headers across tests; each test starts without a device.
        HttpRequester.getInstance().setHeaders(new HashMap<String, String>());
        // Static: an ad manager left by an earlier test would hold its ads.
        MainActivity.adManager = null;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs what is queued on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper every 20 ms until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
