/*
 * Shows the private chat as a local HTML page in a WebView whose JavaScript bridge comes from the
 * host activity. onAttach takes the bridge from the host. onActivityCreated then sets up the view,
 * registers the bridge and loads the page.
 */
package app.mission;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvidor.natives.ivp.sdk.R;

import listener.WebJsBridge;

public class PrimaryChatFragment extends Fragment {
	private WebJsBridge jsHost;
	private View rootView;

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ivp_common_room_chat_primary, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWebView();
	}

	public void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.primsg_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The bridge is registered before the page loads, with channel 1; the public chat uses 0.
		jsHost.addJs(webView, 1);
		webView.loadUrl("file:///android_asset/quavevo/chat.html");
		// On API 11 and later the view is drawn on a software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setFocusable(false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host has to implement WebJsBridge; it is set here before initWebView uses it.
		jsHost = (WebJsBridge) context;
	}
}
