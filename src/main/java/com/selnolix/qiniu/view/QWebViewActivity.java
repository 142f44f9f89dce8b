/*
 * Displays one web page in a WebView, with the title and URL taken from the starting Intent's
 * "title" and "url" extras. Link clicks load inside the same WebView. onResume and onPause report
 * page start and end to com.stats.agent.Analytics under the name QWebViewActivity.
 */
package com.selnolix.qiniu.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.Logger2;

/**
 * 比较简要的webViewActivity
 */
public class QWebViewActivity extends Activity {

    private TextView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_content);

        Intent intent = getIntent();
        String titleString = intent.getStringExtra("title");
        String urlString = intent.getStringExtra("url");

        Logger2.info("urlString:"+urlString);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleString);

        webView = (WebView) findViewById(R.id.content_detail_view);

        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode makes pages laid out for a wider screen start zoomed
        // out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new UrlOverrideClient());
        // 滚动条覆盖在内容上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(urlString);
    }

    /**
     * 点击返回
     */
    public void onBack(View v) {
        // Public with a single View parameter, the form an android:onClick attribute needs to find
        // it.
        finish();
    }

    private class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // letting the system open another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart("QWebViewActivity");
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("QWebViewActivity");
        com.stats.agent.Analytics.onPause(this);
    }
}
