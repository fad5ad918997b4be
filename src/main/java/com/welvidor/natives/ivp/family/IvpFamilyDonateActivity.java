/*
 * Shows a paged list of the user's family donation history and lets the user donate one of two
 * gift kinds to the family identified by the "familyId" extra. getViewReference binds a
 * SimpleAdapter to historyList, and doEvent then reads familyId and loads page 1. onRefresh resets
 * pageIndex to 1 and onLoadMore advances it, both through loadHistory, whose response goes to
 * addHistoryItems. That method clears the list only for page 1 and otherwise appends. A successful
 * donation opens a result dialog whose OK button triggers onRefresh, so the new entry is loaded
 * from the first page.
 */
package com.welvidor.natives.ivp.family;

import android.app.Dialog;
import android.view.View;
import android.widget.SimpleAdapter;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the list's refresh/load listener in getViewReference, so pull gestures call
 * onRefresh and onLoadMore below.
 */
public class IvpFamilyDonateActivity extends BaseActivity implements AutoLoadListView.OnRefreshLoadListener {
    /**
     * These keys are used both in the adapter's "from" array and when filling each row map, so
     * they must stay the same in both places.
     */
    private final static String historyTextKey = "history_text";
    private final static String historyTimeKey = "history_time";
    /**
     * Gift serials sent by donateGift and matched against each history item's giftSn to pick the
     * suffix text and the dialog background.
     */
    private final static int landDeedGiftSn = 1810;
    private final static int goldGiftSn = 1811;
    private SimpleAdapter mAdapter;
    private ArrayList<HashMap<String, String>> historyList;
    private AutoLoadListView listView;
    /**
     * Stays 0 if the activity is started without extras.
     */
    private int familyId = 0;
    /**
     * 1-based page of the latest request; onLoadMore increments it before loading and onError
     * rolls it back for pages above 1.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_common_activity_family_donate_history);
        getSupportActionBar().setTitle(R.string.imi_donate_title);
    }

    @Override
    public void getViewReference() {
        listView = (AutoLoadListView) findViewById(R.id.donate_hostory_lv);
        historyList = new ArrayList<HashMap<String, String>>();
        // SimpleAdapter pairs keys and view ids by position: historyTextKey fills
        // history_item_textview and historyTimeKey fills history_item_time_tv.
        mAdapter = new SimpleAdapter(this, historyList, R.layout.ivp_common_item_donate_history_item, new String[]{
                historyTextKey, historyTimeKey}, new int[]{R.id.history_item_textview, R.id.history_item_time_tv});
        View emptyView = findViewById(R.id.empty_donate_history_tv);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(emptyView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Both buttons use the activity as listener, so their clicks arrive in onClick below.
        findViewById(R.id.donate_land_deed_btn).setOnClickListener(this);
        findViewById(R.id.donate_gold_btn).setOnClickListener(this);
    }

    @Override
    public void doEvent() {
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent, which leaves the default familyId.
            familyId = getIntent().getExtras().getInt("familyId");
        }
        loadHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.donate_land_deed_btn:
                donateGift(landDeedGiftSn);
                break;
            case R.id.donate_gold_btn:
                donateGift(goldGiftSn);
                break;

            default:
                break;
        }
    }

    private void loadHistory() {
        // Requests the page in pageIndex, 20 items per page.
        HashMap<String, Object> paramMap = ApiRequestFactory.familyPageParams(getUid(), familyId, pageIndex, pageSize);
        RtHttpClient.create(this).setShowWaitDialog(true)
                .setObservable(ChannelApi.requestFourth(paramMap, 2148))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject obj) {
                        Logger2.debug("AbsSupportActivity", obj.toString());
                        // Both indicators are stopped because either a pull-to-refresh or a
                        // load-more may have started this request.
                        listView.stopRefresh();
                        listView.stopLoadMore();

                        addHistoryItems(obj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // A failed later page is requested again on the next load-more.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    private void addHistoryItems(JSONObject resultObj) {
        // optJSONArray gives null when the field is missing or is not an array; the list then
        // stays unchanged, but the adapter is still notified.
        JSONArray jsonArray = resultObj.optJSONArray("donateHistory");
        if (jsonArray != null) {
            // 加载第一页数据时需要清空列表，因为onRefresh()并没有清空
            if (pageIndex == 1) {
                historyList.clear();
            }

            // Rows are appended after what is already shown; for example, after a 20-item page 1,
            // page 2 items become rows 21 onward.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> historyItem = new HashMap<String, String>();
                JSONObject itemObj = jsonArray.optJSONObject(i);
                String userNickname = itemObj.optString("userNickname");
                int point = itemObj.optInt("point");
                int giftSn = itemObj.optInt("giftSn");
                int giftNum = itemObj.optInt("giftNum");
                // Gift serials other than the two known ones get an empty suffix in the text.
                String suffix = "";

                if (giftSn == landDeedGiftSn) {
                    suffix = getString(R.string.imi_donate_land_deed);
                } else if (giftSn == goldGiftSn) {
                    suffix = getString(R.string.imi_donate_gold);
                }
                // Format arguments in order: nickname, gift suffix, gift count, points.
                String history = String.format(getString(R.string.imi_donate_log_text), userNickname, suffix, giftNum,
                        point);
                String donateTime = itemObj.optString("addTime");
                historyItem.put(historyTextKey, history);
                historyItem.put(historyTimeKey, donateTime);
                historyList.add(historyItem);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    // 填入空白占位数据
    private void showEmptyPlaceholders() {
        for (int i = 0; i < 10; i++) {
            HashMap<String, String> historyItem = new HashMap<String, String>();
            historyItem.put(historyTextKey, getString(R.string.imi_donate_history_empty_hint));
            historyList.add(historyItem);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void donateGift(final int giftSn) {
        // Sends the chosen gift serial with a quantity of 5.
        HashMap<String, Object> paramMap = ApiRequestFactory.familyGiftParams(getUid(), familyId, giftSn, 5);
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(paramMap, 2147))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject obj) {
                        Logger2.debug("AbsSupportActivity", obj.toString());
                        // Passing the serial lets the dialog pick the gold background for the gold
                        // gift.
                        showDonateResultDialog(giftSn);
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        super.onResultError(e);
                        // Only a result error whose message equals the not-enough-goods string
                        // shows the dialog, passing 0 to select its background; other errors get
                        // only the base handling.
                        if (e.getMessage().equals(getString(R.string.imi_donate_empty_goods))) {
                            showDonateResultDialog(0);
                        }
                    }
                });
    }

    private void showDonateResultDialog(final int giftSn) {
        final Dialog dialog = new Dialog(this, R.style.imi_dialog);
        View contentView = View.inflate(this, R.layout.ivp_common_dlg_donate_gift_success_dlg, null);
        // Gold gift uses the gold background, 0 uses the not-enough background, and the land deed
        // keeps the layout's own background.
        if (giftSn == goldGiftSn) {
            contentView.setBackgroundResource(R.drawable.ivp_common_family_donate_gold_dlg_bg);
        } else if (giftSn == 0) {
            contentView.setBackgroundResource(R.drawable.ivp_common_family_donate_goods_not_enough_dlg_bg);
        }

        contentView.findViewById(R.id.donate_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloading from page 1 replaces the list, so the new donation appears.
                onRefresh();
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
        // Only outside touches are blocked; setCancelable is not called, so the dialog keeps its
        // default cancel behaviour for other input.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Setting page 1 makes addHistoryItems clear the old rows once the response arrives.
        pageIndex = 1;
        loadHistory();
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadHistory();
    }
}
