// Stand-in for the Facebook SDK's login manager (obfuscated name `login.f0`, not served here): logs in
// the account a run or test set with setAccount(id, name, email, token); with none set, the login is
// cancelled. The result goes straight to the registered callback, posted to the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.o0;
import com.facebook.u;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class f0 {
    private static final f0 INSTANCE = new f0();
    private static volatile JSONObject account;
    private static volatile String accountToken;
    private CallbackManager callbackManager;
    private FacebookCallback<h0> callback;

    /** The account the user logs in with next (null makes logins cancel); logs the current one out. */
    public static void setAccount(String id, String name, String email, String token) {
        JSONObject user = null;
        if (id != null) {
            try {
                user = new JSONObject().put("id", id).putOpt("name", name).putOpt("email", email);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        account = user;
        accountToken = token;
        INSTANCE.q();
    }

    /** The login manager. */
    public static f0 g() {
        return INSTANCE;
    }

    /** Registers the login callback under the callback manager. */
    public synchronized void u(CallbackManager manager, FacebookCallback<h0> loginCallback) {
        callbackManager = manager;
        callback = loginCallback;
    }

    /** Unregisters the callback registered under the callback manager. */
    public synchronized void B(CallbackManager manager) {
        if (callbackManager == manager) {
            callbackManager = null;
            callback = null;
        }
    }

    /** Logs out. */
    public void q() {
        u.setCurrent(null);
        o0.setCurrent(null);
    }

    /** Logs in from an androidx fragment. */
    public void o(androidx.fragment.app.Fragment fragment, CallbackManager manager, List<String> permissions) {
        logIn();
    }

    /** Logs in from a platform fragment. */
    public void m(android.app.Fragment fragment, List<String> permissions) {
        logIn();
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<h0> cb;
            synchronized (this) {
                cb = callback;
            }
            JSONObject user = account;
            if (user == null) {
                if (cb != null) {
                    cb.onCancel();
                }
                return;
            }
            u token = new u(accountToken, user);
            u.setCurrent(token);
            o0.setCurrent(new o0(user.optString("name", null)));
            if (cb != null) {
                cb.onSuccess(new h0(token));
            }
        });
    }
}
