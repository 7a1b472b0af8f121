/*
 * Robolectric tests for the BaseActivity and BaseViewFragment framework. They cover the title bar
 * inside BaseLayout, the progress dialog, the double-back exit, the safe-exit broadcast, the
 * no-network settings link, keyboard detection from global layout passes, fragment lifecycle and
 * lazy loading, and the JavaScript bridge web activity. setUp builds one resumed Ac, and the
 * helper methods search its BaseLayout. events gathers clicks, keyboard events and permission
 * callbacks within a test, so its final string shows both order and count.
 */
package com.basic.framework.base;

import android.Manifest;
import android.app.Dialog;
import android.content.*;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.*;
import com.basic.framework.R;
import com.basic.framework.Util.ScreenUtil;
import com.basic.framework.Util.SoftkeyboardUtil.StatusBarFitHelp;
import com.basic.framework.Util.permission.PermissionInfo;
import com.basic.framework.mvp2.BasePresenter;
import com.basic.framework.widget.custom.BaseLayout;
import com.google.gson.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Sets a content layout after super.onCreate and counts init calls; contentBelowTitleBar
     * expects exactly one.
     */
    public static class Ac extends BaseActivity {
        int inits;
        @Override protected void onCreate(Bundle b) { super.onCreate(b); setContentView(R.layout.defult_fragment); }
        @Override protected void init() { inits++; }
    }
    /**
     * Opts in to soft keyboard handling, so keyboardFitAndClose can check that its base view
     * height follows the visible frame.
     */
    public static class KbAc extends Ac {
        @Override protected boolean isDoSoftKeyboardStatusBar() { return true; }
    }
    /**
     * Registers its keyboard listener from init, which requires getBaseView to be ready before
     * init runs.
     */
    public static class ListenAc extends Ac {
        List<String> heard = new ArrayList<>();
        @Override protected void init() {
            getBaseView().setiOnkeybordListner(new StatusBarFitHelp.IOnkeybordListner() {
                @Override public void onOpen() { heard.add("open"); }
                @Override public void onHide() { heard.add("hide"); }
            });
        }
    }
    /**
     * Exposes BasePresenter's view field so tests can observe the presenter being attached and
     * detached.
     */
    public static class P extends BasePresenter { Object v() { return view; } }
    /**
     * Records the order of initView, init and lazyLoad, and always hands back the same presenter
     * so the test can inspect it.
     */
    public static class Frag extends BaseViewFragment<P> {
        P p = new P();
        List<String> calls = new ArrayList<>();
        @Override public P loadPresenter() { return p; }
        @Override protected int getLayoutId() { return 0; }
        @Override protected void initView(View v, Bundle b) { calls.add("initView"); }
        @Override protected void init() { calls.add("init"); }
        @Override protected void lazyLoad() { calls.add("lazyLoad"); }
    }

    Ac ac;
    BaseLayout bl;
    List<String> events = new ArrayList<>();
    View.OnClickListener log = new View.OnClickListener() {
        @Override public void onClick(View view) { events.add("click"); }
    };

    @Before public void setUp() {
        ac = Robolectric.buildActivity(Ac.class).setup().get();
        bl = ac.getBaseView();
    }

    View v(int id) { return bl.findViewById(id); }

    /**
     * Toolbar places its navigation icon in an ImageButton child, so the first such child is taken
     * as the back button.
     */
    View nav() {
        Toolbar t = (Toolbar) v(R.id.toolbar);
        for (int i = 0; ; i++) if (t.getChildAt(i) instanceof ImageButton) return t.getChildAt(i);
    }

    /**
     * Sends a full down and up pair, which is how a real back press arrives.
     */
    void back(BaseActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    FragmentTransaction tx() { return ac.getSupportFragmentManager().beginTransaction(); }

    /**
     * commitNow runs the transaction synchronously, so the fragment's lifecycle callbacks have
     * already run when add returns.
     */
    void add(BaseFragment f) { tx().add(android.R.id.content, f).commitNow(); }

    @Test public void contentBelowTitleBar() {
        assertEquals(1, ac.inits);
        int[] at = new int[2];
        ((ViewGroup) v(R.id.ll_no_network).getParent()).getChildAt(0).getLocationInWindow(at);
        // The first child of the container that also holds the no-network view must start exactly
        // at the toolbar's bottom edge, in window coordinates.
        assertEquals(v(R.id.toolbar).getBottom(), at[1]);
        TextView title = (TextView) v(R.id.tv_title);
        ac.setTitle("T");
        assertEquals("T", title.getText().toString());
        ac.setTitle(R.string.app_name, R.color.line);
        assertEquals(ac.getString(R.string.app_name), title.getText().toString());
        assertEquals(ac.getResources().getColor(R.color.line), title.getCurrentTextColor());
        ac.hideTitle();
        assertFalse(title.isShown());
        ac.showTitle();
        assertTrue(title.isShown());
        ac.hideBackBtn();
        // hideBackBtn leaves the navigation button INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, nav().getVisibility());
        ac.showBackBtn();
        assertTrue(nav().isShown());
        ac.setRightBtn("R", "#ff0000", log);
        TextView right = (TextView) v(R.id.right_btn);
        // performClick returns true only when a listener is attached, so this also proves that log
        // was set.
        assertTrue(right.isShown() && right.performClick());
        assertEquals("R", ac.getRightBtnText());
        // The string #ff0000 is parsed into opaque red, 0xffff0000.
        assertEquals(0xffff0000, right.getCurrentTextColor());
        View rv = new View(ac), lv = new View(ac);
        ac.setRightView(rv);
        // A custom right view takes the place of the text button, and a left stub likewise hides
        // the navigation button.
        assertTrue(rv.isShown() && !right.isShown());
        bl.setLeftStub(lv);
        assertTrue(lv.isShown() && !nav().isShown());
        ac.showNoDataView(true);
        assertTrue(v(R.id.iv_nodata).isShown());
        // While a listener is set, the navigation button runs it instead of finishing. Clearing it
        // with null restores finishing the activity.
        ac.setNavigationOnClickListener(log);
        nav().performClick();
        assertFalse(ac.isFinishing());
        // One click comes from the right button and one from the navigation button.
        assertEquals("[click, click]", events.toString());
        ac.setNavigationOnClickListener(null);
        nav().performClick();
        assertTrue(ac.isFinishing());
    }

    @Test public void progressDialog() {
        ac.showProgress();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ac.hideProgress();
        assertFalse(d.isShowing());
        // showProgress(false) keeps the following showProgress call from showing d again.
        ac.showProgress(false);
        ac.showProgress();
        assertFalse(d.isShowing());
    }

    @Test public void secondBackExits() {
        Ac second = Robolectric.buildActivity(Ac.class).setup().get();
        // Only an activity that called listenerKeyDown asks for a second back press. The first
        // press shows the quit toast; the second finishes it and, through the safe-exit broadcast,
        // finishes ac as well.
        second.listenerKeyDown();
        back(second);
        assertEquals(ac.getString(R.string.basic_framework_mainactivity_quit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        back(second);
        assertTrue(second.isFinishing() && ac.isFinishing());
        List<Intent> sent = shadowOf(ac.getApplication()).getBroadcastIntents();
        assertEquals("com.selmenex.intent.action.safeExit", sent.get(sent.size() - 1).getAction());
        Ac plain = Robolectric.buildActivity(Ac.class).setup().get();
        // Without listenerKeyDown, a single back press finishes the activity.
        back(plain);
        assertTrue(plain.isFinishing());
    }

    @Test public void safeExitAndNoNetworkSettings() {
        bl.notWorkValidate();
        // After notWorkValidate, tapping the connect link starts the system settings action.
        v(R.id.tv_connected_network).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(ac).getNextStartedActivity().getAction());
        // The safe-exit broadcast alone finishes the activity, once the looper has run its
        // receiver.
        ac.sendBroadcast(new Intent("com.selmenex.intent.action.safeExit"));
        ShadowLooper.idleMainLooper();
        assertTrue(ac.isFinishing());
    }

    /**
     * Sets the display height to bottom and fires a global layout pass on each activity, which
     * mimics a keyboard opening or closing. Idling the looper then delivers any posted reactions.
     */
    void frame(int bottom, BaseActivity... as) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
        for (BaseActivity a : as) a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
    }

    @Test public void keyboardFitAndClose() {
        // Example: with a 1000-pixel layout, a 500-pixel frame counts as the keyboard opening and
        // KbAc's base view shrinks to 500. Going back to 1000 reports hide.
        int h = bl.getHeight();
        KbAc kb = Robolectric.buildActivity(KbAc.class).setup().get();
        // The setUp activity does not opt in to resizing, but its listener still reports open and
        // hide.
        bl.setLayoutChange(new StatusBarFitHelp.IOnkeybordListner() {
            @Override public void onOpen() { events.add("open"); }
            @Override public void onHide() { events.add("hide"); }
        });
        frame(h / 2, ac, kb);
        assertEquals(h / 2, kb.getBaseView().getHeight());
        assertTrue(bl.isSoftKeybordOpen());
        frame(h, ac, kb);
        assertEquals(h, kb.getBaseView().getHeight());
        assertEquals("[open, hide]", events.toString());
        // Finishing the activity must hide a soft keyboard that was shown for its base view.
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(bl, 0);
        ac.finish();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test public void keyboardListenerSetInInit() {
        int h = bl.getHeight();
        ListenAc l = Robolectric.buildActivity(ListenAc.class).setup().get();
        frame(h / 2, l);
        frame(h, l);
        assertEquals("[open, hide]", l.heard.toString());
    }

    @Test public void fragmentInActivity() {
        // f is added while visible to the user; hidden is marked not user-visible before it is
        // added.
        Frag f = new Frag(), hidden = new Frag();
        add(f);
        BaseLayout fl = f.getBaseView();
        // The fragment's root view is its BaseLayout, and the presenter holds the fragment as its
        // view.
        assertSame(fl, f.getView());
        assertSame(f, f.p.v());
        assertFalse(fl.findViewById(R.id.toolbar).isShown());
        assertNull(fl.findViewById(R.id.view_stub));
        // On first show, initView, init and lazyLoad each run once, in that order.
        assertEquals("[initView, init, lazyLoad]", f.calls.toString());
        // Detaching, reattaching and flipping visibility must not repeat any callback, so lazyLoad
        // runs only once per instance.
        tx().detach(f).commitNow();
        tx().attach(f).commitNow();
        f.setUserVisibleHint(false);
        f.setUserVisibleHint(true);
        assertEquals("[initView, init, lazyLoad]", f.calls.toString());
        hidden.setUserVisibleHint(false);
        add(hidden);
        // A fragment added while not user-visible runs initView and init, but holds lazyLoad back
        // until setUserVisibleHint(true).
        assertEquals("[initView, init]", hidden.calls.toString());
        hidden.setUserVisibleHint(true);
        assertEquals("[initView, init, lazyLoad]", hidden.calls.toString());
        f.showProgress();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        f.hideProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the permission granted, a fragment's checkSelfPermission accepts at once.
        shadowOf(ac.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        f.checkSelfPermission(new PermissionInfo(new String[]{Manifest.permission.CAMERA}) {
            @Override public void onPermissionAccept() { events.add("accept"); }
        });
        assertEquals("[accept]", events.toString());
        tx().remove(f).commitNow();
        // Removing the fragment detaches the presenter, leaving its view null.
        assertNull(f.p.v());
    }

    @Test public void jsWebViewAc() {
        // LOADURL_KEY carries the page the activity loads on start.
        Intent i = new Intent(ac, BaseCommunicationJsWebViewAc.class).putExtra(BaseCommunicationJsWebViewAc.LOADURL_KEY, "http://127.0.0.1/a");
        BaseCommunicationJsWebViewAc w = Robolectric.buildActivity(BaseCommunicationJsWebViewAc.class, i).setup().get();
        WebView wv = (WebView) w.findViewById(R.id.basic_framework_webView);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://127.0.0.1/a", sw.getLastLoadedUrl());
        assertFalse(w.findViewById(R.id.toolbar).isShown());
        // With the toolbar hidden, the WebView is pushed down by a top margin equal to the status
        // bar height.
        assertEquals(ScreenUtil.getStatusBarHeight(w), ((ViewGroup.MarginLayoutParams) wv.getLayoutParams()).topMargin);
        // Returning true means the WebView itself loads the new URL instead of handing it to
        // another app.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/b"));
        assertEquals("http://127.0.0.1/b", sw.getLastLoadedUrl());
        // The bridge object is registered under the JavaScript name android.
        assertTrue(sw.getJavascriptInterface("android") instanceof BaseCommunicationJsWebViewAc.JsInteration);
        JsonObject o = new JsonObject();
        o.addProperty("k", "a\"'b");
        // nativeCallJs must pass the JSON text as a quoted string literal, so that quotes inside
        // values survive; the value a"'b round-trips intact.
        w.nativeCallJs(o);
        String url = sw.getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:nativeCallJs(\"") && url.endsWith("\")"));
        // 24 is the length of javascript:nativeCallJs(, so the substring is the string literal. It
        // is parsed once to get the JSON text and again to read k.
        String arg = JsonParser.parseString(url.substring(24, url.length() - 1)).getAsString();
        assertEquals("a\"'b", JsonParser.parseString(arg).getAsJsonObject().get("k").getAsString());
        // Without LOADURL_KEY, nothing is loaded.
        w = Robolectric.buildActivity(BaseCommunicationJsWebViewAc.class).setup().get();
        assertNull(shadowOf((WebView) w.findViewById(R.id.basic_framework_webView)).getLastLoadedUrl());
    }
}
