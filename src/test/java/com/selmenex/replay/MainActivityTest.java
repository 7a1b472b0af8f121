/*
 * Checks that the package's launcher intent names MainActivity. Once built from that intent, the
 * activity should load the login page with the "android" bridge and forbid mixed content. Links on
 * the app's own site should stay in the web view, and other links should go out through an
 * ACTION_VIEW intent.
 */
package com.selmenex.replay;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLoadsLoginPageWithBridge() {
        // Resolving the launcher intent checks that the manifest marks an activity as launcher for
        // this package; without one, launch is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selmenex.replay");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals("https://replay.example/replay-app/#/login", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("android") instanceof MainActivity.JsInteration);
        WebView view = (WebView) activity.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // false means the web view loads the URL itself; true means the client took it over, here
        // by starting the activity checked below.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(view, "https://replay.example/replay-app/#/home"));
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/x", opened.getDataString());
    }
}
