/*
 * Opens the address from the actUrl extra in a WebView with script, window opening, file access,
 * zoom controls and DOM storage turned on. Page titles become the screen title, and the progress
 * bar follows loading. The back key steps through the page history before it closes the screen.
 */
package com.welvidor.natives.ivp.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.CustomWebView;
import com.welvidor.natives.ivp.sdk.R;

public class IvpTaoBaoWebViewActivity extends BaseActivity2 {
    private CustomWebView webView;
    private ProgressBar progressBar;
    private static final String LOG_TAG = "BaseAppCompatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_mall_webview);
        String url = getIntent().getStringExtra("actUrl");
        Logger2.debug(LOG_TAG, url);
        webView = (CustomWebView) findViewById(R.id.pbWebView);
        progressBar = webView.getBar();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.debug(LOG_TAG, Uri.parse(url).getScheme());
                // Only http(s) links load in the WebView; other schemes are swallowed
                String str = Uri.parse(url).getScheme();
                // Example: an https link starts with "http", returns false and loads here; a tel
                // link returns true and is dropped.
                if (str.startsWith("http")) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        // Loads immediately in onCreate, unlike the other web screens, which load in onResume.
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Goes through BaseActivity2.setTitle, so the page title shows on the support
                // action bar.
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value reshows it and sets that progress, for
                // example 30 shows the bar at 30.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first, and only when none is left does the key
        // reach the activity and close it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
