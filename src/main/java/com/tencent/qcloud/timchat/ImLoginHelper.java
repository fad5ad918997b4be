package com.tencent.qcloud.timchat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.IMLoginSuccess;
import com.welvidor.natives.ivp.common.util.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs the app's user in to and out of the IM service, and tells the screens where the login stands.
 * The IM identifier is the user id, the user sig the IM key the server hands out (ACID 2349).
 */
public class ImLoginHelper {
    private static final String TAG = "ImLoginHelper";

    public enum STATUS {
        OFFLINE, LOGGING_IN, ONLINE
    }

    private static ImLoginHelper instance;

    private volatile STATUS status = STATUS.OFFLINE;

    private ImLoginHelper() {
    }

    public static synchronized ImLoginHelper getInstance() {
        if (instance == null) {
            instance = new ImLoginHelper();
        }
        return instance;
    }

    public void init(Context context) {
        TIMManager.getInstance().init(context);
    }

    public STATUS getStatus() {
        return status;
    }

    /**
     * Starts a login when offline. A user who is not logged in to the app, or has no IM key yet, stays
     * offline. On success the friend list is loaded and IMLoginSuccess is posted.
     */
    public void Login(Context context) {
        if (status != STATUS.OFFLINE) {
            return;
        }
        int uid = CommonDataManager.getUid(context);
        String userSig = CommonDataManager.getUserInfo(context).imToken;
        if (uid <= 0 || TextUtils.isEmpty(userSig)) {
            Logger2.debug(TAG, "no user or IM key, IM stays offline");
            return;
        }
        status = STATUS.LOGGING_IN;
        TIMManager.getInstance().login(String.valueOf(uid), userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger2.error(TAG, "IM login failed: " + code + " " + desc);
                status = STATUS.OFFLINE;
            }

            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "IM login succeeded");
                if (status != STATUS.LOGGING_IN) {
                    return;
                }
                status = STATUS.ONLINE;
                FriendshipInfo.getInstance().refresh();
                EventBus.getDefault().post(new IMLoginSuccess());
            }
        });
    }

    public void imSdkLogout() {
        status = STATUS.OFFLINE;
        FriendshipInfo.getInstance().clear();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger2.debug(TAG, "IM logout: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                Logger2.debug(TAG, "IM logged out");
            }
        });
    }
}
