/*
 * Null-tolerant string checks: blankness after trimming, and equality where two nulls count as
 * equal.
 */
package com.basic.framework.Util;

public class TextUtil {

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEquals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
