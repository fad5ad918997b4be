/*
 * Shows a web page given by the actUrl extra, which ServerUrls.buildUrl combines with the room id.
 * startWithUrl packs the address and title into extras. onCreate reads them and sets up the
 * WebView and its clients, and onResume does the load. Links stay in the view, page titles replace
 * the screen title, the progress bar follows loading, and page alerts and confirms appear as app
 * dialogs. Page script reaches login, recharge, room entry, profile and auth completion through an
 * object exposed as android.
 */
package com.welvidor.natives.ivp.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.image.ImiSdkClient;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.common.widget.CustomWebView;
import com.welvidor.natives.ivp.sdk.R;
import params.ServerUrls;

public class IvpWebViewActivity extends BaseActivity2 {
    private CustomWebView webView;
    private ProgressBar progressBar;

    public static final String ROOM_ID = "roomId";
    public static final String ACT_URL = "actUrl";
    /**
     * startWithUrl writes this extra; the screen title shown comes from the page once it reports
     * one.
     */
    public static final String TITLE = "title";

    private String roomId;
    private String actUrl;
    // The start URL carries the session, so it is loaded again only when it changes, as after a
    // login.
    private String loadedStartUrl;
    private static final String LOG_TAG = "IvpWebViewActivity";

    // A given intent is only filled in for the caller; without one the activity is started here
    public static void startWithUrl(Context context, String url, String title, Intent intent) {
        if (intent != null) {
            intent.setClass(context, IvpWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(ACT_URL, url);
            bundle.putString(TITLE, title);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            Intent intent1 = new Intent();
            intent1.setClass(context, IvpWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(ACT_URL, url);
            bundle.putString(TITLE, title);
            intent1.putExtras(bundle);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_mall_webview);
        Bundle bundle = getIntent().getExtras();
        webView = (CustomWebView) findViewById(R.id.pbWebView);
        progressBar = webView.getBar();
        roomId = bundle.getString(ROOM_ID);
        // A missing room id becomes empty, so buildUrl always receives a string.
        if (roomId == null) {
            roomId = "";
        }
        actUrl = bundle.getString(ACT_URL);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page width to the screen, and zoom is off
        // here and again below.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);

        webView.setBackgroundColor(getResources().getColor(R.color.imi_content_background));

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Page script reaches JavaScripdtObject as window.android.
        webView.addJavascriptInterface(new JavaScripdtObject(), "android");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same view, and returning true keeps the system from
                // handing it elsewhere.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger2.debug("TAG", "TITLE=" + title);
                // Each title the page reports replaces the screen title on the action bar.
                IvpWebViewActivity.this.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger2.debug(LOG_TAG, "newProgress = " + newProgress);
                // Example: 55 reshows a hidden bar and sets it to 55; 100 hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert is confirmed as soon as the dialog is shown, so the page does not wait
                // for the OK tap.
                CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(view.getContext());
                b.setTitle(R.string.imi_const_tip_tip).setMessage(message)
                        .setPositiveButton(R.string.imi_common_button_ok, null);
                Dialog dialog = b.create();
                dialog.setCancelable(false);
                dialog.show();
                result.confirm();

                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK answers the page's confirm with true and Cancel with false, and the cancel
                // listener also answers false if the dialog is cancelled in any other way.
                CustomAlertDialog.Builder b = new CustomAlertDialog.Builder(view.getContext());
                b.setTitle(R.string.imi_const_tip_tip).setMessage(message)
                        .setPositiveButton(R.string.imi_common_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(R.string.imi_common_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                Dialog dialog = b.create();
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        String url = ServerUrls.buildUrl(actUrl, roomId);
        String webUrl = webView.getUrl();
        // The built URL is compared with the last start URL, not the current page. Example: start
        // URL A loads, the user follows a link to B, and on return buildUrl gives A again, which
        // equals loadedStartUrl, so B stays. The first resume loads because no page is loaded yet.
        if (webUrl == null || !url.equals(loadedStartUrl)) {
            // Recorded before loading so that the next resume compares against it.
            loadedStartUrl = url;
            webView.loadUrl(url);
        }
    }

    public class JavaScripdtObject {

        @JavascriptInterface
        public void onLogin() {
            doLogin();
        }

        @JavascriptInterface
        public void onRecharge() {
            doPay("");
        }

        @JavascriptInterface
        public void onEnterRoom(int roomId) {
            enterChatroom(roomId);
        }

        @JavascriptInterface
        public void onEnterUserInfo(int uid) {
            ImiSdkClient.getInstance().openProfile(IvpWebViewActivity.this, uid, "");
        }

        @JavascriptInterface
        public void onCompleteAuth() {
            Logger2.debug(LOG_TAG, "onCompleteAuth!!!!!!!!!");
            // Stores 0 through CommonDataManager.setAristocratAuth, then closes this screen.
            CommonDataManager.setAristocratAuth(IvpWebViewActivity.this, 0);

            finish();
        }
    }
}
