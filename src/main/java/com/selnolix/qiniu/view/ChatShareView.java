/*
 * Shows shared content as a page in a clickable web view taken from an inflated layout.
 * Construction sets up the web view with JavaScript off and picks a cache mode from connectivity
 * at that moment. setContent then loads the address built from the share and attaches the click
 * handler.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.selnolix.qiniu.bean.ShareContent;
import com.selnolix.qiniu.net.url.UrlBuilder;
import com.selnolix.qiniu.util.NetworkUtils;

public class ChatShareView extends RelativeLayout {
    private Context context;
    private ClickableWebView webView;

    public ChatShareView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChatShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (!isInEditMode()) {
            View view = inflater.inflate(2130903158, this, true);
            this.webView = (ClickableWebView) view.findViewById(2131231289);
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // use the network when it is available, otherwise prefer the cache
            if (NetworkUtils.isNetworkAvailable(context)) {
                webSettings.setCacheMode(-1);
            } else {
                webSettings.setCacheMode(1);
            }
        }
    }

    /**
     * Needs a view built outside the layout editor, since webView is null otherwise. Each call
     * reloads the page and installs a fresh listener.
     */
    public void setContent(ShareContent shareContent) {
        this.webView.loadUrl(UrlBuilder.buildUrl(this.context, shareContent.getUrl()));
        this.webView.setOnClickListener(new ShareClickListener(this));
    }
}
