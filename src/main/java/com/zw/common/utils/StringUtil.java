package com.zw.common.utils;

/** Text helpers */
public class StringUtil {

    /** The first len characters of str; null stays null */
    public static String getStringByLen(String str, int len) {
        // Example: "ABCDE" with len 3 gives "ABC". Counts chars, not bytes, so GBK text can still
        // be longer than len bytes.
        return str == null || str.length() <= len ? str : str.substring(0, len);
    }
}
