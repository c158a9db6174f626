package cn.jpush.im.android;

import android.content.Context;

// Stand-in for the IM SDK's holder of the application context (context and appContext are the same) and
// of the key of the conversation on screen, if any.
public class AppContextHolder {
    public static Context context;
    public static Context appContext;
    public static String currentTargetKey;

    // A no-disturb setting changed. The stand-in keeps no notification state that depends on it.
    public static void onNoDisturbChanged() {
    }
}
