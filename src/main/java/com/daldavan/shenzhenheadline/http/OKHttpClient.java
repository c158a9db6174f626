/*
 * Wraps OkHttpUtils so screens can post JSON or issue GETs and receive the reply through
 * PekingStringCallBack. Each reply comes with an int type the caller chose, so one callback can
 * serve several requests. doPost and doGet first ask isOffline, which shows a toast and reports an
 * error instead of sending. postJson and the GET callback then forward the library's result
 * together with that type. The class also syncs the user's interest channels with the server,
 * downloads an update APK while streaming progress to a Handler, and lazily caches the WebView
 * user agent for followGet.
 */
package com.daldavan.shenzhenheadline.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpClient {

    /**
     * Serialises the model with GsonUtil before posting. An exception thrown while building or
     * sending is only printed, so in that case the callback hears neither success nor error.
     */
    public static void doPost(String url, BaseModel baseModel, PekingStringCallBack callback, int type) {
        if (isOffline(callback, type)) {
            return;
        }

        try {
            postJson(url, callback, type, GsonUtil.toJson(baseModel));
        } catch (Exception e) {
            System.out.println("Exception============================>> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same path as the model overload, but the JSON text is sent exactly as given.
     */
    public static void doPost(String url, String jsontext, PekingStringCallBack callback, int type) {
        if (isOffline(callback, type)) {
            return;
        }
        try {
            postJson(url, callback, type, jsontext);
        } catch (Exception e) {
            System.out.println("Exception============================>> " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Without a network, shows the offline toast and hands the request's type to onError.
     */
    private static boolean isOffline(PekingStringCallBack callback, int type) {
        // When connected, it returns false and the caller goes on to send.
        if (Utils.isNetworkConnected()) {
            return false;
        }
        ToastCtrl.getInstance().showToast(0, "网络未连接，请检查您的网络");
        // A null callback is tolerated here; only the toast is shown.
        if (null != callback) {
            callback.onError(new Exception("not network"), type);
        }
        return true;
    }

    /**
     * The library's own request id is ignored; the caller's type is what reaches onError and
     * onSuccess.
     */
    private static void postJson(String url, final PekingStringCallBack callback, final int type, String json) {
        OkHttpUtils.postString()
                .url(url)
                .content(json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e, type);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println(response);
                        callback.onSuccess(response, type);
                    }
                });
    }

    /**
     * Both callback branches check for null, so a caller may pass null to fire a GET and ignore
     * the result.
     */
    public static void doGet(String url, final PekingStringCallBack callback, final int type) {
        if (isOffline(callback, type)) {
            return;
        }
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (null != callback)
                            callback.onError(e, type);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println(response);
                        if (null != callback)
                            callback.onSuccess(response, type);
                    }
                });
    }

    /**
     * Fetches the interest list and feeds the raw reply to Utils.initChannel; a failed request is
     * silently dropped.
     */
    public static void getInterestResponse() {
        getInterestResponse(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Utils.initChannel(response);
            }
        });
    }

    public static void getInterestResponse(StringCallback stringCallback) {
        BaseModel base = new BaseModel(new Body());
        OkHttpUtils.postString().url(HttpApiConstants.GET_INTEREST_URL).content(GsonUtil.toJson(base)).build()
                .execute(stringCallback);
    }

    /**
     * Joins the names of ChannelManage's user channels for "1" with commas and trims the trailing
     * one. For example, channels A and B build "A,B," and send "A,B". An empty list sends "".
     */
    public static void setInterest() {
        String cols = "";
        List<Channel> channels = ChannelManage.getManage().getUserChannel("1");
        for (Channel channel : channels) {
            cols += channel.getName() + ",";
        }
        setInterest(cols.isEmpty() ? cols : cols.substring(0, cols.length() - 1));
    }

    public static void setInterest(String infos) {
        Body body = new Body();
        body.put("infos", infos);
        BaseModel base = new BaseModel(body);
        // Both callbacks are empty, so the outcome of this update is never reported.
        OkHttpUtils.postString().url(HttpApiConstants.SET_INTEREST_URL).content(GsonUtil.toJson(base)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 下载 一个更新包
     */
    public static void downLoadApk(final String downLoadUrl, final String apkName, final Handler handler) {
        // Offline, it sends what = -100 and makes no request. The handler must be non-null on
        // every path.
        if (!Utils.isNetworkConnected()) {
            Message m = handler.obtainMessage();
            m.what = -100;
            handler.sendMessage(m);
            return;
        }

        Request request = new Request.Builder()
                .url(downLoadUrl)
                .build();
        // The directory is created before the call is queued, so the file opened in onResponse has
        // a parent to live in.
        File file = new File(Constants.PEKING_HISTORY_VERSION_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // This is okhttp3.OkHttpClient from the imports, not this class, whose name differs in
        // case. A new client is built for each download.
        Call call = new OkHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Message m = handler.obtainMessage();
                // -10 marks a failed download. It is negative so it cannot be confused with the 0
                // to 100 progress values sent below.
                m.what = -10;
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server gives no length. In that case every
                    // progress message reports 0.
                    long total = response.body().contentLength();
                    File file = new File(Constants.PEKING_HISTORY_VERSION_PATH, apkName + ".apk");
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int progress;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with total 4096, reading a 2048-byte chunk after 1024 bytes
                        // gives sum 3072 and progress 75. A message is sent for every chunk, so
                        // the same percentage can repeat.
                        progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        Log.d("h_bl", "progress=" + progress);
                        Message m = handler.obtainMessage();
                        m.what = progress;
                        handler.sendMessage(m);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // onResponse runs on an OkHttp worker thread, so the toast and the -10 message
                    // are posted to the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastCtrl.getInstance().showToast(0, "下载出错，重新下载中...");
                            Message m = handler.obtainMessage();
                            m.what = -10;
                            handler.sendMessage(m);
                        }
                    });

                } finally {
                    // Close failures are swallowed, so cleanup never masks the download result.
                    if (is != null)
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                }
            }
        });
    }

    /**
     * Cached after the first lookup and reused by every followGet call.
     */
    private static String userAgent;

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            // A throwaway WebView is created only to read its user agent. Android requires this on
            // the main thread, so the first call must come from there.
            WebView webview = new WebView(PekingApplication.getPekingAppContext());
            userAgent = webview.getSettings().getUserAgentString();
            webview.destroy();
        }
        return userAgent;
    }

    /**
     * Sends a GET with a JSON content type and the WebView user agent with every "U;" removed,
     * then leaves the reply to the given callback. Unlike doGet, it performs no connectivity
     * check.
     */
    public static void followGet(String url, com.zhy.http.okhttp.callback.Callback callback) {
        OkHttpUtils.get()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", getUserAgent().replace("U;", ""))
                .build()
                .execute(callback);
    }
}
