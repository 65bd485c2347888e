/*
 * Covers the customer centre, the player community page and the dialogs that init shows. They are
 * opened through TSFunc or by restarting the running game. Pages are found with awaitStarted and
 * views by id or by exact text. Links opened from SDK pages are read from Robolectric's record of
 * activities started by the application; links from the update dialog are read from the activity's
 * record. FAQ entries, links and protocol and update URLs are served at StubServer.BASE, and
 * server.initOverrides changes what init returns before restartGame.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.stub.server.StubServer;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.WebViewPage;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** Jobs 9-11 of issue 6: customer centre, player community, init's privacy and update dialogs. */
public class ServiceJobsTest extends GameTestBase {

    /** The next activity the application (not an activity) was asked to start. */
    private Intent nextFromApp() {
        // Each call takes the next recorded intent off Robolectric's queue and returns null once
        // the queue is empty.
        return shadowOf(app.getApplication()).getNextStartedActivity();
    }

    /** The view showing exactly that text under root. */
    private static TextView text(View root, String s) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains s, ignoring case, so the loop
        // below keeps only an exact match.
        root.findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(s)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view shows " + s);
    }

    private static String answerAt(ListView list, int position) {
        // Builds the row at that position from the adapter. Row 0 is the FAQ tree header, and
        // answer rows start at position 1.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.sf_service_answer)).getText().toString();
    }

    private ContactPage openCustomerCenter() {
        TSFunc.customerCenter();
        ContactPage page = awaitStarted(app, ContactPage.class);
        ListView list = page.findViewById(R.id.sf_service_questions);
        // The FAQ tree is added as the list's single header once it has loaded. Waiting for it
        // means the server's FAQ is in place.
        waitUntil("FAQ tree", () -> list.getHeaderViewsCount() == 1);
        return page;
    }

    @Test
    public void customerCenterShowsFaqAnswersAndContactsServiceWithUserData() throws Exception {
        login();
        SFUser user = SdkManager.getInstance().getCurrentUser();
        ContactPage page = openCustomerCenter();
        ListView list = page.findViewById(R.id.sf_service_questions);
        View tree = list.getAdapter().getView(0, null, list);

        // a top-level question expands to its sub-questions and answers with its description
        ((View) text(tree, "Account").getParent()).performClick();
        idle();
        TextView sub = text(tree, "How do I link my account?");
        assertTrue(sub.isShown());
        // Expanding a top-level question adds its description as the first answer row.
        assertEquals("Questions about your account", answerAt(list, 1));
        ((View) sub.getParent()).performClick();
        // Clicking the sub-question adds its answer: the header plus two answer rows gives a count
        // of 3.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Open the user center and tap Link.", answerAt(list, 2));

        // contact: the service URL carrying the user's data as Base64 JSON
        page.findViewById(R.id.sf_service_contact).performClick();
        // The contact link is started from the application, so it is read there and not from the
        // page.
        Intent view = nextFromApp();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        String prefix = StubServer.BASE + "/page/service?data=";
        assertTrue(url, url.startsWith(prefix));
        // Decodes the data parameter: Base64 of UTF-8 JSON that carries the user's uId and token.
        JSONObject data = new JSONObject(new String(Base64.decode(url.substring(prefix.length()), Base64.DEFAULT), "UTF-8"));
        assertEquals(user.getUid(), data.getString("uId"));
        assertEquals(user.getToken(), data.getString("token"));
    }

    @Test
    public void customerCenterWithoutUserHidesContact() {
        ContactPage page = openCustomerCenter();
        // Without a logged-in user, the contact button's parent row is GONE.
        assertEquals(View.GONE, ((View) page.findViewById(R.id.sf_service_contact).getParent()).getVisibility());
    }

    @Test
    public void communityShowsConfiguredLinksAndOpensTheNthPlatform() {
        TSFunc.playerCommunity();
        ContactPage page = awaitStarted(app, ContactPage.class);
        for (int id : new int[]{R.id.sf_community_facebook, R.id.sf_community_discord, R.id.sf_community_twitter, R.id.sf_community_line}) {
            // The four configured platforms are visible, and instagram, which is not configured,
            // is GONE.
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, page.findViewById(R.id.sf_community_instagram).getVisibility());
        page.findViewById(R.id.sf_community_twitter).performClick();
        assertEquals(StubServer.BASE + "/page/twitter", nextFromApp().getDataString());

        // Number 1 opens the discord page from the application and answers errCode 0.
        TSFunc.callPlayerCommunity(1);
        assertTrue(awaitScript("onPlayerCommunityCallback").contains("\"errCode\":0"));
        Intent discord = nextFromApp();
        assertEquals(Intent.ACTION_VIEW, discord.getAction());
        assertEquals(StubServer.BASE + "/page/discord", discord.getDataString());
    }

    @Test
    public void communityRefusesUnconfiguredPlatformAndNumbersOutOfRange() {
        TSFunc.callPlayerCommunity(3); // instagram, not configured
        assertTrue(awaitScript("onPlayerCommunityCallback").contains("\"errCode\":1"));
        // 0 and 6 are out of range. Unlike an unconfigured platform in range, which answers
        // errCode 1, they evaluate no script and start nothing.
        TSFunc.callPlayerCommunity(0);
        TSFunc.callPlayerCommunity(6);
        idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().isEmpty());
        assertNull(nextFromApp());
    }

    private static String webPageUrl(WebViewPage page) {
        // Robolectric records the last URL loaded into the page's WebView.
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.sf_webview_content)).getLastLoadedUrl();
    }

    @Test
    public void initShowsPrivacyDialogFirstThenTheUpdateDialog() throws Exception {
        // protocolState 1 makes init ask for the privacy agreement, and the version entry offers
        // 1.1.0 with forceUpdate 0.
        server.initOverrides.put("protocolState", 1);
        server.initOverrides.put("version", Map.of("versionCode", 2, "versionName", "1.1.0",
                "url", StubServer.BASE + "/page/update", "forceUpdate", 0));
        AppActivity next = restartGame();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNotNull(privacy.findViewById(R.id.sf_protocol_agree)); // the update dialog waits for the agreement

        // The protocol links open a WebViewPage from the activity, titled with the matching string
        // resource.
        privacy.findViewById(R.id.sf_protocol_user).performClick();
        WebViewPage user = awaitStarted(next, WebViewPage.class);
        assertEquals(StubServer.BASE + "/page/user-protocol", webPageUrl(user));
        assertEquals(next.getString(R.string.sf_protocol_user), ((TextView) user.findViewById(R.id.sf_webview_title)).getText().toString());
        privacy.findViewById(R.id.sf_protocol_privacy).performClick();
        assertEquals(StubServer.BASE + "/page/privacy-protocol", webPageUrl(awaitStarted(next, WebViewPage.class)));
        privacy.findViewById(R.id.sf_protocol_agree).performClick();
        // Agreeing closes the privacy dialog, and only then is the update dialog shown.
        assertFalse(privacy.isShowing());

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.sf_update_content)).getText().toString().contains("1.1.0"));
        update.findViewById(R.id.sf_update_confirm).performClick();
        // Confirming opens the update URL with ACTION_VIEW, started from the activity.
        Intent open = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(StubServer.BASE + "/page/update", open.getDataString());
        update.findViewById(R.id.sf_update_cancel).performClick();
        assertFalse(update.isShowing());

        // the agreement is remembered: with the version current again, a second start shows no dialog
        server.initOverrides.remove("version");
        restartGame();
        // With the version entry removed from the init answer and the agreement remembered, no
        // dialog is created, so the latest one is still the update dialog.
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}
