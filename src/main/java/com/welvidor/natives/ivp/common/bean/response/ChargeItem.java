/*
 * Holds one charge option. Five payment values are bound by @SerializedName to the numbered JSON
 * keys "1", "2", "3", "4" and "6". curType, iconResourceId and curTypeInt have no key binding and
 * get their values through their setters or by field name. Lists of these objects are carried by
 * ChargeTypeResponseBean.
 */
package com.welvidor.natives.ivp.common.bean.response;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class ChargeItem {
    /**
     * For Gson, the annotation fixes this field's key as "1" whatever field naming policy is set,
     * and JSON keys that match no field are skipped.
     */
    @SerializedName("1")
    private String zfbPay;
    @SerializedName("2")
    private String wxPay;
    @SerializedName("3")
    private String bankPay;
    @SerializedName("4")
    private String phonePay;
    @SerializedName("6")
    private String qCoinPay;

    /**
     * No numbered key fills this or the two ints below, so this String reads null and the ints
     * read 0 until set.
     */
    private String curType;
    private int iconResourceId;
    private int curTypeInt;

    public int getCurTypeInt() {
        return curTypeInt;
    }

    public void setCurTypeInt(int curTypeInt) {
        this.curTypeInt = curTypeInt;
    }

    public String getCurType() {
        return curType;
    }

    public void setCurType(String curType) {
        this.curType = curType;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public String getZfbPay() {
        return zfbPay;
    }

    public void setZfbPay(String zfbPay) {
        this.zfbPay = zfbPay;
    }

    public String getWxPay() {
        return wxPay;
    }

    public void setWxPay(String wxPay) {
        this.wxPay = wxPay;
    }

    public String getBankPay() {
        return bankPay;
    }

    public void setBankPay(String bankPay) {
        this.bankPay = bankPay;
    }

    public String getPhonePay() {
        return phonePay;
    }

    public void setPhonePay(String phonePay) {
        this.phonePay = phonePay;
    }

    /**
     * The lowercase q keeps the JavaBeans property name as qCoinPay, equal to the field. A getter
     * named getQCoinPay would give QCoinPay, because Introspector leaves a name unchanged when its
     * first two letters are capitals.
     */
    public String getqCoinPay() {
        return qCoinPay;
    }

    public void setqCoinPay(String qCoinPay) {
        this.qCoinPay = qCoinPay;
    }

    @Override
    public String toString() {
        // Null Strings print inside the quotes, e.g. zfbPay='null', and unset ints print as 0.
        return "ChargeItem{" +
                "zfbPay='" + zfbPay + '\'' +
                ", wxPay='" + wxPay + '\'' +
                ", bankPay='" + bankPay + '\'' +
                ", phonePay='" + phonePay + '\'' +
                ", qCoinPay='" + qCoinPay + '\'' +
                ", curType='" + curType + '\'' +
                ", iconResourceId=" + iconResourceId +
                ", curTypeInt=" + curTypeInt +
                '}';
    }
}
