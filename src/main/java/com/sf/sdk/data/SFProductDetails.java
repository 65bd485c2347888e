/*
 * A write-only description of one store product, filled through setters and then serialised by
 * Gson, which reads the private fields directly.
 */
package com.sf.sdk.data;

/**
 * A store product sent to the game through Gson: field names are the JSON keys.
 */
public class SFProductDetails {
    // In currency units
    private float price;
    /**
     * Kept next to price, since the price alone carries no unit.
     */
    private String currency;
    private String productId;
    // "inapp" or "subs"
    private String productType;
    /**
     * name and title are set separately, and both reach the game.
     */
    private String name;
    private String title;
    private String description;

    public void setPrice(float price) { this.price = price; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductType(String productType) { this.productType = productType; }
    public void setName(String name) { this.name = name; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
}
