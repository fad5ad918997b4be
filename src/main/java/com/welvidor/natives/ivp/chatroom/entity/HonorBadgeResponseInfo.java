/*
 * Carries one honor badge's data: type and icon codes, progress values, gift and event counters,
 * badge id, name, description, gray and light image addresses, start and end times as strings,
 * three int arrays and ranking figures. It is a plain bean of get/set pairs with no logic or
 * validation. BadgeResponse keeps six of these and moves them through a Parcel with Java
 * serialization. Its fields carry no @SerializedName, so Gson's default naming matches JSON keys
 * to field names. With no serialVersionUID declared, adding or removing a field changes the
 * computed one, so serialized bytes from before the change no longer read back.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import java.io.Serializable;

/**
 * 荣誉印信
 */

public class HonorBadgeResponseInfo implements Serializable{
    private int type;
    private int icon;
    private int smallIcon;
    /**
     * Separate from progress at the end of the class. Gson fills each only from a JSON key spelled
     * exactly like the field, so data sent under one name never shows up in the other.
     */
    private double process;
    private int num;
    private int proposeNum;//求婚
    private int kissNum;
    /**
     * Per its note, one counter is shared by three kinds of badge, so what it counts depends on
     * which badge this object describes.
     */
    private int roseNum;//3种印信共用
    private int chariotNum;//爱情战车总数
    private int carNum;//守护天使总数目
    private int carFleetNum;  // 爱情车队总数目
    private  int spiritNum;// ： 玫瑰精灵总数
    private int badgeId ;
    private String badgeName ;
    private String badgeDesc ;
    private String badgeImgGray ;
    private String badgeImgLight ;
    /**
     * Kept as raw strings. Nothing in this class parses or compares them, so format checks and
     * time ordering fall to the caller.
     */
    private String startTime ;
    private String endTime ;
    /**
     * giftNum, giftId and giftLimit are separate arrays with no length check between them, and any
     * of them may be null. Code reading them side by side must check each length before indexing.
     * Their getters return the stored array, so edits by a caller change this object.
     */
    private int[] giftNum ; // giftNum ：礼物数量

    private int[] giftId;
    private int[] giftLimit ;//数量限制
    private int   diffScores ;// 上一名积分差
    private int rankNum ;// 当前排名
    private String roomAttr;   // 房间ID
    private int   scores;        // 积分
    private int carCategoryType;//车辆graycategory
    /**
     * carConsumeCoin and hadConsumeCoin are independent ints, and nothing here computes one from
     * the other or bounds either.
     */
    private int carConsumeCoin;//爱情战车消耗
    private int carCount;//主爱情战车zong
    private int carStatus;//主爱情战车zhuan
    private int hadConsumeCoin;
    /**
     * A double like process, and both default to 0.0 when never set.
     */
    private double progress;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public double getProcess() {
        return process;
    }

    public void setProcess(double process) {
        this.process = process;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getProposeNum() {
        return proposeNum;
    }

    public void setProposeNum(int proposeNum) {
        this.proposeNum = proposeNum;
    }

    public int getKissNum() {
        return kissNum;
    }

    public void setKissNum(int kissNum) {
        this.kissNum = kissNum;
    }

    public int getRoseNum() {
        return roseNum;
    }

    public void setRoseNum(int roseNum) {
        this.roseNum = roseNum;
    }

    public int getChariotNum() {
        return chariotNum;
    }

    public void setChariotNum(int chariotNum) {
        this.chariotNum = chariotNum;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public int getCarFleetNum() {
        return carFleetNum;
    }

    public void setCarFleetNum(int carFleetNum) {
        this.carFleetNum = carFleetNum;
    }

    public int getSpiritNum() {
        return spiritNum;
    }

    public void setSpiritNum(int spiritNum) {
        this.spiritNum = spiritNum;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public String getBadgeDesc() {
        return badgeDesc;
    }

    public void setBadgeDesc(String badgeDesc) {
        this.badgeDesc = badgeDesc;
    }

    public String getBadgeImgGray() {
        return badgeImgGray;
    }

    public void setBadgeImgGray(String badgeImgGray) {
        this.badgeImgGray = badgeImgGray;
    }

    public String getBadgeImgLight() {
        return badgeImgLight;
    }

    public void setBadgeImgLight(String badgeImgLight) {
        this.badgeImgLight = badgeImgLight;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int[] getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int[] giftNum) {
        this.giftNum = giftNum;
    }

    public int[] getGiftId() {
        return giftId;
    }

    public void setGiftId(int[] giftId) {
        this.giftId = giftId;
    }

    public int[] getGiftLimit() {
        return giftLimit;
    }

    public void setGiftLimit(int[] giftLimit) {
        this.giftLimit = giftLimit;
    }

    public int getDiffScores() {
        return diffScores;
    }

    public void setDiffScores(int diffScores) {
        this.diffScores = diffScores;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public String getRoomAttr() {
        return roomAttr;
    }

    public void setRoomAttr(String roomAttr) {
        this.roomAttr = roomAttr;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public int getCarCategoryType() {
        return carCategoryType;
    }

    public void setCarCategoryType(int carCategoryType) {
        this.carCategoryType = carCategoryType;
    }

    public int getCarConsumeCoin() {
        return carConsumeCoin;
    }

    public void setCarConsumeCoin(int carConsumeCoin) {
        this.carConsumeCoin = carConsumeCoin;
    }

    public int getCarCount() {
        return carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }


    public int getHadConsumeCoin() {
        return hadConsumeCoin;
    }

    public void setHadConsumeCoin(int hadConsumeCoin) {
        this.hadConsumeCoin = hadConsumeCoin;
    }


    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
