/*
 * A shared base for the paged live-host lists: it inflates the root layout, finds the recycler
 * view, sizes an empty view to the visible content area and attaches a custom load-more footer to
 * the adapter. Subclasses create the adapter in setupAdapter and then call this version, and send
 * their own request in loadContent after calling this one. Paging state lives in page and
 * hasNextPage. Each subclass response handler calls finishRefresh on the first page, rebuilds its
 * items in release, calls finishLoadMore and then increments page. Both pull-to-refresh and
 * refresh() restart from page 1 through onRefresh.
 */
package app.live.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.mainpage.MainBaseFragment;
import com.welvidor.natives.ivp.mainpage.live.adapter.IvpLiveSelectAdapter;
import com.welvidor.natives.ivp.mainpage.widget.Title;
import com.welvidor.natives.ivp.widget.EmptyView;
import com.welvidor.natives.ivp.widget.MultiRecyclerView;
import com.welvidor.natives.ivp.widget.MultiRecyclerView.LoadingListener;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Serves as the adapter's load-more listener and the recycler view's pull-to-refresh listener;
 * subclasses register this instance for both.
 */
public class LiveBaseFragment extends MainBaseFragment
		implements BaseQuickAdapter.RequestLoadMoreListener, LoadingListener {
	private static final String TAG = "LiveBaseFragment";
	protected static final int PAGE_SIZE = 20;
	protected MultiRecyclerView recyclerView;
	protected EmptyView emptyView;
	protected IvpLiveSelectAdapter adapter;
	/**
	 * Cleared on the first loadContent call, so the empty view's loading state appears only once
	 * and not on each refresh or page.
	 */
	protected boolean isFirstLoad = true;
	private LoadMoreView loadMoreView;
	/**
	 * Set from each response and read both when the footer asks for more and when that page's
	 * loading ends.
	 */
	protected boolean hasNextPage;
	/**
	 * The next page to request: it starts at 1, goes back to 1 on refresh, and each subclass
	 * increments it after a successful response.
	 */
	protected int page = 1;
	/**
	 * Taken in onAttach; the view setup below reads it for the inflater, screen sizes and
	 * resources.
	 */
	protected Context context;

	@Override protected void setupData() {
		super.setupData();
	}

	@Override protected void setupArgs() {
		super.setupArgs();
		rootView = layoutInflater.inflate(R.layout.ivp_live_fragment_base, null);
	}

	@Override protected void initTitle() {
		Logger2.debug(TAG, "initView()");
		super.initTitle();
		recyclerView = (MultiRecyclerView) rootView.findViewById(R.id.recyclerview);
		recyclerView.setItemViewCacheSize(0);
		// The root view is passed only for layout params; with attachToRoot false the empty view
		// is not added to it, and subclasses hand it to the adapter.
		emptyView = (EmptyView) LayoutInflater.from(context)
				.inflate(R.layout.ivp_common_empty_view, (ViewGroup) rootView, false);
		int emptyViewHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);
		int emptyViewWidth = ScreenUtil.getScreenWidth(context);
		int liveTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_live_tab_height);
		int mainTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.imi_tab_height);
		int bottomNavBar = ScreenUtil.getNavigationBarHeight(context);
		// The empty view fills the area left by the status bar, both tab bars and the navigation
		// bar; for example 1920 minus 60 gives 1860, and with tabs of 120 and 150 and no
		// navigation bar the height is 1590.
		ScreenUtil.setViewSize(emptyView, emptyViewWidth, emptyViewHeight - liveTabHeight - bottomNavBar - mainTabHeight);
		// Dispatches to the subclass override, which must create adapter before it calls back into
		// the version below.
		setupAdapter();
	}

	protected void setupAdapter() {
		loadMoreView = new LoadMoreView() {
			@Override public int getLayoutId() {
				return R.layout.quick_view_load_more;
			}

			@Override protected int getLoadingViewId() {
				return R.id.load_more_loading_view;
			}

			@Override protected int getLoadFailViewId() {
				return R.id.load_more_load_fail_view;
			}

			@Override protected int getLoadEndViewId() {
				return R.id.load_more_load_end_view;
			}
		};
		// Throws if adapter is still null, so subclasses assign it before calling
		// super.setupAdapter().
		adapter.setLoadMoreView(loadMoreView);
	}

	@Override protected void setupListeners() {
		super.setupListeners();
	}

	@Override protected void loadContent() {
		super.loadContent();
		if (isFirstLoad) {
			isFirstLoad = false;
			emptyView.showLoading();
		}
	}

	@Override protected void initPage() {
		super.initPage();
	}

	@Override protected void release() {
		super.release();
	}

	@Override public void onClick(View v) {
		super.onClick(v);
	}

	@Override public void refresh() {
		super.refresh();
		onRefresh();
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override public Title getTitleBar() {
		return super.getTitleBar();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		Logger2.debug(TAG, "onDestroyView()");
	}

	@Override public void onDestroy() {
		super.onDestroy();
		Logger2.debug(TAG, "onDestroy()");
	}

	@Override public void onLoadMoreRequested() {
		// Load the next page shortly, or mark the list as fully loaded
		recyclerView.postDelayed(new Runnable() {
			@Override public void run() {
				if (hasNextPage) {
					loadContent();
				} else {
					// With no next page the end footer is hidden instead of shown.
					loadMoreView.setLoadMoreEndGone(true);
					adapter.loadMoreEnd(true);
				}
			}
		}, 10);
	}

	protected void finishLoadMore() {
		// On the first page with no next page the end footer is hidden; otherwise the footer is
		// reset to status 1 and the current load is marked complete.
		if (hasNextPage) {
			loadMoreView.setLoadMoreStatus(1);
			adapter.loadMoreComplete();
		} else {
			// page still holds the page just loaded, because the subclass handlers increment it
			// only after this call.
			if (page == 1) {
				loadMoreView.setLoadMoreEndGone(true);
				adapter.loadMoreEnd(true);
			} else {
				loadMoreView.setLoadMoreStatus(1);
				adapter.loadMoreComplete();
			}
		}
	}

	protected void finishRefresh() {
		recyclerView.resetRefreshHeader();
		// Hides the empty view's placeholder state once a first page or an error arrives.
		emptyView.hideEmptyState();
	}

	@Override public void onRefresh() {
		// Restarting at 1 makes the next response replace the list in release instead of appending
		// to it.
		page = 1;
		loadContent();
	}
}
