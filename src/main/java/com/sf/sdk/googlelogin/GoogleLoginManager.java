/*
 * Signs a user in with Google Sign-In and reports the outcome to the shared LoginManager.
 * initClient builds the GoogleSignInClient from the configured web client id, and login calls it
 * lazily if needed. login then keeps the request weakly, registers a lifecycle listener on the
 * request's dispatcher and launches the sign-in intent with request code 9001. The listener's
 * onActivityResult hands the returned intent to handleSignInResult, which turns the account into a
 * UserInfo success or sends a failure. The listener is unregistered after a success or when the
 * host is destroyed, and logout signs out through the same client.
 */
package com.sf.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login2.LoginHandler;
import com.sf.sdk.login2.LoginManager;
import com.sf.sdk.model.UserInfo;
import com.sf.sdk.ui.ActivityLifecycleListener;
import com.sf.sdk.ui.LoginRequest;
import com.sf.sdk.ui.NoOpLifecycleListener;
import com.sf.sdk.util2.UiUtil;

import java.lang.ref.WeakReference;

public class GoogleLoginManager implements LoginHandler {

    /**
     * Becomes true only once the client has been built; volatile so a read on another thread sees
     * the write made in initClient.
     */
    private volatile boolean initialized = false;
    private GoogleSignInClient signInClient;
    private final int maxRetries = 3;
    /**
     * Weak, so this handler does not keep the request and its activity alive; replaced on every
     * login and cleared by releaseListener.
     */
    private WeakReference<LoginRequest> requestRef;
    /**
     * One listener instance is reused for every login: it is registered on each request's
     * dispatcher and relies on the no-op base for every callback it does not override.
     */
    private final ActivityLifecycleListener loginListener = new NoOpLifecycleListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            Logger2.info("SFSDK", "onActivityResult called in google login plugin." +
                    "requestCode:" + requestCode);
            switch (requestCode) {
                // request code of the Google sign-in intent
                case 9001:
                    handleSignInResult(intent);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters the listener when the host goes away, so one left over from an
            // unfinished sign-in does not stay attached.
            releaseListener();
        }
    };

    private void handleSignInResult(Intent intent) {
        // Assumes login already set requestRef, which holds because this listener is registered
        // only after that assignment.
        final LoginRequest loginRequest = requestRef.get();
        final Activity activity = loginRequest == null ? null : loginRequest.getActivity();
        // Failure notices are sent only while the activity is still reachable, because the message
        // text is read from its resources; otherwise the failure is only logged or dropped.
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            // Passing ApiException.class makes getResult rethrow that exception itself when the
            // sign-in task failed, so it reaches the catch below with its status code.
            GoogleSignInAccount signedInAccount = task.getResult(ApiException.class);
            if (signedInAccount != null && signedInAccount.getId() != null) {
                Logger2.info("SFSDK", "Google login result. " +
                        "accountId: " + signedInAccount.getId() + "; " +
                        "displayName" + signedInAccount.getDisplayName());

                // Only the success path calls releaseListener; after a failure the listener stays
                // registered until the host is destroyed.
                reportSignedInAccount(signedInAccount);
            } else if (activity != null) {
                // 3: Google login type, 1006: login failed error code
                LoginManager.getInstance().notifyLoginFailed(
                    3,
                    1006,
                    UiUtil.getStringByName(activity, "R.string.sf_error_login_failed"));
            }
        } catch (ApiException e) {
            Logger2.error("SFSDK", "Google signInResult:failed code = " + e.getStatusCode() +
                    ", message = " + e.getStatus().getStatusMessage(), e);
            if (activity != null) {
                LoginManager.getInstance().notifyLoginFailed(
                    3,
                    1006,
                    UiUtil.getStringByName(activity, "R.string.sf_error_login_failed") +
                            e.getMessage());
            }
        }
    }

    /**
     * The token is the ID token, which is only filled in because initClient asked for it with
     * requestIdToken; the photo URL may be absent, so the avatar becomes null.
     */
    private void reportSignedInAccount(GoogleSignInAccount account) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginType(3);
        userInfo.setUserId(account.getId());
        userInfo.setName(account.getDisplayName());
        userInfo.setToken(account.getIdToken());
        userInfo.setEmail(account.getEmail());

        Uri photoUri = account.getPhotoUrl();
        userInfo.setAvatarUrl(photoUri == null ? null : photoUri.toString());

        LoginManager.getInstance().notifyLoginSuccess(3, userInfo);

        // Runs after the success notice, and also clears requestRef, so a later result with no
        // live request sends no failure notice.
        releaseListener();
    }

    @Override
    public void logout(Activity activity) {
        try {
            // user log out the account.
            signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Logger2.info("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    @Override
    public void login(LoginRequest loginRequest) {
        Activity activity = loginRequest.getActivity();
        try {
            Logger2.info("SFSDK", "Google login called.");
            // Retries setup with the request's activity as context, so a login after a failed or
            // skipped init can still succeed.
            if (!initialized) {
                Logger2.info("SFSDK", "Google not initialized, just call init to retry");
                initClient(loginRequest.getActivity());
            }

            // Checked again because initClient returns without throwing when the web client id is
            // empty; the flag is the only sign of success.
            if (!initialized) {
                Logger2.warn("SFSDK", "Google login init failed.");
                LoginManager.getInstance().notifyLoginFailed(
                        3,
                        1006,
                        UiUtil.getStringByName(activity, "R.string.sf_error_login_failed"));
                return;
            }

            if (null != requestRef) {
                requestRef.clear();
            }
            // Replaces any earlier request, so a result is always matched against the latest
            // login.
            requestRef = new WeakReference<>(loginRequest);

            // Registered before the sign-in screen starts, so onActivityResult is in place when
            // that screen returns.
            loginRequest.getLifecycleDispatcher().register(loginListener);
            loginRequest.startActivityForResult(signInClient.getSignInIntent(),
                    9001);
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();
            LoginManager.getInstance().notifyLoginFailed(
                3,
                1006,
                UiUtil.getStringByName(activity, "R.string.sf_error_login_failed") +
                        e.getMessage());
        }
    }

    /**
     * Must only run after login has assigned requestRef. Removal is skipped when the request is
     * gone or inactive.
     */
    public void releaseListener() {
        // Once cleared, a later handleSignInResult finds no request and no activity, so it sends
        // no failure notice.
        final LoginRequest loginRequest = requestRef.get();
        if (loginRequest != null && loginRequest.isActive()) {
            loginRequest.getLifecycleDispatcher().unregister(loginListener);
        }
        requestRef.clear();
    }

    /**
     * Does nothing once initialized. An empty web client id leaves the flag false, so login
     * reports failure. requestEmail and requestIdToken make the account carry the email and ID
     * token that reportSignedInAccount reads.
     */
    public void initClient(Context context) {
        try {
            if (initialized) {
                Logger2.debug("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }
            String webClientId = SdkConfig.getInstance().getGoogleWebClientId();
            if (TextUtils.isEmpty(webClientId)) {
                Logger2.warn("SFSDK", "GoogleLogin init failed. Google web client id is " +
                        "not set in manager console.");
                return;
            }

            Logger2.info("SFSDK", "Begin to call google login component. " +
                    "The current web client id:" + webClientId);
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                    .requestIdToken(webClientId)
                    .build();
            signInClient = GoogleSignIn.getClient(context, gso);

            // Set last, so an exception anywhere above leaves the flag false and the next login
            // tries again.
            initialized = true;
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google login init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
        }
    }
}
