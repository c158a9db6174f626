/*
 * Writes Android log messages under a per-instance tag, prefixing each with the calling thread's
 * id and source position and passing it through Utils.addTime before it reaches saveLog and
 * android.util.Log. The long-named methods (info, verbose, warn, error, debug) filter only against
 * the static logLevel threshold. The one-letter methods and syso also require the static isDebug
 * flag before delegating. Both static fields are shared by every instance, so changing them
 * affects all loggers at once.
 */
package com.daldavan.shenzhenheadline.utils;

import android.util.Log;

/**
 * 日志工具类<br>
 * 日志等级 (verbose < debug < info < warn < error)
 */
public class LogUtil {

    /** 是否输出日志*/
    public static boolean isDebug = false;
    /** 日志等级,不低于此等级的日志才会被输出*/
    public static int logLevel = Log.VERBOSE;

    /**
     * Tag used by instances made with the no-argument constructor.
     */
    private String TAG = "PekingLog";

    public LogUtil() {
    }

    public LogUtil(String tag) {
        this.TAG = tag;
    }

    /**
     * Walks the current thread's stack from the top and returns the first frame that is not
     * native, not in Thread (the getStackTrace call itself) and not in this logger's runtime
     * class, so the result points at the caller, e.g. "[1: MainActivity.java:42]"; null if no such
     * frame remains.
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[" + Thread.currentThread().getId() + ": " + st.getFileName() + ":" + st.getLineNumber() + "]";
        }
        return null;
    }

    /**
     * 输出INFO等级日志<br>
     */
    public void info(Object msg) {
        // Android's level constants run VERBOSE=2, DEBUG=3, INFO=4, WARN=5, ERROR=6, so with
        // logLevel set to Log.WARN (5) the test 5 <= 4 fails and info output is dropped.
        if (logLevel <= Log.INFO) {
            String functionName = getFunctionName();
            // Without a caller prefix the message comes from msg.toString(), so a null msg throws
            // here; with a prefix, string concatenation renders it as "null".
            String message = (functionName == null ? msg.toString() : (functionName + " - " + msg));
            message = Utils.addTime(message);
            saveLog(message);
            Log.i(TAG, message);
        }
    }

    /**
     * 当前启动debug模式时输出INFO等级日志<br>
     */
    public void i(Object msg) {
        // Both gates apply: isDebug must be true and logLevel must still admit INFO, so with the
        // default isDebug=false nothing is written.
        if (isDebug) {
            this.info(msg);
        }
    }

    /**
     * 输出VERBOSE等级日志<br>
     */
    public void verbose(Object msg) {
        if (logLevel <= Log.VERBOSE) {
            String functionName = getFunctionName();
            String message = (functionName == null ? msg.toString() : (functionName + " - " + msg));
            message = Utils.addTime(message);
            saveLog(message);
            Log.v(TAG, message);
        }
    }

    /**
     * 当前启动debug模式时输出VERBOSE等级日志<br>
     */
    public void v(Object msg) {
        if (isDebug) {
            this.verbose(msg);
        }
    }

    /**
     * 输出WARNING等级日志<br>
     */
    public void warn(Object msg) {
        if (logLevel <= Log.WARN) {
            String functionName = getFunctionName();
            String message = (functionName == null ? msg.toString() : (functionName + " - " + msg));
            message = Utils.addTime(message);
            saveLog(message);
            Log.w(TAG, message);
        }
    }

    /**
     * 当前启动debug模式时输出WARNING等级日志<br>
     */
    public void w(Object msg) {
        if (isDebug) {
            this.warn(msg);
        }
    }

    /**
     * 输出ERROR等级日志<br>
     */
    public void error(Object msg) {
        if (logLevel <= Log.ERROR) {
            String functionName = getFunctionName();
            String message = (functionName == null ? msg.toString() : (functionName + " - " + msg));
            message = Utils.addTime(message);
            saveLog(message);
            Log.e(TAG, message);
        }
    }

    /**
     * 输出ERROR等级日志<br>
     */
    public void error(Exception e) {
        if (logLevel <= Log.ERROR) {
            // Builds a multi-line message whose first line is the caller prefix plus e.toString(),
            // followed by one "[ File.java:12 ]" line per frame of the exception's own stack
            // trace, joined with "\r\n".
            StringBuffer sb = new StringBuffer();
            String functionName = getFunctionName();
            StackTraceElement[] sts = e.getStackTrace();
            if (functionName != null) {
                sb.append(functionName + " - " + e + "\r\n");
            } else {
                sb.append(e + "\r\n");
            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sb.append("[ " + st.getFileName() + ":" + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            String message = sb.toString();
            message = Utils.addTime(message);
            saveLog(message);
            Log.e(TAG, message);
        }
    }

    /**
     * 当前启动debug模式时输出ERROR等级日志<br>
     */
    public void e(Object msg) {
        if (isDebug) {
            this.error(msg);
        }
    }

    /**
     * 当前启动debug模式时输出异常的ERROR等级日志<br>
     */
    public void e(Exception e) {
        if (isDebug) {
            this.error(e);
        }
    }

    /**
     * 输出DEBUG等级日志<br>
     */
    public void debug(Object msg) {
        if (logLevel <= Log.DEBUG) {
            String functionName = getFunctionName();
            String message = (functionName == null ? msg.toString() : (functionName + " - " + msg));
            message = Utils.addTime(message);
            saveLog(message);
            Log.d(TAG, message);
        }
    }

    /**
     * 当前启动debug模式时输出DEBUG等级日志<br>
     */
    public void d(Object msg) {
        if (isDebug) {
            this.debug(msg);
        }
    }

    /**
     * 当前启动debug模式时不论日志等级直接输出<br>
     */
    public void syso(Object msg) {
        if (isDebug) {
            // Ignores logLevel and adds no caller prefix, so it prints whenever isDebug is true.
            saveLog(Utils.addTime(msg.toString()));
            Log.i(TAG, Utils.addTime(msg.toString()));
        }
    }

    /**
     * 保存日志（当前不做任何处理）
     */
    private void saveLog(String msg) {
        if (isDebug) {
        }
    }
}
