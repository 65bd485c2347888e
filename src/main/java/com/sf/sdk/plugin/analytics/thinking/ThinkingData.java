/*
 * Adapts the ThinkingData SDK to the BaseAnalytics plugin contract. initialize reads the app id
 * and server url from the resource config. When both are present, it creates the shared
 * ThinkingAnalyticsSDK, sets the Android id as a super property and enables automatic tracking. It
 * then hands the instance to ThinkingBridge, stores a snapshot in SdkConfig and reports the result
 * through postOrQueue. The user-id, tracking, logout and deletion overrides all go through the
 * thinkingAnalytics field, which only a completed initialize sets.
 */
package com.sf.sdk.plugin.analytics.thinking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.sf.sdk.log.Logger2;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.thinking.ThinkingBridge;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.model.TimeRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingData extends BaseAnalytics {

    private ThinkingAnalyticsSDK thinkingAnalytics;

    @Override
    public void onUserIdSet(String userId) {
        super.onUserIdSet(userId);
        // A null or empty id logs the user out instead of logging in, so clearing the id ends the
        // ThinkingData login.
        if (TextUtils.isEmpty(userId)) {
            thinkingAnalytics.logout();
        } else {
            thinkingAnalytics.login(userId);
        }
    }

    @Override
    public void onTrackEvent(String eventName, String eventPrefix, @NonNull Map<String, Object> properties, ResultCallback resultCallback) {
        super.onTrackEvent(eventName, eventPrefix, properties, resultCallback);
        String fullName = prefixEventName(eventName, eventPrefix);
        try {
            // JSONObject wraps the property map. A value it cannot convert, or a failure inside
            // track, lands in the catch. Success only means track returned without throwing.
            JSONObject jsonObject = new JSONObject(properties);
            thinkingAnalytics.track(fullName, jsonObject);
            Logger2.info("SFSDK", "ThinkingData event " + fullName + " uploaded successfully.");
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "ThinkingData event " + fullName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (resultCallback != null) {
                // Failures report code 1 with the exception message, matching the Firebase plugin.
                resultCallback.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void initialize(@NonNull Context context, String pluginName, ParamMap extraParams) {
        super.initialize(context, pluginName, extraParams);
        long startTime = SystemClock.elapsedRealtime();
        String thinkingAppId = SdkConfig.getInstance().getResourceConfig().getThinkingDataAppId();
        String thinkingServerUrl = SdkConfig.getInstance().getResourceConfig().getThinkingDataServerUrl();
        // Both values are required. Without either one, enabled is turned off and initialize
        // returns early, so initialized stays false and no SDK instance is created.
        if (TextUtils.isEmpty(thinkingAppId) || TextUtils.isEmpty(thinkingServerUrl)) {
            enabled = false;
            Logger2.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
            return;
        }
        Logger2.info("SFSDK", "ThinkingData appId:" + thinkingAppId + ", serverUrl:" + thinkingServerUrl);
        // Turns on the library's own track logging before the instance is built.
        ThinkingAnalyticsSDK.enableTrackLog(true);
        TDConfig tdConfig = TDConfig.getInstance(
                context,
                thinkingAppId,
                thinkingServerUrl
        );
        thinkingAnalytics = ThinkingAnalyticsSDK.sharedInstance(tdConfig);
        // A failure while setting the super property is swallowed, so setup continues without it.
        // When it succeeds, every later event carries the Android id.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("android_id", DeviceInfo.getAndroidId(context));
            JSONObject superProperties = new JSONObject(map);
            thinkingAnalytics.setSuperProperties(superProperties);
        } catch (Exception ignore) {
        }
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackTypes = new ArrayList<>();
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        thinkingAnalytics.enableAutoTrack(autoTrackTypes);
        ThinkingBridge.setThinkingSdk(thinkingAnalytics);
        SFThinkingData thinkingData = buildThinkingData();
        SdkConfig.getInstance().setThinkingData(thinkingData);
        Logger2.debug("SFSDK", "ThinkingData: " + thinkingData.toJson());
        // Measured after the snapshot is built, so the interval covers config reading, SDK setup,
        // auto-track setup and snapshot building, all on the calling thread.
        long timeInterval = SystemClock.elapsedRealtime() - startTime;
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("plugin", pluginName);
        params.put("content", thinkingData.toJson());
        params.put("time_interval", timeInterval + "ms");
        // Reported under the thinkingdata key as thinking_success, with the interval as text such
        // as "35ms".
        postOrQueue("thinkingdata", "thinking_success", params);
        this.initialized = true;
        Logger2.info("SFSDK", "ThinkingData init successfully.");
        // Called last, once the instance, the bridge and the initialized flag are all in place.
        flushPendingTasks();
    }

    /**
     * Reads the device id, distinct id, super properties and preset properties from the live
     * instance. The SDK version is a fixed literal, not read from the library.
     */
    private SFThinkingData buildThinkingData() {
        SFThinkingData data = new SFThinkingData();
        data.setSdkVersion("2.8.3");
        data.setDeviceId(thinkingAnalytics.getDeviceId());
        data.setDistinctId(thinkingAnalytics.getDistinctId());
        data.setSuperProperties(thinkingAnalytics.getSuperProperties());
        data.setPresetProperties(thinkingAnalytics.getPresetProperties().toEventPresetProperties());
        return data;
    }

    @Override
    public boolean isLoaded() {
        // Only checks that the ThinkingData SDK class can be loaded. Unlike initialize, it does
        // not depend on the app id or server url being configured.
        try {
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void onDeleted(TimeRange timeRange) {
        super.onDeleted(timeRange);
        // Deletion and logout both call logout on the SDK, the same step onUserIdSet takes for an
        // empty id.
        thinkingAnalytics.logout();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        thinkingAnalytics.logout();
    }
}
