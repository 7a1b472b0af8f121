/*
 * Checks that a left-edge swipe closes an activity that opts in through
 * isApplySwipeRightCloseActivity, unless its class is in the filter returned by
 * getSwipeFilterActivties. FilterApp lists only Fixed. Fixed subclasses Swipe without changes, so
 * the two classes differ only in filter membership.
 */
package com.basic.framework.config;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.basic.framework.R;
import com.basic.framework.base.App;
import com.basic.framework.base.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.*;

// own sandbox: SwipeBackConfig reads the filter once, at first load
@RunWith(RobolectricTestRunner.class)
@Config(application = SwipeBackConfigTest.FilterApp.class, instrumentedPackages = "com.basic.framework.config")
public class SwipeBackConfigTest {
    public static class FilterApp extends App {
        @Override protected Class[] getSwipeFilterActivties() { return new Class[]{Fixed.class}; }
    }
    public static class Swipe extends BaseActivity {
        @Override public boolean isApplySwipeRightCloseActivity() { return true; }
        @Override protected void init() {}
        @Override protected void onCreate(android.os.Bundle b) { super.onCreate(b); setContentView(R.layout.defult_fragment); }
    }
    public static class Fixed extends Swipe {}

    /**
     * Touches down at x 5, moves to 60 and then 250, and lifts at 250, all at y 200 with one
     * timestamp. It then idles the looper for a second so that any closing animation ends before
     * isFinishing is read.
     */
    boolean swipedShut(Class<? extends Swipe> c) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        long t = SystemClock.uptimeMillis();
        float[][] xs = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}};
        for (float[] x : xs) a.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) x[0], x[1], 200, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return a.isFinishing();
    }

    @Test public void leftEdgeSwipeClosesUnlessFiltered() {
        assertTrue(swipedShut(Swipe.class));
        // Fixed inherits the opt-in, so its staying open shows that the filter is applied per
        // class.
        assertFalse(swipedShut(Fixed.class));
    }
}
