/*
 * Robolectric tests of the login screen's account flows against the BackendCase backend: password
 * login, registration and password reset by an SMS code that is released only after a picture
 * code, and WeChat and Weibo login. open builds a LoginActivity after prepareDevice and
 * configured. set fills a field by view id. smsCode chains a code request through typeImgCode and
 * then reads the code the backend recorded for that phone. Most tests end by waiting for
 * PrefController to hold an account and then check the stored user and the backend's user record.
 */
package com.daldavan.shenzhenheadline.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.LoginActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends BackendCase {

    /**
     * prepareDevice and configured run before the activity is built, so it starts with that setup
     * already in place. setup() then takes it through creation to a resumed, visible state.
     */
    private static LoginActivity open() throws Exception {
        prepareDevice();
        configured();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }


    /**
     * The view found by id is cast to EditText, so the id must name an EditText on the screen
     * currently shown.
     */
    private static void set(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Types the picture code the stand-in showed in the verification dialog and confirms it. */
    private static void typeImgCode() {
        // The wait ends only when the latest dialog exists, holds the verification image view, and
        // that view carries a BitmapDrawable. This keeps the code from being typed before the
        // picture has loaded.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_verification) != null
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_verification)).getDrawable() instanceof BitmapDrawable);
        // The expected code is looked up in the backend's imgCodes map under this device's id from
        // Utils.getDeviceId.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_verification)).setText(backend.map("imgCodes").get(Utils.getDeviceId()).getAsString());
        dialog.findViewById(R.id.btnRight).performClick();
    }

    /**
     * The phone goes into the registration phone field, not the login one. Waiting for the sent
     * toast before reading smsCodes makes sure the backend has stored the code for that phone.
     */
    private static String smsCode(LoginActivity login, String phone) {
        set(login, R.id.etPhoneNumReg, phone);
        login.findViewById(R.id.ctv_request_code).performClick();
        typeImgCode();
        until(() -> toastIs("验证码已发送"));
        return backend.map("smsCodes").get(phone).getAsString();
    }

    /** Log in: an empty phone and a wrong password are refused, the right one stores the user. */
    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        LoginActivity login = open();
        // With no phone typed, the wrong-phone toast is checked at once, without until, so this
        // refusal happens before any backend call.
        login.findViewById(R.id.ctv_login).performClick();
        assertEquals("请输入正确的手机号", toast());
        set(login, R.id.etPhoneNum, "13800000001");
        set(login, R.id.etPwd, "000000");
        login.findViewById(R.id.ctv_login).performClick();
        // A wrong password is refused by the backend's answer, which is why this check waits
        // instead of reading the toast directly.
        until(() -> toastIs("手机号或密码错误"));
        set(login, R.id.etPwd, "123456");
        login.findViewById(R.id.ctv_login).performClick();
        // A successful login stores the account in PrefController and finishes the activity. The
        // expected name is the one the backend holds for 13800000001.
        until(() -> PrefController.getAccount() != null);
        assertEquals("深小头", PrefController.getAccount().getBody().userName);
        assertTrue(login.isFinishing());
    }

    /** Register: the SMS code got through the picture code; a wrong one is refused, the right one logs the new user in. */
    @Test
    public void registerWithTheSmsCode() throws Exception {
        LoginActivity login = open();
        // tv_go_register switches the screen to registration, which uses its own fields:
        // etUserName, etPwdReg, etPhoneNumReg and etRegCode.
        login.findViewById(R.id.tv_go_register).performClick();
        set(login, R.id.etUserName, "新用户");
        set(login, R.id.etPwdReg, "abcdef");
        String code = smsCode(login, "13900000009");
        set(login, R.id.etRegCode, "000000");
        login.findViewById(R.id.ctv_login).performClick();
        until(() -> toastIs("短信验证码错误"));
        set(login, R.id.etRegCode, code);
        login.findViewById(R.id.ctv_login).performClick();
        until(() -> PrefController.getAccount() != null);
        assertEquals("新用户", PrefController.getAccount().getBody().userName);
        // The backend stores the password as Utils.MD5 of the plain text, so the stored value is
        // compared with the hash of abcdef.
        assertEquals(Utils.MD5("abcdef"), backend.findUser("mobile", "13900000009").get("pwd").getAsString());
    }

    /** Reset password: after takeBack the new password logs in and the old one no longer does. */
    @Test
    public void resetPassword() throws Exception {
        LoginActivity login = open();
        // tv_reset_pwd switches to reset mode, which reuses the registration phone, password and
        // code fields and adds a repeated-password field.
        login.findViewById(R.id.tv_reset_pwd).performClick();
        set(login, R.id.etPwdReg, "654321");
        set(login, R.id.etPwdRegAgain, "654321");
        set(login, R.id.etRegCode, smsCode(login, "13800001003"));
        login.findViewById(R.id.ctv_login).performClick();
        until(() -> toastIs("修改成功"));
        // After the reset, tv_go_register leads back to the password fields. There the old
        // password 123456 must fail and 654321 must log in as user 1003.
        login.findViewById(R.id.tv_go_register).performClick();
        set(login, R.id.etPhoneNum, "13800001003");
        set(login, R.id.etPwd, "123456");
        login.findViewById(R.id.ctv_login).performClick();
        until(() -> toastIs("手机号或密码错误"));
        set(login, R.id.etPwd, "654321");
        login.findViewById(R.id.ctv_login).performClick();
        until(() -> PrefController.getAccount() != null);
        assertEquals("1003", PrefController.getAccount().getBody().userId);
    }

    /** WeChat login: WeChat's auth response brings a new WeChat user in through the picture code. */
    @Test
    public void weChatLogin() throws Exception {
        // No LoginActivity is opened here, because the flow starts from WeChat's reply.
        prepareDevice();
        configured();
        // The auth response carries code wxcode1 and state wx_login. toBundle writes it into the
        // bundle that the SDK's message channel carries.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode1";
        resp.state = "wx_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The context passed to send reports its package as com.tencent.mm, so the message is sent
        // as if from the WeChat app. What results is an activity start recorded by Robolectric.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The recorded intent gets the token extra and is then used to build WXEntryActivity.
        Intent fromWeChat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // A new WeChat user has to pass the picture code before the account is made. Afterwards
        // the stored user's weichatid is expected to be union-wx1.
        typeImgCode();
        until(() -> PrefController.getAccount() != null);
        assertEquals("微信新人", PrefController.getAccount().getBody().userName);
        assertEquals("union-wx1", backend.findUser("userId", PrefController.getAccount().getBody().userId).get("weichatid").getAsString());
        assertTrue(entry.isFinishing());
    }

    /** Weibo login: the authorized account is read from users/show and registered through the picture code. */
    @Test
    public void weiboLogin() throws Exception {
        LoginActivity login = open();
        // The Weibo uid 5001 is supplied as a system property while the login runs. finally clears
        // it even when a click or wait fails, so later tests in the same JVM never see it.
        System.setProperty("headline.weibo.uid", "5001");
        try {
            login.findViewById(R.id.llSina).performClick();
            typeImgCode();
            until(() -> PrefController.getAccount() != null);
        } finally {
            System.clearProperty("headline.weibo.uid");
        }
        assertEquals("微博网友", PrefController.getAccount().getBody().userName);
        // The registered user's microblog field must hold the uid that was set.
        assertEquals("5001", backend.findUser("userId", PrefController.getAccount().getBody().userId).get("microblog").getAsString());
    }
}
