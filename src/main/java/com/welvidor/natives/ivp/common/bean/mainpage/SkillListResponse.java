/*
 * A skill list together with the skillGiftOneNum count that SkillActionResponse also returns.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

import java.util.List;

public class SkillListResponse {
    private int skillGiftOneNum;
    private List<SkillBean> list;

    public int getSkillGiftOneNum() {
        return skillGiftOneNum;
    }

    public List<SkillBean> getList() {
        return list;
    }
}
