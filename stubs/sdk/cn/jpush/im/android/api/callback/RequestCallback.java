package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

// Stand-in for the IM SDK's callback of a request's result.
public abstract class RequestCallback<T> extends BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage, T result);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }
}
