package app.callback2;

import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;

/**
 * Skill list clicks: an action on a skill type, or a skill opened for its details.
 */
public interface OnSkillSelectListener {
    void onSkillFilterChanged(String skillType, String name);

    void onSkillSelected(SkillBean bean);
}
