// Stand-in for the app's news API (hosts newsapp.example and cdn.newsapp.example), which can't be
// had: a small HTTP server on 127.0.0.1 answering every endpoint ApiClient names, in the JSON shape
// it reads ({"status", "message", "data"}). Data lives in memory, seeded from newsapi/seed.json;
// images come from newsapi/images/. routeHere() sends the app's unchanged URLs to it through the
// JVM's http.proxyHost/http.proxyPort; it answers by Host header and path.
package newsapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Serves each request in handle: a Host starting with "cdn." gets a PNG looked up by the last path
 * segment (of the src parameter for timthumb.php), or 404 when none is bundled. Any other host has
 * its query and POST form fields merged into one map, with POST values winning, and goes, minus a
 * leading /api, to api, which dispatches on the first remaining segment. All state is the one data
 * object, changed in place and locked around each api call; new users, comments and device
 * profiles take ids from its next_id counter. Answers are wrapped by ok or fail, and a null answer
 * becomes 404. A version below min_version gets the plain text UPGRADE_REQUIRED, and any exception
 * becomes 500 with its text as the message.
 */
public class NewsApiServer {
    /** The live data: stories, comments, categories, users, devices, notifications, ads, ... */
    public final JsonObject data;
    private final HttpServer http;

    private NewsApiServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    public static NewsApiServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = NewsApiServer.class.getResourceAsStream("/newsapi/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        NewsApiServer server = new NewsApiServer(http, seed);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void routeHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public static void main(String[] args) throws IOException {
        NewsApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News API stand-in on 127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json";
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (host.startsWith("cdn.")) {
                String src = path.endsWith("timthumb.php") ? p.get("src") : path;
                body = image(src);
                type = "image/png";
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
            } else {
                Object answer;
                synchronized (data) {
                    answer = api(ex, path.replaceFirst("^/api/?", ""), p);
                }
                if (answer == null) {
                    code = 404;
                    answer = fail("Not found");
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one API call: a JsonObject, the text UPGRADE_REQUIRED, or null for no such call. */
    private Object api(HttpExchange ex, String path, Map<String, String> p) {
        String[] s = Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        boolean post = "POST".equals(ex.getRequestMethod());
        String uuid = header(ex, "App-uuid"), dpid = header(ex, "App-dpid");
        String deviceKey = !dpid.isEmpty() ? dpid : uuid;
        JsonObject d = new JsonObject();
        if (s.length == 0) return null;
        switch (s[0]) {
            case "ads":
                d.add("bannerads", data.getAsJsonObject("ads").get("bannerads"));
                d.add("interstitialads", data.getAsJsonObject("ads").get("interstitialads"));
                return ok("Ads config", d);
            case "device": {
                JsonObject dp = parse(p.get("profile"));
                String pUuid = p.getOrDefault("uuid", "");
                JsonObject old = first(list("devices"), x -> str(x, "uuid").equals(pUuid) && !pUuid.isEmpty());
                dp.addProperty("uuid", pUuid);
                dp.addProperty("_id", old != null ? str(old, "_id") : "dp" + nextId());
                if (old != null) list("devices").remove(old);
                list("devices").add(dp);
                d.add("device_profile", dp);
                return ok("Device profile", d);
            }
            case "notifications":
                return notifications(p);
            case "search_news": {
                String q = p.getOrDefault("search", "").toLowerCase();
                List<String> types = p.containsKey("type") && !p.get("type").isEmpty()
                        ? Arrays.asList(p.get("type").split(",")) : null;
                d.add("news", page(stories(x -> str(x, "ad_type").isEmpty()
                        && (types == null || types.contains(str(x, "content_type_id")))
                        && (str(x, "title").toLowerCase().contains(q) || str(x, "content").toLowerCase().contains(q))), p));
                return ok("Search results", d);
            }
            case "auth":
                return linkFacebook(p, uuid);
            case "user":
                return user(s, p, post, uuid, dpid, deviceKey);
            case "news":
                return news(s, p, post, uuid, dpid);
            default:
                return null;
        }
    }

    private Object news(String[] s, Map<String, String> p, boolean post, String uuid, String dpid) {
        JsonObject d = new JsonObject();
        if (s.length == 1) {
            String version = p.get("Version");
            if (version != null && compareVersions(version, str(data, "min_version")) < 0) {
                return "UPGRADE_REQUIRED";
            }
            d.add("news", page(stories(x -> true), p));
            return ok("News", d);
        }
        if (s[1].equals("categories")) {
            d.add("categories", data.get("categories"));
            return ok("Categories", d);
        }
        if (s[1].equals("category") && s.length > 2) {
            d.add("news", page(stories(x -> str(x, "category_id").equals(s[2])), p));
            return ok("News", d);
        }
        if (s[1].equals("comments")) {
            String cat = s.length > 3 && s[2].equals("category") ? s[3] : null;
            d.add("comments", page(comments(c -> cat == null
                    || str(storyOf(c), "category_id").equals(cat)), p));
            return ok("Comments", d);
        }
        if (s[1].endsWith("_comment") && s.length > 2) {
            JsonObject c = first(list("comments"), x -> str(x, "comment_id").equals(s[2]));
            if (c == null) return fail("Comment not found");
            if (s[1].equals("flag_comment")) {
                c.addProperty("enable", 0);
                return ok("Comment reported", d);
            }
            boolean up = s[1].equals("upvote_comment");
            c.addProperty("rating", c.get("rating").getAsInt() + (up ? 1 : -1));
            if (up) {
                JsonObject liker = first(list("users"), u -> ownsDevice(u, uuid, dpid));
                notifyUser(str(c, "created_by_user_id"), (liker != null ? str(liker, "nick_name") : "Someone")
                        + " liked your comment", c, "like");
            }
            return ok(up ? "Comment liked" : "Comment unliked", d);
        }
        JsonObject story = first(list("stories"), x -> str(x, "story_id").equals(s[1]));
        if (story == null) return fail("Story not found");
        if (s.length == 2) {
            d.add("news_item", storyOut(story));
            return ok("News item", d);
        }
        if (s[2].equals("comments")) {
            d.addProperty("title", str(story, "title"));
            d.add("comments", page(comments(c -> str(c, "story_id").equals(s[1])), p));
            return ok("Comments", d);
        }
        if (s[2].equals("add_comment") && post) {
            String text = p.getOrDefault("comment", "").trim();
            if (text.isEmpty()) return fail("Empty comment");
            String userId = p.getOrDefault("user_id", "");
            JsonObject author = first(list("users"), u -> str(u, "user_id").equals(userId));
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", String.valueOf(nextId()));
            c.addProperty("story_id", s[1]);
            c.addProperty("comment", text);
            c.addProperty("nick_name", author != null ? str(author, "nick_name") : "Guest");
            c.addProperty("epoch_time", String.valueOf(System.currentTimeMillis() / 1000));
            c.addProperty("rating", 0);
            c.addProperty("enable", 1);
            c.addProperty("created_by_user_id", userId);
            list("comments").add(c);
            if (text.startsWith("@")) {
                String nick = text.substring(1).split("\\s")[0];
                for (JsonElement e : list("comments")) {
                    JsonObject o = e.getAsJsonObject();
                    if (str(o, "story_id").equals(s[1]) && str(o, "nick_name").equalsIgnoreCase(nick)) {
                        notifyUser(str(o, "created_by_user_id"), str(c, "nick_name") + " replied to your comment", c, "reply");
                    }
                }
            }
            d.add("comment", commentOut(c));
            return ok("Comment added", d);
        }
        return null;
    }

    private Object user(String[] s, Map<String, String> p, boolean post, String uuid, String dpid, String deviceKey) {
        JsonObject d = new JsonObject();
        String key = s.length > 1 ? s[1] : "";
        if (key.equals("send_feedback")) {
            JsonObject f = new JsonObject();
            f.addProperty("message", p.getOrDefault("message", ""));
            f.addProperty("device", deviceKey);
            list("feedback").add(f);
            return ok("Thank you for your feedback", d);
        }
        if (key.equals("categories")) {
            JsonObject all = data.getAsJsonObject("user_categories");
            if (post) {
                all.add(deviceKey, parseArray(p.get("categories")));
                return ok("Categories saved", d);
            }
            d.add("category", all.has(deviceKey) ? all.get(deviceKey) : new JsonArray());
            return ok("Categories", d);
        }
        if (key.isEmpty() && post) {
            if ((!uuid.isEmpty() || !dpid.isEmpty()) && first(list("users"), u -> ownsDevice(u, uuid, dpid)) != null) {
                return fail("A user is already registered on this device");
            }
            JsonObject u = new JsonObject();
            u.addProperty("user_id", String.valueOf(nextId()));
            u.addProperty("device_uuid", uuid);
            u.addProperty("device_id", dpid);
            u.addProperty("fb_token", "");
            setProfile(u, p);
            list("users").add(u);
            d.add("user", userOut(u));
            return ok("User saved", d);
        }
        JsonObject u = first(list("users"), x -> !key.isEmpty() && (str(x, "user_id").equals(key)
                || str(x, "device_id").equals(key) || str(x, "device_uuid").equals(key) || str(x, "fb_token").equals(key)));
        if (u == null) return fail("User not found");
        if (post) setProfile(u, p);
        d.add("user", userOut(u));
        return ok(post ? "User updated" : "User found", d);
    }

    private JsonObject linkFacebook(Map<String, String> p, String uuid) {
        String dev = p.getOrDefault("device_id", ""), token = p.getOrDefault("token", "");
        if (token.isEmpty()) return fail("No token");
        JsonObject u = first(list("users"), x -> str(x, "fb_token").equals(token));
        if (u == null) u = first(list("users"), x -> ownsDevice(x, uuid, dev));
        if (u == null) {
            u = new JsonObject();
            u.addProperty("user_id", String.valueOf(nextId()));
            u.addProperty("full_name", "Facebook User");
            u.addProperty("nick_name", "fbuser" + str(u, "user_id"));
            list("users").add(u);
        }
        u.addProperty("fb_token", token);
        u.addProperty("device_id", dev);
        u.addProperty("device_uuid", uuid);
        JsonObject d = new JsonObject();
        d.add("user", userOut(u));
        return ok("Facebook linked", d);
    }

    private JsonObject notifications(Map<String, String> p) {
        String userId = p.getOrDefault("user_id", "");
        double since = num(p.getOrDefault("time", "0"));
        // The app sends milliseconds; notification times are seconds.
        double sinceSec = since > 1e11 ? since / 1000 : since;
        JsonArray notes = new JsonArray();
        JsonArray stories = new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if ((str(n, "user_id").equals("*") || (!userId.isEmpty() && str(n, "user_id").equals(userId)))
                    && num(str(n, "epoch_time")) > sinceSec) found.add(n);
        }
        for (JsonElement e : page(newestFirst(found), p)) {
            JsonObject n = e.getAsJsonObject(), o = n.deepCopy();
            o.remove("user_id");
            notes.add(o);
            JsonObject st = first(list("stories"), x -> str(x, "story_id").equals(str(n, "object_id")));
            if (st != null && !stories.contains(storyOut(st))) stories.add(storyOut(st));
        }
        JsonObject d = new JsonObject();
        d.add("notifications", notes);
        d.add("stories", stories);
        return ok("Notifications", d);
    }

    private void notifyUser(String userId, String title, JsonObject comment, String event) {
        if (userId.isEmpty()) return;
        JsonObject story = storyOf(comment);
        JsonObject n = new JsonObject();
        n.addProperty("user_id", userId);
        n.addProperty("title", title);
        n.addProperty("content", str(comment, "comment"));
        n.addProperty("object_type", "comment");
        n.addProperty("object_event", event);
        n.addProperty("object_id", str(comment, "story_id"));
        n.addProperty("epoch_time", String.valueOf(System.currentTimeMillis() / 1000));
        n.addProperty("date_created", "");
        n.addProperty("image_url", str(story, "photo_url"));
        n.addProperty("content_type", str(story, "content_type_id"));
        n.addProperty("score", 1);
        list("notifications").add(n);
    }

    private JsonArray stories(Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("stories")) {
            if (keep.test(e.getAsJsonObject())) out.add(storyOut(e.getAsJsonObject()));
        }
        return newestFirst(out);
    }

    private static JsonArray newestFirst(List<JsonObject> items) {
        items.sort((a, b) -> Double.compare(num(str(b, "epoch_time")), num(str(a, "epoch_time"))));
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private JsonObject storyOut(JsonObject st) {
        JsonObject o = st.deepCopy();
        int count = 0;
        for (JsonElement e : list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "story_id").equals(str(st, "story_id")) && c.get("enable").getAsInt() == 1) count++;
        }
        o.addProperty("total_comments", count);
        return o;
    }

    /** Enabled comments passing the filter, newest first, with their story's title. */
    private JsonArray comments(Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("enable").getAsInt() == 1 && keep.test(c)) out.add(commentOut(c));
        }
        return newestFirst(out);
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("story_title", str(storyOf(c), "title"));
        o.addProperty("liked", 0);
        o.addProperty("flag", 0);
        return o;
    }

    private JsonObject storyOf(JsonObject comment) {
        JsonObject st = first(list("stories"), x -> str(x, "story_id").equals(str(comment, "story_id")));
        return st != null ? st : new JsonObject();
    }

    private static final List<String> PROFILE = Arrays.asList("full_name", "nick_name", "bio_summary",
            "gender", "date_of_birth", "email_address", "msisdn");

    private void setProfile(JsonObject u, Map<String, String> p) {
        for (String k : PROFILE) {
            if (p.containsKey(k) || !u.has(k)) u.addProperty(k, p.getOrDefault(k, ""));
        }
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", str(u, "user_id"));
        for (String k : PROFILE) o.addProperty(k, str(u, k));
        return o;
    }

    private boolean ownsDevice(JsonObject u, String uuid, String dpid) {
        return (!dpid.isEmpty() && str(u, "device_id").equals(dpid))
                || (!uuid.isEmpty() && str(u, "device_uuid").equals(uuid));
    }

    private JsonArray page(JsonArray all, Map<String, String> p) {
        int limit = (int) num(p.getOrDefault("limit", "20"));
        int from = (int) num(p.getOrDefault("page", "0")) * limit;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) a.add(all.get(i));
        return a;
    }

    private int nextId() {
        int id = data.get("next_id").getAsInt();
        data.addProperty("next_id", id + 1);
        return id;
    }

    private JsonArray list(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    private static JsonObject first(JsonArray a, Predicate<JsonObject> test) {
        for (JsonElement e : a) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Double.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static JsonArray parseArray(String json) {
        try {
            JsonArray a = JsonParser.parseString(json).getAsJsonArray();
            a.forEach(e -> e.getAsJsonObject().remove("id"));
            return a;
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static JsonObject ok(String message, JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        o.add("data", d);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = ok(message, new JsonObject());
        o.addProperty("status", false);
        return o;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(pair.substring(0, Math.max(eq, 0)), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return m;
    }

    private static byte[] image(String src) throws IOException {
        String name = src == null ? "" : src.substring(src.lastIndexOf('/') + 1);
        if (name.isEmpty()) return null;
        try (InputStream in = NewsApiServer.class.getResourceAsStream("/newsapi/images/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
