/*
 * Gathers app-level helpers: a cached version lookup, opening uris in other apps, building
 * Facebook page links, checking role report types, and switching windows between immersive full
 * screen and the normal UI. The version comes from the Application held by SdkBootstrap, which
 * must be set before getVersionName runs. All window helpers go through one private method that
 * sets or clears the same system UI flags.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.util2.PackageUtils;

public class AppInfo {
  private static final String SDK_VERSION = "1.0.0";
  /**
   * Null until the first successful read.
   */
  private static String versionName;

  /** The host app's versionName, read once (every request sends it). */
  public static String getVersionName() {
    if (versionName == null) {
      Context app = SdkBootstrap.getApplication();
      try {
        versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
      } catch (Exception e) {
        // Returns an empty string for this call only; versionName stays null, so the next call
        // tries again.
        return "";
      }
    }
    return versionName;
  }

  /** The game version: the host app's versionName. */
  public static String getAppVersion() {
    return getVersionName();
  }

  public static String getSdkVersion() {
    return SDK_VERSION;
  }

  /**
   * Opens the uri in the app that handles it (a new task, as the context may be the application)
   * and tells whether that worked.
   */
  public static boolean tryOpenUri(Context context, String uri) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // When no app handles the uri, the exception lands in the catch and the result is false.
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      Logger2.warn("SFSDK", "Can't open " + uri + ": " + e.getMessage());
      return false;
    }
  }

  public static void openUrl(Context context, String url) {
    tryOpenUri(context, url);
  }

  /**
   * The Facebook page link for an id: through the Facebook app when it is installed, else the
   * web page.
   */
  public static String resolveFacebookId(Context context, String id) {
    // A null or empty id comes back as it was.
    if (TextUtils.isEmpty(id)) {
      return id;
    }
    String web = id.startsWith("http") ? id : "https://www.facebook.com/" + id;
    return PackageUtils.isAppInstalled(context, LoginTypes.facebookPackages) ? "fb://facewebmodal/f?href=" + web : web;
  }

  /** The label of the app that would open the uri, else its scheme. */
  public static String resolveLabel(Context context, String uri) {
    ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0);
    return info == null ? Uri.parse(uri).getScheme() : String.valueOf(info.loadLabel(context.getPackageManager()));
  }

  /** Role report types 1 to 4. */
  public static boolean isValidRoleType(int type) {
    return type >= 1 && type <= 4;
  }

  /** SDK pages keep the game's full screen. */
  public static void setupWindow(Window window) {
    immersive(window, true);
  }

  /** Dialogs keep the game's full screen. */
  public static void applyWindowFlags(Window window) {
    immersive(window, true);
  }

  /**
   * The only entry point that can turn the mode off.
   */
  public static void setImmersive(Activity activity, boolean immersive) {
    immersive(activity.getWindow(), immersive);
  }

  private static void immersive(Window window, boolean on) {
    // On sets full screen, hidden navigation, sticky immersive and stable layout together; off
    // resets the visibility to SYSTEM_UI_FLAG_VISIBLE, which clears them all.
    window.getDecorView().setSystemUiVisibility(on ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_VISIBLE);
  }
}
