/*
 * Robolectric tests of App. They check that the test application is registered as both App's
 * instance and FrameworkConfig's application, and that the most recently resumed activity is
 * reported by getTopActivity. They also check that exit sends the safe-exit broadcast that
 * finishes open activities.
 */
package com.basic.framework.base;

import android.app.Application;

import com.basic.framework.config.FrameworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BasicApplicationTest {
    /**
     * An empty init leaves only BaseActivity's own setup; CheckPermissionHelpTest reuses this
     * class.
     */
    public static class Ac extends BaseActivity {
        @Override
        protected void init() {
        }
    }

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startConfiguresFramework() {
        assertSame(app, App.getInstance());
        assertSame(app, FrameworkConfig.getApplication());
    }

    @Test
    public void topActivityIsLastResumed() {
        ActivityController<Ac> a = Robolectric.buildActivity(Ac.class).setup();
        Ac b = Robolectric.buildActivity(Ac.class).setup().get();
        assertSame(b, App.getInstance().getTopActivity());
        // Pausing and resuming a makes it the top activity again, so resume order decides, not
        // creation order.
        a.pause().resume();
        assertSame(a.get(), App.getInstance().getTopActivity());
    }

    @Test
    public void exitAloneFinishesOpenScreens() {
        Ac a = Robolectric.buildActivity(Ac.class).setup().get();
        App.getInstance().exit();
        assertEquals("com.selmenex.intent.action.safeExit", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The broadcast is delivered through the main looper, which must be idled before a
        // finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
