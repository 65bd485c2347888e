/*
 * Holds the reply to order creation: the SDK's order id, the game's product id, the store product
 * id and the result text. SFOrder stores and restores it under the same four keys.
 */
package com.sf.sdk.data;

/**
 * The server's answer to /order/create. Sent to the game through Gson: field names are the JSON keys.
 */
public class SFOrderResult {
    // Local order id of the SDK
    private String orderID;
    private String productID;
    // Google Play product id
    private String realProductID;
    /**
     * Kept as plain text; nothing here parses it.
     */
    private String orderResult;

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getRealProductID() { return realProductID; }
    public void setRealProductID(String realProductID) { this.realProductID = realProductID; }
    public String getOrderResult() { return orderResult; }
    public void setOrderResult(String orderResult) { this.orderResult = orderResult; }
}
