/*
 * Reads screen metrics in pixels from the context's resources and converts px to dip.
 */
package com.basic.framework.Util;

import android.content.Context;

public class ScreenUtil {

    /**
     * 状态栏高度(px)，取系统的 status_bar_height 尺寸
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimen is not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * px 转 dip
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value: 75px at density 2.0 gives 37.5 + 0.5 = 38.
        return (int) (pxValue / scale + 0.5f);
    }
}
