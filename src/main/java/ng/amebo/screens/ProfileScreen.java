/*
 * Shows the user's profile in a form that stays locked until the edit button is tapped, then
 * checks the edits and sends them to the server. onCreate fills the form from the JSON stored
 * under USER_PROFILE through loadProfileData. The edit button unlocks the form, and a second tap
 * runs updateProfile, which calls ApiClient.updateUser on a worker thread and handles the result
 * back on the UI thread. A swipe-down runs onRefresh, which fetches the user by device id and then
 * reloads the form from the stored JSON. The profile field is shared: loading sets it, and saving
 * reads its user id.
 */
package ng.amebo.screens;

import io.gsonfire.GsonFireBuilder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.amebo.AppActivity;
import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.api.ApiResult;
import ng.amebo.util.DeviceInfo;
import ng.amebo.util.Logger;
import ng.amebo.data.UserProfile;
import ng.amebo.library.PreferenceStore;
import ng.amebo.library.Validator;

public class ProfileScreen extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Points at this screen so the anonymous listeners and worker threads below can reach it; set
     * in onCreate.
     */
    ProfileScreen activity = null;
    ImageButton backButton = null;
    ImageButton editProfileButton = null;
    TextView fullNameText = null;
    TextView nickNameText = null;
    TextView aboutText = null;
    Spinner genderSpinner = null;
    DatePicker dateOfBirthPicker = null;
    TextView emailText = null;
    TextView mobileText = null;
    ProgressBar progressBar = null;
    SwipeRefreshLayout refreshLayout = null;
    /**
     * Last profile parsed from storage. updateProfile takes its user id from here, so the id sent
     * is empty while this is null.
     */
    UserProfile profile = null;
    /**
     * Spinner labels. Their order gives the index that loadProfileData selects, and the selected
     * label is the text updateProfile sends as gender.
     */
    ArrayList<String> genderOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        activity = this;

        // Every setup step sits in one try, so an exception such as a missing view is logged
        // through Logger.err and the rest of setup is skipped.
        try {
            fullNameText = (TextView) findViewById(R.id.txtFullName);
            nickNameText = (TextView) findViewById(R.id.txtNickName);
            aboutText = (TextView) findViewById(R.id.txtAbout);

            genderSpinner = (Spinner) findViewById(R.id.spnGender);

            dateOfBirthPicker = (DatePicker) findViewById(R.id.dateOfBirth);

            emailText = (TextView) findViewById(R.id.txtEmail);

            mobileText = (TextView) findViewById(R.id.txtMobileNumber);

            progressBar = (ProgressBar) findViewById(R.id.progressCircle);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
            refreshLayout.setOnRefreshListener(this);

            backButton = (ImageButton) findViewById(R.id.backButton);
            editProfileButton = (ImageButton) findViewById(R.id.editProfileButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full name field's enabled state acts as the mode flag. When it is
                    // disabled, the tap unlocks every field and shows the save icon; when it is
                    // enabled, the tap saves.
                    if (!fullNameText.isEnabled()) {
                        setEnabled(true);
                        editProfileButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_save_profile_button));
                        editProfileButton.invalidate();
                    }
                    else
                        updateProfile();
                }
            });

            genderOptions = new ArrayList<String>();
            genderOptions.add("Male");
            genderOptions.add("Female");
            genderOptions.add("Other");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, genderOptions);

            genderSpinner.setAdapter(adapter);

            PreferenceStore store = new PreferenceStore();

            // The profile comes from local preferences, not the network, so the screen opens with
            // whatever was last stored.
            String userProfileData = store.getData(this, "USER_PROFILE");

            if (userProfileData != null) {
                // Enabling hooks for UserProfile lets Gson Fire run any hook methods that class
                // defines while it parses.
                Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();

                profile = gson.fromJson(userProfileData, UserProfile.class);

                // If the stored text parses to null, the form and the button icon are left as laid
                // out.
                if (profile != null) {
                    loadProfileData(profile);

                    editProfileButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_edit_button));
                    editProfileButton.invalidate();
                }

            }
            else {
                // With nothing stored, the save icon is shown but setEnabled is not called, so the
                // fields keep the enabled state they have in the layout.
                editProfileButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_save_profile_button));
                editProfileButton.invalidate();
            }
        } catch (Exception e) {
            Logger.err(e);
        }

    }


    /**
     * The text fields are set and locked before the date is parsed. A bad date or a null gender
     * then throws into the catch, which only prints the stack trace: the text stays in place, but
     * the remaining steps are skipped.
     */
    public void loadProfileData(UserProfile profile)
    {
        try {
            fullNameText.setText(profile.getFull_name());
            nickNameText.setText(profile.getNick_name());
            aboutText.setText(profile.getBio_summary());
            emailText.setText(profile.getEmail_address());
            mobileText.setText(profile.getMsisdn());

            setEnabled(false);

            if (profile != null) {
                // The stored date must have the yyyy/MM/dd shape. SimpleDateFormat also parses
                // unpadded parts such as 2001/3/9, which is the form updateProfile sends.
                Date dob = new SimpleDateFormat("yyyy/MM/dd").parse(profile.getDate_of_birth());

                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dob);
                int year = calendar.get(Calendar.YEAR);//Returns the value for given calendar field.
                // Calendar months are zero-based, as DatePicker.updateDate expects, so none are
                // adjusted: 1990/07/15 gives month 6 and the picker shows July.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                dateOfBirthPicker.updateDate(year, month, day);
            }

            // The gender is matched ignoring case and surrounding spaces; one not in genderOptions
            // leaves the first option selected.
            if (profile.getGender().length() > 0) {
                for (int i = 0; i < genderOptions.size(); i++) {
                    if (genderOptions.get(i).equalsIgnoreCase(profile.getGender().trim()))
                        genderSpinner.setSelection(i);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Locks or unlocks all seven inputs together. Together with fullNameText's state, this is what
     * switches the form between viewing and editing.
     */
    public void setEnabled(boolean enabled)
    {
        fullNameText.setEnabled(enabled);
        nickNameText.setEnabled(enabled);
        aboutText.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        dateOfBirthPicker.setEnabled(enabled);
        emailText.setEnabled(enabled);
        mobileText.setEnabled(enabled);
    }

    /**
     * Validates on the UI thread and stops at the first failed rule with a toast. The rules, in
     * order: all five text fields are filled, the full name has a space, the nick name is 3 to 20
     * characters inclusive of letters and digits only, Validator accepts the email, the mobile
     * number is 11 characters, and the birth date is at least 16 years back. Only then is the save
     * started on a worker thread.
     */
    public void updateProfile() {
        final String fullName = fullNameText.getText().toString();
        final String nickName = nickNameText.getText().toString();
        final String about = aboutText.getText().toString();
        final String gender = genderSpinner.getSelectedItem().toString();

        final int year = dateOfBirthPicker.getYear();
        // DatePicker months are zero-based, so 1 is added for the sent text: March comes back as 2
        // and is written as 3.
        final int month = dateOfBirthPicker.getMonth() + 1;
        final int day = dateOfBirthPicker.getDayOfMonth();

        // No zero padding is added, so 9 March 2001 becomes 2001/3/9.
        final String dob = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day);

        final String email = emailText.getText().toString();
        final String mobile = mobileText.getText().toString();

        if (fullName.length() > 0 && nickName.length() > 0 && about.length() > 0 && email.length() > 0 && mobile.length() > 0) {

            if (fullName.contains(" ") == false)
            {
                Toast.makeText(ProfileScreen.this, "Please enter first and last name. E.g. John Smith", Toast.LENGTH_LONG).show();
                return;
            }

            if (nickName.length() < 3 || nickName.length() > 20)
            {
                Toast.makeText(ProfileScreen.this, "Nick name should be at least 3 characters and less than 20.", Toast.LENGTH_LONG).show();
                return;
            }

            //Match letters and digits. Underscore not allowed
            Pattern nickNamePattern = Pattern.compile("^[a-zA-Z0-9]+$");

            Matcher matcher = nickNamePattern.matcher(nickName);

            if (matcher.matches() == false)
            {
                Toast.makeText(ProfileScreen.this, "Only letters and numbers are allowed in nickname", Toast.LENGTH_LONG).show();
                return;
            }

            if (Validator.validateEmailID(email) == false)
            {
                Toast.makeText(ProfileScreen.this, "Please enter a valid email address. E.g. johndoe@gmail.com", Toast.LENGTH_LONG).show();
                return;

            }

            // Counts characters: 08012345678 passes with 11, and a 12-character entry fails.
            if (mobile.length() != 11)
            {
                Toast.makeText(ProfileScreen.this, "Please ensure mobile number is 11 digits. E.g. 08012345678", Toast.LENGTH_LONG).show();
                return;
            }

            // This is now minus 16 years, keeping the current time of day; the birth date below is
            // built at midnight.
            Calendar sixteenYearsAgo = Calendar.getInstance();
            sixteenYearsAgo.add(Calendar.YEAR, -16);

            // Age counts to the day: someone born on 30 September of year Y-16 passes from 30
            // September of year Y.
            if (new GregorianCalendar(year, month - 1, day).after(sixteenYearsAgo))
            {
                Toast.makeText(ProfileScreen.this, "Please ensure you are 16 years or older.", Toast.LENGTH_LONG).show();
                return;
            }
            // Hiding the save button while the request runs stops a second tap from starting
            // another save. The callback shows the button again whatever the outcome.
            editProfileButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String userId = "";
                    
                    // With no loaded profile, the request goes out with an empty user id.
                    if (profile != null)
                        userId = profile.getUser_id();

                    final ApiResult result = new ApiClient(activity).updateUser(userId, fullName, nickName, about, gender, dob, email, mobile);

                    // The request runs off the UI thread, and the views are touched only inside
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            editProfileButton.setVisibility(View.VISIBLE);

                            if (result != null && result.getMessage() != null) {

                                Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();

                                // On success the form locks and shows the edit icon again. A false
                                // status shows the server's message and leaves the form unlocked
                                // for another try.
                                if (result.isStatus()) {

                                    setEnabled(false);

                                    editProfileButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_edit_button));
                                    editProfileButton.invalidate();

                                }
                            } else {
                                // A null result or a null message is reported as a connection
                                // failure.
                                Toast.makeText(activity, "Unable to save user. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();

                            }
                        }
                    });
                }
            }).start();

        } else {

            Toast.makeText(ProfileScreen.this, "Please fill all fields.", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = new ApiClient(activity).getUser(DeviceInfo.getUUID(activity));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped first, whatever the outcome.
                        refreshLayout.setRefreshing(false);

                        if (result != null && result.getMessage() != null) {

                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();

                            if (result.isStatus()) {

                                PreferenceStore store = new PreferenceStore();

                                String userProfileData = store.getData(activity, "USER_PROFILE");

                                if (userProfileData != null) {
                                    Gson gson = new GsonFireBuilder().enableHooks(UserProfile.class).createGson();

                                    profile = gson.fromJson(userProfileData, UserProfile.class);

                                    if (profile != null) {
                                        loadProfileData(profile);
                                    }

                                }

                                // These run on any successful status even when nothing is stored,
                                // so a successful refresh always leaves the form locked with the
                                // edit icon.
                                setEnabled(false);

                                editProfileButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_edit_button));
                                editProfileButton.invalidate();
                            }
                        } else {

                            Toast.makeText(activity, "Unable to get user. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        }).start();
    }
}
