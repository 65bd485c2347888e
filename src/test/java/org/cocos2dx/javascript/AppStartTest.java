package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sf.sdk.stub.server.StubServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The start: the backend stand-in, then AppActivity, until the SDK init reaches the game's script.
 * Run: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Before the application is created, whose start already fetches the domain config. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void initReachesTheGame() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        String line = null;
        for (long end = System.currentTimeMillis() + 15000; line == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String s : new ArrayList<>(Cocos2dxJavascriptJavaBridge.getEvaluated())) {
                if (s.contains("onSdkInitCallback")) {
                    line = s;
                }
            }
            Thread.sleep(50);
        }
        assertTrue("init callback: " + line, line != null && line.contains("\"errCode\":0"));
    }
}
