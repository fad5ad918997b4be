/*
 * Holds a response parsed by Gson: a list of activity badges, a badge response, four fan ranking
 * lists (hour, day, week, month) and four matching int arrays. The JSON keys differ from the field
 * names and are mapped through @SerializedName. Instances are Parcelable, so they can be passed
 * between Android components. writeToParcel and the Parcel constructor must keep exactly the same
 * field order, because a Parcel is read back by position and has no names.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HonorResponseInfo implements Parcelable {

    /**
     * Parsing depends on the annotation strings, not the Java names, so a field can be renamed
     * safely but changing a key string breaks parsing.
     */
    @SerializedName("activityBadges")
    private List<HonorBadgeResponseInfo> honorBadgeInfoList;
    @SerializedName("emceeBadges")
    private BadgeResponse badgeResponse;
    @SerializedName("hourRank")
    private List<FansRankResponseInfo> hourRankList;
    @SerializedName("dayRank")
    private List<FansRankResponseInfo> dayRankList;
    @SerializedName("monthRank")
    private List<FansRankResponseInfo> monthRankList;
    @SerializedName("weekRank")
    private List<FansRankResponseInfo> weekRankList;
    @SerializedName("hourData")
    private int[] hourDataList;
    @SerializedName("weekData")
    private int[] weekDataList;
    @SerializedName("monthData")
    private int[] monthDataList;
    @SerializedName("dayData")
    private int[] dayDataList;

    public List<HonorBadgeResponseInfo> getHonorBadgeInfoList() {
        return honorBadgeInfoList;
    }

    public void setHonorBadgeInfoList(List<HonorBadgeResponseInfo> honorBadgeInfoList) {
        this.honorBadgeInfoList = honorBadgeInfoList;
    }

    public BadgeResponse getBadgeResponse() {
        return badgeResponse;
    }

    public void setBadgeResponse(BadgeResponse badgeResponse) {
        this.badgeResponse = badgeResponse;
    }

    public List<FansRankResponseInfo> getHourRankList() {
        return hourRankList;
    }

    public void setHourRankList(List<FansRankResponseInfo> hourRankList) {
        this.hourRankList = hourRankList;
    }

    public List<FansRankResponseInfo> getDayRankList() {
        return dayRankList;
    }

    public void setDayRankList(List<FansRankResponseInfo> dayRankList) {
        this.dayRankList = dayRankList;
    }

    public List<FansRankResponseInfo> getMonthRankList() {
        return monthRankList;
    }

    public void setMonthRankList(List<FansRankResponseInfo> monthRankList) {
        this.monthRankList = monthRankList;
    }

    public List<FansRankResponseInfo> getWeekRankList() {
        return weekRankList;
    }

    public void setWeekRankList(List<FansRankResponseInfo> weekRankList) {
        this.weekRankList = weekRankList;
    }

    public int[] getHourDataList() {
        return hourDataList;
    }

    public void setHourDataList(int[] hourDataList) {
        this.hourDataList = hourDataList;
    }

    public int[] getWeekDataList() {
        return weekDataList;
    }

    public void setWeekDataList(int[] weekDataList) {
        this.weekDataList = weekDataList;
    }

    public int[] getMonthDataList() {
        return monthDataList;
    }

    public void setMonthDataList(int[] monthDataList) {
        this.monthDataList = monthDataList;
    }

    public int[] getDayDataList() {
        return dayDataList;
    }

    public void setDayDataList(int[] dayDataList) {
        this.dayDataList = dayDataList;
    }

    @Override
    public String toString() {
        // The int arrays go through Arrays.toString, because concatenating an array directly
        // prints only its type and hash; a null array prints as "null".
        return "HonorResponseInfo{" +
                "honorBadgeInfoList=" + honorBadgeInfoList +
                ", badgeResponse=" + badgeResponse +
                ", hourRankList=" + hourRankList +
                ", dayRankList=" + dayRankList +
                ", monthRankList=" + monthRankList +
                ", weekRankList=" + weekRankList +
                ", hourDataList=" + Arrays.toString(hourDataList) +
                ", weekDataList=" + Arrays.toString(weekDataList) +
                ", monthDataList=" + Arrays.toString(monthDataList) +
                ", dayDataList=" + Arrays.toString(dayDataList) +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: the rank lists go hour,
        // day, month, week, but the int arrays go hour, week, month, day.
        dest.writeList(this.honorBadgeInfoList);
        dest.writeParcelable(this.badgeResponse, flags);
        dest.writeList(this.hourRankList);
        dest.writeList(this.dayRankList);
        dest.writeList(this.monthRankList);
        dest.writeList(this.weekRankList);
        // writeIntArray writes the length and then the elements; a null array is written as length
        // -1, and createIntArray turns that back into null.
        dest.writeIntArray(this.hourDataList);
        dest.writeIntArray(this.weekDataList);
        dest.writeIntArray(this.monthDataList);
        dest.writeIntArray(this.dayDataList);
    }

    /**
     * Leaves every field null until the setters or a deserializer fill them.
     */
    public HonorResponseInfo() {
    }

    protected HonorResponseInfo(Parcel in) {
        // Each list is allocated before readList appends into it, so after unparcelling all five
        // list fields are non-null, even where the sender's lists were null.
        this.honorBadgeInfoList = new ArrayList<HonorBadgeResponseInfo>();
        in.readList(this.honorBadgeInfoList, HonorBadgeResponseInfo.class.getClassLoader());
        // The element types' class loaders let Parcel find and build the Parcelable classes stored
        // in the lists.
        this.badgeResponse = in.readParcelable(BadgeResponse.class.getClassLoader());
        this.hourRankList = new ArrayList<FansRankResponseInfo>();
        in.readList(this.hourRankList, FansRankResponseInfo.class.getClassLoader());
        this.dayRankList = new ArrayList<FansRankResponseInfo>();
        in.readList(this.dayRankList, FansRankResponseInfo.class.getClassLoader());
        this.monthRankList = new ArrayList<FansRankResponseInfo>();
        in.readList(this.monthRankList, FansRankResponseInfo.class.getClassLoader());
        this.weekRankList = new ArrayList<FansRankResponseInfo>();
        in.readList(this.weekRankList, FansRankResponseInfo.class.getClassLoader());
        this.hourDataList = in.createIntArray();
        this.weekDataList = in.createIntArray();
        this.monthDataList = in.createIntArray();
        this.dayDataList = in.createIntArray();
    }

    /**
     * Android looks this field up by name to rebuild instances. createFromParcel delegates to the
     * protected constructor, and newArray supports arrays of this type.
     */
    public static final Parcelable.Creator<HonorResponseInfo> CREATOR = new Parcelable.Creator<HonorResponseInfo>() {
        @Override
        public HonorResponseInfo createFromParcel(Parcel source) {
            return new HonorResponseInfo(source);
        }

        @Override
        public HonorResponseInfo[] newArray(int size) {
            return new HonorResponseInfo[size];
        }
    };
}
