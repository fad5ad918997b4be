/*
 * Shows the public chat as the same local HTML page in a WebView, with the host's JavaScript
 * bridge registered on channel 0. It also owns a gift track view. That view starts hidden, is
 * given to a RoomLayoutInitActivity host, and is hidden again through the Refreshable
 * hideTrackView callback. onAttach stores the context and bridge that initWebView needs.
 */
package app.mission;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.common.widget.GiftTrackView;
import com.welvidor.natives.ivp.sdk.R;

import listener.Refreshable;
import listener.WebJsBridge;

public class PublicChatFragment extends Fragment implements Refreshable {
	private WebJsBridge jsHost;
	private View rootView;
	private Context context;

	private WebView webView;
	private GiftTrackView giftTrackView;

	private RoomLayoutInitActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ivp_common_room_chat_public, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWebView();
	}

	public void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.pub_msg_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The bridge is added before loadUrl, so it exists when the page starts.
		jsHost.addJs(webView, 0);
		webView.loadUrl("file:///android_asset/quavevo/chat.html");
		// Unlike the private chat, this sets the software layer without an API level check.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setFocusable(false);

		giftTrackView = (GiftTrackView) rootView.findViewById(R.id.ivp_rank_gift_track);
		giftTrackView.setVisibility(View.GONE);
		// This fragment is passed in as the Refreshable, and its hideTrackView hides the view
		// again.
		giftTrackView.setGiftTrackViewAciton(this);

		// Only a RoomLayoutInitActivity host receives the gift track view; any other host skips
		// this step.
		if (context instanceof RoomLayoutInitActivity) {
			activity = (RoomLayoutInitActivity) context;
			activity.setGiftTrackView(giftTrackView);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is kept for the host check in initWebView, and the bridge cast requires the
		// host to implement WebJsBridge.
		this.context = context;
		jsHost = (WebJsBridge) context;
	}

	@Override
	public void hideTrackView() {
		giftTrackView.setVisibility(View.GONE);
	}
}
