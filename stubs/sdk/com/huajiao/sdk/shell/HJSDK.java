// Stand-in for the Huajiao live SDK's entry points (com.huajiao.sdk.shell.HJSDK). There is no live service here:
// login signs in as the partner's user, and a started live opens and closes its channel at once.
package com.huajiao.sdk.shell;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huajiao.sdk.hjbase.env.PartnerLoginCallback;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.AuthorBean;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.login.LoginListener;

public class HJSDK {

    private static final String TAG = "HJSDK";

    public static class Login {

        private static PartnerLoginCallback partnerLoginCallback;
        private static String userId;

        public static void setPartnerLoginCallback(PartnerLoginCallback callback) {
            partnerLoginCallback = callback;
        }

        public static void setLoginDialogWaitingStyle(int style) {
        }

        public static boolean isLogin() {
            return userId != null;
        }

        // Logs in with the partner's user id; without one, the partner is asked to log its user in first.
        public static void checkLogin(Activity activity, final LoginListener listener) {
            final PartnerLoginCallback partner = partnerLoginCallback;
            if (!TextUtils.isEmpty(partner.getPartnerId())) {
                login(partner, listener);
                return;
            }
            partner.onPartnerLoginRequest(activity, new PartnerResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result && !TextUtils.isEmpty(partner.getPartnerId())) {
                        login(partner, listener);
                    } else {
                        onFailure(-1, "partner login failed");
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    partner.onPartnerLoginFail(String.valueOf(code), msg);
                    listener.onLoginResult(code);
                }
            });
        }

        private static void login(PartnerLoginCallback partner, LoginListener listener) {
            userId = partner.getPartnerId();
            partner.onPartnerLoginSuccess(userId, partner.getPartnerToken(), userId);
            listener.onLoginResult(0);
        }
    }

    public static class UI {

        public static final int UI_GIFT_VIEW = 1;
        public static final int UI_POCKET_VIEW = 2;
        public static final int UI_SHARE_BUTTON = 3;
        public static final int UI_ACTIVITY_LABEL = 4;
        public static final int UI_RED_PACK_COMMENT = 5;
        public static final int UI_COMMENT_VIEW_IN_LIVEPLAY = 6;
        public static final int UI_FOLLOW_VIEW = 7;
        public static final int UI_AUDIENCE_LIST_VIEW = 8;
        public static final int UI_ANCHOR_VIEW = 9;
        public static final int UI_CLOSE_BTN = 10;
        public static final int UI_ClEAR_SCREEN_BTN = 11;
        public static final int UI_REPLAY_PLAY_CONTROL = 12;
        public static final int UI_REPLAY_FAVORITE_BTN = 13;

        public static void setViewShow(int view, boolean show) {
        }
    }

    public static class Square {

        public static void getFeedInfo(String liveId, PartnerResultCallback<FocusInfo> callback) {
            callback.onSuccess(new FocusInfo(liveId));
        }
    }

    public static class LivePlay {

        // No player here: the watch request is only logged.
        public static void watchLive(Activity activity, Bundle bundle) {
            Log.d(TAG, "watchLive " + bundle.getString("liveId"));
        }
    }

    public static class User {

        public static String getUserId() {
            return Login.userId;
        }

        public static void getUserInfo(Activity activity, String uid, PartnerResultCallback<AuthorBean> callback) {
            callback.onSuccess(new AuthorBean(uid));
        }
    }

    public static class Live {

        public static void startLive(Activity activity, String lat, String lng) {
            PartnerLiveMessageCallback callback = HJLiveSDK.getPartnerMessageCallback();
            if (callback != null) {
                PartnerInitInfo info = new PartnerInitInfo();
                info.relatedId = String.valueOf(System.currentTimeMillis());
                callback.onCreateLiveChannel(info, new PartnerMsgChannel());
                callback.onDestroyChannel();
            }
        }
    }
}
