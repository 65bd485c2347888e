/*
 * Drives TSFunc's own jobs on the AppActivity that GameTestBase starts before each test: system
 * and Facebook share, clipboard, saving to the media store, ads, device and app config, and
 * game-server failover. Results are read from three places: Robolectric shadows for started
 * activities and content inserts, the script lines Cocos2dxJavascriptJavaBridge records, and the
 * events ThinkingAnalyticsSDK records. Asynchronous answers are awaited with awaitScript or
 * awaitServerError, both of which poll the main looper. Synchronous getters are asserted on their
 * return value directly. file() and addShareTarget() prepare device state and must run before the
 * TSFunc call that uses it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sf.sdk.SdkBridge;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.model.ServerConfig;
import com.sf.sdk.stub.server.StubServer;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.mozilla.javascript.Scriptable;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bridge's own jobs (issue 8, items 5-10), started through TSFunc on the running AppActivity. */
public class BridgeJobsTest extends GameTestBase {

    /** A small JPEG in the files dir (a FileProvider root). */
    private String file(String name) throws Exception {
        // FileProvider keeps the roots of the first test's data dir; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection is needed to reach it. Clearing the map
        // makes FileProvider rebuild its roots from this test's files dir instead of the first
        // test's.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The file goes under getFilesDir because that directory is the provider root named in the
        // javadoc above.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 4x4 bitmap compressed at quality 90 gives real JPEG bytes. The same bytes
            // are written for names ending in .mp4 too, and no test here inspects their content.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** An app that takes ACTION_SEND / ACTION_SEND_MULTIPLE, so the system share can resolve. */
    private void addShareTarget() throws Exception {
        ComponentName c = new ComponentName("com.example.share", "com.example.share.Receiver");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /**
     * This is the search awaitScript does, but it neither waits nor removes the line. It is meant
     * for asserting that a callback never came. The pattern "." + name + "(" matches a call of
     * that callback on any object.
     */
    private static boolean scriptHas(String callback) {
        for (String s : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (s.contains("." + callback + "(")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void systemShareOfTextStartsTheChooserAndReportsSuccess() throws Exception {
        // Platform 5 with type 1 is started for a result as ACTION_CHOOSER. The wrapped
        // EXTRA_INTENT carries title, content and URL joined by line breaks, in that order.
        addShareTarget();
        TSFunc.sharePlatform("{\"sharePlatform\":5,\"shareType\":1,\"shareTitle\":\"T\",\"shareContent\":\"Play\",\"shareUrl\":\"https://x.test/a\"}");
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("T\nPlay\nhttps://x.test/a", send.getStringExtra(Intent.EXTRA_TEXT));

        // RESULT_OK is fed back for the chooser intent before the success callback is awaited. The
        // share's errCode 0 is expected only after that result.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(awaitScript("onShareCallback").contains("\"errCode\":0"));
    }

    @Test
    public void systemShareOfTwoImagesSendsBothFileProviderUris() throws Exception {
        addShareTarget();
        // Two file paths give an ACTION_SEND_MULTIPLE intent with both content URIs in
        // EXTRA_STREAM. The second URI is checked for the app's provider authority and for keeping
        // the file name.
        TSFunc.sharePlatform("{\"sharePlatform\":5,\"shareType\":2,\"shareUris\":[\"" + file("a.jpg") + "\",\"" + file("b.jpg") + "\"]}");
        Intent send = shadowOf(app).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(2, uris.size());
        assertEquals("com.sofish.myisland.my.fileprovider", uris.get(1).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("/b.jpg"));
        // the receiving app may read the files, not write them
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Test
    public void facebookShareOfLinkImageAndVideoSucceeds() throws Exception {
        // Platform 1 with type 1 (text and URL), type 2 (one image) and type 4 (one video file)
        // must each answer errCode 0 in turn. The final assertNull shows that none of them started
        // an activity.
        String[] shares = {
                "{\"sharePlatform\":1,\"shareType\":1,\"shareContent\":\"Play\",\"shareUrl\":\"https://x.test/a\"}",
                "{\"sharePlatform\":1,\"shareType\":2,\"shareUris\":[\"" + file("p.jpg") + "\"]}",
                "{\"sharePlatform\":1,\"shareType\":4,\"shareUris\":[\"" + file("v.mp4") + "\"]}",
        };
        for (String json : shares) {
            TSFunc.sharePlatform(json);
            assertTrue(json, awaitScript("onShareCallback").contains("\"errCode\":0"));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareWithBadPlatformOrTypeIsRefused() {
        // Each JSON pairs a platform or share type that the test expects to be refused. They are
        // all sent before checking.
        for (String json : new String[]{"{\"sharePlatform\":6,\"shareType\":1,\"shareContent\":\"a\"}",
                "{\"sharePlatform\":0,\"shareType\":1,\"shareContent\":\"a\"}",
                "{\"sharePlatform\":5,\"shareType\":6,\"shareContent\":\"a\"}",
                "{\"sharePlatform\":1,\"shareType\":0,\"shareContent\":\"a\"}"}) {
            TSFunc.sharePlatform(json);
        }
        // idle() runs anything the refused shares posted, so a late activity start or callback
        // would show up in the two checks below.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(scriptHas("onShareCallback"));
    }

    /** Text with a quote, a backslash and a line break reaches the script's JSON.parse intact. */
    @Test
    public void clipboardTextComesBackAndEmptyClipboardGivesEmptyText() {
        // Round one checks plain text in the callback's "msg". Round two runs the bridge line in
        // Rhino against a game object whose callback JSON-parses its argument and returns msg; any
        // escaping error would throw or change the text. Round three expects an empty msg.
        TSFunc.setPasteBoardContent("code-42");
        TSFunc.getPasteBoardContent();
        assertTrue(awaitScript("onClipBoardCallback").contains("\"msg\":\"code-42\""));

        String text = "say \"hi\"\nC:\\games 'x'";
        TSFunc.setPasteBoardContent(text);
        TSFunc.getPasteBoardContent();
        // The fully qualified name is needed because android.content.Context is also imported.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            js.evaluateString(scope, "var AppJSCB_SF_ARD = {onClipBoardCallback: function (s) { return JSON.parse(s).msg; }};", "game", 1, null);
            assertEquals(text, js.evaluateString(scope, awaitScript("onClipBoardCallback"), "bridge", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        TSFunc.getPasteBoardContent();
        assertTrue(awaitScript("onClipBoardCallback").contains("\"msg\":\"\""));
    }

    @Test
    public void imageIsInsertedIntoTheMediaStore() throws Exception {
        // After idle(), saving one path must record exactly one insert into the external images
        // URI. Its DISPLAY_NAME holds the whole path that was given.
        String path = file("shot.jpg");
        TSFunc.saveImgToSystemAlbum(path);
        idle();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(path, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void adsReachMyMaxAd() {
        // The ad is not cached until the looper idles, so its load is posted work.
        // loadAd("level_end") shows the cached ad and starts a reload, which clears the cached
        // state until the next idle. showAd("reward") also leaves no cached ad.
        TSFunc.initAd(app);
        assertFalse(TSFunc.isAdCached());
        idle();
        assertTrue(TSFunc.isAdCached());
        TSFunc.loadAd("level_end");
        assertFalse(TSFunc.isAdCached()); // shown, reloading
        idle();
        TSFunc.showAd("reward");
        assertFalse(TSFunc.isAdCached());
    }

    @Test
    public void deviceIdAppConfigAndInitState() {
        // The device ID is the SdkBridge channel and must be non-empty. getAppConfig returns the
        // app_config string resource unchanged.
        assertEquals(SdkBridge.getInstance().getChannel(), TSFunc.getDeviceID());
        assertFalse(TSFunc.getDeviceID().isEmpty());
        assertEquals(app.getString(R.string.app_config), TSFunc.getAppConfig());
        assertTrue(TSFunc.getSdkInit());
    }

    /**
     * This polls the recorded analytics events for one whose name ends with game_server_error and
     * whose properties name this error and domain tag. The loop does not stop at a match, so the
     * last matching event's properties are returned. It times out through waitUntil.
     */
    private static JSONObject awaitServerError(String error, String tag) {
        JSONObject[] found = new JSONObject[1];
        waitUntil(error, () -> {
            for (JSONObject r : ThinkingAnalyticsSDK.getRecords()) {
                JSONObject p = r.optJSONObject("properties");
                if (r.optString("#event_name").endsWith("game_server_error") && p != null
                        && error.equals(p.optString("game_server_error")) && tag.equals(p.optString("game_server_domain"))) {
                    found[0] = p;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void gameServerFailoverGivesConfiguredUrlAndIps() {
        // Each failover query records an event whose game_server_result is what was returned. The
        // IP queries return a JSON array string with quotes, while the SSLError event stores the
        // list without quotes.
        String game = StubServer.BASE + "/game";
        assertEquals(game, TSFunc.getGameServerDomainWhenOtherError("https://old.test/game"));
        // the failed one is the configured URL: the next of the domain list (one entry, so itself)
        assertEquals(game, TSFunc.getGameServerDomainWhenOtherError(game));
        assertEquals(game, awaitServerError("OtherError", game).optString("game_server_result"));
        assertEquals("[\"127.0.0.1\"]", TSFunc.getGameServerIpWhenSSLError("https://s.test"));
        assertEquals("[\"127.0.0.1\"]", TSFunc.getGameServerIpWhenUnknownHost("https://u.test"));
        assertEquals("[127.0.0.1]", awaitServerError("SSLError", "https://s.test").optString("game_server_result"));
        awaitServerError("UnknownHost", "https://u.test");
    }

    @Test
    public void gameServerFailoverWithoutConfiguredServerGivesEmptyList() throws Exception {
        // SdkConfig is a singleton that later tests share, so the token and server config are
        // saved here and restored in finally even when an assertion fails.
        SdkConfig config = SdkConfig.getInstance();
        ServerConfig saved = config.getServerConfig();
        String token = config.getToken();
        try {
            config.setToken("");
            // The config's domains carry no game-server entry. With it, OtherError returns the
            // failed URL's host, and both IP queries return the empty JSON array.
            config.setServerConfig(new ServerConfig(new JSONObject(
                    "{\"id\":\"local\",\"url\":\"u\",\"domains\":{\"local\":{\"apiUrl\":\"a\",\"customerUrl\":\"c\"}}}")));
            assertEquals("g.test", TSFunc.getGameServerDomainWhenOtherError("https://g.test/x"));
            assertEquals("[]", TSFunc.getGameServerIpWhenSSLError("https://none.test"));
            assertEquals("[]", TSFunc.getGameServerIpWhenUnknownHost("https://none.test"));
            assertEquals("[]", awaitServerError("UnknownHost", "https://none.test").optString("game_server_result"));
        } finally {
            config.setToken(token);
            config.setServerConfig(saved);
        }
    }
}
