/*
 * Declares the hooks the analytics manager calls on each registered plugin: lifecycle, account,
 * payment and game notifications, a readiness query and two ways to receive custom events.
 */
package com.sf.sdk.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.ResultCallback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.plugins.Plugin;

import java.util.Map;

public interface AnalyticsPlugin extends Plugin {
    void onInitFailed(int code, String msg);

    void onInitSuccess();

    /**
     * Called by registerPlugin with the configured event prefix before the plugin joins the
     * notification list.
     */
    void onSetAppKey(String key);

    void onLoginBegin(int loginType);

    void onLoginSuccess(SFUser user);

    void onUserIdSet(String uid);

    void onPurchaseBegin(SFOrder order);

    void onPurchaseSuccess(SFOrder order);

    void onConsumeSuccess(SFOrder order);

    void onPaymentSuccess(SFOrder orderData);

    void onPaymentFailed(SFOrder orderData, int errorCode, String msg);

    void onRegister(SFUser user);

    void onLinkBegin(int loginType, SFUser oldUser);

    void onLinkSuccess(SFUser user);

    void onEmailVerify(String email, String verifyType);

    void onCreateRole(SFRoleData data);

    void onDeleted(TimeRange timeRange);

    void onEnterGame(SFRoleData data);

    void onExitGame(SFRoleData data);

    void onLogout();

    void onLevelUp(SFRoleData data);

    void onRecheckOrder(SFOrder orderData);

    void onGameServerError(String errorMsg, String domain, String result);

    /**
     * Read by runWhenPluginReady; false makes tasks for this plugin queue instead of running.
     */
    boolean isReady();

    void onTrackEvent(String eventName, String eventPrefix, @NonNull Map<String, Object> params, ResultCallback callback);

    /**
     * The manager always passes a non-null params map here, even though null is allowed.
     */
    void onTrackEventWithCallback(String eventName, @Nullable Map<String, Object> params, ResultCallback callback);
}
