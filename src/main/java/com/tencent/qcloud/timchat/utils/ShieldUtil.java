package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
import params.ServerUrls;
import request.ApiClient;

/**
 * The user's IM blacklist (the users they shield), kept on the IM server (service type 7): read with
 * user/blacklist, changed with user/blacklist/do. A change is posted to the lists as a sticky
 * RefreshShieldListEvent.
 */
public class ShieldUtil {

    /** The blacklist/do action that takes a user off the blacklist. */
    private static final String ACTION_CANCEL = "cancel";

    private static ShieldUtil instance;

    private Context context;

    private final List<String> blackList = new ArrayList<>();

    private ShieldUtil(Context context) {
        this.context = context;
    }

    public static synchronized ShieldUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShieldUtil(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public interface getBlackListAction {
        void getBlackListSuccess(List<String> list);
    }

    public interface CancelShieldAction {
        void success();
    }

    /**
     * Loads the blacklist; the action hears of it only when the server answers with result 0.
     */
    public void getBlackAndContacts(final getBlackListAction action) {
        String token = CommonDataManager.getUserInfo(context).imToken;
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(ServerUrls.tokenParams(token), ServerUrls.BLACKLIST_PATH, 7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject data) {
                        if (data.optInt("result", -1) != 0) {
                            return;
                        }
                        JSONArray results = data.optJSONArray("data");
                        List<String> list = new ArrayList<>();
                        if (results != null) {
                            for (int i = 0; i < results.length(); i++) {
                                list.add(results.optString(i));
                            }
                        }
                        synchronized (blackList) {
                            blackList.clear();
                            blackList.addAll(list);
                        }
                        action.getBlackListSuccess(list);
                    }
                });
    }

    /**
     * Takes identify off the blacklist; on result 0 the lists are told and the action hears of it.
     */
    public void cancelShield(final String identify, final CancelShieldAction action) {
        String token = CommonDataManager.getUserInfo(context).imToken;
        RtHttpClient.create(context)
                .setObservable(ApiClient.request(ServerUrls.blacklistParams(token, ACTION_CANCEL, identify),
                        ServerUrls.BLACKLIST_DO_PATH, 7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject data) {
                        if (data.optInt("result", -1) != 0) {
                            return;
                        }
                        List<String> list;
                        synchronized (blackList) {
                            blackList.remove(identify);
                            list = new ArrayList<>(blackList);
                        }
                        EventBus.getDefault().postSticky(new RefreshShieldListEvent(list));
                        action.success();
                    }
                });
    }

    /**
     * The blacklist after a change.
     */
    public static class RefreshShieldListEvent {
        private final List<String> blackList;

        public RefreshShieldListEvent(List<String> blackList) {
            this.blackList = blackList;
        }

        public List<String> getBlackList() {
            return blackList;
        }
    }
}
