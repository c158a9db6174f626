/*
 * Robolectric tests of the my-collections screen. Items are first collected through the backend's
 * setCollect call, then CollectActivity is opened and its tabs and edit mode are driven. Removal
 * takes a click on tvRight to enter edit mode, checks on the rows, and a second click to delete.
 * The tests then check both the visible list and the backend's collects store. shown() yields a
 * list's text only while the list and its parent are visible, so a list on a hidden tab never
 * matches.
 */
package com.daldavan.shenzhenheadline.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.profile.CollectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CollectTest extends BackendCase {

    /** My collections list the collected news, events and posts, and remove a checked event. */
    @Test
    public void collectionsListEachKindAndRemoveACheckedEvent() throws Exception {
        logIn();
        // infoIds 101, 202 and 302 are collected under types 1, 2 and 3, each with optMood 1. The
        // titles the test waits for are the ones the backend holds for these ids.
        post("setCollect", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"101\"}");
        post("setCollect", "{\"type\":\"2\",\"optMood\":1,\"infoId\":\"202\"}");
        post("setCollect", "{\"type\":\"3\",\"optMood\":1,\"infoId\":\"302\"}");
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class).putExtra("fromActivity", "我的")).setup().get();
        ListView list = collect.findViewById(R.id.lvCollect);
        // The first tab is already showing, so the title for 101 has to appear without switching
        // tabs.
        until(() -> shown(list).contains("深圳地铁新线路今日开通"));

        collect.findViewById(R.id.rbDiscolse).performClick();
        until(() -> shown(list).contains("深圳湾的日落"));

        collect.findViewById(R.id.rbActive).performClick();
        until(() -> shown(list).contains("城市徒步挑战赛"));
        TextView edit = collect.findViewById(R.id.tvRight);
        // The first click on tvRight enters edit mode and changes its label to 删除. The second
        // click deletes the checked rows.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        // populateItems lays out the rows, so that getChildAt(0) exists before its checkbox is
        // clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.cb_info).performClick();
        edit.performClick();
        TextView empty = collect.findViewById(R.id.tvEmpty);
        until(() -> !shown(list).contains("城市徒步挑战赛"));
        // With its only event removed, the event tab shows its empty text. Item 302, collected
        // under another type, must stay in the backend.
        assertEquals("您还没有收藏过活动", empty.getText().toString());
        assertFalse(backend.list("collects").toString().contains("\"infoId\":\"202\""));
        assertTrue(backend.list("collects").toString().contains("\"infoId\":\"302\""));
    }

    /** Two checked news removed together both leave the collections. */
    @Test
    public void twoCheckedNewsAreBothRemoved() throws Exception {
        logIn();
        post("setCollect", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"103\"}");
        post("setCollect", "{\"type\":\"1\",\"optMood\":1,\"infoId\":\"104\"}");
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class).putExtra("fromActivity", "我的")).setup().get();
        ListView list = collect.findViewById(R.id.lvCollect);
        until(() -> shown(list).contains("全市推进老旧小区改造") && shown(list).contains("暴雨预警：今夜有强降雨"));
        TextView edit = collect.findViewById(R.id.tvRight);
        edit.performClick();
        shadowOf(list).populateItems();
        // Only rows whose text matches one of the two titles get their cb_news box clicked, so the
        // order of the rows does not matter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().matches(".*(老旧小区|暴雨预警).*")) {
                list.getChildAt(i).findViewById(R.id.cb_news).performClick();
            }
        }
        edit.performClick();
        until(() -> !shown(list).contains("全市推进老旧小区改造") && !shown(list).contains("暴雨预警：今夜有强降雨"));
        // The pattern 10[34] matches both infoId 103 and 104, so the assertion fails if either one
        // is still collected.
        assertFalse(backend.list("collects").toString().matches(".*\"infoId\":\"10[34]\".*"));
    }

    /**
     * The rows are laid out first, so the text covers every adapter row. The result is empty when
     * the list or its direct parent is not VISIBLE, as on a tab that has been switched away.
     */
    static String shown(ListView list) {
        shadowOf(list).populateItems();
        return list.getVisibility() == View.VISIBLE && ((View) list.getParent()).getVisibility() == View.VISIBLE
                ? texts(list).toString() : "";
    }
}
