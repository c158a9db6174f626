/*
 * Exercises the home screen's gold features: the daily check-in with its gift address form, the
 * luck card popup, and the money tab's ad tasks. home() goes from the splash into HomeActivity as
 * a logged-in user. gold() reads user 1001's gold from the test backend, so a test can compare the
 * value before and after an action. Popups are separate windows, so shown searches every window
 * root. withText and clickRow find and click list rows by their visible text, and MasterInviteTest
 * also uses withText.
 */
package com.daldavan.shenzhenheadline.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.CardPlayingActivity;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FeedBackActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.SelectAddressActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class HomeGoldTest extends BackendCase {

    private static HomeActivity home() throws Exception {
        prepareDevice();
        logIn();
        // The isFirst flag in the Peking_cache preferences is set to false before the splash is
        // built, so the splash sees it during setup.
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The HomeActivity the splash starts on its own becomes the screen under test.
        return next(HomeActivity.class);
    }

    private static long gold() {
        // The value is read fresh from the backend on each call, so it reflects any change the app
        // made in between.
        return backend.findUser("userId", "1001").get("integral").getAsLong();
    }

    /** The shown view with this id in any window (the popups are windows of their own). */
    static View shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Roots are searched in the order the window manager lists them. The first shown match
        // wins, and null means no window shows the view yet.
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    /** The seventh check-in brings gold and the gift, whose address form shows, picks and saves addresses; a second one is refused. */
    @Test
    public void checkInEarnsGoldAndTheGiftAddressIsPickedAndSaved() throws Exception {
        HomeActivity home = home();
        long before = gold();
        home.findViewById(R.id.ivActionRightOne).performClick();
        // The gift button sits in the check-in popup, a window of its own, so it is found through
        // shown.
        until(() -> shown(R.id.ctv_receive_present) != null);
        // One check-in adds 10 gold.
        assertEquals(before + 10, gold());
        home.findViewById(R.id.ivActionRightOne).performClick();
        assertEquals("今天已经签过到了,请明天再来!", toast());

        shown(R.id.ctv_receive_present).performClick();
        FeedBackActivity form = next(FeedBackActivity.class);
        EditText address = form.findViewById(R.id.etContent);
        // The form opens prefilled with the user's saved address.
        until(() -> address.getText().toString().equals("深圳市南山区科技园1号"));
        form.findViewById(R.id.tvRight).performClick();
        // The pick button starts the address list for a result. Robolectric does not start it, so
        // the test builds it from that intent and hands its result back by hand.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) select.findViewById(R.id.baseLayout)).getChildAt(0);
        // populateItems makes the ListView create its row views so that row 0 exists to be
        // clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The first saved address replaces the field's text.
        assertEquals("深圳市福田区深南大道2号", address.getText().toString());

        ((EditText) form.findViewById(R.id.etPhone)).setText("123");
        form.findViewById(R.id.ctv_submit_info).performClick();
        // A three-digit number fails the phone check.
        assertEquals("请输入正确的电话号码", toast());
        ((EditText) form.findViewById(R.id.etPhone)).setText("13800000001");
        address.setText("深圳市宝安区新安街道3号");
        form.findViewById(R.id.ctv_submit_info).performClick();
        until(() -> toastIs("提交成功"));
        JsonArray saved = backend.map("addresses").getAsJsonArray("1001");
        // The submitted address is the last entry of user 1001's address list in the backend.
        assertEquals("深圳市宝安区新安街道3号", saved.get(saved.size() - 1).getAsJsonObject().get("address").getAsString());
    }

    /** A card drawn in the luck popup brings gold and opens the card page with the points and link. */
    @Test
    public void aLuckCardOpensTheCardPageWithThePointsWon() throws Exception {
        HomeActivity home = home();
        long before = gold();
        home.findViewById(R.id.ivActionRightTwo).performClick();
        until(() -> shown(R.id.ivThree) != null);
        View card = shown(R.id.ivThree);
        // A press and a release 10 ms apart at the same point make up a tap on the card.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        CardPlayingActivity page = next(CardPlayingActivity.class);
        // The gold gained is the points won, which must lie between 10 and 100 inclusive and match
        // the number the card page shows.
        long point = gold() - before;
        assertTrue(point >= 10 && point <= 100);
        assertEquals("恭喜您获得" + point + "金币", ((TextView) page.findViewById(R.id.tv_card_point)).getText().toString());
        assertTrue(page.getIntent().getStringExtra("link").startsWith(backend.url() + "/new/cardPlay.php"));
        // The close button is looked up through shown, since it sits in the popup window.
        shown(R.id.iv_luck_close).performClick();
    }

    /** The money tab shows the disciple count and the ad tasks; a task opens its page. */
    @Test
    public void theMoneyTabListsTheAdTasksAndATaskOpensItsPage() throws Exception {
        HomeActivity home = home();
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // The check passes only once both the task label and the disciple count appear on the
        // money tab.
        until(() -> texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("下载体验", "2个")));
        clickRow(home.getWindow().getDecorView(), "试玩新游戏");
        WebActivity page = next(WebActivity.class);
        assertEquals(backend.url() + "/new/adtaskPan.php?task=1", page.getIntent().getStringExtra("link"));
    }

    /** Clicks the list row that shows this text. */
    static void clickRow(View root, String text) {
        // Climbs from the text view to the ancestor that is a direct child of the AdapterView,
        // because performItemClick takes the row view. The text must be shown inside such a list,
        // or the climb fails.
        View view = withText(root, text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // The adapter's own id for that position is passed, so the item listener gets the same
        // arguments as for a real tap.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The shown text view with this text. */
    static View withText(View view, String text) {
        // Hidden subtrees are never searched, because isShown is false for the children of a
        // hidden view too.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // Children are searched depth first in layout order, so the first match in that order is
        // returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
