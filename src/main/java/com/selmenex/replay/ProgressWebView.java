/*
 * Extends WebView with a thin horizontal progress bar and default settings. init enables
 * JavaScript and DOM storage, fits wide pages to the screen, turns off password saving and zoom
 * controls, and forbids mixed content from Lollipop on. It also installs a plain WebViewClient and
 * the inner chrome client. The inner client drives the bar from load progress and forwards page
 * titles to an optional external chrome client. The bar is a child view placed with AbsoluteLayout
 * params, which WebView's layout uses.
 */
package com.selmenex.replay;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private Context context;
    /**
     * Only stored for title forwarding. The inner chrome client stays installed, so only
     * onReceivedTitle reaches this client.
     */
    public void setExternalWebChromeClient(android.webkit.WebChromeClient client) {
        this.client = client;
    }
    private android.webkit.WebChromeClient client;

    /**
     * Replaces the WebView's client; a direct setWebViewClient call, as MainActivity makes, also
     * replaces the default set in init.
     */
    public void setExternalWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient;

    public ProgressWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private ProgressBar progressbar;
    private void init() {
        WebSettings setting = this.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSavePassword(false);
        setting.setDomStorageEnabled(true);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 10 px tall, at the top of the content.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                10, 0, 0));
        addView(progressbar);

        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the scroll offset so it stays at the visible top; after scrolling 300
        // px down, y becomes 300.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    public class WebChromeClient extends android.webkit.WebChromeClient {
        // 设置网页加载的进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again and sets its level, so a new
            // page load brings it back.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        // 设置应用程序的标题的
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (client != null)
                client.onReceivedTitle(view, title);
        }
    }

}
