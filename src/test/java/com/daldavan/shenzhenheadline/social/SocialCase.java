package com.daldavan.shenzhenheadline.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The social screens' tests: lists are read as a screen tall enough for all their rows shows them. */
public abstract class SocialCase extends BackendCase {

    /** The texts of a list's rows, laid out. */
    static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.addAll(texts(list.getChildAt(i)));
        return texts;
    }

    /** Whether a row shows a text that holds this one. */
    static boolean shows(ListView list, String text) {
        return rows(list).stream().anyMatch(t -> t.contains(text));
    }

    /** The row that shows a text that holds this one. */
    static View row(ListView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Taps the row that shows the text. */
    static void tap(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The app started on a phone (config stored) and user 1001 logged in. */
    static UserModel loggedIn() throws IOException {
        prepareDevice();
        configured();
        return logIn();
    }

    /** The home screen, reached from the splash screen as on a later launch. */
    static HomeActivity home() {
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(HomeActivity.class);
    }

    /** User 1001 logged in, in the IM service too, as the app's IM login leaves it. */
    static UserModel logInWithIm() throws IOException {
        UserModel user = loggedIn();
        until(() -> JMessageClient.getMyInfo() != null && "深小头".equals(JMessageClient.getMyInfo().getNickname()));
        return user;
    }

    /** Runs the action as another user of the IM service (his own phone), then the app's user logs back in. */
    static void asImUser(String userId, String nickname, Runnable action) {
        String name = "sztt" + userId;
        JMessageClient.register(name, "pw" + userId, null);
        JMessageClient.login(name, "pw" + userId, null);
        UserInfo me = JMessageClient.getMyInfo();
        me.setNickname(nickname);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, me, null);
        action.run();
        UserModel.BodyBean user = PrefController.getAccount().getBody();
        JMessageClient.login("sztt" + user.userId, Utils.MD5(user.regTime + user.userId), null);
    }

    /** Adds a picture as a user does: the add tile, "from the album", and the picked picture coming back. */
    static void pickPicture(Activity activity, View add) throws IOException {
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoosePic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), "album.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
