/*
 * Holds the product a pay request buys; XASdkPay reads only productId.
 */
package com.lanmera.sdk.sdk.pay;

/**
 * 支付参数
 */
public class PayParams {
    public String productId;
    public String productName;
    public long price;
}
