package listener;

import android.webkit.WebView;

/**
 * 添加JavaScript的接口
 */
public interface WebJsBridge {
    
    /**
     * 添加JavaScript接口到WebView
     * @param webView WebView实例
     * @param apiLevel API级别
     */
    void addJs(WebView webView, int apiLevel);
}
