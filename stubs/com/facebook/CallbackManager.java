// Stand-in for Facebook's login callback manager (sign-in service, not rebuilt): logins complete
// without an activity result, so there is never a pending result to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
