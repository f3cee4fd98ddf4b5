package com.meta.android.mpg.payment.bean;

/**
 * A voucher in the voucher lists. obtainStatus: 1 received, 2 claimable, 3 locked. value or cut is
 * the discount, total the least order amount; all amounts in fen.
 */
public class VoucherBean {

    private String id;
    private String propId;
    private String name;
    private String validity;
    private int value;
    private int cut;
    private int total;
    private int price;
    private int priceType;
    private int obtainStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPropId() {
        return propId;
    }

    public String getName() {
        return name;
    }

    public String getValidity() {
        return validity;
    }

    public int getValue() {
        return value;
    }

    public int getCut() {
        return cut;
    }

    public int getTotal() {
        return total;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getObtainStatus() {
        return obtainStatus;
    }

    public void setObtainStatus(int obtainStatus) {
        this.obtainStatus = obtainStatus;
    }
}
