/*
 * Holds two groups of duration figures, one whose fields start with m and one whose fields start
 * with pc. Each group has an hour and minute pair for a total and a day count, and the m group has
 * one more hour and minute pair. The accessors capitalize the m prefix (getMAllTimeHour), so tools
 * that derive property names from accessors see names that differ from the field names.
 */
package com.welvidor.natives.ivp.common.bean;

public class LiveDurationResponse {

    /**
     * Hours and minutes are separate ints, and nothing here normalizes them, so a sender that
     * sends minute 90 with hour 0 is stored that way rather than as hour 1 and minute 30.
     */
    private int mAllTimeHour;
    private int mAllTimeMinute;
    /**
     * This is a day count with no hour and minute pair of its own.
     */
    private int mValidDay;
    /**
     * This is the second hour and minute pair in the m group; the pc group has no counterpart for
     * it.
     */
    private int mValiedTimeHour;
    private int mValiedTimeMinute;
    /**
     * The pc group mirrors the first m pair and the m day count.
     */
    private int pcAllTimeHour;
    private int pcAllTimeMinute;
    private int pcValidDay;

    public int getMAllTimeHour() {
        return mAllTimeHour;
    }

    public void setMAllTimeHour(int mAllTimeHour) {
        this.mAllTimeHour = mAllTimeHour;
    }

    public int getMAllTimeMinute() {
        return mAllTimeMinute;
    }

    public void setMAllTimeMinute(int mAllTimeMinute) {
        this.mAllTimeMinute = mAllTimeMinute;
    }

    public int getMValidDay() {
        return mValidDay;
    }

    public void setMValidDay(int mValidDay) {
        this.mValidDay = mValidDay;
    }

    public int getMValiedTimeHour() {
        return mValiedTimeHour;
    }

    public void setMValiedTimeHour(int mValiedTimeHour) {
        this.mValiedTimeHour = mValiedTimeHour;
    }

    public int getMValiedTimeMinute() {
        return mValiedTimeMinute;
    }

    public void setMValiedTimeMinute(int mValiedTimeMinute) {
        this.mValiedTimeMinute = mValiedTimeMinute;
    }

    public int getPcAllTimeHour() {
        return pcAllTimeHour;
    }

    public void setPcAllTimeHour(int pcAllTimeHour) {
        this.pcAllTimeHour = pcAllTimeHour;
    }

    public int getPcAllTimeMinute() {
        return pcAllTimeMinute;
    }

    public void setPcAllTimeMinute(int pcAllTimeMinute) {
        this.pcAllTimeMinute = pcAllTimeMinute;
    }

    public int getPcValidDay() {
        return pcValidDay;
    }

    public void setPcValidDay(int pcValidDay) {
        this.pcValidDay = pcValidDay;
    }

    /**
     * toString lists all eight fields in declaration order.
     */
    @Override
    public String toString() {
        return "LiveDurationResponse{" +
                "mAllTimeHour=" + mAllTimeHour +
                ", mAllTimeMinute=" + mAllTimeMinute +
                ", mValidDay=" + mValidDay +
                ", mValiedTimeHour=" + mValiedTimeHour +
                ", mValiedTimeMinute=" + mValiedTimeMinute +
                ", pcAllTimeHour=" + pcAllTimeHour +
                ", pcAllTimeMinute=" + pcAllTimeMinute +
                ", pcValidDay=" + pcValidDay +
                '}';
    }
}
