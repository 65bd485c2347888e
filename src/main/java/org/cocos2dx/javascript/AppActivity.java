/*
 * Entry activity of the Cocos game. On create it registers itself with TSFunc, starts SdkBridge
 * with ids read from string resources, and turns each SDK outcome into a TSFunc callback. Success
 * calls pass code 0, an empty message and the result object; failure calls pass the SDK's code and
 * message with a null result. It also installs the push handler, which posts any message that
 * carries display info and logs each new token.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.sf.sdk.FirebaseMessageListener;
import com.sf.sdk.GameEventListener;
import com.sf.sdk.SdkBridge;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: starts the SDK and hands every SDK event to TSFunc.
 * The lifecycle is not forwarded to SdkBridge (its onResume/onPause/onDestroy are SDK jobs).
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init, so TSFunc already holds this activity by the time any listener
        // method below calls into it.
        TSFunc.setApp(this);
        SFInitParams params = new SFInitParams(getString(R.string.sf_sdk_app_id), getString(R.string.sf_sdk_app_key),
                Integer.parseInt(getString(R.string.sf_sdk_app_orientation)));
        SdkBridge.getInstance().init(this, params, new GameEventListener() {
            @Override
            public void onInitSuccess() {
                // Marks the SDK ready before the game hears of it, so any call the game makes from
                // inside the callback sees the flag already set.
                TSFunc.setSdkInit(true);
                TSFunc.deviceId = SdkBridge.getInstance().getChannel();
                TSFunc.onSdkInitCallback(0, "");
            }

            @Override
            public void onInitFailed(int code, String message) {
                TSFunc.onSdkInitCallback(code, message);
            }

            @Override
            public void onLogout() {
                TSFunc.onLogoutCallback();
            }

            @Override
            public void onExitGame() {
                TSFunc.onExitGameCallback();
            }

            @Override
            public void onLinkSuccess(SFUser user) {
                TSFunc.onLinkAccountCallback(0, "", user);
            }

            @Override
            public void onLinkFailed(int code, String message) {
                TSFunc.onLinkAccountCallback(code, message, null);
            }

            @Override
            public void onLoginSuccess(SFUser user) {
                TSFunc.onLoginCallback(0, "", user);
            }

            @Override
            public void onLoginFailed(int code, String message) {
                TSFunc.onLoginCallback(code, message, null);
            }

            @Override
            public void onDeleted() {
                TSFunc.onAccountDeletedCallback();
            }

            @Override
            public void onPaymentSuccess(SFOrder order) {
                TSFunc.onPaymentCallback(0, "", order);
            }

            @Override
            public void onPaymentFailed(int code, String message) {
                TSFunc.onPaymentCallback(code, message, null);
            }
        });
        TSFunc.initAd(this);
        SdkManager.getInstance().setMessageHandler(new FirebaseMessageListener() {
            @Override
            public void onMessageReceived(@NonNull SFFirebaseMessage message) {
                SFFirebaseMessage.DisplayNotificationInfo info = message.getNotificationInfo();
                if (info != null) {
                    // Tag and id together name the notification, so a later message with the same
                    // pair replaces it.
                    NotificationManagerCompat.from(AppActivity.this).notify(info.tag, info.id, info.notificationBuilder.build());
                }
            }

            @Override
            public void onTokenReceived(@NonNull String token) {
                // The token is only logged; AnalyticsPushTest looks for this exact log text.
                Log.i("AppActivity", "push token: " + token);
            }
        });
    }
}
