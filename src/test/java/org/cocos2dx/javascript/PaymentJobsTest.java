/*
 * Drives role upload, product listing and payment through TSFunc, the way the game calls them. It
 * checks both the callback lines the game receives and what the server recorded in server.roles,
 * server.orders and server.products. Billing outcomes are set with static BillingClient hooks:
 * resetTest before each test, setTestFlowResponse and setTestFlowPending for the purchase flow,
 * and addTestPurchase to leave an unconsumed purchase behind. Payment and role upload need a
 * logged-in user, so most tests log in first. Helpers read errCode from a callback line and fetch
 * the only order the server holds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Issue 7: role upload, products and payment, started from TSFunc on the running AppActivity,
 * against the backend and billing stand-ins. Run: mvn -B test -Dtest=PaymentJobsTest
 */
public class PaymentJobsTest extends GameTestBase {
    /**
     * The game's order JSON. Tests get other products by string-replacing the productId. cp-1 is
     * the game's own orderId and must come back in the success callback.
     */
    private static final String ORDER = "{\"productId\":\"sf.gem.60\",\"price\":99,\"currency\":\"USD\",\"orderId\":\"cp-1\","
            + "\"productName\":\"60 gems\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"roleName\":\"Hero\"}";

    @Before
    public void resetBilling() {
        // The billing hooks are static, so each test starts from the default flow, which ends in
        // 2005 as paymentUnpaidReportsTheBillingFailure shows, and with no purchases left over.
        BillingClient.resetTest();
    }

    private static int code(String line) {
        // The greedy regex keeps only the errCode number: a line with "errCode":-3 gives -3. A
        // line without errCode is returned unchanged, and parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(line.replaceAll(".*\"errCode\":(-?\\d+).*", "$1"));
    }

    private static String role(int type, String serverID, String roleID) {
        // serverID and roleID are inserted raw, so callers pass a quoted string, an empty quoted
        // string or null to test the refusals.
        return "{\"type\":" + type + ",\"serverID\":" + serverID + ",\"serverName\":\"One\",\"roleID\":" + roleID
                + ",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"vipLevel\":\"2\",\"createTime\":1700000000}";
    }

    private static Map<String, Object> onlyOrder() {
        // Fails unless the server holds exactly one order. Tests that create a second order look
        // it up by key instead.
        assertEquals(1, server.orders.size());
        return server.orders.values().iterator().next();
    }

    @Test
    public void submitGameDataUploadsEveryTypeAndType4Exits() {
        String uid = uid(login());
        // All four types are uploaded. Type 4 also fires the exit callback awaited below.
        for (int type = 1; type <= 4; type++) {
            TSFunc.submitGameData(role(type, "\"s1\"", "\"r1\""));
        }
        awaitScript("onExitGameCallback");
        waitUntil("4 roles", () -> server.roles.size() == 4);
        for (Map<String, String> r : server.roles) {
            assertEquals(uid, r.get("uid"));
            // Joins the fields with | so one assert compares them all. The role's vipLevel is
            // stored under vip.
            assertEquals("s1|One|r1|Hero|3|2|1700000000", r.get("serverID") + "|" + r.get("serverName") + "|"
                    + r.get("roleID") + "|" + r.get("roleName") + "|" + r.get("roleLevel") + "|" + r.get("vip") + "|" + r.get("createTime"));
        }
    }

    @Test
    public void submitGameDataRefusedWithoutUserRoleOrServer() {
        // Sent before login, so it is refused for lack of a user. idle lets it run now, so it
        // cannot land after the login.
        TSFunc.submitGameData(role(1, "\"s1\"", "\"r1\""));
        idle();
        login();
        // A null roleID and an empty serverID must both be refused. Only the type 3 upload for s2
        // should reach the server.
        TSFunc.submitGameData(role(1, "\"s1\"", "null"));
        TSFunc.submitGameData(role(1, "\"\"", "\"r1\""));
        TSFunc.submitGameData(role(3, "\"s2\"", "\"r2\""));
        waitUntil("the valid upload", () -> !server.roles.isEmpty());
        // waitUntil only waits for the valid upload. idle then gives any wrongly accepted upload
        // time to arrive before the count is checked.
        idle();
        assertEquals(1, server.roles.size());
        assertEquals("s2", server.roles.get(0).get("serverID"));
    }

    @Test
    public void localCurrencyListsTheServerProductsFromBilling() {
        login();
        TSFunc.setLocaleCurrencyListener();
        String line;
        do { // after an earlier login in this process the emptied cache comes first, then the fresh list
            line = awaitScript("onLocalCurrencyCallback");
        } while (line.contains("\"msg\":[]"));
        for (String id : server.products) {
            assertTrue(line, line.contains("\"productId\":\"" + id + "\""));
        }
        // Price, currency and title come from the billing product details for the product. The
        // title here equals the product id.
        assertTrue(line, line.contains("\"price\":0.99") && line.contains("\"currency\":\"USD\"") && line.contains("\"title\":\"sf.gem.60\""));
    }

    @Test
    public void paymentUnpaidReportsTheBillingFailure() {
        login();
        TSFunc.doPayment(ORDER);
        String line = awaitScript("onPaymentCallback");
        assertEquals(line, 2005, code(line));
        // a failure reaches the game with code and message only (GameEventListener.onPaymentFailed has no order)
        assertFalse(line, line.contains("\"msg\""));
        Map<String, Object> order = onlyOrder();
        // The server still created the order in state created, and the billing failure leaves it
        // that way.
        assertEquals("cp-1|sf.gem.60|created", order.get("cpOrderID") + "|" + order.get("productID") + "|" + order.get("orderResult"));
    }

    @Test
    public void paymentBoughtIsConsumedAndCompleted() {
        login();
        // Response 0 makes the purchase flow succeed.
        BillingClient.setTestFlowResponse(0);
        TSFunc.doPayment(ORDER);
        String line = awaitScript("onPaymentCallback");
        Map<String, Object> order = onlyOrder();
        // The success line carries the server's orderID, the billing product as realProductID and
        // the game's own orderId cp-1.
        assertTrue(line, code(line) == 0 && line.contains("\"orderID\":\"" + order.get("orderID") + "\"")
                && line.contains("\"realProductID\":\"sf.gem.60\"") && line.contains("\"orderId\":\"cp-1\""));
        assertEquals("completed", order.get("orderResult"));
        assertTrue(String.valueOf(order.get("purchaseToken")).length() > 0);
        // A recorded purchase token and nothing left owned show that the purchase was consumed.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void recoveryOnRoleType2AndOnResume() {
        String uid = uid(login());
        TSFunc.doPayment(ORDER);
        awaitScript("onPaymentCallback");
        String orderID = (String) onlyOrder().get("orderID");
        // The first payment fails by default and leaves a created order. A purchase for that order
        // and this uid is then left unconsumed in billing.
        BillingClient.addTestPurchase("sf.gem.60", orderID, uid);
        // A type 2 role upload sets off recovery of unconsumed purchases. Recovery completes the
        // order and reports success to the game.
        TSFunc.submitGameData(role(2, "\"s1\"", "\"r1\""));
        String line = awaitScript("onPaymentCallback");
        assertTrue(line, code(line) == 0 && line.contains(orderID));
        assertEquals("completed", onlyOrder().get("orderResult"));

        // a second order left unconsumed is found on the next resume
        TSFunc.doPayment(ORDER);
        awaitScript("onPaymentCallback");
        String second = null;
        // Keeps the key that differs from the first order. With exactly two orders this is the
        // second one.
        for (String id : server.orders.keySet()) {
            second = id.equals(orderID) ? second : id;
        }
        BillingClient.addTestPurchase("sf.gem.60", second, uid);
        // Pausing and then resuming the activity is the other recovery trigger.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        line = awaitScript("onPaymentCallback");
        assertTrue(line, code(line) == 0 && line.contains(second));
        assertEquals("completed", server.orders.get(second).get("orderResult"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paymentWithAnOlderOwnedPurchaseFailsAsAlreadyOwned() {
        String uid = uid(login());
        TSFunc.doPayment(ORDER);
        awaitScript("onPaymentCallback");
        // An unconsumed purchase of the same product makes the next payment fail with 2011.
        BillingClient.addTestPurchase("sf.gem.60", (String) onlyOrder().get("orderID"), uid);
        TSFunc.doPayment(ORDER);
        String line = awaitScript("onPaymentCallback");
        assertEquals(line, 2011, code(line));
    }

    @Test
    public void failedCheckOrPendingPurchaseLeavesPaymentOpen() {
        String uid = uid(login());
        TSFunc.doPayment(ORDER);
        awaitScript("onPaymentCallback");
        // a purchase the server refuses on recovery: the consume dialog closes and a new payment runs
        BillingClient.addTestPurchase("sf.gem.60", "SF0", uid);
        TSFunc.submitGameData(role(2, "\"s1\"", "\"r1\""));
        String line = awaitScript("onPaymentCallback");
        assertEquals(line, 1013, code(line));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A payment for another product runs through to the default billing failure 2005, which
        // shows that no payment was left open.
        TSFunc.doPayment(ORDER.replace("sf.gem.60", "sf.gem.300"));
        assertEquals(2005, code(awaitScript("onPaymentCallback")));

        // a purchase left pending ends this payment: the next one runs
        BillingClient.setTestFlowResponse(0);
        // The flow now ends in a pending purchase, which shows a ConfirmDialog. The later
        // sf.gem.300 payment still reaches billing and reports 2005.
        BillingClient.setTestFlowPending();
        TSFunc.doPayment(ORDER.replace("sf.gem.60", "sf.gem.980"));
        waitUntil("pending dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        TSFunc.doPayment(ORDER.replace("sf.gem.60", "sf.gem.300"));
        assertEquals(2005, code(awaitScript("onPaymentCallback")));
    }

    @Test
    public void paymentRefusedWithoutUserOrWhenPayIsOff() throws Exception {
        TSFunc.doPayment(ORDER);
        String line = awaitScript("onPaymentCallback");
        // Before login, payment answers code 1 with the not-logged-in text.
        assertTrue(line, code(line) == 1 && line.contains(app.getString(R.string.sf_user_not_login)));

        // payState 0 in the init answer turns payment off. restartGame runs init again so the
        // setting takes effect.
        server.initOverrides.put("payState", 0);
        restartGame();
        login();
        TSFunc.doPayment(ORDER);
        line = awaitScript("onPaymentCallback");
        assertTrue(line, code(line) == 1 && line.contains(app.getString(R.string.sf_pay_closed)));
        // Neither refused payment created an order, so both refusals happen before the order
        // request.
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void paymentErrors() {
        login();
        // an order the server refuses (unknown product) reaches the game with the server's code
        TSFunc.doPayment(ORDER.replace("sf.gem.60", "sf.unknown"));
        String line = awaitScript("onPaymentCallback");
        // The server's refusal code 1012 reaches the game unchanged.
        assertEquals(line, 1012, code(line));
        // billing failure codes mapped to the SDK's
        int[][] codes = {{2, 2006}, {3, 2007}, {4, 2008}, {5, 2009}, {6, 2010}, {7, 2011}, {8, 2012}, {-1, 2004}, {-2, 2003}, {-3, 2002}};
        for (int[] c : codes) {
            BillingClient.setTestFlowResponse(c[0]);
            TSFunc.doPayment(ORDER);
            line = awaitScript("onPaymentCallback");
            assertEquals(c[0] + " " + line, c[1], code(line));
        }
    }

    /** Purchases still owned (not consumed) in the billing stand-in. */
    private List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        // A new client with an empty listener, used only to query purchases. Its callback adds
        // them to the list.
        BillingClient.newBuilder(app).setListener((r, p) -> { }).build().queryPurchasesAsync(null, (r, l) -> list.addAll(l));
        // idle runs the asynchronous query callback so the list is filled before it is returned.
        idle();
        return list;
    }
}
