// Stand-in for SafeDK (not served here): the instrumentation log the injected hooks write to.
// Lines go to logcat under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
