/*
 * Runs a dialog that shows three seal pages in a ViewPager, with two tabs, two page dots and a
 * bean-price label above it. initDialog must be called with the room state before the dialog is
 * used: it sets the layout, looks up the views and builds the pages. Tab clicks move the pager,
 * and page swipes restyle the tabs. Both paths share currentPage and selectedTab. Each page gets
 * this dialog as an argument, and the dialog handles clicks on the close button.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.ui.UserInfoSealPage;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.SystemUtils;
import com.welvidor.natives.ivp.sdk.R;

import adapter.ViewPagerAdapterAlt;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSealDialog extends Dialog implements OnClickListener {
    // 根据页面布局依次，排列如下，从0开始
    private static final int PAGE_GREAT = 1;
    /**
     * Pages 0 and PAGE_GREAT both show the first dot highlighted and PAGE_TO the second. PAGE_TO
     * also serves as the selectedTab value for the second tab.
     */
    private static final int PAGE_TO = 2;

    private static final String TAG = "UserInfoSealDialog";

    private Context context;

    private TextView commonTextView;
    private TextView greatTextView;
    private TextView toTextView;
    private TextView beanTextView;

    private ImageView dot1;
    private ImageView dot2;
    private ImageView closeButton;

    private ViewPager sealPager;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private ChatRoomState roomData;

    /**
     * Holds the page index seen last; onPageSelected compares it with the new index to decide
     * whether the tabs change.
     */
    private int currentPage = 0;
    /**
     * Only 0 (first tab) or PAGE_TO (second tab) is ever assigned.
     */
    private int selectedTab = 0;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean flag;

    private UserInfoSealPage[] pageViews = new UserInfoSealPage[3];
    private List<View> pageViewList = new ArrayList<View>();

    public UserInfoSealDialog(Context context) {
        super(context);
        this.context = context;

    }

    public UserInfoSealDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    /**
     * setupPages reads roomData.audienceInfo, so a null roomData throws NullPointerException.
     */
    public void initDialog(ChatRoomState roomData) {
        this.roomData = roomData;

        // The content view has to be set before findViews, since findViewById searches the
        // dialog's content.
        setContentView(R.layout.ivp_common_userinfo_seal_dialog);
        findViews();
        setupPages();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    private void findViews() {
        commonTextView = (TextView) findViewById(R.id.tv_userinfo_seal_common);
        greatTextView = (TextView) findViewById(R.id.tv_userinfo_seal_great);
        toTextView = (TextView) findViewById(R.id.tv_userinfo_seal_to);
        beanTextView = (TextView) findViewById(R.id.tv_userinfo_seal_bean);
        dot1 = (ImageView) findViewById(R.id.iv_userinfo_dot1);
        dot2 = (ImageView) findViewById(R.id.iv_userinfo_dot2);
        sealPager = (ViewPager) findViewById(R.id.vp_userinfo_seal);

        closeButton = (ImageView) findViewById(R.id.iv_userinfo_seal_close);
        closeButton.setOnClickListener(this);

    }

    private void setupPages() {
        String shortUsername = SystemUtils.ellipsize(this.roomData.audienceInfo.getName());
        toTextView.setText(context.getString(R.string.imi_chatroom_seal_to, shortUsername));
        commonTextView.setOnClickListener(new TabClickListener(0));
        // The second tab moves the pager to page PAGE_TO (2), not PAGE_GREAT.
        greatTextView.setOnClickListener(new TabClickListener(PAGE_TO));
        beanTextView.setText(context.getString(R.string.imi_bean_400));
        // pageViews and pageViewList are filled in the same order, so adapter position i shows the
        // page built with index i.
        for (int i = 0; i < pageViews.length; i++) {
            pageViews[i] = new UserInfoSealPage(context, i, this);
            pageViews[i].setRoomData(roomData);
            pageViewList.add(pageViews[i]);
        }

        sealPager.setAdapter(new ViewPagerAdapterAlt(pageViewList));
        sealPager.setCurrentItem(0);
        sealPager.setOnPageChangeListener(new PageChangeListener());

    }

    /**
     * Highlights the second tab, dims the first, switches the bean label to the 2000 string and
     * records the choice in selectedTab.
     */
    private void selectGreatTab() {
        selectedTab = PAGE_TO;
        if (greatTextView != null) {
            greatTextView.setTextColor(context.getResources().getColor(R.color.imi_text_gray_color));
            greatTextView.setBackgroundResource(R.drawable.ivp_chatroom_seal_pressed);
        }
        if (commonTextView != null) {
            commonTextView.setTextColor(context.getResources().getColor(R.color.imi_text_hint));
            commonTextView.setBackgroundResource(R.drawable.ivp_chatroom_seal_normal);
        }
        if (beanTextView != null) {
            beanTextView.setText(context.getString(R.string.imi_bean_2000));
        }
    }

    /**
     * Mirror of selectGreatTab, going back to the first tab's styling and the 400 bean label.
     */
    private void selectCommonTab() {
        selectedTab = 0;
        if (greatTextView != null) {
            greatTextView.setTextColor(context.getResources().getColor(R.color.imi_text_hint));
            greatTextView.setBackgroundResource(R.drawable.ivp_chatroom_seal_normal);
        }
        if (commonTextView != null) {
            commonTextView.setTextColor(context.getResources().getColor(R.color.imi_text_gray_color));
            commonTextView.setBackgroundResource(R.drawable.ivp_chatroom_seal_pressed);
        }
        if (beanTextView != null) {
            beanTextView.setText(context.getString(R.string.imi_bean_400));
        }
    }

    /**
     * Dot example: index 0 or 1 highlights dot1, index 2 highlights dot2, and any other value
     * leaves both dots unchanged.
     */
    private void updateDots(int index) {
        Logger2.debug(TAG, "setDots index>>" + index);

        switch (index) {
        case 0:
        case PAGE_GREAT:
            dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            dot2.setVisibility(View.VISIBLE);
            break;

        case PAGE_TO:
            dot1.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_normal);
            dot2.setBackgroundResource(R.drawable.ivp_common_viewpager_dot_highlight);
            dot2.setVisibility(View.VISIBLE);
            break;

        default:
            // do nothing
            break;
        }
    }

    // 关闭按钮点击事件
    @Override
    public void onClick(View arg0) {
        // The id check ensures that only the close button dismisses the dialog.
        if (arg0.getId() == R.id.iv_userinfo_seal_close) {
            dismiss();
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Example: the first tab is active (selectedTab 0) and the second tab is tapped
            // (tabIndex 2). The pager moves to page 2, the tabs differ, so selectGreatTab runs and
            // selectedTab becomes 2. Tapping the tab that is already active only moves the pager.
            sealPager.setCurrentItem(tabIndex);
            if (tabIndex != selectedTab) {
                if (selectedTab == 0) {
                    selectGreatTab();
                } else if (selectedTab == PAGE_TO) {
                    selectCommonTab();
                }
            }
            // updateDots is passed currentPage as it was before this click, and currentPage is
            // then set to tabIndex.
            updateDots(currentPage);
            currentPage = tabIndex;
        }
    }

    public class PageChangeListener implements OnPageChangeListener {

        public PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Example: going from page 1 to page 2 selects the second tab, and going from page 2
            // back to page 1 selects the first. Any move to or from page 0 leaves the tabs as they
            // were and only updates the dots and currentPage.
            updateDots(index);
            // 根据前一个位置切换标签状态
            if (currentPage == PAGE_GREAT && index == PAGE_TO) {
                selectGreatTab();

            } else if (currentPage == PAGE_TO && index == PAGE_GREAT) {
                selectCommonTab();

            }
            currentPage = index;

        }
    }

}
