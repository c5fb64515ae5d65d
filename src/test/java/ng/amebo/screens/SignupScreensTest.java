/*
 * Tests the two signup screens and the reuse of onboarding category views. submit() fills the
 * three form fields and presses sign-in; the tests then check the latest toast, the next started
 * activity, the stored USER_PROFILE, and the users in the server data. The form rules run in order
 * against SignupScreen and then SignupScreen2, and no rejected form may add a server user. Login
 * button tests first register the device so the server can link the token to it.
 */
package ng.amebo.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ng.amebo.AppTestBase;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.component.CategoryItem2;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.Stats;
import ng.amebo.data.StoryCategoryAdapter;
import ng.amebo.library.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupScreensTest extends AppTestBase {

    /**
     * The three fields and the button must exist in the given activity's layout.
     */
    private static void submit(Activity a, String fullName, String nickName, String email) {
        ((TextView) a.findViewById(R.id.txtFullName)).setText(fullName);
        ((TextView) a.findViewById(R.id.txtNickName)).setText(nickName);
        ((TextView) a.findViewById(R.id.txtEmail)).setText(email);
        a.findViewById(R.id.btnSigninAmebo).performClick();
    }

    /** Registers this device with the server, as the welcome screen does; returns its id. */
    private String registerDevice(Activity a) {
        new ApiClient(a).getDeviceProfile("{\"app_platform\":\"Android\"}");
        // The id is read straight after the call, from the stored DeviceProfile.
        return DeviceProfile.first(DeviceProfile.class).get_id();
    }

    /**
     * Linear search of the server's users by a string field that returns the first match, or null;
     * a user without the field makes get return null and getAsString throw.
     */
    private JsonObject serverUser(String field, String value) {
        for (JsonElement u : server.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get(field).getAsString().equals(value)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // null when nothing was started, so screens that only close can be checked.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signupFormRulesToastInOrderOnBothScreens() {
        // Each row is full name, nick name, email and the expected toast; the rows break one rule
        // at a time: an empty field, a one-word name, nicks of 2 and then 21 characters, an
        // underscore, and an email without a dotted domain.
        String[][] cases = {
                {"", "ada", "ada@mail.example", "Please fill all fields."},
                {"Ada", "ada", "ada@mail.example", "Please enter first and last name. E.g. John Smith"},
                {"Ada Obi", "ad", "ada@mail.example", "Nick name should be at least 3 characters and less than 20."},
                {"Ada Obi", "adaobiadaobiadaobiada", "ada@mail.example", "Nick name should be at least 3 characters and less than 20."},
                {"Ada Obi", "ada_obi", "ada@mail.example", "Only letters and numbers are allowed in nickname"},
                {"Ada Obi", "adaobi", "ada@mail", "Please enter a valid email address. E.g. johndoe@gmail.com"},
        };
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SignupScreen.class, SignupScreen2.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            for (String[] c : cases) {
                submit(a, c[0], c[1], c[2]);
                // The message names the screen and the nick so that a failure points to its case.
                assertEquals(screen.getSimpleName() + " " + c[1], c[3], ShadowToast.getTextOfLatestToast());
            }
            // The server data starts with two users, and no rejected form may add one.
            assertEquals(2, server.data.getAsJsonArray("users").size());
        }
    }

    @Test
    public void validSignupSavesUserAndOpensMain() {
        SignupScreen s = Robolectric.buildActivity(SignupScreen.class).setup().get();
        submit(s, "Bola Ade", "bola", "bola@mail.example");
        // Saving runs in the background, and finishing marks that it is done.
        waitFor(s::isFinishing);
        assertEquals("User saved", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextScreen(s));
        assertTrue(new PreferenceStore().getData(s, "USER_PROFILE").contains("\"nick_name\":\"bola\""));
        assertEquals("Bola Ade", serverUser("nick_name", "bola").get("full_name").getAsString());
    }

    @Test
    public void refusedSignupFindsTheUserByDevice() {
        SignupScreen s = Robolectric.buildActivity(SignupScreen.class).setup().get();
        // User 501 is bound to this device so the new signup is refused; the screen then stores
        // that existing user (nick tunde) in place of bola.
        serverUser("user_id", "501").addProperty("device_id", registerDevice(s));
        submit(s, "Bola Ade", "bola", "bola@mail.example");
        waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(s));
        assertTrue(new PreferenceStore().getData(s, "USER_PROFILE").contains("\"nick_name\":\"tunde\""));
        assertNull(serverUser("nick_name", "bola"));
    }

    @Test
    public void skipOpensMainAndCountsTheSkip() {
        SignupScreen s = Robolectric.buildActivity(SignupScreen.class).setup().get();
        s.findViewById(R.id.btnSkip).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(s));
        assertTrue(s.isFinishing());
        // The skip count goes from 0 to 1.
        assertEquals(1, new Stats(s).getSkip_signup());
    }

    @Test
    public void facebookLoginLinksTheTokenAndOpensMain() {
        SignupScreen s = Robolectric.buildActivity(SignupScreen.class).setup().get();
        String deviceId = registerDevice(s);
        s.findViewById(R.id.login_button).performClick();
        waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(s));
        // The new server user, found by its token, carries the device id registered before.
        assertEquals(deviceId, serverUser("fb_token", LoginManager.TOKEN).get("device_id").getAsString());
        // 3 is the 2 users from the start plus the one made by the login.
        assertEquals(3, server.data.getAsJsonArray("users").size());
    }

    @Test
    public void signupScreen2ShowsTheFormAndClosesAfterSaving() {
        SignupScreen2 s = Robolectric.buildActivity(SignupScreen2.class).setup().get();
        // The email button swaps the button row for the form.
        s.findViewById(R.id.btnSigninEmail).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.emailLayout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.buttonLayout).getVisibility());
        submit(s, "Bola Ade", "bola", "bola@mail.example");
        waitFor(s::isFinishing);
        // SignupScreen2 only finishes and starts no activity.
        assertNull(nextScreen(s));
        assertTrue(new PreferenceStore().getData(s, "USER_PROFILE").contains("\"nick_name\":\"bola\""));
    }

    @Test
    public void signupScreen2FacebookLoginLinksAndCloses() {
        SignupScreen2 s = Robolectric.buildActivity(SignupScreen2.class).setup().get();
        registerDevice(s);
        s.findViewById(R.id.login_button).performClick();
        waitFor(s::isFinishing);
        assertNull(nextScreen(s));
        assertTrue(serverUser("fb_token", LoginManager.TOKEN) != null);
    }

    @Test
    public void onboardCategoryViewReusedForAnotherShowsThatOnesSelection() {
        Onboard3Screen s = Robolectric.buildActivity(Onboard3Screen.class).setup().get();
        GridView grid = s.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        StoryCategoryAdapter adapter = (StoryCategoryAdapter) grid.getAdapter();
        // A fresh view for position 0, clicked to select that category.
        CategoryItem2 item = (CategoryItem2) adapter.getView(0, null, grid);
        item.performClick();
        // Scrolled: the selected category's view is reused for the next one.
        adapter.getView(1, item, grid);
        // Rebound to position 1, the toggle must show that category's unselected state, not the
        // one carried over from position 0.
        assertFalse(item.toggleButton.isChecked());
        item.performClick();
        // Clicking now selects category 1, and two are selected, so the reuse neither dropped nor
        // replaced category 0.
        assertEquals(2, adapter.getSelectedCategories().size());
    }
}
