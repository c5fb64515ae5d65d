// Stand-in for Facebook's SDK set-up call (sign-in service, not rebuilt): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
