/*
 * Describes one skill for display: its type, name, description, current level, status, and what
 * the next level needs in money, props and achievement level. It also holds an image reference, an
 * upgrade-button flag, a gift count and a countdown. Values are stored as given and read back
 * through the accessors, and most level data is kept as text, not numbers.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape and any field
 * change alters it.
 */
public class SkillBean implements Serializable {
    private String skillType;

    private String name;
    private String desc;
    //开启条件状态
    public String status;

    /**
     * The level and all next-level requirements are Strings, so comparing or adding them needs
     * parsing first; for example "10" sorts before "9" as text.
     */
    private String level;

    private String nextLevelDesc;

    private String nextLevelMoney;

    private String nextLevelProp;

    private String nextLevelAchievementLevel;
    /**
     * 技能的图片
     */
    private int headIvStr;
    /**
     * 是否显示立即升级
     */
    private boolean isShowHowToUpgrade;

    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int skillGiftOneNum;
    private int nextTime;// 下次签到还需要的时间

    public int getNextTime() {
        return nextTime;
    }

    public void setNextTime(int nextTime) {
        this.nextTime = nextTime;
    }

    public int getSkillGiftOneNum() {
        return skillGiftOneNum;
    }

    public void setSkillGiftOneNum(int skillGiftOneNum) {
        this.skillGiftOneNum = skillGiftOneNum;
    }

    /**
     * Under JavaBeans naming this pair forms property showHowToUpgrade, while the field keeps its
     * is prefix.
     */
    public boolean isShowHowToUpgrade() {
        return isShowHowToUpgrade;
    }

    public void setShowHowToUpgrade(boolean showHowToUpgrade) {
        isShowHowToUpgrade = showHowToUpgrade;
    }

    public int getHeadIvStr() {
        return headIvStr;
    }

    public void setHeadIvStr(int headIvStr) {
        this.headIvStr = headIvStr;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Reads the same field that callers may also reach directly, since status is public.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNextLevelDesc() {
        return nextLevelDesc;
    }

    public void setNextLevelDesc(String nextLevelDesc) {
        this.nextLevelDesc = nextLevelDesc;
    }

    public String getNextLevelMoney() {
        return nextLevelMoney;
    }

    public void setNextLevelMoney(String nextLevelMoney) {
        this.nextLevelMoney = nextLevelMoney;
    }

    public String getNextLevelProp() {
        return nextLevelProp;
    }

    public void setNextLevelProp(String nextLevelProp) {
        this.nextLevelProp = nextLevelProp;
    }

    public String getNextLevelAchievementLevel() {
        return nextLevelAchievementLevel;
    }

    public void setNextLevelAchievementLevel(String nextLevelAchievementLevel) {
        this.nextLevelAchievementLevel = nextLevelAchievementLevel;
    }

    @Override
    public String toString() {
        // Prints the type, text and level fields in single quotes and headIvStr bare.
        return "SkillBean{" +
                "skillType='" + skillType + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", status='" + status + '\'' +
                ", level='" + level + '\'' +
                ", nextLevelDesc='" + nextLevelDesc + '\'' +
                ", nextLevelMoney='" + nextLevelMoney + '\'' +
                ", nextLevelProp='" + nextLevelProp + '\'' +
                ", nextLevelAchievementLevel='" + nextLevelAchievementLevel + '\'' +
                ", headIvStr=" + headIvStr +
                '}';
    }
}
