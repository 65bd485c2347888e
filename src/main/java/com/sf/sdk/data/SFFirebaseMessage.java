/*
 * Carries the header fields and data map of a received push message, plus the notification built
 * for it, if any. Every field is set one by one, and only the notification info can be read back.
 * DisplayNotificationInfo bundles a fixed id, tag and builder, so the notification can be posted
 * later under that id and tag.
 */
package com.sf.sdk.data;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * A push message handed to the game.
 */
public class SFFirebaseMessage {
    /**
     * Stays null until setNotificationInfo is called.
     */
    private DisplayNotificationInfo notificationInfo;
    private String senderId;
    private String from;
    private String to;
    private String collapseKey;
    private String messageId;
    private String messageType;
    private long sentTime;
    private int ttl;
    private int originalPriority;
    private int priority;
    /**
     * Stored as the given reference, so later changes to the caller's map show through here.
     */
    private Map<String, String> data;

    public DisplayNotificationInfo getNotificationInfo() { return notificationInfo; }
    public void setNotificationInfo(DisplayNotificationInfo notificationInfo) { this.notificationInfo = notificationInfo; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public void setFrom(String from) { this.from = from; }
    public void setTo(String to) { this.to = to; }
    public void setCollapseKey(String collapseKey) { this.collapseKey = collapseKey; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public void setTtl(int ttl) { this.ttl = ttl; }
    public void setOriginalPriority(int originalPriority) { this.originalPriority = originalPriority; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setData(Map<String, String> data) { this.data = data; }

    /**
     * A built notification: the id and tag to show it under, and its builder.
     */
    public static class DisplayNotificationInfo {
        public final int id;
        public final String tag;
        public final NotificationCompat.Builder notificationBuilder;

        /**
         * The builder is kept unbuilt, and the id and tag together identify the notification for
         * NotificationManager's notify and cancel calls.
         */
        public DisplayNotificationInfo(int id, String tag, NotificationCompat.Builder builder) {
            this.id = id;
            this.tag = tag;
            this.notificationBuilder = builder;
        }
    }
}
