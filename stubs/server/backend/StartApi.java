// Backend stand-in: the endpoints of the start (config, channels, services, ads, opening screen, update,
// invite codes and the news feeds that the config's iFace names).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StartApi {

    private StartApi() {
    }

    static void register(final Backend b) {
        b.api("getConfig", r -> b.state.get("config"));
        b.api("getService", r -> {
            JsonObject body = new JsonObject();
            body.add("tags", b.list("services"));
            return body;
        });
        b.api("getAdUrl", r -> {
            JsonObject body = new JsonObject();
            body.add("lists", b.list("adUrls"));
            return body;
        });
        // error_code 0: no opening promotion today; otherwise the promotion set in the state
        b.api("getOpenScreen", r -> {
            JsonElement promotion = b.state.get("openScreen");
            if (promotion == null || promotion.isJsonNull()) return new JsonObject();
            JsonObject answer = new JsonObject();
            JsonObject head = new JsonObject();
            head.addProperty("error_code", 1);
            head.addProperty("error_msg", "");
            answer.add("head", head);
            answer.add("body", promotion);
            return answer;
        });
        b.api("checkVer", r -> b.state.get("version"));
        b.api("getInterest", r -> {
            JsonObject body = new JsonObject();
            JsonElement mine = b.map("interests").get(r.who());
            body.add("infos", mine != null ? mine : b.state.get("defaultInterest"));
            return body;
        });
        b.api("setInterest", r -> {
            b.map("interests").addProperty(r.who(), r.str("infos"));
            return new JsonObject();
        });
        b.api("getUinfoByInvite", r -> {
            JsonObject owner = b.findUser("uInvite", r.str("userInvite").trim());
            if (owner == null) throw new Backend.Fail(2001, "邀请码不存在");
            return Backend.shown(owner);
        });
        b.api("setTeacher", r -> {
            String invite = r.str("invite").trim();
            JsonObject owner = b.findUser("uInvite", invite);
            if (owner == null) throw new Backend.Fail(2001, "邀请码不存在");
            JsonObject teachers = b.map("teachers");
            if (teachers.has(r.who())) throw new Backend.Fail(2002, "已经绑定过师傅");
            if (owner.get("userId").getAsString().equals(r.userId())) throw new Backend.Fail(2003, "不能绑定自己的邀请码");
            teachers.addProperty(r.who(), invite);
            // the config names no reward for binding a master: 10 gold
            int amount = 10;
            JsonObject me = b.findUser("userId", r.userId());
            if (me != null) {
                me.addProperty("teacher", invite);
                me.addProperty("bsTime", String.valueOf(Backend.now()));
                GoldApi.earn(b, me, "integral", amount, "拜师奖励");
            }
            JsonObject body = new JsonObject();
            body.addProperty("amount", amount);
            body.addProperty("mood", "gold");
            return body;
        });
        // the feeds by time cursor: beginNum 0 for the newest, else the time of the last item shown
        Backend.Api byTime = r -> {
            long before = r.num("beginNum", 0);
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject n : channel(b, r.str("typeId"))) {
                if (before <= 0 || Long.parseLong(n.get("newsCTime").getAsString()) < before) news.add(n);
            }
            return feed(b, r, news.subList(0, Math.min(news.size(), (int) r.num("amount", 10))));
        };
        b.api("getList", byTime);
        b.api("getVideoList", byTime);
        // the recommending feed: each page brings the newest items this reader has not been served yet
        b.api("getNewsList", r -> {
            JsonObject served = b.map("served");
            String key = r.who() + "/" + r.str("typeId");
            if (!served.has(key)) served.add(key, new JsonArray());
            JsonArray seen = served.getAsJsonArray(key);
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject n : channel(b, r.str("typeId"))) {
                if (news.size() < 10 && !seen.contains(n.get("newsId"))) {
                    news.add(n);
                    seen.add(n.get("newsId"));
                }
            }
            return feed(b, r, news);
        });
    }

    /** The news of a channel, newest first; "5" (the first channel) holds all news but the videos. */
    static List<JsonObject> channel(Backend b, String typeId) {
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement e : b.list("news")) {
            JsonObject n = e.getAsJsonObject();
            String type = n.get("typeId").getAsString();
            if (type.equals(typeId) || "5".equals(typeId) && !"1".equals(n.get("isVideo").getAsString())) news.add(n);
        }
        news.sort((x, y) -> Long.compare(Long.parseLong(y.get("newsCTime").getAsString()),
                Long.parseLong(x.get("newsCTime").getAsString())));
        return news;
    }

    private static JsonObject feed(Backend b, Backend.Request r, List<JsonObject> news) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        news.forEach(list::add);
        body.add("news", list);
        body.addProperty("total", news.size());
        body.addProperty("readTime", String.valueOf(Backend.now()));
        JsonObject me = b.findUser("userId", r.userId());
        body.addProperty("uIntegral", me == null ? 0 : me.get("integral").getAsInt());
        body.addProperty("awardCount", b.state.get("awardCount").getAsInt());
        body.addProperty("pauseSecond", 10);
        body.addProperty("adMood", 0);
        body.addProperty("insertAdSwitch", 0);
        body.addProperty("adShow", "0");
        return body;
    }
}
