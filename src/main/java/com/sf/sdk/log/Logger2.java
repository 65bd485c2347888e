/*
 * Wraps android.util.Log in static methods and holds two public flags that init sets from the host
 * app's debuggable bit. Every log method writes at once whatever the flags say, mapping to Log.i,
 * Log.d, Log.w or Log.e according to its name.
 */
package com.sf.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK log facade over android.util.Log. The flags gate the HTTP and response logs at their call sites.
 */
public final class Logger2 {
    /**
     * Stays false until init runs, so any check made before init sees logging as off.
     */
    public static boolean enabled;
    public static boolean debugEnabled;

    /**
     * Private constructor: only the static members are used.
     */
    private Logger2() {
    }

    /**
     * Turns the logs on for a debuggable host app. Uses the given context (the Application is not set yet).
     */
    public static void init(Context context) {
        // FLAG_DEBUGGABLE is set when the host app's manifest is debuggable, so a release build
        // turns both flags off.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        enabled = debuggable;
        debugEnabled = debuggable;
    }

    // Nothing is buffered: android.util.Log writes at once
    public static void flush() {
    }

    public static void log(String tag, String msg) { Log.i(tag, msg); }
    public static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void logError(String tag, String msg) { Log.e(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
    public static void errorWithCause(String tag, String msg, Throwable tr) { Log.e(tag, msg, tr); }
    public static void d(String tag, String msg, Throwable tr) { Log.d(tag, msg, tr); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
}
