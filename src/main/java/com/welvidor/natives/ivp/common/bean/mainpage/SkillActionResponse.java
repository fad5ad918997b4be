/*
 * Reply to a skill action: result code, message, a skillGiftOneNum count and the skill after the
 * upgrade.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

public class SkillActionResponse {
    private int result;//1成功 0失败
    private String message;
    private int skillGiftOneNum;
    /**
     * Null when never set, so check it before use, above all when result is 0.
     */
    private SkillBean nextLevelInfo;//升级后的技能

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getSkillGiftOneNum() {
        return skillGiftOneNum;
    }

    public SkillBean getNextLevelInfo() {
        return nextLevelInfo;
    }
}
