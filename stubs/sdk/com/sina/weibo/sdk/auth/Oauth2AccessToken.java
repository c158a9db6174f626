// Stand-in for the old Weibo SDK's access token (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
