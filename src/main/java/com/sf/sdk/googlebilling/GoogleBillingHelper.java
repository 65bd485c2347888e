package com.sf.sdk.googlebilling;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.impl.SdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingHelper {

    /**
     * 从purchase列表中查找属于当前用户并包含该商品的purchase，只返回状态为1或2的。
     */
    @Nullable
    public static Purchase findPurchase(final String productID, List<Purchase> purchases) {
        // Null is returned for a null or empty list, an empty product id, or when no user with a
        // uid is signed in.
        if (purchases == null || purchases.isEmpty() || TextUtils.isEmpty(productID)) {
            return null;
        }

        SFUser currentUser = SdkManager.getInstance().getCurrentUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return null;
        }

        String uid = currentUser.getUid();

        // Returns the first purchase in list order that passes all three checks; later matches are
        // ignored.
        for (Purchase purchase : purchases) {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers == null || !TextUtils.equals(uid, accountIdentifiers.getObfuscatedProfileId())) {
                continue;
            }

            // 不知道为什么这里的purchase会返回多个product id
            List<String> productIdList = purchase.getProducts();
            // A purchase may list several products. It matches if any of them equals productID.
            if (!productIdList.contains(productID)) {
                continue;
            }

            int state = purchase.getPurchaseState();
            // Purchases in any state other than 1 or 2 are skipped, and the loop moves on.
            if (state == 1) {
                return purchase;
            }

            if (state == 2) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Maps billing response codes to names for logging. LinkedHashMap keeps insertion order, from
     * -3 to 8.
     */
    private static final Map<Integer, String> responseCodeNames = new LinkedHashMap<>();

    static {
        responseCodeNames.put(-3, "SERVICE_TIMEOUT");
        responseCodeNames.put(-2, "FEATURE_NOT_SUPPORTED");
        responseCodeNames.put(-1, "SERVICE_DISCONNECTED");
        responseCodeNames.put(0, "OK");
        responseCodeNames.put(1, "USER_CANCELED");
        responseCodeNames.put(2, "SERVICE_UNAVAILABLE");
        responseCodeNames.put(3, "BILLING_UNAVAILABLE");
        responseCodeNames.put(4, "ITEM_UNAVAILABLE");
        responseCodeNames.put(5, "DEVELOPER_ERROR");
        responseCodeNames.put(6, "ERROR");
        responseCodeNames.put(7, "ITEM_ALREADY_OWNED");
        responseCodeNames.put(8, "ITEM_NOT_OWNED");
    }

    public static String getResponseName(int responseCode) {
        // Returns null for a code not in the map, such as 9.
        return responseCodeNames.get(responseCode);
    }

    public static void launchBillingFlow(@NonNull BillingClient billingClient,
                                         @NonNull Activity activity,
                                         String userID,
                                         @NonNull SFOrder order,
                                         @NonNull ProductDetails productDetails) {
        Logger2.debug("SFSDK", "Google BillingClient launch the billing flow, productId: " + productDetails.getProductId());

        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();

        // Each flow carries one product. The profile id carries the user id and the account id
        // carries the server order id, so the resulting Purchase can be traced back to both. order
        // must already hold an order result.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .setObfuscatedProfileId(userID)
                .setObfuscatedAccountId(order.getOrderResult().getOrderID())
                .setIsOfferPersonalized(true)
                .build();

        // Launch the billing flow
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // Only the launch result is checked here, and failures are only logged. The purchase
        // outcome itself reaches the PurchasesUpdatedListener given to the BillingClient.
        int responseCode = result.getResponseCode();
        if (responseCode == 0) {
            Logger2.debug("SFSDK", "Google BillingClient launch the billing flow successfully, productId: " + productDetails.getProductId());
        } else {
            String message = result.getDebugMessage();
            Logger2.error("SFSDK", "Google BillingClient launch the billing flow failed, productId: " + productDetails.getProductId() +
                    ", code:" + responseCode + ", message:" + message);
        }
    }

    /**
     * Result of consumePurchase. onConsumed receives the token that the client reports back.
     */
    public interface ConsumeCallback {
        void onConsumed(@NonNull String purchaseToken);

        void onFailed(int code, String message);
    }

    /**
     * Result of queryProductDetails. onFailed always gets code 1 from the code here.
     */
    public interface ProductDetailsCallback {
        void onProductDetailsLoaded(@NonNull List<ProductDetails> productDetailsList);

        void onFailed(int code, String message);
    }

    public static void consumePurchase(@NonNull BillingClient billingClient,
                                       @NonNull Purchase purchase,
                                       final ConsumeCallback consumeCallback) {
        // The order id and the first product id are read only for logging. get(0) needs at least
        // one product on the purchase.
        final String orderId = purchase.getOrderId();
        List<String> productIdList = purchase.getProducts();
        final String productId = productIdList.get(0); // 这里不确定该返回参数为什么是个数组

        Logger2.debug("SFSDK", "Google BillingClient start consume purchase." +
                " productId:" + productId + ", orderId:" + orderId);

        // The purchase token alone identifies what is consumed.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                int responseCode = billingResult.getResponseCode();
                Logger2.info("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + outToken);
                if (responseCode == 0) {
                    // Handle the success of the consume operation.
                    Logger2.debug("SFSDK", "Google BillingClient consume purchase successfully. productId:" + productId + ", orderId:" + orderId);

                    // consumeCallback may be null. The consume still runs; only the result is not
                    // forwarded.
                    if (consumeCallback != null) {
                        consumeCallback.onConsumed(outToken);
                    }

                } else {
                    // Handle error responses.
                    Logger2.error("SFSDK", "Google BillingClient consume purchase failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage() +
                            ", purchaseToken:" + outToken);

                    if (consumeCallback != null) {
                        // The code is fixed at 1, and the real response code is folded into the
                        // message. For example, response 8 gives "[onConsumeResponse(8)" followed
                        // by the debug message.
                        consumeCallback.onFailed(1, "[onConsumeResponse(" + responseCode + ")" + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * Minimal one-method consumer used to hand back the filtered purchase list.
     */
    public interface ResultConsumer<T> {
        void accept(T t);
    }

    public static void queryPurchases(@NonNull BillingClient billingClient,
                                      @NonNull final ResultConsumer<List<Purchase>> resultConsumer) {
        // Only in-app purchases are queried; subscriptions are not included.
        QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                String logMessage;

                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    // Purchases in any state other than 1 or 2 are dropped before the list is
                    // handed on. The log below still prints the unfiltered list.
                    List<Purchase> verifyList = new ArrayList<>();
                    for (Purchase purchase : list) {
                        // 只回调状态为1或2的purchase
                        if (purchase.getPurchaseState() == 1 || purchase.getPurchaseState() == 2) {
                            verifyList.add(purchase);
                        }
                    }

                    resultConsumer.accept(verifyList);
                    logMessage = "Google BillingClient query purchases successfully. purchases: " + list;
                } else {
                    // On a failed query the consumer is still called, with an empty list, so it
                    // cannot tell a failure from having no purchases.
                    resultConsumer.accept(Collections.<Purchase>emptyList());
                    logMessage = "Google BillingClient query purchases failed." +
                            " code:" + responseCode + ", message:" + billingResult.getDebugMessage();

                }
                Logger2.debug("SFSDK", logMessage);
            }
        });
    }

    /**
     * Every id is queried as an in-app product. An OK response
     * with no details is reported as failure code 1 with the client's debug message.
     */
    public static void queryProductDetails(
            @NonNull BillingClient billingClient,
            @NonNull List<String> productIDList,
            final ProductDetailsCallback productDetailsCallback) {

        // Builds one in-app product entry for each id, in the order given.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productID : productIDList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID)
                    .setProductType("inapp")
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        Logger2.debug("SFSDK", "Google BillingClient start query product details:" + productIDList);

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    if (list.isEmpty()) {
                        Logger2.info("SFSDK", "Google BillingClient query product details is null or empty.");
                        // Returns without a callback when none was given. The client's debug
                        // message is passed on without the code prefix used below.
                        if (productDetailsCallback == null) {
                            return;
                        }
                        productDetailsCallback.onFailed(1, billingResult.getDebugMessage());
                        return;
                    }

                    Logger2.info("SFSDK", "Google BillingClient query product details successfully. " + list);
                    if (productDetailsCallback != null) {
                        productDetailsCallback.onProductDetailsLoaded(list);
                    }
                } else {
                    Logger2.error("SFSDK", "Google BillingClient query product details failed. code:" + responseCode + ", message:" + billingResult.getDebugMessage());
                    if (productDetailsCallback == null) {
                        return;
                    }
                    // For example, response 3 gives "[onProductDetailsResponse(3)]" plus the debug
                    // message, still with code 1.
                    productDetailsCallback.onFailed(1, "[onProductDetailsResponse(" + responseCode + ")]" + billingResult.getDebugMessage());
                }
            }
        });
    }

}
