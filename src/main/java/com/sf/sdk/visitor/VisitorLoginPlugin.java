/*
 * Handles visitor login by reporting an immediate success, with the device id as the user id.
 * logout only writes a log line.
 */
package com.sf.sdk.visitor;

import android.app.Activity;

import com.sf.sdk.log.Logger2;
import com.sf.sdk.login2.LoginHandler;
import com.sf.sdk.login2.LoginManager;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.util2.DeviceInfo;

public class VisitorLoginPlugin implements LoginHandler {

    @Override
    public void logout(Activity activity) {
        Logger2.info("SFSDK", "Visitor login doesn't support logout");
    }

    private void loginVisitor(String userId) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(loginType);
        userInfo.setUserId(userId);
        LoginManager.getInstance().notifyLoginSuccess(loginType, userInfo);
    }

    /**
     * Login type code 1 is sent with both the success and the failure notification.
     */
    private final int loginType = 1;


    @Override
    public void login(LoginRequest loginRequest) {
        try {
            Logger2.debug("SFSDK", "Google login called.");
            // Any exception, whether from reading the device id or from the success notification,
            // is reported as a failure with code -1 and its message.
            loginVisitor(DeviceInfo.getDeviceId());
        } catch(Exception e) {
            e.printStackTrace();
            Logger2.error("SFSDK", "Visitor login failed with exception:" + e.getMessage());
            LoginManager.getInstance().notifyLoginFailed(loginType, -1, "Visitor login failed with exception:" + e.getMessage());
        }
    }
}
