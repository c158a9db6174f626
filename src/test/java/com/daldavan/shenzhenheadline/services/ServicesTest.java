/*
 * Opens the air quality, plate limit and lunar calendar screens against the backend of
 * BackendCase, comparing what they show with fixed values or with the backend's own answer. open()
 * prepares the device and calls configured() before building each activity, and text() and words()
 * turn views and JSON into comparable strings.
 */
package com.daldavan.shenzhenheadline.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.server.AirQualityActivity;
import com.daldavan.shenzhenheadline.ui.activity.server.LimitActivity;
import com.daldavan.shenzhenheadline.ui.activity.server.LunarActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends BackendCase {

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        prepareDevice();
        configured();
        // setup() creates and resumes the activity, so both preparations must already have run.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The PM2.5 reading with the level and advice of its band. */
    @Test
    public void airQualityShowsTheReadingItsLevelAndAdvice() throws Exception {
        AirQualityActivity air = open(AirQualityActivity.class);
        // A reading of 42 must fall in the band whose level and advice are checked next.
        until(() -> text(air, R.id.tv_air_quality_pm25).equals("42"));
        assertEquals("良", text(air, R.id.tv_air_quality_info));
        assertEquals("可正常户外活动", text(air, R.id.tv_air_quality_step));
    }

    /** This week's Monday to Friday with each day's plates, today's row marked. */
    @Test
    public void limitListsTheWeeksPlatesAndMarksToday() throws Exception {
        LimitActivity limit = open(LimitActivity.class);
        ListView list = limit.findViewById(R.id.tv_limit_content);
        until(() -> list.getAdapter() != null);
        // getValue runs from 1 for Monday to 7 for Sunday, so going back value minus one days
        // gives this week's Monday: a Wednesday (3) goes back 2 days, a Sunday (7) back 6.
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        assertEquals(monday.format(day) + "-" + monday.plusDays(4).format(day), text(limit, R.id.tv_week_time));
        assertEquals(limit.getString(R.string.limit_last_number), text(limit, R.id.tv_limit_mood));
        // Creates the rows as child views so getChildAt can read them.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            rows.add(row.getText().toString());
            // Row i stands for weekday i + 1, so row 0 is marked only on a Monday; on Saturday and
            // Sunday every row must be text_black.
            int marked = limit.getColor(i + 1 == LocalDate.now().getDayOfWeek().getValue() ? R.color.tab_sel : R.color.text_black);
            assertEquals(marked, row.getCurrentTextColor());
        }
        assertEquals("[周一 1和6, 周二 2和7, 周三 3和8, 周四 4和9, 周五 5和0]", rows.toString());
    }

    /** Today's date, its lunar date and the day's dos and don'ts as the calendar answers them. */
    @Test
    public void lunarShowsTheLunarDateAndTheDaysDosAndDonts() throws Exception {
        // Asks the backend directly, so the expected values are whatever its answer holds; taday
        // is the key as the answer spells it.
        JsonObject day = new JsonParser().parse(post("getCalendar", "{}")).getAsJsonObject().getAsJsonObject("body");
        LunarActivity lunar = open(LunarActivity.class);
        until(() -> text(lunar, R.id.tv_today).length() > 0);
        assertEquals(day.get("taday").getAsString(), text(lunar, R.id.tv_today));
        assertEquals(day.get("calendar").getAsString(), text(lunar, R.id.tv_china_today));
        assertEquals(words(day, "should"), texts(lunar.findViewById(R.id.ll_should_event)).toString());
        assertEquals(words(day, "avoid"), texts(lunar.findViewById(R.id.ll_taboo_event)).toString());
    }

    /**
     * Lists the array under key as strings and uses List.toString, giving the "[a, b]" form that
     * texts(...).toString() is compared with.
     */
    private static String words(JsonObject day, String key) {
        List<String> words = new ArrayList<>();
        day.getAsJsonArray(key).forEach(e -> words.add(e.getAsString()));
        return words.toString();
    }
}
