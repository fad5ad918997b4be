/*
 * Holds a user's profile as one mutable record: identity, display data, social counts, currency,
 * level and experience pairs, vehicle and badge lists, and flags for follow, live and host status.
 * Each getter returns its field as stored and each setter overwrites it. No check links related
 * fields, such as an experience value and its next-level threshold. The list getters hand out the
 * stored list itself, so a caller's changes show up here too.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.ArrayList;

public class Profile {
    private int uid;
    /**
     * The field name is capitalized and its setter's parameter is lower-case, which is why the
     * assignment needs no this qualifier.
     */
    private String RoomNotification;//房间公告
    private String nickname;        // 昵称
    /**
     * Plain level, kept apart from richLevel, vip and the experience counters below.
     */
    private int level;
    private int richLevel;
    private int vip;                // VIP等级
    private String avatarUrl;       // 头像地址
    private int followNum;          // 关注数
    private int fansNum;            // 粉丝数
    /**
     * Held as long rather than int, so balances beyond 2147483647 still fit.
     */
    private long virtualCurrency;   // 秀币
    private int gender;             // 性别
    private String uploadUrl;
    /**
     * Each experience field pairs with a next field; nothing here checks that the current value
     * stays below the next one.
     */
    private long vipExp;
    private long nextVipExp;
    private ArrayList<CarInfo> carInfoList;//座驾列表
    /**
     * Capitalized like RoomNotification, and it holds Integer values rather than objects.
     */
    private ArrayList<Integer> BadgeInfoList;//勋章列表

    private long richExp;
    private long nextRichExp;
    private long hostExp;
    private long nextHostExp;

    private int goodNum;//好评率
    /**
     * Under JavaBeans naming the isAttention and setAttention pair exposes this as property
     * attention, not isAttention; the same holds for isLive and isHost.
     */
    private boolean isAttention;//是否已关注
    private boolean isLive;//是否直播
    private boolean isHost;//是否是主播
    /**
     * Kept as a String, so leading zeros and symbols survive.
     */
    private String mobileNo;//电话号码

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public boolean isAttention() {
        return isAttention;
    }

    public void setAttention(boolean attention) {
        isAttention = attention;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRoomNotification() {
        return RoomNotification;
    }

    public void setRoomNotification(String roomNotification) {
        RoomNotification = roomNotification;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public long getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(long virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public long getRichExp() {
        return richExp;
    }

    public void setRichExp(long richExp) {
        this.richExp = richExp;
    }

    public long getNextRichExp() {
        return nextRichExp;
    }

    public void setNextRichExp(long nextRichExp) {
        this.nextRichExp = nextRichExp;
    }

    public long getHostExp() {
        return hostExp;
    }

    public void setHostExp(long hostExp) {
        this.hostExp = hostExp;
    }

    public long getNextHostExp() {
        return nextHostExp;
    }

    public void setNextHostExp(long nextHostExp) {
        this.nextHostExp = nextHostExp;
    }

    public long getVipExp() {
        return vipExp;
    }

    public void setVipExp(long vipExp) {
        this.vipExp = vipExp;
    }

    public long getNextVipExp() {
        return nextVipExp;
    }

    public void setNextVipExp(long nextVipExp) {
        this.nextVipExp = nextVipExp;
    }

    /**
     * Returns the stored ArrayList itself, not a copy; the setter likewise keeps the caller's
     * list, so both sides share one instance.
     */
    public ArrayList<CarInfo> getCarInfoList() {
        return carInfoList;
    }

    public void setCarInfoList(ArrayList<CarInfo> carInfoList) {
        this.carInfoList = carInfoList;
    }

    /**
     * Shares its list with callers in the same way as the vehicle list; a null here means the list
     * was never set.
     */
    public ArrayList<Integer> getBadgeInfoList() {
        return BadgeInfoList;
    }

    public void setBadgeInfoList(ArrayList<Integer> badgeInfoList) {
        BadgeInfoList = badgeInfoList;
    }
}
