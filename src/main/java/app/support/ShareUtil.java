/*
 * Shares a web link with title, summary and optional image to QQ, Qzone, WeChat chats and WeChat
 * Moments. The QQ methods fill a Bundle for the Tencent SDK; the four WeChat overloads all end in
 * sendWeixinMessage, differing only in scene and whether they pass an image address or a resource
 * ID. Nothing is returned to callers.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import app.image.ImageLoader;

/**
 * Encapsulations of share function.
 * 
 */
public class ShareUtil {

	/**
	 * Share to QQ.
	 */
	public static void shareToQq(Activity activity, String targetUrl,
			String title, String summary, String imageUrl) {
		// A new Tencent instance is made on every call; the bundle uses the same keys as
		// shareToQzone, but imageUrl here is a single string.
		Tencent tencent = Tencent.createInstance(Constants.getQqAppId(), activity);

		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targetUrl);

		if (!TextUtils.isEmpty(imageUrl)) {
			bundle.putString("imageUrl", imageUrl);
		}

		tencent.shareToQQ(activity, bundle, new EmptyUiListener());
	}

	/**
	 * Share to QQ zone.
	 */
	public static void shareToQzone(Activity activity, String targetUrl,
			String title, String summary, String imageUrl) {
		Tencent tencent = Tencent.createInstance(Constants.getQqAppId(), activity);

		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targetUrl);

		if (!TextUtils.isEmpty(imageUrl)) {
			// Qzone takes imageUrl as a string list, so the one address is wrapped in a
			// single-element list; an empty address adds no image key.
			ArrayList<String> images = new ArrayList<String>();
			images.add(imageUrl);
			bundle.putStringArrayList("imageUrl", images);
		}

		tencent.shareToQzone(activity, bundle, new EmptyUiListener());
	}

	/**
	 * Share to weixin.
	 * 
	 * @param imageUrl
	 *            thumnail image url.
	 */
	public static void shareToWeixin(Context context, String url,
			String title, String desc, String imageUrl) {
		// These two overloads pass icon 0, so the image address alone picks the branch in
		// sendWeixinMessage.
		sendWeixinMessage(context, SendMessageToWX.Req.WXSceneSession, url,
				title, 0, imageUrl, desc);
	}

	/**
	 * Share to weixin moments.
	 * 
	 * @param imageUrl
	 *            thumnail image url.
	 */
	public static void shareToWeixinMoments(Context context, String url,
			String title, String desc, String imageUrl) {
		sendWeixinMessage(context, SendMessageToWX.Req.WXSceneTimeline, url,
				title, 0, imageUrl, desc);
	}

	/**
	 * Share to weixin.
	 * 
	 * @param icon
	 *            thumnail icon resource ID.
	 */
	public static void shareToWeixin(Context context, String url,
			String title, String desc, int icon) {
		// Passing a null address means these overloads always take the bundled app icon branch.
		sendWeixinMessage(context, SendMessageToWX.Req.WXSceneSession, url,
				title, icon, null, desc);
	}

	/**
	 * Share to weixin moments.
	 * 
	 * @param icon
	 *            thumnail icon resource ID.
	 */
	public static void shareToWeixinMoments(Context context, String url,
			String title, String desc, int icon) {
		sendWeixinMessage(context, SendMessageToWX.Req.WXSceneTimeline, url,
				title, icon, null, desc);
	}

	/**
	 * Only whether icon is positive matters. A positive value, or no image address, always uses
	 * R.drawable.ivp_common_app_icon as the thumbnail, and the resource ID passed is not used.
	 */
	private static void sendWeixinMessage(final Context context, final int scene,
			final String url, final String title, final int icon,
			final String imageUrl, final String desc) {
		// This branch runs on the calling thread: the bundled icon is decoded and the request sent
		// at once.
		if (icon > 0 || TextUtils.isEmpty(imageUrl)) {
			IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants.getWxAppId(), true);
			// A fresh IWXAPI is created and the app registered with its WeChat app ID before each
			// send.
			iwxapi.registerApp(Constants.getWxAppId());

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ivp_common_app_icon));

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction ID tagging this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = scene;
			iwxapi.sendReq(req);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap image = ImageLoader.getBitmap(context,
							imageUrl);

					// If the image can't be loaded, nothing is shared and the caller gets no
					// signal.
					if (image != null) {
						IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants.getWxAppId(), true);
						iwxapi.registerApp(Constants.getWxAppId());

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = desc;
						msg.setThumbImage(image);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = scene;
						iwxapi.sendReq(req);
					}
				}

			}).start();

		}

	}

	/**
	 * Passed to both QQ share calls; all three callbacks do nothing, so success, error and cancel
	 * are not reported.
	 */
	private static class EmptyUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	}
}
