/*
 * Shows one skill's details and upgrade cost, built from the SkillBean passed in the intent.
 * initIntent reads the bean into the inherited currentSkill and calls onSkillUpdated, which fills
 * the views looked up in setupActionBar, so those views must exist by then. A skill with no next
 * level gets a disabled upgrade button and placeholder texts. Otherwise the button leads to
 * performSkillAction and the cost rows show have/need pairs, and onResume later refreshes the coin
 * row's balance.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.SkillBean;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.widget.SkillDetailItem;
import com.welvidor.natives.ivp.mainpage.widget.SkillPropsDialog;

/**
 * 技能详情页
 */
public class IvpSkillDetailActivity extends SkillListFragment {

    public static final String EXTRA_SKILL_BEAN = "intent_skill_bean";

    private TextView descTv;
    private TextView upgradeTv;
    private TextView nameTv;
    private RatingBar ratingBar;

    private SkillDetailItem countItem;
    private SkillDetailItem propsItem;

    private ImageView ivHead;
    private Button backBtn;
    private Button upgradeBtn;
    private SkillPropsDialog propsDialog;
    private RelativeLayout bgLayout;

    /**
     * Puts the bean under EXTRA_SKILL_BEAN, the key initIntent reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, SkillBean skillBean) {
        Intent intent = new Intent();
        intent.setClass(context, IvpSkillDetailActivity.class);
        intent.putExtra(EXTRA_SKILL_BEAN, skillBean);
        context.startActivity(intent);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // setContentView runs after the base setup, so this layout is the one shown.
        setContentView(R.layout.ivp_activity_skill_detail);
    }

    @Override
    protected void initHandler() {
        super.initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every return to the screen, e.g. after recharging, but only
        // while a next level exists ("0" or empty cost means none).
        if (currentSkill != null && !TextUtils.isEmpty(currentSkill.getNextLevelMoney())
                && !currentSkill.getNextLevelMoney().equals("0")) {
            countItem.setCostTv(("" + CommonDataManager.getUserInfo(this).balance).concat("/").concat(currentSkill.getNextLevelMoney()));
        }
    }

    @Override
    protected void initIntent() {
        super.initIntent();
        // currentSkill is inherited. If the extra is missing it is null, and onSkillUpdated below
        // dereferences it unchecked, so callers should go through start().
        currentSkill = (SkillBean) getIntent().getSerializableExtra(EXTRA_SKILL_BEAN);
        onSkillUpdated();
    }

    @Override
    protected void onSkillUpdated() {
        super.onSkillUpdated();
        nameTv.setText(currentSkill.getName());
        descTv.setText(currentSkill.getDesc());
        ivHead.setBackgroundResource(currentSkill.getHeadIvStr());
        // The level string is parsed as an integer for the star count, so a non-numeric level
        // throws NumberFormatException.
        ratingBar.setRating(Integer.valueOf(currentSkill.getLevel()));

        countItem.setIv(R.drawable.ivp_live_room_balance_gold);
        countItem.setCostButton("充值", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPay();
            }
        }, R.drawable.ivp_bg_skill_detail_btn);

        propsItem.setIv(R.drawable.ivp_skill_detail_props_soul);
        propsItem.setCostButton("如何获取", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once, from the skill at the first tap, and then reused.
                if (propsDialog == null) {
                    propsDialog = SkillPropsDialog.newInstance(currentSkill);
                }
                propsDialog.show(getSupportFragmentManager(), "propsDilaog");
            }
        }, R.drawable.ivp_bg_skill_detail_btn_props);

        // Tints the back button's background white; SRC_IN keeps the drawable's shape and replaces
        // its colours.
        backBtn.getBackground().setColorFilter(getResources().getColor(R.color.imi_white),
                PorterDuff.Mode.SRC_IN);

        // Returns early after clearing the upgrade click and showing the waiting text in all three
        // places, so the have/need texts below are not set.
        if (TextUtils.isEmpty(currentSkill.getNextLevelMoney())
                || currentSkill.getNextLevelMoney().equals("0")) {
            upgradeBtn.setOnClickListener(null);
            upgradeBtn
                    .setBackgroundColor(getResources().getColor(R.color.imi_skill_btn_btn_default));

            upgradeTv.setText(getResources().getString(R.string.imi_skill_name_wait));
            propsItem.setCostTv(getResources().getString(R.string.imi_skill_name_wait));
            countItem.setCostTv(getResources().getString(R.string.imi_skill_name_wait));
            return;
        }

        // The screen itself handles the click, and onClick maps the upgrade button id to
        // performSkillAction.
        upgradeBtn.setOnClickListener(this);
        upgradeTv.setText(currentSkill.getNextLevelDesc());

        // Each cost row reads have/need. For example, 3 owned props against a requirement of "5"
        // shows "3/5", and the coin row does the same with the user's balance.
        propsItem.setCostTv(("" + currentSkill.getSkillGiftOneNum()).concat("/").concat(currentSkill.getNextLevelProp()));
        countItem.setCostTv(("" + CommonDataManager.getUserInfo(this).balance).concat("/").concat(currentSkill.getNextLevelMoney()));
    }

    @Override
    protected void setupActionBar() {

        super.setupActionBar();
        bgLayout = (RelativeLayout) findViewById(R.id.ivp_skill_detail_iv_bg);
        // The background height follows a 452:720 ratio to the screen width. For example, a
        // 1080-pixel-wide screen gives 1080 * 452 / 720 = 678.
        double height = ScreenUtil.getScreenWidth(this) * 452 / 720;
        ScreenUtil.setViewSize(bgLayout, 0, (int) height);
        descTv = (TextView) findViewById(R.id.skill_detail_tv_detail);
        nameTv = (TextView) findViewById(R.id.skill_detail_tv_name);
        upgradeTv = (TextView) findViewById(R.id.skill_detail_tv_upgrade);
        countItem = (SkillDetailItem) findViewById(R.id.skill_detail_item_count);
        propsItem = (SkillDetailItem) findViewById(R.id.skill_detail_item_props);
        upgradeBtn = (Button) findViewById(R.id.skill_detail_btn_upgrade);
        backBtn = (Button) findViewById(R.id.imi_item_skill_btn_back);
        ivHead = (ImageView) findViewById(R.id.skill_detail_iv_head);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
    }

    @Override
    protected void initApp() {
        super.initApp();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base onClick runs first for every view. The switch then closes the screen on back
        // and, on upgrade, requests the action for this skill type with "1".
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imi_item_skill_btn_back:
                finish();
                break;
            case R.id.skill_detail_btn_upgrade:
                performSkillAction(currentSkill.getSkillType(), "1");
                break;
        }
    }
}
