/*
 * Carries two ints and a string, set either together through the three-argument constructor or one
 * at a time through the setters.
 */
package com.welvidor.natives.ivp.mobile.bean;

public class TalkToBean {

    private int mCurTi;
    private String mCurTn;
    private int mCurLevel;

    /**
     * Leaves the fields at 0, null and 0 until the setters are called.
     */
    public TalkToBean() {
    }

    public TalkToBean(int mCurTi, String mCurTn, int mCurLevel) {
        this.mCurTi = mCurTi;
        this.mCurTn = mCurTn;
        this.mCurLevel = mCurLevel;
    }

    public int getmCurTi() {
        return mCurTi;
    }

    public void setmCurTi(int mCurTi) {
        this.mCurTi = mCurTi;
    }

    public String getmCurTn() {
        return mCurTn;
    }

    public void setmCurTn(String mCurTn) {
        this.mCurTn = mCurTn;
    }

    public int getmCurLevel() {
        return mCurLevel;
    }

    public void setmCurLevel(int mCurLevel) {
        this.mCurLevel = mCurLevel;
    }

    /**
     * Prints mCurTn without quotes, so a null value shows as the bare word null.
     */
    @Override
    public String toString() {
        return "TalkToBean{" +
                "mCurTi=" + mCurTi +
                ", mCurTn=" + mCurTn +
                ", mCurLevel=" + mCurLevel +
                '}';
    }
}
