// Backend stand-in: gold and cash (check-in, luck, ad tasks, disciples, banners, exchange, withdrawal,
// their logs) and the gift address.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class GoldApi {

    private GoldApi() {
    }

    static void register(final Backend b) {
        // once a day; every giftEvery-th check-in brings a gift (the app then asks for the address)
        b.api("checkIn2", r -> {
            JsonObject me = b.me(r);
            JsonObject rules = b.state.getAsJsonObject("rules");
            JsonObject checkIns = b.map("checkIns");
            String id = me.get("userId").getAsString();
            if (!checkIns.has(id)) checkIns.add(id, new JsonObject());
            JsonObject mine = checkIns.getAsJsonObject(id);
            String today = LocalDate.now().toString();
            if (mine.has("day") && today.equals(mine.get("day").getAsString())) {
                throw new Backend.Fail(3101, "今天已经签过到了,请明天再来!");
            }
            long count = mine.has("count") ? mine.get("count").getAsLong() + 1 : 1;
            mine.addProperty("day", today);
            mine.addProperty("count", count);
            int gold = rules.get("checkInGold").getAsInt();
            earn(b, me, "integral", gold, "每日签到");
            JsonObject body = new JsonObject();
            body.addProperty("is_gift", count % rules.get("giftEvery").getAsLong() == 0 ? "1" : "0");
            body.addProperty("cha", "签到成功,获得" + gold + unit(b));
            return body;
        });
        // one draw a day: luckMin..luckMax gold, and the card game's page
        b.api("getLucky", r -> {
            JsonObject me = b.me(r);
            JsonObject rules = b.state.getAsJsonObject("rules");
            String id = me.get("userId").getAsString();
            String today = LocalDate.now().toString();
            JsonElement last = b.map("lucky").get(id);
            if (last != null && today.equals(last.getAsString())) throw new Backend.Fail(3102, "今天已经抽过奖了,明天再来吧");
            b.map("lucky").addProperty(id, today);
            int min = rules.get("luckMin").getAsInt();
            int point = min + b.random.nextInt(rules.get("luckMax").getAsInt() - min + 1);
            earn(b, me, "integral", point, "幸运翻牌");
            JsonObject body = new JsonObject();
            body.addProperty("point", String.valueOf(point));
            body.addProperty("link", rules.get("luckLink").getAsString() + "?uid=" + id + "&point=" + point);
            return body;
        });
        // the disciples are the users whose teacher is the user's invite code
        b.api("getDevote", r -> {
            JsonObject me = b.me(r);
            long devote = 0;
            JsonArray students = students(b, me);
            for (JsonElement e : students) devote += e.getAsJsonObject().get("devote").getAsLong();
            JsonObject body = new JsonObject();
            body.addProperty("studentCon", students.size());
            body.addProperty("studentDevote", devote);
            return body;
        });
        b.api("getDevoteList", r -> {
            JsonObject me = b.me(r);
            long after = r.num("beginNum", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : students(b, me)) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsLong() <= after || list.size() >= r.num("amount", 10)) continue;
                JsonObject d = new JsonObject();
                d.add("stid", s.get("userId"));
                d.add("studentNick", s.get("userName"));
                d.add("studentHead", s.get("headPic"));
                d.addProperty("devote", s.get("devote").getAsString());
                d.add("lastTime", s.get("lastTime"));
                list.add(d);
            }
            JsonObject body = new JsonObject();
            body.add("list", list);
            return body;
        });
        b.api("adtaskList", r -> {
            long after = r.num("beginNum", 0);
            JsonArray infos = new JsonArray();
            for (JsonElement e : b.list("adTasks")) {
                if (e.getAsJsonObject().get("id").getAsLong() > after && infos.size() < r.num("amount", 10)) infos.add(e);
            }
            JsonObject body = new JsonObject();
            body.add("infos", infos);
            return body;
        });
        b.api("getPicList", r -> {
            JsonElement pics = b.map("banners").get(r.str("typeId"));
            JsonObject body = new JsonObject();
            body.add("pics", pics == null ? new JsonArray() : pics);
            return body;
        });
        // type 1: gold to cash, type 2: cash (cents) to gold, at goldPerCent gold a cent
        b.api("exchange", r -> {
            JsonObject me = b.me(r);
            long amount = r.num("amount", 0);
            long rate = b.state.getAsJsonObject("rules").get("goldPerCent").getAsLong();
            if (amount <= 0) throw new Backend.Fail(3103, "请输入兑换数!");
            if (r.num("type", 0) == 1) {
                if (amount % rate != 0) throw new Backend.Fail(3104, "请输入" + rate + "的倍数!");
                if (amount > me.get("integral").getAsLong()) throw new Backend.Fail(3105, "账户" + unit(b) + "不足!");
                earn(b, me, "integral", -amount, "兑换零钱");
                earn(b, me, "cash", amount / rate, unit(b) + "兑换");
            } else if (r.num("type", 0) == 2) {
                if (amount > me.get("cash").getAsLong()) throw new Backend.Fail(3106, "账户余额不足!");
                earn(b, me, "cash", -amount, "兑换" + unit(b));
                earn(b, me, "integral", amount * rate, "零钱兑换");
            } else {
                throw new Backend.Fail(3107, "兑换类型有误");
            }
            return new JsonObject();
        });
        // the amounts offered; those below masterAmount only for a gold master (masterStudents disciples)
        b.api("txRequest", r -> {
            JsonObject me = b.me(r);
            JsonObject rules = b.state.getAsJsonObject("rules");
            long amount = r.num("amount", 0);
            boolean offered = false;
            for (JsonElement e : rules.getAsJsonArray("withdraw")) offered |= e.getAsLong() == amount;
            if (!offered) throw new Backend.Fail(3108, "提现金额有误");
            if (amount > me.get("cash").getAsLong()) throw new Backend.Fail(3106, "账户余额不足!");
            if (amount < rules.get("masterAmount").getAsLong() && students(b, me).size() < rules.get("masterStudents").getAsInt()) {
                throw new Backend.Fail(3109, "金牌师傅才能提现该金额");
            }
            earn(b, me, "cash", -amount, "提现");
            JsonObject request = new JsonObject();
            request.addProperty("id", b.nextId());
            request.add("userId", me.get("userId"));
            request.addProperty("amount", amount);
            request.addProperty("time", Backend.now());
            b.list("withdrawals").add(request);
            return new JsonObject();
        });
        // type 1: income, 2: spending
        b.api("getCashLog", r -> log(b, r, "cashLog", r.str("type")));
        b.api("getIntegraLog", r -> log(b, r, "goldLog", null));
        // the latest address is the main one, the others are offered to pick
        b.api("getAddress", r -> {
            JsonElement mine = b.map("addresses").get(b.me(r).get("userId").getAsString());
            JsonArray list = mine == null ? new JsonArray() : mine.getAsJsonArray();
            JsonObject body = new JsonObject();
            JsonArray more = new JsonArray();
            for (int i = 0; i < list.size() - 1; i++) more.add(list.get(i));
            JsonObject main = list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject() : new JsonObject();
            for (String key : new String[]{"name", "phone", "address"}) body.addProperty(key, main.has(key) ? main.get(key).getAsString() : "");
            body.add("moreAddress", more);
            return body;
        });
        b.api("addAddress", r -> {
            String id = b.me(r).get("userId").getAsString();
            JsonObject addresses = b.map("addresses");
            if (!addresses.has(id)) addresses.add(id, new JsonArray());
            JsonArray list = addresses.getAsJsonArray(id);
            JsonObject address = new JsonObject();
            for (String key : new String[]{"name", "phone", "address"}) address.addProperty(key, r.str(key));
            list.remove(address);
            list.add(address);
            return new JsonObject();
        });
    }

    /** Adds to the user's gold (integral) or cash (cents; income also to sumcon) and writes the log. */
    static void earn(Backend b, JsonObject user, String kind, long amount, String info) {
        user.addProperty(kind, String.valueOf(user.get(kind).getAsLong() + amount));
        if ("cash".equals(kind) && amount > 0) user.addProperty("sumcon", user.get("sumcon").getAsLong() + amount);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", b.nextId());
        entry.add("userId", user.get("userId"));
        entry.addProperty("type", amount > 0 ? "1" : "2");
        entry.addProperty("amount", String.valueOf(amount));
        entry.addProperty("info", info);
        entry.addProperty("ctime", String.valueOf(Backend.now()));
        b.list("cash".equals(kind) ? "cashLog" : "goldLog").add(entry);
    }

    static JsonArray students(Backend b, JsonObject user) {
        JsonArray students = new JsonArray();
        for (JsonElement e : b.list("users")) {
            if (e.getAsJsonObject().get("teacher").getAsString().equals(user.get("uInvite").getAsString())) students.add(e);
        }
        return students;
    }

    private static String unit(Backend b) {
        return b.state.getAsJsonObject("config").get("inteName").getAsString();
    }

    /** The user's log entries (of a type), newest first, by id cursor. */
    private static JsonObject log(Backend b, Backend.Request r, String key, String type) throws Backend.Fail {
        String id = b.me(r).get("userId").getAsString();
        long before = r.num("beginNum", 0);
        JsonArray lists = new JsonArray();
        JsonArray all = b.list(key);
        for (int i = all.size() - 1; i >= 0 && lists.size() < r.num("amount", 10); i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            if (!e.get("userId").getAsString().equals(id) || type != null && !e.get("type").getAsString().equals(type)) continue;
            if (before > 0 && Long.parseLong(e.get("id").getAsString()) >= before) continue;
            lists.add(e);
        }
        JsonObject body = new JsonObject();
        body.add("lists", lists);
        return body;
    }
}
