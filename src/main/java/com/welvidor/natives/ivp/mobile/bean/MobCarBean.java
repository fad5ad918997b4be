/*
 * Serializable data holder for a car item: id, name, description, remark, a buy-detail string and
 * whether it can be bought, each with a getter and setter.
 */
package com.welvidor.natives.ivp.mobile.bean;

import java.io.Serializable;

/**
 * All fields are primitives or strings, so instances can go through Java serialization as they
 * are.
 */
public class MobCarBean implements Serializable {
    private boolean canBuy;
    private String carName;
    private String remark;
    private String buyDeatilStr;
    private String carDesc;
    private int carId;
    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getBuyDeatilStr() {
        return buyDeatilStr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBuyDeatilStr(String buyDeatilStr) {
        this.buyDeatilStr = buyDeatilStr;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }


    public boolean isCanBuy() {
        return canBuy;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

}
