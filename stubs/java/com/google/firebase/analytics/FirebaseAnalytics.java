// Stand-in for Firebase Analytics (not served here): events are not uploaded but kept with the
// default parameters of the moment, and logged (tag "FirebaseAnalytics"); read them with
// getLoggedEvents(). Instance ids are random per install, the session id is the process start time.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final SharedPreferences prefs;
    /**
     * Seconds since the epoch when the instance is made, fixed for the process; the real id
     * changes when a session times out.
     */
    private final long sessionId = System.currentTimeMillis() / 1000;
    private final List<LoggedEvent> events = new ArrayList<>();
    private final Bundle defaults = new Bundle();
    private boolean collectionEnabled = true;

    /** One kept event: its name and parameters (defaults included). */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics(Context context) {
        prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void setDefaultEventParameters(Bundle params) {
        if (params == null) {
            defaults.clear();
        } else {
            defaults.putAll(params);
        }
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept in memory only, so a new process collects again; the real setting persists across
        // app launches.
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        // Only logged; nothing keeps the id.
        Log.i(TAG, "user id: " + id);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.i(TAG, "collection disabled, event dropped: " + name);
            return;
        }
        Bundle all = new Bundle(defaults);
        if (params != null) {
            all.putAll(params);
        }
        events.add(new LoggedEvent(name, all));
        Log.i(TAG, "event " + name + " " + all);
    }

    /** Every event kept so far, oldest first (for tests and debugging). */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public String getFirebaseInstanceId() {
        return storedId("fid");
    }

    public Task<Long> getSessionId() {
        return Tasks.forResult(sessionId);
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(storedId("app_instance_id"));
    }

    private synchronized String storedId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
