/*
 * A ranking page fragment that loads rank data over HTTP and feeds the response to a
 * RankMultAdapter. loadContent shows a loading state and requests data for the adapter's current
 * tab type. A successful response hides loading, is stored in the response field, and is pushed
 * into the adapter through release. onRefresh sets needsEventPost so that only refresh-driven
 * loads post a RankTabState. Between onStart and onStop the fragment is on EventBus, where it
 * adjusts RankPagerState anchors before handing them to the adapter.
 */
package com.welvidor.natives.ivp.mainpage.rank;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.rank.adapter.RankMultAdapter;
import com.welvidor.natives.ivp.IvpSearchActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.widget.EmptyView;
import com.welvidor.natives.ivp.widget.MultiRecyclerView;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;
import rank.data.RankPagerState;
import rank.data.RankTabState;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankMainFragment extends MainBaseFragment implements MultiRecyclerView.LoadingListener {

    /**
     * These values are compared with RankPagerState.getPageSize in getViewPageByEvent; TYPE_5 has
     * no branch there.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    private static final String logTag = "IvpRankMainFragment";

    /**
     * Handed to the adapter when it is created; this fragment never writes to the list itself.
     */
    private CopyOnWriteArrayList<RankListItem> items = new CopyOnWriteArrayList<>();
    private MultiRecyclerView recyclerView;
    private RankMultAdapter adapter;
    private RankTabPageResponse response;
    private EmptyView emptyView;
    private boolean needsEventPost = false; //标记requestRankData()是手动触发还是数据自动刷新

    @Override
    protected void setupData() {
        super.setupData();
    }

    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_new_rank, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object that is already registered registers again, so the check
        // keeps a repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupWidgets() {
        super.setupWidgets();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The empty view fills the space left below the tabs: screen height minus the status bar,
        // live tab, tab and navigation bar heights. For example, 1920 − 60 − 120 − 144 − 100 =
        // 1496 px tall, at full screen width.
        emptyView = (EmptyView) LayoutInflater.from(context).inflate(R.layout.ivp_common_empty_view, (ViewGroup) rootView, false);
        int windowHeight = ScreenUtil.getScreenHeight(context);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        int screenHeight = windowHeight - statusBarHeight;
        int width = ScreenUtil.getScreenWidth(context);
        int liveTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_live_tab_height);
        int tabHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_tab_height);
        //底部栏
        int navigationBarHeight = ScreenUtil.getNavigationBarHeight(context);
        int height = screenHeight - liveTabHeight - navigationBarHeight - tabHeight;
        ScreenUtil.setViewSize(emptyView, width, height);
        recyclerView = (MultiRecyclerView) rootView.findViewById(R.id.recycler);

        adapter = new RankMultAdapter(getFragmentManager(),items);
        recyclerView.setLoadingListener(this);
        adapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Clicks on the search icon come to this fragment's onClick.
        titleBar.getIvSearch().setOnClickListener(this);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void initPage() {
        super.initPage();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // Loading shows before the request; the success path and the error path both call
        // hideLoading.
        emptyView.showLoading();
        requestRankData();
    }

    public void requestRankData() {
        RtHttpClient.create(context)
                .setObservable(ApiService.requestEndpoint35(ApiRequestFactory.typeOnlyParams(adapter == null ? 1 : adapter.getTabType()), 2370))
                .execute(new ResponseCallback<
                        RankTabPageResponse>() {

                    @Override
                    public void onNext(RankTabPageResponse response) {
                        handleResponse(response);
                    }

                    // Only onNext calls this. The response is stored on the fragment before
                    // release runs, because release reads that field.
                    public void handleResponse(RankTabPageResponse response) {
                        hideLoading();
                        RankMainFragment.this.response = response;
                        release();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the adapter keeps its previous data and nothing is posted.
                        // needsEventPost stays as it was, so a pending refresh event is posted by
                        // the next successful load.
                        super.onError(e);
                        hideLoading();
                    }
                });
    }

    /**
     * Sets the stored response on the adapter, rebuilds its current tab, then posts the refresh
     * event if one is pending.
     */
    @Override
    protected void release() {
        super.release();
        adapter.setResponse(response);
        adapter.refreshTab(adapter.getTabType(), true);
        postRankDataEvent();
    }


    protected void hideLoading() {
        // Resets the pull-to-refresh header and clears the empty view's state.
        recyclerView.resetRefreshHeader();
        emptyView.hideEmptyState();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getViewPageByEvent(RankPagerState rankPagerState) {
        Logger2.debug(logTag, "getViewPageByEvent()");
        // Page sizes 1–3 move the anchor up by the 15dp gap in pixels, so anchor 900 with a 45 px
        // gap becomes 855. Size 4 moves it up by the height of the top-three layout with its tab
        // row hidden. Any other size passes through unchanged.
        switch (rankPagerState.getPageSize()) {
            case RankMainFragment.TYPE_1:
            case RankMainFragment.TYPE_2:
            case RankMainFragment.TYPE_3:
                rankPagerState.setAnchorIndex(rankPagerState.getAnchorIndex() - (int)
                        context.getResources().getDimension(R.dimen.imi_gap_15dp));
                break;
            case RankMainFragment.TYPE_4:
                // This view is inflated without a parent and never attached; it is used only to
                // get the header's height.
                View topThreeView = LayoutInflater.from(context).inflate(R.layout.ivp_rank_top_three, null);
                topThreeView.findViewById(R.id.rank_top_three_tab).setVisibility(View.GONE);
                int height = ScreenUtil.getViewHeight(topThreeView);
                rankPagerState.setAnchorIndex(rankPagerState.getAnchorIndex() - height);
                break;
        }

        adapter.onRankPageMeasured(rankPagerState);


    }


    @Override
    public void onRefresh() {
        // Marks this load as user-triggered so postRankDataEvent sends the event once it succeeds.
        needsEventPost = true;
        requestRankData();

    }

    /**
     * 发送成功请求排行内容后的事件
     */
    public void postRankDataEvent() {
        // The flag is cleared before posting, so each refresh posts at most once.
        if (needsEventPost) {

            needsEventPost = false;
            RankTabState rankTabState = new RankTabState();
            // The tab index falls back to 1 when the adapter is null, matching the request's
            // default.
            rankTabState.setTabIndex(adapter == null ? 1 : adapter.getTabType());
            rankTabState.setPageResponse(response);
            EventBus.getDefault().post(rankTabState);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The search icon opens the search screen; other ids only reach the base class
            // handler.
            case R.id.title_search:
                IvpSearchActivity.start(context);
                break;
            default:
                break;
        }
    }
}
