/*
 * Screen with two buttons that share an app download page through the WeChat SDK, either to a
 * single chat or to the timeline. onCreate registers the app with WeChat before wiring the
 * buttons, which must come first because shareToWx sends through wxApi. ProtocolUtils.fromType
 * chooses which download link and which invite text go into the message, and the current user's id
 * is appended to that text as the invite code.
 */
package com.welvidor.natives.ivp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.Constants;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class IvpHallPageShareActivity extends BaseActivity2 implements View.OnClickListener{

    private LinearLayout friendButton, circleButton;
    private IWXAPI wxApi;
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_share_hallpage);
        context = this;
        
        getSupportActionBar().setTitle(getResources().getString(R.string.imi_popup_overflow_share_wx));
        
        registerWx(Constants.getWxAppId());
        
        circleButton =  (LinearLayout)findViewById(R.id.shareToWxCircle);
        circleButton.setOnClickListener(this);
        
        friendButton =(LinearLayout) findViewById(R.id.shareToWxFriend);
        friendButton.setOnClickListener(this);
    }
    
    /**
     * Builds a web-page message whose title is the app name and whose thumbnail is the app icon;
     * whichScene 0 sends to a chat session and any other value sends to the timeline.
     */
    private void shareToWx(int whichScene, int channel){
        WXWebpageObject webpage = new WXWebpageObject();
        if (ProtocolUtils.fromType == 1114) 
            webpage.webpageUrl = "http://cdn.partner.example/m_down.html";
        else
            webpage.webpageUrl = "http://static.app.example/m_down.html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.app_name);
       
        if (ProtocolUtils.fromType == 1114) {
            msg.description = getString(R.string.imi_wechat_yunfan_invitecode) + CommonDataManager.getUserInfo(context).userId;
        } else {
            msg.description = getString(R.string.imi_wechat_imi_invitecode) + CommonDataManager.getUserInfo(context).userId;
        }
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ivp_common_app_icon);
        msg.setThumbImage(thumb);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = whichScene == 0 ? SendMessageToWX.Req.WXSceneSession  : SendMessageToWX.Req.WXSceneTimeline;
        // sendReq reports only whether the request was handed to WeChat, and the result is just
        // logged.
        boolean result = wxApi.sendReq(req);
        Logger2.error("devlog","result>>"+result);
    }
    
    /** 注册微信 */
    private void registerWx(String appId) {
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);
    }
    
    public void onClick(View v) {
        if (v.getId() == R.id.shareToWxCircle ) {
            shareToWx(1, ProtocolUtils.fromType);
        }else if(v.getId() == R.id.shareToWxFriend){
            shareToWx(0, ProtocolUtils.fromType);
        }
    }
    
}
