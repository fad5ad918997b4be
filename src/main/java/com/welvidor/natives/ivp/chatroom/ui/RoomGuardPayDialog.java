/*
 * Shows a bottom-anchored dialog fragment with a tab strip over a ViewPager of guard purchase
 * pages for a room and a user. The fragment lifecycle sets the order. onAttach keeps the context,
 * onCreateView styles the window and inflates the layout, onActivityCreated reads the arguments
 * and builds the pager and tabs, and onResume sizes the window from the screen width. The guard
 * type passed in picks the page shown first.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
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

import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.util.ViewFinder;
import com.welvidor.natives.ivp.sdk.R;
import adapter.RoomGuardPayPageAdapter;

public class RoomGuardPayDialog extends DialogFragment {
    private static final String TAG = RoomGuardPayDialog.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private View headerView;

    private Context context;

    // 接受外部参数
    private String roomId;
    private int userId;
    private int originGuardType;

    /**
     * Key for the guard type. The room and user ids use inline string keys, which newInstance and
     * readArguments must spell the same way.
     */
    private static final String GUARD_TYPE_KEY = "KEY_GUARD_ORIGIN_GUARD_TYPE";

    private RoomGuardPayPageAdapter adapter;

    /**
     * Packs the values into the arguments bundle so readArguments can restore them if the fragment
     * is recreated.
     */
    public static RoomGuardPayDialog newInstance(String roomId, int userId, int originGuardType) {
        RoomGuardPayDialog payDialog = new RoomGuardPayDialog();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_room_id", roomId);
        bundle.putInt("bundle_user_id", userId);
        bundle.putInt(GUARD_TYPE_KEY, originGuardType);
        payDialog.setArguments(bundle);
        return payDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.imi_MobUserDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 底部显示
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // 动画
        getDialog().getWindow().setWindowAnimations(R.style.imi_MobUserDialog_anim);

        rootView = inflater.inflate(R.layout.ivp_room_guard_pay_dialog, container);
        return rootView;
    }

    @Override
    public void onResume() {
        // The window is sized here because the header view in rootView exists only after
        // onCreateView. For a 1080 px wide screen, header = 1080 * 220 / 1242 = 237600 / 1242 =
        // 191 after integer division, and dialog height = 191 + 1080 = 1271.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // 设置弹出框占屏幕宽度
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        headerView = (View) ViewFinder.findViewById(rootView, R.id.ivp_room_guide_iv_header);
        // Header 的高度
        int headerHeight = ScreenUtil.getScreenWidth(context) * 220 / 1242;

        // 设置Header高度
        ScreenUtil.setViewSize(headerView, 0, headerHeight);

        // Dialog 的高度（Header+屏幕宽度）
        layoutParams.height =  headerHeight + ScreenUtil.getScreenWidth(context);

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // readArguments must run before initTabs, which builds the adapter from roomId and userId
        // and picks the first page from originGuardType.
        super.onActivityCreated(savedInstanceState);

        // 读传入的参数
        readArguments();
        // 初始化 Tab
        initTabs();
        // 绑定监听事件
        bindListeners();

        loadData();
    }

    public void readArguments(){
        // 读传入的参数
        Bundle arguments = getArguments();
        userId = arguments.getInt("bundle_user_id");
        roomId = arguments.getString("bundle_room_id");
        // A missing guard type reads as 0, which initTabs maps to the first page.
        originGuardType = arguments.getInt(GUARD_TYPE_KEY, 0);
    }

    public void initTabs() {
        viewPager = (ViewPager) ViewFinder.findViewById(rootView, R.id.viewpager);
        tabLayout = (TabLayout) ViewFinder.findViewById(rootView, R.id.tablayout);
        // TabLayout文字颜色
        tabLayout.setTabTextColors(/*normalcolor*/ContextCompat.getColor(context, R.color.imi_live_et),
                /*selectColor*/ContextCompat.getColor(context, R.color.imi_black));
        tabLayout.setFillViewport(true);
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The adapter gets the context and ids and uses the child fragment manager, so its pages
        // belong to this dialog fragment.
        adapter = new RoomGuardPayPageAdapter(context, roomId, userId, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // 根据当前的守护类型选择页面
        if (originGuardType < 2) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
        // Runs after setCurrentItem, so the tabs are built with the already chosen page selected.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void bindListeners() {

    }

    public void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onActivityCreated and onResume, so context is set before initTabs
        // and the resizing use it.
        this.context = activity;
    }
}
