/*
 * Answers connectivity questions from the application's ConnectivityManager, which it reaches
 * through SdkBootstrap, so SdkBootstrap must hold the application before any call.
 */
package com.sf.sdk.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sf.sdk.init.SdkBootstrap;

public class NetworkUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) SdkBootstrap.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as no network rather than throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" with no connection.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    /**
     * A failure while offline starts no domain routing.
     */
    public static boolean canStartRouting() {
        // Delegates to isNetworkAvailable, so routing starts only while a connection is up.
        return isNetworkAvailable();
    }
}
