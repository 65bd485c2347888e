// Stand-in for Google Play Billing (not served here): a local client that answers unpaid. A purchase flow
// ends cancelled (code 1) and queries find no purchase, unless a test's own call puts one in
// (setTestFlowResponse, addTestPurchase). Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    // Purchases owned and not yet consumed, shared by every client as on one Play account.
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextFlowResponse = 1;
    private static boolean nextFlowPending;
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds without checks, unlike Play Billing, whose build() throws unless a
         * listener was set and pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Test hook: the next purchase flow answers this code; 0 buys the product of the flow. */
    public static synchronized void setTestFlowResponse(int responseCode) {
        nextFlowResponse = responseCode;
    }

    /** Test hook: the next purchase flow that buys leaves its purchase pending (state 2). */
    public static synchronized void setTestFlowPending() {
        nextFlowPending = true;
    }

    /** Test hook: puts in an owned, unconsumed purchase, as one left by an earlier session. */
    public static synchronized Purchase addTestPurchase(String productId, String accountId, String profileId) {
        // The package name is null here, whereas a purchase from Play Billing carries the app's
        // package name.
        Purchase purchase = new Purchase(productId, accountId, profileId, null);
        owned.add(purchase);
        return purchase;
    }

    /** Test hook: back to unpaid, with no purchase owned. */
    public static synchronized void resetTest() {
        owned.clear();
        nextFlowResponse = 1;
        nextFlowPending = false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * This stub never checks that setup has finished, whereas Play Billing answers
     * SERVICE_DISCONNECTED (code -1) to a flow or query made before the connection is ready or
     * after endConnection.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        final Purchase bought;
        synchronized (BillingClient.class) {
            code = nextFlowResponse;
            nextFlowResponse = 1;
            bought = code != 0 ? null : new Purchase(params.productDetails().getProductId(),
                    params.obfuscatedAccountId, params.obfuscatedProfileId, context.getPackageName());
            if (bought != null) {
                bought.pending = nextFlowPending;
                owned.add(bought);
            }
            nextFlowPending = false;
        }
        post(() -> listener.onPurchasesUpdated(new BillingResult(code, code == 1 ? "User canceled." : ""),
                bought == null ? null : Collections.singletonList(bought)));
        return new BillingResult(0, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final boolean found;
        synchronized (BillingClient.class) {
            found = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        post(() -> consumeListener.onConsumeResponse(
                new BillingResult(found ? 0 : 8, found ? "" : "Item not owned."), params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<>(owned);
        }
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        post(() -> responseListener.onProductDetailsResponse(new BillingResult(0, ""), list));
    }

    static String newToken() {
        return UUID.randomUUID().toString();
    }
}
