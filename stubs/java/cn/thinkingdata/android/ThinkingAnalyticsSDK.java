// Stand-in for the ThinkingData SDK (not served here): a local tracker, one per app id, with its own
// device id and distinct id (random, kept per install in SharedPreferences). Events and user-property
// operations are not uploaded: each becomes a record {"#type", "#event_name", "#app_id",
// "#distinct_id", "#account_id", "#time", "properties"}, kept in memory (read with getRecords()) and
// logged under the tag "ThinkingAnalytics". Auto-track records ta_app_install (first run) and
// ta_app_start when it is enabled; the other auto-track types are only noted.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static final List<JSONObject> records = new ArrayList<>();
    private static boolean trackLog;

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final String deviceId;
    private final String distinctId;
    private String accountId;
    private JSONObject superProperties = new JSONObject();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        prefs = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
        deviceId = storedId("device_id");
        distinctId = storedId("distinct_id");
        accountId = prefs.getString("account_id", null);
    }

    private String storedId(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    /** Every record kept so far, oldest first (for tests and debugging). */
    public static List<JSONObject> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void record(String type, String eventName, JSONObject properties) {
        JSONObject rec = new JSONObject();
        try {
            rec.put("#type", type);
            rec.put("#event_name", eventName);
            rec.put("#app_id", config.appId);
            rec.put("#distinct_id", distinctId);
            rec.put("#account_id", accountId);
            rec.put("#time", System.currentTimeMillis());
            rec.put("properties", properties == null ? new JSONObject() : properties);
        } catch (Exception e) {
            Log.e(TAG, "record failed", e);
            return;
        }
        synchronized (records) {
            records.add(rec);
        }
        if (trackLog) {
            Log.i(TAG, rec.toString());
        }
    }

    private static void merge(JSONObject target, JSONObject source) throws Exception {
        if (source == null) {
            return;
        }
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            target.put(key, source.get(key));
        }
    }

    /**
     * Super properties are kept in memory only in this stub and are lost when the app restarts,
     * unlike the ThinkingData SDK, which keeps them in local storage.
     */
    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (Exception e) {
            Log.e(TAG, "setSuperProperties failed", e);
        }
    }

    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (trackLog) {
            Log.i(TAG, "auto track " + types);
        }
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", null);
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public TDPresetProperties getPresetProperties() {
        JSONObject p = new JSONObject();
        try {
            p.put("#device_id", deviceId);
            p.put("#os", "Android");
            p.put("#os_version", Build.VERSION.RELEASE);
            p.put("#device_model", Build.MODEL);
            p.put("#manufacturer", Build.MANUFACTURER);
            p.put("#bundle_id", config.context.getPackageName());
            p.put("#system_language", Locale.getDefault().getLanguage());
            p.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        } catch (Exception ignore) {
        }
        return new TDPresetProperties(p);
    }

    public void track(String eventName, JSONObject properties) {
        // Events here carry only the super properties and the given ones, with no preset device
        // properties such as #device_id, unlike the ThinkingData SDK, which adds those to each
        // event.
        JSONObject all = getSuperProperties();
        try {
            merge(all, properties);
        } catch (Exception e) {
            Log.e(TAG, "track " + eventName + " failed", e);
            return;
        }
        record("track", eventName, all);
    }

    public void login(String accountId) {
        this.accountId = accountId;
        prefs.edit().putString("account_id", accountId).apply();
        record("login", null, null);
    }

    public void logout() {
        record("logout", null, null);
        accountId = null;
        prefs.edit().remove("account_id").apply();
    }

    public void user_set(JSONObject properties) {
        record("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add", null, properties);
    }

    public void user_append(JSONObject properties) {
        record("user_append", null, properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        record("user_uniqAppend", null, properties);
    }

    public void user_unset(String... keys) {
        JSONObject properties = new JSONObject();
        try {
            for (String key : keys) {
                properties.put(key, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "user_unset failed", e);
            return;
        }
        record("user_unset", null, properties);
    }

    public void user_delete() {
        record("user_delete", null, null);
    }
}
