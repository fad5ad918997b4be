/*
 * Shows a star-type ranking list whose preselected category depends on the fragmentType argument.
 * loadContent() requests the combined ranking for the current user. The callback stores the
 * returned categories and calls release(). release() selects a category, pushes it to the adapter
 * and adds the footer on the first run. Amount-mode changes are forwarded to the adapter, followed
 * by a footer refresh.
 */
package rank.fragment;

import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.StarTypeRankResponse;
import com.welvidor.natives.ivp.common.bean.mainpage.StarTypeSortBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import app.rank.adapter.StarTypeAdapter;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.List;

public class RankStarTypeFragment extends RankBaseFragment {

    public static final int KIND_FIRST = 0;
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int KIND_THIRD = 2;
    private final String TAG = "IvpRankStarTypeFragment";
    protected StarTypeAdapter adapter;
    private StarTypeSortBean selectedSort;
    private List<StarTypeSortBean> starTypeSorts;
    private String rankType = "combinedRank";
    private int fragmentType = KIND_FIRST;
    /**
     * Kept apart from the inherited firstLoad flag so the auto refresh is scheduled once, on the
     * first response, independently of the footer.
     */
    private boolean firstLoad2 = true;

    /**
     * Must run after a response has filled starTypeSorts. KIND_FIRST reads index 0 and KIND_THIRD
     * reads index 2, so a list shorter than 1 or 3 entries throws IndexOutOfBoundsException.
     */
    @Override
    protected void release() {
        super.release();

        // 按页面类型选中对应的分类
        switch (fragmentType) {
            case KIND_FIRST:
                selectedSort = starTypeSorts.get(0);
                break;
            case KIND_THIRD:
                selectedSort = starTypeSorts.get(2);
                break;
            // Any other fragmentType keeps the previous selectedSort, which is null before the first
            // selection.
            default:
                break;
        }
        adapter.setSelectedSort(selectedSort);

        // Only the first release adds the footer, so repeated refreshes do not stack footers.
        if (firstLoad) {
            firstLoad = false;
            addFooter();
        }
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Falls back to KIND_FIRST when the argument is absent; getArguments() must be non-null
        // here.
        fragmentType = getArguments().getInt("fragmentType", KIND_FIRST);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        showSortButton = true;
        // 标题
        typeNames = getResources().getStringArray(
                R.array.imi_fragment_rank_star_type);

        // Adapter
        adapter = new StarTypeAdapter(context, selectedSort, tabIndex, fragmentType);
        // The adapter starts with whatever selectedSort holds at this point; release() later
        // replaces it through setSelectedSort.
        adapter.setListener(this);
        xList.setAdapter(adapter);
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
        RtHttpClient.create(context)
                .setObservable(ApiService
                        .requestEndpoint07(
                                ApiRequestFactory.rankCodeParams(CommonDataManager.getUserId() + "",
                                        rankType), 2049))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object result) {
                        handleResponse((StarTypeRankResponse) result);
                    }

                    public void handleResponse(StarTypeRankResponse response) {
                        // Starts the scheduled auto refresh only for KIND_THIRD, and only on the
                        // first response.
                        if (firstLoad2 && fragmentType == KIND_THIRD) {
                            scheduleAutoRefresh();
                            firstLoad2 = false;
                        }

                        needsRefresh = false;
                        xList.stopRefresh();
                        emptyView.hideEmptyState();

                        starTypeSorts = response.getCombinedRanks();

                        // release() reads the categories assigned just above, so it must follow
                        // that assignment.
                        release();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        loadContent();
    }

    @Override
    public void onAmountChanged(int newMode) {
        // Modes 0, 1 and 2 pass through to the adapter unchanged. Any other value leaves the
        // adapter's mode as it was but still refreshes the footer.
        super.onAmountChanged(newMode);
        switch (newMode) {
            case MODE_FIRST:
                adapter.setAmountMode(0);
                break;
            case MODE_SECOND:
                adapter.setAmountMode(1);
                break;
            case MODE_THIRD:
                adapter.setAmountMode(2);
                break;
            default:
                break;
        }
        refreshFooter();
    }
}
