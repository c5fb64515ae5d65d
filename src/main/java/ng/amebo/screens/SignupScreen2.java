/*
 * Offers the same sign-in choices on a secondary screen: a Facebook login whose token is linked to
 * this device, or an email form that stays hidden until its button is pressed. The email path
 * validates locally, saves the profile on a background thread and falls back to
 * verify_signup(null) when the server rejects it. The Facebook path calls verify_signup with the
 * login token. Progress is shown with a horizontal progress bar, and every successful reply simply
 * finishes this activity, returning to the screen below it in the back stack. onActivityResult
 * must pass results to callbackManager for the Facebook callbacks to run.
 */
package ng.amebo.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.data.DeviceProfile;
import ng.amebo.data.Stats;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.library.AnalyticsTracker;
import ng.amebo.library.Validator;
import ng.amebo.util.Logger;

public class SignupScreen2 extends AppActivity {

    /**
     * Self reference for the anonymous listeners and Runnables; it is set in onCreate.
     */
    SignupScreen2 activity;

    HeaderTitleBarFragment headerFragment = null;

    Button signinEmailButton, signinAmeboButton;
    /**
     * emailLayout holds the form and buttonLayout holds the choice buttons; the email button swaps
     * which one is visible.
     */
    LinearLayout emailLayout, buttonLayout;

    LoginButton facebookLoginButton;
    CallbackManager callbackManager;

    TextView fullNameField = null;
    TextView nickNameField;
    TextView mobileField;
    TextView emailField;

    Stats stats = null;
    /**
     * Shown while a request is running and hidden again at the start of each UI-thread result
     * handler.
     */
    ProgressBar progressBar;

    // Is a Login operation in progress.
    public volatile boolean facebookLoginInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before setContentView so the login button inside the layout is inflated with
        // the SDK ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.signup_screen2);
        this.activity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        stats = new Stats(activity);

        headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
        headerFragment.setTxtTitle("Login");
        progressBar = (ProgressBar) findViewById(R.id.progressHorizontalBar);
        // Starts hidden; saveProfile and verify_signup make it visible.
        progressBar.setVisibility(View.GONE);


        fullNameField = (TextView) findViewById(R.id.txtFullName);
        nickNameField = (TextView) findViewById(R.id.txtNickName);
        mobileField = (TextView) findViewById(R.id.txtMobileNumber);
        emailField = (TextView) findViewById(R.id.txtEmail);

        emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        
        signinEmailButton = (Button) findViewById(R.id.btnSigninEmail);
        signinEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the form and hides the choice buttons; the analytics event records that
                // the email route was chosen.
                emailLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.userCategory,"Email Signup");
            }
        });

        signinAmeboButton = (Button) findViewById(R.id.btnSigninAmebo);
        signinAmeboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the email button, this tap sends no analytics event; all the checks and
                // the request are in saveProfile.
                saveProfile();
            }
        });

        //Now initialize CallbackManager
        callbackManager = CallbackManager.Factory.create();

        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);

        // The login button asks only for read permissions; publish permission is requested
        // separately after a successful login.
        facebookLoginButton.setReadPermissions(Arrays.asList("user_friends", "email"));

        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This token is what verify_signup sends to the server to link with this device's
                // id.
                String userAuthToken = loginResult.getAccessToken().getToken();

                // Important, avoid handling the login again while an operation is
                // in progress.
                if (!facebookLoginInProgress) {
                    // The flag is not reset anywhere in this class, so only the first successful
                    // login per activity instance reaches verify_signup.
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
                Toast.makeText(getApplicationContext(), "Unable to login", Toast.LENGTH_LONG).show();
                // Logs the SDK exception as well as showing the toast, so the cause is kept.
                Logger.err(exception);
            }
        });


        // Sent each time the activity is created, including when a configuration change recreates
        // it.
        activity.getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.storyCategory, "Signup Screen 2");
    }



    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: all three fields
     * non-empty, full name containing a space, nickname length from 3 to 20 inclusive, nickname
     * made only of letters and digits, then the email validator. Only a form passing all of them
     * is saved, on a background thread. The mobile field is not read.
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
                String pattern = "^[a-zA-Z0-9]+$";
                // The anchors together with matches() require the whole nickname to fit, so "Ada2"
                // passes while "Ada_2" fails.
                Pattern p = Pattern.compile(pattern);

                if (p.matcher(nickName).matches() == false) {
                    Toast.makeText(this, "Only letters and numbers are allowed in nickname", Toast.LENGTH_LONG).show();
                } else if (!Validator.validateEmailID(email)) {
                    Toast.makeText(this, "Please enter a valid email address. E.g. johndoe@gmail.com", Toast.LENGTH_LONG).show();
                } else {
                    if (progressBar != null) {
                        // Shown before the thread starts so progress is visible for the whole
                        // request.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // The request runs off the UI thread; runOnUiThread brings the result back,
                    // because views and toasts must be touched on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            ApiClient apiClient = new ApiClient(activity);
                            // Empty strings fill the profile fields this form does not collect.
                            final ApiResult apiResult = apiClient.saveUser(fullName, nickName, "", "", "", email, "");

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);

                                    // A null result, or one without a message, is treated as a
                                    // connection failure; otherwise the server's message is always
                                    // shown.
                                    if (apiResult != null && apiResult.getMessage() != null) {
                                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();

                                        if (apiResult.isStatus()) {
                                            // Success only closes this screen, returning to the
                                            // one below it.
                                            activity.finish();
                                        } else {
                                            // A rejected save falls back to fetching the account
                                            // already tied to this device id.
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
     * With a null token this asks the server for the user tied to the device id; otherwise it
     * links the Facebook token to that id. A successful reply finishes the activity. A reply with
     * a message but a false status only hides the progress bar. Only a null result or a missing
     * message shows the error toast.
     */
    public void verify_signup(final String facebookToken) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        new Thread(new Runnable() {
            public void run() {

                ApiClient apiClient = new ApiClient(activity);
                // The device id comes from the first stored DeviceProfile record, so one must
                // exist before this runs.
                DeviceProfile profile = DeviceProfile.first(DeviceProfile.class);
                String deviceId = profile.get_id();
                final ApiResult apiResult = (facebookToken== null) ? apiClient.getUser(deviceId) : apiClient.linkUserFacebook(deviceId, facebookToken);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Hidden before branching so the bar never stays visible after a reply.
                        progressBar.setVisibility(View.GONE);

                        if (apiResult != null && apiResult.getMessage() != null) {
                            if (apiResult.isStatus()) {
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
        // Login results arrive through the activity result; without this forwarding the registered
        // Facebook callbacks never fire.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

}
