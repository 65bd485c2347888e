/*
 * Routes login requests to a LoginHandler registered for each login type and passes the result to
 * one stored LoginListener. login records the type, listener and start time, then calls the
 * handler. The handler reports back through notifyLoginSuccess or notifyLoginFailed, which run
 * through UiUtil.postTask, call the listener, clear it and end the in-progress state. logout goes
 * to the handler of the most recently accepted login type. registerDefaultHandlers adds the Google
 * (3), Facebook (4) and visitor (1) handlers when SdkConfig enables them.
 */
package com.sf.sdk.login2;

import android.app.Activity;
import android.os.SystemClock;

import com.sf.sdk.facebook.FacebookLogin;
import com.sf.sdk.googlelogin.GoogleLoginManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.util2.UiUtil;
import com.sf.sdk.visitor.VisitorLoginPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {

    private static LoginManager instance;
    private long lastLoginTime = 0;
    private volatile boolean loginInProgress; //是否正在登录
    private volatile int loginType;

    private LoginListener listener; //登录回调
    private final Map<Integer, LoginHandler> handlers = new ConcurrentHashMap<>();

    private LoginManager() {
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void notifyLoginFailed(int loginType, int code, String reason) {
        // After the listener is called it is cleared, so a second notify for the same request
        // reaches no one.
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginFailed(code, reason);
                }
                listener = null;
                loginInProgress = false;
            }
        });
    }

    public synchronized void registerHandler(int loginType, LoginHandler handler) {
        // A later registration for the same type replaces the earlier one, so registering type 3
        // again overrides the default Google handler.
        if (handlers.containsKey(loginType)) {
            handlers.remove(loginType);
        }
        handlers.put(loginType, handler);
    }

    public void notifyLoginSuccess(int loginType, UserInfo userInfo) {
        UiUtil.postTask(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginSuccess(userInfo);
                }
                listener = null;
                loginInProgress = false;
            }
        });
    }

    /**
     * 让最近一次登录所用平台的处理器退出账号
     */
    public void logout(Activity activity) {
        // loginType is 0 until a login is accepted. When no handler is registered for the stored
        // type, logout does nothing.
        LoginHandler handler = handlers.get(loginType);
        if (handler != null) {
            handler.logout(activity);
        }
    }

    public void login(LoginRequest request, int loginType, LoginListener listener) {
        LoginHandler handler = handlers.get(loginType);
        if (handler == null) {
            // An unsupported type fails at once with -1 on the caller's thread and leaves the
            // stored state unchanged.
            String errMsg = UiUtil.getStringByName(request.getContext(), "R.string.sf_login_type_not_support");
            Logger2.warn("SFSDK", LoginTypes.getLoginTypeName(loginType) + " login failed." + errMsg);
            if (listener != null) {
                listener.onLoginFailed(-1, errMsg); //不支持该登录方式，直接返回
            }
            return;
        }
        //记录上次登录时间，首次调用时肯定大于3s
        if (loginInProgress && SystemClock.elapsedRealtime() - lastLoginTime < 3000) {
            // A request is dropped only while another is in progress and the last one started
            // under 3000 ms ago. If a login started at 10000 ms, a call at 12000 is ignored with
            // no callback at all. A call at 13500 is accepted and replaces the listener, so the
            // earlier listener is never called.
            Logger2.info("SFSDK", "Already has a login task. just ignore.");
            return; // 短时间内有登录，直接丢弃本次登录
        }
        // State is recorded before handler.login so that logout and the notify methods
        // see this request.
        loginInProgress = true;
        this.loginType = loginType;
        this.listener = listener;
        // elapsedRealtime counts from boot and does not change with the wall clock, so the 3000 ms
        // window is measured reliably.
        lastLoginTime = SystemClock.elapsedRealtime();
        handler.login(request);
    }

    /**
     * Each handler is registered only when SdkConfig enables it, so a disabled login type stays
     * unsupported and login reports -1 for it.
     */
    public void registerDefaultHandlers() {
        //是否注册Google登录
        if (SdkConfig.getInstance().isGoogleLoginEnabled()) {
            registerHandler(3, new GoogleLoginManager());
        }
        //注册 Facebook 登录
        if (SdkConfig.getInstance().isFacebookLoginEnabled()) {
            registerHandler(4, new FacebookLogin());
        }
        //是否注册游客登录
        if (SdkConfig.getInstance().isVisitorLoginEnabled()) {
            registerHandler(1, new VisitorLoginPlugin());
        }
    }

}
