/*
 * Robolectric tests that drive the account flows from the TSFunc entry points through the SDK
 * pages against the test server, then check both the page state and the text of the script
 * callback. Each test logs in first where it needs to, and waits for background work with
 * waitUntil or awaitScript. Dialogs are read through ShadowDialog, and views are found by resource
 * name through UiUtil, so renaming an id in the layouts breaks these lookups.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.util2.UiUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Account jobs 5, 7 and 8 of issue 6: linkAccount, userCenter, deleteAccount. */
public class AccountJobsTest extends GameTestBase {

    /**
     * Looks the id up by its name, e.g. sf_confirm_ok becomes R.id.sf_confirm_ok, and finds the
     * view in the dialog.
     */
    private static <V extends View> V view(Dialog d, String name) {
        return d.findViewById(UiUtil.getResourceId(d.getContext(), "R.id." + name));
    }

    /** Text of a view in the latest dialog while it shows, else null. */
    private static String dialogText(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A closed or absent dialog gives null, so waitUntil loops can poll this until the
        // expected text appears.
        TextView t = d == null || !d.isShowing() ? null : view(d, name);
        return t == null ? null : t.getText().toString();
    }

    private static String str(Activity a, String name) {
        // Reads a string resource by name, e.g. sf_user_not_login, so expected texts follow the
        // app's resources.
        return UiUtil.getStringByName(a, "R.string." + name);
    }

    /** Fills the email form, asks for the code and types the one the server sent (or a wrong one). */
    private static void fillEmailForm(Activity page, String email, String password, boolean rightCode) {
        ((EditText) view(page, "sf_email_verify_email")).setText(email);
        // Callers pass null for the cancellation form, which leaves the password field untouched.
        if (password != null) {
            ((EditText) view(page, "sf_email_verify_password")).setText(password);
        }
        view(page, "sf_email_verify_send").performClick();
        // Waits until the server holds a code for this email and the send button has gone
        // disabled, so the code read on the next line is the one just sent.
        waitUntil("email code", () -> server.lastCode(email) != null && !view(page, "sf_email_verify_send").isEnabled());
        ((EditText) view(page, "sf_email_verify_code")).setText(rightCode ? server.lastCode(email) : "000000x");
        view(page, "sf_email_verify_action").performClick();
    }

    /** Waits until the linked types are known, then taps the button. */
    private static void linkWith(LinkPage page, String button) {
        waitUntil("accounts", () -> !SdkManager.getInstance().getAccountTypes().isEmpty());
        view(page, button).performClick();
    }

    /**
     * Links three providers in turn on one LinkPage: Google through the account set with
     * GoogleSignIn.setAccount plus an OK activity result, then Facebook, then email through the
     * code form. Each success must send errCode 0 and disable its button. Afterwards the server
     * holds types 1 to 4 for the user: the login's own type plus the three links.
     */
    @Test
    public void linkAccountLinksGoogleFacebookAndEmail() {
        String uid = uid(login());
        TSFunc.linkAccount();
        LinkPage page = awaitStarted(app, LinkPage.class);

        GoogleSignIn.setAccount("g-1", "G User", "g@example.com", "g-token");
        linkWith(page, "sf_link_with_google");
        // The Google button started a sign-in activity for result; feeding back RESULT_OK lets the
        // page read the account set just above.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertTrue(awaitScript("onLinkAccountCallback").contains("\"errCode\":0"));
        waitUntil("google marked", () -> !view(page, "sf_link_with_google").isEnabled());

        facebookAccount(page, "f-1", "F User", "f@example.com", "f-token");
        view(page, "sf_link_with_facebook").performClick();
        assertTrue(awaitScript("onLinkAccountCallback").contains("\"errCode\":0"));
        waitUntil("facebook marked", () -> !view(page, "sf_link_with_facebook").isEnabled());

        view(page, "sf_link_with_email").performClick();
        idle();
        fillEmailForm(page, "link@example.com", "secret1", true);
        // The callback must also carry the logged-in uid, showing that email was linked to the
        // existing account.
        String line = awaitScript("onLinkAccountCallback");
        assertTrue(line, line.contains("\"errCode\":0") && line.contains(uid));
        // back on the link buttons, all three shown as linked
        waitUntil("email marked", () -> !view(page, "sf_link_with_email").isEnabled());
        assertFalse(view(page, "sf_link_with_google").isEnabled());
        assertEquals(str(page, "sf_link_done_email"), ((TextView) view(page, "sf_link_with_email")).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), new HashSet<>(server.linkedTypes(uid)));
    }

    /**
     * Opens the user center and checks its two tabs and every button. Community and customer
     * service both start ContactPage and are told apart by the sf.enter.community extra. The
     * second tab moves the pager to page 1, where link, switch and cancel open LinkPage, LoginPage
     * and the cancellation dialog.
     */
    @Test
    public void userCenterTabsReachTheirPages() {
        login();
        TSFunc.userCenter();
        UserCenterPage page = awaitStarted(app, UserCenterPage.class);
        ViewGroup tabs = view(page, "sf_user_page_indicator");
        assertEquals(2, tabs.getChildCount());
        assertEquals(str(page, "sf_user_contact"), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(str(page, "sf_user_account"), ((TextView) tabs.getChildAt(1)).getText().toString());

        view(page, "sf_user_gamer_community").performClick();
        Intent community = shadowOf(page).getNextStartedActivity();
        assertEquals(ContactPage.class.getName(), community.getComponent().getClassName());
        assertTrue(community.getBooleanExtra("sf.enter.community", false));
        view(page, "sf_user_customer_service").performClick();
        // A default of true makes the check fail when the extra is absent, so customer service
        // must set it to false explicitly.
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("sf.enter.community", true));

        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) view(page, "sf_user_view_pager")).getCurrentItem());
        view(page, "sf_user_link_account").performClick();
        assertNotNull(awaitStarted(page, LinkPage.class));
        view(page, "sf_user_switch_account").performClick();
        assertNotNull(awaitStarted(page, LoginPage.class));
        view(page, "sf_user_cancel_account").performClick();
        assertEquals(str(page, "sf_cancel_account_desc"), dialogText("sf_confirm_content"));
    }

    /** Starts the deletion from the game and confirms its dialog. */
    private void confirmDeletion() {
        TSFunc.deleteAccount();
        idle();
        // The confirmation dialog shows before any page opens; its ok button then continues the
        // deletion.
        assertEquals(str(app, "sf_cancel_account_title"), dialogText("sf_confirm_title"));
        view(ShadowDialog.getLatestDialog(), "sf_confirm_ok").performClick();
    }

    /**
     * Runs deletion end to end. Sending a code is refused until the protocol box is ticked. The
     * right code then brings a success dialog whose text holds two timestamps, and its ok button
     * ends the session with onAccountDeletedCallback.
     */
    @Test
    public void deleteAccountDeletesAfterEmailCode() {
        login();
        confirmDeletion();
        CancellationPage page = awaitStarted(app, CancellationPage.class);
        // the protocol box must be ticked before a code is sent
        ((EditText) view(page, "sf_email_verify_email")).setText("gone@example.com");
        view(page, "sf_email_verify_send").performClick();
        // The refusal shows only as a toast, and the server records no code for the address.
        assertEquals(str(page, "sf_cancel_account_protocol_check"), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("gone@example.com"));
        ((CheckBox) view(page, "sf_email_verify_checkbox")).setChecked(true);
        fillEmailForm(page, "gone@example.com", null, true);
        waitUntil("success dialog", () -> str(page, "sf_cancel_account_success_title").equals(dialogText("sf_confirm_title")));
        String range = dialogText("sf_confirm_content");
        // Checks only the shape of the text: two yyyy-MM-dd HH:mm stamps anywhere in it.
        assertTrue(range, range.matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        view(ShadowDialog.getLatestDialog(), "sf_confirm_ok").performClick();
        awaitScript("onAccountDeletedCallback");
        assertTrue(page.isFinishing());
        // Both the live session and the stored login user are cleared.
        assertNull(SdkManager.getInstance().getCurrentUser());
        assertNull(AccountStore.getLoginUser());
    }

    /**
     * Without a login, linkAccount answers the game with errCode 1, and deleteAccount shows only a
     * toast and opens no page.
     */
    @Test
    public void notLoggedInIsRefused() {
        TSFunc.linkAccount();
        assertTrue(awaitScript("onLinkAccountCallback").contains("\"errCode\":1"));
        TSFunc.deleteAccount();
        idle();
        assertEquals(str(app, "sf_user_not_login"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedDeletionShowsItsDialog() {
        login();
        // Makes the test server refuse the cancellation with 1019; the dialog text must then be
        // the order-ongoing string, and the user stays logged in.
        server.cancelRefusal = 1019;
        confirmDeletion();
        String msg = str(app, "sf_cancel_account_order_ongoing");
        waitUntil("refusal dialog", () -> msg.equals(dialogText("sf_confirm_content")));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(SdkManager.getInstance().getCurrentUser());
    }

    /**
     * A wrong code fails both flows: linking reports errCode 1003 and leaves only the login type,
     * and deletion neither finishes the page nor drops the user.
     */
    @Test
    public void wrongEmailCodeIsRefused() {
        String uid = uid(login());
        TSFunc.linkAccount();
        LinkPage link = awaitStarted(app, LinkPage.class);
        linkWith(link, "sf_link_with_email");
        idle();
        fillEmailForm(link, "wrong@example.com", "secret1", false);
        assertTrue(awaitScript("onLinkAccountCallback").contains("\"errCode\":1003"));
        assertEquals(Arrays.asList(1), server.linkedTypes(uid));

        confirmDeletion();
        CancellationPage page = awaitStarted(app, CancellationPage.class);
        ((CheckBox) view(page, "sf_email_verify_checkbox")).setChecked(true);
        fillEmailForm(page, "stay@example.com", null, false);
        // Polls until no dialog is showing, which is taken as the end of the verify request.
        waitUntil("request done", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        assertEquals(uid, SdkManager.getInstance().getCurrentUser().getUid());
    }
}
