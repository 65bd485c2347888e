/*
 * Drives sign-in and account linking. silentLogin and startLogin pick a token login for a stored
 * user, or else a visitor login or the login page. login and linkAccount first obtain platform
 * credentials through LoginManager, then send them to the server in doLogin or doLink. Every
 * server result is delivered through UiUtil.postTask before it reaches SdkManager and the caller's
 * callback. Each progress dialog is shown before its request and dismissed inside that posted
 * task.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.UserApi;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.login2.LoginListener;
import com.sf.sdk.login2.LoginManager;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.ActivityCallbackFragment;
import com.sf.sdk.ui.ActivityCallbackSupportFragment;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.util2.UiUtil;

public class LoginHelper {
  public static void silentLogin(Activity activity) {
    SFUser user = AccountStore.getLoginUser();
    // A missing user or an empty uid both fall back to a visitor login with the stored visitor
    // uid. This is the same test startLogin uses, except that startLogin opens the login page
    // instead.
    if (user == null || TextUtils.isEmpty(user.getUid())) {
      String uid = DeviceInfo.getVisitorUid();
      Logger2.i("SFSDK", "Start silent login. The visitor login uid:" + uid);
      visitorLogin(activity, uid);
    } else {
      Logger2.i("SFSDK", "Start silent login. The last login uid:" + user.getUid());
      tokenLogin(activity, user);
    }
  }

  public static void linkAccount(Activity activity, int loginTypeToLink,
                                 boolean autoShowDialog, DataCallback<SFUser> callback) {
    // The current user is captured before the platform login, so bindPlatform attaches the new
    // credentials to the account that was active when linking began.
    SFUser beforeUser = SdkManager.getInstance().getCurrentUser();
    AnalyticsManager.getInstance().notifyLinkBegin(loginTypeToLink, beforeUser);
    LoginRequest target = createRequest(activity);
    LoginManager.getInstance().login(target, loginTypeToLink, new LoginListener() {
      @Override
      public void onLoginSuccess(UserInfo userInfo) {
        // The platform login only yields credentials; the binding itself happens on the server in
        // doLink.
        doLink(activity, userInfo, beforeUser, autoShowDialog, callback);
      }

      @Override
      public void onLoginFailed(int errorCode, String errorMsg) {
        Logger2.e("SFSDK", LoginTypes.getLoginTypeName(loginTypeToLink) + " linked failed. code:" + errorCode + "; message:" + errorMsg);
        UiUtil.postTask(new Runnable() {
          @Override
          public void run() {
            SdkManager.getInstance().notifyLinkFailed(errorCode, errorMsg);
            if (callback != null) {
              callback.onFailed(errorCode, errorMsg);
            }
          }
        });
      }
    });
  }

  /**
   * Re-authenticates a stored user with its saved token. This method takes no callback, so results
   * reach the rest of the SDK only through SdkManager.
   */
  public static void tokenLogin(final Activity activity, final SFUser user) {
    AnalyticsManager.getInstance().notifyLoginBegin(user.getAccountType());
    UserApi.autoLogin(user.getAccountType(), user.getUid(), user.getName(), user.getToken(),
            DeviceInfo.getDeviceId(), new DataCallback<SFUser>() {
              @Override
              public void onSuccess(final SFUser result) {
                UiUtil.postTask(new Runnable() {
                  @Override
                  public void run() {
                    SdkManager.getInstance().handleLoginSuccess(result);
                  }
                });
              }

              @Override
              public void onFailed(final int errorCode, final String errorMsg) {
                Logger2.i("SFSDK", "Token login failed. code:" + errorCode + "; message:" + errorMsg);
                UiUtil.postTask(new Runnable() {
                  @Override
                  public void run() {
                    // account type 1 is a visitor account: fall back to a fresh visitor login
                    if (user.getAccountType() == 1) {
                      visitorLogin(activity, DeviceInfo.getVisitorUid());
                    } else {
                      // Only positive error codes drop the stored user, so the next startLogin
                      // opens the login page. Other failures keep the account for a later retry.
                      if (errorCode > 0) {
                        AccountStore.clearLoginUser();
                      }
                      SdkManager.getInstance().notifyLoginFailed(errorCode, errorMsg);
                    }
                  }
                });
              }
            });
  }

  /**
   * Logs in as a visitor with the given uid as is, because regenerateVisitor is false and no
   * dialog is shown. The empty callbacks are enough because LoginResultCallback already reports
   * success and failure to SdkManager.
   */
  public static void visitorLogin(Activity activity, String uid) {
    UserInfo userInfo = new UserInfo();
    userInfo.setUserId(uid);
    userInfo.setLoginType(1);
    AnalyticsManager.getInstance().notifyLoginBegin(userInfo.getLoginType());
    doLogin(activity, userInfo, false, false, new DataCallback<SFUser>() {
      @Override
      public void onSuccess(SFUser data) {
        // Ignore
      }

      @Override
      public void onFailed(int errorCode, String errorMsg) {
        // Ignore
      }
    });
  }

  @NonNull
  public static LoginRequest createRequest(Activity activity) {
    if (activity instanceof FragmentActivity) {
      return new LoginRequest(ActivityCallbackSupportFragment.getOrAttach((FragmentActivity) activity));
    }
    return new LoginRequest(ActivityCallbackFragment.getOrAttach(activity));
  }

  public static void login(Activity activity, int loginType,
                           boolean autoShowDialog, DataCallback<SFUser> callback) {
    AnalyticsManager.getInstance().notifyLoginBegin(loginType);
    LoginRequest target = createRequest(activity);
    LoginManager.getInstance().login(target, loginType, new LoginListener() {
      @Override
      public void onLoginSuccess(UserInfo userInfo) {
        // regenerateVisitor is true here, so an explicit visitor login gets a newly generated uid,
        // as doLogin shows.
        doLogin(activity, userInfo, true, autoShowDialog, callback);
      }

      @Override
      public void onLoginFailed(int errorCode, String errorMsg) {
        Logger2.e("SFSDK", LoginTypes.getLoginTypeName(loginType) + " login failed. code:" + errorCode + "; message:" + errorMsg);
        // Unlike linkAccount's failure path, this runs directly on the listener's thread without
        // UiUtil.postTask.
        SdkManager.getInstance().notifyLoginFailed(errorCode, errorMsg);
        if (callback != null) {
          callback.onFailed(errorCode, errorMsg);
        }
      }
    });
  }

  private static void doLink(Activity activity,
                             UserInfo userInfo,
                             final SFUser user,
                             boolean autoShowDialog,
                             final DataCallback<SFUser> callback) {
    // dialog may be null (see LoadingDialogUtil), and dismissLoading accepts that.
    final ProgressDialog dialog = LoadingDialogUtil.showLoading(activity, autoShowDialog);
    final int loginType = userInfo.getLoginType();
    UserApi.bindPlatform(userInfo, user, DeviceInfo.getDeviceId(), new DataCallback<SFUser>() {
      @Override
      public void onSuccess(final SFUser linkedUser) {
        UiUtil.postTask(new Runnable() {
          @Override
          public void run() {
            // The dialog is closed before listeners run, so any UI they show is not hidden behind
            // it.
            LoadingDialogUtil.dismissLoading(dialog);

            SdkManager.getInstance().handleLinkSuccess(linkedUser);
            if (callback != null) {
              callback.onSuccess(linkedUser);
            }
          }
        });
      }

      @Override
      public void onFailed(final int errorCode, final String errorMsg) {
        Logger2.e("SFSDK", LoginTypes.getLoginTypeName(loginType) + " link failed. code:" + errorCode + "; message:" + errorMsg);
        UiUtil.postTask(new Runnable() {
          @Override
          public void run() {
            LoadingDialogUtil.dismissLoading(dialog);

            SdkManager.getInstance().notifyLinkFailed(errorCode, errorMsg);
            if (callback != null) {
              callback.onFailed(errorCode, errorMsg);
            }
          }
        });
      }
    });
  }

  private static void doLogin(final Activity activity,
                              UserInfo userInfo,
                              boolean regenerateVisitor,
                              boolean autoShowDialog,
                              final DataCallback<SFUser> callback) {
    final ProgressDialog dialog = LoadingDialogUtil.showLoading(activity, autoShowDialog);
    final int loginType = userInfo.getLoginType();
    // Login type 1 is treated as a visitor login, matching visitorLogin and the account-type check
    // in tokenLogin.
    boolean isVisitor = loginType == 1;
    if (regenerateVisitor && isVisitor) {
      // The new uid is only sent with this request. LoginSuccessTask persists it after the server
      // accepts it, so a failed request leaves the stored visitor uid unchanged.
      userInfo.setUserId(DeviceInfo.generateVisitorUid());
      Logger2.i("SFSDK", "Visitor login uid:" + userInfo.getUserId());
    }
    // All per-request state is bundled into LoginResultCallback, which handles both the success
    // and the failure path.
    UserApi.platformLogin(userInfo, DeviceInfo.getDeviceId(),
            new LoginResultCallback(dialog, regenerateVisitor, isVisitor, userInfo, callback, loginType, activity));
  }

  public static void startLogin(Activity activity) {
    SFUser user = AccountStore.getLoginUser();
    if (user != null && !TextUtils.isEmpty(user.getUid())) {
      LoginHelper.tokenLogin(activity, user);
    } else {
      startActivityTracked(activity, new Intent(activity, LoginPage.class));
    }
  }

  /**
   * A null intent is ignored after logging.
   */
  public static void startActivityTracked(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }

}
