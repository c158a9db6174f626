/*
 * Robolectric tests of the signed-in profile area against the BackendCase backend: the me tab's
 * name and balances, password change, settings and log out, feedback, and the message center.
 * device() runs prepareDevice and configured before each test, and each test then logs in. Most
 * tests reach the me tab through profile(), which starts the splash, builds HomeActivity from the
 * intent the splash starts, and returns the ProfileFragment's view. Tests that change user 1001 in
 * the backend write a value back at the end: cash 3500, or the MD5 of password 123456.
 */
package com.daldavan.shenzhenheadline.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.AboutUsActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FeedBackActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.MessageCenterActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyPasswordActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.SettingActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.TTPageActivity;
import com.daldavan.shenzhenheadline.ui.fragment.ProfileFragment;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class ProfileTest extends BackendCase {

    /**
     * This field is set by profile() and holds a controller only after profile() has run in the
     * current test. settingsAndLogOut uses it to pause and resume the home screen.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void device() throws Exception {
        prepareDevice();
        configured();
    }

    /** The "me" tab of the home screen, reached through the splash. */
    private View profile() {
        // isFirst is stored as false in the Peking_cache preferences before the splash starts. The
        // next activity started after that is taken as the home screen's intent.
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand back the intent it polled. The wait ends at
        // the first activity the application starts.
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup();
        // The first ProfileFragment among the support fragments supplies the view. If none is
        // attached after setup, the test fails with an AssertionError.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return f.getView();
        }
        throw new AssertionError("no profile tab");
    }

    /** The text a ticker shows (it draws it, holding it in its field). */
    private static String ticker(View parent, int id) {
        // The value comes from TickerView's private field named text, read by reflection. A
        // missing field or a failed access is rethrown as an AssertionError, so the test fails
        // plainly.
        try {
            Field text = TickerView.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(parent.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    /** View my profile: the tab shows getUinfoById's name, gold and cash. */
    @Test
    public void profileShowsTheUserAndBalances() throws Exception {
        logIn();
        // Cash 4200 set on user 1001 before the tab opens is expected to read 42.00元, which shows
        // it as hundredths: 4200 / 100 = 42.00.
        backend.findUser("userId", "1001").addProperty("cash", "4200");
        View me = profile();
        until(() -> "42.00元".equals(ticker(me, R.id.tick_cash)));
        assertTrue(texts(me).contains("深小头"));
        // Gold is not changed here, so 1200 is the backend's own value for user 1001.
        assertEquals("1200", ticker(me, R.id.tick_gold));
        // Cash is set to 3500 so that other tests reading this user see that value.
        backend.findUser("userId", "1001").addProperty("cash", "3500");
    }

    /** Change password: an empty or wrong old password is refused, the right one changes it. */
    @Test
    public void changePassword() throws Exception {
        logIn();
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // With every field empty, the empty-current-password toast is checked at once, with no
        // wait for the backend.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals("当前密码不得为空", toast());
        ((EditText) screen.findViewById(R.id.etNowPwd)).setText("111111");
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText("222222");
        ((EditText) screen.findViewById(R.id.etConfirmNewPwd)).setText("222222");
        screen.findViewById(R.id.btnConfirm).performClick();
        // 111111 is not user 1001's password, so the backend refuses it. On the retry, the new and
        // confirm fields keep the 222222 already typed.
        until(() -> toastIs("原密码错误"));
        ((EditText) screen.findViewById(R.id.etNowPwd)).setText("123456");
        screen.findViewById(R.id.btnConfirm).performClick();
        until(() -> toastIs("密码修改成功"));
        JsonObject user = backend.findUser("userId", "1001");
        // The backend holds the MD5 of the new password. The next line puts back the MD5 of 123456
        // so other tests can still log in with it.
        assertEquals(Utils.MD5("222222"), user.get("pwd").getAsString());
        user.addProperty("pwd", Utils.MD5("123456"));
    }

    /** Settings: the switch keeps its state, about, protocol and splash art open, log out shows the login entry. */
    @Test
    public void settingsAndLogOut() throws Exception {
        logIn();
        View me = profile();
        me.findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        // The first click turns traffic saving on. A second, freshly built SettingActivity then
        // turns it off, which shows the switch state is kept beyond the first screen.
        settings.findViewById(R.id.ssTraffic).performClick();
        assertTrue(toast().startsWith("开启省流量模式"));
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ssTraffic).performClick();
        assertTrue(toast().startsWith("关闭省流量模式"));
        settings.findViewById(R.id.llAboutUs).performClick();
        next(AboutUsActivity.class);
        settings.findViewById(R.id.llProtocol).performClick();
        next(WebActivity.class);
        settings.findViewById(R.id.llHeadLineFace).performClick();
        next(TTPageActivity.class);
        settings.findViewById(R.id.tv_login_out).performClick();
        // Log out needs a confirmation. btnRight in the latest dialog confirms it, after which no
        // account is stored and the settings screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertNull(PrefController.getAccount());
        assertTrue(settings.isFinishing());
        // Pausing and resuming the home screen is expected to refresh the me tab: the login entry
        // is shown and the user name is hidden.
        home.pause().resume();
        assertEquals(View.VISIBLE, me.findViewById(R.id.ctv_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.tv_user_name).getVisibility());
    }

    /** Feedback: an empty title is refused, a filled form is sent and kept by the stand-in. */
    @Test
    public void sendFeedback() throws Exception {
        logIn();
        View me = profile();
        me.findViewById(R.id.ll_help_feedback).performClick();
        FeedBackActivity feedback = next(FeedBackActivity.class);
        feedback.findViewById(R.id.ctv_submit_info).performClick();
        // An empty title is refused with a toast at once, before any request.
        assertEquals("请输入标题", toast());
        ((EditText) feedback.findViewById(R.id.etTitle)).setText("字太小");
        ((EditText) feedback.findViewById(R.id.etPhone)).setText("13800000001");
        ((EditText) feedback.findViewById(R.id.etContent)).setText("希望能调大字号");
        feedback.findViewById(R.id.ctv_submit_info).performClick();
        until(() -> toastIs("反馈成功"));
        // Only the first stored feedback entry is checked, so this relies on the feedback list
        // holding only this test's entry first.
        JsonObject kept = backend.list("feedback").get(0).getAsJsonObject();
        assertEquals("希望能调大字号", kept.get("content").getAsString());
    }

    /** Messages: the center lists the user's messages and those to all. */
    @Test
    public void messagesAreListed() throws Exception {
        logIn();
        View me = profile();
        me.findViewById(R.id.rl_message_center).performClick();
        MessageCenterActivity messages = next(MessageCenterActivity.class);
        // The test waits for the user's own message to be listed. The message addressed to all
        // users is then expected in the same list.
        until(() -> texts(messages.findViewById(R.id.lv_news)).contains("小南已拜您为师"));
        assertTrue(texts(messages.findViewById(R.id.lv_news)).contains("欢迎来到深圳头条"));
    }
}
