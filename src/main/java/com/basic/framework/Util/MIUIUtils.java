/*
 * Detects MIUI by reading the hidden android.os.SystemProperties through reflection; any
 * reflection failure is treated as not MIUI.
 */
package com.basic.framework.Util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MIUIUtils {

    /**
     * 是否小米 MIUI 系统：系统属性 ro.miui.ui.version.name 有值即是
     */
    public static boolean isMIUI() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // The empty default means an unset property gives false.
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
