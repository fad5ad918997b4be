/*
 * One gift item: a name, a count and an int type code, with plain accessors and a toString that
 * lists all three.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class FoundGiftDetailBean {
    private String stuffName;
    /**
     * Both int fields default to 0 when unset, so an entry with no count reads as zero items
     * rather than null.
     */
    private int stuffNums;
    private int stuffType;

    public int getStuffType() {
        return stuffType;
    }

    public void setStuffType(int stuffType) {
        this.stuffType = stuffType;
    }

    public String getStuffName() {
        return stuffName;
    }

    public void setStuffName(String stuffName) {
        this.stuffName = stuffName;
    }

    public int getStuffNums() {
        return stuffNums;
    }

    public void setStuffNums(int stuffNums) {
        this.stuffNums = stuffNums;
    }

    @Override
    public String toString() {
        return "FoundGiftDetailBean{" +
                "stuffName='" + stuffName + '\'' +
                ", stuffNums=" + stuffNums +
                ", stuffType=" + stuffType +
                '}';
    }
}
