/*
 * Shows a bottom-anchored dialog fragment with a tab strip over a ViewPager of mission pages,
 * built from a room id and a FestivalMission passed in its arguments. The fragment lifecycle sets
 * the order. onAttach stores the context, onCreateView styles the window and inflates the layout,
 * onActivityCreated reads the arguments and builds the tabs, and onResume sizes the window and
 * header from the screen width. The mission decides whether the third tab takes the festival task
 * name and starts selected. The close button dismisses the dialog, and results with one request
 * code are passed on to the first page fragment.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.FestivalMission;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;
import adapter.RoomMissionPageAdapter;

/**
 * <pre>
 * 每日任务
 * 精灵任务
 * 活动任务
 * 3个Tab
 * </pre>
 */
public class FestivalMissionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and readArguments, which
     * reads them back; both must use the same constant.
     */
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_MISSION = "bundle_festival_misssion";

    private View rootView;
    private Context context;
    private View headerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RoomMissionPageAdapter adapter;
    private ImageView closeButton;

    private String roomId;
    private FestivalMission mission;
    /**
     * Labels indexed by tab position. Index 2 is overwritten with the festival task name when the
     * mission has a festival task, and initTabs reads one entry for every adapter page.
     */
    private String[] tabTitles = new String[]{
            "每日任务",
            "精灵任务",
            "活动任务"
    };

    /**
     * Stores the mission and renames the third tab when getHasFestivalTask() is 1. readArguments
     * later reassigns mission and tabTitles[2] from the arguments bundle in onActivityCreated, so
     * the bundled mission is the one the tabs end up using.
     */
    public void setMission(FestivalMission mission) {
        this.mission = mission;
        if (mission.getHasFestivalTask() == 1) {
            // 替换活动Tab名称
            tabTitles[2] = mission.getFestivalTaskName();
        }
    }

    /**
     * Builds the dialog with its values in the arguments bundle, so readArguments can find them
     * again if the fragment is recreated; the mission goes in through putSerializable.
     */
    public static FestivalMissionDialog newInstance(String roomId, FestivalMission mission) {
        FestivalMissionDialog festivalMissionDialog = new FestivalMissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ROOM_ID, roomId);
        bundle.putSerializable(ARG_MISSION, mission);
        festivalMissionDialog.setArguments(bundle);
        return festivalMissionDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why the no-title style and
        // theme are set in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 底部显示
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // 动画
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);

        rootView = inflater.inflate(R.layout.ivp_room_mission_dialog, container);
        return rootView;
    }

    @Override
    public void onResume() {
        // The window is sized here because the header view inside rootView exists only after
        // onCreateView. For a 720 px wide screen, header = 720 * 367 / 720 = 367 and dialog height
        // = (int) (720 * 0.90 + 367) = 648 + 367 = 1015.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // 设置弹出框占屏幕宽度
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headerView = rootView.findViewById(R.id.ivp_room_mission_header);
        // Header 的高度
        int headerHeight = ScreenUtil.getScreenWidth(context) * 367 / 720;

        ScreenUtil.setViewSize(headerView, 0, headerHeight);

        // Dialog 的高度
        layoutParams.height = (int) (ScreenUtil.getScreenWidth(context) * 0.90 + headerHeight);

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // readArguments must run before initTabs, because the adapter is built from roomId and
        // mission. bindListeners must follow initTabs, which is where closeButton is found.
        super.onActivityCreated(savedInstanceState);

        // 读传入的参数
        readArguments();
        // 初始化 Tab
        initTabs();
        // 绑定监听事件
        bindListeners();

        loadData();
    }

    public void readArguments() {
        // 读传入的参数
        Bundle arguments = getArguments();
        // Requires arguments set by newInstance; if none were set, getArguments() returns null and
        // this line throws.
        roomId = arguments.getString(ARG_ROOM_ID);
        mission = (FestivalMission) arguments.getSerializable(ARG_MISSION);

        if (mission.getHasFestivalTask() == 1) {
            // 替换活动Tab名称
            tabTitles[2] = mission.getFestivalTaskName();
        }
    }

    private void initTabs() {
        // closeButton is looked up here; bindListeners only attaches the click handler to it.
        closeButton = (ImageView) ViewFinder.findViewById(rootView, R.id.ivp_room_mission_close);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        // TabLayout文字颜色
        tabLayout.setTabTextColors(/*normalcolor*/ContextCompat.getColor(context, R.color.imi_white),
                /*selectColor*/ContextCompat.getColor(context, R.color.imi_white));
        tabLayout.setFillViewport(true);
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The adapter receives roomId and mission and uses the child fragment manager, so its page
        // fragments belong to this dialog fragment.
        adapter = new RoomMissionPageAdapter(roomId, mission, getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page. It must follow setAdapter so that
        // those tabs exist for the loop below.
        tabLayout.setupWithViewPager(viewPager);

        // Gives each tab the ivp_room_mission_tab layout, an icon chosen by position and a title
        // from tabTitles. tabTitles has three entries, so the adapter is expected to report at
        // most three pages. Tab 0 is marked selected by hand because the selection listener is
        // only attached after this loop.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.ivp_room_mission_tab);
            if (i == 0) {
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_tv).setSelected(true);
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv).setSelected(true);
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv)
                        .setBackgroundResource(R.drawable.ivp_room_mission_tab_day);
            } else if (i == 1) {
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv)
                        .setBackgroundResource(R.drawable.ivp_room_mission_tab_spider);
            } else if (i == 2) {
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv)
                        .setBackgroundResource(R.drawable.ivp_room_mission_tab_activity);
            }
            ((TextView) tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_tv)).setText(tabTitles[i]);
        }

        // Keeps each tab's text and icon selected state in step with the selection, and smoothly
        // scrolls the pager to the chosen page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_tv).setSelected(true);
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv).setSelected(true);
                viewPager.setCurrentItem(tabLayout.getSelectedTabPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_tv).setSelected(false);
                tab.getCustomView().findViewById(R.id.ivp_room_mission_tab_iv).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting tab 2 after the listener is attached makes onTabUnselected clear tab 0 and
        // onTabSelected mark tab 2 and move the pager to the festival page.
        if (mission.getHasFestivalTask() == 1) {
            // 有活动任务时选中第三个Tab
            tabLayout.getTabAt(2).select();
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    private void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is the context used by onResume and initTabs; onAttach runs before
        // both in the fragment lifecycle.
        this.context = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 is passed on, to the fragment the adapter returns for position 0;
        // other codes stop at the superclass.
        if (requestCode == 1002) {
            adapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // bindListeners registers this listener only on the close button, and this id check
        // ignores any other view.
        if (v.getId() == R.id.ivp_room_mission_close) {
            dismiss();
        }
    }
}
