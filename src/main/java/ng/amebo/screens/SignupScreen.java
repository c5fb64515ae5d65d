/*
 * Signs the user up in one of three ways: an email form that is checked locally and sent to the
 * server, a Facebook login whose token is linked to this device, or a skip button that counts
 * skips and goes straight on. Every network call runs on a new background thread and posts its
 * result back with runOnUiThread, where the loading fragment is hidden and, on success,
 * MainActivity is started and this activity finished. When the server rejects a new profile,
 * saveProfile falls back to verify_signup(null), so a device that already has an account still
 * gets in. onActivityResult must forward to callbackManager, or the Facebook callbacks never run.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.regex.Pattern;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.Stats;
import ng.amebo.fragments.LoadingFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.Validator;

public class SignupScreen extends AppActivity {

    LoginButton facebookLoginButton;
    CallbackManager callbackManager;
    
    TextView skipButton;
    /**
     * Self reference so the anonymous listeners and Runnables can reach the activity; it is set in
     * onCreate, so it is null before that.
     */
    SignupScreen activity;
    
    TextView fullNameField = null;
    TextView nickNameField;
    TextView mobileField;
    TextView emailField;
    Button signinButton;
    /**
     * Per-device counters loaded in onCreate; the skip button increments its skip count and saves
     * it.
     */
    Stats stats = null;
    
    /**
     * Overlay shown while a sign-in request is in flight; it is hidden at start and after each
     * server reply.
     */
    public LoadingFragment loadingFragment = null;
    // Is a Login operation in progress.
    public volatile boolean facebookLoginInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_screen);
        this.activity = this;
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        stats = new Stats(activity);

        loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentById(R.id.loading_frag);
        // Starts hidden; saveProfile and verify_signup show it with a "Signing in..." text.
        loadingFragment.setVisibility(false);

        fullNameField = (TextView) findViewById(R.id.txtFullName);
        nickNameField = (TextView) findViewById(R.id.txtNickName);
        mobileField = (TextView) findViewById(R.id.txtMobileNumber);
        emailField = (TextView) findViewById(R.id.txtEmail);

        signinButton = (Button) findViewById(R.id.btnSigninAmebo);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request both happen inside saveProfile, but the analytics
                // event below is sent on every tap, whether or not the form passes.
                saveProfile();
                activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.userCategory, "Email Signup");
            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Initializing CallbackManager
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);

        // The login button asks only for read permissions; publish permission is requested
        // separately after a successful login.
        facebookLoginButton.setReadPermissions(Arrays.asList("user_friends", "email"));

        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This access token string is what verify_signup sends to the server to link with
                // this device's id.
                String userAuthToken = loginResult.getAccessToken().getToken();

                // Important, avoid handling the login again while an operation is
                // in progress.
                if (!facebookLoginInProgress) {
                    // The flag is not reset anywhere in this class, so only the first successful
                    // login per activity instance starts verify_signup, and any later success is
                    // ignored.
                    facebookLoginInProgress = true;

                    // Request publish permission here.
                    LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));

                    verify_signup(userAuthToken);
                }

            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Login cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), "Unable to login", Toast.LENGTH_SHORT).show();
            }
        });


        skipButton = (TextView) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // startAppMenu calls finish, which only schedules teardown, so the count below is
                // still incremented and saved afterwards.
                startAppMenu();
                if (stats != null) {
                    // Each skip adds one to the stored count, for example 2 becomes 3, and
                    // saveUser persists it; the same new value is sent as the analytics label.
                    stats.setSkip_signup(stats.getSkip_signup() + 1);
                    stats.saveUser(activity);
                }
                activity.getAnalyticsTracker().sendActionLabelEvent(AnalyticsTracker.TrackingCategory.userCategory,
                        "Skip Signup", stats.getSkip_signup() + "", 0L);

            }
        });
    }


    /**
     * Opens MainActivity. FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing
     * MainActivity in the task, and finish removes this screen so that back does not return to
     * signup.
     */
    public void startAppMenu() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reads the form and runs its checks in a fixed order, showing a toast for the first check
     * that fails and stopping there. The order is: all three fields non-empty, full name
     * containing a space, nickname length from 3 to 20 inclusive, nickname made only of letters
     * and digits, then the email validator. Only when every check passes is saveUser sent off the
     * UI thread. The mobile field is not read.
     */
    public void saveProfile() {
        final String fullName = fullNameField.getText().toString();
        final String nickName = nickNameField.getText().toString();
        final String email = emailField.getText().toString();

        if (fullName.length() > 0 && nickName.length() > 0 && email.length() > 0) {
            if (!fullName.contains(" ")) {
                Toast.makeText(this, "Please enter first and last name. E.g. John Smith", Toast.LENGTH_LONG).show();
            } else if (nickName.length() < 3 || nickName.length() > 20) {
                Toast.makeText(this, "Nick name should be at least 3 characters and less than 20.", Toast.LENGTH_LONG).show();
            } else {
                // matches() needs the whole nickname to fit the pattern, so "Ada2" passes while
                // "Ada_2" or "Ada 2" fails.
                String pattern = "^[a-zA-Z0-9]+$";
                Pattern p = Pattern.compile(pattern);

                if (p.matcher(nickName).matches() == false) {
                    Toast.makeText(this, "Only letters and numbers are allowed in nickname", Toast.LENGTH_LONG).show();
                } else if (!Validator.validateEmailID(email)) {
                    Toast.makeText(this, "Please enter a valid email address. E.g. johndoe@gmail.com", Toast.LENGTH_LONG).show();
                } else {
                    if (loadingFragment != null) {
                        loadingFragment.setText("Signing in...");
                        loadingFragment.setVisibility(true);
                    }

                    // The network call runs on a plain background thread so the UI thread is not
                    // blocked; its result comes back through runOnUiThread because views and
                    // toasts must be touched there.
                    new Thread(new Runnable() {
                        public void run() {
                            ApiClient apiClient = new ApiClient(activity);
                            // Empty strings fill the profile fields this form does not collect.
                            final ApiResult apiResult = apiClient.saveUser(fullName, nickName, "", "", "", email, "");

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Hidden before any branching, so the overlay never stays up
                                    // after a reply, whether or not the call succeeded.
                                    loadingFragment.setVisibility(false);

                                    // A null result, or one without a message, is treated as a
                                    // network failure; otherwise the server's message is always
                                    // shown as a toast.
                                    if (apiResult != null && apiResult.getMessage() != null) {
                                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();

                                        if (apiResult.isStatus()) {
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } else {
                                            // A rejected save falls back to looking up the account
                                            // already tied to this device id; verify_signup shows
                                            // its own loading state.
                                            verify_signup(null);
                                        }
                                    } else {
                                        Toast.makeText(activity, "Unable to signin. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        } else {
            Toast.makeText(this, "Please fill all fields.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Looks up or links the account for this device on a background thread. With a null token it
     * asks the server for the user tied to the device id; otherwise it links the Facebook token to
     * that id. Success opens MainActivity the same way startAppMenu does. A reply with a message
     * but a false status only hides the overlay, with no toast. Only a null result or a missing
     * message shows the error toast.
     */
    public void verify_signup(final String facebookToken) {

        if (loadingFragment != null) {
            loadingFragment.setText("Signing in...");
            loadingFragment.setVisibility(true);
        }

        new Thread(new Runnable() {
            public void run() {

                ApiClient apiClient = new ApiClient(activity);
                // The device id comes from the first stored DeviceProfile record, so a profile
                // must already be saved before this runs.
                DeviceProfile profile = DeviceProfile.first(DeviceProfile.class);
                String deviceId = profile.get_id();
                final ApiResult apiResult = (facebookToken == null) ? apiClient.getUser(deviceId)
                        : apiClient.linkUserFacebook(deviceId, facebookToken);

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        loadingFragment.setVisibility(false);

                        if (apiResult != null && apiResult.getMessage() != null) {
                            if (apiResult.isStatus()) {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, "Unable to sign in. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The Facebook SDK delivers login results through the activity result; without this
        // forwarding none of the registered callbacks fire.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

}
