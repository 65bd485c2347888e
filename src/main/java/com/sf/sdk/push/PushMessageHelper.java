/*
 * Turns a Firebase Cloud Messaging RemoteMessage into an SFFirebaseMessage, building a
 * NotificationCompat.Builder from its notification part. Static helpers resolve the small icon,
 * sound, colour, channel and tap intent from the message fields. When a field is missing or
 * invalid, they fall back to the manifest meta-data, then the app's own info, then system
 * defaults. buildMessage starts the large-image download before building, then applyLargeIcon
 * waits up to five seconds for it. The remaining helpers set the Crashlytics user id and fetch the
 * FCM token, each first checking that a FirebaseApp can be initialized. The only shared state is
 * the PendingIntent request-code counter.
 */
package com.sf.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util2.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageHelper {
    private static final String TAG = "FirebaseMessaging";
    private static final String SOUND_DEFAULT = "default";

    /**
     * Meta-data keys read from the app's manifest bundle; their values are resource ids, read with
     * getInt defaulting to 0.
     */
    private static final String GCM_DEFAULT_ICON =
            "com.google.firebase.messaging.default_notification_icon";
    private static final String GCM_DEFAULT_COLOR =
            "com.google.firebase.messaging.default_notification_color";

    /**
     * Seeded from uptime so codes differ across process starts; the int cast keeps only the low 32
     * bits, so the seed may be negative, and any int is a valid request code.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger(
            (int) SystemClock.elapsedRealtime());

    private static int nextRequestCode() {
        // A new code for each PendingIntent, so two notifications with matching intents do not
        // share or overwrite each other's PendingIntent.
        return requestCodeCounter.incrementAndGet();
    }

    private static int withImmutableFlag(int flags) {
        // FLAG_IMMUTABLE exists from API 23 on; for example FLAG_ONE_SHOT becomes FLAG_ONE_SHOT |
        // FLAG_IMMUTABLE on API 30 but stays unchanged on API 22.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * 解析小图标
     * 优先级：
     * 1.消息指定了小图标时，先以drawable再以mipmap的路径去查找
     * 2.若未找到有效的图标，则采用AndroidManifest中配置的默认通知图标
     * 3.再采用应用图标，最后采用系统默认图标
     */
    private static int resolveSmallIcon(
            PackageManager packageManager,
            Resources resources,
            String packageName,
            String icon,
            Bundle moduleMetadata) {

        // getIdentifier returns 0 when no resource of that name and type exists, so 0 means not
        // found; a named icon must also pass isValidIcon, tried as drawable first and then as
        // mipmap.
        if (!TextUtils.isEmpty(icon)) {
            int drawableId = resources.getIdentifier(icon, "drawable", packageName);
            if (drawableId != 0 && isValidIcon(resources, drawableId)) {
                return drawableId;
            }

            int mipmapId = resources.getIdentifier(icon, "mipmap", packageName);
            if (mipmapId != 0 && isValidIcon(resources, mipmapId)) {
                return mipmapId;
            }

            Log.w(TAG, "Icon resource " + icon + " not found. "
                    + "Notification will use default icon.");
        }

        // Reads 0 when the key is absent, including when loadMetaData returned the empty bundle.
        int notificationIcon = moduleMetadata.getInt(GCM_DEFAULT_ICON, 0);

        // If the app info lookup fails, the value from the meta-data step is kept and is checked
        // again below.
        if (notificationIcon == 0 || !isValidIcon(resources, notificationIcon)) {
            try {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(packageName, 0);
                notificationIcon = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Couldn't get own application info: " + e);
            }
        }

        if (notificationIcon == 0 || !isValidIcon(resources, notificationIcon)) {
            // Final fallback, so the builder always gets a non-zero small icon.
            notificationIcon = android.R.drawable.sym_def_app_icon;
        }

        return notificationIcon;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isValidIcon(Resources resources, int resId) {
        // Only API 26 is checked; there, adaptive icons and ids that cannot be loaded are
        // rejected. On every other level, any id passes without being loaded.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return true;
        }
        try {
            Drawable drawable = resources.getDrawable(resId, null);
            if (drawable instanceof AdaptiveIconDrawable) {
                Log.e(TAG, "Adaptive icons cannot be used in notifications. Ignoring icon id: "
                        + resId);
                return false;
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Couldn't find resource " + resId
                    + ", treating it as an invalid icon");
            return false;
        }
        return true;
    }

    /**
     * Combines the message's default-behaviour switches into a flags mask; for example default
     * sound and lights give DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5, and all three false give
     * 0.
     */
    private static int buildDefaults(RemoteMessage.Notification notification) {
        int defaults = 0;
        if (notification.getDefaultSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (notification.getDefaultVibrateSettings()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (notification.getDefaultLightSettings()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        return defaults;
    }

    @Nullable
    private static PendingIntent createContentIntent(Context context, RemoteMessage.Notification notification, Map<String, String> data) {
        Intent intent = createLaunchIntent(context.getPackageName(), context.getPackageManager(), notification);
        if (intent == null) {
            return null;
        }
        // Added on top of whatever flags createLaunchIntent set, so an activity already on the
        // stack is brought to the front, not stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data != null && !data.isEmpty()) {
            final Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            intent.putExtras(extras);
        }

        return PendingIntent.getActivity(
                context,
                nextRequestCode(),
                intent,
                withImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
    }

    private static Intent createLaunchIntent(String pkg, PackageManager pm, RemoteMessage.Notification notification) {
        // Order: the message's click action, then its link as an ACTION_VIEW, then the app's
        // launcher intent. setPackage keeps the first two from resolving to another app.
        String action = notification.getClickAction();
        if (!TextUtils.isEmpty(action)) {
            final Intent intent = new Intent(action);
            intent.setPackage(pkg);
            // setFlags replaces any flags rather than adding, so this intent starts with NEW_TASK
            // alone before CLEAR_TOP is added by the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } else {
            Uri link = notification.getLink();
            if (link != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(pkg);
                intent.setData(link);
                return intent;
            } else {
                final Intent intent = pm.getLaunchIntentForPackage(pkg);
                if (intent == null) {
                    Log.w(TAG, "No activity found to launch app");
                }
                return intent;
            }
        }
    }

    private static Uri resolveSoundUri(String packageName, String sound, Resources resources) {
        if (TextUtils.isEmpty(sound)) {
            return null;
        } else if (SOUND_DEFAULT.equals(sound)
                || resources.getIdentifier(sound, "raw", packageName) == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            return Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://"
                            + packageName
                            + "/raw/"
                            + sound);
        }
    }

    private static Bundle loadMetaData(PackageManager pm, String packageName) {
        try {
            ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                return app.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned on a failed lookup or missing meta-data; callers only read from it, so every
        // key then reads as its default.
        return Bundle.EMPTY;
    }

    private static ImageDownload loadLargeIcon(Uri imageUri) {
        // When create returns null, no download starts and null is returned, which applyLargeIcon
        // treats as no image.
        ImageDownload image = ImageDownload.create(imageUri == null ? null : imageUri.toString());
        if (image != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            image.start(executor);
            // The thread ends once the download is done.
            executor.shutdown();
        }
        return image;
    }

    public static SFFirebaseMessage buildMessage(Context context, RemoteMessage message) {
        SFFirebaseMessage sfMessage = new SFFirebaseMessage();
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            // The download starts before the notification is built, so it runs while the builder
            // is filled in; applyLargeIcon waits for it afterwards.
            ImageDownload largeIcon = loadLargeIcon(message.getNotification().getImageUrl());
            SFFirebaseMessage.DisplayNotificationInfo notificationInfo =
                buildNotification(context, notification, message.getData());

            sfMessage.setNotificationInfo(notificationInfo);
            // Blocks for up to five seconds while the image finishes, then sets it as the large
            // icon and big picture.
            applyLargeIcon(notificationInfo.notificationBuilder, largeIcon);
        }

        // Copied for every message, so a data-only message without a notification still carries
        // these fields and its data map.
        sfMessage.setSenderId(message.getSenderId());
        sfMessage.setFrom(message.getFrom());
        sfMessage.setTo(message.getTo());
        sfMessage.setCollapseKey(message.getCollapseKey());
        sfMessage.setMessageId(message.getMessageId());
        sfMessage.setMessageType(message.getMessageType());
        sfMessage.setSentTime(message.getSentTime());
        sfMessage.setTtl(message.getTtl());
        sfMessage.setOriginalPriority(message.getOriginalPriority());
        sfMessage.setPriority(message.getPriority());
        sfMessage.setData(message.getData());
        return sfMessage;
    }

    private static Integer resolveColor(Context context, String color, Bundle moduleMetadata) {
        // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000". An invalid string
        // throws, is logged, and falls through to the manifest colour. A null return means no
        // colour is set on the builder.
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Color is invalid: " + color + ". Notification will use "
                        + "default color.");
            }
        }

        int colorResId = moduleMetadata.getInt(GCM_DEFAULT_COLOR, 0);
        if (colorResId != 0) {
            try {
                return ContextCompat.getColor(context, colorResId);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "Cannot find the color resource referenced in "
                        + "AndroidManifest.");
            }
        }

        return null;
    }

    @SuppressLint("VisibleForTests")
    private static String ensureChannel(Context context, String channelId) {
        // Channels do not exist before API 26, so the package name is returned only to satisfy the
        // builder constructor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return context.getPackageName();
        }

        if (TextUtils.isEmpty(channelId)) {
            // With no channel id in the message, the Firebase helper picks or creates one from the
            // manifest meta-data; if that also yields nothing, the package name is used.
            Bundle moduleMetadata = loadMetaData(context.getPackageManager(), context.getPackageName());
            channelId = CommonNotificationBuilder.getOrCreateChannel(context, channelId, moduleMetadata);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getPackageName();
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return channelId;
        }

        NotificationChannel channel = nm.getNotificationChannel(channelId);
        // A channel id from the message that does not exist yet is created here with that id as
        // its visible name and default importance, so the notification has a channel to post to.
        if (channel == null) {
            channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }

        return channelId;
    }

    public static SFFirebaseMessage.DisplayNotificationInfo buildNotification(Context context, RemoteMessage.Notification notification,
        Map<String, String> data) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager packageManager = context.getPackageManager();
        // Loaded once here and shared by the icon and colour lookups below.
        Bundle moduleMetadata = loadMetaData(context.getPackageManager(), context.getPackageName());

        // Must run before the builder is made, because the builder needs the resolved channel id.
        String channelId = ensureChannel(context, notification.getChannelId());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        String title = notification.getTitle();
        if (!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title);
        }

        String body = notification.getBody();
        if (!TextUtils.isEmpty(body)) {
            notificationBuilder.setContentText(body);
            // The big-text style lets a long body expand; applyLargeIcon later replaces it with a
            // big-picture style when an image arrives.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }

        int notificationIcon = resolveSmallIcon(packageManager, resources, packageName, notification.getIcon(), moduleMetadata);
        notificationBuilder.setSmallIcon(notificationIcon);

        Uri sound = resolveSoundUri(packageName, notification.getSound(), resources);
        if (sound != null) {
            notificationBuilder.setSound(sound);
        }

        // May be null when the app has no launch intent, which leaves the notification without a
        // tap action.
        notificationBuilder.setContentIntent(createContentIntent(context, notification, data));

        Integer color = resolveColor(context, notification.getColor(), moduleMetadata);
        if (color != null) {
            notificationBuilder.setColor(color);
        }

        // A sticky notification stays after being tapped; otherwise tapping dismisses it.
        notificationBuilder.setAutoCancel(!notification.getSticky());
        notificationBuilder.setLocalOnly(notification.getLocalOnly());

        String tickerText = notification.getTicker();
        if (tickerText != null) {
            notificationBuilder.setTicker(tickerText);
        }

        Integer priority = notification.getNotificationPriority();
        if (priority != null) {
            notificationBuilder.setPriority(priority);
        }

        Integer visibility = notification.getVisibility();
        if (visibility != null) {
            notificationBuilder.setVisibility(visibility);
        }

        Integer notificationCount = notification.getNotificationCount();
        if (notificationCount != null) {
            notificationBuilder.setNumber(notificationCount);
        }

        Long eventTime = notification.getEventTime();
        if (eventTime != null) {
            // When is shown only when the message gives an event time; without one, the builder
            // keeps its own default timestamp.
            notificationBuilder.setShowWhen(true);
            notificationBuilder.setWhen(eventTime);
        }

        long[] vibrateTimings = notification.getVibrateTimings();
        if (vibrateTimings != null) {
            notificationBuilder.setVibrate(vibrateTimings);
        }

        int[] lightSettings = notification.getLightSettings();
        if (lightSettings != null) {
            // The three values are passed in order as the light colour, the on time and the off
            // time in milliseconds.
            notificationBuilder.setLights(lightSettings[0], lightSettings[1], lightSettings[2]);
        }

        // Applies the mask from buildDefaults; with all three switches off this sets 0.
        notificationBuilder.setDefaults(buildDefaults(notification));

        String tag = notification.getTag();
        // The tag comes from the message and may be null.
        return new SFFirebaseMessage.DisplayNotificationInfo(0, tag, notificationBuilder);
    }

    /**
     * Tasks.await blocks the calling thread, so this must not run on the main thread. On timeout
     * or interrupt the download is closed and the notification keeps no large icon, and the
     * interrupt flag is set again for the caller.
     */
    private static void applyLargeIcon(NotificationCompat.Builder builder, @Nullable ImageDownload image) {
        if (image == null) {
            return;
        }

        try {
            Bitmap bitmap = Tasks.await(
                image.getTask(),
                5,
                TimeUnit.SECONDS);
            builder.setLargeIcon(bitmap);
            // bigLargeIcon(null) hides the large icon in the expanded view, so the picture is not
            // shown twice.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon((Bitmap) null));
        } catch (ExecutionException exc) {
            Log.w(TAG, "Failed to download image: " + exc.getCause());
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while downloading image, showing notification without it");
            image.close();

            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            Log.w(TAG, "Failed to download image in time, showing notification without it");
            image.close();
        }
    }

    /**
     * A null user id falls back to the device id, so Crashlytics reports are always tagged; any
     * exception is only logged at debug level.
     */
    public static void setUserId(@Nullable String userId) {
        if (!isFirebaseReady()) {
            return;
        }
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId == null ? DeviceInfo.getDeviceId() : userId);
        } catch (Exception e) {
            Logger2.debug("SFSDK", e.getMessage());
        }
    }

    /**
     * Asynchronous: only a success is listened for, and the token is handed to SdkManager as its
     * pending token; a failed task is not reported.
     */
    public static void fetchFcmToken() {
        if (!isFirebaseReady()) {
            return;
        }
        try {
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            Task<String> tokenTask = messaging.getToken();
            tokenTask.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    Logger2.info("SFSDK", "The firebase token is " + token);
                    SdkManager.getInstance().setPendingToken(token);
                }
            });
        } catch (Exception e) {
            Logger2.debug("SFSDK", e.getMessage());
        }
    }

    /**
     * Calls initializeApp on each check; it returns null when Firebase options cannot be loaded
     * from the app's resources, which makes callers skip their work.
     */
    public static boolean isFirebaseReady() {
        FirebaseApp app = FirebaseApp.initializeApp(SdkBootstrap.getApplication());
        return app != null;
    }
}
