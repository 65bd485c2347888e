/*
 * Shared Robolectric setup for the job tests: one StubServer for each test class, and before each
 * test an AppActivity whose SDK init has already reached the script. Tests call TSFunc and then
 * wait through waitUntil-based helpers. These run the main looper and poll for a script line in
 * Cocos2dxJavascriptJavaBridge's evaluated list, a started activity, or another condition.
 * settle() runs at both ends of a test so that background work of one test lands in no other
 * test's counts. The SDK singletons outlive each test's Application, so the @After step restarts
 * the game after init overrides, clears the sign-in accounts and nulls SdkManager's executor
 * field.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.stub.server.StubServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the backend stand-in, and AppActivity started with the SDK's init done. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Started once for each test class and shared by its tests. It is reset before every test.
     */
    protected static StubServer server;
    /**
     * The activity built in startApp for the current test.
     */
    protected AppActivity app;
    /** The controller of the page awaitStarted built last, to take it through its lifecycle. */
    protected static ActivityController<?> lastStarted;

    @BeforeClass
    public static void startServer() throws Exception {
        // StubServer.start() runs before any test in the class, so startApp always finds a running
        // server.
        server = StubServer.start();
    }

    /**
     * The stored login outlives a test (the SDK keeps its preferences in a static field), the backend's users do not.
     * The domain-config round that this test's Application started ends before the backend's counts are reset.
     */
    @Before
    public void startApp() {
        // settle() has to come before server.reset() so that earlier work cannot bump counts after
        // the reset. The evaluated lines are cleared before the start so that awaitScript finds
        // this start's init callback.
        settle();
        server.reset();
        AccountStore.clearLoginUser();
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        awaitScript("onSdkInitCallback");
        // The second settle-and-clear hands the test an empty list of script lines and an idle
        // pool.
        settle();
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
    }

    /**
     * A test that changed the server's init config starts the game again with the default one; the sign-in
     * stand-ins forget their accounts. Robolectric ends each test's Application with onTerminate, which shuts
     * the SDK's shared pool down (RequestManager.shutdown); the SDK singletons outlive it, so the next test
     * gets a fresh pool.
     */
    @After
    public void restoreAndDropSharedPool() throws Exception {
        // Overrides changed the init config that the running activity got. Clearing them and
        // restarting makes later tests start from the default answer.
        settle();
        if (!server.initOverrides.isEmpty()) {
            server.initOverrides.clear();
            restartGame();
        }
        // Both sign-in objects hold their accounts statically. Null values make a later sign-in
        // find no account unless a test sets one.
        GoogleSignIn.setAccount(null, null, null, null);
        LoginManager.setAccount(null, null, null, null);
        set(SdkManager.getInstance(), "executor", null);
    }

    /** Sets the private field of that name on the owner (a static one when the owner is a Class). */
    protected static void set(Object owner, String name, Object value) throws Exception {
        // For a Class owner, the field is looked up on that class and set with a null target,
        // which means a static field. Otherwise it is looked up on the object's runtime class.
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    /**
     * Starts another AppActivity, as on a fresh start of the game (no await): the SDK singleton outlives
     * Robolectric's Application, so its "initialized" is dropped to make init ask the server again.
     */
    protected static AppActivity startAfresh() throws Exception {
        set(SdkManager.getInstance(), "initialized", false);
        // The activity is built through its whole setup, but nothing waits for the init answer.
        // That is left to the caller or to restartGame.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** startAfresh, then waits for the init to succeed. */
    protected static AppActivity restartGame() throws Exception {
        // The init callback is awaited and asserted errCode 0 before settling. A restart that
        // fails therefore fails the test here rather than in a later wait.
        AppActivity next = startAfresh();
        String line = awaitScript("onSdkInitCallback");
        assertTrue(line, line.contains("\"errCode\":0"));
        settle();
        return next;
    }

    /** TSFunc.login() as the game calls it; returns its script line, asserted a success. */
    protected static String login() {
        TSFunc.login();
        String line = awaitScript("onLoginCallback");
        assertTrue(line, line.contains("\"errCode\":0"));
        return line;
    }

    protected static String uid(String loginLine) {
        // The greedy match keeps the digits of the last "uid":"..." in the line. For example, a
        // line containing "uid":"1024" gives 1024. If no uid matches, replaceAll returns the line
        // unchanged.
        return loginLine.replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
    }

    /** The Facebook app installed on the device, its sign-in stand-in giving that account. */
    protected static void facebookAccount(Activity a, String id, String name, String email, String token) {
        // Installing a PackageInfo with the Facebook package name makes the app appear installed
        // to the package manager. LoginManager is then given the account a sign-in will return.
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(a.getPackageManager()).installPackage(fb);
        LoginManager.setAccount(id, name, email, token);
    }

    /** The view of that id name on the activity (asserted found). */
    protected static <V extends View> V view(Activity a, String idName) {
        // getIdentifier returns 0 for an unknown name, so findViewById finds nothing and
        // assertNotNull fails with the name as its message.
        V v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    /**
     * Waits until the SDK's shared pool has done all its work and the main looper has none due, so that
     * late work of the start (domain route, ping report) or of a test reaches no other test's counts.
     */
    protected static void settle() {
        // The executor is cast to ThreadPoolExecutor, so any other kind throws here. Equal
        // completed and total task counts mean nothing is queued or running. Both counts are
        // approximate by ThreadPoolExecutor's contract, so work is awaited until they meet while
        // the main looper is also idle.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SdkManager.getInstance().getExecutor();
        waitUntil("background work", () -> pool.getCompletedTaskCount() == pool.getTaskCount()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the work posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 15000 ms of wall time. Each round idles the looper, checks the condition
        // and sleeps 20 ms, so there are at most about 750 rounds. An interrupt becomes an
        // AssertionError.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the script callback of that name and returns its line. */
    protected static String awaitScript(String callback) {
        // A one-element array lets the lambda hand out its result. The scan keeps the last
        // matching line. remove(Object) drops only that line, so an earlier line of the same
        // callback stays and satisfies the next await at once.
        String[] line = new String[1];
        waitUntil(callback, () -> {
            for (String s : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
                if (s.contains("." + callback + "(")) {
                    line[0] = s;
                }
            }
            return line[0] != null;
        });
        Cocos2dxJavascriptJavaBridge.getEvaluated().remove(line[0]);
        return line[0];
    }

    /** Waits until the given activity class is the next one started from the activity, then builds it. */
    protected static <T extends Activity> T awaitStarted(Activity from, Class<T> page) {
        // Only the head of the started-activity queue is peeked, without consuming it. If another
        // activity was started first, the wait runs into its timeout.
        waitUntil(page.getSimpleName(), () -> {
            android.content.Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(page.getName());
        });
        // getNextStartedActivity consumes the intent, and setup() takes the new page through
        // create, start and resume with that intent.
        ActivityController<T> controller = Robolectric.buildActivity(page, shadowOf(from).getNextStartedActivity()).setup();
        lastStarted = controller;
        assertNotNull(controller.get());
        return controller.get();
    }
}
