/*
 * Mutable carrier for a payment order that converts to and from the SDK's SFOrder. fromSFOrder
 * builds an Order by copying eighteen SFOrder fields through the setters, and toSFOrder builds a
 * fresh SFOrder from the same eighteen getters, so a round trip keeps those values. The orderType
 * field is in neither copy, so only its own setter changes it, and it stays at 1 on an Order built
 * by fromSFOrder.
 */
package org.cocos2dx.javascript;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;

class Order {
    private String currency;
    private String extra;
    /**
     * Holds the SFOrder's CP order ID; the names differ, but fromSFOrder reads getCpOrderID into
     * it and toSFOrder writes it back through setCpOrderID.
     */
    private String orderId;
    /**
     * Held as a reference; this class never copies the SFOrderResult object, it only passes the
     * same reference along in both conversions.
     */
    private SFOrderResult orderResult;
    private long orderTime;
    /**
     * Defaults to 1 and is neither read nor written by fromSFOrder or toSFOrder, so a value set
     * here is not sent to the SDK order.
     */
    private int orderType = 1;
    private String payNotifyUrl;
    /**
     * Defaults to 1 for an Order made with new; fromSFOrder overwrites it with the SFOrder's pay
     * type.
     */
    private int payType = 1;
    private int price;
    private String productDesc;
    /**
     * Maps to the SFOrder's ProductID, read by fromSFOrder and written by toSFOrder.
     */
    private String productId;
    private String productName;
    /**
     * Defaults to 1 for an Order made with new; fromSFOrder overwrites it with the SFOrder's
     * quantity, even when that value is 0.
     */
    private int quantity = 1;
    private String roleID;
    private String roleLevel;
    private String roleName;
    private String serverID;
    private String serverName;
    private String vipLevel;

    /**
     * Returns null for a null argument, so callers must check the result; otherwise returns a new
     * Order holding the SFOrder's values for every field except orderType, which keeps its default
     * of 1.
     */
    public static Order fromSFOrder(SFOrder sfOrder) {
        if (sfOrder == null) {
            return null;
        }
        Order instance = new Order();
        instance.setPayType(sfOrder.getPayType());
        instance.setOrderId(sfOrder.getCpOrderID());
        instance.setExtra(sfOrder.getExtra());
        instance.setPayNotifyUrl(sfOrder.getPayNotifyUrl());
        instance.setPrice(sfOrder.getPrice());
        instance.setCurrency(sfOrder.getCurrency());
        instance.setProductId(sfOrder.getProductID());
        instance.setProductName(sfOrder.getProductName());
        instance.setProductDesc(sfOrder.getProductDesc());
        instance.setQuantity(sfOrder.getQuantity());
        instance.setRoleID(sfOrder.getRoleID());
        instance.setRoleName(sfOrder.getRoleName());
        instance.setRoleLevel(sfOrder.getRoleLevel());
        instance.setServerID(sfOrder.getServerID());
        instance.setServerName(sfOrder.getServerName());
        instance.setVipLevel(sfOrder.getVipLevel());
        instance.setOrderTime(sfOrder.getOrderTime());
        instance.setOrderResult(sfOrder.getOrderResult());
        return instance;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public SFOrderResult getOrderResult() {
        return this.orderResult;
    }

    public long getOrderTime() {
        return this.orderTime;
    }

    public int getOrderType() {
        return this.orderType;
    }

    public String getPayNotifyUrl() {
        return this.payNotifyUrl;
    }

    public int getPayType() {
        return this.payType;
    }

    public int getPrice() {
        return this.price;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getRoleID() {
        return this.roleID;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerID() {
        return this.serverID;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getVipLevel() {
        return this.vipLevel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderResult(SFOrderResult orderResult) {
        // The reference is stored as is, so later changes to that SFOrderResult object are seen
        // through getOrderResult.
        this.orderResult = orderResult;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Builds a new SFOrder on each call from the current getter values, so reassigning a field
     * here afterwards does not change an SFOrder already returned; orderType is not sent, and
     * there is no null check on any field.
     */
    public SFOrder toSFOrder() {
        SFOrder sfOrder = new SFOrder();
        sfOrder.setPayType(getPayType());
        sfOrder.setCpOrderID(getOrderId());
        sfOrder.setExtra(getExtra());
        sfOrder.setPayNotifyUrl(getPayNotifyUrl());
        sfOrder.setPrice(getPrice());
        sfOrder.setCurrency(getCurrency());
        sfOrder.setProductID(getProductId());
        sfOrder.setProductName(getProductName());
        sfOrder.setProductDesc(getProductDesc());
        sfOrder.setQuantity(getQuantity());
        sfOrder.setRoleID(getRoleID());
        sfOrder.setRoleName(getRoleName());
        sfOrder.setRoleLevel(getRoleLevel());
        sfOrder.setServerID(getServerID());
        sfOrder.setServerName(getServerName());
        sfOrder.setVipLevel(getVipLevel());
        // The long time value is passed on unchanged; no unit conversion happens here.
        sfOrder.setOrderTime(getOrderTime());
        sfOrder.setOrderResult(getOrderResult());
        return sfOrder;
    }
}
