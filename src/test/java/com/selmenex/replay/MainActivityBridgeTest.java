/*
 * Drives MainActivity under Robolectric and checks its back-key handling, the JavaScript bridge
 * registered as "android", the start-up network and permission checks, and the progress web view's
 * chrome client. Each test calls launch first, which builds a fresh activity and reads the web
 * view, its shadow and the bridge into fields that the helpers and assertions then use. The
 * security manager installed before each test turns a call to System.exit into a SecurityException
 * carrying the status, so a test can see an exit attempt without the JVM stopping. tearDown puts
 * the previous manager back.
 */
package com.selmenex.replay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBridgeTest {
    /**
     * The two permissions the tests expect MainActivity to request at start, in this order;
     * assertArrayEquals also compares order, and grantedStartAsksNothing grants exactly these.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private SecurityManager previous;
    private MainActivity activity;
    private ProgressWebView webView;
    private ShadowWebView shadowWeb;
    private MainActivity.JsInteration bridge;

    @Before
    public void setUp() {
        previous = System.getSecurityManager();
        // checkPermission is left empty so that no other permission check is refused, including
        // setting the previous manager back in tearDown.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is kept in the message so a test can assert which code was passed,
                // for example "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(previous);
    }

    private void launch() {
        // setup() runs the lifecycle through create, start, post-create, resume and visible, so
        // the layout, the bridge and the start-up checks are all in place before the fields are
        // read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (ProgressWebView) activity.findViewById(R.id.webView);
        shadowWeb = shadowOf(webView);
        // The bridge is looked up by the name the page uses; the cast fails if some other object
        // is registered under that name.
        bridge = (MainActivity.JsInteration) shadowWeb.getJavascriptInterface("android");
    }

    private void pageHistory() {
        // Two entries leave a page behind the current one; with one entry there would be nothing
        // to go back to.
        shadowWeb.pushEntryToHistory("https://replay.example/replay-app/#/login");
        shadowWeb.pushEntryToHistory("https://replay.example/replay-app/#/home");
    }

    private boolean back() {
        // Only an ACTION_DOWN event is sent; the returned flag says whether the activity consumed
        // it, and the tests here ignore it.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackInPageHistory() {
        launch();
        pageHistory();
        back();
        // With history present, one press should go back once in the page, show no toast and not
        // start finishing.
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setAndroidIsGoBackFalseSkipsHistory() {
        launch();
        pageHistory();
        // Called as the page would call it, this turns off going back in page history, so even
        // with history the key falls through to the exit toast.
        bridge.setAndroidIsGoBack(false);
        back();
        assertEquals(0, shadowWeb.getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinTwoSecondsFinishes() {
        launch();
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press inside the window should call System.exit(0), which the test security
        // manager turns into the SecurityException caught here; fail is reached only if no exit
        // was attempted.
        try {
            back();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // isFinishing is true after the exception, so finish must have been called before the exit
        // call threw.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackAfterTwoSecondsToastsAgain() throws InterruptedException {
        launch();
        back();
        // Waits 2.1 s of real time, just past the two-second window, so the second press counts as
        // a first press again: a second toast and no finish.
        Thread.sleep(2100);
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void getVersionCodeIsManifestVersionName() {
        launch();
        // Expects the manifest's version name, "1.0", from a method named for the version code.
        assertEquals("1.0", bridge.getVersionCode());
    }

    @Test
    public void callPhoneOpensDialer() {
        launch();
        bridge.callPhone("10086");
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void offlineStartToastsNetworkCheck() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline before the activity is built, so its
        // start-up check should show the network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("请检查网络连接!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAsksPermissionsAndToastsOnRefusal() {
        launch();
        // Nothing is granted here, so start-up should request both permissions and show no toast
        // yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Only the camera is denied; one denial is enough for the failure toast.
        activity.onRequestPermissionsResult(request.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限授予失败！", ShadowToast.getTextOfLatestToast());
        // Earlier starts are dropped so the checks below count only what getFile starts.
        shadowOf(activity).clearNextStartedActivities();
        bridge.getFile();
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedStartAsksNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        launch();
        // With both permissions granted before launch, no request should be made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void progressBarFollowsPageAndTitleReachesExternalClient() {
        launch();
        ProgressBar bar = null;
        // Looks for a ProgressBar among the web view's direct children; the last match wins, and
        // if none is found bar stays null and the visibility check throws.
        for (int i = 0; i < webView.getChildCount(); i++) {
            if (webView.getChildAt(i) instanceof ProgressBar) bar = (ProgressBar) webView.getChildAt(i);
        }
        // A one-element array lets the anonymous client store the title, since a captured local
        // must be effectively final.
        final String[] title = new String[1];
        webView.setExternalWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title[0] = t;
            }
        });
        // The client installed on the web view is driven by hand; a title reaching title[0] shows
        // that it passes onReceivedTitle on to the external client set above.
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        // At 100 the bar should hide, and below 100 it should show again holding the exact value,
        // here 40.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onReceivedTitle(webView, "登录");
        assertEquals("登录", title[0]);
    }
}
