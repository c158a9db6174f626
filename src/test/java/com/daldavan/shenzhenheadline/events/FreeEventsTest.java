/*
 * Robolectric test of the free-events tab of the home screen, reached through the splash without
 * logging in. titles() reads tv_active_title from each laid-out list row and skips rows that have
 * none, such as the row holding the banner gallery. The test checks the hot list and the banner,
 * switches to the ended list and back, then filters with the area wheel and the time wheel of the
 * filter dialog.
 */
package com.daldavan.shenzhenheadline.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FreeEventsTest extends BackendCase {

    /** The titles the event list shows, top down. */
    static List<String> titles(ListView list) {
        // The rows have to be laid out first, or getChildCount would find none.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_active_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The free tab shows the banner and the hot and ended events; the area and time wheels filter the list. */
    @Test
    public void freeTabShowsBannerAndListsAndFiltersByAreaAndTime() {
        prepareDevice();
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = next(HomeActivity.class);
        ((ViewGroup) home.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        ListView list = home.findViewById(R.id.lvFree);
        until(() -> titles(list).size() == 3);
        assertEquals("[周末亲子烘焙课, 摄影大师课, 城市徒步挑战赛]", titles(list).toString());
        ViewPager banner = list.findViewById(R.id.vp_active_gallery);
        // The banner adapter is expected to report 3 + 2 pages, that is three banner items plus
        // two more, once it is filled.
        until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 + 2);

        home.findViewById(R.id.tv_active_finish).performClick();
        until(() -> titles(list).toString().equals("[春季读书会]"));
        home.findViewById(R.id.tv_active_hot).performClick();
        until(() -> titles(list).size() == 3);

        home.findViewById(R.id.iv_active_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((AbstractWheel) filter.findViewById(R.id.wvvWheel_one)).setCurrentItem(1);
        filter.findViewById(R.id.tvConfrim).performClick();
        until(() -> titles(list).toString().equals("[城市徒步挑战赛]"));

        home.findViewById(R.id.iv_active_filter).performClick();
        // The dialog object from the first opening is used again. tvReset clears the area choice
        // before the time wheel is set, so the expected result comes from the time filter alone.
        filter.findViewById(R.id.tvReset).performClick();
        AbstractWheel time = filter.findViewById(R.id.wvvWheel_two);
        time.setCurrentItem(1);
        // Time wheel item 1 is 一天内, and with it only 摄影大师课 is expected.
        assertEquals("一天内", time.getViewAdapter().getItemText(1).toString());
        filter.findViewById(R.id.tvConfrim).performClick();
        until(() -> titles(list).toString().equals("[摄影大师课]"));
    }
}
