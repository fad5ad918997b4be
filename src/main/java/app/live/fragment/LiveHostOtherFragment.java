/*
 * Shows the hosts of one tab as a two-column grid of equal cells and loads them one page at a
 * time. The tab id and protocol id come from the fragment arguments. The request uses the tab id
 * together with the current page and sends the protocol id alongside. A first-page response
 * replaces the items and later pages append to them.
 */
package app.live.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.HostOtherBean;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.mainpage.live.adapter.IvpLiveSelectAdapter;

import app.live.item.GridSpacingDecoration;
import app.live.item.MainPageItem;
import callback.ResponseCallback;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import params.ApiRequestFactory;
import request.ApiService;

public class LiveHostOtherFragment extends LiveBaseFragment {
	public static final String TAB_ID_KEY = "KEY_BUNDLE_TABID";
	public static final String PROTOCOL_ID_KEY = "KEY_BUNDLE_PROTOCOLID";
	private int protocolId;
	private int tabId;
	private HostOtherBean hostOther;
	/**
	 * The adapter is built on this list and the span lookup reads it.
	 */
	private CopyOnWriteArrayList<MainPageItem> items = new CopyOnWriteArrayList<>();

	@Override protected void initTitle() {
		super.initTitle();
		// Adds the grid spacing decoration with the 10dp gap and the value 0, where the feed
		// fragment passes 3.
		recyclerView.addItemDecoration(new GridSpacingDecoration(context.getResources().getDimensionPixelOffset(R.dimen.imi_gap_10dp), 0));
	}

	@Override protected void setupAdapter() {
		adapter = new IvpLiveSelectAdapter(items, getContext());
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				// Every item here has sort order 1, so each gets one of the two spans and rows
				// hold two hosts.
				return items.get(position).getSortOrder();
			}
		});
		recyclerView.setAdapter(adapter);
		adapter.setEmptyView(emptyView);
		recyclerView.setLoadingListener(this);
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(this);
		super.setupAdapter();
	}

	@Override protected void setupData() {
		super.setupData();
		Bundle arguments = getArguments();
		// Without arguments both ids stay 0, and getInt also gives 0 for a missing key.
		if (arguments != null) {
			tabId = arguments.getInt(TAB_ID_KEY);
			protocolId = arguments.getInt(PROTOCOL_ID_KEY);
		}
	}

	@Override protected void initPage() {
		super.initPage();
	}

	@Override protected void loadContent() {
		super.loadContent();
		RtHttpClient.create(context)
				.setObservable(ApiService.requestEndpoint23(ApiRequestFactory.tabPageNumParams(page, tabId), protocolId))
				.execute(new ResponseCallback() {
					@Override public void onNext(Object o) {
						handleResponse((HostOtherBean) o);
					}

					public void handleResponse(HostOtherBean response) {
						if (page == 1) {
							finishRefresh();
						}
						hostOther = response;
						hasNextPage = hostOther.isHasNextPage();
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
		// A null or empty host list changes nothing, so even on the first page the items already
		// shown stay.
		if (hostOther != null && hostOther.getEmceeList() != null && hostOther.getEmceeList().size() > 0) {
			if (page == 1) {
				items.clear();
				addHosts(hostOther.getEmceeList());
				// Only the first page gives the rebuilt list to the adapter; later pages only add
				// to items.
				adapter.setNewData(items);
			} else {
				addHosts(hostOther.getEmceeList());
			}
		}
	}

	private void addHosts(List<LiveHostBean> hosts) {
		for (LiveHostBean host : hosts) {
			MainPageItem item = new MainPageItem(1003);
			// Sort order 1 gives each host half a row in the two-span grid.
			item.setSortOrder(1);
			item.setHost(host);
			items.add(item);
		}
	}
}
