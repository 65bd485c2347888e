/*
 * Checks how the SDK's network and init layer behaves when the backend fails or is missing. It
 * drives the game through the GameTestBase helpers and reads the shared server's request log. Each
 * test forces an answer for a path through server.fixedAnswers and clears the log. It then starts
 * the SDK again with startAfresh, waits for the script line the game receives, and counts the hits
 * for each path. Tests that change shared state (forced answers, saved prefs, the active network)
 * put it back and call restartGame, so later tests start from a normal game.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.DomainApi;
import com.sf.sdk.domain.DomainRouter;
import com.sf.sdk.util2.PrefsUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Rules of the network and init layer the jobs rest on: domain config, HTTP retries, the API envelope, no network. */
public class NetworkRulesTest extends GameTestBase {

    /**
     * Counts exact matches for the path in the server's request log. The log keeps every path
     * requested since it was last cleared, so callers clear it before the step they measure, and
     * each retry shows up as another entry for the same path.
     */
    private static long hits(String path) {
        return server.requested.stream().filter(path::equals).count();
    }

    /**
     * Domain config unreachable (HTTP 500, tried 3 times): a saved config still carries init; without one init
     * waits, and once the config answers again a later start completes (DomainRouter clears "fetching").
     */
    @Test
    public void unreachableDomainConfigUsesTheSavedOneElseInitWaitsUntilItAnswers() throws Exception {
        // Every /domain request now answers status 500. Setting DomainRouter's routed field to
        // false makes the next start fetch the domain config again instead of reusing the route it
        // already has.
        server.fixedAnswers.put("/domain", "500 down");
        set(DomainRouter.class, "routed", false);
        startAfresh();
        String line = awaitScript("onSdkInitCallback");
        // errCode 0 shows that init finished with the config saved by an earlier start, even
        // though the fetch failed.
        assertTrue(line, line.contains("\"errCode\":0"));
        settle();
        // settle lets the retries run out, so the count covers the whole failed round.
        assertEquals(3, hits("/domain"));

        // With the saved config removed there is nothing to fall back on, so this start has to
        // wait for the config.
        PrefsUtil.remove("sf.domain.config");
        set(DomainRouter.class, "routed", false);
        server.requested.clear();
        startAfresh();
        settle();
        // Three more /domain hits show that the earlier failed round did not stop a new fetch. No
        // /user/init request and no onSdkInitCallback call show that init is held back, not
        // failed.
        assertEquals("config fetched again after a failed round " + server.requested, 3, hits("/domain"));
        assertEquals(0, hits("/user/init"));
        assertTrue(Cocos2dxJavascriptJavaBridge.getEvaluated().stream().noneMatch(s -> s.contains(".onSdkInitCallback(")));

        // Clearing the forced answers makes /domain answer normally again before the game is
        // restarted for the tests that follow.
        server.fixedAnswers.clear();
        restartGame();
    }

    /**
     * An API answer that is not HTTP 200 is tried 3 times in all, then fails with -3; a 200 answer without
     * "code" is a failure too (code 1, the server's msg). A failed init can be tried again.
     */
    @Test
    public void initAnswerNot200IsTriedThreeTimesThenMinus3AndWithoutCodeFails() throws Exception {
        // A 500 status fails the init request at the HTTP level, which is what sets off the
        // retries.
        server.fixedAnswers.put("/user/init", "500 {}");
        server.requested.clear();
        startAfresh();
        String line = awaitScript("onSdkInitCallback");
        assertTrue(line, line.contains("\"errCode\":-3"));
        settle();
        assertEquals(3, hits("/user/init"));

        // A 200 answer whose body has msg but no code. The expected errCode 1 with the msg text
        // shows that a missing code is read as failure and the server's msg is passed on.
        server.fixedAnswers.put("/user/init", "200 {\"msg\":\"no code here\"}");
        server.requested.clear();
        startAfresh();
        line = awaitScript("onSdkInitCallback");
        assertTrue(line, line.contains("\"errCode\":1,") && line.contains("no code here"));
        settle();
        // Only one hit: a failure inside the body is not retried, unlike a non-200 status. This
        // second startAfresh also shows that init can run again after it has failed.
        assertEquals(1, hits("/user/init"));

        server.fixedAnswers.clear();
        restartGame();
    }

    /**
     * A TLS failure (a server that answers an https URL in plain HTTP) is tried again over https only, 3 times in
     * all, then fails with -3; it is never sent over plain HTTP, which would succeed here.
     */
    @Test
    public void tlsFailureIsNotRetriedOverPlainHttp() throws Exception {
        // A plain socket server on a free loopback port (port 0 lets the system pick it). The
        // https URL below makes the client try a TLS handshake against it, and that fails because
        // the server answers in plain HTTP.
        try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AtomicInteger connections = new AtomicInteger();
            // Serves one connection at a time until try-with-resources closes the socket. accept
            // then throws, and the thread ends in the catch block.
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = plain.accept()) {
                            // Each accepted connection is one attempt by the client, so this count
                            // is the number of attempts made.
                            connections.incrementAndGet();
                            s.getInputStream().read(new byte[8192]);
                            // A minimal, valid HTTP answer, so any request sent over plain HTTP
                            // would succeed with an empty JSON body.
                            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes());
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // A one-element array lets the anonymous callback store the result. 0 means no answer
            // yet, which is why onSuccess stores 200, so that any answer is nonzero.
            int[] code = {0};
            DomainApi.checkDomainRoute("https://127.0.0.1:" + plain.getLocalPort(), new DataCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    code[0] = 200;
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    code[0] = errorCode;
                }
            });
            waitUntil("route check", () -> code[0] != 0);
            assertEquals(-3, code[0]);
            // Exactly 3 connections ending in -3 means three https attempts and nothing more. A
            // plain HTTP retry would have opened a fourth connection and ended in code 200.
            assertEquals(3, connections.get());
        }
    }

    /** No network: init and login answer -3 with the request-failed message and send no request. */
    @Test
    public void withoutNetworkInitAndLoginAnswerMinus3WithoutRequest() throws Exception {
        // Saves the active network and then clears it through Robolectric's ConnectivityManager
        // shadow, so the SDK sees no network. The finally block restores it even when an assert
        // fails.
        ConnectivityManager cm = (ConnectivityManager) app.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            String failed = app.getString(R.string.sf_error_request_failed);
            server.requested.clear();
            // Login is tried first. Its callback must carry -3 and the localized request-failed
            // text.
            TSFunc.login();
            String line = awaitScript("onLoginCallback");
            assertTrue(line, line.contains("\"errCode\":-3") && line.contains(failed));

            startAfresh();
            line = awaitScript("onSdkInitCallback");
            assertTrue(line, line.contains("\"errCode\":-3") && line.contains(failed));
            // Moves the main looper clock on by 500 ms so the delayed ping after the failed init
            // runs before the log is checked. That ping must send nothing either.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // its diagnostic ping
            settle();
            // An empty log shows that neither call nor the ping reached the server.
            assertTrue(server.requested.toString(), server.requested.isEmpty());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        restartGame();
    }
}
