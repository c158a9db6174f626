/*
 * Holds an advert's tracking URL lists and sends each URL as a GET through OKHttpClient.followGet,
 * either at once or after a delay posted to the application's main handler. Click, download and
 * install events all go through followUrl. There each list entry is either a JSON object that maps
 * delay seconds to URL arrays, or a bare URL when it fails to parse. Show events use a separate
 * map keyed directly by delay. startDownload begins the APK download and asks first when Wi-Fi is
 * absent; it sends the download-start requests only once the download is really started.
 */
package com.daldavan.shenzhenheadline.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepUrl implements Serializable {
    public List<String> clickFollowURL;
    /**
     * Keys are delays in seconds. A key of 0 or below sends its URLs immediately, and a larger key
     * sends them that many seconds later.
     */
    public Map<Integer , List<String>> showFollowURL;
    public List<String> downloadStartFollowURL;
    public List<String> downloadFinishFollowURL;
    public List<String> installStartFollowURL;
    public List<String> installFinishFollowURL;
    public String downloadLink, packageName;

    public void clickFollow() {
        followUrl(clickFollowURL);
    }

    /**
     * Unlike followUrl, the URLs here are sent without the isNetworkUrl filter and without any
     * JSON parsing.
     */
    public void showFollow() {
        if (showFollowURL != null) {
            for (final Integer delay : showFollowURL.keySet()) {
                for (final String url : showFollowURL.get(delay)) {
                    // Example: key 3 posts the request to the main handler 3000 ms later, while
                    // key 0 calls followGet right away on the current thread.
                    if (delay > 0)
                        PekingApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("RepUrl", "run: delay=" + delay * 1000);
                                OKHttpClient.followGet(url, null);
                            }
                        }, delay * 1000);
                    else {
                        Log.d("RepUrl", "run:  no delay=" + delay);
                        OKHttpClient.followGet(url, null);
                    }
                }
            }
        }
    }

    /**
     * Skips the whole list when Utils.checkCollect(list, 0) returns false. Example: an entry
     * {"0":[A],"5":[B]} sends A now and B after 5000 ms.
     */
    protected void followUrl(List<String> list) {
        if (Utils.checkCollect(list, 0)) {
            for (final String s : list) {
                try {
                    JSONObject urlObject = new JSONObject(s);
                    // each key is a delay in seconds, its value an array of urls
                    Iterator<String> keys = urlObject.keys();
                    for (; keys.hasNext(); ) {
                        String key = keys.next();
                        // The 0 passed here is used as the delay when a key does not parse as a
                        // number, so those URLs are sent immediately.
                        final int delay = NumberUtils.parseInt(key, 0);
                        JSONArray urls = urlObject.optJSONArray(key);
                        // optJSONArray returns null when a key's value is not an array, so that
                        // key is skipped without failing the rest of the entry.
                        if (urls == null) continue;
                        for (int j = 0; j < urls.length(); j++) {
                            final String url = urls.getString(j);
                            // URLUtil.isNetworkUrl accepts only http and https URLs, so any other
                            // array item is dropped without a request.
                            if (URLUtil.isNetworkUrl(url)) {
                                if (delay > 0)
                                    PekingApplication.mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("RepUrl", "run: delay=" + delay * 1000 + "  url=" + url);
                                            OKHttpClient.followGet(url, null);
                                        }
                                    }, delay * 1000);
                                else {
                                    Log.d("RepUrl", "run:  no delay=" + delay);
                                    OKHttpClient.followGet(url, null);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("RepUrl", "run:  no delay  url1=" + s);
                    OKHttpClient.followGet(s, null);
                }
            }
        }
    }

    public void startDownloadFollow() {
        followUrl(downloadStartFollowURL);
    }

    public void finishDownloadFollow() {
        followUrl(downloadFinishFollowURL);
    }

    public void startInstallFollow() {
        followUrl(installStartFollowURL);
    }

    public void finishInstallFollow() {
        followUrl(installFinishFollowURL);
    }

    /**
     * Does nothing when downloadLink is null or empty. mHandler is handed unchanged to
     * OKHttpClient.downLoadApk.
     */
    public void startDownload(Context context, Handler mHandler) {
        Log.d("RepUrl", "startDownload: downloadLink=" + downloadLink);
        if (!TextUtils.isEmpty(downloadLink)) {
            // Off Wi-Fi the download waits for the dialog's confirm button. Cancel only dismisses
            // the dialog, so neither the download nor the download-start requests happen. The
            // context must be able to host a dialog, such as an Activity.
            if (!Utils.isWifiConnected()) {
                new AlertDialog.Builder(context).setMessage("当前非Wi-Fi环境,是否继续下载?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "开始下载");
                                OKHttpClient.downLoadApk(downloadLink, "downloadApp", mHandler);
                                startDownloadFollow();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                // On Wi-Fi the download starts straight away, and the toast and download-start
                // requests follow.
                OKHttpClient.downLoadApk(downloadLink, "downloadApp", mHandler);
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "开始下载");
                startDownloadFollow();
            }
        }
    }
}
