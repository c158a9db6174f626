/*
 * Robolectric tests of an event's full sign-up form and the payment flow that can follow it.
 * form() opens the detail through EventDetailTest.open, clicks its join bar and waits for the
 * first RecyclerView row. row and input reach rows by adapter position. The first test fills in
 * the answers, picks a sex from a wheel dialog and a picture returned as an activity result, then
 * checks the stored join and the upload. The second test wraps the WeChat API in a proxy that
 * records pay requests, then feeds back a cancelled payment through WXPayEntryActivity.
 */
package com.daldavan.shenzhenheadline.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.PayDemoActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A 360 by 1280 dp screen keeps the form rows laid out, so findViewByPosition can find rows up to
 * position 4.
 */
@Config(qualifiers = "w360dp-h1280dp")
public class SignUpFormTest extends BackendCase {

    /** The sign-up form of an event, opened from its detail's join bar. */
    static FragmentContainerActivity form(String id) {
        EventDetailTest.open(id).findViewById(R.id.rl_join_active).performClick();
        FragmentContainerActivity form = next(FragmentContainerActivity.class);
        until(() -> row(form, 0) != null);
        return form;
    }

    static View row(Activity form, int position) {
        // findViewByPosition returns null for a position that is not laid out, so form() waits
        // until row 0 exists.
        return ((RecyclerView) form.findViewById(R.id.rv_input_list)).getLayoutManager().findViewByPosition(position);
    }

    static TextView input(Activity form, int position) {
        return row(form, position).findViewById(R.id.tv_item_input);
    }

    /** The form refuses an empty required field, takes the sex from its wheel and a picked picture, uploads it and joins. */
    @Test
    public void formRefusesAnEmptyRequiredFieldThenSendsAnswersAndUploadedPicture() throws Exception {
        logIn();
        FragmentContainerActivity form = form("202");
        // The name row, position 0, is left empty at first so that the required-field check fires.
        // Phone, sex and the free text row, positions 1 to 3, are filled first.
        input(form, 1).setText("13900000001");
        input(form, 2).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbstractWheel) wheel.findViewById(R.id.wvWheel)).setCurrentItem(1);
        wheel.findViewById(R.id.tvWheelConfrim).performClick();
        until(() -> "男".equals(input(form, 2).getText().toString()));
        input(form, 3).setText("飞毛腿");
        form.findViewById(R.id.tv_information_submit).performClick();
        // Submitting with the name empty is refused with the required-field toast for 姓名.
        until(() -> toastIs("姓名为必填项目,不能为空!"));
        input(form, 0).setText("张三");

        RecyclerView pics = row(form, 4).findViewById(R.id.rv_input_pics);
        // Clicking the first upload tile opens a chooser dialog. tvChoosePic starts an activity
        // for result, and that intent is taken back so it can be answered.
        pics.getLayoutManager().findViewByPosition(0).findViewById(R.id.ivUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoosePic).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The content URI is registered with Robolectric's content resolver to return the decoded
        // bytes. The result intent carries that URI, so the form reads the picture through the
        // resolver.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picture list is expected to hold two items once the picked picture is added.
        until(() -> pics.getAdapter().getItemCount() == 2);

        form.findViewById(R.id.tv_information_submit).performClick();
        until(() -> toastIs("报名成功"));
        JsonObject info = null;
        // All joins are scanned for actId 202, and the last match wins.
        for (JsonElement join : backend.list("joins")) {
            if ("202".equals(join.getAsJsonObject().get("actId").getAsString())) info = join.getAsJsonObject().getAsJsonObject("joinInfo");
        }
        // The answers are stored in joinInfo under keys that differ from the row positions. The
        // name is under 0, the sex under 4, the free field under exp1, and the picture URL under
        // 14.
        assertEquals("张三", info.get("0").getAsString());
        assertEquals("男", info.get("4").getAsString());
        assertEquals("飞毛腿", info.get("exp1").getAsString());
        String url = info.get("14").getAsString();
        // The URL lies under the backend's /img/up path. Its last path segment is the key into
        // backend.uploads, and the stored bytes must be as long as the picked ones.
        assertTrue(url.startsWith(backend.url() + "/img/up"));
        assertEquals(png.length, backend.uploads.get(url.substring(url.lastIndexOf('/') + 1)).length);
        assertTrue(form.isFinishing());
    }

    /** An event with fees goes on to the pay screen; WeChat gets the pay request, and its cancel leaves the order unpaid. */
    @Test
    public void payingHandsThePrepayToWeChatAndACancelledPaymentLeavesTheOrderUnpaid() throws Exception {
        logIn();
        // The real IWXAPI is kept, then PekingApplication's static iwxapi field is replaced by a
        // proxy. The proxy records each sendReq argument as a PayReq and passes every call on to
        // the real object.
        IWXAPI wechat = PekingApplication.getIWXAPI();
        List<PayReq> sent = new ArrayList<>();
        Field api = PekingApplication.class.getDeclaredField("iwxapi");
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if ("sendReq".equals(method.getName())) sent.add((PayReq) args[0]);
            return method.invoke(wechat, args);
        }));

        FragmentContainerActivity form = form("203");
        input(form, 0).setText("李四");
        input(form, 1).setText("13900000002");
        form.findViewById(R.id.tv_information_submit).performClick();
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // Submitting the form for event 203 starts the pay screen. Its intent is polled and used
        // to build PayDemoActivity.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<PayDemoActivity> payScreen = Robolectric.buildActivity(PayDemoActivity.class, started[0]).setup();
        PayDemoActivity pay = payScreen.get();
        assertEquals("摄影大师课", ((TextView) pay.findViewById(R.id.tv_pay_info)).getText().toString());
        LinearLayout fees = pay.findViewById(R.id.ll_pay_info_group);
        assertEquals("单人票", ((TextView) fees.getChildAt(0).findViewById(R.id.tv_pay_fee_info)).getText().toString());
        // The first fee row reads 单人票 at 99.0元. The click on row 1 then picks a different fee
        // before going on.
        assertEquals("99.0元", ((TextView) fees.getChildAt(0).findViewById(R.id.tv_pay_fee)).getText().toString());

        fees.getChildAt(1).performClick();
        pay.findViewById(R.id.ctv_pay_go_next).performClick();
        until(() -> sent.size() == 1);
        JsonObject order = backend.list("orders").get(backend.list("orders").size() - 1).getAsJsonObject();
        assertEquals("203", order.get("actId").getAsString());
        assertEquals(order.get("prepayid").getAsString(), sent.get(0).prepayId);
        // The newest order is for event 203, records fee 16800, and its prepayid matches the one
        // handed to WeChat.
        assertEquals("16800", order.get("fee").getAsString());

        // The pay screen is paused while WeChat's reply is delivered and resumed after it.
        payScreen.pause();
        // The reply is a PayResp with the user-cancel code and the same prepayId. It is written
        // into a bundle with the token extra, then sent to WXPayEntryActivity in this package.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = sent.get(0).prepayId;
        Bundle bundle = new Bundle();
        cancelled.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = app.getPackageName();
        reply.targetClassName = WXPayEntryActivity.class.getName();
        reply.content = "weixin://sendresp?appid=wx_app_id";
        reply.bundle = bundle;
        MMessageActV2.send(app, reply);
        WXPayEntryActivity result = next(WXPayEntryActivity.class);
        // The entry activity finishes and returns the cancel code as its result.
        assertTrue(result.isFinishing());
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, shadowOf(result).getResultCode());

        payScreen.resume();
        // After the cancel, the pay screen stays open and the order read earlier is still marked
        // unpaid.
        assertFalse(pay.isFinishing());
        assertFalse(order.get("paid").getAsBoolean());
    }
}
