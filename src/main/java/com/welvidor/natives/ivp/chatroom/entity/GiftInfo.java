/*
 * Describes one gift: its ids, name, price, image path and file name, several int type codes that
 * pick how it is shown or animated, level values, a description, treasure fields and an optional
 * item list. It is a plain bean of get/set pairs over EntityInfo with no validation, so every
 * field keeps whatever a caller or deserializer stores, and unset numbers read as 0. Java
 * serialization of an instance also serializes the items list, so each GiftItemInfo in it must be
 * Serializable or writing fails with NotSerializableException.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import com.welvidor.natives.ivp.common.bean.EntityInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftInfo extends EntityInfo implements Serializable {

    /**
     * The note ties this id to gift types 1, 2 and 3, but nothing here reads a type before storing
     * it, so it holds whatever is set.
     */
    private int giftId;//类型为1，2,3时，为商城礼物id

    private String giftName;//礼物名字

    private int giftPrice;//礼物积分安全值

    private String giftPath;//礼物图片

    private int giftLocalType;//本地礼物支持类型

    private int giftLocalNum;//本地礼物资源名称

    private int displayType;//	显示类型

    /**
     * Not the same scale as giftCategoryType below. Both use 0 for static and 1 for gif, but here
     * 2 means svga while there 2 means swf, so a renderer must read the field the value was
     * written for.
     */
    private int giftGifType;// 礼物GIF的类型   0：静态; 1：gif; 2: svga;

    private int giftCategoryType;//	礼物类型 0静态图，1gif，2.swf

    private int storeNum;//	商城礼物ID

    private int storeType;// 商城礼物类型

    /**
     * Uses the same 0/1/2 scale as giftCategoryType, with 2 meaning swf.
     */
    private int packageType;//	背包礼物类型	0静态礼物 1gif礼物 2swf格式 （动画效果）

    private int isNewUserGift;

    private String fileName;//for native gif or swf

    private int vipLevel;

    private int richLevel;

    /**
     * Its accessors are getIsTreasure and setIsTreasure rather than isTreasure(), and it defaults
     * to false.
     */
    private boolean isTreasure;
    private int treasureId;
    /**
     * Null until setItems is called. getItems hands back this same list, so a caller that edits it
     * changes the gift.
     */
    private ArrayList<GiftItemInfo> items;

    private int deamonLevel;//流光守护等级要求
    private String desc;


    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public String getGiftPath() {
        return giftPath;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public int getGiftLocalType() {
        return giftLocalType;
    }

    public void setGiftLocalType(int giftLocalType) {
        this.giftLocalType = giftLocalType;
    }

    public int getGiftLocalNum() {
        return giftLocalNum;
    }

    public void setGiftLocalNum(int giftLocalNum) {
        this.giftLocalNum = giftLocalNum;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setGiftGifType(int giftGifType) {
        this.giftGifType = giftGifType;
    }

    public int getGiftGifType() {
        return giftGifType;
    }

    public void setGiftCategoryType(int giftCategoryType) {
        this.giftCategoryType = giftCategoryType;
    }

    public int getGiftCategoryType() {
        return giftCategoryType;
    }

    public void setStoreNum(int storeNum) {
        this.storeNum = storeNum;
    }

    public int getStoreNum() {
        return storeNum;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setItems(ArrayList<GiftItemInfo> items) {
        this.items = items;
    }

    public ArrayList<GiftItemInfo> getItems() {
        return items;
    }


    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public boolean getIsTreasure() {
        return isTreasure;
    }

    public void setIsTreasure(boolean treasure) {
        isTreasure = treasure;
    }

    public int getTreasureId() {
        return treasureId;
    }

    public void setTreasureId(int treasureId) {
        this.treasureId = treasureId;
    }

    public int getIsNewUserGift() {
        return isNewUserGift;
    }

    public void setIsNewUserGift(int isNewUserGift) {
        this.isNewUserGift = isNewUserGift;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDeamonLevel() {
        return deamonLevel;
    }

    public void setDeamonLevel(int deamonLevel) {
        this.deamonLevel = deamonLevel;
    }
}
