/*
 * Activity base for skill screens that sends a toggle or upgrade request for one skill type and
 * applies the reply to state held by subclasses: the skill list with its adapter, and the
 * currently shown skill. A toggle reply flips the matching list entry's status and refreshes that
 * adapter row; an upgrade reply replaces currentSkill and calls the onSkillUpdated hook.
 * Subclasses must set these fields before a reply arrives, because the handler reads them
 * directly.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import com.welvidor.natives.ivp.common.bean.mainpage.SkillActionResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseActivity;

import app.mainpage.achieve.SkillAdapter;
import params.ApiRequestFactory;
import request.ApiService;
import callback.ResponseCallback;

import java.util.List;

public class SkillListFragment extends MainBaseActivity {

    /**
     * Not assigned in this class; subclasses fill these, and the response handler updates them in
     * place.
     */
    protected SkillAdapter skillAdapter;
    protected SkillBean currentSkill;
    protected List<SkillBean> skillList;

    /**
     * Empty hook called after an upgrade replaces currentSkill; subclasses override it to redraw.
     */
    protected void onSkillUpdated() {

    }

    /**
     * type selects the skill and action selects the operation; only the action values "2" and "1"
     * change state, and only when the reply's result is 1. A result of 0 shows the server's
     * message, and any other result does nothing.
     */
    public void performSkillAction(final String type, final String action) {
        RtHttpClient.create(this)
                .setObservable(ApiService.requestEndpoint29(ApiRequestFactory.skillTypeParams(type, action), 2356))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((SkillActionResponse) o);
                    }

                    public void handleResponse(SkillActionResponse response) {
                        if (response.getResult() == 1) {
                            //开通/开启
                            if (action == "2") {
                                SkillBean s;
                                int position = 0;
                                // The first skill whose type equals type has its status swapped
                                // between "0" and "1" and its gift count replaced; a skill with
                                // any other status keeps that status but still takes the new
                                // count.
                                for (int i = 0; i < skillList.size(); i++) {
                                    s = skillList.get(i);
                                    if (s.getSkillType().equals(type)) {
                                        if (s.getStatus().equals("0")) {
                                            s.setStatus("1");
                                        } else if (s.getStatus().equals("1")) {
                                            s.setStatus("0");
                                        }
                                        s.setSkillGiftOneNum(response.getSkillGiftOneNum());
                                        position = i;
                                        break;
                                    }
                                }
                                skillAdapter.notifyItemChanged(position);
                            }
                            //升级
                            else if (action == "1") {
                                // The head image string is carried over from the old skill because
                                // currentSkill is replaced by the reply's next-level object.
                                response.getNextLevelInfo().setHeadIvStr(currentSkill.getHeadIvStr());
                                currentSkill = response.getNextLevelInfo();
                                currentSkill.setSkillGiftOneNum(response.getSkillGiftOneNum());
                                onSkillUpdated();
                                ToastUtils.showToast(SkillListFragment.this, "升级成功");
                            }
                        } else if (response.getResult() == 0) {
                            ToastUtils.showToast(SkillListFragment.this, response.getMessage());
                        }
                    }
                });
    }
}
