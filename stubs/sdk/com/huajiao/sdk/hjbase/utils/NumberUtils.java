// Stand-in for the Huajiao live SDK's number helper (com.huajiao.sdk.hjbase.utils.NumberUtils).
package com.huajiao.sdk.hjbase.utils;

public class NumberUtils {

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
