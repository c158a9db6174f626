// Stand-in for the Huajiao live SDK's toast helper (com.huajiao.sdk.base.utils.ToastUtils).
package com.huajiao.sdk.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
