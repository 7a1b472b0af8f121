/*
 * Builds three custom widgets in a Robolectric activity and checks MapTextLayout's XML attributes,
 * defaults and setters, ProgressWebView's settings and its handling of externally set clients, and
 * KeyboardLisenerLayout's show and hide reports as the display height changes. events collects
 * listener calls as text so each test compares one string.
 */
package com.basic.framework.widget.custom;

import android.app.Activity;
import android.view.*;
import android.webkit.*;
import android.widget.LinearLayout;
import com.basic.framework.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDisplay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    Activity ac;
    List<String> events = new ArrayList<>();

    @Before public void setUp() { ac = Robolectric.buildActivity(Activity.class).setup().get(); }

    /**
     * Only valid for children of a LinearLayout, whose layout params carry a weight.
     */
    float weight(View v) { return ((LinearLayout.LayoutParams) v.getLayoutParams()).weight; }

    @Test public void mapTextLayout() {
        // Each attribute is given as a string, as it would appear in XML; show_dividers false must
        // hide the divider while keeping its space.
        MapTextLayout m = new MapTextLayout(ac, Robolectric.buildAttributeSet().addAttribute(R.attr.key, "Name")
                .addAttribute(R.attr.valueShowType, "right").addAttribute(R.attr.showNextIcon, "true")
                .addAttribute(R.attr.one_weight, "2").addAttribute(R.attr.two_weight, "5")
                .addAttribute(R.attr.show_dividers, "false").build());
        assertEquals("Name", m.tvKey.getText().toString());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, m.tvValue.getGravity());
        assertEquals(View.VISIBLE, m.ivNext.getVisibility());
        assertEquals(2f, weight(m.tvKey), 0);
        assertEquals(5f, weight(m.tvValue), 0);
        assertEquals(View.INVISIBLE, m.vLine.getVisibility());
        m.setKey("K");
        m.setValue("V");
        // The setter takes a color resource id, which the view resolves to the color it applies.
        m.setValueColor(R.color.line);
        m.setArrowGone();
        m.showDividers(true);
        assertEquals("K", m.tvKey.getText().toString());
        assertEquals("V", m.getValue());
        assertEquals(ac.getResources().getColor(R.color.line), m.tvValue.getCurrentTextColor());
        assertEquals(View.GONE, m.ivNext.getVisibility());
        assertEquals(View.VISIBLE, m.vLine.getVisibility());
        // With no attributes the defaults are a left-aligned value, a gone arrow, value weight 3
        // and a visible divider.
        MapTextLayout d = new MapTextLayout(ac, Robolectric.buildAttributeSet().build());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, d.tvValue.getGravity());
        assertEquals(View.GONE, d.ivNext.getVisibility());
        assertEquals(3f, weight(d.tvValue), 0);
        assertEquals(View.VISIBLE, d.vLine.getVisibility());
    }

    @Test public void progressWebView() {
        ProgressWebView w = new ProgressWebView(ac);
        WebSettings s = w.getSettings();
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && !s.getBuiltInZoomControls());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, s.getMixedContentMode());
        w.setExternalWebChromeClient(new WebChromeClient() {
            @Override public void onReceivedTitle(WebView view, String title) { events.add(title); }
        });
        // The chrome client installed on the view forwards onReceivedTitle to the external one, so
        // title T reaches events.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "T");
        assertEquals("[T]", events.toString());
        WebViewClient c = new WebViewClient();
        w.setExternalWebViewClient(c);
        // An external WebViewClient is installed on the view as it is.
        assertSame(c, shadowOf(w).getWebViewClient());
    }

    /**
     * Shrinks or restores the reported display height, then fires a global layout so the listener
     * compares the new height.
     */
    void frame(int bottom, View v) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom);
        v.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test public void keyboardListenerLayout() {
        KeyboardLisenerLayout k = new KeyboardLisenerLayout(ac);
        k.setOnkeyboardListener(new KeyboardLisenerLayout.IOnKeyboardListener() {
            @Override public void onKeyboardStateChange(boolean isShow, int h) { events.add(isShow + " " + h); }
        });
        ac.setContentView(k);
        int full = k.getResources().getDisplayMetrics().heightPixels;
        // Starting at full height reports nothing; dropping to half reports shown with the lost
        // height; a further 1-pixel drop reports nothing because the state is unchanged; returning
        // to full reports hidden with 0. On an 800-pixel display the list would read [true 400,
        // false 0].
        frame(full, k);
        frame(full / 2, k);
        frame(full / 2 - 1, k);
        frame(full, k);
        assertEquals("[true " + (full - full / 2) + ", false 0]", events.toString());
    }
}
