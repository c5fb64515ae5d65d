// Stand-in for Google Play services' app-invite library (the old API is not served on Maven
// Central): only the Play Store install-referrer copy that ReferrerReceiver calls.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    /**
     * Copies the install referrer extra ("referrer") of the store's broadcast into the given
     * intent and returns that intent.
     */
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent intent) {
        if (referrerIntent != null && referrerIntent.hasExtra("referrer"))
            intent.putExtra("referrer", referrerIntent.getStringExtra("referrer"));
        return intent;
    }
}
