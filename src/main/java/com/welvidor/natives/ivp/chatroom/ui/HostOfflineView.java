/*
 * Shows a panel while the host is offline. showView makes it visible and requests recommended
 * hosts for the current room, and the response becomes a list of items with an image and nickname,
 * each tagged with its room id. An empty list or a failed request shows the room-ended tip
 * instead. Tapping an item passes its room id to the RecommendClickListener given at construction.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.ResponseCallback;
import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;
import app.image.ImageLoader;
import params.ApiRequestFactory;
import request.ChannelApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostOfflineView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "HostOfflineView";

    private Context context;
    private ChatRoomState roomInfo;
    private View rootView;
    private TextView tipText;
    private LinearLayout recommendLayout;
    private LinearLayout recommendListLayout;
    private RecommendClickListener clickListener;

    public HostOfflineView(Context context, ChatRoomState roomInfo, RecommendClickListener clickListener) {
        super(context);
        this.context = context;
        this.roomInfo = roomInfo;
        this.clickListener = clickListener;
        // The view starts hidden, and showView is what makes it appear.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_room_host_offline_view, null);
        tipText = (TextView) rootView.findViewById(R.id.video_tip);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.ll_recommend);
        recommendListLayout = (LinearLayout) rootView.findViewById(R.id.ll_recommend_list);
        setVisibility(GONE);
        addView(rootView);
    }

    /**
     * The request carries roomInfo.roomId and 2345. A success response is only rendered while the
     * Activity is not finishing, so context must be an Activity. Errors show the ended tip without
     * that check.
     */
    private void getRecommendList() {
        RtHttpClient.create(context).
                setObservable(ChannelApi.requestFourth(ApiRequestFactory.roomFromTypeParams(roomInfo.roomId), 2345)).
                execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        handleResult((JSONObject) response);
                    }

                    public void handleResult(JSONObject response) {
                        if (!((Activity) context).isFinishing()) {
                            renderRecommendList(response);
                            Logger2.info(TAG, "getRecommendList: " + response.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showEndedTip();
                    }
                });
    }

    /**
     * A missing or empty emceeList falls back to the ended tip. Otherwise old items are removed
     * first, so a repeat showView does not duplicate them, and the recommendation area replaces
     * the tip.
     */
    private void renderRecommendList(JSONObject response) {
        JSONArray emcees = response.optJSONArray("emceeList");
        if (emcees == null || emcees.length() <= 0) {
            showEndedTip();
        } else {
            recommendListLayout.removeAllViews();
            recommendLayout.setVisibility(VISIBLE);
            tipText.setVisibility(GONE);
            for (int i = 0; i < emcees.length(); ++i) {
                JSONObject info = emcees.optJSONObject(i);
                View item = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_recommend_item, null);
                ImageView hostImg = (ImageView) item.findViewById(R.id.iv_host);
                TextView hostNick = (TextView) item.findViewById(R.id.tv_nick);
                String imgUrl = info.optString("imgUrl");
                new ImageLoader.Builder(context).setUrl(imgUrl).setCenterCrop().build().display(hostImg);
                hostNick.setText(info.optString("nickName"));
                item.setOnClickListener(this);
                // The room id travels in the view tag, which onClick reads back.
                item.setTag(info.optString("roomId"));
                recommendListLayout.addView(item);
            }
        }
    }

    private void showEndedTip() {
        recommendLayout.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        tipText.setText(R.string.imi_string_video_room_ended);
    }

    /**
     * Both areas stay hidden until the response decides which one to show.
     */
    public void showView() {
        setVisibility(VISIBLE);
        tipText.setVisibility(GONE);
        recommendLayout.setVisibility(GONE);
        getRecommendList();
    }

    public void hideView() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only recommendation items use this listener, so the tag is the room id string set in
        // renderRecommendList. A null listener ignores the tap.
        String roomId = (String) v.getTag();
        if (clickListener != null) {
            clickListener.onRoomClick(roomId);
        }
    }

    public interface RecommendClickListener {
        void onRoomClick(String roomId);
    }
}
