/*
 * Runs a login through the Facebook SDK and turns its outcome into calls on the app-side
 * LoginManager singleton. A successful login, or an already active token, leads to an asynchronous
 * Graph "me" request. reportUserInfo turns the answer into a UserInfo for notifyLoginSuccess;
 * cancel and error go to notifyLoginFailed with codes 1018 and 1006. While a login runs,
 * activityListener sits on the request's lifecycle dispatcher, passing activity results to
 * callbackManager and tearing the registration down on destroy. Order matters: initialize must
 * succeed before login uses loginManager, and login sets requestRef before clearActivity reads it.
 */
package com.sf.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.Profile;
import com.facebook.AccessToken;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFSize;
import com.sf.sdk.login2.LoginHandler;
import com.sf.sdk.login2.LoginManager;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.ui.ActivityLifecycleListener;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.ui.NoOpLifecycleListener;
import com.sf.sdk.util2.UiUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Login handler reported as login type 4. initialize registers the result callback, which stays
 * until a login page's destroy unregisters it. login either requests user info for the existing
 * accessToken or starts the login flow through a fragment.
 */
public class FacebookLogin implements LoginHandler {
    /**
     * Read permissions passed to logInWithReadPermissions on both the support-fragment and
     * framework-fragment paths.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email",
            "user_friends");
    // Facebook 登录的渠道类型
    private final int loginType = 4;
    /**
     * Weak, so this handler does not keep a finished page's request alive. login replaces it each
     * time, and clearActivity dereferences it, so a login must have set it first.
     */
    private WeakReference<LoginRequest> requestRef;
    private com.facebook.login.LoginManager loginManager;
    private CallbackManager callbackManager;
    /**
     * Becomes true only after registerCallback has returned. onDestroy and a failed initialize put
     * it back to false, which makes the next login call initialize again.
     */
    private volatile boolean initialized = false;
    /**
     * One shared instance, so login and clearActivity register and unregister the same object on
     * the request's lifecycle dispatcher.
     */
    private final ActivityLifecycleListener activityListener = new NoOpLifecycleListener(){
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger2.info("SFSDK", "onActivityResult called in facebook login.requestCode:" + requestCode);
            // callbackManager is null until initialize runs; here the activity result is handed on
            // to the callback registered there.
            if(callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onDestroy() {
            // loginManager stays null until initialize has run at least once.
            if(loginManager != null) {
                loginManager.unregisterCallback(callbackManager);
                // The callback is gone with the page, so the next login registers it again.
                initialized = false;
            }
            // Runs even when initialize never ran, detaching this listener from the page being
            // destroyed.
            clearActivity();
        }
    };

    /**
     * The callback calls reportUserInfo whatever the response holds, so a null graphObject still
     * ends in notifyLoginSuccess. In that case the data comes from the token and the cached
     * Profile.
     */
    private void requestUserInfo(final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        // reportUserInfo reads picture as a nested picture.data object holding url, width and
        // height.
        parameters.putString("fields", "id,name,first_name,middle_name,last_name,link,email,picture");
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(@Nullable JSONObject graphObject, @Nullable GraphResponse response) {
                reportUserInfo(accessToken, graphObject);
            }
        });
        request.setParameters(parameters);
        request.setHttpMethod(HttpMethod.GET);
        request.executeAsync();
    }

    /**
     * User id and token always come from the access token. Name, email and avatar come from the
     * Graph object when there is one; otherwise only name and picture come from Profile. It ends
     * the login by notifying success and detaching the listener.
     */
    private void reportUserInfo(AccessToken accessToken, JSONObject graphObject) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(loginType);
        userInfo.setUserId(accessToken.getUserId());
        userInfo.setToken(accessToken.getToken());
        if(graphObject != null) {
            userInfo.setName(graphObject.optString("name"));
            userInfo.setEmail(graphObject.optString("email"));

            JSONObject picObj = graphObject.optJSONObject("picture");
            if(picObj != null) {
                JSONObject dataObj = picObj.optJSONObject("data");
                if (dataObj != null) {
                    userInfo.setAvatarUrl(dataObj.optString("url"));
                    // Both keys must be present, since optInt would give 0 for a missing one. For
                    // example, data with url u, width 100 and height 100 yields avatarUrl u and a
                    // 100x100 size, while data without height yields the url and no size.
                    if (dataObj.has("width") && dataObj.has("height")) {
                        userInfo.setAvatarSize(new SFSize(dataObj.optInt("width"), dataObj.optInt("height")));
                    }
                }
            }
        } else {
            // This path never sets email.
            Profile profile = Profile.getCurrentProfile();
            if(profile != null) {
                userInfo.setName(profile.getName());
                Uri uri = profile.getPictureUri();
                userInfo.setAvatarUrl(uri == null ? null : uri.toString());
            }
        }
        LoginManager.getInstance().notifyLoginSuccess(loginType, userInfo);
        clearActivity();
    }

    @Override
    public void logout(Activity activity) {
        // Needs initialize to have run, since loginManager is null until then.
        loginManager.logOut();
    }

    @Override
    public void login(LoginRequest request) {
        Activity activity = request.getActivity();
        try {
            // A prior onDestroy or a failed init leaves this false, so each login gets one more
            // chance to register the callback.
            if(!initialized) {
                Logger2.info("SFSDK", "Facebook not initialized. just call init to retry");
                initialize(activity);
            }
            // Checked again because initialize does not throw; the flag is the only sign of
            // whether it worked.
            if(!initialized) {
                Logger2.warn("SFSDK", "Facebook login init failed.");
                LoginManager.getInstance().notifyLoginFailed(loginType, 1006, UiUtil.getStringByName(activity, "R.string.sf_error_login_failed"));
                return;
            }
            if(requestRef != null) {
                requestRef.clear();
            }
            requestRef = new WeakReference<>(request);
            // Registered before the flow starts, so the activity result and the page's destroy
            // both reach activityListener.
            request.getLifecycleDispatcher().register(activityListener);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A current token that is active with live data access skips the login UI and goes
            // straight to the Graph request.
            if(accessToken != null && AccessToken.isCurrentAccessTokenActive() && AccessToken.isDataAccessActive()) {
                Logger2.info("SFSDK", "Facebook account is now active.");
                requestUserInfo(accessToken);
            } else {
                // The support fragment is preferred and gets callbackManager directly. Otherwise
                // the framework fragment is used, and its result comes back through
                // activityListener.onActivityResult.
                Fragment frag = request.getSupportFragment();
                if(frag != null) {
                    loginManager.logInWithReadPermissions(frag, callbackManager, PERMISSIONS);
                } else {
                    android.app.Fragment androidFrag = request.getAppFragment();
                    loginManager.logInWithReadPermissions(androidFrag, PERMISSIONS);
                }
            }
        } catch (final Exception e) {
            // Any exception here, including one from the fragment calls, becomes failure 1006 with
            // the exception message appended to the localized text.
            e.printStackTrace();
            Logger2.warn("SFSDK", "Facebook login failed with exception:" + e.getMessage());
            LoginManager.getInstance().notifyLoginFailed(loginType, 1006, UiUtil.getStringByName(activity, "R.string.sf_error_login_failed") + e.getMessage());
        }
    }

    /**
     * Unregisters the listener only while the request is still alive and active, then always
     * clears the reference. requestRef must be non-null, which holds only after a login call.
     */
    public void clearActivity() {
        LoginRequest request = requestRef.get();
        if(request != null && request.isActive()) {
            request.getLifecycleDispatcher().unregister(activityListener);
        }
        requestRef.clear();
    }

    /**
     * Does nothing when already initialized. The callbacks capture context to look up the failure
     * messages.
     */
    public void initialize(final Context context) {
        try {
            if(initialized) {
                Logger2.debug("SFSDK", "Facebook login init already. just ignore.");
                return;
            }
            loginManager = com.facebook.login.LoginManager.getInstance();
            callbackManager = CallbackManager.Factory.create();
            // Registered once per initialize and removed in onDestroy; every outcome of a flow
            // started by login lands in one of these three methods.
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger2.info("SFSDK", "Facebook login success. facebook user id:"
                            + loginResult.getAccessToken().getUserId());
                    // A fresh token leads to the same Graph request as an already active one.
                    requestUserInfo(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Logger2.info("SFSDK", "Facebook login failed. user cancel");
                    LoginManager.getInstance().notifyLoginFailed(loginType, 1018, UiUtil.getStringByName(context, "R.string.sf_error_login_canceled"));
                }

                @Override
                public void onError(@NonNull FacebookException e) {
                    Logger2.warn("SFSDK", "Facebook login failed with exception:" + e.getMessage());
                    e.printStackTrace();
                    LoginManager.getInstance().notifyLoginFailed(loginType, 1006, UiUtil.getStringByName(context, "R.string.sf_error_login_failed"));
                }
            });

            // Set last, so any exception above leaves the handler uninitialized.
            initialized = true;
        } catch (Exception e) {
            // The failure is reported here with 1006; login then sees the flag still false.
            Logger2.error("SFSDK", "Facebook login init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
            LoginManager.getInstance().notifyLoginFailed(loginType, 1006, UiUtil.getStringByName(context, "R.string.sf_error_login_failed"));
        }
    }
}
