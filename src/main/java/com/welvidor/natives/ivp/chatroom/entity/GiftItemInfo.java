/*
 * One item of a gift pack or treasure box, with its name, count, kind, pack kind and an optional
 * icon file. Its id comes from EntityInfo. Every field of its own is a primitive or a String, so
 * serializing a holder such as GiftInfo needs nothing more.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import com.welvidor.natives.ivp.common.bean.EntityInfo;

import java.io.Serializable;

/**
 * 礼包/宝箱里的一件物品（stuffSn、stuffName、stuffType、stuffNums）。GiftInfo is Serializable and
 * holds these in items, so this class is too.
 */
public class GiftItemInfo extends EntityInfo implements Serializable {
    private String name;
    /**
     * No range check: zero or a negative count is stored as given.
     */
    private int num;
    private int type;//stuffType
    private int packageType;
    private String fileName;//图标文件名，为空时按type取图

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
