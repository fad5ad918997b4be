/*
 * Hosts a WebView in a panel that slides up from below and back down. initWebView must run first:
 * it stores the panel height and extra, builds the slide animators and configures the WebView, its
 * link and dialog handling and a JavaScript bridge named android. showUrl then records the page's
 * host, starts the loading animation, loads the page and slides the panel in. The chrome client
 * stops the animation once progress reaches 100. Bridge calls and balance prompts are passed to
 * the host context, which must be a BaseActivity2 on those paths.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.image.ImiSdkClient;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.sdk.R;

public class WebViewPanel extends FrameLayout {

    private static final String TAG = "WebViewPanel";

    private View rootView;
    private WebView webView;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private Context context;
    /**
     * Passed unchanged to the host's balance prompt and to doPay.
     */
    private String extra;
    // The host of the page the panel was opened with (showUrl).
    private String pageHost;

    /**
     * Slide distance in pixels, captured by the animators when initAnimators builds them.
     */
    private int panelHeight;
    public static final int ANIM_DURATION = 250;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * True from showUrl until hide or hideImmediately; setShow sets it directly without moving the
     * panel.
     */
    public boolean shown;

    private PanelHideListener listener;

    public interface PanelHideListener {

        public void onPanelHidden();
    }

    public WebViewPanel(Context context, PanelHideListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.ivp_common_room_webview, null);
        addView(rootView);
    }

    @SuppressWarnings("deprecation")
    public void initWebView(int panelHeight, String extra) {
        this.panelHeight = panelHeight;
        this.extra = extra;
        // The animators are built first so they capture the panel height just stored.
        initAnimators();

        loadingView = (ImageView) findViewById(R.id.iv_loading);
        // WebView设置
        webView = (WebView) findViewById(R.id.wv_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.setBackgroundColor(getResources().getColor(R.color.imi_content_background));
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pages in this WebView can call the WebJsBridge methods through a global JavaScript
        // object named android.
        webView.addJavascriptInterface(new WebJsBridge(), "android");

        // 加载需要显示的网页
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the panel's own site load here, where they reach the JavaScript
                // bridge; a link or redirect to another site opens in the browser.
                Uri uri = Uri.parse(url);
                if (pageHost != null && pageHost.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                // Returning true for every URL means the WebView never navigates on its own. Links
                // that are not same-host and not http or https are dropped. Before showUrl runs,
                // pageHost is null, so no URL counts as same-host.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger2.debug(TAG, "TITLE=" + title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger2.debug(TAG, "newProgress = " + newProgress);
                // Progress 100 marks the end of loading: stopLoading halts the frame animation and
                // the spinner view is hidden.
                if (newProgress == 100) {
                    stopLoading();
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // An alert whose text contains the balance-insufficient string becomes the host's
                // balance prompt instead of a dialog. In both branches the JsResult is confirmed
                // at once, so the page's alert returns without waiting for the user. Returning
                // true suppresses the WebView's default dialog.
                if (message.contains(context.getString(R.string.imi_const_tip_balance_insufficient))) {
                    ((BaseActivity2) context).showBalancePromtDlg(extra);
                    result.confirm();
                } else {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(view.getContext());
                    builder.setTitle(R.string.imi_const_tip_tip)
                            .setMessage(message)
                            .setPositiveButton(R.string.imi_common_button_ok, null);
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    result.confirm();
                }
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                                            final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // Unlike alerts, a confirm is settled only by the user's choice. OK confirms and
                // Cancel cancels, and the cancel listener maps any cancellation of the dialog to
                // cancel, so the page receives false.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.imi_const_tip_tip)
                        .setMessage(message)
                        .setPositiveButton(R.string.imi_common_button_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(R.string.imi_common_button_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                });
                Dialog dialog = builder.create();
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

    public void showUrl(String url) {
        // The host is recorded before loading so shouldOverrideUrlLoading compares later
        // navigations against this page's site.
        startLoading();
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
        shown = true;
        showAnimator.start();
    }

    public void hide() {
        // The listener is told when the slide starts, not when it ends; the panel turns GONE only
        // in the animator's end callback.
        hideAnimator.start();
        if (listener != null) {
            listener.onPanelHidden();
        }
        shown = false;
    }

    public void hideImmediately() {
        // Skips the slide and, unlike hide, does not notify the listener.
        setVisibility(View.GONE);
        shown = false;
    }

    public void setShow(boolean b) {
        shown = b;
    }

    public boolean getShow() {
        return shown;
    }

    private void initAnimators() {
        // Show moves translationY from panelHeight to 0 over 250 ms, so a 600 px panel starts
        // fully below its resting place. Visibility is set in onAnimationStart so the view appears
        // only as it begins to move.
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{panelHeight, 0});
        showAnimator.setDuration(ANIM_DURATION).setInterpolator(new LinearInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0, panelHeight});
        hideAnimator.setDuration(ANIM_DURATION).setInterpolator(new LinearInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
    }

    private void startLoading() {
        // 启动动画
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ivp_loading_refresh);
        loadingView.setBackgroundDrawable(loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    private void stopLoading() {
        // 关闭动画
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * JavaScript calls arrive on a WebView thread rather than the main thread. Each method
     * forwards to the host context, and the login and recharge calls cast it to BaseActivity2.
     */
    public class WebJsBridge {

        @JavascriptInterface
        public void onEnterRoom(int id) {
        }

        @JavascriptInterface
        public void onLogin() {
            ((BaseActivity2) context).doLogin();
        }

        @JavascriptInterface
        public void onRecharge() {
            ((BaseActivity2) context).doPay(extra);
        }

        @JavascriptInterface
        public void onEnterUserInfo(int userId) {
            ImiSdkClient.getInstance().openProfile(context, userId, "");
        }
    }

}
