/*
 * Shows the gifts the user can claim and claims one when the adapter reports a tap. The list
 * arrives in one of two ways: as a sticky FoundGiftResponse posted on EventBus, or from the
 * network when no list is held by the time setupActionBar runs. The network path turns the JSON
 * response into a string, hands it to a Handler as message 6, and parses it there with Gson.
 * Claiming stores the tapped gift in selectedGift and sends the claim request. It then removes
 * that gift from the list and shows a dialog naming what was received.
 */
package com.welvidor.natives.ivp.mainpage.found.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftBean;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftDetailBean;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftDetailResponseBean;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftResponse;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.mainpage.MainBaseActivity;

import app.callback2.FocusGiftListener;
import callback.ResponseCallback;
import request.ApiService;
import request.ChannelApi;
import params.ApiRequestFactory;
import ui.found.FoundGiftAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FoundGiftActivity extends MainBaseActivity implements FocusGiftListener {

    private static final String TAG = "FoundGiftActivity";
    /**
     * Rebuilt each time a list arrives. showGiftResult changes gifts directly and then notifies
     * this adapter, because both share the same list.
     */
    private FoundGiftAdapter adapter;
    private List<FoundGiftBean> gifts;
    private ListView listView;
    private View emptyView;
    /**
     * Created in setupActionBar and used by the handler. requestGiftList is called there only
     * after it is set, so the parse never sees null.
     */
    private Gson gson;

    // Handler related
    private Handler handler;
    private CustomAlertDialog dialog;
    /**
     * The gift from the most recent onGiftFound; it is removed from gifts when the claim response
     * arrives.
     */
    private FoundGiftBean selectedGift;

    /** Start this activity */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FoundGiftActivity.class);
        context.startActivity(intent);
    }

    /*------------------------------------------------------ Activity Life Cycle  -----------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.ivp_activity_found_gift);
        // The guard avoids registering the same subscriber twice, which EventBus rejects. Because
        // getFoundGiftList is a sticky subscriber, a list posted earlier is delivered once this
        // activity registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initHandler() {
        super.initHandler();
        // A no-argument Handler is bound to the looper of the thread that creates it. Here that is
        // the activity's setup thread, so parsing and showGifts run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 6, sent by requestGiftList, is handled; any other message is
                // ignored.
                switch (msg.what) {
                    case 6:
                        final String responseStr = (String) msg.obj;
                        Logger2.debug(TAG, " responseStr--------:" + responseStr);
                        if(!TextUtils.isEmpty(responseStr)) {
                            // Get the list of gifts
                            try {
                                // The body is parsed twice. It is first read as ResponseInfo; its
                                // data field is then serialised back to JSON and read as
                                // FoundGiftResponse, since getData returns a plain Object. Any
                                // parse failure is logged and leaves the view as it was.
                                ResponseInfo response = gson.fromJson(responseStr, ResponseInfo.class);
                                Object getdata = response.getData();
                                String dataStr = gson.toJson(getdata);
                                Logger2.debug(TAG, " dataStr:" + dataStr);
                                final FoundGiftResponse foundGiftResponse = gson.fromJson(dataStr, FoundGiftResponse.class);
                                showGifts(foundGiftResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.debug(TAG, "found gift parse error");
                            }
                        }
                        break;
                }
            }
        };
    }

    private void showGifts(FoundGiftResponse foundGiftResponse) {
        Logger2.debug(TAG, String.valueOf(foundGiftResponse));
        // A null response, a null result or an empty list shows the empty view. Otherwise a new
        // adapter replaces any previous one.
        if(foundGiftResponse != null && foundGiftResponse.getResult() != null && foundGiftResponse.getResult().size() > 0) {
            emptyView.setVisibility(View.GONE);
            gifts = foundGiftResponse.getResult();
            adapter = new FoundGiftAdapter(this, gifts);
            adapter.setGiftListener(this);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Removes the claimed gift and builds the claim message. List.remove uses equals, so the first
     * element equal to selectedGift is dropped. The empty view appears once the last gift is gone.
     */
    private void showGiftResult(FoundGiftDetailResponseBean foundGiftDetailResponseBean) {
        // Get the gift, remove the corresponding item, refresh the interface
        gifts.remove(selectedGift);
        adapter.notifyDataSetChanged();
        if (gifts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Popup, hint content
        StringBuilder stringBuilder = new StringBuilder();
        // The message is a fixed prefix, then each item's text, then a fixed closing phrase. With
        // two items, the first ends in a comma and the second in the closing phrase.
        if (foundGiftDetailResponseBean.getResult() != null
                && foundGiftDetailResponseBean.getResult().size() > 0) {
            stringBuilder.append("恭喜你成功领取含");
            for (int i = 0; i < foundGiftDetailResponseBean.getResult().size(); i++) {
                FoundGiftDetailBean foundGiftDetailBean = foundGiftDetailResponseBean.getResult().get(i);
                if (i == foundGiftDetailResponseBean.getResult().size() - 1) {
                    appendStuffText(stringBuilder, foundGiftDetailBean, true);
                } else {
                    appendStuffText(stringBuilder, foundGiftDetailBean, false);
                }
            }
        }
        dialog = new CustomAlertDialog.Builder(this)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(stringBuilder.toString())
                .setPositiveButton(R.string.imi_positive_btn_text_known, null)
                .create();
        // The dialog is built in every case but shown only when the response lists at least one
        // item. The gift is removed from the list either way.
        if (foundGiftDetailResponseBean.getResult() != null
                && foundGiftDetailResponseBean.getResult().size() > 0) {
            dialog.show();
        }
    }

    /**
     * Formats one item into the claim message and returns the same builder. Type 1 puts the count
     * first: count 5 and name A give 5A. Any other type gives name, x, count, which is Ax5. Items
     * that are not last end with a comma; the last one ends with the closing phrase.
     */
    private StringBuilder appendStuffText(StringBuilder stringBuilder, FoundGiftDetailBean foundGiftDetailBean, boolean isLast) {
        if (foundGiftDetailBean.getStuffType() != 1) {
            stringBuilder
                    .append(foundGiftDetailBean.getStuffName())
                    .append("x")
                    .append(foundGiftDetailBean.getStuffNums());
        } else {
            stringBuilder
                    .append(foundGiftDetailBean.getStuffNums())
                    .append(foundGiftDetailBean.getStuffName());
        }
        if (!isLast) {
            stringBuilder.append(",");
        } else {
            stringBuilder.append("的礼包奖励，奖励已放入你的库存中！");
        }
        return stringBuilder;
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().show();
        setTitle(R.string.imi_popup_overflow_gift);
        gson = new Gson();
        // Binding layout
        listView = (ListView) findViewById(R.id.xlist);
        emptyView = findViewById(R.id.empty);
        // gifts is non-empty here only if a sticky event has already supplied it. In that case its
        // adapter is attached and no request is sent.
        if(gifts != null && gifts.size() > 0) {
            // Adapter already exists
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else {
            // Request for new data
            requestGiftList();
        }
    }

    @Override
    protected void initIntent() {
        super.initIntent();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void initApp() {
        super.initApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that EventBus keeps no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky subscriber that runs on the main thread. It builds the adapter but does not attach it
     * to listView; only setupActionBar attaches a list that arrived this way.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getFoundGiftList(FoundGiftResponse foundGiftResponse) {
        // Get the list of gifts
        if (foundGiftResponse != null && foundGiftResponse.getResult() != null && foundGiftResponse.getResult().size() > 0) {
            gifts = foundGiftResponse.getResult();
            adapter = new FoundGiftAdapter(this, gifts);
            adapter.setGiftListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /*------------------------------------------------------ UI Event Handling  -----------------------------------------------------------*/
    @Override
    public void onGiftFound(FoundGiftBean foundGiftBean, int position, int receiveMax) {
        // Remembered for showGiftResult, which removes it after the claim succeeds. position and
        // receiveMax are passed to the request unchanged.
        this.selectedGift = foundGiftBean;
        requestReceiveGift(position, receiveMax);
    }

    /*------------------------------------------------------ Network request  -----------------------------------------------------------*/
    private void requestGiftList() {
        Logger2.debug(TAG, "getGiftByNet()");
            // The response is cast to JSONObject, turned into a string, and parsed on the handler
            // rather than in this callback.
            RtHttpClient.create(this)
                    .setObservable(ChannelApi.requestFirst(
                            ApiRequestFactory.uidVersionParams(getUserInfo().userId, "1.0.0"),
                            2315))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            handleResponse(jsonObject);
                        }

                        public void handleResponse(JSONObject jsonObject) {
                            String responseStr = jsonObject.toString();
                            Logger2.debug(TAG, " responseStr--------:" + responseStr);
                            android.os.Message msg = new android.os.Message();
                            msg.what = 6;
                            msg.obj = responseStr;
                            handler.sendMessage(msg);
                        }
                    });
    }

    private void requestReceiveGift(int position, int receiveMax) {
        // Shows a wait dialog while claiming. The response is cast to FoundGiftDetailResponseBean
        // and passed to showGiftResult.
        RtHttpClient.create(this)
                .setShowWaitDialog(true)
                .setObservable(ApiService.requestEndpoint08(
                        ApiRequestFactory.pidParams(getUserInfo().userId, "1.0.0", receiveMax, position),
                        2316))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        FoundGiftDetailResponseBean foundGiftDetailResponseBean = (FoundGiftDetailResponseBean) response;
                        handleDetail(foundGiftDetailResponseBean);
                    }

                    public void handleDetail(FoundGiftDetailResponseBean foundGiftDetailResponseBean) {
                        showGiftResult(foundGiftDetailResponseBean);
                    }
                });
    }
}
