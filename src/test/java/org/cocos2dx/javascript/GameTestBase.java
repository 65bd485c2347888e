package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.stub.server.StubServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the job tests: the backend stand-in, and AppActivity started with the SDK's init done. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static StubServer server;
    protected AppActivity app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void startApp() {
        server.reset();
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        awaitScript("onSdkInitCallback");
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
    }

    /**
     * Robolectric ends each test's Application with onTerminate, which shuts the SDK's shared pool down
     * (RequestManager.shutdown); the SDK singletons outlive it, so the next test gets a fresh pool.
     */
    @After
    public void dropSharedPool() throws Exception {
        java.lang.reflect.Field pool = SdkManager.class.getDeclaredField("executor");
        pool.setAccessible(true);
        pool.set(SdkManager.getInstance2(), null);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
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
        waitUntil(page.getSimpleName(), () -> {
            android.content.Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(page.getName());
        });
        T next = Robolectric.buildActivity(page, shadowOf(from).getNextStartedActivity()).setup().get();
        assertNotNull(next);
        return next;
    }
}
