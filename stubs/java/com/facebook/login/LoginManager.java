// Stand-in for the Facebook SDK's login manager (not served here): logs in
// the account a run or test set with setAccount(id, name, email, token); with none set, the login is
// cancelled. The result goes straight to the registered callback, posted to the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile JSONObject account;
    private static volatile String accountToken;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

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
        INSTANCE.logOut();
    }

    /** The login manager. */
    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Registers the login callback under the callback manager. */
    public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> loginCallback) {
        callbackManager = manager;
        callback = loginCallback;
    }

    /** Unregisters the callback registered under the callback manager. */
    public synchronized void unregisterCallback(CallbackManager manager) {
        if (callbackManager == manager) {
            callbackManager = null;
            callback = null;
        }
    }

    /** Logs out. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Logs in from an androidx fragment. */
    public void logInWithReadPermissions(androidx.fragment.app.Fragment fragment, CallbackManager manager,
            Collection<String> permissions) {
        logIn();
    }

    /** Logs in from a platform fragment. */
    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        // The fragment and permissions are ignored and no login screen is shown; the SDK starts
        // its login activity and reports through CallbackManager.onActivityResult, where here the
        // result is posted straight to the one callback kept.
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> cb;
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
            AccessToken token = new AccessToken(accountToken, user);
            AccessToken.setCurrentAccessToken(token);
            // Only the name is known, so the profile has no id or name parts as the SDK's does.
            Profile.setCurrentProfile(new Profile(user.optString("name", null)));
            if (cb != null) {
                cb.onSuccess(new LoginResult(token));
            }
        });
    }
}
