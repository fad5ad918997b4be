/*
 * Drives a ranking screen as a multi-type list: a banner row (1010), a tab row hosting a ViewPager
 * of ranking pages (1011), a podium row holding the top three and the day/week/month radio buttons
 * (1012), and plain rank rows (1013). setRankData with isHead true builds the banner and tab rows;
 * otherwise it builds the podium and rank rows from one ranking list. Page height runs in a loop:
 * setRankData posts a RankPagerState over EventBus, and onRankPageMeasured stores that height and
 * resizes the ViewPager through applyPageHeight. The shared tabType picks the lists, labels and
 * row bindings, and needRefresh marks that the next reported height must be applied.
 */
package app.rank.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import app.banner.LiveBannerViewHolder;
import app.image.ImageLoader;
import app.image.ImiSdkClient;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabBean;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.rank.IvpRankThreeTopItem;
import com.welvidor.natives.ivp.mainpage.rank.RankListItem;
import org.greenrobot.eventbus.EventBus;
import rank.data.RankPagerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankMultAdapter extends BaseMultiItemQuickAdapter<RankListItem, BaseViewHolder> {
    /**
     * These values are posted as the event's current index in postPageHeight, naming the checked
     * radio button: left, middle or right.
     */
    public static final int CHECKED_LEFT = 0;
    public static final int CHECKED_MIDDLE = 1;
    public static final int CHECKED_RIGHT = 2;

    /**
     * These views are taken from the first bound holders and kept; a null tabLayout is how
     * bindTabs knows setup has not yet run.
     */
    private ConvenientBanner bannerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private RadioGroup tabRadioGroup;

    /**
     * Holds the first three entries of the current list for the podium; setRankData fills it and
     * bindTopThree reads it, so data must be set before the podium row binds.
     */
    private List<RankTabBean> topItems = new ArrayList<>();
    /**
     * Ranking type codes: pager pages 0, 1, 2, 3 map to 1, 2, 4, 5, so the initial 1 matches page
     * 0; refreshTab also accepts 3.
     */
    private int tabType = 1;
    private static final String TAG = "RankMultAdapter";
    private RankTabPageResponse response;
    /**
     * Maps a tabType to the key of its last reported height; a key is the type followed by the
     * button index, e.g. tabType 4 with the right button checked gives "42".
     */
    private Map<Integer, String> tabKeyByType = new HashMap<>();
    /**
     * Reported page heights by that same key, filled in onRankPageMeasured and read when a page is
     * selected.
     */
    private Map<String, Integer> pageHeights = new HashMap<>();
    /**
     * Set when the tab row is first bound, when a page without a stored height is selected, or
     * when a radio button changes; cleared once a height is posted or applied.
     */
    private boolean needRefresh;
    /**
     * Measured from the tab layout on first bind and subtracted from the screen space in
     * applyPageHeight.
     */
    private int tabHeight;
    private int spare;
    /**
     * Added to the rows' total height in postPageHeight to give the reported page height.
     */
    private int baseOffset;

    private int rowHeight;
    /**
     * Height of one rank row; setRankData multiplies it by the row count, so it must be set
     * beforehand or the reported content height is zero.
     */
    private int itemHeight;
    /**
     * Total height of the plain rows in the last non-head setRankData call.
     */
    private int extraHeight;

    /**
     * One shared listener starts the live frame animation once the indicator is attached;
     * bindLiveStatus sets the AnimationDrawable background just before registering it, which the
     * cast relies on.
     */
    private final View.OnAttachStateChangeListener liveAnimListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ((AnimationDrawable) v.getBackground()).start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    @Override
    public void convert(BaseViewHolder holder, RankListItem rankListItem) {
        // The base adapter calls convert for every bound row; the work is dispatched by view type.
        convertItem(holder, rankListItem);
    }

    /**
     * Registers a layout for each row type setRankData creates; fragmentManager is only used to
     * build the pager adapter in bindTabs, and the one-argument constructor passes null.
     */
    public RankMultAdapter(FragmentManager fragmentManager, List<RankListItem> data) {
        super(data);
        // 头部
        this.fragmentManager = fragmentManager;
        addItemType(1010, R.layout.ivp_live_banner);
        addItemType(1011, R.layout.ivp_rank_tab);
        addItemType(1012, R.layout.ivp_rank_top_three);
        //首、财富榜
        addItemType(1013, R.layout.ivp_common_rank_wealth_item);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getTabType() {
        return tabType;
    }

    public void setBaseOffset(int baseOffset) {
        this.baseOffset = baseOffset;
    }

    /**
     * The response must be set before bindTabs, refreshTab or setRankData, which all read it
     * without a null check.
     */
    public void setResponse(RankTabPageResponse response) {
        this.response = response;
    }

    public RankMultAdapter(List<RankListItem> data) {
        this(null, data);
    }

    public void convertItem(BaseViewHolder holder, RankListItem item) {
        switch (holder.getItemViewType()) {
            case 1010:
                bindBanner(holder, item);
                break;
            case 1011:
                bindTabs(holder, item);
                break;
            case 1012:
                bindTopThree(holder, item);
                break;
            case 1013:
                bindRankItem(holder, item);
                break;
            case 1014:
                bindPlaceholder(holder, item);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the banner unless the list is known and empty. Its height is screen width times 10
     * over 36 in integer math, e.g. 1080 px wide gives 300 px.
     */
    private void bindBanner(BaseViewHolder helper, RankListItem item) {
        if (!(item.getBanners() != null && item.getBanners().size() == 0)) {
            bannerView = helper.getView(R.id.convenientBanner);
            bannerView.setVisibility(View.VISIBLE);
            double height = ScreenUtil.getScreenWidth(mContext) * 10 / 36;
            ScreenUtil.setViewSize(bannerView, 0, (int) height);
            bannerView.setPages(new CBViewHolderCreator() {
                @Override
                public LiveBannerViewHolder createHolder() {
                    return new LiveBannerViewHolder();
                }
            }, item.getBanners()).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Auto-turning every 5000 ms starts only with two or more banners and only when not
            // already turning, so rebinding does not restart it.
            if (!bannerView.isTurning() && item.getBanners() != null && item.getBanners().size() > 1) {
                bannerView.setPageIndicator(new int[]{R.drawable.ivp_banner_point_select, R.drawable.ivp_banner_point_default});
                bannerView.startTurning(5000);
            }
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs its setup only once, guarded by tabLayout, so rebinding the tab row neither builds a
     * second pager adapter nor adds another page listener.
     */
    private void bindTabs(BaseViewHolder helper, final RankListItem item) {
        if (tabLayout == null) {
            // Flagged so that the first height reported after the pager appears is applied.
            needRefresh = true;
            tabLayout = helper.getView(R.id.tab);
            tabHeight = ScreenUtil.getViewHeight(tabLayout);
            tabLayout.setTabTextColors(ContextCompat.getColor(mContext, R.color.imi_black), ContextCompat.getColor(mContext, R.color.imi_colorPrimary));
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mContext, R.color.imi_colorPrimary));
            // With a zero-height indicator the selected tab is shown only by the two text colors
            // set above.
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setFillViewport(true);
            // The pager adapter keeps the response it receives here; a later setResponse on this
            // adapter does not reach it.
            RankPageAdapter adapter = new RankPageAdapter(fragmentManager, mContext, response);

            viewPager = helper.getView(R.id.viewpager_rank_tab);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSmoothScrollingEnabled(true);
            viewPager.setCurrentItem(0);

            //状态监听
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Same position-to-type mapping as RankPageAdapter.getItem: 0→1, 1→2, 2→4,
                    // 3→5.
                    switch (position) {
                        case 0:
                        case 1:
                            tabType = position + 1;
                            break;
                        case 2:
                        case 3:
                            tabType = position + 2;
                            break;
                    }
                    Logger2.debug(TAG, "onPageSelected()" + tabType);
                    // A tab never measured has no key, so no height is found and the flag is set
                    // instead, letting the next matching onRankPageMeasured resize the pager.
                    if (pageHeights.containsKey(tabKeyByType.get(tabType))) {
                        applyPageHeight(pageHeights.get(tabKeyByType.get(tabType)));
                    } else {
                        needRefresh = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void bindTopThree(BaseViewHolder helper, RankListItem item) {
        // Views are ordered _2, _1, _3, so topItems entries 0, 1, 2 bind to those views in that
        // order.
        List<IvpRankThreeTopItem> views = new ArrayList<>();
        IvpRankThreeTopItem itemTwo = helper.getView(R.id.ivp_rank_top_three_2);
        views.add(itemTwo);
        IvpRankThreeTopItem itemOne = helper.getView(R.id.ivp_rank_top_three_1);
        views.add(itemOne);
        IvpRankThreeTopItem itemThree = helper.getView(R.id.ivp_rank_top_three_3);
        // Items two and three pivot at the bottom centre of item one's size, so any scaling of
        // them is anchored to item one's base.
        itemTwo.setPivotY(ScreenUtil.getViewHeight(itemOne));
        itemTwo.setPivotX(ScreenUtil.getViewWidth(itemOne) / 2);
        itemThree.setPivotY(ScreenUtil.getViewHeight(itemOne));
        itemThree.setPivotX(ScreenUtil.getViewWidth(itemOne) / 2);
        views.add(itemThree);
        // The podium and its line show only with exactly three entries; with fewer, both are
        // hidden.
        if (topItems != null && topItems.size() == 3) {
            helper.getView(R.id.rank_top_three_ll).setVisibility(View.VISIBLE);
            helper.getView(R.id.top_line).setVisibility(View.VISIBLE);
            for (int i = 0; i < topItems.size(); i++) {
                views.get(i).bind(mContext, topItems.get(i), tabType);
            }
        } else {
            helper.getView(R.id.rank_top_three_ll).setVisibility(View.GONE);
            helper.getView(R.id.top_line).setVisibility(View.GONE);
        }

        // The radio group lives in the podium row; its listener is replaced on each bind, and any
        // button change reloads the current tabType as non-head data.
        tabRadioGroup = helper.getView(R.id.radiogroup_personal_condition);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                needRefresh = true;
                refreshTab(0, false);
            }
        });
        // -1 lets applyRadioLabels choose two or three buttons from the current tabType.
        applyRadioLabels(-1);
    }

    /**
     * 按榜单类型刷新数据，tabType 为 0 时沿用当前类型
     */
    public void refreshTab(int tabType, boolean isHead) {
        // Types 1, 2, 3 and 5 load the day, week or month list from the checked button; type 4
        // loads last week (left) or this week (right). Before the podium row is bound there is no
        // radio group, so the day list, or the last-week list for type 4, is used.
        Logger2.debug(TAG, "refreshFragmentByTabType()");
        if (tabType != 0) {
            if (tabType == tabType && tabRadioGroup != null) {
                needRefresh = true;
            }
            // A nonzero argument replaces the stored type; zero keeps it, as the radio listener
            // uses.
            this.tabType = tabType;
        }

        switch (this.tabType) {
            case 1:
            case 2:
            case 3:
            case 5:
                if (tabRadioGroup != null) {
                    applyRadioLabels(3);
                    switch (tabRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.ivp_rank_tab_rb_left:
                            setRankData(response.getDayRankList(), isHead);
                            break;
                        case R.id.ivp_rank_tab_rb_middle:
                            setRankData(response.getWeekRankList(), isHead);
                            break;
                        case R.id.ivp_rank_tab_rb_right:
                            setRankData(response.getMonthRankList(), isHead);
                            break;
                        default:
                            break;
                    }
                } else {
                    setRankData(response.getDayRankList(), isHead);
                }
                break;
            case 4:
                if (tabRadioGroup != null) {
                    applyRadioLabels(2);
                    // Type 4 always forces the next posted height to be applied.
                    needRefresh = true;
                    switch (tabRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.ivp_rank_tab_rb_left:
                            setRankData(response.getLastWeekRankList(), isHead);
                            break;
                        case R.id.ivp_rank_tab_rb_right:
                            setRankData(response.getWeekRankList(), isHead);
                            break;
                        default:
                            break;
                    }
                } else {
                    setRankData(response.getLastWeekRankList(), isHead);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 更改三个按钮的文字与显示
     */
    private void applyRadioLabels(int textValue) {
        // 2 gives the two-button last-week/this-week set, 3 the three-button day/week/month set,
        // -1 chooses by tabType, and other values change nothing. tabRadioGroup must already be
        // assigned.
        switch (textValue) {
            case 2:
                setLastWeekLabels();
                break;
            case 3:
                setDayLabels();
                break;
            case -1:
                if (tabType == 4) {
                    setLastWeekLabels();
                } else {
                    setDayLabels();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The middle button is hidden: left becomes last week and right becomes this week.
     */
    private void setLastWeekLabels() {
        RadioButton middleButton = (RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_middle);
        middleButton.setVisibility(View.GONE);

        RadioButton lastweek = (RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_left);
        lastweek.setText("上周");

        RadioButton currentWeek = (RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_right);
        currentWeek.setText("本周");
    }

    /**
     * Restores the middle button hidden by setLastWeekLabels before relabelling all three.
     */
    private void setDayLabels() {
        RadioButton middleButton = (RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_middle);
        middleButton.setVisibility(View.VISIBLE);

        ((RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_left)).setText("日榜");
        ((RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_middle)).setText("周榜");
        ((RadioButton) tabRadioGroup.findViewById(R.id.ivp_rank_tab_rb_right)).setText("月榜");
    }

    /**
     * The event's pageSize carries the tabType and anchorIndex the height. For example tabType 2
     * with the middle button checked stores its height under "21". The height is applied only when
     * flagged or loading, and only if the event's type is the one now shown.
     */
    public void onRankPageMeasured(RankPagerState event) {
        Logger2.debug(TAG, "addRankViewPageHeight()");
        tabKeyByType.put(event.getPageSize(), String.valueOf(event.getPageSize()) + String.valueOf(event.getCurrentIndex()));
        pageHeights.put(String.valueOf(event.getPageSize()) + String.valueOf(event.getCurrentIndex()), event.getAnchorIndex());
        if (needRefresh || event.isLoading()) {
            //是加载状态
            if (event.getPageSize() == tabType) {
                needRefresh = false;
                applyPageHeight(pageHeights.get(String.valueOf(event.getPageSize()) + String.valueOf(event.getCurrentIndex())));
            }
        }
    }

    /**
     * The pager is never smaller than the space left on screen. For example a 1920 px screen with
     * a 60 px status bar gives 1860; subtracting 168 action bar, 144 measured tab, 144 tab
     * dimension, 15 and 3 px gaps leaves 1386, so any smaller height is raised to 1386.
     */
    public void applyPageHeight(int height) {
        if (viewPager != null) {
            int actionBar = mContext.getResources().getDimensionPixelSize(R.dimen.actionBarSize);
            int tabHeight2 = mContext.getResources().getDimensionPixelOffset(R.dimen.imi_tab_height);
            //屏幕高度
            int maxSize = ScreenUtil.getScreenHeight(mContext) - ScreenUtil.getStatusBarHeight(mContext);
            int gap = mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_5dp);
            int view_spare = mContext.getResources().getDimensionPixelOffset(R.dimen.imi_gap_1dp);

            height = Math.max(height, (maxSize - actionBar - tabHeight - gap - tabHeight2 - view_spare));
            ScreenUtil.setViewSize(viewPager, 0, height);
        }
    }

    /**
     * A null list counts as empty. The whole adapter list is replaced and redrawn, so head and
     * non-head calls each rebuild every row.
     */
    public void setRankData(List<RankTabBean> data, boolean isHead) {

        if (data == null) {
            data = new ArrayList<>();
        }

        List<RankListItem> rankListItems = new ArrayList<>();

        if (isHead) {
            // The banner row is added only when the response has banners; the tab row is always
            // added and the data argument is ignored.
            if (response.getBanner() != null && response.getBanner().size() > 0) {
                RankListItem item = new RankListItem(1010);
                item.setBanners(response.getBanner());
                rankListItems.add(item);
            }
            RankListItem item2 = new RankListItem(1011);
            rankListItems.add(item2);
        } else {
            topItems.clear();
            RankListItem topThreeItem;
            extraHeight = 0;


            // Outside type 4 the first three entries go to the podium and rows start at the
            // fourth. For example ten entries give seven rows and a height of 7 × itemHeight;
            // three or fewer post a height of zero.
            if (tabType != 4) {
                if (data != null && data.size() > 2) {
                    topItems.addAll(data.subList(0, 3));
                }

                // The podium row is always added because it carries the radio buttons, even when
                // the podium itself is hidden.
                topThreeItem = new RankListItem(1012);
                rankListItems.add(topThreeItem);

                if (data.size() <= 3) {
                    postPageHeight(extraHeight);
                }

                if (data != null && data.size() > 2) {
                    List<RankTabBean> otherTabBean = data.subList(3, data.size());

                    if (otherTabBean.size() != 0) {
                        extraHeight = otherTabBean.size() * itemHeight;
                        //发送页尺寸
                        postPageHeight(extraHeight);
                    }

                    for (RankTabBean rankTabBean : otherTabBean) {
                        RankListItem item = new RankListItem(1013);
                        item.setRankTab(rankTabBean);
                        rankListItems.add(item);
                    }
                }
            } else {
                // Type 4 leaves topItems empty, so the podium is hidden, and every entry becomes a
                // row; an empty list posts no height.
                topThreeItem = new RankListItem(1012);
                rankListItems.add(topThreeItem);
                if (data != null && data.size() > 0) {
                    extraHeight = data.size() * itemHeight;
                    postPageHeight(extraHeight);

                    for (RankTabBean rankTabBean : data) {
                        RankListItem item = new RankListItem(1013);
                        item.setRankTab(rankTabBean);
                        rankListItems.add(item);
                    }
                }
            }
        }
        // The list is changed in place on the adapter's own data list.
        getData().clear();
        getData().addAll(rankListItems);
        notifyDataSetChanged();
    }


    /**
     * EventBus发送页尺寸
     */
    private void postPageHeight(int realItemHeight) {
        Logger2.debug(TAG, "sendViewPageByEventBus()");
        // Index 0 is posted when no button is checked or the radio group is not yet bound.
        int checked = 0;
        //按钮选择状态
        if (tabRadioGroup != null) {
            switch (tabRadioGroup.getCheckedRadioButtonId()) {
                case R.id.ivp_rank_tab_rb_left:
                    checked = CHECKED_LEFT;
                    break;
                case R.id.ivp_rank_tab_rb_middle:
                    checked = CHECKED_MIDDLE;
                    break;
                case R.id.ivp_rank_tab_rb_right:
                    checked = CHECKED_RIGHT;
                    break;
                default:
                    break;
            }
        }
        RankPagerState event = new RankPagerState();
        event.setPageSize(tabType);
        //tab按钮(日、周、月)
        event.setCurrentIndex(checked);
        // The current flag travels as the loading mark, then is cleared, so only the first post
        // after a flag forces the height to be applied.
        event.setLoading(needRefresh);
        event.setAnchorIndex(baseOffset + realItemHeight);
        EventBus.getDefault().post(event);
        needRefresh = false;
    }

    /**
     * Rebinds one rank row from its RankTabBean, resetting shared views first and then applying
     * the parts for the current tabType.
     */
    private void bindRankItem(BaseViewHolder helper, final RankListItem item) {
        if (item != null) {
            ImageView rankIndex = helper.getView(R.id.iv_index);
            ImageView rankLevel = helper.getView(R.id.iv_level);
            ImageView avatar = helper.getView(R.id.iv_avatar);
            TextView nickName = helper.getView(R.id.tv_nick_name);
            TextView giftName = helper.getView(R.id.tv_gift_name);
            nickName.setText(item.getRankTab().getNickname());
            ImageLoader.loadWithTransform(mContext, avatar, item.getRankTab().getImgUrl());
            // When the list starts with the podium row at position 0, the first rank row at
            // position 1 shows 4, following the three podium entries.
            helper.setText(R.id.tv_index, "" + (helper.getAdapterPosition() + 3));
            // A row recycled from another type starts as the layout has it: index shown, no gift
            // label, no live mark.
            helper.setVisible(R.id.iv_index, true);
            helper.setGone(R.id.tv_gift_name, false);
            helper.setGone(R.id.iv_is_live, false);
            helper.setGone(R.id.iv_is_live_tv, false);
            // Type 1 opens a profile, types 2 and 4 enter the entry's room with live status shown,
            // and type 5 opens a profile. Click listeners are replaced on each bind and capture
            // this row's item.
            switch (tabType) {
                case 1:
                    rankLevel.setImageResource(LevelIconUtils.getRichLevelIcon(item.getRankTab().getRichLevel()));
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IvpProfileActivity.launch(mContext, item.getRankTab().getUserId(), item.getRankTab().getNickname());
                        }
                    });
                    break;
                case 2:
                    bindLiveStatus(helper, item);
                    rankLevel.setImageResource(LevelIconUtils.getHostLevelIcon(item.getRankTab().getLevel()));
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImiSdkClient.getInstance().enterRoomById(item.getRankTab().getRoomId());
                        }
                    });
                    break;
                case 4:
                    // Type 4 hides the rank number and shows the received gift name and count
                    // instead.
                    helper.setVisible(R.id.iv_index, false);
                    bindLiveStatus(helper, item);
                    rankLevel.setImageResource(LevelIconUtils.getHostLevelIcon(item.getRankTab().getLevel()));
                    giftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    giftName.setTextColor(mContext.getResources().getColor(R.color.imi_new_text_black));
                    nickName.setTextColor(mContext.getResources().getColor(R.color.imi_new_text_black));
                    helper.setVisible(R.id.tv_gift_name, true);
                    helper.setText(R.id.tv_gift_name, "收到" + item.getRankTab().getGiftName() + item.getRankTab().getGiftNum() + "个");
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImiSdkClient.getInstance().enterRoomById(item.getRankTab().getRoomId());
                        }
                    });
                    break;
                case 5:
                    rankLevel.setImageResource(LevelIconUtils.getRichLevelIcon(item.getRankTab().getRichLevel()));
                    giftName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    giftName.setTextColor(mContext.getResources().getColor(R.color.imi_new_text_black));
                    nickName.setTextColor(mContext.getResources().getColor(R.color.imi_new_text_black));
                    helper.setVisible(R.id.tv_gift_name, true);
                    helper.setText(R.id.tv_gift_name, "送出" + item.getRankTab().getGiftName() + item.getRankTab().getGiftNum() + "个");
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IvpProfileActivity.launch(mContext, item.getRankTab().getUserId(), item.getRankTab().getNickname());
                        }
                    });
                    // The avatar view ends up showing the gift image, built from the image
                    // directory, the gift sn and ".png", with a default shown until it loads.
                    ImageLoader.loadWithPlaceholderTransform(mContext, avatar, CommonDataManager.pngUrlDir + item.getRankTab().getGiftSn() + ".png", R.drawable.ivp_rank_gift_default);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * An isLive of 1 shows the indicator and its text; the shared listener is removed before being
     * added, so repeated binds keep one registration, and the animation starts when the view
     * attaches.
     */
    private void bindLiveStatus(BaseViewHolder helper, RankListItem item) {
        if (item.getRankTab().getIsLive() == 1) {
            helper.setVisible(R.id.iv_is_live, true);
            helper.setVisible(R.id.iv_is_live_tv, true);
            helper.getView(R.id.iv_is_live).setBackgroundResource(R.drawable.ivp_rank_anim_live);
            helper.getView(R.id.iv_is_live).removeOnAttachStateChangeListener(liveAnimListener);
            helper.getView(R.id.iv_is_live).addOnAttachStateChangeListener(liveAnimListener);
            helper.setText(R.id.iv_is_live_tv, mContext.getResources().getString(R.string.imi_rank_live_true));
        } else {
            helper.getView(R.id.iv_is_live).clearAnimation();
            helper.setVisible(R.id.iv_is_live, false);
            helper.setVisible(R.id.iv_is_live_tv, false);
        }
    }


    private void bindPlaceholder(BaseViewHolder holder, RankListItem item) {
    }

}
