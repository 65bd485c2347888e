/*
 * Receives the outcome of a login started through LoginManager: the user's info, or an error code
 * with its message.
 */
package com.sf.sdk.login2;

import com.sf.sdk.model.UserInfo;

public interface LoginListener {

    /**
     * 登录成功后，回调此方法通知登录成功。
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 登录遇到异常时回调通知登录错误。
     */
    void onLoginFailed(int errorCode, String errorMsg);
}
