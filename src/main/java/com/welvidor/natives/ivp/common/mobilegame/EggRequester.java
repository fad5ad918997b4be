/*
 * Sends the two egg-game requests through RtHttpClient and reports each outcome to a
 * caller-supplied Handler as a Message, not through a return value. Both methods build the request
 * from the current user's id and pass an integer code through ChannelApi.requestFourth. Each turns
 * onNext into a success message carrying the JSONObject in obj, and onError into a failure message
 * with no payload. The singleton also exposes public animation, view and dialog fields that it
 * does not read itself.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.TranslateAnimation;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;

import callback.ResponseCallback;

import org.json.JSONObject;

import params.ApiRequestFactory;

import request.ChannelApi;

public class EggRequester {

    public static EggRequester instance = null;

    private EggRequester() {
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static EggRequester getInstance() {

        if (instance == null)
            instance = new EggRequester();
        return instance;
    }

    /* 请求取得糗蛋信息 */
    public void requestEggStatus(Context context, final int auto, Handler h) {

        // Success is posted with what 3 and the response in obj; failure is posted with what 2 and
        // no obj. The auto value only goes into the request parameters.
        RtHttpClient
                .create(context)
                .setObservable(ChannelApi.requestFourth(
                        ApiRequestFactory.userTypeParams(CommonDataManager.getUserInfo(context).userId, auto),
                        1093))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        // onNext receives the converted response body, which this code treats as a
                        // JSONObject.
                        JSONObject jsonObject = (JSONObject) o;
                        handleResult(jsonObject);
                    }

                    public void handleResult(JSONObject jsonObject) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = jsonObject;
                        h.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Message msg = new Message();
                        msg.what = 2;
                        h.sendMessage(msg);
                    }

                });
    }

    /* 请求开蛋 */
    public boolean openEgg(Context context, final int slot, String roomId, Handler h) {

        // These messages carry the slot number in arg1 so the handler knows which egg to update:
        // what 1 with the JSONObject on success, what 0 on failure.
        RtHttpClient.create(context)
                .setObservable(ChannelApi.requestFourth(
                        ApiRequestFactory.userRoomParams(CommonDataManager.getUserInfo(context).userId, roomId),
                        2326))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        JSONObject jsonObject = (JSONObject) o;
                        handleResult(jsonObject);
                    }

                    public void handleResult(JSONObject jsonObject) {
                        Message msg = new Message();
                        msg.arg1 = slot;
                        msg.what = 1;
                        msg.obj = jsonObject;
                        h.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Message msg = new Message();
                        msg.arg1 = slot;
                        msg.what = 0;
                        h.sendMessage(msg);
                    }

                });
        // Returns true as soon as the request is subscribed; the actual result arrives later
        // through the Handler.
        return true;
    }

    public TranslateAnimation showAnim;

    public TranslateAnimation hideAnim;

    public EggView eggView;

    public CustomAlertDialog floatWidget;

}
