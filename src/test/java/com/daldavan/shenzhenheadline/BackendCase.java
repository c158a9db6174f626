package com.daldavan.shenzhenheadline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.model.ChannelConfigModel;
import com.daldavan.shenzhenheadline.ui.activity.CommentActivity;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;

import cn.jpush.im.android.StandInService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs the app under Robolectric against the backend stand-in, which the setting headline.server names. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start(0);
        System.setProperty("headline.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("headline.server");
    }

    /** Each test is a new start of the app: the singletons a process keeps begin empty again. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        for (String[] field : new String[][]{{"com.daldavan.shenzhenheadline.utils.PrefController", "account"},
                {"com.daldavan.shenzhenheadline.utils.PrefController", "configModel"},
                {"com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage", "manage"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.daldavan.shenzhenheadline.http.utils.RequestHeaderUtils", "head"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        StandInService.reset();
    }

    /** Sends a request to the backend stand-in as the app does, with the stored user in its head. */
    public static String post(String name, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/new/" + name + ".php").openConnection();
        c.setDoOutput(true);
        UserModel user = PrefController.getAccount();
        String head = "{\"userId\":\"" + (user == null ? "0" : user.getBody().userId) + "\",\"deviceId\":\"860000000000001\"}";
        c.getOutputStream().write(("{\"head\":" + head + ",\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user 1001 logged in, as the login screen leaves the app: the answered account stored. */
    public static UserModel logIn() throws IOException {
        UserModel user = GsonUtil.fromJson(post("login", "{\"mobile\":\"13800000001\",\"password\":\""
                + Utils.MD5("123456") + "\"}"), UserModel.class);
        PrefController.storageAccount(user);
        return user;
    }

    /** The config and channels stored, as the splash screen leaves them. */
    public static void configured() throws IOException {
        ChannelConfigModel config = GsonUtil.fromJson(post("getConfig", "{}"), ChannelConfigModel.class);
        PrefController.storageConfig(config);
        config.getBody().initChannel();
        Utils.initChannel(post("getInterest", "{}"));
    }

    /** Lets the main thread run, its clock going on, until the condition holds (answers come from the network). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A phone with its IMEI, and the permissions the app asks for at start, granted as a user grants them. */
    public static void prepareDevice() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Waits for the screen that the app starts next and brings it up. */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Once the comment list shows the text, opens its first comment's replies and writes a reply there. */
    public static void replyToTheFirst(ListView comments, String shown, String reply) {
        until(() -> texts(comments).contains(shown));
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        ListView replies = next(CommentActivity.class).findViewById(R.id.lvComment);
        until(() -> texts(replies).contains("暂无回复"));
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etComment)).setText(reply);
        dialog.findViewById(R.id.btnSend).performClick();
    }

    /** The text of the last toast the app showed (ToastCtrl's own view or a plain text toast), empty while none has been shown. */
    public static String toast() {
        Toast latest = ShadowToast.getLatestToast();
        if (latest == null) return "";
        return latest.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) latest.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Whether the last toast shows this text (false while none has been shown). */
    public static boolean toastIs(String text) {
        return text.equals(toast());
    }

    /** The texts a screen shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
