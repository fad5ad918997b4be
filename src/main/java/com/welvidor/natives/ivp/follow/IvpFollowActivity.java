/*
 * Loads a paged list of users for the uid and type passed in the launching intent, and shows it in
 * a pull-to-refresh list whose rows open a profile screen. Each request goes through
 * requestFollowList. The JSON reply is turned into a string and posted to messageHandler, which
 * hands it to parseFollowList and then stops the list's refresh and load-more indicators.
 * onRefresh, onLoadMore and onResume set the paging state in offset, lastPageCount and loadMode
 * before a request, and parseFollowList reads it to decide whether to replace or extend
 * followList. The canLoad flag keeps a second request from starting while one is running.
 */
package com.welvidor.natives.ivp.follow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import follow.FollowAdapter;
import request.ChannelApi;
import callback.ResponseCallback;
import params.ApiRequestFactory;

import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.widget.EmptyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the scroll callbacks and the list's refresh/load-more callbacks, so a manual
 * pull and a scroll to the bottom lead to the same request path.
 */
public class IvpFollowActivity extends BaseActivity2 implements AbsListView.OnScrollListener, AutoLoadListView.OnRefreshLoadListener {
	private final static String TAG = "IvpFollowActivity";

	private int targetUid;
	/**
	 * Type 0 selects the fans title and empty text, and any other value selects the attention
	 * ones. The value is also sent to the server unchanged.
	 */
	private int listType;

	private FollowAdapter adapter;
	private AutoLoadListView listView;
	private EmptyView emptyView;
	private List<FollowInfo> followList;

	/**
	 * loadMode is 1 for refresh and 2 for load more. parseFollowList keeps existing rows only when
	 * it is 2 and offset is nonzero.
	 */
	private int loginUid, loadMode;

	private final int firstPage = 1;
	private final int pageSize = 20;
	/**
	 * offset is the index of the first row to request. lastPageCount is the row count of the
	 * latest page, and the next load-more adds it to offset.
	 */
	private int offset = 0;
	private int lastPageCount = 0;

	private boolean scrolledToEnd = false;
	/**
	 * Lets only one request run at a time. It is set back to true after a response parses as a
	 * JSON object, or when the request fails.
	 */
	private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_activity_follow);
        listView = (AutoLoadListView) findViewById(R.id.lv_Follow);
        initViews();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Reloads when nothing is shown yet or when the logged-in user differs from the one the
		// list was loaded for.
		if (followList.size() == 0 || loginUid != CommonDataManager.getUserInfo(this).userId) {
			loginUid = CommonDataManager.getUserInfo(this).userId;
			loadMode = 0;
			offset = 0;
			lastPageCount = 0;
			// With offset and lastPageCount at zero, onLoadMore requests offset 0. Because offset
			// is 0, parseFollowList replaces the list even though loadMode becomes 2. The
			// load-more pull stays off until a full page arrives.
			onLoadMore();
			listView.setPullLoadEnable(false);
		}
	}

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            targetUid = bundle.getInt("uid");
            listType = bundle.getInt("type");
        }

        if (listType == 0) {
            setTitle(getString(R.string.imi_follow_title_fans));
        } else {
            setTitle(getString(R.string.imi_follow_title_attention));
        }

        followList = new ArrayList<FollowInfo>();
        adapter = new FollowAdapter(this, followList, CommonDataManager.getUserInfo(this).userId);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IvpFollowActivity.this, IvpProfileActivity.class);
                Bundle bundle = new Bundle();
                // Position 1 maps to followList index 0, so position 0 is taken as a row that
                // holds no user.
                bundle.putInt("uid", followList.get(position - 1).getUid());
                bundle.putString("nickname", followList.get(position - 1).getNickName());
                bundle.putInt("authenticated", followList.get(position - 1).getIsAuthentication());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        emptyView = (EmptyView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
    }

    private void requestFollowList() {
        emptyView.showLoading();
        // Sends command 1017 with the viewer uid, the target uid, the list type, offset and a page
        // size of 20. Both the success path and the error path call onRequestFinished.
        RtHttpClient.create(this).setObservable(
                ChannelApi.requestFourth(ApiRequestFactory.listParams(loginUid, targetUid, listType, offset, pageSize), 1017)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object t) {
                handleResponse((JSONObject) t);
            }

            public void handleResponse(JSONObject response) {
                String result = response.toString(); // 返回数据
                Message msg = new Message();

                // What 0 only skips parsing; messageHandler still stops the indicators for it.
                if (TextUtils.isEmpty(result)) {
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                }

                onRequestFinished();
            }

            @Override
            public void onError(Throwable e) {
                // A failed request re-opens loading and shows the empty text for the list type,
                // while rows already in followList stay.
                canLoad = true;
                if (listType == 0) {
                    emptyView.showEmptyText(R.string.imi_fans_empty_tip);
                } else {
                    emptyView.showEmptyText(R.string.imi_focus_empty_tip);
                }
                onRequestFinished();
                super.onError(e);
            }
        });
    }

    /**
     * Created without an explicit Looper, so handleMessage runs on the thread that builds the
     * activity, and the list and adapter changes happen there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // 解析列表数据
                    Logger2.info(TAG, "attention list: result = " + result);
                    parseFollowList(result);
                    break;
                default:
                    break;
            }

            finishLoading();

        }
    };

    private void parseFollowList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray;
            // canLoad is restored before the field lookups, so a reply without fansList still
            // allows the next request.
            canLoad = true;
            jsonArray = new JSONArray(jsonObject.getString("fansList"));
            lastPageCount = jsonArray.length();
            // A full page means more rows may exist: 20 rows enable the load-more pull, and 7 rows
            // disable it.
            if (lastPageCount == pageSize) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            // Refresh, the initial load and any load at offset 0 replace the list. Only a
            // load-more past the first page appends.
            if (loadMode != 2 || offset == 0) {
                followList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                int uid = jsonObject.getInt("uid");
                boolean needAdd = true;
                // Skips any uid already listed, so overlapping pages never show the same user
                // twice. The check costs one scan of followList per incoming row.
                for (int j = 0; j < followList.size(); j++) {
                    if (followList.get(j).getUid() == uid) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    FollowInfo userInfo = new FollowInfo();
                    userInfo.setUid(uid);
                    userInfo.setImageUrl(jsonObject.getString("imageUrl"));
                    userInfo.setIsAuthentication(jsonObject.getInt("isAuthentication"));
                    userInfo.setIsFollowed(jsonObject.getInt("isFollowed"));
                    userInfo.setLevel(jsonObject.getInt("level"));
                    userInfo.setRichLevel(jsonObject.getInt("richLevel"));
                    userInfo.setVip(jsonObject.getInt("vip"));
                    userInfo.setNickName(jsonObject.getString("nickName"));
                    followList.add(userInfo);
                }
            }
            adapter.notifyDataSetChanged();
            if (followList.size() == 0) {
                if (listType == 0) {
                    emptyView.showEmptyText(R.string.imi_fans_empty_tip);
                } else {
                    emptyView.showEmptyText(R.string.imi_focus_empty_tip);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Marks that the last row came into view; onScrollStateChanged waits for the scroll to
		// stop before loading.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			scrolledToEnd = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the scroll has settled with the final item visible and the
		// end was reached during that scroll. Clearing scrolledToEnd first means each arrival at
		// the end triggers one load.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrolledToEnd = false;
			onLoadMore();
		}
	}

	@Override
	public void onRefresh() { // 下拉刷新
		if (canLoad) {
			loadMode = 1;
			offset = 0;
			lastPageCount = 0;
			requestFollowList();
			// The list's refresh indicator is stopped as soon as the request is sent.
			// messageHandler and onRequestFinished stop it again when the reply or the error
			// arrives.
			finishLoading();
			canLoad = false;
		}
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		if (canLoad) {
			loadMode = 2;
			// Moves past the rows of the last page: after a first page of 20, offset goes from 0
			// to 20. lastPageCount is zeroed, so if this request fails, the next attempt adds 0
			// and asks for the same offset again.
			offset += lastPageCount;
			lastPageCount = 0;
			requestFollowList();
			canLoad = false;
		}
	}

	/**
	 * Stops both list indicators after every reply and every error, in addition to the stop in
	 * messageHandler.
	 */
	protected void onRequestFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		Calendar calendar = Calendar.getInstance(); // 取得当前系统时间
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("hh:mm");
		calendar.getTime();
	}
}
