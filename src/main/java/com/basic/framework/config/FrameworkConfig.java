/*
 * Static holder for app-wide settings, filled by BasicApplication through one of the init
 * overloads and read later by framework classes such as SwipeBackConfig. Before init, the getters
 * return the defaults shown: an empty swipe-filter array, null for the URL and title-bar style,
 * and an exception for the application.
 */
package com.basic.framework.config;

import android.app.Application;

public class FrameworkConfig {

    /**
     * Empty by default, so anything that loops over it before init sees no entries.
     */
    private static Class[] swipeFilterActivitys = new Class[]{};
    private static Application application;
    private static String urlAddress;
    private static TitleBarConfig titleBarConfig;

    public static String getUrlAddress() {
        return urlAddress;
    }

    /**
     * Leaves titleBarConfig unchanged; the four-argument form calls this one and then sets it.
     */
    public static void init(Application application, Class[] swipeFilterActivitys, String urlAddress) {
        FrameworkConfig.application = application;
        FrameworkConfig.swipeFilterActivitys = swipeFilterActivitys;
        FrameworkConfig.urlAddress = urlAddress;
    }

    public static TitleBarConfig getTitleBarConfig() {
        return titleBarConfig;
    }

    public static void init(Application application, Class[] swipeFilterActivitys, String urlAddress, TitleBarConfig titleBarConfig) {
        init(application, swipeFilterActivitys, urlAddress);
        FrameworkConfig.titleBarConfig = titleBarConfig;
    }

    /**
     * Fails fast so a missing init shows up here rather than as a later null dereference.
     */
    public static Application getApplication() {
        if (application == null) {
            throw new NullPointerException("application未初始化");
        }
        return application;
    }

    public static Class[] getSwipeFilterActivitys() {
        return swipeFilterActivitys;
    }
}
