package cn.jpush.im.android.image;

import android.util.Log;

// Stand-in for the IM SDK's logger, over android.util.Log; each level goes under the names the IM code uses.
public final class Logger {

    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void warning(String tag, String msg) { Log.w(tag, msg); }
    public static void warnAlways(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void exception(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
