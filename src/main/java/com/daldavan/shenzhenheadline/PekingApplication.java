/*
 * Sets up process-wide services when the app starts and hands them out through static getters.
 * onCreate stores the instance and a main-thread handler, registers the WeChat and Weibo clients,
 * and builds the shared OkHttp client. It then starts the image loader, push, IM and
 * notification-click handling. A receiver registered at runtime turns each package-install
 * broadcast into a sticky EventBus event. Every static getter returns null until onCreate has run.
 */
package com.daldavan.shenzhenheadline;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.daldavan.shenzhenheadline.model.PackageAddEvent;
import com.daldavan.shenzhenheadline.receiver.NotificationClickEventReceiver;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class PekingApplication extends Application {

    private static final String WEIBO_KEY = "0000000000";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static Handler mainHandler;
    private static PekingApplication instance;
    private static IWXAPI iwxapi;
    private static AuthInfo weibo;
    private static IWeiboShareAPI weiboShare;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically so getPekingAppContext can serve code that has no Context of its own.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        iwxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_key));
        iwxapi.registerApp(getString(R.string.wechat_key));
        weibo = new AuthInfo(this, WEIBO_KEY, WEIBO_REDIRECT_URL, "all");
        weiboShare = WeiboShareSDK.createWeiboAPI(this, WEIBO_KEY);

        // -Dheadline.server=http://host:port sends every request of the app's client there, same path and query
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String server = System.getProperty("headline.server");
        if (server != null) {
            // HttpUrl.get throws IllegalArgumentException for a malformed value, which would abort
            // onCreate.
            final HttpUrl to = HttpUrl.get(server);
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build()));
        }
        // Registered before later OkHttpUtils calls so they go through this client and its
        // interceptor.
        OkHttpUtils.initClient(builder.build());

        PekingImageLoader.initImageLoader(this);
        JPushInterface.init(this);
        JMessageClient.init(this);
        new NotificationClickEventReceiver(this);

        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: URI, so the filter only matches once this scheme
        // is added.
        packageAdded.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PackageAddEvent event = new PackageAddEvent();
                // For an intent whose data is package:com.example.app, this yields
                // com.example.app.
                event.packageName = intent.getData().getSchemeSpecificPart();
                // Sticky, so a subscriber that registers later still receives the latest install.
                EventBus.getDefault().postSticky(event);
            }
        }, packageAdded);
    }

    public static Context getPekingAppContext() {
        return instance;
    }

    public static IWXAPI getIWXAPI() {
        return iwxapi;
    }

    public static AuthInfo getWeibo() {
        return weibo;
    }

    public static IWeiboShareAPI getWeiboShare() {
        return weiboShare;
    }
}
