/*
 * Keeps a Play Billing client connected and reports the outcome through a listener. connect builds
 * a fresh client, stores the context and both listeners, and starts the connection with this
 * object as the state listener. Setup success or failure is forwarded to BillingConnectorListener.
 * On a disconnect, retryTask calls connect again with the stored arguments after an exponential
 * delay, and a finished setup resets the retry count. The connecting flag blocks overlapping
 * connect calls until one of the two state callbacks clears it.
 */
package com.sf.sdk.googlebilling;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util2.UiUtil;

import java.util.concurrent.TimeUnit;

public class BillingConnector implements BillingClientStateListener {

    public interface BillingConnectorListener {
        void onClientReady(@Nullable BillingClient billingClient);

        void onSetupFailed();
    }

    private boolean connecting;
    private Context context;
    private BillingClient billingClient;
    private BillingConnectorListener callback;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Number of disconnects since the last finished setup. It sets the retry delay and goes back
     * to 0 in onBillingSetupFinished.
     */
    private int retryCount = 0;

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        retryCount = 0;
        connecting = false;

        UiUtil.removeCallback(retryTask);

        int responseCode = billingResult.getResponseCode();
        // 0 is the OK response, as named in GoogleBillingHelper's code map. Every other code is
        // treated as a failed setup.
        if (responseCode == 0) {
            Logger2.debug("SFSDK", "Google BillingClient is ready.");

            if (callback != null) {
                callback.onClientReady(billingClient);
            }

        } else {
            Logger2.error("SFSDK", "Google BillingClient setup failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
            if (callback != null) {
                callback.onSetupFailed();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        retryCount++;
        connecting = false;
        Logger2.debug("SFSDK", "Google BillingClient service disconnected.");

        // The delay is 2 to the power of retryCount, with the exponent capped at 6. The first
        // disconnect waits 2 s, the second 4 s, and the sixth and later ones 64 s.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(retryCount, 6)));
        // 最大的差不多在1分钟钟才会重连
        UiUtil.removeCallback(retryTask);
        UiUtil.postDelayedTask(retryTask, delay);
    }

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // Reuses the arguments saved by the last connect that got past its guards.
            connect(context, callback, purchasesUpdatedListener);
        }
    };

    public void connect(@NonNull Context context,
                        @NonNull BillingConnectorListener callback,
                        @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {

        // connecting stays true from startConnection until a state callback arrives, so calls made
        // in between are ignored.
        if (connecting) {
            return;
        }

        if (billingClient != null && billingClient.isReady()) {
            Logger2.error("SFSDK", "Google BillingClient is ready.");
            return;
        }

        try {
            // An earlier client that is not ready is ended before it is replaced by a new one.
            if (billingClient != null) {
                billingClient.endConnection();
            }

            this.context = context;
            this.callback = callback;
            this.purchasesUpdatedListener = purchasesUpdatedListener;

            connecting = true;

            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            billingClient.startConnection(this);

            Logger2.debug("SFSDK", "Google BillingClient starts connecting...");

        } catch (Exception e) {
            connecting = false;
            e.printStackTrace();
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

}
