// Stand-in for okhttputils' RequestCall: runs the request on OkHttp's dispatcher and reports
// onResponse/onError on the main thread; non-2xx answers and I/O errors go to onError.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    // The callers set no request id, so every request has id 0.
    private static final int ID = 0;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(Callback callback) {
        final Callback cb = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        // No onBefore or onAfter is sent around the call, unlike okhttputils, whose Callback gets
        // both.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, cb);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // There is no check for a cancelled call first, unlike okhttputils, which
                    // sends a cancelled call to onError.
                    if (!response.isSuccessful()) {
                        sendFail(call, new IOException("request failed, response code: " + response.code()), cb);
                        return;
                    }
                    sendSuccess(cb.parseNetworkResponse(response, ID), cb);
                } catch (Exception e) {
                    sendFail(call, e, cb);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendFail(final Call call, final Exception e, final Callback cb) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e, ID);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccess(final Object result, final Callback cb) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(result, ID);
            }
        });
    }
}
