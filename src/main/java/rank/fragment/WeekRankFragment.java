/*
 * Shows this week's and last week's rankings for the current user through one list adapter.
 * loadContent() requests the week data. The callback stores the response, copies both week lists
 * out of it and calls release(). release() hands the lists to the adapter and adds the footer on
 * the first run.
 */
package rank.fragment;

import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.LastWeekBean;
import com.welvidor.natives.ivp.common.bean.mainpage.ThisWeekBean;
import com.welvidor.natives.ivp.common.bean.mainpage.WeekResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import app.rank.adapter.WeekRankAdapter;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.List;

public class WeekRankFragment extends RankBaseFragment {

    public static final int KIND_THIS_WEEK = 0;
    public static final int KIND_LAST_WEEK = 1;
    private final String TAG = "IvpRankWeekFragment";
    private WeekResponse weekResponse;
    private WeekRankAdapter weekAdapter;
    private List<ThisWeekBean> thisWeekList;
    private List<LastWeekBean> lastWeekList;
    /**
     * Never reassigned, so the adapter is always built with KIND_THIS_WEEK.
     */
    private int rankType = KIND_THIS_WEEK;

    public WeekRankFragment() {
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        showSortButton = true;
        typeNames = getResources().getStringArray(
                R.array.imi_fragment_rank_common);

        // The lists passed here are whatever the fields hold at this point. Each response replaces
        // them through setData in release().
        weekAdapter = new WeekRankAdapter(context, lastWeekList,
                thisWeekList, rankType);
        weekAdapter.setListener(this);

        // listView
        xList.setAdapter(weekAdapter);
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
        // The loading view appears only while a refresh is pending; the response handler clears
        // needsRefresh.
        if (needsRefresh) {
            emptyView.showLoading();
        }
        super.loadContent();
        RtHttpClient.create(getActivity())
                .setObservable(ApiService
                        .requestEndpoint03(
                                ApiRequestFactory.uidStrParams(CommonDataManager.getUserId() + ""), 2048))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        handleResponse((WeekResponse) result);
                    }

                    public void handleResponse(WeekResponse response) {
                        needsRefresh = false;
                        emptyView.hideEmptyState();
                        xList.stopRefresh();

                        weekResponse = response;
                        // The lists must be copied out of weekResponse before release() pushes
                        // them to the adapter.
                        onTitleClick();
                        release();
                    }
                });
    }

    /**
     * Reads both lists from the latest weekResponse, which must already be set.
     */
    private void onTitleClick() {
        // 设置数据源
        thisWeekList = weekResponse.getRankThisWeek();

        lastWeekList = weekResponse.getRankLastWeek();
    }

    @Override
    protected void release() {
        super.release();

        weekAdapter.setData(thisWeekList, lastWeekList);
        // Only the first release adds the footer, so later refreshes keep the one already added.
        if (firstLoad) {
            firstLoad = false;
            addFooter();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Left empty, so reaching the end of the list loads nothing more; onRefresh reloads all the
     * week data instead.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        loadContent();
    }

    @Override
    public void onAmountChanged(int newMode) {
        super.onAmountChanged(newMode);
        // KIND_THIS_WEEK and KIND_LAST_WEEK map to amount modes 0 and 1. Any other value leaves
        // the mode unchanged, but the footer is still refreshed.
        switch (newMode) {
            case KIND_THIS_WEEK:
                weekAdapter.setAmountMode(0);
                break;
            case KIND_LAST_WEEK:
                weekAdapter.setAmountMode(1);
                break;
        }
        refreshFooter();
    }
}
