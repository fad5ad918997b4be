/*
 * Shows a paged list of hosts under a fixed banner image and enters a host's chat room when a row
 * is tapped. onCreate builds the list and adapter and then calls onRefresh, which loads page 1.
 * The list's refresh and load-more callbacks both reach loadHosts, whose network response is
 * posted through handler so that handleHostsResponse runs on the thread that owns it. The hosts
 * list is the same object the adapter reads, so each change to it is followed by
 * notifyDataSetChanged. The page field tracks the last page asked for, and onLoadFailed rolls it
 * back when that page fails.
 */
package com.welvidor.natives.ivp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.LiveHostBean;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.JsonUtils;
import com.welvidor.natives.ivp.common.util.NetworkUtils;
import com.welvidor.natives.ivp.widget.EmptyView;
import com.welvidor.natives.ivp.widget.xRecyclerView;

import callback.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import listener.ViewClickListener;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IvpLiveShoppingActivity extends BaseActivity2
        implements com.welvidor.natives.ivp.widget.LoadingListener {

    private xRecyclerView recyclerView;
    private Toolbar toolbar;
    private IvpLiveShoppingActivity.HostAdapter adapter;
    /**
     * Owned by the activity and handed to HostAdapter by reference; responses clear or extend it
     * in place and never replace it, so the adapter keeps seeing current data.
     */
    private List<LiveHostBean> hosts = new ArrayList<>();
    /**
     * Last page number requested, starting at 1; onLoadMore raises it before sending the request
     * and onLoadFailed may lower it again.
     */
    private int page = 1;
    private EmptyView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_live_shopping);
        setTitle(R.string.imi_title_live_shopping);

        initRecyclerView();
        initAdapter();
        onRefresh();
    }

    private void initRecyclerView() {
        recyclerView = (xRecyclerView) findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The banner is added to the list as a header view, so it scrolls together with the rows.
        ImageView header = new ImageView(this);
        header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.imi_single_column_header));
        // Side margins of 4dp and a bottom margin of 5dp, converted to pixels for the current
        // screen density.
        layoutParams.setMargins(DensityUtil.dip2px(IvpLiveShoppingActivity.this, 4), 0,
                DensityUtil.dip2px(IvpLiveShoppingActivity.this, 4),
                DensityUtil.dip2px(IvpLiveShoppingActivity.this, 5));
        header.setLayoutParams(layoutParams);
        header.setImageResource(R.drawable.ivp_common_host_live_shopping);
        recyclerView.addHeaderView(header);

        emptyView = (EmptyView) findViewById(R.id.empty);
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.imi_title_live_shopping);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initAdapter() {
        // Registering this activity lets the list's pull-to-refresh and load-more gestures call
        // onRefresh and onLoadMore.
        recyclerView.setLoadingListener(IvpLiveShoppingActivity.this);
        adapter = new IvpLiveShoppingActivity.HostAdapter(hosts);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v, int position) {
                // position indexes hosts directly, and the uid string must parse as an integer,
                // otherwise Integer.parseInt throws NumberFormatException.
                LiveHostBean selectedHost = hosts.get(position);
                enterChatroom(selectedHost.getRoomType(), selectedHost.getRoomId(),
                        Integer.parseInt(selectedHost.getUid()),
                        selectedHost.getMediaUrl(), selectedHost.getRoomPeople(), true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging so that the next load-more asks for page 2.
        page = 1;
        int userId = CommonDataManager.getUserId();
        loadHosts(userId, 1);
    }

    @Override
    public void onLoadMore() {
        int userId = CommonDataManager.getUserId();
        // Pre-increment: with page at 2 this requests page 3, and page already holds 3 while the
        // request is in flight.
        loadHosts(userId, ++page);
    }

    private void loadHosts(int userId, int pageNum) {
        if (NetworkUtils.getNetworkType(this) == 0) { // 网络连接判断
            // With no network the list is hidden, the empty view offers a retry, and the running
            // refresh or load-more indicator is stopped through onLoadFailed.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            setRetryListener();
            Toast.makeText(this, R.string.imi_toast_common_net_error, Toast.LENGTH_SHORT).show();
            onLoadFailed(pageNum);
        } else {
            emptyView.hideEmptyState();
            recyclerView.setVisibility(View.VISIBLE);
            // Each request carries the user id and the page number, packed by ApiRequestFactory.
            HashMap<String, Object> param = ApiRequestFactory.userPageParams(userId, pageNum);

            RtHttpClient.create(this).setObservable(ChannelApi.requestSecond(param, 2317))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object response) {
                            String responseStr = response.toString();
                            // The page number travels in arg1 so that the handler knows whether to
                            // replace or append; the raw response text goes in obj.
                            Message msg = new Message();
                            msg.arg1 = pageNum;
                            msg.obj = responseStr;
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    // 把响应交给主线程处理, arg1 为页码
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // loadHosts is the only sender to this handler and always puts a String in obj, so the
            // cast holds.
            String jsonStr = (String) msg.obj;
            handleHostsResponse(jsonStr, msg.arg1);
        }
    };

    /**
     * Page 1 replaces the list and later pages append to it. A successful path ends only the
     * indicator that started it. An error code or a JSON parse failure stops both indicators and
     * gives back the requested page.
     */
    private void handleHostsResponse(String response, int pageNum) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            switch (jsonObj.getString("code")) {
                case "200":
                    // The data array is serialized back to text and parsed by JsonUtils into
                    // LiveHostBean objects using the TypeToken's generic list type.
                    List<LiveHostBean> curHostList = JsonUtils.fromJsonList(jsonObj.getJSONArray("data").toString(), new TypeToken<List<LiveHostBean>>() {
                    }.getType());
                    // Page 2 and later append; page 1 clears the list first; a page number below 1
                    // matches neither branch and leaves the list and indicators as they were.
                    if (pageNum > 1) {
                        hosts.addAll(curHostList);
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    } else if (pageNum == 1) {
                        hosts.clear();
                        hosts.addAll(curHostList);
                        recyclerView.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Any code other than "200" shows the server's message text and counts as a failed
                // load for the requested page.
                default:
                    Toast.makeText(this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    onLoadFailed(pageNum);
                    break;
            }
        } catch (JSONException e) {
            // Also reached when the response is not JSON or lacks the "code", "data" or "message"
            // key, since the getters throw JSONException for a missing key.
            e.printStackTrace();
            onLoadFailed(pageNum);
        }
    }

    /**
     * Stops both indicators because the caller may be either a refresh or a load-more. Example:
     * page 2 is loaded, load-more sets page to 3, and page 3 fails, so page drops back to 2 and
     * the next load-more asks for 3 again. If a refresh has reset page to 1 meanwhile, page stays
     * at 1.
     */
    private void onLoadFailed(int pageNum) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (pageNum > 1 && page == pageNum) {
            page--;
        }
    }

    private void setRetryListener() {
        // A tap on the empty view reloads from page 1, but only when the network is available
        // again; otherwise the tap changes nothing.
        emptyView.showNoNetwork(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    private void retry() {
        if (NetworkUtils.getNetworkType(this) != 0) {
            onRefresh();
        }
    }


    /**
     * Binds each LiveHostBean to a row and forwards row taps, as list positions, to the listener
     * given through setItemClickListener.
     */
    public class HostAdapter extends RecyclerView.Adapter<HostAdapter.HostViewHolder>
            implements View.OnClickListener {

        /**
         * Same list instance as the activity's hosts field, so the activity's edits show up after
         * notifyDataSetChanged.
         */
        private List<LiveHostBean> hosts = null;
        private ViewClickListener itemClickListener = null;

        private HostAdapter(List<LiveHostBean> hosts) {
            this.hosts = hosts;
        }

        @Override
        public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ivp_common_item_host,
                    parent, false);
            // The adapter itself is the click listener for every row, and it finds the row through
            // the view tag instead of capturing a position here, so recycled views still report
            // the right item.
            view.setOnClickListener(this);
            return new HostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HostViewHolder holder, int position) {
            LiveHostBean selectedHost = hosts.get(position);
            holder.nameView.setText(selectedHost.getNickName());
            holder.cityView.setText(selectedHost.getCity());
            loadImageFromUrl(holder.avatarView, selectedHost.getImgUrl(), true, R.drawable.ivp_common_defualt_avatar_72);
            loadImageFromUrl(holder.bigAvatarView, selectedHost.getMobileLiveAvatar(), false, R.drawable.ivp_image_loading_prompt);
            holder.descView.setText(selectedHost.getTitle());

            // An isLive of 1 shows the live icon and the viewer count and sets the live status
            // text; any other value hides both and shows the rest tip. INVISIBLE keeps their space
            // in the layout.
            int isLive = selectedHost.getIsLive();
            holder.liveIconView.setVisibility(isLive == 1 ? View.VISIBLE : View.INVISIBLE);
            if (isLive == 1) {
                holder.viewerCountView.setVisibility(View.VISIBLE);
                holder.viewerCountView.setText(String.valueOf(selectedHost.getRoomPeople()));
                holder.liveStatusView.setText(getString(R.string.imi_live_shopping_statu_live));

            } else {
                holder.viewerCountView.setVisibility(View.INVISIBLE);
                holder.liveStatusView.setText(getString(R.string.imi_hall_host_rest_tip));

            }

            // The position is stored again on every bind, so a recycled row reports its current
            // index when tapped.
            holder.liveContainer.setTag(position);
        }

        @Override
        public int getItemCount() {
            return (hosts == null) ? 0 : hosts.size();
        }

        public void setItemClickListener(ViewClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The tag is unboxed as an Integer, and the activity's listener uses it as an
                // index into hosts.
                int position = (Integer) v.getTag();
                itemClickListener.onViewClicked(v, position);
            }
        }

        public class HostViewHolder extends RecyclerView.ViewHolder {

            private final ImageView liveIconView;
            private final TextView viewerCountView;
            private final TextView nameView;
            private final TextView cityView;
            private final LinearLayout liveContainer;
            private final TextView descView;
            private final TextView liveStatusView;

            private ImageView avatarView;
            private ImageView bigAvatarView;

            public HostViewHolder(View itemView) {
                super(itemView);
                liveContainer = (LinearLayout) itemView.findViewById(R.id.ll_item);
                avatarView = (ImageView) itemView.findViewById(R.id.host_avatar_url);
                cityView = (TextView) itemView.findViewById(R.id.tv_host_address);
                viewerCountView = (TextView) itemView.findViewById(R.id.tv_num_watching);
                descView = (TextView) itemView.findViewById(R.id.host_desc);
                nameView = (TextView) itemView.findViewById(R.id.tv_host_name);
                bigAvatarView = (ImageView) itemView.findViewById(R.id.iv_big_avatar);
                liveIconView = (ImageView) itemView.findViewById(R.id.iv_is_live);
                liveStatusView = (TextView) itemView.findViewById(R.id.tv_live_statu);
            }
        }
    }
}
