/*
 * Holds the outcome of one purchase: product, order id, purchase time and expiry details.
 */
package com.lanmera.sdk.sdk.pay;

/**
 * 支付结果
 */
public class PayResult {

    public String productId;

    public long purchaseTime;
    public String orderId;
    public boolean expireValid;
    public long expireTime;
    public PayResult(String pid) {
        productId = pid;
    }
    public PayResult() {
    }
}
