/*
 * Mutable holder that the game fills through setters to describe one purchase: product name, code
 * and count, the price in fen, and the game's own order id and extra string. No setter checks its
 * input, so null, empty, zero or negative values are kept as given.
 */
package com.meta.android.mpg.payment.model;

/**
 * The order the game asks to pay for. Prices are in fen (1/100 yuan).
 */
public class PayInfo {

    private String productName;
    private String productCode;
    /**
     * Stays 0 until setProductCount is called.
     */
    private int productCount;
    /**
     * In fen: 600 is 6.00 yuan. As an int it can hold at most 2147483647 fen.
     */
    private int price;
    /**
     * cpOrderId and cpExtra are stored exactly as the game passes them.
     */
    private String cpOrderId;
    private String cpExtra;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public void setCpExtra(String cpExtra) {
        this.cpExtra = cpExtra;
    }
}
