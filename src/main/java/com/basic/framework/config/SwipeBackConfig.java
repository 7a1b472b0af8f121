/*
 * Applies swipe-back settings to each activity, turning swipe-back off for the classes listed in
 * FrameworkConfig. Activities call onCreate, onPostCreate and onDestroy from their matching
 * lifecycle methods, so each call reaches the helper in order.
 */
package com.basic.framework.config;

import android.app.Activity;

import com.jude.swipbackhelper.SwipeBackHelper;

public class SwipeBackConfig {

    static Class[] claz = new Class[]{};

    static {
        claz = FrameworkConfig.getSwipeFilterActivitys();
    }

    public static void onCreate(Activity activity) {
        SwipeBackHelper.onCreate(activity);
        SwipeBackHelper.getCurrentPage(activity)
                .setSwipeBackEnable(filter(activity))//设置是否可滑动
                .setSwipeEdge(20)//可滑动的范围，单位px
                .setSwipeSensitivity(0.5f)//对横向滑动手势的敏感程度
                .setSwipeRelateEnable(true)//是否与下一级activity联动
                .setSwipeRelateOffset(200)//activity联动时的偏移量
                .setDisallowInterceptTouchEvent(false);//不抢占事件
    }

    /**
     * Compares class names, so an activity whose exact class is listed gets false and cannot swipe
     * back. A subclass of a listed class is not matched.
     */
    private static boolean filter(Activity activity) {
        for (Class clas : claz) {
            if (clas.getName().equals(activity.getClass().getName())) {
                return false;
            }
        }
        return true;
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackHelper.onPostCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        SwipeBackHelper.onDestroy(activity);
    }
}
