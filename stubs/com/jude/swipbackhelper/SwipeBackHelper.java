package com.jude.swipbackhelper;

// Stand-in written for this project for the swipe-back library com.jude:swipebackhelper,
// which is not served by the registry here. Only the members the project calls.

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwipeBackHelper {

    /** Pages keyed by activity, in creation order so a page can find the one below it. */
    private static final Map<Activity, SwipeBackPage> pages = new LinkedHashMap<>();

    public static void onCreate(Activity activity) {
        if (!pages.containsKey(activity)) {
            pages.put(activity, new SwipeBackPage(activity));
        }
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            throw new IllegalStateException("SwipeBackHelper.onCreate(activity) was not called");
        }
        return page;
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).attach();
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }

    static SwipeBackPage previousOf(SwipeBackPage page) {
        SwipeBackPage previous = null;
        for (SwipeBackPage p : pages.values()) {
            if (p == page) {
                return previous;
            }
            previous = p;
        }
        return null;
    }
}
