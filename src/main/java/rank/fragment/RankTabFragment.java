/*
 * Renders one ranking tab in a RecyclerView from a RankTabPageResponse passed in through
 * newInstance() arguments. It then keeps the tab current by requesting fresh data or by receiving
 * RankTabState events. setupData() unpacks the arguments. initTitle() wires the adapter with the
 * initial response, measured header heights and a sized empty view. Every data path ends in
 * release(), which gives the latest response to the adapter and redraws the tab. The EventBus
 * subscription lasts from onStart() to onStop().
 */
package rank.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.RankTabPageResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.rank.RankListItem;
import com.welvidor.natives.ivp.widget.EmptyView;

import app.rank.adapter.RankMultAdapter;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import rank.data.RankTabState;
import request.ApiService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RankTabFragment extends MainBaseFragment {

    public static final String ARG_RANK_TYPE = "bundle_rank_type";
    public static final String ARG_RANK_TAB_RESPONSE = "bundle_rank_tab_response";
    private int rankType;
    private RankTabPageResponse tabResponse;
    private List<RankListItem> rankItems = new ArrayList<>();

    //Views
    private RecyclerView recyclerView;
    private RankMultAdapter rankAdapter;
    private EmptyView emptyView;
    private int wealthHeaderHeight;
    private int topThreeHeaderHeight;
    /**
     * Only consulted for rankType 1, whose first load reuses the response passed in instead of
     * requesting it.
     */
    private boolean firstLoad = true;

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart() from registering twice, which EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The response travels as a Serializable inside the arguments, so it must be serializable and
     * is restored with them when the fragment is re-created.
     */
    public static RankTabFragment newInstance(int rankType, RankTabPageResponse response) {
        RankTabFragment fragment = new RankTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RANK_TYPE, rankType);
        args.putSerializable(ARG_RANK_TAB_RESPONSE, response);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupArgs() {
        super.setupArgs();
        rootView = layoutInflater.inflate(R.layout.ivp_fragment_rank_tab, container, false);
    }


    @Override
    protected void initTitle() {
        super.initTitle();

        // addHeaderViews() and addEmptyView() both need rankAdapter. addEmptyView() also
        // dereferences tabResponse, so setupData() must have run before this.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        rankAdapter = new RankMultAdapter(rankItems);
        rankAdapter.setResponse(tabResponse);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rankAdapter);
        addHeaderViews();
        addEmptyView();
    }

    @Override
    protected void setupData() {
        super.setupData();
        Bundle args = getArguments();
        rankType = args.getInt(ARG_RANK_TYPE);
        tabResponse = (RankTabPageResponse) args.getSerializable(ARG_RANK_TAB_RESPONSE);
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

        // 首次加载类型 1 时直接使用传入的数据
        if (rankType == 1 && firstLoad) {
            firstLoad = false;
            rankAdapter.refreshTab(rankType, false);
        } else {
            emptyView.showLoading();
            RtHttpClient.create(context)
                    .setObservable(ApiService
                            .requestEndpoint35(
                                    ApiRequestFactory.typeOnlyParams(rankType), 2370))
                    .execute(new ResponseCallback() {

                        @Override
                        public void onNext(Object result) {
                            handleResponse((RankTabPageResponse) result);
                        }

                        public void handleResponse(RankTabPageResponse response) {
                            emptyView.hideEmptyState();
                            tabResponse = response;
                            release();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            emptyView.hideEmptyState();
                        }
                    });
        }

    }

    @Override
    protected void release() {
        super.release();
        // The response is set before refreshTab so the adapter redraws from the newest data.
        rankAdapter.setResponse(tabResponse);
        rankAdapter.refreshTab(rankType, false);
    }

    private void addEmptyView() {
        emptyView = (EmptyView) LayoutInflater
                .from(context)
                .inflate(R.layout.ivp_common_empty_view, (ViewGroup) rootView, false);
        // Sizes the empty view to the space left below the bars. For example, a 1920 px screen
        // minus a 60 px status bar gives 1860. Subtracting a 96 px toolbar, a 0 px navigation bar
        // and an 84 px tab strip leaves 1680.
        int screenHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);
        int toolBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_live_tab_height);
        int slidingTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_tab_height);
        int rankItemsHeight = screenHeight
                - toolBarHeight
                - ScreenUtil.getNavigationBarHeight(context)
                - slidingTabHeight;
        // A non-empty banner also takes width * 10 / 36 in integer math. A 1080 px wide screen
        // therefore loses 300 more, leaving 1380.
        if (tabResponse.getBanner() != null
                && tabResponse.getBanner().size() > 0) {
            rankItemsHeight = rankItemsHeight - ScreenUtil.getScreenWidth(context) * 10 / 36;
        }

        ScreenUtil.setViewSize(emptyView, 0, rankItemsHeight);
        rankAdapter.setEmptyView(emptyView);
    }

    private void addHeaderViews() {
        // Measures both header layouts, but only while wealthHeaderHeight is still 0. A header
        // that measures as 0 is measured again on the next call.
        if (wealthHeaderHeight == 0) {
            View wealthHeader = LayoutInflater.from(context).inflate(R.layout.ivp_common_rank_wealth_item, null);
            wealthHeaderHeight = ScreenUtil.getViewHeight(wealthHeader);

            View topThreeHeader = LayoutInflater.from(context).inflate(R.layout.ivp_rank_top_three, null);
            topThreeHeaderHeight = ScreenUtil.getViewHeight(topThreeHeader);
            rankAdapter.setItemHeight(wealthHeaderHeight);
            rankAdapter.setBaseOffset(topThreeHeaderHeight);
        }
    }

    @Subscribe
    public void onRefresh(RankTabState tabState) {
        // Every registered instance receives each posted RankTabState. Only the one whose rankType
        // equals the state's tab index takes the new response and redraws.
        if (tabState.getTabIndex() == rankType) {
            tabResponse = tabState.getPageResponse();
            release();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
