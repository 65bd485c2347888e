/*
 * Keeps a snapshot of one billing library Purchase that can be stored as JSON and rebuilt later.
 * One constructor copies the fields from a Purchase, and the other reads the object that toJson
 * writes, using the same twelve keys. equals and hashCode both cover all twelve fields, so a
 * record rebuilt from storage can be matched against a fresh one or kept in a hash set.
 */
package com.sf.sdk.model;

import com.android.billingclient.api.Purchase;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRecord {

    private String orderId;
    private String productId;
    private String packageName;
    private long purchaseTime;
    private int quantity;
    private int purchaseState;
    private String purchaseToken;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String developerPayload;
    private boolean acknowledged;
    private boolean autoRenewing;

    /**
     * Only the first product id is kept, so a purchase with two products keeps just the first; it
     * stays null when the purchase lists none.
     */
    public PurchaseRecord(Purchase purchase) {
        orderId = purchase.getOrderId();
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }
        packageName = purchase.getPackageName();
        purchaseTime = purchase.getPurchaseTime();
        purchaseState = purchase.getPurchaseState();
        purchaseToken = purchase.getPurchaseToken();
        com.android.billingclient.api.AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        if (identifiers != null) {
            obfuscatedAccountId = identifiers.getObfuscatedAccountId();
            obfuscatedProfileId = identifiers.getObfuscatedProfileId();
        }
        this.developerPayload = purchase.getDeveloperPayload();
        this.quantity = purchase.getQuantity();
        this.acknowledged = purchase.isAcknowledged();
        this.autoRenewing = purchase.isAutoRenewing();
    }

    /**
     * Every key is optional: missing numbers read as 0 and missing flags as false. optString never
     * returns null, so the string fields built here are non-null.
     */
    public PurchaseRecord(JSONObject record) {
        this.orderId = record.optString("orderId");
        this.productId = record.optString("productId");
        this.packageName = record.optString("packageName");
        this.purchaseTime = record.optLong("purchaseTime");
        this.purchaseState = record.optInt("purchaseState");
        this.purchaseToken = record.optString("purchaseToken");
        this.obfuscatedAccountId = record.optString("obfuscatedAccountId");
        this.obfuscatedProfileId = record.optString("obfuscatedProfileId");
        this.developerPayload = record.optString("developerPayload");
        this.quantity = record.optInt("quantity");
        this.acknowledged = record.optBoolean("acknowledged");
        this.autoRenewing = record.optBoolean("autoRenewing");
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    /**
     * Compares all twelve fields, primitives first, then strings through Objects.equals, so two
     * null strings count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PurchaseRecord record = (PurchaseRecord) o;
        return purchaseTime == record.purchaseTime && purchaseState == record.purchaseState
                && quantity == record.quantity && acknowledged == record.acknowledged
                && autoRenewing == record.autoRenewing
                && Objects.equals(orderId, record.orderId)
                && Objects.equals(productId, record.productId)
                && Objects.equals(packageName, record.packageName)
                && Objects.equals(purchaseToken, record.purchaseToken)
                && Objects.equals(obfuscatedAccountId, record.obfuscatedAccountId)
                && Objects.equals(obfuscatedProfileId, record.obfuscatedProfileId)
                && Objects.equals(developerPayload, record.developerPayload);
    }

    /**
     * Hashes the same twelve fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orderId, productId, packageName, purchaseTime, purchaseState
                , purchaseToken, obfuscatedAccountId, obfuscatedProfileId, developerPayload,
                quantity, acknowledged, autoRenewing);
    }

    /**
     * Writes the keys the JSON constructor reads, so the result can be stored and turned back into
     * a record.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("orderId", this.orderId);
        obj.put("productId", this.productId);
        obj.put("packageName", this.packageName);
        obj.put("purchaseTime", this.purchaseTime);
        obj.put("purchaseState", this.purchaseState);
        obj.put("purchaseToken", this.purchaseToken);
        obj.put("obfuscatedAccountId", this.obfuscatedAccountId);
        obj.put("obfuscatedProfileId", this.obfuscatedProfileId);
        obj.put("developerPayload", this.developerPayload);
        obj.put("quantity", this.quantity);
        obj.put("acknowledged", this.acknowledged);
        obj.put("autoRenewing", this.autoRenewing);
        return obj;
    }
}
