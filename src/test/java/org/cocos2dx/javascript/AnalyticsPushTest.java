/*
 * Robolectric tests of analytics and push. The AppsFlyer, Firebase and ThinkingData classes in use
 * record what they receive. counts snapshots those record lists, and sent returns only the names
 * added since a snapshot, so a test can ignore events that init or earlier steps left behind. Push
 * is checked through the service entry points and the shadow NotificationManager, relying on the
 * handler AppActivity installs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.ResultCallback;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.internal.firebase.SFFirebaseMessagingService;
import com.sf.sdk.plugins.PluginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/** Issue 8 items 1-4: analytics plugins, the game's own events, ThinkingData user properties, push. */
public class AnalyticsPushTest extends GameTestBase {

    /** Names each plugin's stand-in received from the given counts on: [appsflyer, firebase, thinkingdata]. */
    private List<List<String>> sent(int[] from) {
        // Passing {0, 0, 0} gives every event ever recorded, as the init check below does.
        List<List<String>> out = new ArrayList<>();
        List<String> af = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().getLoggedEvents()) af.add(e.name);
        List<String> fb = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(app).getLoggedEvents()) fb.add(e.name);
        List<String> td = new ArrayList<>();
        // ThinkingData records are JSON objects holding the event name under #event_name.
        for (JSONObject r : ThinkingAnalyticsSDK.getRecords()) td.add(r.optString("#event_name"));
        // subList views each list from its snapshot index to the end, e.g. 5 recorded before and 8
        // now gives the last 3.
        out.add(af.subList(from[0], af.size()));
        out.add(fb.subList(from[1], fb.size()));
        out.add(td.subList(from[2], td.size()));
        return out;
    }

    private int[] counts() {
        return new int[]{AppsFlyerLib.getInstance().getLoggedEvents().size(),
                FirebaseAnalytics.getInstance(app).getLoggedEvents().size(), ThinkingAnalyticsSDK.getRecords().size()};
    }

    private static boolean logged(String text) {
        return countLogs(text) > 0;
    }

    private static long countLogs(String text) {
        // Counts the log lines that contain the text, so a repeated message can be compared before
        // and after a step.
        return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.contains(text)).count();
    }

    private static void idleASecond() {
        // Advances the main looper's clock by one second, running posted and delayed work that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Checks that four plugins register and three analytics plugins report init. It then checks
     * that the SDK's flow events (login, role entry, order creation) reach every analytics plugin
     * with the sf_ prefix, and that once the SDK's activity reference is cleared, AppsFlyer waits
     * to init until an activity resumes.
     */
    @Test
    public void pluginsLoadAndSdkEventsReachEachWithPrefix() throws Exception {
        for (String p : new String[]{"payment type plugin: com.sf.sdk.plugin.payment.google.GooglePay",
                "analytics type plugin: com.sf.sdk.plugin.analytics.thinking.ThinkingData",
                "analytics type plugin: com.sf.sdk.plugin.analytics.firebase.Firebase",
                "analytics type plugin: com.sf.sdk.plugin.analytics.appsflyer.AppsFlyer"}) {
            assertTrue(p, logged("Start registering new " + p));
        }
        idleASecond();
        assertTrue(logged("ThinkingData init successfully.") && logged("Firebase init successfully."));
        assertTrue(logged("AppsFlyer init successfully."));
        assertFalse(logged("instantiation failed"));

        int[] from = counts();
        login();
        TSFunc.submitGameData("{\"type\":2,\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\"}");
        TSFunc.doPayment("{\"productId\":\"sf.gem.60\",\"productName\":\"60 gems\",\"price\":99,\"currency\":\"USD\",\"orderId\":\"cp-1\",\"roleID\":\"r1\",\"serverID\":\"s1\"}");
        waitUntil("create_order", () -> sent(from).get(2).contains("sf_create_order"));
        awaitScript("onPaymentCallback"); // the payment ends in this test
        for (List<String> names : sent(from)) {
            assertTrue(names.toString(), names.contains("sf_login_begin") && names.contains("sf_login_visitor_success")
                    && names.contains("sf_game_enter") && names.contains("sf_create_order"));
        }
        // The init success event predates the snapshot, so it is searched for in the full record
        // lists.
        int[] all = {0, 0, 0};
        for (List<String> names : sent(all)) {
            assertTrue(names.toString(), names.contains("sf_init_success"));
        }
        // As at the first start, with no activity known yet AppsFlyer waits for one to resume
        set(SdkManager.getInstance(), "activityRef", null);
        long started = countLogs("AppsFlyer init successfully.");
        PluginManager.getInstance().init(app.getApplication());
        idleASecond();
        assertTrue(logged("AppsFlyer initialization delay."));
        // The count is unchanged right after re-init, so AppsFlyer has not started yet.
        assertEquals(started, countLogs("AppsFlyer init successfully."));
        // Setting up a new activity resumes it, which lets AppsFlyer finish with one more success
        // log.
        Robolectric.buildActivity(Activity.class).setup();
        idleASecond();
        assertEquals(started + 1, countLogs("AppsFlyer init successfully."));
    }

    /**
     * For types 1 to 3 in turn, trackEvent must reach only the matching plugin, e.g. type 2 only
     * Firebase, with the event name unchanged. Each plugin then holds the numeric param as the
     * value of t it was sent, read back as a double.
     */
    @Test
    public void trackEventGoesToTheChosenPluginUnprefixed() {
        String[] types = {"appsflyer", "firebase", "thinkingdata"};
        for (int t = 1; t <= 3; t++) {
            int[] from = counts();
            TSFunc.trackEvent("{\"analyticsType\":" + t + ",\"event\":\"stage_clear\",\"params\":{\"stage\":" + t + "}}");
            idle();
            List<List<String>> sent = sent(from);
            for (int p = 0; p < 3; p++) {
                // The message names the expected plugin and lists every plugin's new events, so a
                // failure shows where the event went.
                assertEquals(types[t - 1] + " " + sent, p == t - 1, sent.get(p).contains("stage_clear"));
            }
        }
        AppsFlyerLib.LoggedEvent af = last(AppsFlyerLib.getInstance().getLoggedEvents());
        assertEquals(1.0, af.values.get("stage"));
        FirebaseAnalytics.LoggedEvent fb = last(FirebaseAnalytics.getInstance(app).getLoggedEvents());
        assertEquals("2.0", String.valueOf(fb.params.get("stage")));
        JSONObject td = last(ThinkingAnalyticsSDK.getRecords());
        assertEquals(3.0, td.optJSONObject("properties").optDouble("stage"), 0);
    }

    @Test
    public void trackEventForAppTellsTheCallerTheOutcome() {
        // The second of idle time lets the plugins finish init before the event is sent.
        idleASecond();
        // A one-slot array, so the anonymous callback can write a result that the test reads.
        String[] outcome = new String[1];
        AnalyticsManager.getInstance().trackEventForApp("stage_clear", new HashMap<>(), new ResultCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "sent";
            }

            @Override
            public void onFailed(int code, String message) {
                outcome[0] = code + " " + message;
            }
        });
        waitUntil("the callback", () -> outcome[0] != null);
        assertEquals("sent", outcome[0]);
    }

    /**
     * An analyticsType of 4 and unparsable JSON both send nothing, and each input is logged after
     * the same prefix.
     */
    @Test
    public void trackEventWithUnknownTypeOrBadJsonSendsNothing() {
        int[] from = counts();
        TSFunc.trackEvent("{\"analyticsType\":4,\"event\":\"stage_clear\",\"params\":{}}");
        TSFunc.trackEvent("{not json");
        idle();
        for (List<String> names : sent(from)) {
            assertFalse(names.toString(), names.contains("stage_clear"));
        }
        assertTrue(logged("trackEvent解析参数json失败：{not json"));
        assertTrue(logged("trackEvent解析参数json失败：{\"analyticsType\":4"));
    }

    /**
     * Sends each user-property action once and checks that ThinkingData records exactly one entry,
     * typed with the action name and holding the expected value for the property.
     */
    @Test
    public void thinkingUserPropertiesReachThinkingData() {
        // action, name, value sent; the value ThinkingData then holds (user_unset keeps the key only)
        String[][] cases = {{"user_set", "vip", "3", "3.0"}, {"user_setOnce", "first", "\"d1\"", "d1"},
                {"user_add", "gold", "10", "10.0"}, {"user_unset", "vip", "1", "0"}, {"user_delete", "x", "1", null},
                {"user_append", "items", "[\"a\"]", "[\"a\"]"}, {"user_uniqAppend", "tags", "[\"b\"]", "[\"b\"]"}};
        for (String[] c : cases) {
            int before = ThinkingAnalyticsSDK.getRecords().size();
            TSFunc.thinkingUserProperties("{\"action\":\"" + c[0] + "\",\"name\":\"" + c[1] + "\",\"value\":" + c[2] + "}");
            idle();
            List<JSONObject> recs = ThinkingAnalyticsSDK.getRecords();
            assertEquals(c[0], before + 1, recs.size());
            JSONObject rec = last(recs);
            assertEquals(c[0], rec.optString("#type"));
            Object value = rec.optJSONObject("properties").opt(c[1]);
            // Values compare as text, so numbers show as doubles, e.g. 3 sent for vip is held as
            // 3.0; user_delete holds nothing under the name.
            assertEquals(c[0], c[3], value == null ? null : value.toString());
        }
    }

    /**
     * Both tokens, the current one and a renewed one, must appear in the log line AppActivity
     * writes. A notification message must be posted under its tag, with its title and body, and
     * with its extra data carried in the intent it opens.
     */
    @Test
    public void pushTokenAndMessageReachTheGame() throws Exception {
        // getResult reads the completed task directly; the startup token must already be in the
        // log.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(logged("push token: " + token));
        SFFirebaseMessagingService service = Robolectric.setupService(SFFirebaseMessagingService.class);
        service.onNewToken("new-token");
        idle();
        assertTrue(logged("push token: new-token"));

        Bundle b = new Bundle();
        // A RemoteMessage built from a Bundle takes its notification from the gcm.n. keys, while
        // other keys, here reward, become data.
        b.putString("google.message_id", "m1");
        b.putString("gcm.n.title", "Gift");
        b.putString("gcm.n.body", "Your daily gift is here");
        b.putString("gcm.n.tag", "daily");
        b.putString("reward", "gold");
        service.onMessageReceived(new RemoteMessage(b));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification("daily", 0);
        assertEquals("Gift", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your daily gift is here", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The data key reward reaches the intent that opens when the notification is tapped.
        assertEquals("gold", open.getStringExtra("reward"));
    }

    private static <T> T last(List<T> list) {
        // Returns the last element; an empty list throws.
        return list.get(list.size() - 1);
    }
}
