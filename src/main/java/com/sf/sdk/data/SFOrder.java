/*
 * Models a payment order. The game fills it through setters, it is sent for creation, and the
 * server's answer is attached as orderResult. toJSONObject and the JSONObject constructor mirror
 * each other key for key, so a cached order can be rebuilt along with its nested result. The price
 * is an integer in minor units, and formatPrice turns it into a two-decimal string.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * An order sent to /order/create. Round-trips through JSON for the GooglePay order cache.
 */
public class SFOrder {
    private int payType;
    /**
     * Defaults to 1, and the JSON constructor keeps that value when a cached order lacks the key.
     */
    private int orderType = 1;
    private String cpOrderID;
    private String extra;
    private String payNotifyUrl;
    // In minor units (cents), see formatPrice
    private int price;
    private String currency;
    private String productID;
    private String productName;
    private String productDesc;
    /**
     * Also defaults to 1 and survives a missing "quantity" key the same way.
     */
    private int quantity = 1;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    /**
     * Written and read under the JSON key "vip", not "vipLevel"; both directions must keep that
     * key.
     */
    private String vipLevel;
    private long orderTime;
    private SFOrderResult orderResult;

    /**
     * Fields keep their initial values: orderType and quantity are 1, the other numbers 0 and the
     * strings null.
     */
    public SFOrder() {
    }

    /**
     * Missing keys keep the defaults; orderResult stays null when absent.
     */
    public SFOrder(JSONObject json) {
        // Field initialisers have already run, so using the current value as the fallback keeps
        // the defaults: payType 0 and orderType 1.
        payType = json.optInt("payType", payType);
        orderType = json.optInt("orderType", orderType);
        cpOrderID = stringOrNull(json, "cpOrderID");
        extra = stringOrNull(json, "extra");
        payNotifyUrl = stringOrNull(json, "payNotifyUrl");
        // No fallback is given here, so a missing price reads as 0, and the same holds for
        // orderTime.
        price = json.optInt("price");
        currency = stringOrNull(json, "currency");
        productID = stringOrNull(json, "productID");
        productName = stringOrNull(json, "productName");
        productDesc = stringOrNull(json, "productDesc");
        quantity = json.optInt("quantity", quantity);
        roleID = stringOrNull(json, "roleID");
        roleName = stringOrNull(json, "roleName");
        roleLevel = stringOrNull(json, "roleLevel");
        serverID = stringOrNull(json, "serverID");
        serverName = stringOrNull(json, "serverName");
        vipLevel = stringOrNull(json, "vip");
        orderTime = json.optLong("orderTime");
        // optJSONObject returns null both for an absent key and for a value that is not an object,
        // so either case leaves orderResult null.
        JSONObject result = json.optJSONObject("orderResult");
        if (result != null) {
            orderResult = new SFOrderResult();
            orderResult.setOrderID(stringOrNull(result, "orderID"));
            orderResult.setProductID(stringOrNull(result, "productID"));
            orderResult.setRealProductID(stringOrNull(result, "realProductID"));
            orderResult.setOrderResult(stringOrNull(result, "orderResult"));
        }
    }

    /**
     * isNull is true for a missing key and for an explicit JSON null, so both give null rather
     * than the "" or "null" text that optString would return.
     */
    private static String stringOrNull(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Null string fields are left out because put with null removes the key, and the constructor
     * reads them back as null, so the round trip holds.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("payType", payType).put("orderType", orderType).put("cpOrderID", cpOrderID).put("extra", extra)
                    .put("payNotifyUrl", payNotifyUrl).put("price", price).put("currency", currency)
                    .put("productID", productID).put("productName", productName).put("productDesc", productDesc)
                    .put("quantity", quantity).put("roleID", roleID).put("roleName", roleName).put("roleLevel", roleLevel)
                    .put("serverID", serverID).put("serverName", serverName).put("vip", vipLevel).put("orderTime", orderTime);
            if (orderResult != null) {
                // Nested under "orderResult" with the same four keys that the constructor reads.
                json.put("orderResult", new JSONObject().put("orderID", orderResult.getOrderID())
                        .put("productID", orderResult.getProductID()).put("realProductID", orderResult.getRealProductID())
                        .put("orderResult", orderResult.getOrderResult()));
            }
        } catch (JSONException e) {
            // Only thrown for non-finite numbers, which no field can hold
        }
        return json;
    }

    /**
     * The price in major units with two decimals, e.g. 99 -> "0.99".
     */
    public String formatPrice() {
        // Divides by 100.0 and rounds to two places, with Locale.US so the separator is always a
        // dot; e.g. 1999 gives "19.99" and 5 gives "0.05".
        return String.format(Locale.US, "%.2f", price / 100.0);
    }

    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public int getOrderType() { return orderType; }
    public String getCpOrderID() { return cpOrderID; }
    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getPayNotifyUrl() { return payNotifyUrl; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public long getOrderTime() { return orderTime; }
    public void setOrderTime(long orderTime) { this.orderTime = orderTime; }
    public SFOrderResult getOrderResult() { return orderResult; }
    public void setOrderResult(SFOrderResult orderResult) { this.orderResult = orderResult; }
}
