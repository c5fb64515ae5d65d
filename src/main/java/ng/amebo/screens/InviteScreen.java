package ng.amebo.screens;

import android.content.Intent;
import android.os.Bundle;

import ng.amebo.AppActivity;
import ng.amebo.api.ApiClient;

/**
 * Invites friends by sharing the app's store link through the system chooser, then closes.
 */
public class InviteScreen extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, new ApiClient(this).getAppStoreURL(false));
        startActivity(Intent.createChooser(intent, "Invite friends"));

        finish();
    }
}
