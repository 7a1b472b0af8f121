/*
 * Full-screen web page activity: it reads a URL from the launching Intent's extras under
 * LOADURL_KEY and loads it in a ProgressWebView that keeps link navigation inside the app. Page
 * scripts reach a JsInteration bridge under the name android, and nativeCallJs sends a JSON
 * payload back by calling the page's global nativeCallJs function.
 */
package com.basic.framework.base;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.basic.framework.R;
import com.basic.framework.Util.ScreenUtil;
import com.basic.framework.Util.TextUtil;
import com.basic.framework.widget.custom.ProgressWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class BaseCommunicationJsWebViewAc extends BaseActivity
{

    private ProgressWebView webView;
    private String          loadUrl;
    /**
     * Launchers put the page address under this key, e.g. intent.putExtra(LOADURL_KEY, url).
     */
    public static String LOADURL_KEY = "LOADURL";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_common_webview);
        hideTitle();
    }

    @Override
    protected void init()
    {
        webView = findViewById(R.id.basic_framework_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        // The cast requires the layout to place the WebView directly in a LinearLayout; a top
        // margin equal to the status bar height keeps the page below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)webView
                .getLayoutParams();
        layoutParams.setMargins(0,statusBarHeight,0,0);
        webView.setLayoutParams(layoutParams);
        Bundle bundle = getIntent().getExtras();
        // Without extras or a non-empty URL, init stops before the client, the bridge and the page
        // are set up, leaving a blank WebView.
        if (bundle == null)
        {
            return;
        }
        loadUrl = bundle.getString(LOADURL_KEY);
        if (TextUtil.isNull(loadUrl))
            return;
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //在当前WebView中打开链接
                view.loadUrl(url);
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView.
                return true;
            }

        });
        webView.addJavascriptInterface(new JsInteration(),"android");
        //接口注册后再加载，首个页面即可调用
        webView.loadUrl(loadUrl);

    }

    public void nativeCallJs(JsonObject jsonObject)
    {
        // Requires init to have found webView. Example: {"id":1} becomes
        // {"id":1,"type":"","action":""}, then is wrapped as a JSON string literal with a leading
        // space, so the page function receives a string, not an object.
        if (jsonObject == null)
            return;
        // Both properties are always set, replacing any type or action the caller put in the
        // object.
        jsonObject.addProperty("type","");
        jsonObject.addProperty("action","");
        //以转义后的字符串字面量传给js
        webView.loadUrl("javascript:nativeCallJs(" + new JsonPrimitive(" " + jsonObject.toString()).toString() + ")");
    }


    public class JsInteration
    {
        /**
         * On API 17 and later only methods annotated with JavascriptInterface are callable from
         * page scripts, and those calls arrive on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void jsCallNative(String jsonData)
        {

        }

        @JavascriptInterface
        public String jsCallNativeRetunValue()
        {
            return null;
        }

        public void jsCallNative()
        {

        }
    }


}
