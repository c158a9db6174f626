package cn.jpush.im.android.image;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

// Stand-in for the IM SDK's API checks and callback helpers. Initialized: JMessageClient.init was called;
// checkState also wants a signed-in user and tells a callback (if any) when there is none.
public final class ApiUtils {

    public static boolean isInitialized(String tag) {
        return AppContextHolder.appContext != null;
    }

    public static boolean isInitialized(String tag, Object unused) { return isInitialized(tag); }
    public static boolean isApiEnabled(String tag) { return isInitialized(tag); }
    public static boolean isReady(String tag) { return isInitialized(tag); }
    public static boolean checkInit(String tag) { return isInitialized(tag); }
    public static boolean isSdkReady(String tag) { return isInitialized(tag); }

    public static boolean checkState(String tag, Object callback) {
        boolean ready = isInitialized(tag) && StandInService.myName() != null;
        if (!ready && callback instanceof BasicCallback) {
            invokeCallback((BasicCallback) callback, 1, "not logged in");
        }
        return ready;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void invokeCallback(BasicCallback callback, int code, String desc) {
        StandInService.reply(callback, code, desc);
    }

    public static void invokeCallback(final GetUserInfoCallback callback, final int code, final String desc, final UserInfo info) {
        StandInService.onMain(callback, new Runnable() {
            public void run() {
                callback.gotResult(code, desc, info);
            }
        });
    }
}
