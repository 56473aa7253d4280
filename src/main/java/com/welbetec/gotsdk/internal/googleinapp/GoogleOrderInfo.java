/*
 * Mutable holder that gathers one purchase's state as the payment flow fills it in: the game's
 * order request, the server-side order number, the Play product details and price, and finally the
 * Play Purchase. Every field starts null and is set only through its setter. Nothing here checks
 * that the parts agree, for example that productId matches skuDetails.
 */
package com.welbetec.gotsdk.internal.googleinapp;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * One purchase as it moves through the Google flow: the game's order, the Gaea order number, the
 * product details and, once paid, the Google purchase.
 */
public class GoogleOrderInfo {
    private String productId;
    private GaeaGameOrderInfo orderInfo;
    private Purchase purchase;
    private String gaeaOrderNo;
    private SkuDetails skuDetails;
    /**
     * Kept as strings, so the amount is neither parsed nor rounded here; it pairs with
     * priceCurrency.
     */
    private String priceAmount;
    private String priceCurrency;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public GaeaGameOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(GaeaGameOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getGaeaOrderNo() {
        return gaeaOrderNo;
    }

    public void setGaeaOrderNo(String gaeaOrderNo) {
        this.gaeaOrderNo = gaeaOrderNo;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }
}
