/*
 * Base for the ranking list pages that sit inside a parent tab fragment. It wires a
 * pull-to-refresh list, an empty view and the parent's title bar, and it slides the parent's
 * header view up or down while animating the title's arrow. Subclasses set the adapter and
 * typeNames in initTitle after calling super, and fetch data in loadContent. After their first
 * load they call addFooter, which pads short lists with a blank footer. The list's show flag
 * decides whether a title tap hides or shows the header. The list's scroll offset is then undone
 * by a delayed smooth scroll, and the title stays unclickable until that finishes.
 */
package rank.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.IvpMainActivity;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankTabFragment;
import com.welvidor.natives.ivp.mainpage.widget.ListPopup;
import com.welvidor.natives.ivp.mainpage.widget.RankXList;
import com.welvidor.natives.ivp.mainpage.widget.Title;
import com.welvidor.natives.ivp.widget.EmptyView;

import android.animation.ObjectAnimator;
import app.callback2.OnAmountListener;
import app.callback2.OnNameChangeListener;
import app.callback2.RankHeightListener;

public class RankBaseFragment extends MainBaseFragment implements OnAmountListener, RankXList.RefreshListener, RankXList.RankScrollCallback, RankHeightListener, OnNameChangeListener{
    

    protected Title titleBar2;

    protected RankXList xList;
    protected EmptyView emptyView;
    private IvpMainActivity mainActivity;
    private RankTabFragment rankFragment;
    private View topView;
    private ImageView arrowView;
    private Animation arrowAnimation;
    private LinearInterpolator linearInterpolator;
    /**
     * Milliseconds that scheduleAutoRefresh waits before it checks whether to hide the header.
     */
    private final int refreshDelay = 3000;
    private final String tag = "IvpRankBaseFragment";
    /**
     * Subclasses show the loading state only while this is true. They clear it once a response
     * arrives.
     */
    protected boolean needsRefresh = true;
    private boolean autoScroll = true;
    private int headHeight = 0;//头部图高
    /**
     * Stays 0 until addFooter first computes it, so zero means not yet measured and the value is
     * computed once per instance.
     */
    private int availableHeight;//可利用的高度
    private View footerView;
    public static final int SLIDE_DURATION = 300;
    public static final int ARROW_DURATION = 300;
    public static final int SCROLL_DURATION = 400;
    /**
     * Subclasses add the footer only on a release that finds this true, and then clear it. Setting
     * it back makes the next release pad the list again.
     */
    protected boolean firstLoad = true;
    protected Bundle savedArgs;
    protected int tabIndex;
    protected Gson gson;
    protected String[] typeNames;
    protected boolean showSortButton;
    
    
    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_base_rank, container,
                false);

    }

    
    @Override
    protected void setupWidgets() {
     
        super.setupWidgets();
       
       

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        
        // The parent must be a RankTabFragment or this cast fails. Both the header view slid by
        // onDragDown/onDragUp and the title bar belong to that parent.
        rankFragment = (RankTabFragment) getParentFragment();
        topView = rankFragment.getRecyclerView();
        gson = new Gson();
        
        xList = (RankXList) rootView.findViewById(R.id.xlist);
        xList.setPullLoadEnable(false);
        xList.getmHeaderView().setRankListHeightAction(this);
        xList.setTopView(topView);
        
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        xList.setEmptyView(emptyView);
        
        titleBar2 = rankFragment.getTitleBar();
        
        // The title's center-right button is both the animated arrow and a click target that goes
        // to onTitleClick.
        arrowView = titleBar2.getCenterRightBtn();

        String[] nameRanks =  getResources().getStringArray(R.array.imi_fragment_rank_header);
        
    }
    
    @Override
    public void addFooter() {
        // Pads the list so list plus footer reach availableHeight + headHeight, which lets the
        // list scroll by the header height. Both branches give availableHeight + headHeight -
        // listHeight. For example, screen 1920 minus status bar 60 gives 1860; minus title 144 and
        // tab 150 gives availableHeight 1566. With headHeight 300 and items totalling 1000, the
        // footer is 866. With items totalling 1700 it is 166. Lists of 1866 or more get no footer.
        if(availableHeight==0){
            int screenHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);
            int titleBarHeigh = ScreenUtil.getViewHeight(titleBar2);
            headHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_fragment_rank_head_height);
            availableHeight = screenHeight - titleBarHeigh - context.getResources().getDimensionPixelOffset(R.dimen.imi_tab_height);
        }
       
        // If measuring throws (for example, with no adapter set), the error is logged and no
        // footer is added.
        try {
            int listHeight = measureListHeight();
            if (listHeight<availableHeight) {
                footerView = new RelativeLayout(context);
                // The padding row is disabled, not clickable and not focusable, so it takes no
                // taps or focus like a real row would.
                footerView.setEnabled(false);
                footerView.setClickable(false);
                footerView.setFocusable(false);
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, availableHeight-listHeight+headHeight));
                xList.addFooterView(footerView);
               
            }else if(listHeight<availableHeight+headHeight){
                footerView = new RelativeLayout(context);
                footerView.setEnabled(false);
                footerView.setClickable(false);
                footerView.setFocusable(false);
                footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, availableHeight+headHeight-listHeight));
                xList.addFooterView(footerView);
                
            }
        } catch (Exception e) {
            Logger2.debug(tag, "not support to measure listview's height");
            e.printStackTrace();
        }

        

    }

    /**
     * Opens a single-choice popup with tabIndex preselected and this fragment as the callback.
     */
    protected void showSortDialog(){
        ListPopup.showSingleChoice(mainActivity, typeNames,tabIndex, this);
    }
    @Override
    protected void setupListeners() {
        
        super.setupListeners();
        xList.setXListViewListener(this);
        xList.setIxListViewScrollListener(this);
        arrowView.setOnClickListener(this);
        titleBar2.getTitleCenterTv().setOnClickListener(this);
        // Visibility follows showSortButton at the time this runs, so subclasses must set the flag
        // before then.
        if (showSortButton) {
            titleBar2.getSortBtn().setVisibility(View.VISIBLE);
            titleBar2.getSortBtn().setOnClickListener(this);
        } else {
            titleBar2.getSortBtn().setVisibility(View.GONE);
        }
        
    }
    
    

    @Override
    protected void initPage() {
        
        super.initPage();
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title text and the arrow both toggle the header, and the sort button opens the
        // popup. Other ids are left to super.
        switch (v.getId()) {
            case R.id.title_center:
                onTitleClick();
                break;
            case R.id.title_center_right:
                onTitleClick();
                break;
            case R.id.title_sort:
                onSortClick();
                break;
        }
        
    }
    
    /**
     * The title is made unclickable at the start so repeated taps can't start a second toggle.
     * scrollListUp and scrollListDown turn it back on. isShow true means the header is visible, so
     * a tap hides it.
     */
    private void onTitleClick() {
        titleBar2.getTitleCenterTv().setClickable(false);
        if(xList.isShow()){
            onDragUp();
            scrollListUp();
        }else{
            titleBar2.getTitleCenterTv().setClickable(false);
            onDragDown();
            scrollListDown();
        }
        
    }
    /**
     * Scrolls the list by its current offset after 10 ms. The title becomes clickable again at
     * SCROLL_DURATION + 10 = 410 ms, when the scroll ends. With an offset of 0 or less, the title
     * is re-enabled at once.
     */
    private void scrollListUp(){
        final int scrollOffset = xList.getScrollOffset();
        if(scrollOffset>0){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    xList.smoothScrollBy(scrollOffset, SCROLL_DURATION);
                }
            }, 10);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    titleBar2.getTitleCenterTv().setClickable(true);
                }
            }, SCROLL_DURATION+10);
        }else{

            titleBar2.getTitleCenterTv().setClickable(true);
        }
     
    }
    /**
     * Reverses the offset after 100 ms and re-enables the title at 900 ms. With no positive
     * offset, the title is re-enabled at once.
     */
    private void scrollListDown(){
        final int scrollOffset2 = xList.getScrollOffset();
        if(scrollOffset2>0){

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    xList.smoothScrollBy(-scrollOffset2, SCROLL_DURATION);
                }
            }, 100);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    titleBar2.getTitleCenterTv().setClickable(true);
                }
            }, 900);
        }else{
            titleBar2.getTitleCenterTv().setClickable(true);
        }
    }
    public void onSortClick() {
        showSortDialog();
    }


    /**
     * Empty in the base class. Subclasses override onRefresh to reload.
     */
    @Override
    public void onRefresh() {

   

    }
    @Override
    public void onLoadMore() {

   

    }

    /**
     * Slides topView from one full height above its place down to 0 over SLIDE_DURATION ms and
     * marks the list as showing. The height is read at call time.
     */
    @Override
    public void onDragDown() {

        showArrow();

        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(topView, "translationY", new float[]{-topView.getHeight(), 0});

        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimator.setDuration(SLIDE_DURATION).start();

        xList.setShow(true);
    
    }
    
    /**
     * The reverse of onDragDown: topView slides from 0 to minus its height, and the list is marked
     * as not showing.
     */
    @Override
    public void onDragUp() {

        hideArrow();

        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(topView, "translationY", new float[]{0, -topView.getHeight()});

        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimator.setDuration(SLIDE_DURATION).start();
        xList.setShow(false);
    }
    
    @Override
    protected void loadContent() {

        super.loadContent();
        
    }


    public void onFooterReady() {
    }
    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        // The host must be an IvpMainActivity. It is used for the sort popup and for entering the
        // chatroom.
        mainActivity = (IvpMainActivity) context1;

    }

    /**
     * Only records the index. Subclasses call super first and then act on the index.
     */
    @Override
    public void onAmountChanged(int index) {
        tabIndex = index;
       
        
    }

    
    /**
     * Removing before adding keeps at most one padding footer, measured against the current data.
     */
    protected void refreshFooter(){
        removeFooter();
        addFooter();
    }
    protected void removeFooter(){
        // Only the last footer made by addFooter is tracked. Before the first one exists, nothing
        // is removed.
        if(footerView!=null){
            xList.removeFooterView(footerView);
        }
    }
    /**
     * Does nothing until initTitle has set titleBar2. It also attaches the title and arrow click
     * listeners again.
     */
    public void setSortEnabled(boolean isEnabled) {
        if (titleBar2!=null) {
            if (isEnabled) {
                titleBar2.getSortBtn().setVisibility(View.VISIBLE);
                titleBar2.getSortBtn().setOnClickListener(this);
            } else {
                titleBar2.getSortBtn().setVisibility(View.GONE);
            }
            titleBar2.getTitleCenterTv().setOnClickListener(this);
            arrowView.setOnClickListener(this);
        }
       
    }

    /**
     * Adapter callback: the selected nickname is passed to the host activity's enterChatroom.
     */
    @Override
    public void onNameSelected(String nickName) {
        mainActivity.enterChatroom(nickName);
    }

    @Override
    public void onNameChanged(int userId, String nickName) {
        IvpProfileActivity.launch(context, userId, nickName);
    }

    /**
     * Each call loads a fresh animation and sets a linear interpolator before starting it on the
     * arrow.
     */
    private void showArrow(){
        arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.ivp_arrow_show);
        linearInterpolator = new LinearInterpolator();  
        arrowAnimation.setInterpolator(linearInterpolator);  
        if (arrowAnimation != null) {  
            arrowView.startAnimation(arrowAnimation);
        }  
    }
    
    private void hideArrow(){
        arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.ivp_arrow_dismiss);
        linearInterpolator = new LinearInterpolator();  
        arrowAnimation.setInterpolator(linearInterpolator);  
        if (arrowAnimation != null) {  
            arrowView.startAnimation(arrowAnimation);  
        }  
    }

    /**
     * Each call posts its own check after refreshDelay. The header is hidden and the list scrolled
     * back only if the header still shows, the parent tab was not switched, and the list is
     * scrolled.
     */
    protected void scheduleAutoRefresh(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                
                if(xList.isShow()&&(!rankFragment.isTabSwitched())){
                    if(xList.getScrollOffset()>0){
                        onDragUp();
                        scrollListUp();
                    }
                    
                }
            }
        }, refreshDelay);
    }


    @Override
    public void refresh() {
        super.refresh();
        loadContent();
    }
    

    
    
    /**
     * Builds every adapter item without a recycled view and measures it with zero specs, which
     * means unspecified size. It sums the heights, but items shorter than 30 px are left out. For
     * example, items of 120, 120 and 10 give 240. An adapter must already be set.
     */
    public int measureListHeight(){
        ListAdapter listAdapter = xList.getAdapter();
        int totalHeight = 0;
        int count = listAdapter.getCount();

        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, xList);
            listItem.measure(0, 0);
            if (listItem.getMeasuredHeight()>=30) {
                totalHeight += listItem.getMeasuredHeight();
            }
            Logger2.debug(tag,"getListViewHeightBasedOnChildren listItem:"+ listItem.getMeasuredHeight());
        }
        Logger2.debug(tag,"getListViewHeightBasedOnChildren totalHeight:"+ totalHeight);
        return totalHeight;
    }

  
}
