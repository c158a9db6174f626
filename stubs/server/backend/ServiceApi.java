// Backend stand-in: the city services (air quality, plate limits of the week, today's lunar date).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.icu.util.ChineseCalendar;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

final class ServiceApi {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAYS = {"初", "十", "廿", "三"};
    private static final String NUMBERS = "一二三四五六七八九十";
    private static final String WEEK = "一二三四五六日";

    private ServiceApi() {
    }

    static void register(final Backend b) {
        // the level and advice of the first band the reading falls under
        b.api("getPm25", r -> {
            JsonObject pm = b.state.getAsJsonObject("pm25");
            long value = pm.get("value").getAsLong();
            JsonObject body = new JsonObject();
            body.addProperty("pm25", String.valueOf(value));
            for (JsonElement e : pm.getAsJsonArray("levels")) {
                JsonArray level = e.getAsJsonArray();
                if (value <= level.get(0).getAsLong()) {
                    body.add("info", level.get(1));
                    body.add("step", level.get(2));
                    break;
                }
            }
            return body;
        });
        // this week's Monday to Friday, the plates of each day, today's weekday (1-5, "" at the weekend)
        b.api("getCarLimit", r -> {
            JsonObject limit = b.state.getAsJsonObject("carLimit");
            LocalDate today = LocalDate.now();
            LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
            ZoneId zone = ZoneId.systemDefault();
            JsonObject body = new JsonObject();
            body.add("bood", limit.get("bood"));
            body.addProperty("beginTime", String.valueOf(monday.atStartOfDay(zone).toEpochSecond()));
            body.addProperty("endTime", String.valueOf(monday.plusDays(4).atStartOfDay(zone).toEpochSecond()));
            body.add("info", limit.get("info"));
            int day = today.getDayOfWeek().getValue();
            body.addProperty("week", day <= 5 ? String.valueOf(day) : "");
            return body;
        });
        // the lunar date from the Chinese calendar; the day's dos and don'ts by its officer (day branch
        // counted from the month's branch)
        b.api("getCalendar", r -> {
            LocalDate today = LocalDate.now();
            ChineseCalendar lunar = new ChineseCalendar(Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            int cycle = lunar.get(ChineseCalendar.YEAR) - 1;
            int month = lunar.get(ChineseCalendar.MONTH);
            int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
            String dayName = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                    : DAYS[day / 10] + NUMBERS.charAt((day - 1) % 10);
            int dayBranch = Math.floorMod(today.toEpochDay() + 17, 12);
            JsonObject officer = b.state.getAsJsonArray("almanac").get(Math.floorMod(dayBranch - (month + 2), 12)).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("taday", today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日 星期"
                    + WEEK.charAt(today.getDayOfWeek().getValue() - 1));
            body.addProperty("calendar", "农历" + STEMS.charAt(cycle % 10) + BRANCHES.charAt(cycle % 12) + "年（"
                    + ANIMALS.charAt(cycle % 12) + "）" + (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                    + MONTHS[month] + "月" + dayName);
            body.add("should", officer.get("should"));
            body.add("avoid", officer.get("avoid"));
            return body;
        });
    }
}
