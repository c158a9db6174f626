// Stand-in for the Huajiao live SDK's push callback (com.huajiao.sdk.imchat.push.callback.PushCallback).
package com.huajiao.sdk.imchat.push.callback;

public interface PushCallback {

    void onPush(int what, Object result);
}
