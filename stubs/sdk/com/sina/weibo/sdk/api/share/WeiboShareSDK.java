// Stand-in for the old Weibo SDK's share factory (com.sina.weibo.sdk 3.x). No Weibo service: a
// share request completes like a sign-in (SsoHandler), for the account of headline.weibo.uid, else is cancelled.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                new SsoHandler(activity, authInfo).authorize(listener);
                return true;
            }
        };
    }
}
