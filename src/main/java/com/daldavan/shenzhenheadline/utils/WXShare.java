/*
 * Shares a web page to WeChat with a thumbnail taken from a file URL, a network URL or, as
 * fallback, the app's launcher icon. The public wechatShare stores the share fields and resolves
 * the thumbnail; the private wechatShare(Bitmap) builds the request from those fields and sends it
 * through the app's IWXAPI. File images are decoded on the calling thread, network images on a new
 * thread, so a send can happen after the public method has returned.
 */
package com.daldavan.shenzhenheadline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXShare {

    private static String shareWebPager;

    private static String shareDesc;

    private static int shareFlag = 0;

    private static String shareTitle;

    /**
     * 微信分享
     *
     * @param flag 分享方式  WXSceneSession-》0（分享给好友）      WXSceneTimeline-》1（分享到朋友圈）
     * @param link 所分享的H5网站
     * @param img  分享的图标
     */
    public static synchronized void wechatShare(int flag, String link, String title, String desc, String img) {
        // Share parameters are stored in static fields and read when the bitmap is ready; a network
        // fetch keeps its own copy and restores it under the class lock before sending.
        System.out.println("link=====================================>> " + link);
        shareFlag = flag;
        shareWebPager = link;
        shareTitle = title;
        shareDesc = desc;
        getBitMapFromUrl(img);
    }

    /**
     * Reads all four static fields, so they must hold this share's values at the moment of the
     * call.
     */
    private static void wechatShare(Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWebPager;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, so two sends in the same
        // millisecond share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any flag other than 0, not only 1, selects the timeline.
        req.scene = (shareFlag == 0) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        PekingApplication.getIWXAPI().sendReq(req);
    }

    private static void getBitMapFromUrl(String uri) {
        // A file: URL is decoded through the ContentResolver and scaled by BitmapUtils.zoomBitmap;
        // an IOException sends the launcher icon instead.
        if (URLUtil.isFileUrl(uri)) {
            try {
                wechatShare(BitmapUtils.zoomBitmap(MediaStore.Images.Media.getBitmap(
                                PekingApplication.getPekingAppContext().getContentResolver(),
                                Uri.parse(uri)))
                );
            } catch (IOException e) {
                e.printStackTrace();
                shareDefaultBitmap();
            }
        } else if (URLUtil.isNetworkUrl(uri)) {
            // Snapshot taken before the thread starts, because another wechatShare call may
            // overwrite the fields while the download runs.
            final int flag = shareFlag;
            final String link = shareWebPager;
            final String title = shareTitle;
            final String desc = shareDesc;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(uri);
                        conn = (HttpURLConnection) url.openConnection();
                        inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapUtils.zoomBitmap(BitmapFactory.decodeStream(inputStream));
                        // The class lock is the one the public method holds, so no other share can
                        // change the fields between the restore and the send.
                        synchronized (WXShare.class) {
                            restoreShare(flag, link, title, desc);
                            wechatShare(bitmap);
                        }
                    } catch (Exception e) {
                        // Any failure to download or decode still sends the share, with the
                        // launcher icon as thumbnail.
                        e.printStackTrace();
                        synchronized (WXShare.class) {
                            restoreShare(flag, link, title, desc);
                            shareDefaultBitmap();
                        }
                    } finally {
                        // The stream and connection are released whether or not the send
                        // succeeded.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        } else {
            // Null, empty and other non-file, non-network strings share with the launcher icon.
            shareDefaultBitmap();
        }
    }

    private static void restoreShare(int flag, String link, String title, String desc) {
        shareFlag = flag;
        shareWebPager = link;
        shareTitle = title;
        shareDesc = desc;
    }

    private static void shareDefaultBitmap() {
        wechatShare(BitmapUtils.zoomBitmap(BitmapFactory.decodeResource(
                        PekingApplication.getPekingAppContext().getResources(),
                        R.mipmap.ic_launcher)
                )
        );
    }
}
