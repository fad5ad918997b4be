/*
 * Summarizes a user's progress: text totals for daily, game and gift activity and an overall
 * total, plus the current level. It also holds what the next level offers in props and skill, and
 * a prize with its description, status and type. The fields are set and read without checks.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class SummaryResponse {
    /**
     * daily, game, gift and total are Strings while the level and prize fields are ints, so these
     * four need parsing before any arithmetic.
     */
    private String daily;
    private String game;
    private String gift;
    private int level;
    /**
     * The nex spelling is shared by field, getter and setter, so the bean property names are
     * nexLevelPropNum and nexLevelSkill.
     */
    private int nexLevelPropNum;
    private String nexLevelSkill;
    private int nextLevel;
    private String nextLevelPrizeDesc;
    /**
     * Status and type are bare ints with no range check; any value the setter receives is stored.
     */
    private int nextLevelPrizeStatus;
    private int nextLevelPrizeType;
    private String total;

    public String getDaily() {
        return daily;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNexLevelPropNum() {
        return nexLevelPropNum;
    }

    public void setNexLevelPropNum(int nexLevelPropNum) {
        this.nexLevelPropNum = nexLevelPropNum;
    }

    public String getNexLevelSkill() {
        return nexLevelSkill;
    }

    public void setNexLevelSkill(String nexLevelSkill) {
        this.nexLevelSkill = nexLevelSkill;
    }

    /**
     * Stored apart from level, so nothing here keeps nextLevel equal to level + 1.
     */
    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getNextLevelPrizeDesc() {
        return nextLevelPrizeDesc;
    }

    public void setNextLevelPrizeDesc(String nextLevelPrizeDesc) {
        this.nextLevelPrizeDesc = nextLevelPrizeDesc;
    }

    public int getNextLevelPrizeStatus() {
        return nextLevelPrizeStatus;
    }

    public void setNextLevelPrizeStatus(int nextLevelPrizeStatus) {
        this.nextLevelPrizeStatus = nextLevelPrizeStatus;
    }

    public int getNextLevelPrizeType() {
        return nextLevelPrizeType;
    }

    public void setNextLevelPrizeType(int nextLevelPrizeType) {
        this.nextLevelPrizeType = nextLevelPrizeType;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Strings print in single quotes and ints bare, so an unset daily prints daily='null'
        // while an unset level prints level=0.
        return "SummaryResponse{" +
                "daily='" + daily + '\'' +
                ", game='" + game + '\'' +
                ", gift='" + gift + '\'' +
                ", level=" + level +
                ", nexLevelPropNum=" + nexLevelPropNum +
                ", nexLevelSkill='" + nexLevelSkill + '\'' +
                ", nextLevel=" + nextLevel +
                ", nextLevelPrizeDesc='" + nextLevelPrizeDesc + '\'' +
                ", nextLevelPrizeStatus=" + nextLevelPrizeStatus +
                ", nextLevelPrizeType=" + nextLevelPrizeType +
                ", total='" + total + '\'' +
                '}';
    }
}
