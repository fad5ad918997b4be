/*
 * Builds a popup with two WeChat share entries and sends a web page link through the WeChat SDK
 * when one is tapped. The constructor inflates the popup, wires both entries to onClick and
 * registers the API with the app id from Constants. show() then places the popup in the center. A
 * tap goes from onClick to shareToWx, which sets the stored URL and lets fillMessage pick the
 * title and description from eventType and recipientType. It then sends the request to a chat or
 * to the timeline.
 */
package com.welvidor.natives.ivp.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.Constants;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatSharePopup implements View.OnClickListener {

    private LinearLayout contentView;
    public PopupWindow popupWindow;
    private Context context;
    private static final String TAG = "VoicePop";

    private int recipientType;
    private int eventType;
    private String webShareUrl;
    /**
     * mediaMessage wraps webpageObject once, in the constructor. Both are reused for every share,
     * with the URL and texts overwritten before each send.
     */
    private WXMediaMessage mediaMessage;
    private WXWebpageObject webpageObject;


    private IWXAPI wxApi;


    public WeChatSharePopup(Context context, int w, int h, String webShareUrl,int recipientType ,int eventType) {
        this.webShareUrl = webShareUrl;
        this.recipientType = recipientType;
        this.eventType  = eventType;
        this.context = context;
        webpageObject = new WXWebpageObject();
        mediaMessage = new WXMediaMessage(webpageObject);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (LinearLayout)inflater.inflate(R.layout.ivp_common_share_popup_bg, null);
        popupWindow = new PopupWindow(contentView,w, h);
        LinearLayout llShareToWxCircle = (LinearLayout)contentView.findViewById(R.id.ll_shareToWxCircle);
        LinearLayout llShareToWxFriend = (LinearLayout)contentView.findViewById(R.id.ll_shareToWxFriend);
        llShareToWxCircle.setOnClickListener(this);
        llShareToWxFriend.setOnClickListener(this);
        initWxApi(Constants.getWxAppId());
    }

    private void initWxApi(String appKey) {
        wxApi = WXAPIFactory.createWXAPI(context, appKey,true);
        wxApi.registerApp(appKey);
    }

    public void show() {
        try {
            Logger2.error(TAG, "show WXShare pop window");

            // Dismissing first lets show() be called while the popup is already visible; it is
            // then shown again with the settings below.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // The background drawable, together with the focusable and outside-touchable settings,
            // lets a touch outside the popup or the back key close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.showAtLocation(contentView, Gravity.CENTER, Gravity.CENTER, Gravity.CENTER);


        } catch (Exception e) {
            // Any failure while showing is logged and swallowed, so the caller gets no error and
            // the popup simply does not appear.
            Logger2.error(TAG, "exception ****");
            e.printStackTrace();
        }
    }

    private void shareToWx(int way) {
        Logger2.error(TAG, "webShareURL11=" + webShareUrl);
        webpageObject.webpageUrl = webShareUrl;
        fillMessage();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the current time in milliseconds, giving each request its own
        // id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // way 0, from the friend entry, sends to a single chat (session). Any other value, such as
        // 1 from the circle entry, posts to the timeline.
        req.scene = (way == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        boolean result = wxApi.sendReq(req);
        Logger2.error("devtag","result>>"+result);
    }

    private void fillMessage() {
        // Any eventType other than 1 falls through to the new-year texts. Example: eventType 1
        // with recipientType 2 gives the imi_happy_volenteens title and the imi_volenteen_gift
        // description.
        if (eventType == 1) {
            mediaMessage.title = context.getString(R.string.imi_happy_volenteens);
            if (recipientType == 1) {
                mediaMessage.description = context.getString(R.string.imi_beauty_around);
            } else {
                mediaMessage.description = context.getString(R.string.imi_volenteen_gift);
            }
        } else {
            mediaMessage.title = context.getString(R.string.imi_happy_newyear);
            if (recipientType == 1) {
                mediaMessage.description = context.getString(R.string.imi_newyear_gift);
            } else {
                mediaMessage.description = context.getString(R.string.imi_newyear_gift_to_other);
            }
        }


    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_shareToWxCircle) {
            shareToWx(1);

        } else if (v.getId() == R.id.ll_shareToWxFriend) {
            shareToWx(0);

        }

    }

}
