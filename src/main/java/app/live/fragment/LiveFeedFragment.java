/*
 * Loads the recommended live hosts page by page and shows them in a two-column grid. The first
 * page's response is turned into a full-width banner item, a full-width item that holds the first
 * three hosts when there are at least three, and one half-width item per remaining host. Later
 * pages only append half-width host items. Each item's sort order is used as its span, which is
 * what sets the width of each grid cell.
 */
package app.live.fragment;

import android.support.v7.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveBannerBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveResponseBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.mainpage.live.adapter.IvpLiveSelectAdapter;

import app.live.item.GridSpacingDecoration;
import app.live.item.MainPageItem;
import callback.ResponseCallback;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import params.ApiRequestFactory;
import request.ApiService;

public class LiveFeedFragment extends LiveBaseFragment {
	private static final String TAG = "LiveSelectFragment";
	private LiveResponseBean response;
	private CopyOnWriteArrayList<MainPageItem> items = new CopyOnWriteArrayList<>();

	@Override protected void initTitle() {
		super.initTitle();
		// Adds a grid spacing decoration built from the 10dp gap resource and the value 3.
		recyclerView.addItemDecoration(new GridSpacingDecoration(context.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp), 3));
	}

	@Override protected void initPage() {
		super.initPage();
	}

	@Override protected void setupAdapter() {
		adapter = new IvpLiveSelectAdapter(items, getContext());
		// Two spans per row: items with sort order 2 fill a row and items with 1 sit two side by
		// side.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				return items.get(position).getSortOrder();
			}
		});
		recyclerView.setAdapter(adapter);
		adapter.setEmptyView(emptyView);
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(this);
		recyclerView.setLoadingListener(this);
		super.setupAdapter();
	}

	@Override protected void loadContent() {
		super.loadContent();
		RtHttpClient.create(context)
				.setObservable(ApiService.requestEndpoint22(ApiRequestFactory.recommendParams(page), 2337))
				.execute(new ResponseCallback() {
					@Override public void onNext(Object o) {
						handleResponse((LiveResponseBean) o);
					}

					public void handleResponse(LiveResponseBean liveResponseBean) {
						// Only the first page closes the refresh header and hides the empty state.
						if (page == 1) {
							finishRefresh();
						}
						response = liveResponseBean;
						hasNextPage = response.isHasNextPage();
						// release runs before page++, so it still sees the page number of this
						// response.
						release();
						finishLoadMore();
						page++;
					}

					@Override public void onError(Throwable e) {
						// A failed request also closes the refresh header and hides the empty
						// state, whatever page was asked for.
						finishRefresh();
						super.onError(e);
					}
				});
	}

	@Override protected void release() {
		super.release();
		// On the first page the list is cleared and rebuilt; later pages go straight to the else
		// branch and append.
		if (page == 1) {
			items.clear();
			addBanner(response.getBanner());
			// The first three hosts of the first page go into one combined item, which needs all
			// three; with fewer, every host gets a single item.
			int topCount = response.getEmceeList().size() >= 3 ? 3 : 0;
			if (topCount > 0) {
				addTopHosts(response.getEmceeList().subList(0, topCount));
			}
			//设置推荐标签
			for (int i = 3; i < response.getEmceeList().size(); i++) {
				if (response.getEmceeList().get(i).getIsDGRecommend() == 0) {
					response.getEmceeList().get(i).setIsDGRecommend(2);
				}
				// Stops after index 19 even when the list is longer.
				if (i == 19) {
					break;
				}
			}
			// Hosts after the combined item, including those past 19, get single-column items.
			addHosts(response.getEmceeList().subList(topCount, response.getEmceeList().size()));
			adapter.setNewData(items);
		} else {
			// Later pages are not grouped or flagged: every host becomes a single item.
			addHosts(response.getEmceeList());
		}
	}

	private void addBanner(List<LiveBannerBean> banners) {
		MainPageItem item = new MainPageItem(1001);
		// Sort order 2 makes the span lookup give the banner the whole row.
		item.setSortOrder(2);
		item.setBanners(banners);
		items.add(item);
	}

	private void addTopHosts(List<LiveHostBean> hosts) {
		MainPageItem item = new MainPageItem(1002);
		item.setHosts(hosts);
		item.setSortOrder(2);
		items.add(item);
	}

	private void addHosts(List<LiveHostBean> hosts) {
		for (LiveHostBean host : hosts) {
			MainPageItem item = new MainPageItem(1003);
			item.setSortOrder(1);
			item.setHost(host);
			items.add(item);
		}
	}
}
