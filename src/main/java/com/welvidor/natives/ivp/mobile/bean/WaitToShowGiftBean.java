/*
 * Holds the values for one gift entry: a count and gift id, two name and id pairs, an int timing
 * value, a list of award integers and a begin flag. It does no work of its own: apart from
 * toString, each method is a getter or setter, and the award list is the one field that starts
 * non-null.
 */
package com.welvidor.natives.ivp.mobile.bean;

import java.util.LinkedList;

public class WaitToShowGiftBean {

    private int count;
    private String giftId;
    private String fn;
    private int fi;
    private String tn;
    private int ti;
    private int lianSongTime;
    /**
     * Starts as an empty list so callers can add awards before any setAwardList call; setAwardList
     * swaps in the given list itself, not a copy.
     */
    private LinkedList<Integer> awardList = new LinkedList<Integer>();
    /**
     * Read through isBegin and written through setBegin, following the JavaBeans naming for
     * booleans.
     */
    private boolean isBegin;

    public boolean isBegin() {
        return isBegin;
    }

    public void setBegin(boolean begin) {
        isBegin = begin;
    }

    public LinkedList<Integer> getAwardList() {
        return awardList;
    }

    public void setAwardList(LinkedList<Integer> awardList) {
        this.awardList = awardList;
    }

    public int getLianSongTime() {
        return lianSongTime;
    }

    public void setLianSongTime(int lianSongTime) {
        this.lianSongTime = lianSongTime;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public int getFi() {
        return fi;
    }

    public void setFi(int fi) {
        this.fi = fi;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public int getTi() {
        return ti;
    }

    public void setTi(int ti) {
        this.ti = ti;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    /**
     * Includes awardList through its own toString but leaves out the begin flag.
     */
    @Override
    public String toString() {
        return "WaitToShowGiftBean{" +
                "count=" + count +
                ", giftId='" + giftId + '\'' +
                ", fn='" + fn + '\'' +
                ", fi=" + fi +
                ", tn='" + tn + '\'' +
                ", ti=" + ti +
                ", lianSongTime=" + lianSongTime +
                ", awardList=" + awardList +
                '}';
    }
}
