/*
 * Runs Google Play Billing payments for the SDK. launchPayment loads the product, checks for an
 * older unconsumed purchase and then starts the billing flow; onPurchasesUpdated takes the result,
 * consumes purchased items and reports them to the server through checkOrder and completeOrder,
 * and finishOrder or failPay closes the order. processingOrder marks a payment in progress and
 * checkingOrders marks a recovery pass started by resumePurchases, and each blocks the other from
 * starting. Orders are cached by local order id in memory and in an "orders" file, and purchases
 * still awaiting a server check are kept in a "purchases" file so they can be retried after a
 * restart. When the billing client is not ready, payments and product queries wait on flags that
 * onClientReady picks up.
 */
package com.sf.sdk.plugin.payment.google;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.ValueCallback2;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api2.OrderApi;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.googlebilling.BillingConnector;
import com.sf.sdk.googlebilling.GoogleBillingHelper;
import com.sf.sdk.googlebilling.GoogleLocalStorage;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkBootstrap;
import com.sf.sdk.model.ParamMap;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.RetryCounter;
import com.sf.sdk.payment.PayComponent;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.util2.UiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the SDK's pay component, as the billing client's purchase listener and as
 * the connector's setup listener, which is why connect is passed this twice.
 */
public class GooglePay implements PayComponent, PurchasesUpdatedListener, BillingConnector.BillingConnectorListener {
    /**
     * Progress dialog shown while a purchase is consumed and checked; showDialog and dismissDialog
     * touch it only on the main thread.
     */
    private ProgressDialog payDialog;
    /**
     * Set only in launchPayment, so hasPayContext is false until a payment has started; the weak
     * reference lets a closed Activity be collected.
     */
    private WeakReference<Activity> activityRef;
    BillingConnector billingConnector;
    /**
     * True while launchPayment waits for a connection; onClientReady relaunches the payment and
     * onSetupFailed fails it with 2004.
     */
    private volatile boolean payPendingConnect;
    /**
     * Paired with pendingProductIds: a query made before the client was ready, replayed by
     * onClientReady. A later call replaces an earlier stored list.
     */
    private volatile boolean queryPendingSkus;
    /**
     * True during a recovery pass from resumePurchases; while it is set, launchPayment refuses to
     * start and shows a toast instead.
     */
    private volatile boolean checkingOrders;
    private volatile List<String> pendingProductIds;
    /**
     * Order ids already sent to notifyPaymentSuccess, so a repeated OK result for the same order
     * is reported once; entries are only added here.
     */
    private final List<String> notifiedOrderIds = new ArrayList<>();
    /**
     * Purchase records sent to checkGoogleOrder and not yet settled; savePurchases writes this set
     * to the "purchases" file and restorePurchases reads it back.
     */
    final Set<PurchaseRecord> purchasesToCheck = new CopyOnWriteArraySet<>();
    final ConcurrentHashMap<String, SFOrder> ordersByOrderId = new ConcurrentHashMap<>();
    /**
     * Product id to details from the latest queries; release clears it.
     */
    private final ConcurrentHashMap<String, ProductDetails> productDetailsMap = new ConcurrentHashMap<>();
    /**
     * The order currently being paid; isPaying reports whether it is set. notifyPayFailed, the
     * pending-purchase branch and finishOrder with a matching id clear it.
     */
    SFOrder processingOrder;

    /**
     * A failure is only logged, and billingConnector then stays null.
     */
    public GooglePay() {
        try {
            this.billingConnector = new BillingConnector();
        } catch (Exception e) {
            Logger2.errorWithCause("SFSDK", "Init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }

    /**
     * Reports a consumed purchase to the server with completeGoogleOrder. If any of the four
     * record fields is empty, only the dialog is closed and neither callback method runs.
     */
    final void checkOrder(@NonNull final PurchaseRecord purchaseRecord, @NonNull final PayCallback payCallback) {
        // Null when no user is logged in; completeOrder uses the record's own profile id instead.
        String userId = getUserId();
        final String obfuscatedAccountId = purchaseRecord.getObfuscatedAccountId();
        if (TextUtils.isEmpty(obfuscatedAccountId)
                || TextUtils.isEmpty(purchaseRecord.getOrderId())
                || TextUtils.isEmpty(purchaseRecord.getProductId())
                || TextUtils.isEmpty(purchaseRecord.getPurchaseToken())) {
            dismissDialog();
        } else {
            // Success is handled on the main thread; a failed request falls back to completeOrder,
            // which stores the record so it can be checked again later.
            OrderApi.completeGoogleOrder(userId, obfuscatedAccountId, purchaseRecord.getProductId(), purchaseRecord.getOrderId(), purchaseRecord.getPurchaseToken(), new DataCallback<RetryCounter>() {
                @Override
                public void onSuccess(final RetryCounter checkState) {
                    UiUtil.postTask(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.debug("SFSDK", "Sdk complete order success. checkState:" + checkState.getCount());
                            // State 3 means the server could not tell; run the order check again.
                            if (checkState.getCount() == 3) {
                                Logger2.error("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
                                completeOrder(purchaseRecord, payCallback);
                                return;
                            }
                            // Every count other than 3 counts as success here; for example both 1
                            // and 2 reach onSuccess2.
                            payCallback.onSuccess2(checkState);
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    Logger2.error("SFSDK", "Sdk complete order failed. code:" + code + ", message:" + message);
                    // Runs on the thread OrderApi calls back on; completeOrder posts its own
                    // results to the main thread.
                    completeOrder(purchaseRecord, payCallback);
                }
            });
        }
    }

    /**
     * Loads an order from the server and refreshes the cache with it. On failure the cached copy
     * is returned, which can be null. The result callback runs on OrderApi's thread, so callers
     * post UI work themselves.
     */
    final void fetchOrder(String userId, final String orderId, final ValueCallback2<SFOrder> result) {
        OrderApi.fetchOrderDetails(userId, orderId, new DataCallback<SFOrder>() {
            @Override
            public void onSuccess(SFOrder order) {
                if (order != null) {
                    // A null answer from the server leaves any cached copy in place.
                    ordersByOrderId.put(orderId, order);
                }
                result.onResult(order);
            }

            @Override
            public void onFailed(int code, String message) {
                result.onResult(orderId == null ? null : ordersByOrderId.get(orderId));
            }
        });
    }

    /**
     * Ends an order that has been paid. Analytics always gets the purchase success when the cached
     * order has a result; the game gets onPaymentSuccess only when payCallback is true.
     * processPurchases and promptOwnedOrder pass true, restorePurchases passes false.
     */
    final void finishOrder(String localOrderId, boolean payCallback) {
        dismissDialog();
        if (this.checkingOrders) {
            this.checkingOrders = false;
        }
        // The order must be in the cache, so an order not cached, for example one skipped by the
        // seven-day limit, ends without any success notification.
        SFOrder cachedOrder = localOrderId == null ? null : this.ordersByOrderId.get(localOrderId);
        if (cachedOrder != null && cachedOrder.getOrderResult() != null) {
            AnalyticsManager.getInstance().notifyPurchaseSuccess(cachedOrder);
            if (payCallback) {
                PaymentManager.getInstance().onPaymentSuccess(cachedOrder);
            }
        }
        if (!hasPayContext()) {
            Logger2.debug("SFSDK", "Sdk check failed order. pay success. ");
        }
        SFOrderResult orderResult;
        if (this.processingOrder == null) {
            orderResult = null;
        } else {
            orderResult = this.processingOrder.getOrderResult();
        }
        // processingOrder is cleared only when its id matches, so finishing an older recovered
        // order during a new payment leaves the new payment active.
        if (orderResult != null && TextUtils.equals(localOrderId, orderResult.getOrderID())) {
            this.processingOrder = null;
        }
        // The entry is removed first and the remaining map is then written to disk on the SDK
        // executor.
        if (!TextUtils.isEmpty(localOrderId)) {
            this.ordersByOrderId.remove(localOrderId);
            SdkManager.getInstance().getExecutor().execute(new Runnable() {
                public void run() {
                    GooglePay.this.saveOrders();
                }
            });
        }
    }

    /**
     * Ends a payment attempt with an error code. With an activity and a processingOrder set, the
     * game gets onPaymentFailed, and notifyPayFailed clears the order. Otherwise this was a
     * background check, so the order is only cleared and logged.
     */
    private void failPay(int type) {
        dismissDialog();
        if (this.checkingOrders) {
            this.checkingOrders = false;
        }
        if (hasPayContext()) {
            notifyPayFailed(type, null);
        } else {
            this.processingOrder = null;
            Logger2.error("SFSDK", "Sdk check failed order. pay failed.");
        }
    }

    final void completeOrder(@NonNull final PurchaseRecord purchaseRecord, @NonNull final PayCallback payCallback) {
        this.purchasesToCheck.add(purchaseRecord);
        final String userId = purchaseRecord.getObfuscatedProfileId();
        final String orderObfuscatedAccountId = purchaseRecord.getObfuscatedAccountId();
        OrderApi.checkGoogleOrder(
                userId,
                orderObfuscatedAccountId,
                purchaseRecord.getProductId(),
                purchaseRecord.getOrderId(),
                purchaseRecord.getPurchaseToken(),
                new DataCallback<RetryCounter>() {
                    @Override
                    public void onSuccess(final RetryCounter state) {
                        Logger2.debug("SFSDK", "Sdk complete order check success. checkState:" + state.getCount());
                        // Counts 2 and 3 call onFailed with code 1; count 1 calls onSuccess2 and
                        // fetches the order for analytics; any other count calls neither method.
                        UiUtil.postTask(new Runnable() {
                            @Override
                            public void run() {
                                int stateVal = state.getCount();
                                if (stateVal == 2 || stateVal == 3) {
                                    payCallback.onFailed(1, null);
                                } else if (stateVal == 1) {
                                    payCallback.onSuccess2(state);
                                    fetchOrder(userId, orderObfuscatedAccountId, new ValueCallback2<SFOrder>() {
                                        @Override
                                        public void onResult(SFOrder serverOrder) {
                                            if (serverOrder != null && serverOrder.getOrderResult() != null) {
                                                AnalyticsManager.getInstance().notifyRecheckOrder(serverOrder);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Keep the record for a later retry while the state is 2.
                        if (state.getCount() != 2) {
                            purchasesToCheck.remove(purchaseRecord);
                            savePurchases();
                        }
                    }

                    @Override
                    public void onFailed(final int code, final String message) {
                        Logger2.error("SFSDK", "Sdk complete order check failed. code:" + code + ", message:" + message);
                        UiUtil.postTask(new Runnable() {
                            @Override
                            public void run() {
                                payCallback.onFailed(code, message);
                            }
                        });
                        // The record stays in the set on failure; saving here ensures it is on
                        // disk for the next restorePurchases.
                        savePurchases();
                    }
                });
    }

    /**
     * A purchase whose getPurchaseState() value is 1 is consumed, and one with value 2 gets a
     * pending-order dialog. Any other value is skipped. Any exception, including one from
     * getProducts().get(0) on an empty list, ends the whole batch with failGeneric.
     */
    private void processPurchases(List<Purchase> purchases) {
        Logger2.debug("SFSDK", "Start process purchases: " + purchases.size() + " purchase(s)");
        try {
            for (final Purchase purchase : purchases) {
                // Used only in log lines; the success path below reads the id again from the
                // purchase.
                final String orderId = getLocalOrderId(purchase);
                Logger2.debug("SFSDK", "Begin to process purchase:" + purchase.getProducts().get(0) + "; state:" + purchase.getPurchaseState() + "; orderId:" + purchase.getOrderId() + ";local orderId:" + orderId);
                if (purchase.getPurchaseState() == 1) {
                    consumePurchase(purchase, new PayCallback() {
                        @Override
                        public void onSuccess2(RetryCounter counter) {
                            Logger2.debug("SFSDK", "Sdk process purchase consume success. The orderId:" + orderId);
                            // True so the game's payment callback fires for the consumed and
                            // checked purchase.
                            finishOrder(getLocalOrderId(purchase), true);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            Logger2.error("SFSDK", "Sdk process purchase consume failed. The orderId:" + orderId);
                            // A failed consume or server check also ends the recovery pass
                            // directly, and notifyPayFailed clears processingOrder.
                            dismissDialog();
                            checkingOrders = false;
                            notifyPayFailed(code, message);
                        }
                    });
                } else if (purchase.getPurchaseState() == 2) {
                    // Purchase state 2 is a pending payment. During a foreground payment a notice
                    // dialog is shown and processingOrder is cleared with no callback to the game,
                    // so a new payment can start.
                    if (hasPayContext()) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            new ConfirmDialog(activity, getStringRes("R.string.sf_pending_order_checked_normal")).showWithOptions(false, true);
                        }
                        processingOrder = null;
                    } else {
                        Logger2.debug("SFSDK", "You have a pending order. Google orderId:" + purchase.getOrderId());
                        // In a background pass, failGeneric resets checkingOrders; the loop still
                        // goes on with the remaining purchases.
                        failGeneric();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failGeneric();
        }
    }

    /**
     * Looks up a string resource by its name at runtime through the application context.
     */
    private String getStringRes(String key) {
        return UiUtil.getStringByName(SdkBootstrap.getApplication(), key);
    }

    /**
     * Only orders with an order id are cached. The file is rewritten on the SDK's shared pool.
     */
    private void cacheOrder(SFOrder order) {
        SFOrderResult orderResult = order.getOrderResult();
        if (orderResult != null && !TextUtils.isEmpty(orderResult.getOrderID())) {
            this.ordersByOrderId.put(orderResult.getOrderID(), order);
            SdkManager.getInstance().getExecutor().execute(new Runnable() {
                public void run() {
                    GooglePay.this.saveOrders();
                }
            });
        }
    }

    /**
     * Loads the "orders" file into the cache and replaces entries that share an id. For example,
     * an order stamped eight days ago gives 691200000 ms, more than 604800000, and is skipped. A
     * parse error stops loading, but entries added before it are kept.
     */
    private void loadCachedOrders() {
        try {
            String fileContent = GoogleLocalStorage.readFile("orders");
            if (!TextUtils.isEmpty(fileContent)) {
                long now = System.currentTimeMillis();
                JSONArray ar = new JSONArray(fileContent);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject childJs = ar.getJSONObject(i);
                    SFOrder order = new SFOrder(childJs);
                    // Orders older than seven days are skipped.
                    if (now - order.getOrderTime() <= 604800000) {
                        SFOrderResult orderResult = order.getOrderResult();
                        if (orderResult != null && !TextUtils.isEmpty(orderResult.getOrderID())) {
                            this.ordersByOrderId.put(orderResult.getOrderID(), order);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-checks every saved purchase record with completeOrder. A success finishes the order with
     * payCallback false, so only analytics hears of it; a failure does nothing, and the record
     * stays saved for the next pass.
     */
    private void restorePurchases() {
        try {
            String fileContent = GoogleLocalStorage.readFile("purchases");
            if (!TextUtils.isEmpty(fileContent)) {
                JSONArray ar = new JSONArray(fileContent);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject childJs = ar.getJSONObject(i);
                    final PurchaseRecord record = new PurchaseRecord(childJs);
                    completeOrder(record, new PayCallback() {
                        @Override
                        public void onSuccess2(RetryCounter checkState) {
                            finishOrder(record.getObfuscatedAccountId(), false);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog on the main thread, posting itself there when called from another
     * thread. Errors from a window that is already gone are ignored, and the field is reset so
     * showDialog makes a new dialog.
     */
    final void dismissDialog() {
        if (isMainThread()) {
            try {
                if (this.payDialog != null && this.payDialog.isShowing()) {
                    this.payDialog.dismiss();
                }
                this.payDialog = null;
            } catch (Exception e) {
            }
        } else {
            UiUtil.postTask(new Runnable() {
                public void run() {
                    GooglePay.this.dismissDialog();
                }
            });
        }
    }

    /**
     * Null before the first payment or after the Activity has been collected.
     */
    @Nullable
    private Activity getActivity() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    /**
     * Null when no user is logged in.
     */
    @Nullable
    final String getUserId() {
        SFUser user = SdkManager.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * True only while a payment started by launchPayment is active with its Activity still alive;
     * false means the code is running a background recovery.
     */
    private boolean hasPayContext() {
        Activity activity = getActivity();
        if (activity == null) {
            Logger2.debug("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }
        if (this.processingOrder == null) {
            Logger2.debug("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }
        if (activity == null || this.processingOrder == null) {
            return false;
        }
        return true;
    }

    /**
     * 2001 is the SDK's general failure code, also used for empty or unknown billing results.
     */
    private void failGeneric() {
        failPay(2001);
    }

    /**
     * Writes the whole cache to the "orders" file, replacing its contents. It runs on the SDK
     * executor; iterating ConcurrentHashMap values is weakly consistent, so changes made at the
     * same time may or may not be included.
     */
    private void saveOrders() {
        try {
            Collection<SFOrder> orders = this.ordersByOrderId.values();
            JSONArray ar = new JSONArray();
            for (SFOrder order : orders) {
                ar.put(order.toJSONObject());
            }
            GoogleLocalStorage.writeFile("orders", ar.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the pending-check set to the "purchases" file. The copy-on-write set is iterated over
     * a snapshot, so concurrent adds or removes do not disturb the loop.
     */
    final void savePurchases() {
        try {
            JSONArray ar = new JSONArray();
            for (PurchaseRecord record : this.purchasesToCheck) {
                ar.put(record.toJson());
            }
            GoogleLocalStorage.writeFile("purchases", ar.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown only for a live Activity; if there is none, the consume flow goes on without a dialog.
     */
    private void showDialog() {
        if (isMainThread()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                this.payDialog = new ProgressDialog(activity);
                this.payDialog.show();
            }
            return;
        }
        UiUtil.postTask(new Runnable() {
            public void run() {
                GooglePay.this.showDialog();
            }
        });
    }

    /**
     * Returns null for a null purchase or when getAccountIdentifiers() is null. Callers treat null
     * or empty as "not an SDK order".
     */
    final String getLocalOrderId(Purchase purchase) {
        com.android.billingclient.api.AccountIdentifiers account = purchase == null ? null : purchase.getAccountIdentifiers();
        return account != null ? account.getObfuscatedAccountId() : null;
    }

    /**
     * Clears the active order before telling the game, so isPaying is false inside the failure
     * callback.
     */
    private void notifyPayFailed(int code, String message) {
        this.processingOrder = null;
        PaymentManager.getInstance().onPaymentFailed(code, message);
    }

    /**
     * Checks Play's owned purchases before launching. An unconsumed purchase of the same product
     * that carries a local order id blocks the new flow; one without a local order id is ignored,
     * and the launch proceeds.
     */
    private void startBillingFlow(@NonNull final Activity activity, @NonNull final ProductDetails productDetails) {
        if (this.billingConnector.isReady()) {
            GoogleBillingHelper.queryPurchases(this.billingConnector.getBillingClient(), new GoogleBillingHelper.ResultConsumer<List<Purchase>>() {
                @Override
                public void accept(List<Purchase> data) {
                    final Purchase unconsumedPurchase = GoogleBillingHelper.findPurchase(productDetails.getProductId(), data);
                    if (unconsumedPurchase == null || TextUtils.isEmpty(getLocalOrderId(unconsumedPurchase))) {
                        String uid = getUserId();
                        // Login is checked again here; a missing user shows a toast and returns
                        // with no payment callback.
                        if (TextUtils.isEmpty(uid)) {
                            UiUtil.showToastByKey(activity, "R.string.sf_user_not_login");
                            return;
                        }
                        Logger2.debug("SFSDK", "Sdk check before pay: no history unconsumed purchase order");
                        GoogleBillingHelper.launchBillingFlow(billingConnector.getBillingClient(), activity, uid, processingOrder, productDetails);
                    } else {
                        UiUtil.postTask(new Runnable() {
                            public void run() {
                                // The new order fails as already owned. Only the older owned
                                // purchase is handled from now on.
                                notifyPayFailed(2011, null);
                                promptOwnedOrder(activity, unconsumedPurchase);
                            }
                        });
                    }
                }
            });
        } else {
            Logger2.error("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
            // A client that is not ready fails the payment with 2004, the same code used for a
            // failed setup.
            failPay(2004);
        }
    }

    /**
     * Handles an older purchase of the product that is still owned. A pending one shows only a
     * notice. Otherwise a confirm dialog lets the user consume it, refresh the server order and
     * finish it with the game callback, followed by a toast. An empty local order id shows
     * nothing.
     */
    final void promptOwnedOrder(@NonNull final Activity activity, @NonNull final Purchase purchase) {
        final String localOrderId = getLocalOrderId(purchase);
        if (!TextUtils.isEmpty(localOrderId)) {
            if (purchase.getPurchaseState() == 2) {
                Logger2.warn("SFSDK", "The last paying order state is pending. productId:" + purchase.getProducts().get(0) + "; state:" + purchase.getPurchaseState() + "; orderId:" + purchase.getOrderId() + ";local orderId:" + localOrderId);
                new ConfirmDialog(activity, getStringRes("R.string.sf_pending_order_checked")).showWithOptions(false, true);
                return;
            }
            Logger2.debug("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
            ConfirmDialog ownedDialog = new ConfirmDialog(activity, getStringRes("R.string.sf_owned_order_check"));
            ownedDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // consumePurchase also runs the server check through checkOrder, so onSuccess2
                    // here means the purchase is both consumed and checked.
                    consumePurchase(purchase, new PayCallback() {
                        @Override
                        public void onSuccess2(RetryCounter counter) {
                            Logger2.debug("SFSDK", "Sdk check before pay success, the last payment complete. orderId:" + localOrderId);
                            String profileId = getUserId();
                            if (TextUtils.isEmpty(profileId)) {
                                com.android.billingclient.api.AccountIdentifiers account = purchase.getAccountIdentifiers();
                                // With no logged-in user, the profile id is read from the
                                // purchase's account identifiers.
                                profileId = account == null ? null : account.getObfuscatedProfileId();
                            }
                            // The fetched order itself is not used; fetchOrder puts the server
                            // copy into the cache under this id, and finishOrder then reads it
                            // from there to notify the game.
                            fetchOrder(profileId, localOrderId, new ValueCallback2<SFOrder>() {
                                @Override
                                public void onResult(SFOrder value) {
                                    UiUtil.postTask(new Runnable() {
                                        public void run() {
                                            finishOrder(GooglePay.this.getLocalOrderId(purchase), true);
                                            UiUtil.showToastByKey(activity, "R.string.sf_owned_order_checked");
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            Logger2.debug("SFSDK", "Sdk check before pay failed, the last payment complete failed, orderId:" + localOrderId);
                            UiUtil.postTask(new Runnable() {
                                public void run() {
                                    GooglePay.this.dismissDialog();
                                    UiUtil.showToastByKey(activity, "R.string.sf_owned_order_checked_failed");
                                }
                            });
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // No callback is needed on cancel; startBillingFlow already reported 2011 to
                    // the game.
                    Logger2.warn("SFSDK", "Sdk check before pay canceled");
                }
            });
            ownedDialog.show();
        }
    }

    /**
     * Consumes a purchase and then runs the server check. The progress dialog opens here and stays
     * until finishOrder or a failure closes it. Analytics gets the order from processingOrder when
     * its id matches and from the cache otherwise; for example, an active order "A" and a purchase
     * with local id "B" use the cached order "B".
     */
    final void consumePurchase(@NonNull final Purchase purchase, @NonNull final PayCallback payCallback) {
        showDialog();
        GoogleBillingHelper.consumePurchase(this.billingConnector.getBillingClient(), purchase, new GoogleBillingHelper.ConsumeCallback() {
            @Override
            public void onConsumed(@NonNull String consumeToken) {
                UiUtil.postTask(new Runnable() {
                    public void run() {
                        SFOrder consumedOrder;
                        String oid = getLocalOrderId(purchase);
                        SFOrderResult orderResult = processingOrder == null ? null : processingOrder.getOrderResult();
                        if (orderResult == null || !TextUtils.equals(oid, orderResult.getOrderID())) {
                            consumedOrder = oid == null ? null : ordersByOrderId.get(oid);
                        } else {
                            consumedOrder = processingOrder;
                        }
                        if (consumedOrder != null) {
                            AnalyticsManager.getInstance().notifyConsumeSuccess(consumedOrder);
                        }
                        checkOrder(new PurchaseRecord(purchase), payCallback);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                UiUtil.postTask(new Runnable() {
                    public void run() {
                        GooglePay.this.dismissDialog();
                        payCallback.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Starts a recovery pass for purchases left unfinished. It is skipped during a payment or
     * another pass. If the client is not ready it only connects, and onClientReady does not
     * restart the pass, so a later call is needed.
     */
    @Override
    public void resumePurchases(@NonNull final Activity activity) {
        if (this.processingOrder != null) {
            Logger2.warn("SFSDK", "Sdk check orders ignored, now is paying.");
        } else if (this.checkingOrders) {
            Logger2.warn("SFSDK", "Sdk check orders ignored, now is checking");
        } else if (this.billingConnector.isReady()) {
            // The flag is set before any asynchronous work starts. finishOrder, failPay and a
            // failed consume or check clear it, and so does the empty-result branch below.
            this.checkingOrders = true;
            // Cached orders are loaded and saved purchase records are re-checked on the executor,
            // while Play is queried for owned purchases at the same time.
            SdkManager.getInstance().getExecutor().execute(new Runnable() {
                public void run() {
                    GooglePay.this.loadCachedOrders();
                    GooglePay.this.restorePurchases();
                }
            });
            GoogleBillingHelper.queryPurchases(this.billingConnector.getBillingClient(), new GoogleBillingHelper.ResultConsumer<List<Purchase>>() {
                @Override
                public void accept(List<Purchase> purchases) {
                    // With nothing owned the pass ends here, since no other path would clear the
                    // flag.
                    if (purchases == null || purchases.isEmpty()) {
                        checkingOrders = false;
                        Logger2.warn("SFSDK", "Sdk check orders: no purchases need recover.");
                        return;
                    }
                    processPurchases(purchases);
                }
            });
        } else {
            Logger2.debug("SFSDK", "The Google billingClient not ready, connect first and ignore this checking.");
            this.billingConnector.connect(activity, this, this);
        }
    }

    /**
     * Fetches product details and passes their prices to SdkManager.setProducts. A null or empty
     * list is ignored; when the client is not ready, the list is stored for onClientReady.
     */
    @Override
    public void queryProducts(List<String> productIds) {
        if (productIds != null && !productIds.isEmpty()) {
            if (this.billingConnector.isReady()) {
                this.queryPendingSkus = false;
                final long start = SystemClock.elapsedRealtime();
                GoogleBillingHelper.queryProductDetails(this.billingConnector.getBillingClient(), productIds, new GoogleBillingHelper.ProductDetailsCallback() {
                    @Override
                    public void onProductDetailsLoaded(@NonNull List<ProductDetails> productDetails) {
                        List<SFProductDetails> sfProductDetails = new ArrayList<>(productDetails.size());
                        for (ProductDetails productDetail : productDetails) {
                            GooglePay.this.productDetailsMap.put(productDetail.getProductId(), productDetail);
                            // priceVal holds micro units; for example 1990000 becomes a price of
                            // 1.99 after the division below.
                            long priceVal;
                            String currency;
                            SFProductDetails details = new SFProductDetails();
                            String productType = productDetail.getProductType();
                            // One-time products take their price from the one-time offer;
                            // subscriptions take it from the first pricing phase of the first
                            // offer. Products with no price data or another type are skipped.
                            if ("inapp".equalsIgnoreCase(productType)) {
                                ProductDetails.OneTimePurchaseOfferDetails priceDetail = productDetail.getOneTimePurchaseOfferDetails();
                                if (priceDetail == null) {
                                    continue;
                                }
                                currency = priceDetail.getPriceCurrencyCode();
                                priceVal = priceDetail.getPriceAmountMicros();
                            } else if ("subs".equalsIgnoreCase(productType)) {
                                List<ProductDetails.SubscriptionOfferDetails> list = productDetail.getSubscriptionOfferDetails();
                                if (list == null || list.isEmpty()) {
                                    continue;
                                }
                                List<ProductDetails.PricingPhase> priceList = list.get(0).getPricingPhases().getPricingPhaseList();
                                if (priceList.isEmpty()) {
                                    continue;
                                }
                                ProductDetails.PricingPhase firstPrice = priceList.get(0);
                                priceVal = firstPrice.getPriceAmountMicros();
                                currency = firstPrice.getPriceCurrencyCode();
                            } else {
                                continue;
                            }
                            // Prices arrive in micro units.
                            details.setPrice(((float) priceVal) / 1000000.0f);
                            details.setCurrency(currency);
                            details.setProductId(productDetail.getProductId());
                            details.setProductType(productDetail.getProductType());
                            details.setName(productDetail.getName());
                            details.setTitle(productDetail.getTitle());
                            details.setDescription(productDetail.getDescription());
                            sfProductDetails.add(details);
                        }
                        SdkManager.getInstance().setProducts(sfProductDetails);
                        Logger2.info("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - start) + "ms");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger2.error("SFSDK", "Google product details query failed.");
                    }
                });
                return;
            }
            this.pendingProductIds = productIds;
            this.queryPendingSkus = true;
        }
    }

    @Override
    public void onSetupFailed() {
        // Only a waiting payment is failed here; a waiting product query keeps its flag and runs
        // on a later successful connect.
        if (this.payPendingConnect) {
            this.payPendingConnect = false;
            failPay(2004);
        }
    }

    @Override
    public String getPluginName() {
        return "google";
    }

    @Override
    public boolean isRegistered() {
        return true;
    }

    @Override
    public void initialize(@NonNull Context context, String pluginName, ParamMap params) {
        // Connects early so that the first payment or query does not need to wait.
        this.billingConnector.connect(context, this, this);
    }

    @Override
    public void release() {
        // Only the product details cache is cleared here.
        this.productDetailsMap.clear();
    }

    @Override
    public boolean isPaying() {
        return this.processingOrder != null;
    }

    /**
     * Reports whether the billing library is on the classpath; catching Throwable also covers
     * linkage errors, not only ClassNotFoundException.
     */
    @Override
    public boolean isLoaded() {
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Starts a payment. It needs a live Activity and a logged-in user; otherwise it returns with
     * no callback. An order already being paid or a running recovery pass also stops it.
     */
    @Override
    public void launchPayment(Activity activity, final SFOrder order) {
        Logger2.debug("SFSDK", "GooglePay pay start...");
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && SdkManager.getInstance().getCurrentUser() != null) {
            if (this.processingOrder != null) {
                Logger2.warn("SFSDK", "Google pay canceled, a pay task already in process. productId:" + order.getProductID());
            } else if (this.checkingOrders) {
                Logger2.warn("SFSDK", "Google pay now is checking order, please retry later.");
                Toast.makeText(activity, getStringRes("R.string.sf_pay_checking"), 1).show();
            } else {
                // Set before the readiness check, so isPaying is already true while the connection
                // is pending.
                this.processingOrder = order;
                this.activityRef = new WeakReference<>(activity);
                if (this.billingConnector.isReady()) {
                    this.payPendingConnect = false;
                    String productId = order.getOrderResult().getRealProductID();
                    Logger2.debug("SFSDK", "Google pay begin, productId:" + productId);
                    // Stamped before cacheOrder so the seven-day limit in loadCachedOrders counts
                    // from the launch.
                    order.setOrderTime(System.currentTimeMillis());
                    cacheOrder(order);
                    List<String> skus = new ArrayList<>();
                    skus.add(productId);
                    GoogleBillingHelper.queryProductDetails(this.billingConnector.getBillingClient(), skus, new GoogleBillingHelper.ProductDetailsCallback() {
                        @Override
                        public void onProductDetailsLoaded(@NonNull List<ProductDetails> productDetails) {
                            // Only the first returned detail is used, since a single product id
                            // was queried.
                            ProductDetails productDetail = productDetails.get(0);
                            productDetailsMap.put(productDetail.getProductId(), productDetail);
                            startBillingFlow(activity, productDetail);
                            // Saved purchase records are re-checked once the billing flow has been
                            // started.
                            restorePurchases();
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            notifyPayFailed(code, message);
                        }
                    });
                    return;
                }
                Logger2.debug("SFSDK", "Google BillingClient is not ready. connect first, and pay will be called after connected");
                // The order and Activity stay stored; onClientReady relaunches with them.
                this.payPendingConnect = true;
                this.billingConnector.connect(activity, this, this);
            }
        }
    }

    /**
     * Replays work that waited for the connection. A waiting payment is relaunched on the main
     * thread; processingOrder is cleared first because launchPayment refuses to start while it is
     * set. If the Activity was collected, the relaunch returns at once and the order stays
     * cleared.
     */
    @Override
    public void onClientReady(@Nullable com.android.billingclient.api.BillingClient readyClient) {
        if (this.payPendingConnect) {
            this.payPendingConnect = false;
            UiUtil.postTask(new Runnable() {
                public void run() {
                    SFOrder bakOrder = processingOrder;
                    processingOrder = null;
                    launchPayment(getActivity(), bakOrder);
                }
            });
        }
        if (this.queryPendingSkus) {
            this.queryPendingSkus = false;
            queryProducts(this.pendingProductIds);
        }
    }

    /**
     * Purchase result callback. Every non-zero code is reported to analytics first, then mapped to
     * an SDK failure code and passed to the game once.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        int badResponse;
        int responseCode = result.getResponseCode();
        String message = result.getDebugMessage();
        Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + responseCode + "; message:" + message);
        // Analytics gets the response name in brackets followed by the debug message, and the
        // order may be null during a background pass.
        if (responseCode != 0) {
            String msg = "[" + GoogleBillingHelper.getResponseName(responseCode) + "]" + message;
            AnalyticsManager.getInstance().notifyPaymentFailed(this.processingOrder, responseCode, msg);
        }
        // These are Play Billing response codes, mapped to SDK failure codes 2002 to 2012. Codes 5
        // and 6 notify the game directly and return, and code 0 is the only success path.
        switch (responseCode) {
            case 1:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
                badResponse = 2005;
                break;
            case 2:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                badResponse = 2006;
                break;
            case 3:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                badResponse = 2007;
                break;
            case 4:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                badResponse = 2008;
                break;
            case 5:
                notifyPayFailed(2009, message);
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                return;
            case 6:
                notifyPayFailed(2010, message);
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                return;
            case 7:
                Logger2.warn("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                badResponse = 2011;
                break;
            case 8:
                Logger2.warn("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                badResponse = 2012;
                break;
            case -3:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                badResponse = 2002;
                break;
            case -2:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                badResponse = 2003;
                break;
            case -1:
                Logger2.info("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                badResponse = 2004;
                break;
            case 0:
                // An OK result without purchases still fails the payment with 2001.
                if (purchases == null || purchases.isEmpty()) {
                    Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
                    notifyPayFailed(2001, message);
                } else {
                    processPurchases(purchases);
                    // processPurchases may already have cleared processingOrder, for example for a
                    // pending purchase in a foreground payment, and then no payment-success
                    // analytics is sent.
                    SFOrderResult orderResult = this.processingOrder == null ? null : this.processingOrder.getOrderResult();
                    if (orderResult != null && !this.notifiedOrderIds.contains(orderResult.getOrderID())) {
                        this.notifiedOrderIds.add(orderResult.getOrderID());
                        this.processingOrder.setOrderTime(System.currentTimeMillis());
                        AnalyticsManager.getInstance().notifyPaymentSuccess(this.processingOrder);
                    }
                }
                return;
            default:
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                notifyPayFailed(2001, message);
                return;
        }
        // Shared exit for the codes that break out of the switch, after their log line.
        notifyPayFailed(badResponse, message);
    }

    /**
     * onSuccess2 receives the server's check count; onFailed receives a code and message, where
     * completeOrder uses code 1 for check states 2 and 3.
     */
    public interface PayCallback {
        void onSuccess2(RetryCounter retryCounter);

        void onFailed(int i, String str);
    }
}
