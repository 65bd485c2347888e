/*
 * Wraps one lazily opened private SharedPreferences file, named after the package with a
 * "_preferences" suffix, for reading and writing int and string values. The file is opened on
 * first use from SdkBootstrap's application, so that application must be available before the
 * first call.
 */
package com.sf.sdk.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sf.sdk.init.SdkBootstrap;

/**
 * <p>
 * 选项存储工具
 */
public class PrefsUtil {

    private static SharedPreferences prefs;

    public static int getInt(String key, int defaultValue) {
        SharedPreferences preferences = getPrefs();
        return preferences.getInt(key, defaultValue);
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            Context ctx = SdkBootstrap.getApplication();
            prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString(String key, String defaultVal) {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(key, defaultVal);
    }

    public static void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // apply writes asynchronously: later reads see the change at once, but it may not be on
        // disk yet.
        editor.apply();
    }

    public static String getStringOrEmpty(String key) {
        SharedPreferences preferences = getPrefs();
        return preferences.getString(key, "");
    }

    public static void putInt(String key, int value) {
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        // A null or empty value is ignored rather than stored, so an existing value cannot be
        // cleared this way; remove does that.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = PrefsUtil.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
