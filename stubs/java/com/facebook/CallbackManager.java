// Stand-in for the Facebook SDK (not served here): the handle callbacks are registered under. The
// stand-in login and share report straight to their callback, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here; the SDK's manager hands the result on to the callbacks registered
        // under it.
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
