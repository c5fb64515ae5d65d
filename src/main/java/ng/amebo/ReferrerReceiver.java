package ng.amebo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;

public class ReferrerReceiver extends BroadcastReceiver {
    String action = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Copy the Play Store referrer into a new intent and rebroadcast it locally
        Intent storeReferrer = AppInviteReferral.addPlayStoreReferrerToIntent(intent, new Intent(action));

        // A local broadcast stays inside this app's process; only receivers registered with
        // LocalBroadcastManager see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(storeReferrer);
    }
}
