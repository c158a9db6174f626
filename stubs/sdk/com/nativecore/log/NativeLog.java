// Stand-in for the device video encoder's logger (com.nativecore.log.NativeLog); writes to the Android log.
package com.nativecore.log;

import android.util.Log;

public class NativeLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
