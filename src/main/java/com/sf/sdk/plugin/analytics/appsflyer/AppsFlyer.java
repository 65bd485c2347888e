/*
 * Forwards every tracked event to the AppsFlyer library and reports its start status to the
 * "thinkingdata" plugin. initialize reads the dev key from SdkConfig; an empty key disables the
 * plugin, otherwise the library is initialised and started. On the first start success, the plugin
 * marks itself initialized, stores the attribution data in SdkConfig, reports how long the start
 * took and runs its queued tasks. onTrackEvent first lets the base class add the shared fields,
 * then prefixes the name and logs the event, sending the result to the callback through
 * UiUtil.postTask. The library's customer user id follows userId and is cleared on logout and
 * account deletion.
 */
package com.sf.sdk.plugin.analytics.appsflyer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.model.TimeRange;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.util2.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 统计插件.
 *
 */
public class AppsFlyer extends BaseAnalytics {
    @Override
    public boolean isLoaded() {
        // Catching Throwable also treats class-loading errors as "not loaded", not only
        // ClassNotFoundException.
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Waits 500 ms, then goes through postOrQueue, which further defers the event until the
     * "thinkingdata" plugin is ready.
     */
    private void postThinkingData(final String eventName, @Nullable final Map<String, Object> params) {
        // 延迟 500 毫秒后上传事件
        UiUtil.postDelayedTask(new Runnable() {
            @Override
            public void run() {
                postOrQueue("thinkingdata", eventName, params);
            }
        }, 500L);
    }

    @Override
    public void onUserIdSet(String userId) {
        // super runs first, so the base userId used for user_id is set as well.
        super.onUserIdSet(userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @Override
    public void onDeleted(TimeRange timeRange) {
        // The customer id is cleared only after super has sent deleted_account with the old
        // user_id.
        super.onDeleted(timeRange);
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void onTrackEvent(String eventName, final String eventPrefix, @NonNull final Map<String, Object> params, final ResultCallback callback) {
        // super must run first so the shared fields are already in params when logEvent sends
        // them.
        super.onTrackEvent(eventName, eventPrefix, params, callback);
        final String fullName = prefixEventName(eventName, eventPrefix);
        AppsFlyerLib.getInstance().logEvent(context, fullName, params,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onError(final int httpCode, final String errMessage) {
                        Logger2.error("SFSDK", "AppsFlyer event " + fullName + " uploaded failed.\n"
                                + "[" + httpCode + "]" + errMessage);
                        // The callback is reached through UiUtil.postTask. With a null callback,
                        // as trackEvent passes, only the log line remains.
                        UiUtil.postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed(httpCode, errMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Logger2.info("SFSDK", "AppsFlyer event " + fullName + " uploaded successfully.");
                        UiUtil.postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void initialize(@NonNull Context context, String pluginName, ParamMap extParams) {
        super.initialize(context, pluginName, extParams);
        // elapsedRealtime is monotonic, so time_interval is not affected by wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();
        final String appsFlyerKey = SdkConfig.getInstance().getResourceConfig().getAppsflyerDevKey();
        if (TextUtils.isEmpty(appsFlyerKey)) {
            // Leaving here keeps initialized false and makes isRegistered return false.
            enabled = false;
            Logger2.error("SFSDK", "AppsFlyer dev key is null or empty.");
            return;
        }
        Logger2.info("SFSDK", "AppsFlyer dev key is set.");
        final Map<String, Object> uidMap = new HashMap<>();
        // The AppsFlyer UID is read before init and reported as appsflyer_init.
        uidMap.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        postThinkingData("appsflyer_init", uidMap);

        AppsFlyerLib.getInstance().setDebugLog(Logger2.debugEnabled);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // start prefers the current activity and falls back to the passed context, while init
        // always uses the application context.
        Context targetContext = SdkManager.getInstance().getActivity();
        if (targetContext == null) {
            targetContext = context;
        }
        AppsFlyerLib.getInstance().init(appsFlyerKey, null, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(targetContext, appsFlyerKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // 如果重复收到初始化完成回调，则跳过统计
                if (initialized) {
                    return;
                }
                initialized = true;
                long timeInterval = SystemClock.elapsedRealtime() - startTime;
                SFAppsFlyerData afData = buildAppsFlyerData();
                SdkConfig.getInstance().setAppsFlyerData(afData);
                Logger2.debug("SFSDK", "AppsFlyerData: " + afData.toJson());
                Map<String, Object> extraMap = new HashMap<>();
                // This is always true here, because initialized was set just above.
                extraMap.put("success", initialized);
                extraMap.put("plugin", pluginName);
                extraMap.put("content", afData.toJson());
                // Example: start at 1000 ms and success at 1350 ms gives "350ms".
                extraMap.put("time_interval", timeInterval + "ms");
                postThinkingData("appsflyer_success", extraMap);
                Logger2.info("SFSDK", "AppsFlyer init successfully.");
                // 初始化完成后执行排队的任务
                flushPendingTasks();
            }

            @Override
            public void onError(final int httpCode, @NonNull final String errMessage) {
                Logger2.error("SFSDK", "AppsFlyer init failed.[" + httpCode + "]" + errMessage);
                // initialized is left unchanged, so isReady keeps its value and no queued tasks
                // are flushed on error. The report waits for "thinkingdata" to be ready and is
                // then delayed again through postThinkingData.
                AnalyticsManager.getInstance().runWhenPluginReady("thinkingdata", new Runnable() {
                    @Override
                    public void run() {
                        // 通过 thinkingdata 记录初始化失败事件
                        Map<String, Object> extraMap = new HashMap<>();
                        extraMap.put("success", initialized);
                        extraMap.put("http_code", httpCode);
                        extraMap.put("http_result", errMessage);
                        postThinkingData("appsflyer_failed", extraMap);
                    }
                });
            }
        });
        // Logged as soon as start returns, which can be before either listener callback runs.
        Logger2.info("SFSDK", "AppsFlyer init end.");
    }

    /**
     * 构建AppsFlyer数据.
     *
     * @return AppsFlyer数据
     */
    private SFAppsFlyerData buildAppsFlyerData() {
        // Called only from the first start-success callback, so the values come from an
        // already-started library.
        SFAppsFlyerData afData = new SFAppsFlyerData();
        afData.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
        afData.setAppsFlyerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        afData.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
        afData.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));
        return afData;
    }
}
