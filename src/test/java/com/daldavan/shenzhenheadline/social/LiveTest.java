/*
 * Tests the live list: its rows, watching a live, booking and cancelling a preview, going live and
 * publishing a preview, each after loggedIn() from SocialCase. live() finds the newest entry in
 * the backend's lives list by one field, and menuItem() opens the corner popup and returns one of
 * its items. Results are checked in the backend's lives and bookings lists, the HJSDK log tag and
 * toasts.
 */
package com.daldavan.shenzhenheadline.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.LiveListActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class LiveTest extends SocialCase {

    /** The newest live entry whose key holds the value. */
    private static JsonObject live(String key, String value) {
        // Walks from the end so the last-added match wins; every entry must hold key, and null
        // comes back when none matches.
        for (int i = backend.list("lives").size() - 1; i >= 0; i--) {
            JsonObject live = backend.list("lives").get(i).getAsJsonObject();
            if (live.get(key).getAsString().equals(value)) return live;
        }
        return null;
    }

    /** The live menu of the list's corner button; returns its item. */
    private static View menuItem(LiveListActivity live, int id) {
        live.findViewById(R.id.iv_live).performClick();
        // The lookup uses the most recent popup window, so it must be the one the click just
        // showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The list shows the banner, a live, a replay and a preview; a live is watched; a preview is booked and cancelled. */
    @Test
    public void theListShowsLivesWatchesOneAndBooksAndCancelsAPreview() throws Exception {
        loggedIn();
        LiveListActivity live = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        ExpandableListView list = live.findViewById(R.id.lvZhiBoExpandable);
        until(() -> rows(list).containsAll(Arrays.asList("直播精彩不停", "深圳湾夜景直播", "美食探店回放", "马拉松赛前预告")));

        tap(list, "深圳湾夜景直播");
        // Watching is checked through the HJSDK log line naming hj-1002, not on screen.
        assertTrue(ShadowLog.getLogsForTag("HJSDK").stream().anyMatch(l -> l.msg.equals("watchLive hj-1002")));

        // The first tap books the preview and the row offers cancelling; the second opens a dialog
        // whose btnRight confirms, after which the booking is gone and the row offers booking
        // again.
        row(list, "马拉松赛前预告").findViewById(R.id.tv_zhibo_status).performClick();
        until(() -> backend.list("bookings").size() == 1 && rows(list).contains("取消预订"));
        row(list, "马拉松赛前预告").findViewById(R.id.tv_zhibo_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        until(() -> backend.list("bookings").size() == 0 && rows(list).contains("预订"));
    }

    /** Going live from the list's menu reports the live's start and its end. */
    @Test
    public void goingLiveReportsItsStartAndEnd() throws Exception {
        loggedIn();
        home();
        // Camera and audio are granted before the live list is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveListActivity live = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        menuItem(live, R.id.ll_open_live).performClick();
        // The newest entry with status 2 must belong to user 1001 and carry a non-empty endTime,
        // so both start and end were reported.
        until(() -> live("status", "2").get("userId").getAsString().equals("1001"));
        assertFalse(live("status", "2").get("endTime").getAsString().isEmpty());
    }

    /** A preview with a title, a time and an uploaded cover is published and shows in the list; an empty title is refused. */
    @Test
    public void aPreviewIsPublishedWithItsCoverAndShowsInTheList() throws Exception {
        loggedIn();
        LiveListActivity live = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        menuItem(live, R.id.ll_reserve_live).performClick();
        FragmentContainerActivity reserve = next(FragmentContainerActivity.class);
        reserve.findViewById(R.id.tv_reserve_submit).performClick();
        assertEquals("预告直播的标题不能为空", toast());

        ((EditText) reserve.findViewById(R.id.et_preview_title)).setText("周末骑行直播");
        reserve.findViewById(R.id.tv_preview_date).performClick();
        ((AbstractWheel) ShadowDialog.getLatestDialog().findViewById(R.id.wvvWheelThree_one)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        reserve.findViewById(R.id.tv_preview_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfrim).performClick();
        pickPicture(reserve, reserve.findViewById(R.id.iv_add_pic));
        // iv_show_add going GONE marks the cover as uploaded before the submit.
        until(() -> reserve.findViewById(R.id.iv_show_add).getVisibility() == View.GONE);
        reserve.findViewById(R.id.tv_reserve_submit).performClick();
        until(() -> toastIs("发布成功"));
        assertTrue(live("title", "周末骑行直播").get("cover").getAsString().contains("/img/up"));

        ExpandableListView list = Robolectric.buildActivity(LiveListActivity.class).setup().get().findViewById(R.id.lvZhiBoExpandable);
        until(() -> rows(list).contains("周末骑行直播"));
    }
}
