/*
 * Shows a web page given by the "url" extra, under a title bar named by the "title" extra.
 * JavaScript is on, and a WebAppInterface is exposed to page scripts as "Android". Links open
 * inside the same WebView, back walks the page history before leaving the screen, and the WebView
 * is destroyed with the activity.
 */
package com.lk.kbl.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.webView.WebAppInterface;
import com.lk.kbl.pay.wedget.CommonTitleBar;

/**
 * 网页: extras "url" 和 "title"
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((CommonTitleBar) findViewById(R.id.titlebar_notice_detail))
                .setActName(getIntent().getStringExtra("title")).setCanClickDestory(this, true);
        webView = (WebView) findViewById(R.id.dzm_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach this object as window.Android, so the name must match what the pages
        // call.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // 页面内的链接仍在本界面打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Without a url extra the WebView stays blank.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history; only at its first page does it close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
