/*
 * Shows one web page whose address and title arrive as extras. The custom WebViewClient and
 * WebChromeClient report page start, page end and load progress back through their callback
 * interfaces, and this activity maps all three onto a single progress bar.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briritix.wozhua.R;
import com.briritix.wozhua.custom.MyWebViewChromeClient;
import com.briritix.wozhua.custom.MyWebViewClient;
import com.briritix.wozhua.util.StatusBar;

/**
 * 网页（用户协议、隐私政策）
 */
public class WebViewActivity extends AppCompatActivity implements MyWebViewClient.WebViewCallBack, MyWebViewChromeClient.WebViewChromeCallBack {
    private ImageView backImg;
    private TextView titleTv;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * url and title are passed on unchecked; whatever url holds reaches loadUrl as is.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusColor(this, "#FFFFFF");
        setContentView(R.layout.activity_web_view);
        // initView must run before the extras are used, because it finds titleTv and webView and
        // installs both clients before loadUrl starts a load.
        initView();
        String url = getIntent().getStringExtra("url");
        titleTv.setText(getIntent().getStringExtra("title"));
        webView.loadUrl(url);
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        titleTv = findViewById(R.id.titleTv);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebViewChromeClient(this));
        backImg.setOnClickListener(v -> finish());
    }

    @Override
    public void onPageStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateProgress(int newProgress) {
        // The chrome client reports 0 to 100, which matches the bar's default maximum of 100.
        progressBar.setProgress(newProgress);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still being torn
        // down.
        webView.destroy();
        super.onDestroy();
    }
}
