/*
 * Holds one gift pack as Gson fills it from a pack list reply. Only obtainStatus and code have
 * setters, so they are the only fields that can change after parsing.
 */
package com.meta.android.mpg.payment.bean;

/**
 * A gift pack in the pack lists. obtainStatus: 1 received, 2 claimable. Prices are in fen.
 */
public class Pack {

    private String propId;
    private String name;
    private String validity;
    private String propDesc;
    /**
     * Stays 0 when the JSON has no obtainStatus, which is neither of the two statuses listed
     * above.
     */
    private int obtainStatus;
    /**
     * In fen, so 600 means 6.00 yuan.
     */
    private int price;
    private int priceType;
    /**
     * Null until the reply or setCode supplies it.
     */
    private String code;

    public String getPropId() {
        return propId;
    }

    public String getName() {
        return name;
    }

    public String getValidity() {
        return validity;
    }

    public String getPropDesc() {
        return propDesc;
    }

    public int getObtainStatus() {
        return obtainStatus;
    }

    public void setObtainStatus(int obtainStatus) {
        this.obtainStatus = obtainStatus;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
