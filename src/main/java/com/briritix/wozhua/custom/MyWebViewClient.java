/*
 * Web view client that reports page-start and page-finish events to one callback, each after the
 * default WebViewClient handling runs. The constructor's callback must not be null, because both
 * hooks invoke it unchecked.
 */
package com.briritix.wozhua.custom;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient{
    private WebViewCallBack webViewCallBack;

    public MyWebViewClient(WebViewCallBack webViewCallBack) {
        this.webViewCallBack = webViewCallBack;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewCallBack.onPageStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webViewCallBack.onPageEnd();

    }

    public interface WebViewCallBack {
        /**
         * 页面开始加载时
         */
        void onPageStart();

        /**
         * 页面加载结束时
         */
        void onPageEnd();

    }
}
