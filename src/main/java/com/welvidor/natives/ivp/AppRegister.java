/*
 * Registers the app with the WeChat SDK, using the configured app id, whenever this receiver gets
 * a broadcast.
 */
package com.welvidor.natives.ivp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvidor.natives.ivp.common.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信app注册广播接收器
 */
public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(Constants.getWxAppId());
	}
}
