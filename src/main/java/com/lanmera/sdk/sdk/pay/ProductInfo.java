/*
 * Describes one store product; text fields default to empty strings and type defaults to in-app.
 */
package com.lanmera.sdk.sdk.pay;

/**
 * 商品信息
 */
public class ProductInfo {

    public static final int TYPE_INAPP = 1;
    public static final int TYPE_SUB = 2;
    /**
     * Bitwise OR of both type flags, so it equals 3.
     */
    public static final int ENTITLED = TYPE_INAPP | TYPE_SUB;

    public String id = "";
    public String name = "";
    public String desc = "";
    public String price = "";
    public String priceCurrencyCode = "";
    public int type = TYPE_INAPP;
}
