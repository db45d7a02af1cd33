/*
 * Copies the fields of a billing TransactionDetails into an immutable value, so callers read plain
 * strings and numbers instead of the billing library's types.
 */
package com.facebook.adx.inapp.model;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * One purchase or subscription as the billing client reported it.
 */
public class Purchase {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;

    public Purchase(TransactionDetails details) {
        productId = details.productId;
        orderId = details.orderId;
        purchaseToken = details.purchaseToken;
        // A missing purchase date becomes 0 rather than null.
        purchaseTime = details.purchaseTime == null ? 0 : details.purchaseTime.getTime();
        // The state enum is kept as its ordinal, so the meaning of each int follows the enum's
        // declaration order.
        purchaseState = details.purchaseInfo.purchaseData.purchaseState.ordinal();
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
