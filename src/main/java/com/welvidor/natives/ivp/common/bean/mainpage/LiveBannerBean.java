/*
 * A banner slot that stores an int type code and three payloads side by side: a business image
 * URL, a LiveBannerAdBean and a LiveHostBean. No code here ties the type to a payload or checks
 * that exactly one payload is set. A caller that reads a payload should therefore check both the
 * type and the payload for null.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

public class LiveBannerBean implements Serializable {
    /**
     * The three codes are distinct, from 1 to 3. An unset type reads 0, which matches none of
     * them.
     */
    public static final int TYPE_AD = 1;
    public static final int TYPE_HOST = 2;
    public static final int TYPE_BUSINESS = 3;
    private int type;
    private String businessImgUrl;
    private LiveBannerAdBean advertisement;
    private LiveHostBean emcee;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBusinessImgUrl() {
        return businessImgUrl;
    }

    public void setBusinessImgUrl(String businessImgUrl) {
        this.businessImgUrl = businessImgUrl;
    }

    public LiveBannerAdBean getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(LiveBannerAdBean advertisement) {
        this.advertisement = advertisement;
    }

    public LiveHostBean getEmcee() {
        return emcee;
    }

    public void setEmcee(LiveHostBean emcee) {
        this.emcee = emcee;
    }

    /**
     * The nested beans print through their own toString; a null payload prints as null.
     */
    @Override
    public String toString() {
        return "LiveBannerBean{" +
                "type=" + type +
                ", businessImgUrl='" + businessImgUrl + '\'' +
                ", advertisement=" + advertisement +
                ", emcee=" + emcee +
                '}';
    }
}
