/*
 * Base for the push implementations. It keeps the context given to init, picks a zone tag from the
 * divide value, and uploads the register id to the server for a logged-in user. Subclasses supply
 * the register id, the registration state and the id comparison, and they set type. Both the
 * upload request and the type-filtered update use that type. init must run before setZone or any
 * upload, since both read context.
 */
package com.welvidor.natives.ivp.push;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import callback.ResponseCallback;

import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.List;

/**
 * push 基类
 */
public abstract class BasePush implements Ipush {

    /**
     * SharedPrefs keys for the stored register ids. Push.removeNotificationSp removes both of them
     * on reset.
     */
    public static String UMENG_REGISTER_ID = "umeng_register_id";
    public static String MI_REGISTER_ID = "mi_register_id";
    protected Context context;
    protected String registerId;
    protected String zoneTag;
    protected int type;
    /**
     * Static, so every push instance shares one tag list.
     */
    protected static List<String> tagList;

    @Override
    public void init(ContextWrapper context) {
        this.context = context;
    }

    /**
     * 根据所在区设置推送 tag
     */
    @Override
    public void setZone() {
        // Divide 1114 selects imi_zone_3, divide 1 selects imi_zone_1, and any other value falls
        // through to imi_zone_2.
        if (ProtocolUtils.getDivide(context) == 1114) {
            zoneTag = context.getResources().getString(R.string.imi_zone_3);//3区
        } else if (ProtocolUtils.getDivide(context) == 1) {
            zoneTag = context.getResources().getString(R.string.imi_zone_1);
        } else {
            zoneTag = context.getResources().getString(R.string.imi_zone_2);
        }
        Logger2.debug(Push.TAG, "setZone: ProtocolUtils.currentDivide:" + ProtocolUtils.getDivide(context));
    }

    /**
     * 目前不做任何处理
     */
    @Override
    public void focusHostId(String hostId, boolean add) {
        if (!isRegister()) {
            return;
        }
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
    }

    /**
     * 更新推送id到服务器
     */
    @Override
    public void updateRegisterIdByNet() {
        // An empty or null register id means there is nothing to upload yet, so no request is
        // made.
        if (TextUtils.isEmpty(getRegisterId())) {
            return;
        }
        //仅在已登录时上传
        if (CommonDataManager.getUserId() > 0) {
            RtHttpClient.create(context)
                        .setObservable(ChannelApi.requestThird(
                                ApiRequestFactory.userTypeTokenParams(CommonDataManager.getUserId(), type, getRegisterId()),
                                2319))
                        .execute(new ResponseCallback<Object>() {
                            @Override
                            public void onNext(Object o) {
                                o.toString();
                                Logger2.debug(Push.TAG, " upload success token = --------:" + getRegisterId());
                            }

                        });
        } else {
            Logger2.debug(Push.TAG, "user has not login,userid  = " + CommonDataManager.getUserId());
        }
    }


    /**
     * 通过传入的type与当前实例的type来判断对应的推送类型,且仅在id有变化时上传
     */
    @Override
    public void updateRegisterIdByNet(int type) {
        // Each implementation reacts only to its own type. An instance with type 2 ignores a call
        // with 1, so Push can send the call to the whole list. An unchanged id is also skipped
        // before the upload's own empty-id and login checks run.
        if (this.type != type) {
            return;
        }
        if (isSameRegisterId()) {
            return;
        }

        updateRegisterIdByNet();
    }


}
