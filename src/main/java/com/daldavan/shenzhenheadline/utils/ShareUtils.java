/*
 * Shares articles and images to social apps and reports each outcome back to a registered WebView
 * page. oneKeyShare tags the link, stores it in sUrl and shows a dialog. Its Weibo choice loads a
 * picture on a background thread, then sendMultiMessage hands text and image to the Weibo SDK. Its
 * two other choices go through WXShare. Each Weibo result ends in js2ShareWeb(int), which runs a
 * page script built from the outcome flag, sUrl and mood[0], so js2ShareWeb(WebView) must register
 * the page first. shareImages instead writes bitmaps to JPEG files and sends them with an intent
 * to a chosen app.
 */
package com.daldavan.shenzhenheadline.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ShareUtils implements IWeiboHandler.Response {

    /**
     * Page that receives the share result; set by js2ShareWeb(WebView) and cleared after one
     * result is delivered, so each registration is used at most once.
     */
    public static WebView webView;
    /**
     * Code of the last chosen channel: 3 for Weibo, 1 and 2 for WXShare targets 0 and 1; it goes
     * into the page script and, after a Weibo success, into the share-status request.
     */
    public static final int[] mood = new int[1];
    /**
     * Last shared link with the tracking parameters added; read by the dialog listeners, the page
     * result script and the share-status request.
     */
    public static String sUrl;

    public static void oneKeyShare(final Context context, final String imgUrl, final String title, final String text, String url) {
        // An empty link is left as is; otherwise uid (the account's userId, or "0" with no
        // account), did and mood=wx are appended, so a link with query id=5 becomes
        // id=5&uid=0&did=<device id>&mood=wx when no one is signed in.
        if (!StringUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendQueryParameter("uid", PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId)
                    .appendQueryParameter("did", Utils.getDeviceId())
                    .appendQueryParameter("mood", "wx");
            url = builder.build().toString();
        }
        // The listeners below share the link of this call.
        sUrl = url;

        final Dialog dialog = DialogUtils.createShareDialog(context);
        dialog.show();

        dialog.findViewById(R.id.llWeiBo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Weibo text is title#<app name>APP#<link>, e.g. title News gives News#<app
                // name>APP#<link>; the image load starts its own thread, so this returns before
                // the share is sent.
                getBitMapFromUrl(context, TextUtils.concat(title, "#", context.getString(R.string.app_name), "APP#", sUrl).toString(), imgUrl);
                mood[0] = 3;
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.llWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXShare.wechatShare(0, sUrl, title, text, imgUrl);
                mood[0] = 1;
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.llWeChatMoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXShare.wechatShare(1, sUrl, title, text, imgUrl);
                mood[0] = 2;
                dialog.dismiss();
            }
        });

    }

    /**
     * Registers the page that js2ShareWeb(int) will call after the next share finishes.
     */
    public static void js2ShareWeb(WebView webView) {
        ShareUtils.webView = webView;
    }

    /**
     * 分享后
     *
     * @param flag 0：失败或取消
     *             1：成功
     */
    public static void js2ShareWeb(int flag) {
        try {
            // The script comes from the upload_share_result resource formatted with flag, sUrl and
            // mood[0] in that order, so its placeholders must accept an int, a string and an int.
            String url = PekingApplication.getPekingAppContext().getString(R.string.upload_share_result, flag, sUrl, mood[0]);
            // evaluateJavascript exists from KITKAT on; older versions run the script by loading
            // it as a URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(url, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            } else {
                webView.loadUrl(url);
            }
            // Clearing the page makes later results no-ops: the next call throws a
            // NullPointerException on the null WebView, which the catch below logs.
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread so the network read stays off the caller's thread; sendMultiMessage is
     * therefore called from that background thread.
     */
    private static void getBitMapFromUrl(final Context context, final String title, final String imgUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                HttpURLConnection urlConnection = null;
                try {
                    Bitmap bitmap;
                    // With no image URL the app's launcher icon is shared instead.
                    if (StringUtils.isEmpty(imgUrl)) {
                        bitmap = BitmapUtils.drawableToBitmap(ViewUtils.getAppIcon(context, context.getPackageName()));
                    } else {
                        URL url = new URL(imgUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        inputStream = urlConnection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    Bitmap res = BitmapUtils.zoomBitmap(bitmap);
                    sendMultiMessage(context, title, res);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bitmap icon = BitmapUtils.drawableToBitmap(ViewUtils.getAppIcon(context, context.getPackageName()));
                    sendMultiMessage(context, title, icon);
                } finally {
                    // Closing the stream and disconnecting happen on every path, including the
                    // fallback.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Wraps the text and optional bitmap into one Weibo message and sends it with the stored
     * access token, reporting each outcome to the page.
     */
    private static void sendMultiMessage(Context context, String title, Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = title;
        weiboMessage.textObject = textObject;
        // A null bitmap sends a text-only message.
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        // With no saved token an empty string is sent.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        try {
            // The cast requires that context is an Activity. Any other kind throws, and the catch
            // below logs it and tells the page that the share failed.
            PekingApplication.getWeiboShare().sendRequest((Activity) context, request, PekingApplication.getWeibo(), token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    js2ShareWeb(0);
                }

                @Override
                public void onComplete(Bundle bundle) {
                    try {
                        // On success the page is told first, then the link and channel are posted
                        // to the share-status endpoint with ignored responses, and last the token
                        // returned in the bundle replaces the stored one.
                        Body body = new Body();
                        body.put("link", sUrl);
                        body.put("mood", mood[0]);
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功！");
                        js2ShareWeb(1);
                        OKHttpClient.doPost("https://api.example/new/share_statu.php", new BaseModel(body), new PekingStringCallBack() {
                            @Override
                            public void onError(Exception e, int code) {

                            }

                            @Override
                            public void onSuccess(String response, int code) {
                            }
                        }, 0);
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(context, newToken);
                    } catch (Exception e) {
                        // Any exception in these steps reports failure to the page.
                        js2ShareWeb(0);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    js2ShareWeb(0);
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "取消分享！");
                }
            });
        } catch (Exception e) {
            // The failure report is posted to the main thread because this method may run on the
            // background thread started by getBitMapFromUrl, and WebView calls belong on the UI
            // thread.
            PekingApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    js2ShareWeb(0);
                }
            });
            e.printStackTrace();
        }
    }


    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    js2ShareWeb(1);
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功！");
                    break;
                case 1:
                    js2ShareWeb(0);
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "取消分享！");
                    break;
                case 2:
                    js2ShareWeb(0);
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败！");
                    break;
            }
        }
    }

    /**
     * 多张图片分享
     *
     * @param type    1:微信好友 2.朋友圈 3.QQ好友 4.QQ空间 5.腾讯微博 6.新浪微博
     * @param bm      图片数组，目前微博只分享一张图片
     */
    public static boolean shareImages(Context context, String content, int type, @NonNull Bitmap... bm) {
        // Returns false with a toast when the target's package is missing; a type outside 1 to 6
        // passes every check.
        try {
            if ((type == 1 || type == 2) && !Utils.checkInstallation(context, "com.tencent.mm")) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未安装微信");
                return false;
            }
            if (type == 3 && !Utils.checkInstallation(context, "com.tencent.mm")) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未安装微信");
                return false;
            }
            if (type == 4 && !Utils.checkInstallation(context, "com.qzone")) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未安装QQ");
                return false;
            }
            if (type == 5 && !Utils.checkInstallation(context, "com.tencent.WBlog")) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未安装微博");
                return false;
            }

            if (type == 6 && !Utils.checkInstallation(context, "com.sina.weibo")) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未安装新浪微博");
                return false;
            }

            Intent intent = new Intent();
            ComponentName comp = null;
            // Types 1 to 5 name an explicit activity; any type outside 1 to 6 leaves comp null, so
            // the intent is resolved by action and MIME type alone.
            switch (type) {
                case 1:
                    comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                    break;
                case 2:
                    comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    break;
                case 3:
                    comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    break;
                case 4:
                    comp = new ComponentName("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity");
                    break;
                case 5:
                    comp = new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.intentproxy.TencentWeiboIntent");
                    break;
                case 6:
                    // This route sends only the first bitmap; an empty array throws here and the
                    // outer catch returns false.
                    sendMultiMessage(context, content, bm[0]);
                    return true;
            }
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putExtra("Kdescription", content);
            // setFlags replaces any earlier flags and lets the receiver read the attached URIs.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_SUBJECT, content);
            intent.putExtra(Intent.EXTRA_TEXT, content);

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < bm.length; i++) {
                File saveFile;
                // Files go to the app's external files directory, or to the external storage root
                // when that is unavailable.
                File savedir = context.getExternalFilesDir(null);
                if (savedir == null || savedir.getAbsolutePath().equals("")) {
                    savedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                }

                // Names are indexed, e.g. 0screen_shot.jpg and 1screen_shot.jpg for two bitmaps,
                // so a later share overwrites earlier files of the same index.
                saveFile = new File(savedir, i + "screen_shot" + ".jpg");
                saveFile.deleteOnExit();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(saveFile);
                    // JPEG at quality 75; if the file cannot be opened the method returns false,
                    // and a failing close reaches the outer catch, which also returns false.
                    bm[i].compress(Bitmap.CompressFormat.JPEG, 75, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (out != null) out.close();
                }
                // Before N a file URI is passed; from N on, file URIs handed to other apps are
                // refused, so the image is inserted into MediaStore and its content URI used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    imageUris.add(Uri.fromFile(saveFile));
                else {
                    imageUris.add(Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            saveFile.getAbsolutePath(), "screen_shot.jpg", null)));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            // An Activity context starts the target with request code 1000; any other context uses
            // plain startActivity.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 1000);
            } else {
                context.startActivity(intent);
            }
            // After launch a toast with the custom_toast layout is shown; true means the intent
            // was sent, not that sharing finished.
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.custom_toast, null);
            toast.setView(view);
            toast.show();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
