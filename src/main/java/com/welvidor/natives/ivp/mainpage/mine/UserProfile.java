/*
 * Serializable holder for one user's profile as shown on the profile tab, with a plain getter and
 * setter for each field and no checks. MineFragment fills it from the profile JSON, settings
 * results and coin exchanges, and reads it back to draw views and build screen extras. The two
 * list fields are null until set; MineFragment sets empty lists before the first load.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import com.welvidor.natives.ivp.common.bean.mainpage.CarInfo;

import java.io.Serializable;
import java.util.ArrayList;

class UserProfile implements Serializable {
	/**
	 * Set from the stored user id on resume, not from the profile JSON.
	 */
	private int accountId;
	private String notice;
	private String nickname;
	private int level;
	private int richLevel;
	private int vipLevel;
	private String avatarUrl;
	private int followingNum;
	private int followedNum;
	/**
	 * familyNum and familyId change only when the response contains familyRoleInfo.
	 */
	private int familyNum;
	private int familyId;
	/**
	 * coin mirrors the balance that MineFragment also writes to the stored user info; conch is
	 * changed by the exchange dialog.
	 */
	private long coin;
	private long conch;
	private int gender;
	/**
	 * Passed to the settings screen as an extra.
	 */
	private String uploadUrl;
	/**
	 * Each next threshold here and below equals its current value when the server reports -1,
	 * because parseProfile copies the current value in that case.
	 */
	private long levelAmount;
	private long nextLevelAmount;
	private long levelScore;
	private long nextLevelScore;
	private boolean muted;
	private boolean authenticated;
	private boolean liveOn;
	private long currCharmValue;
	private long nextCharmValue;
	private long vipChargeAmt;
	private long nextVipChargeAmt;
	private int charmLevel;
	/**
	 * 0 means there is no good number, and MineFragment then shows the account id; otherwise it
	 * picks an icon by whether the number is below 10000.
	 */
	private int goodNum;
	private ArrayList<CarInfo> carInfoList;
	/**
	 * Badge ids parsed from a comma-separated string and passed unchanged to the badge list
	 * screen.
	 */
	private ArrayList<Integer> badgeIds;
	/**
	 * Filled with optString, so a missing key gives an empty string rather than null.
	 */
	private String mobileNo;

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

	public boolean isLiveOn() {
		return liveOn;
	}

	public void setLiveOn(boolean liveOn) {
		this.liveOn = liveOn;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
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

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getFollowingNum() {
		return followingNum;
	}

	public void setFollowingNum(int followingNum) {
		this.followingNum = followingNum;
	}

	public int getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(int followedNum) {
		this.followedNum = followedNum;
	}

	public int getFamilyNum() {
		return familyNum;
	}

	public void setFamilyNum(int familyNum) {
		this.familyNum = familyNum;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public long getCoin() {
		return coin;
	}

	public void setCoin(long coin) {
		this.coin = coin;
	}

	public long getConch() {
		return conch;
	}

	public void setConch(long conch) {
		this.conch = conch;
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

	public long getLevelAmount() {
		return levelAmount;
	}

	public void setLevelAmount(long levelAmount) {
		this.levelAmount = levelAmount;
	}

	public long getNextLevelAmount() {
		return nextLevelAmount;
	}

	public void setNextLevelAmount(long nextLevelAmount) {
		this.nextLevelAmount = nextLevelAmount;
	}

	public long getLevelScore() {
		return levelScore;
	}

	public void setLevelScore(long levelScore) {
		this.levelScore = levelScore;
	}

	public long getNextLevelScore() {
		return nextLevelScore;
	}

	public void setNextLevelScore(long nextLevelScore) {
		this.nextLevelScore = nextLevelScore;
	}

	public int getCharmLevel() {
		return charmLevel;
	}

	public void setCharmLevel(int charmLevel) {
		this.charmLevel = charmLevel;
	}

	public long getCurrCharmValue() {
		return currCharmValue;
	}

	public void setCurrCharmValue(long currCharmValue) {
		this.currCharmValue = currCharmValue;
	}

	public long getNextCharmValue() {
		return nextCharmValue;
	}

	public void setNextCharmValue(long nextCharmValue) {
		this.nextCharmValue = nextCharmValue;
	}

	public long getVipChargeAmt() {
		return vipChargeAmt;
	}

	public void setVipChargeAmt(long vipChargeAmt) {
		this.vipChargeAmt = vipChargeAmt;
	}

	public long getNextVipChargeAmt() {
		return nextVipChargeAmt;
	}

	public void setNextVipChargeAmt(long nextVipChargeAmt) {
		this.nextVipChargeAmt = nextVipChargeAmt;
	}

	public ArrayList<CarInfo> getCarInfoList() {
		return carInfoList;
	}

	public void setCarInfoList(ArrayList<CarInfo> carInfoList) {
		this.carInfoList = carInfoList;
	}

	public ArrayList<Integer> getBadgeIds() {
		return badgeIds;
	}

	public void setBadgeIds(ArrayList<Integer> badgeIds) {
		this.badgeIds = badgeIds;
	}

}
