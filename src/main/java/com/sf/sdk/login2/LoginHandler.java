package com.sf.sdk.login2;

import android.app.Activity;

import com.sf.sdk.ui.LoginRequest;

/**
 * @Description: 登录处理接口
 */
public interface LoginHandler {

    /**
     * 退出当前平台账号
     */
    void logout(Activity activity);

    /**
     * 处理请求
     */
    void login(LoginRequest request);
}
