// Stand-in for Firebase Cloud Messaging (not served here): a delivered message, built from the Bundle
// it arrives in. Layout (values are strings, numbers may also be numbers): "google.from", "google.to",
// "google.sender_id", "google.collapse_key", "google.message_id", "google.message_type",
// "google.sent_time", "google.ttl", "google.priority" and "google.original_priority" ("high" or
// "normal"); the notification part, present when any "gcm.n." key is, holds "gcm.n." plus title, body,
// image_url, channel_id, icon, sound, click_action, link, color, ticker, tag, sticky, local_only,
// notification_priority, visibility, notification_count, event_time, vibrate_timings (JSON array of
// ms), light_settings (JSON array ["#RRGGBB", onMs, offMs]), default_sound, default_vibrate_settings,
// default_light_settings. Every other key is a data entry.
package com.google.firebase.messaging;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    static String str(Bundle b, String key) {
        Object v = b.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static int priority(String value) {
        return "high".equals(value) ? PRIORITY_HIGH : "normal".equals(value) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (!key.startsWith("google.") && !key.startsWith("gcm.") && bundle.get(key) != null) {
                    data.put(key, str(bundle, key));
                }
            }
        }
        return data;
    }

    public synchronized Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    public String getFrom() {
        return str(bundle, "google.from");
    }

    public String getTo() {
        return str(bundle, "google.to");
    }

    public String getSenderId() {
        return str(bundle, "google.sender_id");
    }

    public String getCollapseKey() {
        return str(bundle, "google.collapse_key");
    }

    public String getMessageId() {
        return str(bundle, "google.message_id");
    }

    public String getMessageType() {
        return str(bundle, "google.message_type");
    }

    public long getSentTime() {
        String v = str(bundle, "google.sent_time");
        return v == null ? 0 : Long.parseLong(v);
    }

    public int getTtl() {
        String v = str(bundle, "google.ttl");
        return v == null ? 0 : Integer.parseInt(v);
    }

    public int getOriginalPriority() {
        String v = str(bundle, "google.original_priority");
        return priority(v == null ? str(bundle, "google.priority") : v);
    }

    public int getPriority() {
        return priority(str(bundle, "google.priority"));
    }

    public static class Notification {
        private final Bundle b;

        Notification(Bundle bundle) {
            b = bundle;
        }

        private String s(String name) {
            return str(b, "gcm.n." + name);
        }

        private Integer i(String name) {
            String v = s(name);
            return v == null ? null : Integer.valueOf(v);
        }

        private boolean flag(String name) {
            return Boolean.parseBoolean(s(name)) || "1".equals(s(name));
        }

        private Uri uri(String name) {
            String v = s(name);
            return v == null ? null : Uri.parse(v);
        }

        public String getTitle() { return s("title"); }
        public String getBody() { return s("body"); }
        public Uri getImageUrl() { return uri("image_url"); }
        public String getChannelId() { return s("channel_id"); }
        public String getIcon() { return s("icon"); }
        public String getSound() { return s("sound"); }
        public String getClickAction() { return s("click_action"); }
        public Uri getLink() { return uri("link"); }
        public String getColor() { return s("color"); }
        public String getTicker() { return s("ticker"); }
        public String getTag() { return s("tag"); }
        public boolean getSticky() { return flag("sticky"); }
        public boolean getLocalOnly() { return flag("local_only"); }
        public Integer getNotificationPriority() { return i("notification_priority"); }
        public Integer getVisibility() { return i("visibility"); }
        public Integer getNotificationCount() { return i("notification_count"); }
        public boolean getDefaultSound() { return flag("default_sound"); }
        public boolean getDefaultVibrateSettings() { return flag("default_vibrate_settings"); }
        public boolean getDefaultLightSettings() { return flag("default_light_settings"); }

        public Long getEventTime() {
            String v = s("event_time");
            return v == null ? null : Long.valueOf(v);
        }

        public long[] getVibrateTimings() {
            try {
                JSONArray a = new JSONArray(s("vibrate_timings"));
                long[] out = new long[a.length()];
                for (int k = 0; k < out.length; k++) {
                    out[k] = a.getLong(k);
                }
                return out;
            } catch (Exception e) {
                return null;
            }
        }

        public int[] getLightSettings() {
            try {
                JSONArray a = new JSONArray(s("light_settings"));
                return new int[]{Color.parseColor(a.getString(0)), a.getInt(1), a.getInt(2)};
            } catch (Exception e) {
                return null;
            }
        }
    }
}
