/*
 * Wraps one private SharedPreferences file, named by SP_DEFAULT_NAME, in static typed put and get
 * overloads. The preferences object and a single editor are created lazily on first use and then
 * cached in static fields, so every write from anywhere goes through the same editor. Put methods
 * come in a commit form, which writes synchronously and returns whether it succeeded, and an apply
 * form, which queues the write and returns at once. Every method treats a null context as a no-op:
 * puts return false or nothing, and gets return the given default.
 */
package com.basic.framework.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * @Des SharedPreferences封装，写入都封装了同步方式(commit)和异步方式(apply)
 */
public class SharedPreferencesUtils {
    private static final String SP_DEFAULT_NAME = "sp_default_name";

    /**
     * Cached on the first call with whatever context is passed; later contexts do not change which
     * preferences object is used.
     */
    public static SharedPreferences default_sp;
    /**
     * One editor is shared by all put methods, so any change left pending on it by one call is
     * written by the next commit or apply.
     */
    public static SharedPreferences.Editor defalut_editor;

    private static SharedPreferences.Editor getDefalut_editor(Context context) {
        if (defalut_editor == null) {
            defalut_editor = getDefault_sp(context).edit();
        }
        return defalut_editor;
    }

    private static SharedPreferences getDefault_sp(Context context) {
        if (default_sp == null) {
            // MODE_PRIVATE limits the file to this app's own user ID.
            default_sp = context.getSharedPreferences(SP_DEFAULT_NAME,
                    Context.MODE_PRIVATE);
        }
        return default_sp;
    }

    //-----------------------保存数据，同步返回Boolean----------------------------------

    /**
     * @Description 保存String，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        // commit writes to disk on the calling thread before returning, so its boolean reflects
        // whether that write succeeded.
        return getDefalut_editor(context).putString(key, value).commit();
    }


    /**
     * @Description 保存boolean，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, boolean value) {
        if (context == null) {
            return false;
        }
        return getDefalut_editor(context).putBoolean(key, value).commit();
    }

    /**
     * @Description 保存float，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, float value) {
        if (context == null) {
            return false;
        }
        return getDefalut_editor(context).putFloat(key, value).commit();
    }

    /**
     * @Description 保存int，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        return getDefalut_editor(context).putInt(key, value).commit();
    }

  /**
     * @Description 保存long，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, long value) {
        if (context == null) {
            return false;
        }
        return getDefalut_editor(context).putLong(key, value).commit();
    }

    /**
     * @Description 保存set，同步方式，返回是否保存成功
     */
    public static boolean putKeyValueCommit(Context context, String key, Set<String> values) {
        if (context == null) {
            return false;
        }
        return getDefalut_editor(context).putStringSet(key, values).commit();

    }

    //-----------------------保存数据，异步void----------------------------------

    /**
     * @Description 保存String，异步方式，无返回值
     */
    public static void putKeyValueApply(Context context, String key, String value) {
        if (context == null) {
            return ;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the value before it is saved, and a failed write is never reported.
        getDefalut_editor(context).putString(key, value).apply();
    }

    /**
     * @Description 保存int，异步方式，无返回值
     */
    public static void putKeyValueApply(Context context, String key, int value) {
        if (context == null) {
            return ;
        }
        getDefalut_editor(context).putInt(key, value).apply();
    }

    /**
     * @Description 保存long，异步方式，无返回值
     */
    public static void putKeyValueApply(Context context, String key, long value) {
        if (context == null) {
            return ;
        }
        getDefalut_editor(context).putLong(key, value).apply();
    }

    /**
     * @Description 保存float，异步方式，无返回值
     */
    public static void putKeyValueApply(Context context, String key, float value) {
        if (context == null) {
            return ;
        }
        getDefalut_editor(context).putFloat(key, value).apply();
    }

    /**
     * @Description 保存boolean，异步方式，无返回值
     */
    public static void putKeyValueApply(Context context, String key, boolean value) {
        if (context == null) {
            return ;
        }
        getDefalut_editor(context).putBoolean(key, value).apply();
    }

    /**
     * @Description 保存set，异步方式，泛型String
     */
    public static void putKeyValueApply(Context context, String key, Set<String> values) {
        if (context == null) {
            return ;
        }
        getDefalut_editor(context).putStringSet(key, values).apply();
    }

    //------------------------------读取SharedPreferences中内容----------------------------
    /**
     * @Description 取boolean，返回默认值
     */
    public static boolean getValueFromDefaultSP(Context context, String key, boolean defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        // Reads go through the cached preferences, so values written by apply are visible
        // immediately. A key stored under a different type makes the typed getter throw
        // ClassCastException.
        return getDefault_sp(context).getBoolean(key, defaultVa);
    }

    /**
     * @Description 取String，返回默认值
     */
    public static String getValueFromDefaultSP(Context context, String key, String defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        return getDefault_sp(context).getString(key, defaultVa);
    }

    /**
     * @Description 取Int，返回默认值
     */
    public static int getValueFromDefaultSP(Context context, String key, int defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        return getDefault_sp(context).getInt(key, defaultVa);
    }

    /**
     * @Description 取Long，返回默认值
     */
    public static long getValueFromDefaultSP(Context context, String key, long defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        return getDefault_sp(context).getLong(key, defaultVa);
    }

    /**
     * @Description 取Float，返回默认值
     */
    public static float getValueFromDefaultSP(Context context, String key, float defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        return getDefault_sp(context).getFloat(key, defaultVa);
    }

    /**
     * @Description 取set，泛型String，返回默认值
     */
    public static Set<String> getValueFromDefaultSP(Context context, String key, Set<String> defaultVa) {
        if (context == null) {
            return defaultVa;
        }
        // The returned set must not be modified; changes to it are not saved and can alter the
        // cached value.
        return getDefault_sp(context).getStringSet(key, defaultVa);
    }

}
