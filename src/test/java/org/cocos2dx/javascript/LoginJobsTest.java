/*
 * Runs TSFunc's account jobs through the SDK's login pages and checks the script callbacks, the
 * stored account and the StubServer records. Small helpers click views and run the looper, fill
 * fields, find visible fragments and read toasts. Larger ones chain pages in a fixed order:
 * switchAccount, then the email form, then RegisterPage or ResetPasswordPage, each built by
 * awaitStarted as it is started. The callbacks' accountType is asserted as 1 after silent or
 * visitor login, 2 after email, 3 after Google and 4 after Facebook. withConfig swaps the remote
 * config for a single job and always puts the old one back.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sf.sdk.config.AppConfig;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.login4.EmailLoginFragment;
import com.sf.sdk.login4.SocialLoginFragment;
import com.sf.sdk.login4.VisitorTipsFragment;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.RegisterPage;
import com.sf.sdk.ui.activity.ResetPasswordPage;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account jobs from TSFunc: login, switch account, register, reset password, logout. */
public class LoginJobsTest extends GameTestBase {

    private static void click(Activity page, String id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // with its id name. idle() then runs whatever the click posted to the main looper.
        assertTrue(id, view(page, id).performClick());
        idle();
    }

    private static void type(Activity page, String id, String text) {
        ((TextView) view(page, id)).setText(text);
    }

    private static boolean shows(LoginPage page, Class<?> fragment) {
        // Only the activity's top-level fragments are searched. A fragment of the class counts
        // only while it is visible.
        return page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> fragment.isInstance(f) && f.isVisible());
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the job with the remote config's key set to the value, then restores the config. */
    private static void withConfig(String key, Object value, Runnable job) throws Exception {
        // The replacement config turns login, email login, social login and pay on, with social
        // types "1,3,4". It then overrides the one key; put replaces an earlier value, so
        // loginMode 1 replaces 0.
        AppConfig saved = SdkConfig.getInstance().getRemoteConfig();
        AppConfig changed = new AppConfig();
        changed.parse(new JSONObject().put("loginMode", 0).put("loginState", 1).put("emailLoginState", 1)
                .put("socialLoginState", 1).put("socialLoginTypes", "1,3,4").put("payState", 1).put(key, value));
        SdkConfig.getInstance().setRemoteConfig(changed);
        try {
            job.run();
        } finally {
            SdkConfig.getInstance().setRemoteConfig(saved);
        }
    }

    private static String loginOk(String accountType) {
        String line = awaitScript("onLoginCallback");
        // Both errCode 0 and the accountType number must appear in the same callback line.
        assertTrue(line, line.contains("\"errCode\":0") && line.contains("\"accountType\":" + accountType));
        return line;
    }

    private static String token(String line) {
        // \w+ takes letters, digits and underscores after "token":". When no token matches, the
        // whole line comes back, so comparing two such results compares whole lines.
        return line.replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
    }

    /** switchAccount(): LoginPage, past the visitor tips when they show. */
    private LoginPage switchAccount() {
        TSFunc.switchAccount();
        LoginPage page = awaitStarted(app, LoginPage.class);
        // Whether the visitor tips come first depends on the current account. Either way, the
        // social login fragment must end up visible.
        if (shows(page, VisitorTipsFragment.class)) {
            click(page, "sf_visitor_switch_account2");
        }
        assertTrue(shows(page, SocialLoginFragment.class));
        return page;
    }

    /** The login's result reaches the script and the page closes shortly after. */
    private static void loginOkAndClosed(LoginPage page, String accountType) {
        loginOk(accountType);
        // idleFor advances the looper clock 100 ms so that the delayed close after a login runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.isFinishing());
    }

    /** Asks for the email code and waits for the 60 s countdown on the send button. */
    private static void sendCode(Activity page, String email) {
        click(page, "sf_email_verify_send");
        // The send button turns disabled once the request is answered. By then StubServer holds a
        // code for that email.
        waitUntil("code for " + email, () -> !view(page, "sf_email_verify_send").isEnabled());
        assertNotNull(server.lastCode(email));
        idle();
        String countdown = ((TextView) view(page, "sf_email_verify_send")).getText().toString();
        // The button text must hold 60 or 59 with no other digits around it, which allows one tick
        // during idle().
        assertTrue(countdown, countdown.matches("\\D*(60|59)\\D*"));
    }

    /** Registers the email through RegisterPage, opened from the email login form on the page. */
    private static String register(LoginPage page, String email, String password) {
        // Order matters: the email and password are filled before sendCode, and the code that
        // StubServer recorded is typed before confirming.
        click(page, "sf_email_create");
        RegisterPage reg = awaitStarted(page, RegisterPage.class);
        type(reg, "sf_email_verify_email", email);
        type(reg, "sf_email_verify_password", password);
        sendCode(reg, email);
        type(reg, "sf_email_verify_code", server.lastCode(email));
        click(reg, "sf_email_verify_action");
        return loginOk("2");
    }

    private LoginPage openEmailLogin() {
        LoginPage page = switchAccount();
        click(page, "sf_login_with_email");
        assertTrue(shows(page, EmailLoginFragment.class));
        return page;
    }

    /** Registers the email, then opens the email login form again through switchAccount(). */
    private LoginPage registerThenOpenEmailLogin(String email, String password) {
        register(openEmailLogin(), email, password);
        LoginPage again = openEmailLogin();
        // After registering, the reopened email form must already hold the registered email, so
        // callers only type the password.
        assertEquals(email, ((TextView) view(again, "sf_email_login_username")).getText().toString());
        return again;
    }

    @Test
    public void loginIsSilentVisitorThenStoredToken() throws Exception {
        // The first silent login creates a visitor with a token. The second reuses the stored
        // login and gets the same token with newAccount false.
        TSFunc.login();
        String first = loginOk("1");
        assertTrue(first, first.contains("\"newAccount\":true") && first.contains("\"token\":\""));
        TSFunc.login();
        String again = loginOk("1");
        assertTrue(again, again.contains("\"newAccount\":false"));
        assertEquals(token(first), token(again));

        // With loginMode 1 and no stored user, login opens LoginPage instead of logging in
        // silently.
        withConfig("loginMode", 1, () -> {
            AccountStore.clearLoginUser();
            TSFunc.login();
            awaitStarted(app, LoginPage.class);
        });
        // With loginState 0, login answers errCode 1 with the login-closed message.
        withConfig("loginState", 0, () -> {
            TSFunc.login();
            String off = awaitScript("onLoginCallback");
            assertTrue(off, off.contains("\"errCode\":1") && off.contains(app.getString(R.string.sf_error_login_closed)));
        });
    }

    @Test
    public void switchAccountLogsInWithGoogleFacebookVisitorAndEmail() {
        TSFunc.login();
        loginOk("1");
        TSFunc.switchAccount();
        LoginPage page = awaitStarted(app, LoginPage.class);
        assertTrue(shows(page, VisitorTipsFragment.class));
        click(page, "sf_visitor_switch_account2");
        // The Google account is set before the click. The click starts sign-in for a result, and
        // feeding RESULT_OK back completes the login as type 3.
        GoogleSignIn.setAccount("g-1", "Gina", "gina@example.com", "g-token");
        click(page, "sf_login_with_google");
        Intent signIn = shadowOf(page).peekNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        loginOkAndClosed(page, "3");

        // The Facebook app is installed on the running activity's package manager before the
        // switch, and that sign-in completes without a result being fed back.
        facebookAccount(app, "f-1", "Fred", "fred@example.com", "f-token");
        page = switchAccount();
        click(page, "sf_login_with_facebook");
        loginOkAndClosed(page, "4");
        // Android destroys the finished page; the next Facebook sign-in still answers.
        lastStarted.pause().stop().destroy();
        // After a logout the switch flow is run again, so the second Facebook sign-in starts from
        // no current user.
        TSFunc.logout();
        idle();
        page = switchAccount();
        click(page, "sf_login_with_facebook");
        loginOkAndClosed(page, "4");

        // The visitor login from the switch page must give a uid that differs from the Facebook
        // account's.
        String before = AccountStore.getLoginUser().getUid();
        page = switchAccount();
        click(page, "sf_login_with_visitor");
        assertFalse(before.equals(uid(loginOk("1"))));

        // Last step: the email just registered logs in through the form with its password.
        LoginPage form = registerThenOpenEmailLogin("amy@example.com", "secret1");
        type(form, "sf_email_login_password", "secret1");
        click(form, "sf_email_btn_login");
        loginOkAndClosed(form, "2");
    }

    @Test
    public void registerSendsCodeThenCreatesAndLogsIn() {
        // A fresh registration reports newAccount true, and StubServer has linked only type 2 to
        // the new uid.
        String line = register(openEmailLogin(), "bob@example.com", "pw-bob");
        assertTrue(line, line.contains("\"newAccount\":true"));
        assertEquals(java.util.List.of(2), server.linkedTypes(uid(line)));
    }

    /** From the email login form: the new password, the code sent (or another one), confirmed. */
    private static ResetPasswordPage resetPassword(LoginPage form, String email, String password, boolean rightCode) {
        click(form, "sf_email_forget");
        ResetPasswordPage reset = awaitStarted(form, ResetPasswordPage.class);
        type(reset, "sf_email_verify_email", email);
        type(reset, "sf_email_verify_password", password);
        sendCode(reset, email);
        String code = server.lastCode(email);
        // For a wrong code, "000000" is typed unless the sent code is exactly that, in which case
        // "111111" is typed. Either way the typed code differs from the one sent.
        type(reset, "sf_email_verify_code", rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        click(reset, "sf_email_verify_action");
        return reset;
    }

    @Test
    public void resetPasswordThenOldFailsAndNewLogsIn() {
        ResetPasswordPage reset = resetPassword(registerThenOpenEmailLogin("cid@example.com", "old-pw"), "cid@example.com", "new-pw", true);
        // After a confirmed reset, the reset page starts LoginPage on the email form. The old
        // password then answers 1004 and the new one logs in.
        LoginPage login = awaitStarted(reset, LoginPage.class);
        assertTrue(shows(login, EmailLoginFragment.class));
        type(login, "sf_email_login_username", "cid@example.com");
        type(login, "sf_email_login_password", "old-pw");
        click(login, "sf_email_btn_login");
        assertTrue(awaitScript("onLoginCallback").contains("\"errCode\":1004"));
        type(login, "sf_email_login_password", "new-pw");
        click(login, "sf_email_btn_login");
        loginOk("2");
    }

    @Test
    public void logoutDropsTheUserAndLoginStartsAfresh() {
        // Logout clears both the stored login and the SDK's current user. The next silent login
        // keeps the same uid but issues a new token.
        TSFunc.login();
        String first = loginOk("1");
        TSFunc.logout();
        awaitScript("onLogoutCallback");
        assertNull(AccountStore.getLoginUser());
        assertNull(SdkManager.getInstance().getCurrentUser());
        TSFunc.login();
        String next = loginOk("1");
        assertEquals(uid(first), uid(next));
        assertFalse(token(first).equals(token(next)));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        // A wrong password answers 1004 with the server's message, shows that message as a toast
        // and leaves the email form visible.
        LoginPage form = registerThenOpenEmailLogin("dan@example.com", "right-pw");
        type(form, "sf_email_login_password", "wrong-pw");
        click(form, "sf_email_btn_login");
        String line = awaitScript("onLoginCallback");
        assertTrue(line, line.contains("\"errCode\":1004") && line.contains("The email or password is incorrect"));
        assertEquals("The email or password is incorrect", lastToast());
        assertTrue(shows(form, EmailLoginFragment.class));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // Each empty field is refused with its own toast before any request is sent. As a result,
        // StubServer records no code for the email and no login callback reaches the script.
        LoginPage form = openEmailLogin();
        type(form, "sf_email_login_username", "");
        click(form, "sf_email_btn_login");
        assertEquals(app.getString(R.string.sf_email_not_empty), lastToast());
        click(form, "sf_email_create");
        RegisterPage reg = awaitStarted(form, RegisterPage.class);
        click(reg, "sf_email_verify_send");
        assertEquals(app.getString(R.string.sf_email_not_empty), lastToast());
        type(reg, "sf_email_verify_email", "eve@example.com");
        click(reg, "sf_email_verify_action");
        assertEquals(app.getString(R.string.sf_password_not_empty), lastToast());
        type(reg, "sf_email_verify_password", "pw-eve");
        click(reg, "sf_email_verify_action");
        assertEquals(app.getString(R.string.sf_code_not_empty), lastToast());
        assertNull(server.lastCode("eve@example.com"));
        assertFalse(Cocos2dxJavascriptJavaBridge.getEvaluated().stream().anyMatch(l -> l.contains("onLoginCallback")));
    }

    @Test
    public void refusedCodeLeavesRegisterAndResetUndone() {
        // The wrong reset code brings the refusal toast and starts no page from the reset page.
        ResetPasswordPage reset = resetPassword(registerThenOpenEmailLogin("fay@example.com", "pw-fay"), "fay@example.com", "pw-new", false);
        waitUntil("refusal toast", () -> "The verification code is incorrect".equals(lastToast()));
        assertNull(shadowOf(reset).getNextStartedActivity());

        LoginPage again = openEmailLogin();
        click(again, "sf_email_create");
        RegisterPage reg = awaitStarted(again, RegisterPage.class);
        type(reg, "sf_email_verify_email", "gus@example.com");
        type(reg, "sf_email_verify_password", "pw-gus");
        // A code that was never requested makes registration answer 1003. RegisterPage stays open
        // rather than finishing.
        type(reg, "sf_email_verify_code", "123456");
        click(reg, "sf_email_verify_action");
        String line = awaitScript("onLoginCallback");
        assertTrue(line, line.contains("\"errCode\":1003") && line.contains("The verification code is incorrect"));
        assertFalse(reg.isFinishing());
    }
}
