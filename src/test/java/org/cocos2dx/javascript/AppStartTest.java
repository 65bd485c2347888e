/*
 * Starts one more AppActivity after the one the base class already set up, then checks that its
 * SDK init reached the game's script with errCode 0 and that TSFunc now reports init as done.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the backend stand-in, then AppActivity, until the SDK init reaches the game's script.
 * Run: mvn -B test -Dtest=AppStartTest
 */
public class AppStartTest extends GameTestBase {

    @Test
    public void initReachesTheGame() {
        // the base class started one already; this start is the one whose lines are printed last
        Robolectric.buildActivity(AppActivity.class).setup();
        String line = awaitScript("onSdkInitCallback");
        assertTrue(line, line.contains("\"errCode\":0"));
        assertTrue(TSFunc.getSdkInit());
    }
}
