// Stand-in for the AppsFlyer SDK (kept local: the real one contacts its own servers, and no run here
// may reach a host other than 127.0.0.1). It keeps its own AppsFlyer UID per install, starts with a
// dev key, and keeps and logs (tag "AppsFlyer") every logged event; read them with getLoggedEvents(). Listeners are answered on the main looper: success once started, an
// error without a dev key or for an event before start. Attribution is organic.
package com.appsflyer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<LoggedEvent> events = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private boolean debugLog;

    /** One event as logEvent received it. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return "stand-in-1.0";
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /**
     * This stub only logs the choice, while the AppsFlyer SDK uses it to decide whether to collect
     * the Android ID.
     */
    public void setCollectAndroidID(boolean collect) {
        if (debugLog) {
            Log.d(TAG, "collect android id: " + collect);
        }
    }

    /**
     * This stub only logs the id, while the AppsFlyer SDK keeps it and sends it with later
     * launches and events.
     */
    public void setCustomerUserId(String userId) {
        Log.i(TAG, "customer user id: " + userId);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    // Attribution id of the Facebook app; none is installed here.
    public String getAttributionId(Context context) {
        return null;
    }

    // The out-of-store name from the manifest meta-data "AF_STORE", if any.
    public String getOutOfStore(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("AF_STORE");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "init");
        return this;
    }

    public void start(Context context, String key, final AppsFlyerRequestListener listener) {
        final AppsFlyerConversionListener conversion;
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) {
                devKey = key;
            }
            if (TextUtils.isEmpty(devKey)) {
                Log.e(TAG, "start: no dev key");
                answer(listener, 401, "dev key is missing");
                return;
            }
            started = true;
            conversion = conversionListener;
        }
        Log.i(TAG, "started, uid " + getAppsFlyerUID(context));
        answer(listener, 0, null);
        if (conversion != null) {
            final Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            new Handler(Looper.getMainLooper()).post(() -> conversion.onConversionDataSuccess(data));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        boolean ready;
        synchronized (this) {
            events.add(new LoggedEvent(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
            ready = started;
        }
        Log.i(TAG, "event " + eventName + " " + eventValues);
        if (ready) {
            answer(listener, 0, null);
        } else {
            answer(listener, 403, "AppsFlyer is not started");
        }
    }

    /** Every event logged so far, oldest first (for tests and debugging). */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    private void answer(final AppsFlyerRequestListener listener, final int code, final String message) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onError(code, message);
            }
        });
    }
}
