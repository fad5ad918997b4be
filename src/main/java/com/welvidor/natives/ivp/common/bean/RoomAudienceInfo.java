/*
 * Extends RoomMemberInfo with a badge id string, a car id and a type code.
 */
package com.welvidor.natives.ivp.common.bean;

import com.google.gson.annotations.SerializedName;

public class RoomAudienceInfo extends RoomMemberInfo {
    /**
     * SerializedName fixes the Gson JSON keys for badgeIds and car. type has no annotation, so
     * Gson uses its field name as the key.
     */
    @SerializedName("badgeIds")
    private String badgeIds;
    @SerializedName("car")
    private int    car;// 车id
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBadgeIds() {
        return badgeIds;
    }

    public void setBadgeIds(String badgeIds) {
        this.badgeIds = badgeIds;
    }

    public int getCar() {
        return car;
    }

    public void setCar(int car) {
        this.car = car;
    }
}
