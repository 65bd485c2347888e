// Stand-in for SafeDK (not served here): the hook an instrumented Application calls before its
// onCreate. It only logs the call.
package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Application app) {
        Log.d("SafeDK", "appClassOnCreateBefore " + app.getClass().getName());
    }
}
