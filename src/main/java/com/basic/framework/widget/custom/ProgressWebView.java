/*
 * A WebView with JavaScript and DOM storage on, password saving and built-in zoom controls off,
 * and mixed content in compatibility mode on Lollipop and later. Its own chrome client forwards
 * page titles to an external client set by setExternalWebChromeClient. Progress changes get only
 * the default handling.
 */
package com.basic.framework.widget.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProgressWebView extends WebView {


    /**
     * Stores the client without installing it, so only onReceivedTitle reaches it.
     */
    public void setExternalWebChromeClient(android.webkit.WebChromeClient webChromeClient) {
		client =webChromeClient;
	}

	private android.webkit.WebChromeClient client;
	private WebViewClient webViewClient;
	private Context context;
	
 
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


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
	
	 /**
     * 初始化
     */
    private void init() {
         

        getSettings().setJavaScriptEnabled(true);
        getSettings().setSavePassword(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(false);
        setWebChromeClient(new WebChromeClient());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
    }


    public void setExternalWebViewClient(WebViewClient client) {
		webViewClient = client;
		setWebViewClient(client);
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
		public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// client is read as each title arrives, so an external client set after construction
			// still gets later titles.
			if (client != null) {
				client.onReceivedTitle(view, title);
			}
		}

    }
 
 

}
