/*
 * Holds one store product and never changes it. The amount in micros is the price times one
 * million, so a price of 0.99 USD is 990000 micros, which is how the test runner builds it.
 */
package com.lannorio.sdk.vo;

/**
 * A product as the store lists it: display price, currency code and amount in micros.
 */
public class ProductInfo {
    private final String productId;
    private final String price;
    private final String mCurrencyCode;
    private final long mAmountMicros;

    public ProductInfo(String productId, String price, String currencyCode, long amountMicros) {
        this.productId = productId;
        this.price = price;
        this.mCurrencyCode = currencyCode;
        this.mAmountMicros = amountMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public long getmAmountMicros() {
        return mAmountMicros;
    }
}
