// Stand-in for the app's backend (the /new/*.php API behind the hosts written in the code): a small HTTP
// server on a localhost port, speaking the app's {"head", "body"} envelope, with its state in memory,
// seeded from seed.json beside it. Test and start class path only; not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {

    /** One endpoint: takes the request and answers the body, or throws Fail for an error head. */
    public interface Api {
        JsonElement call(Request request) throws Fail;
    }

    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public final JsonObject head;
        public final JsonObject body;
        public final Map<String, String> query;

        Request(JsonObject head, JsonObject body, Map<String, String> query) {
            this.head = head;
            this.body = body;
            this.query = query;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public long num(String key, long fallback) {
            try {
                return Long.parseLong(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The logged-in user's id from the head, or "" when logged out. */
        public String userId() {
            JsonElement e = head.get("userId");
            String id = e == null || e.isJsonNull() ? "" : e.getAsString();
            return "0".equals(id) ? "" : id;
        }

        /** Who asks: the user, or the device when logged out. */
        public String who() {
            String id = userId();
            JsonElement d = head.get("deviceId");
            return !id.isEmpty() ? id : "device:" + (d == null || d.isJsonNull() ? "" : d.getAsString());
        }
    }

    public final Gson gson = new Gson();
    /** All state, as seeded from seed.json and changed by the requests. */
    public final JsonObject state;
    /** The paths of the GETs that the app sent to tracking links, in order. */
    public final List<String> tracked = new ArrayList<>();
    /** The uploaded pictures by their name under /img/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Random random = new Random();
    private final Map<String, Api> apis = new HashMap<>();
    /** The APIs whose answer goes out as it is, without the envelope (the sign-in services' stand-ins). */
    private final Set<String> raws = new HashSet<>();
    private final HttpServer server;
    private final String base;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            // seeded times written as {now}, {now-3600}, {now+86400}: seconds counted from now
            Matcher m = Pattern.compile("\\{now([+-]\\d+)?\\}").matcher(seed);
            StringBuffer timed = new StringBuffer();
            while (m.find()) m.appendReplacement(timed, String.valueOf(now() + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)))));
            m.appendTail(timed);
            state = new JsonParser().parse(timed.toString()).getAsJsonObject();
        }
        // seeded news carry their age in seconds; their time is counted back from now
        for (JsonElement e : list("news")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("newsCTime", String.valueOf(now() - n.remove("age").getAsLong()));
        }
        server.createContext("/", this::handle);
        StartApi.register(this);
        NewsApi.register(this);
        AccountApi.register(this);
        GoldApi.register(this);
        EventApi.register(this);
        SocialApi.register(this);
        ServiceApi.register(this);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public void api(String name, Api api) {
        apis.put(name, api);
    }

    public void rawApi(String name, Api api) {
        apis.put(name, api);
        raws.add(name);
    }

    /** A new id, unique over all records. */
    public String nextId() {
        long id = state.has("nextId") ? state.get("nextId").getAsLong() : 5000;
        state.addProperty("nextId", id + 1);
        return String.valueOf(id);
    }

    /** A whole answer: success with a message the app shows, and the body. */
    public static JsonObject whole(String message, JsonElement body) {
        JsonObject head = new JsonObject();
        head.addProperty("error_code", 0);
        head.addProperty("error_msg", message);
        head.addProperty("timestamp", now());
        JsonObject answer = new JsonObject();
        answer.add("head", head);
        answer.add("body", body);
        return answer;
    }

    public JsonArray list(String key) {
        if (!state.has(key)) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    public JsonObject map(String key) {
        if (!state.has(key)) state.add(key, new JsonObject());
        return state.getAsJsonObject(key);
    }

    /** The user with this value under key (userId, uInvite, mobile...), or null. */
    public JsonObject findUser(String key, String value) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && u.get(key).getAsString().equals(value)) return u;
        }
        return null;
    }

    /** A user as others see it: without the password. */
    public static JsonObject shown(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("pwd");
        return copy;
    }

    public JsonObject me(Request request) throws Fail {
        JsonObject u = findUser("userId", request.userId());
        if (u == null) throw new Fail(1001, "请先登录");
        return u;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "").replace(".json", "").trim();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (path.startsWith("/img/")) {
            byte[] upload = uploads.get(name);
            if (upload != null) reply(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", upload);
            else reply(ex, 200, "image/png", png(name.hashCode()));
            return;
        }
        if ("code".equals(name)) {
            // the picture code for a device (code.php?dId=): a new one each time, kept for getCode
            String code;
            synchronized (this) {
                code = String.valueOf(1000 + random.nextInt(9000));
                map("imgCodes").addProperty(String.valueOf(query.get("dId")), code);
            }
            reply(ex, 200, "image/png", codePng(code));
            return;
        }
        Api api = apis.get(name);
        if (api == null) {
            // tracking links (recorded, answered empty) and pages; a page that nothing holds is not found
            synchronized (tracked) {
                tracked.add(ex.getRequestURI().toString());
            }
            String page = path.startsWith("/track/") ? "<html><body></body></html>" : page(name, query);
            reply(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                    (page == null ? html("404", "页面不存在") : page).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject envelope = new JsonObject();
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement e = new JsonParser().parse(in);
            if (e.isJsonObject()) envelope = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // a GET or an empty body
        }
        JsonObject head = envelope.has("head") && envelope.get("head").isJsonObject() ? envelope.getAsJsonObject("head") : new JsonObject();
        JsonObject body = envelope.has("body") && envelope.get("body").isJsonObject() ? envelope.getAsJsonObject("body") : new JsonObject();
        JsonObject answer = new JsonObject();
        JsonObject outHead = new JsonObject();
        synchronized (this) {
            try {
                JsonElement out = api.call(new Request(head, body, query));
                if (raws.contains(name) || out != null && out.isJsonObject() && out.getAsJsonObject().has("head")) {
                    answer = out.getAsJsonObject();
                } else {
                    outHead.addProperty("error_code", 0);
                    outHead.addProperty("error_msg", "");
                    answer.add("body", out == null ? new JsonObject() : out);
                }
            } catch (Fail f) {
                outHead.addProperty("error_code", f.code);
                outHead.addProperty("error_msg", f.getMessage());
                answer.addProperty("error_msg", f.getMessage());
                answer.add("body", new JsonObject());
            }
        }
        if (!answer.has("head") && !raws.contains(name)) {
            outHead.addProperty("timestamp", now());
            answer.add("head", outHead);
        }
        reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page a path names, built from what the state holds for it; null when it holds nothing. */
    private synchronized String page(String name, Map<String, String> q) {
        JsonObject o;
        switch (name) {
            case "newshow":
                o = NewsApi.item(this, "1", q.get("newsid"));
                return o == null ? null : html(o.get("newsTitle").getAsString(), o.get("publisher").getAsString() + " " + time(o.get("newsCTime")),
                        (o.has("content") ? o.get("content") : o.get("finalContent")).getAsString());
            case "columnshow":
                o = NewsApi.item(this, "3", q.get("id"));
                JsonObject poster = o == null ? null : findUser("userId", o.get("userid").getAsString());
                return o == null ? null : html(o.get("title").getAsString(),
                        (poster == null ? "" : poster.get("nickName").getAsString() + " ") + time(o.get("cTime")), o.get("content").getAsString());
            case "activeshow":
                o = NewsApi.item(this, "2", q.get("id"));
                return o == null ? null : html(o.get("activeTitle").getAsString(), time(o.get("activeBeginTime")) + " ~ " + time(o.get("activeEndTime")),
                        o.get("activeAddr").getAsString(), o.get("content").getAsString(), o.get("desc").getAsString());
            case "protocol":
                JsonElement text = map("protocols").get(String.valueOf(q.get("area")));
                return text == null ? null : html("用户协议", text.getAsString().split("\n"));
            case "adtaskPan":
                // one task by its id, or the tasks a user can take
                List<String> tasks = new ArrayList<>();
                for (JsonElement e : list("adTasks")) {
                    JsonObject task = e.getAsJsonObject();
                    if (task.get("id").getAsString().equals(q.get("task"))) return html(task.get("title").getAsString(), task.get("content").getAsString());
                    tasks.add(task.get("title").getAsString() + "：" + task.get("content").getAsString());
                }
                return q.get("user") == null || findUser("userId", q.get("user")) == null ? null : html("赚金币", tasks.toArray(new String[0]));
            case "cardPlay":
                return q.get("point") == null ? null
                        : html("幸运翻牌", "恭喜获得" + q.get("point") + state.getAsJsonObject("config").get("inteName").getAsString());
            default:
                return null;
        }
    }

    private static String time(JsonElement seconds) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(seconds.getAsLong()).atZone(ZoneId.systemDefault()));
    }

    /** A plain page: the title, then each text that is not empty as a paragraph. */
    static String html(String title, String... paragraphs) {
        String head = title.replace("&", "&amp;").replace("<", "&lt;");
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + head + "</title></head><body><h1>" + head + "</h1>");
        for (String p : paragraphs) {
            if (!p.isEmpty()) page.append("<p>").append(p.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small one-colour placeholder picture, its colour from the name. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The picture of a code, as the sign-up dialog shows it. */
    private static byte[] codePng(String code) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(code, 10, 23);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java backend.Backend [port]; prints its address. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + backend.url());
    }
}
