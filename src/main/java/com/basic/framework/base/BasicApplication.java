/*
 * Application base that, on creation, stores the subclass's URL, swipe-back exclusions and
 * title-bar style in FrameworkConfig, keeps a static reference to itself, and creates the handler
 * for missing permissions. A lifecycle callback logs each activity's creation and records the most
 * recently resumed activity as the top activity. exit broadcasts a close signal and then ends the
 * process.
 */
package com.basic.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.basic.framework.Util.LoggerUtils;
import com.basic.framework.Util.permission.CheckPermissionHelp;
import com.basic.framework.config.FrameworkConfig;
import com.basic.framework.config.TitleBarConfig;

public abstract class BasicApplication extends Application {

    /**
     * Set in onCreate after FrameworkConfig.init, so getInstance returns null until the
     * application has been created.
     */
    private static BasicApplication instance;
    /**
     * Updated only in onActivityResumed and never cleared, so it keeps the last resumed activity,
     * even one that has since finished.
     */
    public Activity topActivity;
    private CheckPermissionHelp.IMissPremissionResult missPremissionImp;

    public CheckPermissionHelp.IMissPremissionResult getMissPremissionImp() {
        return missPremissionImp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String urlAddress = getUrlAddress();

        FrameworkConfig.init(this, getSwipeFilterActivties(), urlAddress, getTitleBarConfig());
        instance = this;
        // Made once here, so getMissPremissionImp returns null before onCreate and whatever the
        // override returned after it.
        missPremissionImp = createMissPremissionImp();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Inside the anonymous callback, getClass() is the callback's class, not the
                // application's, and the log tag comes from it.
                LoggerUtils.infoN(getClass().getCanonicalName(), "onActivityCreated:" + activity.getClass().getCanonicalName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static BasicApplication getInstance() {
        return instance;
    }

    protected abstract Class[] getSwipeFilterActivties();

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Sends the com.selmenex.intent.action.safeExit broadcast, which BaseActivity finishes on.
     * Receivers get about 500 ms before the process is killed. new Handler() needs a Looper on the
     * calling thread, so call this from the main thread.
     */
    public void exit() {
        Intent kill = new Intent("com.selmenex.intent.action.safeExit");
        sendBroadcast(kill);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    /**
     * Returns null unless a subclass overrides it; it is read only once, in onCreate.
     */
    public CheckPermissionHelp.IMissPremissionResult createMissPremissionImp() {
        return null;
    }

    protected abstract TitleBarConfig getTitleBarConfig();

    protected abstract String getUrlAddress();
}
