/*
 * Receives the server result of a platform login started by LoginHelper.doLogin and carries the
 * dialog, visitor flags, user info, caller callback, login type and activity from that call.
 * Success is handed to LoginSuccessTask, and failure is handled here. Both paths run through
 * UiUtil.postTask, dismiss the dialog first, then notify SdkManager and finally the caller's
 * callback.
 */
package com.sf.sdk.login;

import android.app.Activity;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.util2.UiUtil;

class LoginResultCallback implements DataCallback<SFUser> {
  final ProgressDialog dialog;
  final boolean regenerateVisitor;
  final boolean isVisitor;
  final UserInfo userInfo;
  final DataCallback<SFUser> callback;
  final int loginType;
  final Activity activity;

  LoginResultCallback(ProgressDialog dialog, boolean regenerateVisitor, boolean isVisitor, UserInfo userInfo, DataCallback<SFUser> callback, int loginType, Activity activity) {
    this.dialog = dialog;
    this.regenerateVisitor = regenerateVisitor;
    this.isVisitor = isVisitor;
    this.userInfo = userInfo;
    this.callback = callback;
    this.loginType = loginType;
    this.activity = activity;
  }

  @Override
  public void onSuccess(SFUser user) {
    UiUtil.postTask(new LoginSuccessTask(this, user));
  }

  @Override
  public void onFailed(final int errorCode, final String errorMsg) {
    Logger2.e("SFSDK", LoginTypes.getLoginTypeName(loginType) + " login failed. code:" + errorCode + "; message:" + errorMsg);
    UiUtil.postTask(new Runnable() {
      @Override
      public void run() {
        LoadingDialogUtil.dismissLoading(dialog);

        if (errorCode > 0) {
          // A positive error code also triggers SdkManager's fatal-error handling for this
          // activity before the failure is reported. Zero or negative codes skip it and are only
          // reported.
          SdkManager.getInstance().handleFatalError(activity);
        }
        SdkManager.getInstance().notifyLoginFailed(errorCode, errorMsg);
        if (callback != null) {
          callback.onFailed(errorCode, errorMsg);
        }
      }
    });
  }
}
