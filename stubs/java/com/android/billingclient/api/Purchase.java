// Stand-in for Google Play Billing (not served here): a purchased (or pending), unacknowledged one-item
// purchase, made only by a test's own call (see BillingClient).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String productId;
    private final AccountIdentifiers accountIdentifiers;
    private final String packageName;
    private final String orderId = "GPA.test-" + BillingClient.newToken();
    private final String purchaseToken = BillingClient.newToken();
    private final long purchaseTime = System.currentTimeMillis();
    boolean pending;

    Purchase(String productId, String accountId, String profileId, String packageName) {
        this.productId = productId;
        this.accountIdentifiers = accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
        this.packageName = packageName;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** 1 purchased, 2 pending (BillingClient.setTestFlowPending). */
    public int getPurchaseState() {
        return pending ? 2 : 1;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return 1;
    }

    /**
     * This is always false here, while in Play Billing it turns true once the purchase is
     * acknowledged.
     */
    public boolean isAcknowledged() {
        return false;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public String toString() {
        return "Purchase{" + orderId + ", " + productId + "}";
    }
}
