/*
 * Queries the package manager about other apps; a lookup that throws counts as not installed.
 */
package com.sf.sdk.util2;

import android.content.Context;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.List;

public class PackageUtils {

    /**
     * The installed versionCode of the package, or 0 when it is not installed.
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            // PackageInfoCompat gives the long version code on newer platforms and the int
            // versionCode on older ones.
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when any of the packages is installed.
     */
    public static boolean isAppInstalled(Context context, List<String> packages) {
        // Stops at the first installed package; an empty list gives false.
        for (String pkg : packages) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception ignored) {
                // not installed
            }
        }
        return false;
    }
}
