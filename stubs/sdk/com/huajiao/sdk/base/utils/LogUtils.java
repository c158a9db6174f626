// Stand-in for the Huajiao live SDK's log helper (com.huajiao.sdk.base.utils.LogUtils).
package com.huajiao.sdk.base.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        Log.d(tag, sb.toString());
    }
}
