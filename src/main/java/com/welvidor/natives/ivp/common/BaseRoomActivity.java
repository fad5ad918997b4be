/*
 * Forms the base for room activities: it fetches a room's entry data and ties a RoomC2dxHelper to
 * the activity lifecycle. onCreate builds the helper, then starts one-off requests for badge and
 * car info and for festival status, each guarded by a static flag in CommonDataManager. A subclass
 * calls getBundleAndReqEnterRoomData, which reads the room id from the intent according to the
 * concrete activity class. The response fills mEnterRoomData and mEnterUserMsg before the abstract
 * onGetEnterRoomData fires. The helper is resumed, paused and released alongside the activity and
 * receives its activity results.
 */
package com.welvidor.natives.ivp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.bean.response.EnterRoomData;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ResponseParser;
import com.welvidor.natives.ivp.common.util.RoomC2dxHelper;
import com.welvidor.natives.ivp.mobile.IvpBaseLiveRoomActivity;

import org.json.JSONObject;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

/**
 * Desc: IvpBaseLiveRoomActivity基类 <br/>
 */
public abstract class BaseRoomActivity extends BaseActivity {
    protected String mRoomId;
    protected String mMediaUrl;
    protected int mHostId;
    protected EnterRoomData mEnterRoomData;
    protected String mEnterUserMsg;
    protected RoomC2dxHelper mRoomC2dxUtils;

    private static final String TAG = "BaseRoomActivity";
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is built before super.onCreate so it already exists for onResume, onPause,
        // finish and onActivityResult, which all dereference it.
        mRoomC2dxUtils = new RoomC2dxHelper(this);
        super.onCreate(savedInstanceState);

        // webViewReady stays true once reqBadgeCarInfo has started, so badge and car info are
        // requested once per process unless the car request fails and resets it.
        if (!CommonDataManager.webViewReady) {
            reqBadgeCarInfo();
        }
        //刷新庆祝活动状态
        if (CommonDataManager.cachedIndex == -1) {
            // cachedIndex is -1 until the festival check first answers, so the check runs only
            // until a response arrives.
            checkFestivalActive();
        }
    }

    protected void getBundleAndReqEnterRoomData() {
        // Two activity types read their extras differently and send a different type, which
        // onNeedLogin later tests: live rooms read hostId (default -1), roomId and mediaUrl and
        // send type 9. Layout-init rooms read only roomId and send type 1.
        if (this instanceof IvpBaseLiveRoomActivity) {

            mHostId = getIntent().getIntExtra("hostId", -1);
            mRoomId = getIntent().getStringExtra("roomId");
            mMediaUrl = getIntent().getStringExtra("mediaUrl");

            Logger2.debug(mHostId + mRoomId + mMediaUrl);

            reqEnterRoomData(mRoomId, 9);
        }
        if (this instanceof RoomLayoutInitActivity) {
            mRoomId = getIntent().getExtras().getString("roomId");
            if (!reqEnterRoomData(mRoomId, 1)) {
                onExitChatRoom();
            }
        }
    }

    /**
     * Queues request 1004 with the user id, the room id and "0", then returns true at once; the
     * result arrives later through the callback.
     */
    protected boolean reqEnterRoomData(final String roomId, final int type) {
        RtHttpClient.create(this)
                .setObservable(ChannelApi.requestFourth(
                        ApiRequestFactory.roomPubParams(getUid(), roomId, "0"),
                        1004))
                .execute(new ResponseCallback() {
            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                mEnterRoomData = ResponseParser.fromJson(response.toString(), EnterRoomData.class);
                // optString yields an empty string when the response has no userMsg field.
                mEnterUserMsg = response.optString("userMsg");
                onGetEnterRoomData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request closes the room, running finish and thus releasing the helper.
                BaseRoomActivity.this.finish();
            }

            @Override
            public void onNeedLogin() {
                // For type 1, while CommonDataManager.cachedCount is 0, the stored user info is
                // cleared and the same request is sent again. Any other case, such as type 9, goes
                // to doLogin(100).
                if (type == 1 && CommonDataManager.cachedCount == 0) {
                    // 清除用户信息后重新请求
                    CommonDataManager.clearUserInfo(mContext);
                    if (mEnterRoomData != null) {
                        // Entry data already received is given the user id read back after the
                        // clear.
                        mEnterRoomData.setUid(CommonDataManager.getUserInfo(mContext).userId);
                    }
                    if (!reqEnterRoomData(roomId, type)) {
                        onExitChatRoom();
                    }
                } else {
                    doLogin(100);
                }
            }
        });

        return true;
    }

    protected void onExitChatRoom() {
    }

    protected abstract void onGetEnterRoomData();

    @Override
    protected void onResume() {
        super.onResume();
        mRoomC2dxUtils.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRoomC2dxUtils.pause();
    }

    @Override
    public void finish() {
        // The helper is released before super.finish, on both a user exit and the error path in
        // reqEnterRoomData.
        mRoomC2dxUtils.release();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees every activity result before the superclass handles it.
        mRoomC2dxUtils.onActivityResult2(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public RoomC2dxHelper getRoomC2dxUtils() {
        return mRoomC2dxUtils;
    }

    public void reqBadgeCarInfo() {
        // The flag is set before either request is sent, so a second onCreate in the meantime does
        // not issue them twice.
        CommonDataManager.webViewReady = true;
        // Request 2183 sends the user id and the locally stored badge version, and saveBadgeInfos
        // stores the reply.
        RtHttpClient.create(this).setObservable(ChannelApi.requestFourth(
                ApiRequestFactory.userVersionParams(CommonDataManager.getUserInfo(this).userId,
                        CommonDataManager.getBadgeVersion(BaseRoomActivity.this)), 2183))
                 .execute(new ResponseCallback() {
                     @Override
                     public void onNext(Object o) {
                         handleResponse((JSONObject) o);
                     }

                     public void handleResponse(JSONObject response) {
                         CommonDataManager.saveBadgeInfos(response, BaseRoomActivity.this);
                     }
                 });

        // Request 2184 does the same for car info, and only its error resets webViewReady so the
        // next room retries both requests.
        RtHttpClient.create(this).setObservable(ChannelApi.requestFourth(
                ApiRequestFactory.userVersionParams(CommonDataManager.getUserInfo(this).userId,
                        CommonDataManager.getCarVersion(BaseRoomActivity.this)), 2184)).execute(
                new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject response) {
                        CommonDataManager.saveCarInfos(response, BaseRoomActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonDataManager.webViewReady = false;
                        super.onError(e);
                    }
                });
    }

    public void checkFestivalActive() {

        RtHttpClient.create(this).setObservable(ChannelApi.requestFourth(ApiRequestFactory.userIdParams(0),
                2165)).execute(new ResponseCallback() {
            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                // optInt gives 0 when hasActivity is absent. For example, hasActivity 1 stores the
                // activities string in cachedVersion, and 0 clears cachedVersion to null.
                CommonDataManager.cachedIndex = response.optInt("hasActivity");
                if (CommonDataManager.cachedIndex == 1) {
                    CommonDataManager.cachedVersion = response.optString("activities");
                } else {
                    CommonDataManager.cachedVersion = null;
                }
            }
        });
    }

}
