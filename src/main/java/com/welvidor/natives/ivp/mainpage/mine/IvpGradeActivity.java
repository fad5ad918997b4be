/*
 * Level detail screen for one of three level kinds, wealth, VIP or host, chosen by an int extra.
 * The user's progress comes in a RankTimeRange extra: its start and end times act as the progress
 * numerator and denominator, and its count is the current level. setupActionBar looks up every
 * view and binds an empty list to a two-column grid. initIntent draws on those views, so
 * setupActionBar must run first. initIntent reads the extras, draws the progress and calls the
 * matching setup method. That method fills the shared list, hands it to the adapter and restyles
 * the header.
 */
package com.welvidor.natives.ivp.mainpage.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppState;
import app.mainpage.achieve.GradeAdapter;
import rank.data.RankTimeRange;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.IvpMallActivity;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.mainpage.MainBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IvpGradeActivity extends MainBaseActivity {

    /** 财富等级类型 */
    public static final int TYPE_WEALTH = 0;
    /** VIP等级 */
    public static final int TYPE_VIP = 1;
    /** 主播等级 */
    public static final int TYPE_HOST = 2;

    /**
     * Extra keys written by start and read back in initIntent.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_MINE_GRADE = "key_mine_grade";

    private RecyclerView recyclerView;

    private Button backBtn;// 顶部返回
    private TextView processTv;// 进度
    private TextView titleTv;// 标题
    private View topView;// 顶部背景
    private TextView middleLeftTv;// 中部左
    private TextView middleRightTv;// 中部右
    private TextView detailTv;// 详情
    private ImageView headBgIv;// 头像背景
    private TextView leftTv;// 底部左侧文字
    private TextView rightTv;// 底部右侧文字
    private ProgressBar progressBar;// 进度条
    private RelativeLayout progressLayout;// 进度条布局

    private List<AppState> gradeItems;
    private GradeAdapter gradeAdapter;

    private View detailLayout;
    /**
     * 当前类型
     */
    private int type;
    /**
     * 进度条左右的图标
     */
    private ImageView progressLeftIv;
    private ImageView progressRightIv;
    private RankTimeRange userGrade;

    /**
     * animationList is the user's progress for the chosen type; initIntent dereferences it without
     * a check, so it must not be null.
     */
    public static void start(Context context, int type, RankTimeRange animationList) {
        Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_MINE_GRADE, animationList);
        intent.setClass(context, IvpGradeActivity.class);
        context.startActivity(intent);
    }

    @Override protected void initIntent() {
        super.initIntent();
        Intent intent = getIntent();
        // A missing extra gives TYPE_WEALTH; a value outside 0 to 2 matches no case below, so the
        // grid stays empty and the header stays unstyled.
        type = intent.getIntExtra(KEY_TYPE, 0);
        userGrade = (RankTimeRange) intent.getSerializableExtra(KEY_MINE_GRADE);
        // Shows the raw pair first, for example 30/120, before the end-time check may replace it.
        processTv.setText(String.valueOf(userGrade.getStartTime()).concat("/").concat(String.valueOf(userGrade.getEndTime())));
        // An end time of 0 marks the top level: the progress bar is hidden while keeping its
        // space, and the division below, which would divide by zero, is skipped.
        if (userGrade.getEndTime() == 0L) {
            progressLayout.setVisibility(View.INVISIBLE);
            processTv.setText("已经升到顶级");
        } else {
            // Multiplying before dividing keeps integer precision: 30 * 100 / 120 gives 25
            // percent.
            long index = userGrade.getStartTime() * 100L / userGrade.getEndTime(); // 百分比
            progressBar.setProgress((int) index);
        }
        switch (type) {
            case TYPE_WEALTH:
                setupWealthGrades();
                break;
            case TYPE_VIP:
                setupVipGrades();
                break;
            case TYPE_HOST:
                setupHostGrades();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.ivp_activity_grade);
    }

    @Override protected void setupActionBar() {
        // The list must exist before the adapter is built on it below, and the setup methods later
        // add to this same instance.
        gradeItems = new ArrayList<>();
        super.setupActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressLayout = (RelativeLayout) findViewById(R.id.grade_rl_progress);
        backBtn = (Button) findViewById(R.id.grade_btn_back);
        titleTv = (TextView) findViewById(R.id.grade_tv_title);
        topView = findViewById(R.id.grade_rl_top);
        processTv = (TextView) findViewById(R.id.grade_tv_process);
        middleRightTv = (TextView) findViewById(R.id.grade_tv_middle_right);
        middleLeftTv = (TextView) findViewById(R.id.grade_tv_middle_left);
        leftTv = (TextView) findViewById(R.id.grade_tv_tv_left);
        rightTv = (TextView) findViewById(R.id.grade_tv_tv_right);
        detailTv = (TextView) findViewById(R.id.grade_tv_detail);
        headBgIv = (ImageView) findViewById(R.id.grade_iv_head_bg);
        progressLeftIv = (ImageView) findViewById(R.id.grade_progress_iv_left);
        progressRightIv = (ImageView) findViewById(R.id.grade_progress_iv_right);
        detailLayout = (RelativeLayout) findViewById(R.id.grade_rl_detail);
        // SRC_IN tints the back button background white while keeping its shape.
        backBtn.getBackground().setColorFilter(getResources().getColor(R.color.imi_white), PorterDuff.Mode.SRC_IN);
        gradeAdapter = new GradeAdapter(gradeItems);
        // Two columns, so four grade items fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(gradeAdapter);
    }

    @Override protected void bindListeners() {
        super.bindListeners();
        backBtn.setOnClickListener(this);
        // Reads the type stored by initIntent; before that it is 0, and the detail row gets no
        // listener.
        if (type == TYPE_VIP) {
            detailLayout.setOnClickListener(this);
        }
    }

    @Override protected void initApp() {
        super.initApp();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.grade_rl_detail:
                // Only the VIP page registers this row's listener, so only that page reaches the
                // mall screen from here.
                IvpMallActivity.start(this, "1", "");
                break;
            case R.id.grade_btn_back:
                finish();
                break;
        }
    }

    /**
     * 设置财富等级页面
     */
    private void setupWealthGrades() {
        AppState wealth1 = new AppState();
        wealth1.setName(getResources().getString(R.string.imi_grade_wealth_1_title));
        wealth1.setUrl(getResources().getString(R.string.imi_grade_wealth_1_detail));
        wealth1.setCode(R.drawable.ivp_item_grade_wealth_1);
        gradeItems.add(wealth1);

        AppState wealth2 = new AppState();
        wealth2.setName(getResources().getString(R.string.imi_grade_wealth_2_title));
        wealth2.setUrl(getResources().getString(R.string.imi_grade_wealth_2_detail));
        wealth2.setCode(R.drawable.ivp_item_grade_wealth_2);
        gradeItems.add(wealth2);

        AppState wealth3 = new AppState();
        wealth3.setName(getResources().getString(R.string.imi_grade_wealth_3_title));
        wealth3.setUrl(getResources().getString(R.string.imi_grade_wealth_3_detail));
        wealth3.setCode(R.drawable.ivp_item_grade_wealth_3);
        gradeItems.add(wealth3);

        AppState wealth4 = new AppState();
        wealth4.setName(getResources().getString(R.string.imi_grade_wealth_4_title));
        wealth4.setUrl(getResources().getString(R.string.imi_grade_wealth_4_detail));
        wealth4.setCode(R.drawable.ivp_item_grade_wealth_4);
        gradeItems.add(wealth4);
        // The adapter was built on this same list, and setNewData hands it the four entries just
        // added.
        gradeAdapter.setNewData(gradeItems);

        titleTv.setText(getResources().getString(R.string.imi_profile_richlevel));
        middleLeftTv.setText(getResources().getString(R.string.imi_profile_richlevel).concat("特权"));
        detailTv.setText(getResources().getString(R.string.imi_grade_wealth_detail));
        topView.setBackgroundResource(R.drawable.ivp_grade_wealth);
        // Resolves a drawable by name from the current level, so level 5 gives
        // ivp_grade_icon_rich_5; a name with no resource yields id 0, which clears the background.
        int id = getResources().getIdentifier("ivp_grade_icon_rich_".concat(String.valueOf(userGrade.getCount())), "drawable", getPackageName());
        headBgIv.setBackgroundResource(id);
        leftTv.setText(LevelIconUtils.getRichLevelName(userGrade.getCount()));
        // The right label names the next level, count + 1, through the same lookup as the left
        // one.
        rightTv.setText(LevelIconUtils.getRichLevelName(userGrade.getCount() + 1));
    }

    /**
     * 设置vip等级页面
     */
    private void setupVipGrades() {
        // The VIP and host pages switch the detail text to black; the wealth page keeps the
        // layout's colour.
        detailTv.setTextColor(getResources().getColor(R.color.imi_black));
        // The first grid item uses the wealth level-1 strings and drawable, and the next three use
        // VIP levels 2 to 4.
        AppState wealth1 = new AppState();
        wealth1.setName(getResources().getString(R.string.imi_grade_wealth_1_title));
        wealth1.setUrl(getResources().getString(R.string.imi_grade_wealth_1_detail));
        wealth1.setCode(R.drawable.ivp_item_grade_wealth_1);
        gradeItems.add(wealth1);
        AppState offcial2 = new AppState();
        offcial2.setName(getResources().getString(R.string.imi_grade_vip_2_title));
        offcial2.setUrl(getResources().getString(R.string.imi_grade_vip_2_detail));
        offcial2.setCode(R.drawable.ivp_item_grade_vip_2);
        gradeItems.add(offcial2);
        AppState offcial3 = new AppState();
        offcial3.setName(getResources().getString(R.string.imi_grade_vip_3_title));
        offcial3.setUrl(getResources().getString(R.string.imi_grade_vip_3_detail));
        offcial3.setCode(R.drawable.ivp_item_grade_vip_3);
        gradeItems.add(offcial3);
        AppState offcial4 = new AppState();
        offcial4.setName(getResources().getString(R.string.imi_grade_vip_4_title));
        offcial4.setUrl(getResources().getString(R.string.imi_grade_vip_4_detail));
        offcial4.setCode(R.drawable.ivp_item_grade_vip_4);
        gradeItems.add(offcial4);
        gradeAdapter.setNewData(gradeItems);
        titleTv.setText(getResources().getString(R.string.imi_profile_viplevel));
        middleLeftTv.setText(getResources().getString(R.string.imi_profile_viplevel).concat("特权"));
        detailTv.setText(getResources().getString(R.string.imi_grade_vip_detail));
        topView.setBackgroundResource(R.drawable.ivp_grade_vip);
        // Made visible only here; the host page hides it and the wealth page leaves the layout
        // default.
        middleRightTv.setVisibility(View.VISIBLE);
        int id = getResources().getIdentifier("ivp_grade_icon_vip_".concat(String.valueOf(userGrade.getCount())), "drawable", getPackageName());
        headBgIv.setBackgroundResource(id);
        leftTv.setText("VIP".concat(String.valueOf(userGrade.getCount())));
        // Level 10 shows SVIP as the next step; any other level shows the next number, so level 3
        // gives VIP3 on the left and VIP4 on the right.
        if (userGrade.getCount() == 10) {
            rightTv.setText("SVIP");
        } else {
            rightTv.setText("VIP".concat(String.valueOf(userGrade.getCount() + 1)));
        }
    }

    /**
     * 设置主播等级页面
     */
    private void setupHostGrades() {
        AppState host1 = new AppState();
        host1.setName(getResources().getString(R.string.imi_grade_host_1_title));
        host1.setUrl(getResources().getString(R.string.imi_grade_host_1_detail));
        host1.setCode(R.drawable.ivp_item_grade_host_1);
        gradeItems.add(host1);
        AppState host2 = new AppState();
        host2.setName(getResources().getString(R.string.imi_grade_host_2_title));
        host2.setUrl(getResources().getString(R.string.imi_grade_host_2_detail));
        host2.setCode(R.drawable.ivp_item_grade_host_2);
        gradeItems.add(host2);
        // The host page hides the header avatar background and uses level icons beside the
        // progress bar in place of text labels.
        middleRightTv.setVisibility(View.GONE);
        headBgIv.setVisibility(View.GONE);
        // The cast requires progressLayout to sit in a RelativeLayout; the new margins set only
        // its bottom spacing, from the dimension resource.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.ivp_grade_margin_progress));
        progressLayout.setLayoutParams(layoutParams);
        titleTv.setText(getResources().getString(R.string.imi_profile_hostlevel));
        middleLeftTv.setText(getResources().getString(R.string.imi_profile_hostlevel).concat("特权"));
        detailTv.setTextColor(getResources().getColor(R.color.imi_black));
        detailTv.setText(getResources().getString(R.string.imi_grade_host_detail));
        topView.setBackgroundResource(R.drawable.ivp_grade_host);
        // LevelIconUtils supplies the icons for the current host level and the next one.
        progressLeftIv.setBackgroundResource(LevelIconUtils.getHostLevelIcon(userGrade.getCount()));
        progressRightIv.setBackgroundResource(LevelIconUtils.getHostLevelIcon(userGrade.getCount() + 1));
    }
}
