// Backend stand-in: the news detail and what the reader does on it (like, collect, comments, share),
// the search and the must-read weather.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NewsApi {

    private NewsApi() {
    }

    static void register(final Backend b) {
        // type 2 an event, 3 a post, else a news item (1, 4)
        b.api("getNewsDetails", r -> {
            String type = r.str("type");
            JsonObject item = item(b, type, r.str("infoId"));
            if (item == null) throw new Backend.Fail(4004, "内容不存在");
            JsonElement visit = item.get("visit");
            long visits = visit == null ? 1 : visit.getAsLong() + 1;
            if (visit != null && visit.getAsJsonPrimitive().isString()) item.addProperty("visit", String.valueOf(visits));
            else item.addProperty("visit", visits);
            String id = r.str("infoId");
            JsonObject me = b.findUser("userId", r.userId());
            JsonObject body = new JsonObject();
            body.addProperty("colectflag", collected(b, r.userId(), kind(item), id) ? 1 : 0);
            body.addProperty("likeflag", liked(b, r.userId(), id) ? 1 : 0);
            body.addProperty("visit", String.valueOf(visits));
            body.addProperty("comment", String.valueOf(comments(b, id, null)));
            body.addProperty("comAvailable", item.has("comAvailable") ? item.get("comAvailable").getAsString() : "open");
            body.addProperty("awardCount", b.state.get("awardCount").getAsInt());
            body.addProperty("pauseSecond", 10);
            body.addProperty("uIntegral", me == null ? 0 : me.get("integral").getAsInt());
            if (item.has("activeId")) {
                body.addProperty("detailIcon", item.get("activePic").getAsString());
                body.addProperty("detailTitle", item.get("activeTitle").getAsString());
                body.addProperty("detailContent", item.get("content").getAsString());
                for (String key : new String[]{"signup", "signup_must", "exp", "desc", "noSub"}) body.add(key, item.get(key));
                body.addProperty("closetime", item.get("activeCloseTime").getAsString());
                JsonObject join = EventApi.join(b, r.userId(), id);
                body.addProperty("joinInfo", join == null || !join.has("joinInfo") ? "" : join.get("joinInfo").toString());
            } else if (item.has("columnId")) {
                JsonArray pics = item.getAsJsonArray("picurls");
                body.addProperty("detailIcon", pics.size() > 0 ? pics.get(0).getAsString() : "");
                body.addProperty("detailTitle", item.get("title").getAsString());
                body.addProperty("detailContent", item.get("content").getAsString());
            } else {
                JsonArray pics = item.getAsJsonArray("newsPic");
                body.addProperty("detailIcon", pics.size() > 0 ? pics.get(0).getAsString() : "");
                body.addProperty("detailTitle", item.get("newsTitle").getAsString());
                body.addProperty("detailContent", item.get("finalContent").getAsString());
                for (JsonElement c : b.state.getAsJsonObject("config").getAsJsonArray("config")) {
                    if (c.getAsJsonObject().get("channelId").equals(item.get("typeId"))) body.add("tags", c.getAsJsonObject().get("attr"));
                }
            }
            return body;
        });
        // optMood 1 likes, once per user and item; 2 takes the like back
        b.api("setLike", r -> {
            String me = b.me(r).get("userId").getAsString();
            String id = r.str("infoId");
            if (r.num("optMood", 0) == 2) {
                if (!remove(b.list("likes"), me, null, id)) throw new Backend.Fail(3003, "还没有点过赞");
                return new JsonObject();
            }
            if (item(b, r.str("type"), id) == null) throw new Backend.Fail(4004, "内容不存在");
            if (liked(b, me, id)) throw new Backend.Fail(3002, "已经点过赞了");
            b.list("likes").add(mark(me, r.str("type"), id));
            return new JsonObject();
        });
        // optMood 2 removes the item from the user's collection, any other value adds it
        b.api("setCollect", r -> {
            String me = b.me(r).get("userId").getAsString();
            String id = r.str("infoId");
            JsonObject item = item(b, r.str("type"), id);
            if (item == null) throw new Backend.Fail(4004, "内容不存在");
            String type = kind(item);
            if (r.num("optMood", 0) == 2) {
                if (!remove(b.list("collects"), me, type, id)) throw new Backend.Fail(3003, "还没有收藏");
                return new JsonObject();
            }
            if (collected(b, me, type, id)) throw new Backend.Fail(3002, "已经收藏过了");
            JsonObject mark = mark(me, type, id);
            mark.addProperty("cTime", String.valueOf(Backend.now()));
            b.list("collects").add(mark);
            return new JsonObject();
        });
        // the comments of an item (commentId "0") or the replies to one, newest first, by id cursor
        b.api("getDiscuss", r -> {
            String parent = r.str("commentId").isEmpty() ? "0" : r.str("commentId");
            long before = r.num("beginNum", 0);
            JsonArray com = new JsonArray();
            JsonArray all = b.list("comments");
            for (int i = all.size() - 1; i >= 0 && com.size() < r.num("amount", 10); i--) {
                JsonObject c = all.get(i).getAsJsonObject();
                if (!c.get("infoId").getAsString().equals(r.str("infoId")) || !c.get("type").getAsString().equals(r.str("type"))
                        || !c.get("parent").getAsString().equals(parent)) continue;
                if (before > 0 && Long.parseLong(c.get("id").getAsString()) >= before) continue;
                JsonObject user = b.findUser("userId", c.get("userId").getAsString());
                JsonObject shown = new JsonObject();
                shown.add("id", c.get("id"));
                shown.add("userName", user.get("userName"));
                shown.add("headPic", user.get("headPic"));
                shown.add("content", c.get("content"));
                shown.add("cTime", c.get("cTime"));
                shown.addProperty("comment", String.valueOf(comments(b, r.str("infoId"), c.get("id").getAsString())));
                com.add(shown);
            }
            JsonObject body = new JsonObject();
            body.add("com", com);
            return body;
        });
        b.api("discuss", r -> {
            JsonObject me = b.me(r);
            String content = r.str("content").trim();
            if (content.isEmpty()) throw new Backend.Fail(3004, "请填写评论内容");
            String id = r.str("infoId");
            JsonObject item = item(b, r.str("type"), id);
            if (item == null) throw new Backend.Fail(4004, "内容不存在");
            if (item.has("comAvailable") && "close".equals(item.get("comAvailable").getAsString())) {
                throw new Backend.Fail(3005, "评论已关闭");
            }
            String parent = r.str("commentId").isEmpty() ? "0" : r.str("commentId");
            if (!"0".equals(parent) && find(b.list("comments"), "id", parent) == null) throw new Backend.Fail(4004, "评论不存在");
            JsonObject c = new JsonObject();
            c.addProperty("id", b.nextId());
            c.addProperty("type", r.str("type"));
            c.addProperty("infoId", id);
            c.addProperty("parent", parent);
            c.add("userId", me.get("userId"));
            c.addProperty("content", content);
            c.addProperty("cTime", String.valueOf(Backend.now()));
            b.list("comments").add(c);
            return new JsonObject();
        });
        // the news whose title holds every word, newest first, by page (beginNum 1, 2, ...)
        b.api("searchListSphinx", r -> {
            String[] words = r.str("words").trim().toLowerCase().split("\\s+");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : StartApi.channel(b, "5")) found.add(n);
            for (JsonObject n : StartApi.channel(b, "2")) found.add(n);
            found.sort((x, y) -> Long.compare(Long.parseLong(y.get("newsCTime").getAsString()),
                    Long.parseLong(x.get("newsCTime").getAsString())));
            found.removeIf(n -> {
                String title = n.get("newsTitle").getAsString().toLowerCase();
                for (String w : words) if (w.isEmpty() || !title.contains(w)) return true;
                return false;
            });
            int amount = (int) r.num("amount", 10);
            int from = (int) Math.max(0, (r.num("beginNum", 1) - 1) * amount);
            JsonArray news = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + amount); i++) news.add(found.get(i));
            JsonObject body = new JsonObject();
            body.add("news", news);
            return body;
        });
        b.api("getWeather", r -> b.state.get("weather"));
        b.api("share_statu", r -> {
            JsonObject share = new JsonObject();
            share.addProperty("who", r.who());
            share.addProperty("link", r.str("link"));
            share.addProperty("mood", r.str("mood"));
            share.addProperty("time", Backend.now());
            b.list("shares").add(share);
            return new JsonObject();
        });
    }

    /** The item a detail, like, collect or comment is about, of the kind the request names: event (type 2), post (3), else news. */
    static JsonObject item(Backend b, String type, String id) {
        return "2".equals(type) ? find(b.list("events"), "activeId", id)
                : "3".equals(type) ? find(b.list("posts"), "id", id) : find(b.list("news"), "newsId", id);
    }

    /** The collection kind of an item: 1 news, 2 event, 3 post. */
    static String kind(JsonObject item) {
        return item.has("activeId") ? "2" : item.has("columnId") ? "3" : "1";
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    static boolean liked(Backend b, String userId, String id) {
        return has(b.list("likes"), userId, null, id);
    }

    static int likes(Backend b, String id) {
        int n = 0;
        for (JsonElement e : b.list("likes")) if (e.getAsJsonObject().get("infoId").getAsString().equals(id)) n++;
        return n;
    }

    static boolean collected(Backend b, String userId, String type, String id) {
        return has(b.list("collects"), userId, type, id);
    }

    static int collects(Backend b, String type, String id) {
        int n = 0;
        for (JsonElement e : b.list("collects")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("type").getAsString().equals(type) && m.get("infoId").getAsString().equals(id)) n++;
        }
        return n;
    }

    /** How many comments an item has under a parent ("0": the top level; null: all). */
    static int comments(Backend b, String id, String parent) {
        int n = 0;
        for (JsonElement e : b.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("infoId").getAsString().equals(id) && (parent == null || c.get("parent").getAsString().equals(parent))) n++;
        }
        return n;
    }

    private static JsonObject mark(String userId, String type, String id) {
        JsonObject mark = new JsonObject();
        mark.addProperty("userId", userId);
        mark.addProperty("type", type);
        mark.addProperty("infoId", id);
        return mark;
    }

    private static boolean has(JsonArray marks, String userId, String type, String id) {
        for (JsonElement e : marks) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsString().equals(userId) && m.get("infoId").getAsString().equals(id)
                    && (type == null || m.get("type").getAsString().equals(type))) return true;
        }
        return false;
    }

    private static boolean remove(JsonArray marks, String userId, String type, String id) {
        for (int i = 0; i < marks.size(); i++) {
            JsonObject m = marks.get(i).getAsJsonObject();
            if (m.get("userId").getAsString().equals(userId) && m.get("infoId").getAsString().equals(id)
                    && (type == null || m.get("type").getAsString().equals(type))) {
                marks.remove(i);
                return true;
            }
        }
        return false;
    }
}
