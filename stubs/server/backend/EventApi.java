// Backend stand-in: free events (banner, lists, sign-up, orders before payment) and the collections.
// Nothing pays here: an order stays unpaid until something sets its "paid".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

final class EventApi {

    private EventApi() {
    }

    static void register(final Backend b) {
        // the banner: the events not yet ended
        b.api("getActiveShow", r -> {
            JsonArray pics = new JsonArray();
            for (JsonObject e : events(b, r, 1, "全部", "5")) {
                JsonObject pic = new JsonObject();
                pic.add("id", e.get("activeId"));
                pic.add("picurl", e.get("activePic"));
                pic.add("title", e.get("activeTitle"));
                pic.add("link", e.get("detailLink"));
                pic.addProperty("openClass", "2");
                pics.add(pic);
            }
            JsonObject body = new JsonObject();
            body.add("pics", pics);
            return body;
        });
        // mood 1 hot (not ended), 2 going on, 3 ended; area "全部" or the event's area; sTime 5 all, else the start
        // (before or after now) within a day (1), 1 to 7 days (2), 7 to 30 days (3) or further (4); newest start first, by start-time cursor
        b.api("getActiveList", r -> {
            long before = r.num("beginNum", 0);
            JsonArray actives = new JsonArray();
            for (JsonObject e : events(b, r, (int) r.num("mood", 1), r.str("area"), r.str("sTime"))) {
                if (before > 0 && e.get("activeBeginTime").getAsLong() >= before || actives.size() >= r.num("amount", 10)) continue;
                actives.add(e);
            }
            JsonObject body = new JsonObject();
            body.add("actives", actives);
            return body;
        });
        // what the user signed up with before, else the user's own phone
        b.api("checkjoin", r -> {
            JsonObject me = b.me(r);
            JsonObject join = join(b, me.get("userId").getAsString(), r.str("actId"));
            JsonObject body = new JsonObject();
            body.addProperty("mobile", join != null ? join.get("mobile").getAsString() : me.get("mobile").getAsString());
            body.addProperty("email", join != null ? join.get("email").getAsString() : "");
            body.addProperty("addr", join != null ? join.get("addr").getAsString() : "");
            return body;
        });
        // once per user and event; an event with fees makes an order to pay (answered again while unpaid)
        b.api("activeJoin", r -> {
            JsonObject me = b.me(r);
            String userId = me.get("userId").getAsString();
            JsonObject event = NewsApi.find(b.list("events"), "activeId", r.str("actId"));
            if (event == null) throw new Backend.Fail(4004, "活动不存在");
            if ("1".equals(event.get("noSub").getAsString())) throw new Backend.Fail(4001, "该活动无需报名");
            if (event.get("activeCloseTime").getAsLong() < Backend.now()) throw new Backend.Fail(4002, "报名已结束");
            JsonObject join = join(b, userId, r.str("actId"));
            JsonObject order = join == null ? null : NewsApi.find(b.list("orders"), "orderid", join.get("orderid").getAsString());
            if (join != null && (order == null || order.get("paid").getAsBoolean())) throw new Backend.Fail(4003, "您已经报过名了");
            if (join == null) {
                join = new JsonObject();
                join.addProperty("id", b.nextId());
                join.addProperty("actId", r.str("actId"));
                join.addProperty("userId", userId);
                join.addProperty("mobile", r.str("mobile"));
                join.addProperty("email", r.str("eMail"));
                join.addProperty("addr", r.str("addr"));
                if (r.body.has("joinInfo") && r.body.get("joinInfo").isJsonObject()) {
                    JsonObject info = r.body.getAsJsonObject("joinInfo");
                    join.add("joinInfo", info);
                    if (info.has("1")) join.add("mobile", info.get("1"));
                    if (info.has("10")) join.add("email", info.get("10"));
                }
                join.addProperty("time", Backend.now());
                join.addProperty("orderid", "");
                if (event.getAsJsonArray("fee").size() > 0) {
                    order = new JsonObject();
                    order.addProperty("orderid", "HD" + b.nextId());
                    order.addProperty("actId", r.str("actId"));
                    order.addProperty("userId", userId);
                    order.addProperty("paid", false);
                    b.list("orders").add(order);
                    join.add("orderid", order.get("orderid"));
                }
                b.list("joins").add(join);
            }
            JsonObject body = new JsonObject();
            body.addProperty("needPay", order == null ? 0 : 1);
            body.add("orderid", join.get("orderid"));
            body.add("product_name", event.get("activeTitle"));
            body.add("product_introduce", event.get("content"));
            body.add("product_fee", event.get("fee"));
            return body;
        });
        // 4009: the order is paid
        b.api("order_check", r -> {
            JsonObject order = NewsApi.find(b.list("orders"), "orderid", r.str("orderid"));
            if (order == null) throw new Backend.Fail(4004, "订单不存在");
            if (order.get("paid").getAsBoolean()) throw new Backend.Fail(4009, "订单已支付");
            JsonObject body = new JsonObject();
            body.add("orderid", order.get("orderid"));
            body.addProperty("paid", 0);
            return body;
        });
        // the prepay data WeChat's pay request carries, for one of the event's fees
        b.api("order_beforepay", r -> {
            b.me(r);
            JsonObject order = NewsApi.find(b.list("orders"), "orderid", r.str("orderid"));
            if (order == null) throw new Backend.Fail(4004, "订单不存在");
            if (order.get("paid").getAsBoolean()) throw new Backend.Fail(4009, "订单已支付");
            if (r.num("type", 0) != 1) throw new Backend.Fail(4005, "暂不支持该支付方式");
            JsonObject event = NewsApi.find(b.list("events"), "activeId", order.get("actId").getAsString());
            boolean known = false;
            for (JsonElement e : event.getAsJsonArray("fee")) known |= e.getAsJsonObject().get("fee").getAsString().equals(r.str("fee"));
            if (!known) throw new Backend.Fail(4006, "支付金额有误");
            JsonObject body = new JsonObject();
            body.add("partnerid", b.state.getAsJsonObject("rules").get("wxPartnerId"));
            body.addProperty("prepayid", "wx" + b.nextId() + order.get("orderid").getAsString());
            body.addProperty("package", "Sign=WXPay");
            body.addProperty("noncestr", Long.toHexString(b.random.nextLong()));
            body.addProperty("timestamp", String.valueOf(Backend.now()));
            // The sign here is the uppercase MD5 hex of the body's JSON text, with no merchant
            // key. WeChat Pay instead signs the parameters sorted by name as key=value pairs
            // joined with &, followed by the merchant's API key, so this sign does not follow
            // WeChat's scheme.
            body.addProperty("sign", md5(body.toString()));
            order.addProperty("fee", r.str("fee"));
            order.addProperty("fee_info", r.str("fee_info"));
            order.add("prepayid", body.get("prepayid"));
            return body;
        });
        // type 1 news, 2 events, 3 posts, in the shape the app renames per type; newest collected first, by time cursor
        b.api("getCollectList", r -> {
            String me = b.me(r).get("userId").getAsString();
            String type = r.str("type");
            long before = r.num("beginNum", 0);
            JsonArray lists = new JsonArray();
            JsonArray all = b.list("collects");
            for (int i = all.size() - 1; i >= 0 && lists.size() < r.num("amount", 10); i--) {
                JsonObject c = all.get(i).getAsJsonObject();
                if (!c.get("userId").getAsString().equals(me) || !c.get("type").getAsString().equals(type)) continue;
                if (before > 0 && c.get("cTime").getAsLong() >= before) continue;
                JsonObject item = NewsApi.item(b, type, c.get("infoId").getAsString());
                if (item == null) continue;
                JsonObject shown = new JsonObject();
                shown.add("id", c.get("infoId"));
                shown.add("cTime", c.get("cTime"));
                shown.addProperty("collect", 1);
                shown.addProperty("visit", item.get("visit").getAsLong());
                shown.addProperty("comment", String.valueOf(NewsApi.comments(b, c.get("infoId").getAsString(), null)));
                shown.addProperty("openClass", type);
                if ("1".equals(type)) {
                    shown.add("title", item.get("newsTitle"));
                    shown.add("picurl", item.get("newsPic"));
                    shown.add("detailLink", item.get("detailLink"));
                    shown.add("content", item.get("finalContent"));
                    shown.add("isVideo", item.get("isVideo"));
                } else if ("2".equals(type)) {
                    shown.add("title", item.get("activeTitle"));
                    shown.add("picurl", item.get("picurl"));
                    shown.add("activePic", item.get("activePic"));
                    shown.add("detailLink", item.get("detailLink"));
                    shown.add("content", item.get("content"));
                    shown.add("beginTime", item.get("activeBeginTime"));
                    shown.add("endTime", item.get("activeEndTime"));
                    shown.add("closeTime", item.get("activeCloseTime"));
                    shown.add("addr", item.get("activeAddr"));
                    shown.add("noSub", item.get("noSub"));
                } else {
                    shown = SocialApi.post(b, item, me);
                    shown.add("cTime", c.get("cTime"));
                }
                lists.add(shown);
            }
            JsonObject body = new JsonObject();
            body.add("lists", lists);
            return body;
        });
    }

    /** The user's sign-up to an event, or null. */
    static JsonObject join(Backend b, String userId, String actId) {
        for (JsonElement e : b.list("joins")) {
            JsonObject j = e.getAsJsonObject();
            if (j.get("userId").getAsString().equals(userId) && j.get("actId").getAsString().equals(actId)) return j;
        }
        return null;
    }

    /** The events as the lists show them, newest start first. */
    private static List<JsonObject> events(Backend b, Backend.Request r, int mood, String area, String sTime) {
        long now = Backend.now();
        long[] within = {0, 86400, 7 * 86400, 30 * 86400, Long.MAX_VALUE};
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.list("events")) {
            JsonObject event = e.getAsJsonObject();
            long begin = event.get("activeBeginTime").getAsLong();
            long end = event.get("activeEndTime").getAsLong();
            boolean ended = end < now;
            if (mood == 1 && ended || mood == 2 && (ended || begin > now) || mood == 3 && !ended) continue;
            if (!area.isEmpty() && !"全部".equals(area) && !area.equals(event.get("area").getAsString())) continue;
            int range = sTime.matches("[1-4]") ? Integer.parseInt(sTime) : 5;
            long away = Math.abs(begin - now);
            if (range < 5 && (away < within[range - 1] || away >= within[range])) continue;
            JsonObject shown = event.deepCopy();
            for (String key : new String[]{"signup", "signup_must", "exp", "desc", "fee", "area"}) shown.remove(key);
            shown.addProperty("collect", NewsApi.collected(b, r.userId(), "2", event.get("activeId").getAsString()) ? 1 : 0);
            int joined = 0;
            for (JsonElement j : b.list("joins")) joined += j.getAsJsonObject().get("actId").equals(event.get("activeId")) ? 1 : 0;
            shown.addProperty("activeJoin", String.valueOf(joined));
            found.add(shown);
        }
        found.sort((x, y) -> Long.compare(y.get("activeBeginTime").getAsLong(), x.get("activeBeginTime").getAsLong()));
        return found;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
