// Stand-in for the old Weibo SDK's token store (com.sina.weibo.sdk 3.x), kept in SharedPreferences.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFS = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("access_token")) return null;
        return new Oauth2AccessToken(sp.getString("uid", ""), sp.getString("access_token", ""), sp.getLong("expires_time", 0));
    }
}
