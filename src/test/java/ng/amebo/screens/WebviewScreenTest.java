/*
 * Robolectric tests of WebviewScreen: each starts the screen with a "url" extra through open, then
 * checks the WebView shadow, the intents the activity starts and whether it finishes. The first
 * test covers loading, tel: and sms: links handed to other apps, http links loaded in place, and
 * the header back button finishing the screen. The other two tests set the static
 * MainActivity.adManager and check that back opens AdvertScreen, but only once the WebView has no
 * earlier page to return to.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.ads.AdManager;
import ng.amebo.fragments.HeaderTitleBarFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebviewScreenTest extends AppTestBase {

    private WebviewScreen open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewScreen.class).putExtra("url", url);
        // setup() runs the activity through create, start, post-create and resume, so the WebView
        // has its URL and client before this returns.
        return Robolectric.buildActivity(WebviewScreen.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlSendsPhoneAndSmsLinksOutAndCloses() {
        WebviewScreen w = open("http://newsapp.example/story/101");
        WebView web = w.findViewById(R.id.webView);
        assertEquals("http://newsapp.example/story/101", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the client handled the tel: link itself, here by starting an
        // ACTION_DIAL intent instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:08030000001"));
        Intent dial = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08030000001", dial.getDataString());
        // Only the data string of the started intent is checked for sms:, not its action or the
        // return value.
        client.shouldOverrideUrlLoading(web, "sms:08030000001");
        assertEquals("sms:08030000001", shadowOf(w).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "http://newsapp.example/story/102");
        assertEquals("http://newsapp.example/story/102", shadowOf(web).getLastLoadedUrl());

        ((HeaderTitleBarFragment) w.getSupportFragmentManager().findFragmentById(R.id.header_title_bar)).btnBack.performClick();
        // getNextStartedActivity pops queued intents one at a time, so null here shows that
        // neither the http link nor the header back button started anything.
        assertNull(shadowOf(w).getNextStartedActivity());
        assertTrue(w.isFinishing());
    }

    @Test
    public void backOpensTheAdvertWhenAdsAreHeld() {
        WebviewScreen w = open("http://newsapp.example/story/101");
        // The manager is built with the opened screen, so it can only be set after open; with it
        // set, back leads to the advert.
        MainActivity.adManager = new AdManager(w);
        w.onBackPressed();
        assertEquals(AdvertScreen.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void backKeyGoesBackInThePageBeforeLeaving() {
        WebviewScreen w = open("http://newsapp.example/story/101");
        MainActivity.adManager = new AdManager(w);
        WebView web = w.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://newsapp.example/story/102");
        // Robolectric's WebView keeps no history of its own: it gets the two pages a link leaves.
        shadowOf(web).pushEntryToHistory("http://newsapp.example/story/101");
        shadowOf(web).pushEntryToHistory("http://newsapp.example/story/102");
        // With two history entries, the first back moves the WebView to story 101 without starting
        // an activity or finishing.
        back(w);
        assertEquals("http://newsapp.example/story/101", web.getUrl());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(w.isFinishing());

        // With no earlier page left, this back starts exactly one AdvertScreen (the next poll is
        // null) and finishes the screen.
        back(w);
        assertEquals(AdvertScreen.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(w).getNextStartedActivity());
        assertTrue(w.isFinishing());
    }

    private static void back(WebviewScreen w) {
        // A full press is sent, down then up, through the activity's own key dispatch, as a
        // hardware back key would arrive.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
