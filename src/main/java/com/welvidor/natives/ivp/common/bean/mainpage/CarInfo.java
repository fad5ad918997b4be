/*
 * Serializable record of one vehicle item, built through one of two constructors that differ only
 * in whether isGuard is passed. Six of the seven fields have package-private access. Same-package
 * code can therefore read or change them directly, without going through the setters.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

/**
 * 载具信息
 */

public class CarInfo implements Serializable {
    int carSn;
    String carName;
    /**
     * Only expireTime is private; the other fields can be reached directly from within the
     * package.
     */
    private String expireTime;
    boolean isUse;
    int typeLevel;
    /**
     * isLock is a String rather than a boolean like isUse and isGuard, so callers compare its text
     * instead of testing a flag.
     */
    String isLock;
    boolean isGuard;

    /**
     * This constructor leaves isGuard at its default of false.
     */
    public CarInfo(int carSn, String carName, String expireTime, boolean isUse, int typeLevel, String isLock) {
        this.carSn = carSn;
        this.carName = carName;
        this.expireTime = expireTime;
        this.isUse = isUse;
        this.typeLevel = typeLevel;
        this.isLock = isLock;
    }
    public CarInfo(int carSn, String carName, String expireTime, boolean isUse, int typeLevel, String isLock, boolean isGuard) {
        this.carSn = carSn;
        this.carName = carName;
        this.expireTime = expireTime;
        this.isUse = isUse;
        this.typeLevel = typeLevel;
        this.isLock = isLock;
        this.isGuard = isGuard;
    }

    public int getCarSn() {
        return carSn;
    }

    public void setCarSn(int carSn) {
        this.carSn = carSn;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * The boolean accessors follow property style: isUse()/setUse() back the field isUse, and
     * isGuard()/setGuard() back isGuard.
     */
    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getTypeLevel() {
        return typeLevel;
    }

    public void setTypeLevel(int typeLevel) {
        this.typeLevel = typeLevel;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public boolean isGuard() {
        return isGuard;
    }

    public void setGuard(boolean guard) {
        isGuard = guard;
    }
}
