/*
 * Drives the home screen in Robolectric against the backend of BackendCase, checking the news
 * lists, the video tab and the channel admin screen. home() prepares the device, sets the isFirst
 * preference, runs the splash and builds HomeActivity from the intent the splash starts; each test
 * begins there. page() reaches a tab's fragment view, while pull() and drag() send raw touch
 * sequences for refresh, load-more and grid reordering. The tests read both the screens and the
 * backend's recorded state.
 */
package com.daldavan.shenzhenheadline.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.ChannelAdminActivity;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import cn.jzvd.JZVideoPlayerStandard;

public class FeedTest extends BackendCase {

    static ActivityController<HomeActivity> home() throws Exception {
        prepareDevice();
        // The preference is written before SplashActivity is built, so the splash sees isFirst as
        // false during setup; only the intent the splash starts is kept.
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must hand the found intent back.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the lambda stores it in the
        // same step that tests it for null.
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeActivity.class, started[0]).setup();
    }

    static View page(ViewPager pager, int index) {
        // The cast assumes a FragmentPagerAdapter; getView is null until the fragment's view
        // exists, so callers ask only after the pager has shown it.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** A finger drawn over the view by dy pixels, as a pull down (dy > 0) or up (dy < 0). */
    private static void pull(View view, int dy) {
        // Touches at x 50 and half the height, moves 40 pixels in the sign of dy, then dy further,
        // and lifts there: for height 800 and dy 600 the y values are 400, 440, 1040, 1040; for dy
        // -600 they are 400, 360, -240, -240.
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + Integer.signum(dy) * 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + Integer.signum(dy) * 40 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + Integer.signum(dy) * 40 + dy, 0));
    }

    /** A channel tab shows its news; a pull brings new ones with a tip; scrolling to the end loads the next page. */
    @Test
    public void channelShowsItsNewsRefreshesWithATipAndLoadsTheNextPage() throws Exception {
        // Clears the backend's "served" entry before the home screen asks for news.
        backend.state.remove("served");
        HomeActivity home = home().get();
        ViewPager pager = home.findViewById(R.id.vpHome);
        View first = page(pager, 0);
        ListView firstList = first.findViewById(R.id.lv_news);
        // the recommended channel's list has the banner header above its news
        until(() -> firstList.getAdapter().getCount() == 1 + 10);
        // After this 600-pixel downward pull the count goes from 1 + 10 to 1 + 20: the banner
        // header stays and ten news join the ten shown.
        pull(first.findViewById(R.id.refresh_layout), 600);
        until(() -> texts(first.findViewById(R.id.tip_view)).contains("又为您推荐了10篇新内容"));
        assertEquals(1 + 20, firstList.getAdapter().getCount());

        pager.setCurrentItem(3);
        View hot = page(pager, 3);
        ListView hotList = hot.findViewById(R.id.lv_news);
        until(() -> hotList.getAdapter().getCount() == 10);
        assertTrue(texts(hotList).contains("深圳地铁新线路今日开通"));
        // Selecting row 9, the last of ten, and idling half a second puts the list at its end
        // before the upward pull; 10 becoming 14 means the next page added four.
        hotList.setSelection(9);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pull(hot.findViewById(R.id.refresh_layout), -600);
        until(() -> hotList.getAdapter().getCount() == 14);
    }

    /** Logged out, the second bottom tab is the video channel, whose rows hold a player for each video's link. */
    @Test
    public void videoTabRowsHoldThePlayerForTheVideoLink() throws Exception {
        HomeActivity home = home().get();
        ViewPager main = home.findViewById(R.id.vp_main);
        main.setCurrentItem(1);
        ListView list = page(main, 1).findViewById(R.id.lv_news);
        // Also waits for a laid-out child, since getChildAt(0) is null while the list has no child
        // views.
        until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
        JZVideoPlayerStandard player = list.getChildAt(0).findViewById(R.id.jc_video_player);
        assertEquals(backend.url() + "/video/v127.mp4", player.getCurrentUrl());
    }

    /**
     * from and to are child positions, so both items must be laid out. The idle runs callbacks
     * delayed up to a second after the press; event times 1100 and 1200 keep the move and lift
     * after it.
     */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
    }

    /** Channels added, removed and reordered in the channel screen are saved through setInterest and become the home tabs. */
    @Test
    public void channelAdminAddsRemovesAndReordersChannelsAndSavesThem() throws Exception {
        ActivityController<HomeActivity> home = home();
        home.get().findViewById(R.id.ivAddChannel).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChannelAdminActivity> admin = Robolectric.buildActivity(ChannelAdminActivity.class, started).setup();
        GridView mine = admin.get().findViewById(R.id.dgvRecommend);
        drag(mine, 3, 1);
        GridView others = (GridView) admin.get().findViewById(R.id.llChannel).findViewWithTag("新闻");
        // Fills the grid's child views so getChildAt(0) is not null.
        shadowOf(others).populateItems();
        // The children are refilled after each click, so the second click reaches whatever item is
        // first by then.
        for (int i = 0; i < 2; i++) {
            others.performItemClick(others.getChildAt(0), 0, 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(others).populateItems();
        }
        admin.get().findViewById(R.id.tvEditOrDel).performClick();
        shadowOf(mine).populateItems();
        mine.performItemClick(mine.getChildAt(4), 4, 4);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The save is checked only after the admin screen is paused, stopped and destroyed, and
        // the wait lets it reach the backend's interests map.
        admin.pause().stop().destroy();
        until(() -> backend.map("interests").has("device:860000000000001"));
        assertEquals("推荐,深圳,热点,视频,娱乐", backend.map("interests").get("device:860000000000001").getAsString());
        // Pausing and resuming home makes it show the saved channels; tabs before "免费" are left
        // out of the comparison.
        home.pause().resume();
        List<String> tabs = texts(home.get().findViewById(android.R.id.tabs));
        assertEquals("[免费, 赚钱, 深圳, 热点, 视频, 娱乐]", tabs.subList(tabs.indexOf("免费"), tabs.size()).toString());
    }
}
