/*
 * Completes a successful platform login on the task posted by LoginResultCallback. It closes the
 * dialog, saves a newly generated visitor uid, and reports the user to SdkManager and then to the
 * caller.
 */
package com.sf.sdk.login;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.util2.DeviceInfo;

class LoginSuccessTask implements Runnable {
  final LoginResultCallback owner;
  final SFUser user;

  LoginSuccessTask(LoginResultCallback owner, SFUser user) {
    this.owner = owner;
    this.user = user;
  }

  @Override
  public void run() {
    LoadingDialogUtil.dismissLoading(owner.dialog);
    // Saves only when doLogin generated a fresh visitor uid, and does so before handleLoginSuccess
    // runs.
    if (owner.regenerateVisitor && owner.isVisitor) {
      DeviceInfo.saveVisitorUid(owner.userInfo.getUserId());
    }

    SdkManager.getInstance().handleLoginSuccess(user);
    if (owner.callback != null) {
      owner.callback.onSuccess(user);
    }
  }
}
