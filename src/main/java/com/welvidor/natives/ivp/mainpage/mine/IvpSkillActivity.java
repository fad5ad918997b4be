/*
 * Lists the user's skills. setupActionBar builds an empty list and adapter, and initApp starts
 * loadSkills. The response replaces the list, pads it when it holds a single entry, and stamps the
 * shared gift count onto every skill. Adapter callbacks come back here: selecting a skill opens
 * its detail screen, and a filter change of type "3" sends a separate request that, on success,
 * starts that skill's countdown in place. skillList and skillAdapter are inherited fields written
 * by both the setup code and the network callbacks.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.callback2.OnSkillSelectListener;
import app.mainpage.achieve.SkillAdapter;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillListResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.WizardBeanResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.DialogUtils;

import java.util.ArrayList;

public class IvpSkillActivity extends SkillListFragment implements OnSkillSelectListener {

    private RecyclerView recyclerView;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, IvpSkillActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.ivp_activity_skill);
    }

    @Override protected void setupActionBar() {
        // Until the first response replaces it, the adapter is bound to this empty list.
        getSupportActionBar().setTitle("我的技能");
        skillList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        skillAdapter = new SkillAdapter(skillList);
        // Registers this activity to receive onSkillSelected and onSkillFilterChanged.
        skillAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(skillAdapter);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void initApp() {
        super.initApp();
        // Loading starts only after setupActionBar has created the adapter that the response is
        // written into.
        loadSkills();
    }

    public void loadSkills() {
        // Shows a wait dialog while request 2355 runs with the version and user parameters.
        RtHttpClient.create(this)
            .setShowWaitDialog(true)
            .setObservable(ApiService.requestEndpoint28(ApiRequestFactory.versionUserParams(), 2355))
            .execute(new ResponseCallback() {
                @Override public void onNext(Object response) {
                    onSkillListLoaded((SkillListResponse) response);
                }

                public void onSkillListLoaded(SkillListResponse skillListResponse) {
                    // An empty response list leaves the current list and adapter unchanged.
                    if (!skillListResponse.getList().isEmpty()) {
                        skillList = skillListResponse.getList();
                        // Because of the emptiness check above, this branch runs only for exactly
                        // one skill.
                        if (skillList.size() <= 1) {
                            if (skillList.size() == 1) {
                                // A lone skill with level "0" and status "0" is flagged to show
                                // the upgrade hint.
                                if (skillList.get(0).getLevel().equals("0") && skillList.get(0).getStatus().equals("0")) {
                                    skillList.get(0).setShowHowToUpgrade(true);
                                }
                            }
                            // A placeholder with the wait text as both name and description and
                            // level "0" is appended, so one returned skill becomes a two-item
                            // list.
                            SkillBean skillBean = new SkillBean();
                            skillBean.setName(getResources().getString(R.string.imi_skill_name_wait));
                            skillBean.setDesc(getResources().getString(R.string.imi_skill_name_wait));
                            skillBean.setLevel("0");
                            skillList.add(skillBean);
                        }
                        // Every entry, the placeholder included, gets the response's gift count.
                        for (SkillBean skill : skillList) {
                            skill.setSkillGiftOneNum(skillListResponse.getSkillGiftOneNum());
                        }
                        // The list is replaced rather than appended to, so each load shows only
                        // the latest response.
                        skillAdapter.setNewData(skillList);
                    }
                }
            });
    }

    @Override public void onClick(View v) {
        super.onClick(v);
    }

    @Override public void onSkillFilterChanged(String skillType, String name) {
        // Skill type "3" triggers the wizard request; other types go to performSkillAction from
        // the superclass.
        if (skillType.equals("3")) {
            loadWizard();
        } else {
            performSkillAction(skillType, name);
        }
    }

    /**
     * 技能的点击事件，跳转到详情页
     */
    @Override public void onSkillSelected(SkillBean bean) {
        IvpSkillDetailActivity.start(this, bean);
    }

    public void loadWizard() {
        RtHttpClient.create(this)
            .setObservable(ApiService.requestEndpoint30(ApiRequestFactory.paramsWithUserId(), 2361))
            .execute(new ResponseCallback() {
                @Override public void onNext(Object response) {
                    onWizardLoaded((WizardBeanResponse) response);
                }

                public void onWizardLoaded(WizardBeanResponse response) {
                    WizardBeanResponse wizard = response;
                    // A result of 1 shows the message in a confirm dialog and updates the list;
                    // any other result only shows the message as a toast.
                    if (wizard.getResult() == 1) {
                        DialogUtils.showConfirmMessageDialog(IvpSkillActivity.this, wizard.getMessage(), R.string.imi_positive_btn_text_known, null);
                        // Only the first skill of type "3" gets next time 86399, and the adapter
                        // redraws once before the loop stops.
                        for (SkillBean mSkillBean : skillList) {
                            if (mSkillBean.getSkillType().equals("3")) {
                                mSkillBean.setNextTime(86399);
                                skillAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        ToastUtils.showToast(IvpSkillActivity.this, wizard.getMessage());
                    }
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null if the activity is destroyed before setupActionBar ran, hence the
        // check before release.
        if (skillAdapter != null) {
            skillAdapter.release();
        }
    }
}
