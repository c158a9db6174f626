// Backend stand-in: live entries (Huajiao lives, replays, previews and their bookings), the readers' posts,
// follows and the friend search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SocialApi {

    private SocialApi() {
    }

    static void register(final Backend b) {
        // newest entry first, by listId cursor; type tells an upcoming one booked (1) or not (2)
        b.api("list_huajiao", r -> {
            List<JsonObject> lives = new ArrayList<>();
            for (JsonElement e : b.list("lives")) lives.add(e.getAsJsonObject());
            lives.sort((x, y) -> Long.compare(y.get("listId").getAsLong(), x.get("listId").getAsLong()));
            long before = r.num("listId", 0);
            JsonArray body = new JsonArray();
            for (JsonObject live : lives) {
                if (before > 0 && live.get("listId").getAsLong() >= before || body.size() >= r.num("count", 10)) continue;
                JsonObject shown = live.deepCopy();
                shown.addProperty("type", booking(b, r.userId(), live.get("listId").getAsString()) >= 0 ? "1" : "2");
                body.add(shown);
            }
            return body;
        });
        // status 1: the user's live started, 2: it ended (a replay, with the endTime the app sends),
        // 6: a preview of a coming live
        b.api("record_huajiao", r -> {
            JsonObject me = b.me(r);
            String status = r.str("status");
            JsonObject live = "6".equals(status) ? null : NewsApi.find(b.list("lives"), "liveId", r.str("liveId"));
            // the start and the end are sent together, so the end may come first
            if (("1".equals(status) || "2".equals(status)) && live == null) {
                live = entry(b, me, "1", me.get("userName").getAsString() + "的直播");
                live.addProperty("liveId", r.str("liveId"));
            }
            if ("1".equals(status) && live.has("endTime")) return new JsonObject();
            if ("2".equals(status)) {
                live.addProperty("endTime", r.str("endTime"));
            } else if ("6".equals(status)) {
                if (r.str("title").isEmpty()) throw new Backend.Fail(5001, "请输入直播标题");
                if (r.num("foreshowTime", 0) <= Backend.now()) throw new Backend.Fail(5002, "直播时间须晚于现在");
                live = entry(b, me, "6", r.str("title"));
                live.addProperty("liveId", "");
                live.addProperty("foreshowTime", r.str("foreshowTime"));
                live.addProperty("cover", r.str("cover"));
                return new JsonObject();
            } else if (!"1".equals(status)) {
                throw new Backend.Fail(5003, "直播不存在");
            }
            live.addProperty("status", status);
            if ("1".equals(status)) live.addProperty("pushTime", r.str("heartbeatTime"));
            return new JsonObject();
        });
        // status 1 books an upcoming live, 2 cancels the booking
        b.api("attention_yugao", r -> {
            String me = b.me(r).get("userId").getAsString();
            String listId = r.str("listId");
            JsonObject live = NewsApi.find(b.list("lives"), "listId", listId);
            if (live == null || !"6".equals(live.get("status").getAsString())) throw new Backend.Fail(5004, "预告不存在");
            int at = booking(b, me, listId);
            if ("1".equals(r.str("status"))) {
                if (at >= 0) throw new Backend.Fail(5005, "已经预订过了");
                JsonObject booking = new JsonObject();
                booking.addProperty("userId", me);
                booking.addProperty("listId", listId);
                b.list("bookings").add(booking);
            } else {
                if (at < 0) throw new Backend.Fail(5006, "还没有预订");
                b.list("bookings").remove(at);
            }
            return new JsonObject();
        });
        // a section's posts (typeId = columnId), newest first, by time cursor
        b.api("getInfoList", r -> {
            JsonObject body = new JsonObject();
            body.add("info", posts(b, r, "columnId", r.str("typeId")));
            return body;
        });
        b.api("getRevelation", r -> {
            JsonObject body = new JsonObject();
            body.add("news", posts(b, r, "userid", r.str("userId").isEmpty() ? b.me(r).get("userId").getAsString() : r.str("userId")));
            return body;
        });
        // columns: the section (4, 2, 3, 5, 6), subcolu: the plate; picUrl: the uploaded pictures
        b.api("release", r -> {
            JsonObject me = b.me(r);
            if (r.str("title").trim().isEmpty()) throw new Backend.Fail(5007, "请输入标题");
            if (r.str("columns").isEmpty()) throw new Backend.Fail(5008, "请选择板块");
            JsonObject post = new JsonObject();
            String id = b.nextId();
            post.addProperty("id", id);
            post.addProperty("columnId", r.str("columns"));
            post.addProperty("subcolumn", r.str("subcolu"));
            post.addProperty("title", r.str("title").trim());
            post.addProperty("content", r.str("content"));
            JsonArray pics = new JsonArray();
            for (String url : r.str("picUrl").split(",")) if (!url.trim().isEmpty()) pics.add(url.trim());
            post.add("picurls", pics);
            post.addProperty("link", b.url() + "/new/columnshow.php?id=" + id);
            post.addProperty("openClass", "1");
            post.addProperty("cTime", String.valueOf(Backend.now()));
            post.add("userid", me.get("userId"));
            post.addProperty("visit", 0);
            post.addProperty("share", "0");
            b.list("posts").add(post);
            return new JsonObject();
        });
        b.api("release_del", r -> {
            String me = b.me(r).get("userId").getAsString();
            JsonObject post = NewsApi.find(b.list("posts"), "id", r.str("infoId"));
            if (post == null) throw new Backend.Fail(4004, "内容不存在");
            if (!post.get("userid").getAsString().equals(me)) throw new Backend.Fail(5009, "只能删除自己的爆料");
            b.list("posts").remove(post);
            return new JsonObject();
        });
        // optMood 1 follows the author, 2 stops following
        b.api("setAttention", r -> {
            String me = b.me(r).get("userId").getAsString();
            String author = r.str("author");
            if (b.findUser("userId", author) == null) throw new Backend.Fail(2106, "用户不存在");
            if (author.equals(me)) throw new Backend.Fail(5010, "不能关注自己");
            JsonObject follow = follow(b, me, author);
            if (r.num("optMood", 1) == 2) {
                if (follow == null) throw new Backend.Fail(5011, "还没有关注");
                b.list("follows").remove(follow);
            } else {
                if (follow != null) throw new Backend.Fail(5012, "已经关注过了");
                follow = new JsonObject();
                follow.addProperty("userId", me);
                follow.addProperty("author", author);
                follow.addProperty("cTime", String.valueOf(Backend.now()));
                b.list("follows").add(follow);
            }
            return new JsonObject();
        });
        // type 1: whom the user follows, 2: the fans; newest first, by time cursor
        b.api("getAttentionList", r -> {
            String me = b.me(r).get("userId").getAsString();
            boolean following = r.num("type", 1) == 1;
            long before = r.num("beginNum", 0);
            JsonArray lists = new JsonArray();
            JsonArray all = b.list("follows");
            for (int i = all.size() - 1; i >= 0 && lists.size() < r.num("amount", 10); i--) {
                JsonObject f = all.get(i).getAsJsonObject();
                if (!f.get(following ? "userId" : "author").getAsString().equals(me)) continue;
                if (before > 0 && f.get("cTime").getAsLong() >= before) continue;
                JsonObject user = b.findUser("userId", f.get(following ? "author" : "userId").getAsString());
                JsonObject shown = new JsonObject();
                for (String key : new String[]{"userId", "headPic", "userName", "info"}) shown.add(key, user.get(key));
                shown.add("cTime", f.get("cTime"));
                shown.add("identify", user.get("uType"));
                shown.addProperty("unReadMsgCnt", 0);
                lists.add(shown);
            }
            JsonObject body = new JsonObject();
            body.add("lists", lists);
            return body;
        });
        // the other users by the chosen filters (indices for sex, age, income, interest; labels for unit,
        // education, area; "" or "0" for any) and the searched name, by userId cursor
        b.api("getQCuser", r -> {
            JsonObject filter = b.state.getAsJsonObject("friendFilter");
            String search = r.str("objName").trim();
            long after = r.num("beginNum", 0);
            JsonArray userlist = new JsonArray();
            for (JsonElement e : b.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("userId").getAsString().equals(r.userId()) || u.get("userId").getAsLong() <= after) continue;
                if (userlist.size() >= r.num("amount", 10)) break;
                String name = u.get("userName").getAsString();
                if (!search.isEmpty() && !name.contains(search) && !u.get("userId").getAsString().equals(search)) continue;
                if (!any(r.str("sex"), u.get("sex").getAsString()) || !any(r.str("income"), u.get("income").getAsString())) continue;
                if (!any(r.str("unitNature"), u.get("unitNature").getAsString())) continue;
                if (!any(r.str("education"), u.get("education").getAsString())) continue;
                if (!"全部".equals(r.str("area")) && !any(r.str("area"), u.get("area").getAsString())) continue;
                if (!r.str("age").isEmpty() && !"0".equals(r.str("age"))) {
                    long birthday = u.get("birthday").getAsString().isEmpty() ? 0 : u.get("birthday").getAsLong();
                    int age = LocalDate.now().getYear() - Instant.ofEpochSecond(birthday).atZone(ZoneId.systemDefault()).getYear();
                    boolean in = false;
                    for (String i : r.str("age").split(",")) {
                        JsonArray range = filter.getAsJsonArray("age").get(Integer.parseInt(i.trim())).getAsJsonArray();
                        in |= birthday != 0 && age >= range.get(0).getAsInt() && age <= range.get(1).getAsInt();
                    }
                    if (!in) continue;
                }
                if (!r.str("interest").isEmpty() && !"0".equals(r.str("interest"))) {
                    List<String> mine = Arrays.asList(u.get("interest").getAsString().split(","));
                    boolean in = false;
                    for (String i : r.str("interest").split(",")) {
                        in |= mine.contains(filter.getAsJsonArray("interest").get(Integer.parseInt(i.trim())).getAsString());
                    }
                    if (!in) continue;
                }
                userlist.add(Backend.shown(u));
            }
            JsonObject body = new JsonObject();
            body.add("userlist", userlist);
            return body;
        });
    }

    /** A post as the lists show it to this user: with its author, counts and the user's marks. */
    static JsonObject post(Backend b, JsonObject post, String me) {
        JsonObject shown = post.deepCopy();
        String id = post.get("id").getAsString();
        JsonObject author = b.findUser("userId", post.get("userid").getAsString());
        shown.add("nickname", author.get("userName"));
        shown.add("headpic", author.get("headPic"));
        shown.addProperty("attention", follow(b, me, author.get("userId").getAsString()) != null ? 1 : 0);
        shown.addProperty("setlike", NewsApi.liked(b, me, id) ? 1 : 0);
        shown.addProperty("like", NewsApi.likes(b, id));
        shown.addProperty("setCol", NewsApi.collected(b, me, "3", id) ? 1 : 0);
        shown.addProperty("collect", NewsApi.collects(b, "3", id));
        shown.addProperty("comment", String.valueOf(NewsApi.comments(b, id, null)));
        return shown;
    }

    private static JsonArray posts(Backend b, Backend.Request r, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.list("posts")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) found.add(e.getAsJsonObject());
        }
        found.sort((x, y) -> Long.compare(y.get("cTime").getAsLong(), x.get("cTime").getAsLong()));
        long before = r.num("beginNum", 0);
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            if (before > 0 && p.get("cTime").getAsLong() >= before || list.size() >= r.num("amount", 10)) continue;
            list.add(post(b, p, r.userId()));
        }
        return list;
    }

    private static JsonObject entry(Backend b, JsonObject me, String status, String title) {
        JsonObject live = new JsonObject();
        live.addProperty("listId", b.nextId());
        live.addProperty("status", status);
        live.addProperty("title", title);
        live.add("nickname", me.get("userName"));
        live.add("headpic", me.get("headPic"));
        live.add("userId", me.get("userId"));
        live.addProperty("pushTime", "");
        live.addProperty("watches", "0");
        b.list("lives").add(live);
        return live;
    }

    private static int booking(Backend b, String userId, String listId) {
        JsonArray bookings = b.list("bookings");
        for (int i = 0; i < bookings.size(); i++) {
            JsonObject o = bookings.get(i).getAsJsonObject();
            if (o.get("userId").getAsString().equals(userId) && o.get("listId").getAsString().equals(listId)) return i;
        }
        return -1;
    }

    private static JsonObject follow(Backend b, String userId, String author) {
        for (JsonElement e : b.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userId").getAsString().equals(userId) && f.get("author").getAsString().equals(author)) return f;
        }
        return null;
    }

    /** Whether a filter ("a,b"; "" or "0" for any) lets the value through. */
    private static boolean any(String filter, String value) {
        return filter.isEmpty() || "0".equals(filter) || Arrays.asList(filter.split(",")).contains(value);
    }
}
