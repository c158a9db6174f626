// Backend stand-in: accounts (log in, register, codes, password, profile, pictures, report, feedback,
// messages) and plain stand-ins of the WeChat and Weibo sign-in services the app asks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class AccountApi {

    /** The profile fields upUserInfo may change. */
    private static final String[] PROFILE = {"userName", "nickName", "sex", "maried", "info", "height", "weight", "qq",
            "wechat", "interest", "birthday", "area", "income", "unitNature", "education", "lifepic", "headPic"};

    private AccountApi() {
    }

    static void register(final Backend b) {
        // by phone and md5 password, or by the WeChat (weichatId) or Weibo (microBlog) account; an unknown
        // WeChat or Weibo account is registered when it brings the right picture code
        b.api("login", r -> {
            JsonObject user;
            if (!r.str("mobile").isEmpty()) {
                user = b.findUser("mobile", r.str("mobile"));
                if (user == null || !user.get("pwd").getAsString().equalsIgnoreCase(r.str("password"))) {
                    throw new Backend.Fail(2101, "手机号或密码错误");
                }
            } else {
                String key = r.str("weichatId").isEmpty() ? "microblog" : "weichatid";
                String id = r.str("weichatId").isEmpty() ? r.str("microBlog") : r.str("weichatId");
                if (id.isEmpty()) throw new Backend.Fail(2102, "登录信息不全");
                user = b.findUser(key, id);
                if (user == null) {
                    checkImgCode(b, r);
                    user = newUser(b, r, r.str("userName"), "", "");
                    user.addProperty(key, id);
                    user.addProperty("headPic", r.str("headPic"));
                    user.addProperty("sex", r.str("sex"));
                }
            }
            user.addProperty("lastTime", String.valueOf(Backend.now()));
            return signedIn(user);
        });
        b.api("register_new", r -> {
            String mobile = r.str("mobile");
            checkSms(b, mobile, r.str("verification"));
            if (b.findUser("mobile", mobile) != null) throw new Backend.Fail(2103, "该手机号已注册");
            JsonObject user = newUser(b, r, r.str("userName"), mobile, r.str("password"));
            b.map("smsCodes").remove(mobile);
            return signedIn(user);
        });
        b.api("takeBack", r -> {
            String mobile = r.str("mobile");
            checkSms(b, mobile, r.str("verification"));
            JsonObject user = b.findUser("mobile", mobile);
            if (user == null) throw new Backend.Fail(2104, "该手机号未注册");
            user.addProperty("pwd", r.str("password"));
            b.map("smsCodes").remove(mobile);
            return new JsonObject();
        });
        // the SMS code for a phone, once the picture code is right (the SMS service's stand-in keeps it)
        b.api("getCode", r -> {
            String mobile = r.str("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Backend.Fail(2105, "请输入正确的手机号");
            checkImgCode(b, r);
            String code = String.valueOf(100000 + b.random.nextInt(900000));
            b.map("smsCodes").addProperty(mobile, code);
            return Backend.whole("验证码已发送", new JsonObject());
        });
        // registered: 1 when a user holds this WeChat (openid or its unionid) or Weibo account
        b.api("checkReg", r -> {
            String wx = r.str("weichatId");
            String wb = r.str("microBlog").isEmpty() ? r.str("microBlogId") : r.str("microBlog");
            JsonObject user = null;
            if (!wx.isEmpty()) {
                user = b.findUser("weichatid", wx);
                JsonObject account = NewsApi.find(b.list("wechatAccounts"), "openid", wx);
                if (user == null && account != null) user = b.findUser("weichatid", account.get("unionid").getAsString());
            } else if (!wb.isEmpty()) {
                user = b.findUser("microblog", wb);
            }
            JsonObject answer = Backend.whole("", new JsonObject());
            answer.addProperty("registered", user == null ? 0 : 1);
            return answer;
        });
        b.api("getUinfoById", r -> {
            JsonObject user = b.findUser("userId", r.str("userId").isEmpty() ? r.userId() : r.str("userId"));
            if (user == null) throw new Backend.Fail(2106, "用户不存在");
            return Backend.shown(user);
        });
        // the body is the user's whole profile as the app holds it; only the profile fields are taken,
        // a new mobile with its SMS code (vCode)
        b.api("upUserInfo", r -> {
            JsonObject me = b.me(r);
            String mobile = r.str("mobile");
            if (!mobile.isEmpty() && !mobile.equals(me.get("mobile").getAsString())) {
                checkSms(b, mobile, r.str("vCode"));
                if (b.findUser("mobile", mobile) != null) throw new Backend.Fail(2103, "该手机号已注册");
                me.addProperty("mobile", mobile);
                b.map("smsCodes").remove(mobile);
            }
            for (String key : PROFILE) {
                JsonElement value = r.body.get(key);
                if (value != null && value.isJsonPrimitive()) me.addProperty(key, value.getAsString());
            }
            return Backend.shown(me);
        });
        b.api("upPasswd", r -> {
            JsonObject me = b.me(r);
            if (!me.get("pwd").getAsString().equalsIgnoreCase(r.str("oldPasswd"))) throw new Backend.Fail(2107, "原密码错误");
            if (r.str("newPasswd").isEmpty()) throw new Backend.Fail(2108, "新密码不得为空");
            me.addProperty("pwd", r.str("newPasswd"));
            return new JsonObject();
        });
        // the key "objId " has a trailing space as the app sends it; one report per user and target
        b.api("report", r -> {
            String me = b.me(r).get("userId").getAsString();
            String target = r.str("objId ").trim();
            if (b.findUser("userId", target) == null) throw new Backend.Fail(2106, "用户不存在");
            if (target.equals(me)) throw new Backend.Fail(2109, "不能举报自己");
            for (JsonElement e : b.list("reports")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsString().equals(me) && o.get("objId").getAsString().equals(target)) {
                    throw new Backend.Fail(2110, "您已经举报过了");
                }
            }
            JsonObject report = new JsonObject();
            report.addProperty("userId", me);
            report.addProperty("objId", target);
            report.addProperty("time", Backend.now());
            b.list("reports").add(report);
            return new JsonObject();
        });
        b.api("feedback", r -> {
            JsonObject feedback = new JsonObject();
            feedback.addProperty("who", r.who());
            for (String key : new String[]{"title", "mobile", "content"}) feedback.addProperty(key, r.str(key));
            feedback.addProperty("time", Backend.now());
            b.list("feedback").add(feedback);
            return new JsonObject();
        });
        // the user's messages and those to all (userId ""), newest first, by id cursor
        b.api("getMessage", r -> {
            long before = r.num("beginNum", 0);
            JsonArray list = new JsonArray();
            JsonArray all = b.list("messages");
            for (int i = all.size() - 1; i >= 0 && list.size() < r.num("amount", 10); i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                String to = m.get("userId").getAsString();
                if (!to.isEmpty() && !to.equals(r.userId())) continue;
                if (before > 0 && Long.parseLong(m.get("id").getAsString()) >= before) continue;
                list.add(m);
            }
            JsonObject body = new JsonObject();
            body.add("msgList", list);
            return body;
        });
        // keeps the picture and answers its address; columnId 99 makes it the user's avatar
        b.api("uploadPic", r -> {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(r.str("picData"));
            } catch (IllegalArgumentException e) {
                throw new Backend.Fail(2111, "图片数据有误");
            }
            if (bytes.length == 0) throw new Backend.Fail(2111, "图片数据有误");
            String type = r.str("picType").toLowerCase().replace("jpeg", "jpg");
            String name = "up" + b.nextId() + "." + (type.matches("[a-z]{3,4}") ? type : "jpg");
            b.uploads.put(name, bytes);
            String url = b.url() + "/img/" + name;
            JsonObject upload = new JsonObject();
            upload.addProperty("picurl", url);
            upload.addProperty("who", r.who());
            upload.addProperty("columnId", r.str("columnId"));
            upload.addProperty("size", bytes.length);
            b.list("uploads").add(upload);
            if ("99".equals(r.str("columnId"))) b.me(r).addProperty("headPic", url);
            JsonObject body = new JsonObject();
            body.addProperty("picurl", url);
            return body;
        });
        // WeChat's sign-in: a token for the code its app handed over, then the user for the token
        b.rawApi("access_token", r -> {
            // A code can be used again here, unlike WeChat, where a code works once and lapses
            // after five minutes.
            JsonObject account = NewsApi.find(b.list("wechatAccounts"), "code", String.valueOf(r.query.get("code")));
            if (account == null) return wxError(40029, "invalid code");
            String token = "wx-" + b.nextId();
            b.map("wechatTokens").add(token, account.get("openid"));
            // The answer has no refresh_token, unlike WeChat's access_token answer, which carries
            // one.
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 7200);
            answer.add("openid", account.get("openid"));
            answer.addProperty("scope", "snsapi_userinfo");
            answer.add("unionid", account.get("unionid"));
            return answer;
        });
        b.rawApi("userinfo", r -> {
            // Tokens here never lapse, even though the answer stated expires_in 7200, unlike
            // WeChat, where they expire.
            JsonElement openid = b.map("wechatTokens").get(String.valueOf(r.query.get("access_token")));
            if (openid == null || !openid.getAsString().equals(r.query.get("openid"))) return wxError(40001, "invalid credential");
            JsonObject account = NewsApi.find(b.list("wechatAccounts"), "openid", openid.getAsString()).deepCopy();
            account.remove("code");
            return account;
        });
        // Weibo's users/show: the account of uid, when the token is the one its sign-in gave
        b.rawApi("show", r -> {
            // Only uid picks the account, while Weibo's users/show also accepts screen_name in its
            // place.
            JsonObject account = NewsApi.find(b.list("weiboAccounts"), "idstr", String.valueOf(r.query.get("uid")));
            if (account == null || !account.get("access_token").getAsString().equals(r.query.get("access_token"))) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "invalid_access_token");
                error.addProperty("error_code", 21332);
                return error;
            }
            JsonObject shown = account.deepCopy();
            shown.remove("access_token");
            return shown;
        });
    }

    /** The user as the sign-in answers it: a pending reward (cents) is shown once. */
    private static JsonObject signedIn(JsonObject user) {
        JsonObject shown = Backend.shown(user);
        user.addProperty("reward", "0");
        return shown;
    }

    /** A new user, with the sign-up reward (REGMIN..REGMAX cents) in cash, and the master bound on this device. */
    private static JsonObject newUser(Backend b, Backend.Request r, String name, String mobile, String pwd) {
        long id = 1000;
        for (JsonElement e : b.list("users")) id = Math.max(id, e.getAsJsonObject().get("userId").getAsLong());
        String invite;
        do {
            invite = String.valueOf(100000 + b.random.nextInt(900000));
        } while (b.findUser("uInvite", invite) != null);
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(id + 1));
        user.addProperty("regTime", String.valueOf(Backend.now()));
        user.addProperty("userName", name);
        user.addProperty("nickName", name);
        user.addProperty("headPic", "");
        user.addProperty("uInvite", invite);
        JsonElement teacher = b.map("teachers").remove(r.who());
        user.addProperty("teacher", teacher == null ? "" : teacher.getAsString());
        user.addProperty("bsTime", teacher == null ? "0" : String.valueOf(Backend.now()));
        if (teacher != null) b.map("teachers").add(String.valueOf(id + 1), teacher);
        user.addProperty("integral", "0");
        user.addProperty("cash", "0");
        user.addProperty("sumcon", 0);
        JsonObject vars = b.state.getAsJsonObject("config").getAsJsonObject("globalVar");
        int min = vars.get("REGMIN").getAsInt();
        int reward = min + b.random.nextInt(vars.get("REGMAX").getAsInt() - min + 1);
        user.addProperty("reward", String.valueOf(reward));
        user.addProperty("devote", 0);
        user.addProperty("attention", 0);
        for (String key : new String[]{"sex", "maried", "birthday", "area", "info", "income", "interest", "unitNature",
                "education", "height", "weight", "qq", "wechat", "lifepic", "microblog", "weichatid"}) {
            user.addProperty(key, "");
        }
        user.addProperty("mobile", mobile);
        user.addProperty("uType", "1");
        user.addProperty("pwd", pwd);
        user.addProperty("lastTime", String.valueOf(Backend.now()));
        b.list("users").add(user);
        GoldApi.earn(b, user, "cash", reward, "注册红包");
        return user;
    }

    private static void checkSms(Backend b, String mobile, String code) throws Backend.Fail {
        JsonElement sent = b.map("smsCodes").get(mobile);
        if (sent == null || !sent.getAsString().equals(code.trim())) throw new Backend.Fail(2112, "短信验证码错误");
    }

    /** The picture code the device was shown (code.php?dId=), used once. */
    private static void checkImgCode(Backend b, Backend.Request r) throws Backend.Fail {
        JsonElement id = r.head.get("deviceId");
        String device = String.valueOf(id == null || id.isJsonNull() ? null : id.getAsString());
        JsonElement shown = b.map("imgCodes").get(device);
        if (shown == null || !shown.getAsString().equals(r.str("imgCode").trim())) throw new Backend.Fail(2113, "图片验证码错误");
        b.map("imgCodes").remove(device);
    }

    private static JsonObject wxError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error;
    }
}
