/*
 * Chrome client that passes each page-load progress update from the WebView to a supplied
 * callback, after default handling. The callback must be non-null, since it is invoked without a
 * check.
 */
package com.briritix.wozhua.custom;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebViewChromeClient extends WebChromeClient {
    private WebViewChromeCallBack webViewChromeCallBack;

    public MyWebViewChromeClient(WebViewChromeCallBack webViewChromeCallBack) {
        this.webViewChromeCallBack = webViewChromeCallBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        webViewChromeCallBack.updateProgress(newProgress);

    }
    public interface WebViewChromeCallBack {
        /**
         * 更新加载进度
         */
        void updateProgress(int newProgress);
    }
}
