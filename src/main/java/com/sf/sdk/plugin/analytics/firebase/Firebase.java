/*
 * Adapts Firebase Analytics to the BaseAnalytics plugin contract. initialize creates the
 * FirebaseAnalytics instance, adds the device's Android id as a default event parameter and
 * enables collection. Then, on the SDK executor, it gathers the instance, session and app-instance
 * ids into SdkConfig and reports the setup timing through postOrQueue. The user-id, tracking,
 * logout and deletion overrides all dereference the firebaseAnalytics field, so initialize has to
 * run first.
 */
package com.sf.sdk.plugin.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.login.BundleUtils;
import com.sf.sdk.util2.DeviceInfo;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.push.PushMessageHelper;
import com.sf.sdk.model.TimeRange;

import java.util.HashMap;
import java.util.Map;

public class Firebase extends BaseAnalytics {

    /**
     * Set only by initialize; every override except isLoaded dereferences it.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onUserIdSet(String userId) {
        super.onUserIdSet(userId);
        firebaseAnalytics.setUserId(userId);
    }

    @Override
    public void onTrackEvent(String eventName, String eventPrefix, @NonNull Map<String, Object> properties, ResultCallback resultCallback) {
        super.onTrackEvent(eventName, eventPrefix, properties, resultCallback);
        // Firebase receives the prefixed name; how eventName and eventPrefix are joined is decided
        // by prefixEventName in the base class.
        String fullName = prefixEventName(eventName, eventPrefix);
        try {
            // The property map is converted to a Bundle before logging, and a failure in either
            // step falls into the catch below. Success here only means logEvent returned without
            // throwing.
            firebaseAnalytics.logEvent(
                    fullName,
                    BundleUtils.toBundle(properties)
            );
            Logger2.info("SFSDK", "Firebase event " + fullName + " uploaded successfully.");
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "Firebase event " + fullName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (resultCallback != null) {
                // Every failure reports code 1 with the exception message, which may be null.
                resultCallback.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void initialize(@NonNull Context context, String pluginName, ParamMap extraParams) {
        super.initialize(context, pluginName, extraParams);
        // The measured interval covers only instance creation and the default-parameter setup, and
        // ends before the background task is submitted.
        long startTime = SystemClock.elapsedRealtime();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        Bundle defaultParams = new Bundle();
        // Default parameters are attached to every event logged afterwards, so each Firebase event
        // carries the Android id.
        defaultParams.putString("android_id", DeviceInfo.getAndroidId(context));
        firebaseAnalytics.setDefaultEventParameters(defaultParams);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        long timeInterval = SystemClock.elapsedRealtime() - startTime;
        // Id collection and the success report run on the SDK executor, so initialize returns
        // without waiting. initialized is set below, possibly before this task runs.
        SdkManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SFFirebaseData firebaseData = buildFirebaseData();
                SdkConfig.getInstance().setFirebaseData(firebaseData);
                Logger2.debug("SFSDK", "FirebaseData: " + firebaseData.toJson());
                Map<String, Object> params = new HashMap<>();
                params.put("success", true);
                params.put("plugin", pluginName);
                params.put("content", firebaseData.toJson());
                params.put("time_interval", timeInterval + "ms");
                // Queued under the thinkingdata key as firebase_success. The interval is sent as
                // text, so an interval of 12 becomes "12ms".
                postOrQueue("thinkingdata", "firebase_success", params);
            }
        });
        this.initialized = true;
        Logger2.info("SFSDK", "Firebase init successfully.");
    }

    /**
     * Returns a new SFFirebaseData with the instance id set at once. Only success listeners are
     * attached, so a failed session or app-instance task leaves that field unset.
     */
    private SFFirebaseData buildFirebaseData() {
        SFFirebaseData data = new SFFirebaseData();
        data.setFirebaseInstanceId(firebaseAnalytics.getFirebaseInstanceId());
        // Session id and app instance id arrive asynchronously and are filled in later
        firebaseAnalytics.getSessionId().addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long sessionId) {
                data.setSessionId(sessionId);
            }
        });
        firebaseAnalytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String appInstanceId) {
                data.setAppInstanceId(appInstanceId);
            }
        });
        return data;
    }

    @Override
    public boolean isLoaded() {
        // Class.forName checks that the Firebase Analytics class is on the classpath; a missing
        // class throws, is caught below and gives false. When the class is present, the answer
        // comes from PushMessageHelper.isFirebaseReady.
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            return PushMessageHelper.isFirebaseReady();
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void onDeleted(TimeRange timeRange) {
        super.onDeleted(timeRange);
        // Passing null clears the Firebase user id, so later events are no longer tied to the
        // deleted user; onLogout does the same.
        firebaseAnalytics.setUserId(null);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        firebaseAnalytics.setUserId(null);
    }
}
