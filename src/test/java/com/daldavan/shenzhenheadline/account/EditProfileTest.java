/*
 * Tests editing the logged-in user's own profile screen: nickname, sex, introduction, interests,
 * education, birthday and avatar. Each test checks that the change reaches both the backend's user
 * record and the account stored in PrefController. Every test starts from a configured, logged-in
 * app with FragmentContainerActivity opened on the profile. The tests then tap a row, edit in the
 * screen or dialog it opens, and wait with `until` for the network round trip to finish.
 */
package com.daldavan.shenzhenheadline.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyProfileInfoActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyProfileInterestActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

public class EditProfileTest extends BackendCase {

    private ActivityController<FragmentContainerActivity> info;

    /** The own profile screen (ProfileFragment's avatar opens it), logged in as 1001. */
    @Before
    public void openMyProfile() throws Exception {
        // The device, config and login must be in place before the profile screen is built,
        // because the screen reads the stored account when it opens.
        prepareDevice();
        configured();
        logIn();
        info = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent().putExtra("title_type", 5).putExtra("fromActivity", "我的")).setup();
    }


    /**
     * Taps a profile row and waits for the screen it starts. `next` fails if a different activity
     * opens.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        info.get().findViewById(row).performClick();
        return next(screen);
    }

    /** Edit my profile: nickname (an empty one refused), sex, introduction and interests are saved and shown. */
    @Test
    public void editNicknameSexIntroductionAndInterests() {
        // `me` is the backend's record for user 1001. The assertions at the end read it after all
        // four edits.
        JsonObject me = backend.findUser("userId", "1001");
        ModifyProfileInfoActivity name = open(R.id.llNickname, ModifyProfileInfoActivity.class);
        ((EditText) name.findViewById(R.id.etNickname)).setText("");
        // An empty nickname is refused at once with a toast, so no wait is needed before checking
        // it.
        name.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入姓名", toast());
        ((EditText) name.findViewById(R.id.etNickname)).setText("头条新人");
        name.findViewById(R.id.tvRight).performClick();
        // Saving finishes the edit screen only after the server answers. The wait covers both that
        // and the updated stored account.
        until(() -> name.isFinishing() && "头条新人".equals(PrefController.getAccount().getBody().userName));

        ModifyProfileInfoActivity sex = open(R.id.llSex, ModifyProfileInfoActivity.class);
        // Choosing a sex saves immediately, with no confirm button, and stores "2" for this
        // choice.
        sex.findViewById(R.id.llGirl).performClick();
        until(() -> sex.isFinishing() && "2".equals(PrefController.getAccount().getBody().sex));

        ModifyProfileInfoActivity intro = open(R.id.llIntroduce, ModifyProfileInfoActivity.class);
        ((EditText) intro.findViewById(R.id.etIntroduce)).setText("爱看深圳新闻");
        intro.findViewById(R.id.tvRight).performClick();
        until(() -> intro.isFinishing() && "爱看深圳新闻".equals(PrefController.getAccount().getBody().info));

        ModifyProfileInterestActivity interests = open(R.id.ll_interest, ModifyProfileInterestActivity.class);
        ListView list = findList(interests);
        // The list's rows are laid out first so that child 1 exists to be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        interests.findViewById(R.id.tvRight).performClick();
        until(interests::isFinishing);

        // Pausing and resuming makes the profile screen redraw from the stored account, so the new
        // values show up in its texts.
        info.pause().resume();
        assertEquals("头条新人", me.get("userName").getAsString());
        assertEquals("爱看深圳新闻", me.get("info").getAsString());
        assertEquals("2", me.get("sex").getAsString());
        assertTrue(me.get("interest").getAsString().contains("旅游"));
        assertTrue(texts(info.get().getWindow().getDecorView()).containsAll(Arrays.asList("头条新人", "女", "爱看深圳新闻")));
    }

    /** Edit my profile: an education picked on the wheel is saved, and a 31 February birthday is saved as the month's last day. */
    @Test
    public void educationAndABirthdayPastTheMonthsEndAreSaved() {
        JsonObject me = backend.findUser("userId", "1001");
        info.get().findViewById(R.id.ll_edu).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((AbstractWheel) wheel.findViewById(R.id.wvWheel)).setCurrentItem(3);
        wheel.findViewById(R.id.tvWheelConfrim).performClick();
        until(() -> "硕士".equals(me.get("education").getAsString())
                && "硕士".equals(PrefController.getAccount().getBody().education));

        info.get().findViewById(R.id.llBornDay).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((AbstractWheel) date.findViewById(R.id.wvvWheelThree_one)).setCurrentItem(2000 - 1900);
        ((AbstractWheel) date.findViewById(R.id.wvvWheelThree_two)).setCurrentItem(Calendar.FEBRUARY);
        ((AbstractWheel) date.findViewById(R.id.wvvWheelThree_three)).setCurrentItem(31 - 1);
        date.findViewById(R.id.tv_confirm).performClick();
        Calendar born = Calendar.getInstance();
        // The wait lasts until the stored birthday differs from its earlier value, meaning the
        // save has reached the backend.
        until(() -> !"631152000".equals(me.get("birthday").getAsString()));
        // The backend keeps the birthday in seconds, so it is multiplied by 1000 to get the
        // milliseconds Calendar expects.
        born.setTimeInMillis(me.get("birthday").getAsLong() * 1000);
        assertEquals(Calendar.FEBRUARY, born.get(Calendar.MONTH));
        // February 2000 has 29 days, so the chosen 31st must be saved as the 29th.
        assertEquals(29, born.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Searches breadth-first and returns the first ListView in level order. It fails when the
     * screen has no list.
     */
    private static ListView findList(Activity activity) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof ListView) return (ListView) v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no list");
    }

    /** Edit my avatar: a picked picture is compressed, uploaded as the avatar and kept by the profile. */
    @Test
    public void pickAndUploadANewAvatar() throws Exception {
        File picture = new File(info.get().getCacheDir(), "picked.jpg");
        // The picture is 1600 × 1600, with a seeded random colour on every fourth pixel in both
        // directions. Saved as JPEG at quality 100, it is a large, repeatable file that the
        // upload's compression must shrink.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 1600; y += 4) {
            for (int x = 0; x < 1600; x += 4) bitmap.setPixel(x, y, random.nextInt());
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        info.get().findViewById(R.id.llAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoosePic).performClick();
        ShadowActivity shadow = shadowOf(info.get());
        // Choosing a picture in the avatar dialog must start an ACTION_PICK request. receiveResult
        // then returns the file's URI, as a gallery would.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JsonObject me = backend.findUser("userId", "1001");
        // The wait first checks that the backend has an uploaded image URL as the avatar, then
        // that the stored account has caught up with the same URL.
        until(() -> me.get("headPic").getAsString().startsWith(backend.url() + "/img/up"));
        until(() -> me.get("headPic").getAsString().equals(PrefController.getAccount().getBody().headPic));
        JsonObject upload = backend.list("uploads").get(0).getAsJsonObject();
        // The uploaded body must be smaller than the picked file, which shows it was compressed
        // before sending.
        assertTrue(upload.get("size").getAsInt() < picture.length());
    }
}
