/*
 * Reads the running app's version name from the package manager and returns an empty string if its
 * own package lookup fails.
 */
package com.basic.framework.Util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * 获取当前应用的版本名(versionName)
     */
    public static String getAppVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
