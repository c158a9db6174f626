package cn.jpush.im.android.image;

import cn.jpush.im.api.BasicCallback;

// Stand-in for the IM SDK's callback helper, as the contact sync calls it.
public final class CallbackUtils {

    public static void notifyResult(BasicCallback callback, int code, String desc) {
        ApiUtils.invokeCallback(callback, code, desc);
    }
}
