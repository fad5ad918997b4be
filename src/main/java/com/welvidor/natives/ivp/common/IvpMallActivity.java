/*
 * Shows the mall web page in a WebView. ServerUrls builds the URL from the classify and room id
 * extras that start() puts in the intent. onCreate reads the extras, configures the WebView and
 * installs clients that keep navigation inside the view, drive the progress bar and show page
 * alerts and confirms in app dialogs. The page is loaded in onResume, not onCreate, so it is
 * loaded again on return whenever the WebView shows another address. Script on the page reaches
 * login, recharge, room entry, profile and an auth completion step through an object exposed under
 * the name android.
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

public class IvpMallActivity extends BaseActivity2 {
    private CustomWebView webView;
    private ProgressBar progressBar;

    public static final String ROOM_ID = "roomId";

    public static final String CLASSIFY = "classify";
    /**
     * Classify values; CLASSIFY_1 is the default when the extra is missing.
     */
    public static final String CLASSIFY_1 = "1";
    public static final String CLASSIFY_2 = "2";
    public static final String CLASSIFY_3 = "3";
    public static final String CLASSIFY_4 = "4";

    public static void start(Context context, String classify, String roomId) {
        Intent intent = new Intent();
        intent.setClass(context, IvpMallActivity.class);
        // These extras are read back in onCreate and fed to the URL built in onResume.
        intent.putExtra(CLASSIFY, classify);
        intent.putExtra(ROOM_ID, roomId);
        context.startActivity(intent);
    }

    private String roomId;
    private String classify;
    private static final String LOG_TAG = "IvpMallActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_mall_webview);
        Bundle bundle = getIntent().getExtras();
        // The title comes from a fixed string; onReceivedTitle below only logs page titles.
        setTitle(getString(R.string.imi_mall_title));
        webView = (CustomWebView) findViewById(R.id.pbWebView);
        progressBar = webView.getBar();
        // Without extras the room id is empty and classify falls back to CLASSIFY_1, so onResume
        // can still build a URL.
        if (bundle != null) {
            roomId = bundle.getString(ROOM_ID, "");
            classify = bundle.getString(CLASSIFY, CLASSIFY_1);
        } else {
            roomId = "";
            classify = CLASSIFY_1;
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page width to the screen, and zoom is turned
        // off here and again below.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);

        webView.setBackgroundColor(getResources().getColor(R.color.imi_content_background));

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Page script calls the methods of JavaScripdtObject as window.android.onLogin() and so
        // on.
        webView.addJavascriptInterface(new JavaScripdtObject(), "android");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded into this same view and true is returned, so no link leaves
                // the activity for another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger2.debug("TAG", "TITLE=" + title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger2.debug(LOG_TAG, "newProgress = " + newProgress);
                // Example: a value of 40 reshows the bar if it is hidden and sets it to 40; 100
                // hides it until a later load reports less.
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
                // The alert is confirmed right after the dialog is shown, so the page's script
                // carries on without waiting for the OK tap.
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
        // The URL is rebuilt on every resume. It loads when nothing is loaded yet or when the
        // current address differs, so returning after following a link inside the mall reloads the
        // start page.
        String url = ServerUrls.getMallUrl(roomId, classify);
        Logger2.debug(LOG_TAG, "url = " + url);
        String webUrl = webView.getUrl();
        if (webUrl == null || webUrl != null && !url.equals(webUrl)) {
            webView.loadUrl(url);
        }
    }

    public class JavaScripdtObject {

        @JavascriptInterface
        public void onLogin() {
            // Each bridge method forwards to the BaseActivity2 helper for the same action;
            // onRecharge passes an empty push key.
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
            ImiSdkClient.getInstance().openProfile(IvpMallActivity.this, uid, "");
        }

        @JavascriptInterface
        public void onCompleteAuth() {
            Logger2.debug(LOG_TAG, "onCompleteAuth!!!!!!!!!");
            // Stores 0 through CommonDataManager.setAristocratAuth, then closes the mall.
            CommonDataManager.setAristocratAuth(IvpMallActivity.this, 0);

            finish();
        }
    }
}
