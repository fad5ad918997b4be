/*
 * Lists the recommended live hosts as one vertical column, loaded one page at a time. The first
 * page's response starts a new list with a banner item followed by one item per host, and later
 * pages append more host items. The list uses a separate background color and a white refresh
 * header, and its request is sent with code 2338.
 */
package app.live.fragment;

import android.support.v7.widget.LinearLayoutManager;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveBannerBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveResponseBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.mainpage.live.adapter.IvpLiveSelectAdapter;

import app.live.item.MainPageItem;
import callback.ResponseCallback;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import params.ApiRequestFactory;
import request.ApiService;

public class LiveSelectFragment extends LiveBaseFragment {
	private LiveResponseBean response;
	private static final String TAG = "LiveSelectFragment";
	private CopyOnWriteArrayList<MainPageItem> items = new CopyOnWriteArrayList<>();
	/**
	 * Reassigned for each host added, so after addHosts it points at the item for the last host.
	 */
	private MainPageItem hostItem;

	@Override protected void initTitle() {
		super.initTitle();
	}

	@Override protected void initPage() {
		super.initPage();
	}

	@Override protected void setupAdapter() {
		adapter = new IvpLiveSelectAdapter(items, getContext());
		// A linear layout gives one item per row, so no span lookup or sort order is used here.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setBackgroundColor(context.getResources().getColor(R.color.imi_live_bg));
		recyclerView.setRefreshHeaderBackround(context.getResources().getColor(R.color.imi_white));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(this);
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(this);
		super.setupAdapter();
	}

	@Override protected void loadContent() {
		super.loadContent();
		RtHttpClient.create(context)
				.setObservable(ApiService.requestEndpoint22(ApiRequestFactory.recommendParams(page), 2338))
				.execute(new ResponseCallback() {
					@Override public void onNext(Object o) {
						handleResponse((LiveResponseBean) o);
					}

					public void handleResponse(LiveResponseBean liveResponseBean) {
						if (page == 1) {
							finishRefresh();
						}
						response = liveResponseBean;
						// The handler runs finishRefresh on the first page, sets hasNextPage,
						// rebuilds or appends in release, ends the footer, and only then
						// increments page.
						hasNextPage = response.isHasNextPage();
						release();
						finishLoadMore();
						page++;
					}

					@Override public void onError(Throwable e) {
						super.onError(e);
						finishRefresh();
					}
				});
	}

	@Override protected void release() {
		super.release();
		// release runs before page++, so page 1 here means the response just received is the first
		// one.
		if (page == 1) {
			items.clear();
			addBanner(response.getBanner());
			addHosts(response.getEmceeList());
			adapter.setNewData(items);
		} else {
			addHosts(response.getEmceeList());
		}
	}

	private void addBanner(List<LiveBannerBean> banners) {
		MainPageItem item = new MainPageItem(1001);
		// No sort order is set, since the linear layout does not read one.
		item.setBanners(banners);
		items.add(item);
	}

	private void addHosts(List<LiveHostBean> hosts) {
		for (LiveHostBean host : hosts) {
			// Each host gets its own item of type 1004, which is different from the type the grid
			// fragments use.
			hostItem = new MainPageItem(1004);
			hostItem.setHost(host);
			items.add(hostItem);
		}
	}

	@Override protected void setupListeners() {
		super.setupListeners();
	}
}
