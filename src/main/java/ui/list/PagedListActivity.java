/*
 * Shows a pull-to-refresh list that loads data one page at a time, counting pages from 1. onCreate
 * builds the adapter and starts the first refresh; subclasses fetch a page in loadData and deliver
 * it through the callback from createObserver, which converts the response with toList. A first
 * page replaces the adapter contents and later pages append; an empty first page shows the empty
 * view, and a failed later page rolls the page counter back. The loading dialog appears only for
 * the first refresh.
 */
package ui.list;

import android.os.Bundle;
import android.view.View;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ScreenUtil;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.common.widget.LoadingDialog;
import com.welvidor.natives.ivp.widget.EmptyView;
import callback.ResponseCallback;

import java.util.List;

// 1.EmptyView
// 2.progressDialog
// 3.adapter
// 4.canLoadMore
// 5.page start from 1

public abstract class PagedListActivity<T, E> extends BaseActivity2 implements AutoLoadListView.OnRefreshLoadListener {

    /**
     * Index of the most recently requested page; onRefresh resets it to 1 and onLoadMore
     * increments it before loading.
     */
    private int page = 1;
    private BaseListAdapter<T> adapter;
    private AutoLoadListView listView;
    private EmptyView emptyView;

    private LoadingDialog progressDialog;
    private int availableHeight;

    /**
     * Lets only the first refresh show the blocking dialog; later refreshes skip it.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_xlistview_auto_load);

        emptyView = (EmptyView) findViewById(R.id.view_empty);

        // This runs before any data arrives, because canLoadMore reads availableHeight; canLoadMore
        // measures it again each time.
        computeAvailableHeight();

        listView = (AutoLoadListView) findViewById(R.id.xlistview_);

        // adapter is null on a fresh instance, so createAdapter runs once per activity instance.
        if (adapter == null) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
        }

        listView.setXListViewListener(this);
        onRefresh();
    }

    protected void computeAvailableHeight() {
        // Height left for the list: screen minus status bar minus action bar, e.g. 1920 - 60 - 168
        // = 1692 px. getSupportActionBar must return non-null here.
        availableHeight =
                ScreenUtil.getScreenHeight(this) - ScreenUtil.getStatusBarHeight(this) - getSupportActionBar().getHeight();// actionBar
    }

    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * Estimates whether size rows overflow the screen by measuring the row at adapter position 1
     * with unspecified constraints and adding the divider. Example: an 80 px row plus a 2 px
     * divider is 82; 20 rows need 1640, below an available 1692, so it returns false and load-more
     * is turned off.
     */
    public boolean canLoadMore(int size) {
        View item = listView.getAdapter().getView(1, null, listView);
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight() + listView.getDividerHeight();
        computeAvailableHeight();

        Logger2.debug(itemHeight + "," + itemHeight * size + "," + availableHeight);
        return itemHeight * size - availableHeight > 0;
    }

    protected abstract List<T> toList(E data);

    /**
     * pageIndex is captured per request, so a late response is handled for the page it asked for
     * even if page has moved on.
     */
    protected ResponseCallback<E> createObserver(final int pageIndex) {
        return new ResponseCallback<E>() {

            @Override
            public void onNext(E data) {
                Logger2.debug("onNext " + data.toString());
                stopLoading();
                List<T> list = toList(data);
                int size = list.size();
                // An empty page means there is nothing more to load; only an empty first page
                // switches to the empty view, otherwise the rows already shown stay.
                if (size == 0) {
                    listView.setPullLoadEnable(false);
                    if (pageIndex == 1) {
                        showEmpty();
                    }
                } else {
                    showList();
                    updateData(list, pageIndex);
                    // On the first page, load-more is offered only when the rows fill the
                    // available height; a later non-empty page always turns it on.
                    if (pageIndex == 1 && !canLoadMore(size)) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The counter goes back only if no newer request moved it: page 3 failing while
                // page is still 3 gives 2, so the next load-more asks for 3 again. A failed first
                // page changes nothing.
                if (pageIndex > 1 && page == pageIndex) {
                    page = pageIndex - 1;
                }
                stopLoading();
            }
        };
    }

    protected abstract void loadData(int pageIndex);

    private void showList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void updateData(List<T> list, int pageIndex) {
        if (pageIndex == 1) {
            adapter.setItems(list);
        } else {
            adapter.appendItems(list);
        }
    }

    @Override
    public void onRefresh() {
        Logger2.debug("onRefresh");
        page = 1;
        if (firstLoad) {
            firstLoad = false;
            showDialog();
        }
        loadData(page);
    }

    @Override
    public void onLoadMore() {
        Logger2.debug("onLoadMore");
        // Increments before loading so the request and the counter agree.
        loadData(++page);
    }

    /**
     * Ends the dialog and both list indicators, whichever kind of load finished.
     */
    private void stopLoading() {
        dismissDialog();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.applyDimWindow();
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

}
