/*
 * Shows a paged, pull-to-refresh list of recommended goods for the current user. onCreate wires up
 * the list, the adapter and the empty view, then calls onRefresh. onRefresh and onLoadMore both go
 * through loadGoods, which requests one page with request id 2318 and passes the response,
 * re-serialised to JSON, to renderGoods. renderGoods replaces goodsList for page 1 and appends to
 * it for later pages; the adapter holds this same list object, so notifyDataSetChanged is enough
 * to redraw. Tapping a row or its buy button opens the sale URL in a web view activity and reports
 * the click with request id 2332.
 */
package com.welvidor.natives.ivp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpTaoBaoWebViewActivity;
import com.welvidor.natives.ivp.common.bean.GoodsInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.JsonUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.NetworkUtils;
import com.welvidor.natives.ivp.widget.EmptyView;
import com.welvidor.natives.ivp.widget.xRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 推荐商品
 */
public class RecommendGoodsActivity extends BaseActivity2 implements com.welvidor.natives.ivp.widget.LoadingListener {

    /**
     * Shared with GoodsAdapter, which keeps this same reference, so it is changed in place with
     * clear and addAll rather than reassigned; a new list here would leave the adapter showing the
     * old one.
     */
    private List<GoodsInfo> goodsList = new ArrayList<>();
    private xRecyclerView recyclerView;
    private GoodsAdapter adapter;
    /**
     * Last page requested by load-more. Refresh always asks for page 1 and resets this
     * counter.
     */
    private int page = 1;
    /**
     * Registered as the list's empty view, and also shown directly with a retry action when
     * loadGoods finds no network.
     */
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_recommend_goods);
        setTitle(getString(R.string.imi_title_recommend_goods));
        initView();
        // The adapter and the loading listener must exist before onRefresh, because the response
        // callback notifies the adapter and closes the refresh state.
        setupRecyclerView();
        onRefresh();
    }

    private void initView() {
        recyclerView = (xRecyclerView) findViewById(R.id.goods_list);
        LinearLayoutManager mLlManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLlManager);
        emptyView = (EmptyView) findViewById(R.id.empty);
    }

    private void setupRecyclerView() {
        recyclerView.setLoadingListener(this);
        adapter = new GoodsAdapter(goodsList);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onRefresh() {
        // Resetting the counter here makes the next onLoadMore ask for page 2 instead of
        // continuing from an older count.
        page = 1;
        loadGoods(CommonDataManager.getUserId(), 1);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: with page at 1 after a refresh, the first load-more requests page 2 and
        // leaves page at 2.
        loadGoods(CommonDataManager.getUserId(), ++page);
    }

    private void loadGoods(int userId, final int pageNum) {
        // A network type of 0 is treated as offline: the list is hidden behind the empty view, a
        // toast is shown, and both the refresh and the load-more states are closed so neither
        // spinner keeps running.
        if (NetworkUtils.getNetworkType(this) == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            setupEmptyView();
            Toast.makeText(this, R.string.imi_toast_common_net_error, Toast.LENGTH_LONG).show();
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Both branches fall through to the request; pageNum is final so the callback can pass it
        // on to renderGoods.
        HashMap<String, Object> params = ApiRequestFactory.userPageParams2(userId, pageNum);
        RtHttpClient.create(this).setObservable(ApiService.requestEndpoint01(params, 2318))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        Logger2.debug(o.toString());
                        // The callback delivers an object rather than text, so Gson turns it back
                        // into JSON before it is parsed as a GoodsInfo list.
                        String json = new Gson().toJson(o);
                        renderGoods(json, pageNum);
                    }
                });
    }

    private void renderGoods(String json, int pageNum) {
        List<GoodsInfo> goods = JsonUtils.fromJsonList(json, new TypeToken<List<GoodsInfo>>() {
        }.getType());
        // A pageNum above 1 appends and closes load-more, and exactly 1 replaces the contents and
        // closes refresh. For example, a load-more for page 3 adds its items after the first two
        // pages. Any other value changes nothing.
        if (pageNum > 1) {
            goodsList.addAll(goods);
            recyclerView.loadMoreComplete();
            adapter.notifyDataSetChanged();
        } else if (pageNum == 1) {
            goodsList.clear();
            goodsList.addAll(goods);
            recyclerView.refreshComplete();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the empty view to its no-network state, with a click listener that retries the
     * load.
     */
    private void setupEmptyView() {
        emptyView.showNoNetwork(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        // Retries only when a network is now detected; otherwise the click does nothing and the
        // empty view stays in place.
        int networkType = NetworkUtils.getNetworkType(Cocos2dxHelper.getActivity());
        if (networkType != 0) {
            onRefresh();
        }
    }

    /**
     * Adapter over the activity's goodsList. Each row shows an image, a name and the first price,
     * and the row and its buy button share one click listener.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

        /**
         * The same instance as goodsList, so changes made by renderGoods are seen here once the
         * adapter is notified.
         */
        private List<GoodsInfo> goods;

        private GoodsAdapter(List<GoodsInfo> goods) {
            this.goods = goods;
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public GoodsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ivp_common_activity_recommend_goods_item, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(final GoodsViewHolder holder, int position) {
            final GoodsInfo goodsInfo = goods.get(position);
            // The activity's image helper loads the goods picture into the row and is given the
            // default goods drawable.
            RecommendGoodsActivity.this.loadImageFromUrl(holder.icon, goodsInfo.getImgUrl(), false,
                    R.drawable.ivp_common_default_goods);
            holder.nameText.setText(goodsInfo.getName());
            // Only the first price item is shown, prefixed with the yuan sign; for example, a
            // price of 19.9 renders as ￥19.9.
            holder.priceText.setText(String.format("￥%s", goodsInfo.getPriceItems().get(0).getPrice()));

            // A new listener is made on each bind, so a recycled holder loses the listener for its
            // previous item. Both the buy button and the whole row open the page and then report
            // the click.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsUrl(goodsInfo);
                    reportGoodsClick(goodsInfo);
                }
            };
            holder.buyButton.setOnClickListener(listener);
            holder.contentLayout.setOnClickListener(listener);
        }

        private void openGoodsUrl(GoodsInfo goodsInfo) {
            Intent intent = new Intent(RecommendGoodsActivity.this, IvpTaoBaoWebViewActivity.class);
            // The sale URL is passed to the web view activity under the extra key actUrl.
            intent.putExtra("actUrl", goodsInfo.getSaleUrl());
            RecommendGoodsActivity.this.startActivity(intent);
        }

        /**
         * 上报点击商品接口
         */
        private void reportGoodsClick(final GoodsInfo goodsInfo) {
            // Sends the user id and goods id with request id 2332. The response is only logged,
            // and the report is sent after the page has already been opened.
            HashMap<String, Object> params = ApiRequestFactory.userIdParams3(CommonDataManager.getUserId(),
                    goodsInfo.getId());
            RtHttpClient.create(RecommendGoodsActivity.this)
                    .setObservable(ApiService.requestEndpoint01(params, 2332))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object o) {
                            Logger2.debug(CommonDataManager.getUserId() + ","
                                    + goodsInfo.getId() + o.toString());
                        }
                    });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return goods == null ? 0 : goods.size();
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding does not search
         * the layout again.
         */
        class GoodsViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout contentLayout;
            private final ImageView icon;
            private final TextView nameText;
            private final TextView priceText;
            private final TextView buyButton;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
                icon = (ImageView) itemView.findViewById(R.id.iv_goods_icon);
                nameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
                priceText = (TextView) itemView.findViewById(R.id.tv_goods_price);
                buyButton = (TextView) itemView.findViewById(R.id.btn_goods_buy);
            }
        }
    }
}
