/*
 * Turns SDK lifecycle callbacks into named analytics events, each with a map of properties. The
 * callbacks cover init, email verification, login, register, account linking, roles, orders,
 * payments, consumption and account deletion. Every event goes through trackEvent, then
 * onTrackEventWithCallback, then onTrackEvent. onTrackEvent adds the shared fields to the map but
 * uploads nothing, so a subclass overrides it, calls super first and then sends. State shared
 * across calls: userId, set by onUserIdSet and cleared on logout and deletion; eventPrefix, taken
 * from the app key; and initialized, which a subclass must set itself. postOrQueue and
 * flushPendingTasks work with AnalyticsManager's per-plugin pending tasks to defer work until a
 * plugin is ready.
 */
package com.sf.sdk.plugin.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.ResultCallback;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsPlugin;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.login3.LoginTypes;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.util2.DateFormatUtil;
import com.sf.sdk.util2.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础数据分析.
 *
 */
public abstract class BaseAnalytics implements AnalyticsPlugin {
    /**
     * Returned by isRegistered. It starts true, and a subclass clears it when it cannot start, as
     * AppsFlyer does when its key is empty.
     */
    protected boolean enabled = true;
    /**
     * Stays false until a subclass sets it, because initialize here only stores the context and
     * name; isReady reports it.
     */
    protected boolean initialized = false;
    /**
     * Added as user_id to every event while non-empty. It is reset to null only after the logout
     * and account-deletion events have been tracked.
     */
    protected String userId;
    protected String pluginName;
    /**
     * Holds the app key from onSetAppKey and is passed as the prefix to onTrackEvent. While it is
     * null or empty, prefixEventName leaves event names unchanged.
     */
    protected String eventPrefix;
    protected Context context;

    @Override
    public boolean isRegistered() {
        return enabled;
    }

    @Override
    public void initialize(@NonNull Context context, String pluginName, ParamMap extParams) {
        // Readiness is not set here; each subclass decides when it is ready.
        this.pluginName = pluginName;
        this.context = context;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public void onSetAppKey(String appKey) {
        eventPrefix = appKey;
    }

    @Override
    public void onUserIdSet(String userId) {
        this.userId = userId;
    }

    @Override
    public void onEmailVerify(String email, String verifyType) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("email_address", email);
        extraMap.put("verify_type", verifyType);
        trackEvent("email_verify", extraMap);
    }

    @Override
    public void onLoginBegin(int loginType) {
        // Always sends the generic login_begin first. For types 1 to 4 a second, type-specific
        // event follows; any other type returns after the generic one. Example: loginType 3 gives
        // login_begin, then login_google_begin.
        String loginTypeName = LoginTypes.getLoginTypeName(loginType);
        // 登录事件
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("account_type", loginTypeName);
        trackEvent("login_begin", extraMap);
        String event;
        switch (loginType) {
            case 1:
                event = "login_visitor_begin";
                break;
            case 2:
                event = "login_email_begin";
                break;
            case 3:
                event = "login_google_begin";
                break;
            case 4:
                event = "login_facebook_begin";
                break;
            default:
                return;
        }
        // The same map is reused for the second event. onTrackEvent has already written the shared
        // fields into it, and they are overwritten with fresh values, including event_time.
        trackEvent(event, extraMap);
    }

    @Override
    public void onLoginSuccess(SFUser user) {
        // Branches on the account type stored on the user, not on any type passed to onLoginBegin.
        // user must be non-null.
        int accountType = user.getAccountType();
        String loginTypeName = LoginTypes.getLoginTypeName(accountType);
        // 登录事件
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("account_type", loginTypeName);
        extraMap.put("user_name", user.getLoginName());
        trackEvent("login_success", extraMap);
        String event;
        switch (accountType) {
            case 1:
                event = "login_visitor_success";
                break;
            case 2:
                event = "login_email_success";
                break;
            case 3:
                event = "login_google_success";
                break;
            case 4:
                event = "login_facebook_success";
                break;
            default:
                return;
        }
        trackEvent(event, extraMap);
    }

    @Override
    public void onLogout() {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        trackEvent("logout", extraMap);
        // Cleared only after trackEvent, so the logout event itself still carries user_id.
        userId = null;
    }

    @Override
    public void onRegister(SFUser user) {
        String loginTypeName = LoginTypes.getLoginTypeName(user.getAccountType());
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("account_type", loginTypeName);
        extraMap.put("user_name", user.getLoginName());
        trackEvent("register", extraMap);
    }

    // 连接账号开始
    @Override
    public void onLinkBegin(int newAccountType, SFUser user) {
        // Type 1 has no case here, so linking with it, like any other unlisted type, sends only
        // link_begin. user must be non-null for user_name.
        String loginTypeName = LoginTypes.getLoginTypeName(newAccountType);
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("account_type", loginTypeName);
        extraMap.put("user_name", user.getLoginName());
        trackEvent("link_begin", extraMap);
        String event;
        switch (newAccountType) {
            case 2:
                event = "link_email_begin";
                break;
            case 3:
                event = "link_google_begin";
                break;
            case 4:
                event = "link_facebook_begin";
                break;
            default:
                return;
        }
        trackEvent(event, extraMap);
    }

    // 连接账号成功
    @Override
    public void onLinkSuccess(SFUser user) {
        int accountType = user.getAccountType();
        String loginTypeName = LoginTypes.getLoginTypeName(accountType);
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("account_type", loginTypeName);
        extraMap.put("user_name", user.getLoginName());
        trackEvent("link_success", extraMap);
        String event;
        // As in onLinkBegin, only types 2 to 4 produce a second, type-specific success event.
        switch (accountType) {
            case 2:
                event = "link_email_success";
                break;
            case 3:
                event = "link_google_success";
                break;
            case 4:
                event = "link_facebook_success";
                break;
            default:
                return;
        }
        trackEvent(event, extraMap);
    }

    @Override
    public void onLevelUp(SFRoleData roleInfo) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("role_id", roleInfo.getRoleID());
        extraMap.put("role_name", roleInfo.getRoleName());
        extraMap.put("server_id", roleInfo.getServerID());
        extraMap.put("server_name", roleInfo.getServerName());
        extraMap.put("level", roleInfo.getRoleLevel());
        // score is always sent as 0.
        extraMap.put("score", 0);
        trackEvent("level_upgrade", extraMap);
    }

    @Override
    public void onGameServerError(String errorMsg, String domain, String result) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("game_server_error", errorMsg);
        extraMap.put("game_server_domain", domain);
        extraMap.put("game_server_result", result);
        trackEvent("game_server_error", extraMap);
    }

    @Override
    public void onEnterGame(SFRoleData roleInfo) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("role_id", roleInfo.getRoleID());
        extraMap.put("role_name", roleInfo.getRoleName());
        extraMap.put("server_id", roleInfo.getServerID());
        extraMap.put("server_name", roleInfo.getServerName());
        trackEvent("game_enter", extraMap);
    }

    @Override
    public void onExitGame(SFRoleData roleInfo) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("role_id", roleInfo.getRoleID());
        extraMap.put("role_name", roleInfo.getRoleName());
        extraMap.put("server_id", roleInfo.getServerID());
        extraMap.put("server_name", roleInfo.getServerName());
        trackEvent("game_exit", extraMap);
    }

    @Override
    public void onCreateRole(SFRoleData roleInfo) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("role_id", roleInfo.getRoleID());
        extraMap.put("role_name", roleInfo.getRoleName());
        extraMap.put("server_id", roleInfo.getServerID());
        extraMap.put("server_name", roleInfo.getServerName());
        trackEvent("role_create", extraMap);
    }

    @Override
    public void onPurchaseBegin(SFOrder order) {
        Map<String, Object> extraMap = new HashMap<>();
        // A null order still sends create_order, carrying only the shared fields that onTrackEvent
        // adds.
        if (order != null) {
            extraMap.put("price", order.formatPrice());
            extraMap.put("currency", order.getCurrency());
            extraMap.put("quantity", order.getQuantity());
            extraMap.put("product_id", order.getProductID());
            extraMap.put("product_name", order.getProductName());
            extraMap.put("product_desc", order.getProductDesc());
            extraMap.put("receipt_id", order.getCpOrderID());
            // order_id is added only when the order has a result attached; otherwise the key is
            // absent rather than null.
            if (order.getOrderResult() != null) {
                extraMap.put("order_id", order.getOrderResult().getOrderID());
            }
        }
        trackEvent("create_order", extraMap);
    }

    @Override
    public void onPurchaseSuccess(SFOrder order) {
        // Unlike onPurchaseBegin, this method has no null check, so order must be non-null. The
        // price is formatted once and reused for three keys.
        String price = order.formatPrice();
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("price", price);
        extraMap.put("currency", order.getCurrency());
        extraMap.put("quantity", order.getQuantity());
        extraMap.put("product_id", order.getProductID());
        extraMap.put("product_name", order.getProductName());
        extraMap.put("product_desc", order.getProductDesc());
        extraMap.put("receipt_id", order.getCpOrderID());
        if (order.getOrderResult() != null) {
            extraMap.put("order_id", order.getOrderResult().getOrderID());
        }
        // The af_ keys repeat the formatted price, as both price and revenue, and the currency
        // under a second set of names, next to the plain keys.
        extraMap.put("af_price", price);
        extraMap.put("af_revenue", price);
        extraMap.put("af_currency", order.getCurrency());
        trackEvent("purchase_success", extraMap);
    }

    @Override
    public void onPaymentSuccess(SFOrder order) {
        // Sends the same fields as onPurchaseSuccess, without the af_ keys.
        String price = order.formatPrice();
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("price", price);
        extraMap.put("currency", order.getCurrency());
        extraMap.put("quantity", order.getQuantity());
        extraMap.put("product_id", order.getProductID());
        extraMap.put("product_name", order.getProductName());
        extraMap.put("product_desc", order.getProductDesc());
        extraMap.put("receipt_id", order.getCpOrderID());
        if (order.getOrderResult() != null) {
            extraMap.put("order_id", order.getOrderResult().getOrderID());
        }
        trackEvent("payment_success", extraMap);
    }

    // 支付失败
    @Override
    public void onPaymentFailed(SFOrder order, int errCode, String errMsg) {
        Map<String, Object> extraMap = new HashMap<>();
        // With a null order, the event still goes out and carries only the error code, the message
        // and the shared fields.
        if (order != null) {
            String price = order.formatPrice();
            extraMap.put("success", false);
            extraMap.put("price", price);
            extraMap.put("currency", order.getCurrency());
            extraMap.put("quantity", order.getQuantity());
            extraMap.put("product_id", order.getProductID());
            extraMap.put("product_name", order.getProductName());
            extraMap.put("product_desc", order.getProductDesc());
            extraMap.put("receipt_id", order.getCpOrderID());
            if (order.getOrderResult() != null) {
                extraMap.put("order_id", order.getOrderResult().getOrderID());
            }
        }
        // The error code and message are added whether or not an order was given.
        extraMap.put("http_code", errCode);
        extraMap.put("http_message", errMsg);
        trackEvent("payment_failed", extraMap);
    }

    @Override
    public void onRecheckOrder(SFOrder order) {
        Map<String, Object> extraMap = new HashMap<>();
        if (order != null) {
            extraMap.put("price", order.formatPrice());
            extraMap.put("currency", order.getCurrency());
            extraMap.put("quantity", order.getQuantity());
            extraMap.put("product_id", order.getProductID());
            extraMap.put("product_name", order.getProductName());
            extraMap.put("product_desc", order.getProductDesc());
            extraMap.put("receipt_id", order.getCpOrderID());
            if (order.getOrderResult() != null) {
                extraMap.put("order_id", order.getOrderResult().getOrderID());
            }
        }
        trackEvent("recheck_order", extraMap);
    }

    // 成功删除账号
    @Override
    public void onDeleted(TimeRange timeRange) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        // Both ends of the range are formatted as "yyyy-MM-dd HH:mm"; timeRange must be non-null.
        extraMap.put("create_time", DateFormatUtil.format("yyyy-MM-dd HH:mm", timeRange.getStart()));
        extraMap.put("cancel_time", DateFormatUtil.format("yyyy-MM-dd HH:mm", timeRange.getEnd()));
        trackEvent("deleted_account", extraMap);
        // Cleared after the event is tracked, so deleted_account still carries user_id.
        userId = null;
    }

    /**
     * 消耗商品
     */
    @Override
    public void onConsumeSuccess(SFOrder order) {
        // order must be non-null here, as in onPurchaseSuccess.
        String price = order.formatPrice();
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        extraMap.put("price", price);
        extraMap.put("currency", order.getCurrency());
        extraMap.put("quantity", order.getQuantity());
        extraMap.put("product_id", order.getProductID());
        extraMap.put("product_name", order.getProductName());
        extraMap.put("product_desc", order.getProductDesc());
        extraMap.put("receipt_id", order.getCpOrderID());
        if (order.getOrderResult() != null) {
            extraMap.put("order_id", order.getOrderResult().getOrderID());
        }
        trackEvent("consume_success", extraMap);
    }

    @Override
    public void onInitSuccess() {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", true);
        trackEvent("init_success", extraMap);
    }

    @Override
    public void onInitFailed(int errCode, String errMsg) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("success", false);
        extraMap.put("http_code", errCode);
        extraMap.put("http_message", errMsg);
        trackEvent("init_failed", extraMap);
    }

    /**
     * 跟踪事件
     * @param eventName 事件名称
     * @param params 事件数据
     */
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Entry point for every event built in this class. It passes no callback, so upload
        // results are not reported back to the caller.
        onTrackEventWithCallback(eventName, params, null);
    }

    // 交由指定插件上报事件
    protected void postOrQueue(final String pluginName, final String eventName,
                               @Nullable final Map<String, Object> params) {
        // Hands the event to another plugin's default tracking, but only once AnalyticsManager
        // sees that plugin as ready. params is captured by reference, so later changes to the map
        // before the task runs are included.
        AnalyticsManager.getInstance().runWhenPluginReady(pluginName, new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventDefault(pluginName, eventName, params, null);
            }
        });
    }

    /**
     * 跟踪事件
     * @param eventName 事件名称
     * @param prefix 事件前缀
     * @param params 事件数据
     * @param callback 通知事件
     */
    @Override
    public void onTrackEvent(String eventName, String prefix, @NonNull Map<String, Object> params, ResultCallback callback) {
        // Writes into the caller's map in place. A null or empty userId is skipped rather than
        // sent blank.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("event_time", DateFormatUtil.currentTime());
        params.put("app_version", AppInfo.getAppVersion());                     // 游戏版本号
        params.put("sdk_version", AppInfo.getSdkVersion());                     // SDK版本号
        params.put("device_id", DeviceInfo.getDeviceId());              // device_id
        params.put("advertising_id", DeviceInfo.getAdvertisingId());         // advertising_id
    }

    /**
     * 跟踪事件
     * @param eventName 事件名称
     * @param params 事件数据
     */
    @Override
    public void onTrackEventWithCallback(String eventName, @Nullable Map<String, Object> params, ResultCallback callback) {
        // A null params is replaced by a new map so that onTrackEvent can always put fields into
        // it. The stored eventPrefix is passed along as the prefix.
        onTrackEvent(eventName, eventPrefix, params == null ? new HashMap<>() : params, callback);
    }

    /**
     * Adds the prefix with a single underscore between prefix and name. Example: prefix "abc" with
     * "login_begin" gives "abc_login_begin", and prefix "abc_" gives the same result. An empty
     * prefix, or an event the manager excludes, leaves the name unchanged.
     */
    protected String prefixEventName(String eventName, String eventPrefix) {
        if (TextUtils.isEmpty(eventPrefix)
                || AnalyticsManager.getInstance().isExcludedEvent(eventName)) {
            return eventName;
        }
        if (eventPrefix.endsWith("_")) {
            return eventPrefix + eventName;
        } else {
            return eventPrefix + "_" + eventName;
        }
    }

    /**
     * 执行未执行的任务.
     */
    public void flushPendingTasks() {
        // Runs this plugin's pending tasks in list order and then clears the returned list; a null
        // or empty list returns at once.
        List<Runnable> tasks = AnalyticsManager.getInstance().getPendingTasks(pluginName);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (Runnable task : tasks) {
            task.run();
        }
        tasks.clear();
    }
}
