// Stand-in for Firebase Cloud Messaging (not served here): picks the notification channel: the one
// asked for if it exists, else the manifest's default channel, else a fallback channel; a missing
// default or fallback channel is created through the NotificationManager. Null before Android O.
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class CommonNotificationBuilder {
    public static final String METADATA_DEFAULT_CHANNEL_ID =
            "com.google.firebase.messaging.default_notification_channel_id";
    public static final String FCM_FALLBACK_NOTIFICATION_CHANNEL = "fcm_fallback_notification_channel";

    public static String getOrCreateChannel(Context context, String msgChannel, Bundle metadata) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (!TextUtils.isEmpty(msgChannel) && nm.getNotificationChannel(msgChannel) != null) {
            return msgChannel;
        }
        String channelId = metadata == null ? null : metadata.getString(METADATA_DEFAULT_CHANNEL_ID);
        if (TextUtils.isEmpty(channelId)) {
            channelId = FCM_FALLBACK_NOTIFICATION_CHANNEL;
        }
        // A missing manifest default channel is created here, named by its id, where Firebase
        // Messaging logs a warning and uses its fallback channel instead.
        if (nm.getNotificationChannel(channelId) == null) {
            String name = FCM_FALLBACK_NOTIFICATION_CHANNEL.equals(channelId) ? "Miscellaneous" : channelId;
            nm.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelId;
    }
}
