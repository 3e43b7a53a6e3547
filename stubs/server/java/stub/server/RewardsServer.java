// Stand-in for the app's backend and its ad-SDK server, which no registry serves: one plain HTTP server
// (JDK com.sun.net.httpserver) on 127.0.0.1 that keeps users, balances, task stages, sign-in and login
// days, phone codes and invites, and answers every path the app calls; the tasks, banners and countries
// come from stubs/server/data/rewards.json. Used in-process by the tests and the start command.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RewardsServer {
    /** Config variants a test may ask for: a passing config, the three ConfigSuccessTask rejects, an HTTP error. */
    public static final String CONFIG_OK = "ok", CONFIG_DEBARRED = "debarred", CONFIG_NO_KEY = "no_key",
            CONFIG_NO_RULES = "no_rules", CONFIG_ERROR = "error";
    static final String[] STATES = {"", "going", "done", "completed"};
    static final int TASK = 0, INVITE = 1, BONUS = 2;

    static class User {
        String uid, token, country, mobile = "", mobileCountry, inviteCode, inviteData = "";
        boolean newUserClaimed;
        long coins, cents;
        final List<long[]> credits = new ArrayList<>(); // {day, kind, coins, cents}
        final Map<String, String> stages = new HashMap<>(); // offerId/stageId -> state
        final Map<String, Set<Long>> days = new HashMap<>(); // "login" or "sign:"+offerId -> days
        final List<String> invitees = new ArrayList<>();
        final Map<String, Integer> videos = new HashMap<>(); // offerId:day -> reward videos watched
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private volatile String appSecret;
    private HttpServer server;
    private ExecutorService pool;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>(); // register sid -> uid
    private final Map<String, String> codes = new HashMap<>(); // mobile -> verification code
    private final List<String[]> feed = new ArrayList<>(); // {nick, text, epoch seconds}
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private int nextUid = 100001, dayOffset;
    private String configVariant = CONFIG_OK;
    private boolean withdraw = true;

    public RewardsServer(String appSecret) throws IOException {
        this(appSecret, Paths.get("stubs/server/data/rewards.json"));
    }

    public RewardsServer(String appSecret, Path dataFile) throws IOException {
        this.appSecret = appSecret;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- API for tests and the start command ----

    public RewardsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "rewards-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The last code made for this phone number (without area code), or null. */
    public synchronized String verificationCode(String mobile) { return codes.get(mobile); }

    public int requests(String path) { AtomicInteger n = counts.get(path); return n == null ? 0 : n.get(); }

    /** The last request body received on this path (gunzipped), or null. */
    public String lastBody(String path) { return lastBodies.get(path); }

    public synchronized void setConfigVariant(String variant) { configVariant = variant; }

    public synchronized void setWithdraw(boolean on) { withdraw = on; }

    public void setAppSecret(String secret) { appSecret = secret; }

    /** Moves the server's calendar on, for sign-in and login streaks. */
    public synchronized void advanceDays(int days) { dayOffset += days; }

    public synchronized long coins(String uid) { User u = users.get(uid); return u == null ? -1 : u.coins; }

    /**
     * The ad network's server-side postback for a watched reward video (what it calls once the video's reward is
     * earned): its ext id is the task's clickId. The user's videos left today drop by one and the stage's coins are credited.
     */
    public synchronized void videoRewarded(String extId) {
        User u = users.get(extId.contains("-") ? extId.substring(0, extId.indexOf('-')) : "");
        if (u == null) throw new IllegalArgumentException("unknown user in ext id " + extId);
        JsonObject t = task(extId.substring(extId.indexOf('-') + 1)), s = t.getAsJsonArray("stages").get(0).getAsJsonObject();
        u.videos.merge(str(t, "offerId") + ":" + today(), 1, Integer::sum);
        credit(u, TASK, (long) num(s, "coin"), Math.round(num(s, "cash") * 100), "watched " + str(t, "title"));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 1 && (in[0] & 0xff) == 0x1f && (in[1] & 0xff) == 0x8b) {
                in = new GZIPInputStream(new ByteArrayInputStream(in)).readAllBytes();
            }
            String body = new String(in, StandardCharsets.UTF_8);
            counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            lastBodies.put(path, body);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7), query);
                return;
            }
            JsonElement parsed;
            try {
                parsed = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                parsed = JsonNull.INSTANCE;
            }
            JsonObject b = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (!parsed.isJsonObject() && !parsed.isJsonArray()) query(body).forEach(b::addProperty); // a form body
            query.forEach((k, v) -> { if (!b.has(k)) b.addProperty(k, v); });
            Object reply;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    try {
                        if (!parsed.isJsonObject()) throw new Fail(400, "bad request: the body is not a JSON object");
                        reply = map("code", 0, "message", "success", "data", api(path, b, ex.getRequestHeaders()));
                    } catch (Fail f) {
                        if (f.code == 404) { send(ex, 404, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8)); return; }
                        reply = map("code", f.code, "message", f.getMessage());
                    }
                } else if (path.equals("/v2/config")) {
                    if (configVariant.equals(CONFIG_ERROR)) { send(ex, 500, "text/plain", new byte[0]); return; }
                    reply = sdkConfig(b);
                } else if (path.equals("/v2/position/refresh")) {
                    reply = refresh(parsed);
                } else if (path.equals("/v2/risk")) {
                    send(ex, 200, "text/plain", riskConfig().getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (path.equals("/track")) {
                    String market = track(query);
                    if (market != null) ex.getResponseHeaders().set("Location", market);
                    send(ex, market != null ? 302 : 200, "text/plain", new byte[0]);
                    return;
                } else if (path.startsWith("/log/") || path.equals("/v2/token")) {
                    reply = map("code", 0, "message", "success"); // kept in lastBody for the tests
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { if (!ex.getRequestMethod().equals("HEAD")) out.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private Object api(String path, JsonObject b, Headers h) {
        switch (path) {
            case "/api/user/register/v8": return register(b);
            case "/api/user/index/info/v8": return info(user(b, h));
            case "/api/new/task/integral/newUserPop/v8": return newUserPop(user(b, h));
            case "/api/user/phone/getVerificationCode/v2": return sendCode(user(b, h), b);
            case "/api/user/phone/bindPhone/v2": return bindPhone(user(b, h), b);
            case "/api/new/task/download/offers/v10": return offers(user(b, h), b);
            case "/api/new/task/download/increase/v4": return claim(user(b, h), task(str(b, "taskId")), str(b, "stageId"), TASK);
            case "/api/new/task/continuous/sign/in/info/v9": return signInfo(user(b, h), b);
            case "/api/new/task/download/continuous/login/v4": return login(user(b, h), b);
            case "/api/new/task/download/listen/app/v10": return listen(user(b, h), b);
            case "/api/new/task/download/report/game/v6": return reportGame(user(b, h), b);
            case "/api/user/invite/style/v6": return inviteStyle(user(b, h));
            case "/api/user/invite/increase/v6": return inviteIncrease(user(b, h), b);
            case "/api/user/invite/auth/task/v6": return inviteAuth(user(b, h), b);
            default: throw new Fail(404, "no such api: " + path);
        }
    }

    private User user(JsonObject b, Headers h) {
        User u = users.get(str(b, "uid"));
        if (u == null) throw new Fail(1001, "unknown uid: " + str(b, "uid"));
        if (!u.token.equals(h.getFirst("token"))) throw new Fail(1002, "invalid token");
        return u;
    }

    // ---- user ----

    private Object register(JsonObject b) {
        String sid = str(b, "sid");
        if (sid.isEmpty()) throw new Fail(400, "sid required");
        User u = users.get(devices.get(sid));
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.country = str(country("country", str(b, "country")), "country");
            u.inviteCode = "I" + Long.toString(Long.parseLong(u.uid) * 7919, 36).toUpperCase();
            u.inviteData = str(b, "inviteData");
            User inviter = byCode(str(b, "inviteCode"));
            if (inviter == null) inviter = byCode(u.inviteData);
            if (inviter != null) inviter.invitees.add(u.uid);
            users.put(u.uid, u);
            devices.put(sid, u.uid);
        }
        JsonObject c = country("country", u.country), r = data.getAsJsonObject("rewards");
        List<Object> phones = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject o = e.getAsJsonObject();
            Object area = map("fullName", str(o, "fullName"), "regular", str(o, "regular"), "imageURL", url() + "/files/flag_" + str(o, "country") + ".png",
                    "areaCode", str(o, "areaCode"), "country", str(o, "country"));
            phones.add(o == c ? 0 : phones.size(), area);
        }
        return map("uid", u.uid, "token", u.token, "country", u.country, "mobile", u.mobile, "phoneExpression", str(c, "regular"),
                "inviteData", u.inviteData, "inviteCode", u.inviteCode, "phoneList", phones, "userCurrency", currency(c),
                "newUserRewardGold", r.get("newUserRewardGold"), "newUserRewardRupee", r.get("newUserRewardRupee"),
                "bindMobileRewardGold", r.get("bindMobileRewardGold"), "newUser", !u.newUserClaimed);
    }

    private Object info(User u) {
        JsonObject c = country("country", u.country);
        long rate = data.getAsJsonObject("rewards").get("coinsPerUnit").getAsLong(), convertible = u.coins * 100 / rate;
        Set<String> subs = new HashSet<>();
        for (String id : u.invitees) subs.addAll(users.get(id).invitees);
        boolean signed = false;
        for (JsonObject t : tasks()) if (kind(t).equals("signin")) signed |= u.days.getOrDefault("sign:" + str(t, "offerId"), Set.of()).contains(today());
        List<Object> banners = new ArrayList<>(), notices = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("banners")) banners.add(JsonParser.parseString(e.toString().replace("{base}", url())));
        for (int i = feed.size() - 1; i >= 0 && notices.size() < 5; i--) {
            notices.add(map("htmlInfo", "<font color='#ff8800'>" + feed.get(i)[0] + "</font> " + feed.get(i)[1], "time", feed.get(i)[2]));
        }
        String avatar = url() + "/files/avatar_" + u.uid + ".png";
        return map("nickname", nick(u), "avatarSmall", avatar, "avatarLarge", avatar, "userCurrency", currency(c),
                "telCurrency", u.mobileCountry == null ? null : currency(country("country", u.mobileCountry)),
                "lowWithdrawal", c.get("lowWithdrawal"), "mobile", u.mobile, "invite", !u.invitees.isEmpty(), "signed", signed,
                "balance", map("currencyTotal", u.cents, "currencySymbol", str(c.getAsJsonObject("currency"), "currencySymbol"), "goldCoinsTotal", u.coins),
                "earned", map("convertibleRupee", convertible, "givenRupee", sum(u, -1, false, 3), "currentRate", rate, "convertible", u.coins, "total", sum(u, -1, false, 2)),
                "taskAmount", map("total", sum(u, TASK, false, 2), "today", sum(u, TASK, true, 2)),
                "inviteAmount", map("invitePersonAmount", u.invitees.size(), "subPersonAmount", subs.size(), "total", sum(u, INVITE, false, 2), "today", sum(u, INVITE, true, 2)),
                "available", map("total", u.cents + convertible), "banner", banners, "notice", notices);
    }

    private Object newUserPop(User u) {
        if (u.newUserClaimed) throw new Fail(2001, "new user reward already claimed");
        u.newUserClaimed = true;
        JsonObject r = data.getAsJsonObject("rewards");
        credit(u, BONUS, r.get("newUserRewardGold").getAsLong(), r.get("newUserRewardRupee").getAsLong(), "new user bonus");
        return map("coin", r.get("newUserRewardGold"), "cash", r.get("newUserRewardRupee"), "goldCoinsTotal", u.coins, "currencyTotal", u.cents);
    }

    private Object sendCode(User u, JsonObject b) {
        String mobile = str(b, "mobile");
        JsonObject c = country("areaCode", str(b, "areaCode"));
        if (!str(c, "areaCode").equals(str(b, "areaCode"))) throw new Fail(3000, "unknown area code: " + str(b, "areaCode"));
        if (!mobile.matches(str(c, "regular"))) throw new Fail(3001, "invalid phone number");
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return map("mobile", mobile, "expire", 60);
    }

    private Object bindPhone(User u, JsonObject b) {
        String mobile = str(b, "mobile"), code = codes.get(mobile);
        if (code == null || !code.equals(str(b, "verificationCode"))) throw new Fail(3002, "wrong verification code");
        for (User o : users.values()) if (o != u && o.mobile.equals(mobile)) throw new Fail(3003, "phone number bound to another user");
        codes.remove(mobile);
        boolean first = u.mobile.isEmpty();
        u.mobile = mobile;
        u.mobileCountry = str(country("areaCode", str(b, "areaCode")), "country");
        long coin = first ? data.getAsJsonObject("rewards").get("bindMobileRewardGold").getAsLong() : 0;
        if (first) credit(u, BONUS, coin, 0, "bound a phone");
        for (JsonObject t : tasks()) if (kind(t).equals("bind_mobile")) setState(u, t, 3);
        return map("mobile", mobile, "coin", coin);
    }

    // ---- tasks ----

    private Object offers(User u, JsonObject b) {
        Set<String> channels = new HashSet<>();
        if (b.has("bundleList")) for (JsonElement e : b.getAsJsonArray("bundleList")) channels.add(e.getAsString());
        if (channels.isEmpty()) throw new Fail(400, "bundleList required");
        String source = str(b, "extension"), campaign = str(b, "campaign");
        List<Object> list = new ArrayList<>();
        for (JsonObject t : tasks()) {
            boolean excluded = t.has("excludeSources") && t.getAsJsonArray("excludeSources").toString().contains("\"" + source + "\"");
            if (channels.contains(str(t, "bundleId")) && !excluded && (campaign.isEmpty() || campaign.equals(str(t, "offerId")))) list.add(taskJson(u, t));
        }
        return list;
    }

    private JsonObject taskJson(User u, JsonObject t) {
        String offerId = str(t, "offerId"), clickId = u.uid + "-" + offerId;
        JsonObject o = JsonParser.parseString(t.toString().replace("{base}", url()).replace("{offerId}", offerId)
                .replace("{clickId}", clickId).replace("{uid}", u.uid)).getAsJsonObject();
        if (!o.has("slide")) o.add("slide", new JsonArray()); // the task detail's pictures: a list, maybe empty
        o.remove("excludeSources");
        if (o.has("expiresIn")) o.addProperty("expired", startSeconds + o.remove("expiresIn").getAsLong());
        o.addProperty("clickId", clickId);
        if (o.has("videos")) o.addProperty("videos", Math.max(0, o.get("videos").getAsInt() - u.videos.getOrDefault(offerId + ":" + today(), 0)));
        JsonArray stages = o.getAsJsonArray("stages");
        for (int i = 0; i < stages.size(); i++) stages.get(i).getAsJsonObject().addProperty("state", state(u, t, i));
        int completed = 0;
        for (User other : users.values()) if (state(other, t, stages.size() - 1).equals("completed")) completed++;
        o.addProperty("completed", completed);
        return o;
    }

    /** Claims a done stage once: credits its coins (times the promotion while the offer runs) and cash. */
    private Object claim(User u, JsonObject t, String stageId, int kind) {
        JsonArray stages = t.getAsJsonArray("stages");
        int i = 0;
        while (i < stages.size() && !str(stages.get(i).getAsJsonObject(), "stageId").equals(stageId)) i++;
        if (i == stages.size()) throw new Fail(4002, "unknown stage: " + stageId);
        String state = state(u, t, i);
        if (state.equals("completed")) throw new Fail(4003, "stage already rewarded");
        if (!state.equals("done")) throw new Fail(4004, "stage not done");
        if (kind(t).equals("signin")) u.days.computeIfAbsent("sign:" + str(t, "offerId"), k -> new HashSet<>()).add(today());
        else u.stages.put(str(t, "offerId") + "/" + stageId, "completed");
        JsonObject s = stages.get(i).getAsJsonObject();
        boolean promoted = t.has("promotion") && t.has("expiresIn") && startSeconds + t.get("expiresIn").getAsLong() > now();
        long coin = (long) (num(s, "coin") * (promoted ? t.get("promotion").getAsDouble() : 1)), cents = Math.round(num(s, "cash") * 100);
        credit(u, kind, coin, cents, "finished " + str(t, "title"));
        return map("taskId", str(t, "offerId"), "stageId", stageId, "coin", coin, "cash", cents, "goldCoinsTotal", u.coins, "currencyTotal", u.cents);
    }

    private Object signInfo(User u, JsonObject b) {
        JsonObject t = task(str(b, "offerId"));
        if (!kind(t).equals("signin")) throw new Fail(4005, "not a sign-in task");
        Set<Long> days = u.days.getOrDefault("sign:" + str(t, "offerId"), Set.of());
        return map("offerId", str(t, "offerId"), "signInFlag", days.contains(today()), "signDays", streak(days));
    }

    /** Records today's login and marks the reported login tasks done once their streak or total is reached. */
    private Object login(User u, JsonObject b) {
        Set<Long> days = u.days.computeIfAbsent("login", k -> new HashSet<>());
        days.add(today());
        int streak = streak(days);
        List<String> done = new ArrayList<>();
        if (b.has("continuous")) for (JsonElement e : b.getAsJsonArray("continuous")) {
            JsonObject t = task(str(e.getAsJsonObject(), "offerId"));
            int type = type(t), need = new int[]{0, 3, 7, 15, 30}[Math.min(type, 4)];
            if (kind(t).equals("login") && type > 0 && (type <= 2 ? streak : days.size()) >= need) {
                setState(u, t, 2);
                done.add(str(t, "offerId"));
            }
        }
        return map("loginDays", days.size(), "continuousDays", streak, "done", done);
    }

    /** The monitored app reached its play time: the task's stages become done. */
    private Object listen(User u, JsonObject b) {
        JsonObject t = task(str(b, "offerId"));
        setState(u, t, 2);
        return map("offerId", str(t, "offerId"), "state", state(u, t, t.getAsJsonArray("stages").size() - 1));
    }

    /** A played game task is credited once; auth says whether this report earned it. */
    private Object reportGame(User u, JsonObject b) {
        JsonObject t = task(str(b, "offerId"));
        if (!kind(t).equals("interactive")) throw new Fail(4005, "not a game task");
        JsonArray stages = t.getAsJsonArray("stages");
        if (state(u, t, stages.size() - 1).equals("completed")) return map("auth", false);
        long coin = 0, cents = 0;
        for (JsonElement s : stages) { coin += (long) num(s.getAsJsonObject(), "coin"); cents += Math.round(num(s.getAsJsonObject(), "cash") * 100); }
        setState(u, t, 3);
        credit(u, TASK, coin, cents, "played " + str(t, "title"));
        return map("auth", true, "coin", coin, "cash", cents);
    }

    /** A click on a task's tracking URL: the task goes to going; a store offer redirects to its market:// link. */
    private String track(Map<String, String> q) {
        String clickId = q.getOrDefault("clickId", "");
        User u = users.get(clickId.contains("-") ? clickId.substring(0, clickId.indexOf('-')) : "");
        JsonObject t = null;
        for (JsonObject x : tasks()) if (str(x, "offerId").equals(q.get("offerId"))) t = x;
        if (u == null || t == null) return null;
        setState(u, t, 1);
        return str(t, "landingPage").startsWith("market://") ? str(t, "landingPage") : null;
    }

    // ---- invites ----

    private Object inviteStyle(User u) {
        List<Object> shares = new ArrayList<>();
        String link = url() + "/files/invite.html?code=" + u.inviteCode;
        for (int type : new int[]{0, 1, 2, 3, 4, 5, 7, 8}) {
            shares.add(map("type", type, "address", 0, "downloadUrl", link, "imgUrl", url() + "/files/share_" + type + ".png",
                    "comment", "Join me and earn rewards with my invite code " + u.inviteCode, "button", "Share"));
        }
        return shares;
    }

    /** An invite task of type n is done once n friends registered with the user's code. */
    private Object inviteAuth(User u, JsonObject b) {
        int type = (int) num(b, "type");
        if (type <= 0) throw new Fail(400, "type required");
        boolean auth = u.invitees.size() >= type;
        if (auth) for (JsonObject t : tasks()) if (kind(t).equals("invite") && type(t) == type) setState(u, t, 2);
        return map("auth", auth, "invited", u.invitees.size());
    }

    private Object inviteIncrease(User u, JsonObject b) {
        JsonObject t = task(str(b, "offerId"));
        if (!kind(t).equals("invite")) throw new Fail(4005, "not an invite task");
        return claim(u, t, str(t.getAsJsonArray("stages").get(0).getAsJsonObject(), "stageId"), INVITE);
    }

    // ---- ad SDK ----

    private Object sdkConfig(JsonObject b) {
        String device = first(b, "androidId", "did", "uuid", "device-id", "serial");
        String key = device.isEmpty() ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(("device:" + device).getBytes(StandardCharsets.UTF_8)).toString();
        String country = str(country("country", first(b, "lcountry", "country")), "country");
        JsonObject sdk = sdk();
        List<Object> lazyIds = new ArrayList<>();
        for (JsonElement e : sdk.getAsJsonArray("lazyUnits")) lazyIds.add(e.getAsJsonObject().get("unitId"));
        return map("info", map("key", configVariant.equals(CONFIG_NO_KEY) ? "" : key, "value", country, "code", 0, "countryCode", country),
                "app", map("appId", first(b, "appk", "k"), "url", url() + "/v2/token"),
                "endpoint", map("host", url(), "version", "v2", "path", "/log/v2"),
                "option", map("level", 1, "label", "default", "limit", 20),
                "units", configVariant.equals(CONFIG_DEBARRED) ? null : sdk.get("units"),
                "rules", configVariant.equals(CONFIG_NO_RULES) ? new JsonArray() : sdk.get("rules"),
                "ids", sdk.get("retryDelays"), "excludedIds", lazyIds);
    }

    /** Answers the positions whose ids were posted (the config's excludedIds), with every end card. */
    private Object refresh(JsonElement posted) {
        JsonArray ids = posted.isJsonArray() ? posted.getAsJsonArray() : new JsonArray();
        if (posted.isJsonObject()) for (String k : new String[]{"ids", "excludedIds"}) if (posted.getAsJsonObject().has(k)) ids = posted.getAsJsonObject().getAsJsonArray(k);
        JsonObject sdk = sdk();
        List<Object> units = new ArrayList<>();
        for (String list : new String[]{"units", "lazyUnits"}) for (JsonElement e : sdk.getAsJsonArray(list)) {
            if (ids.contains(e.getAsJsonObject().get("unitId"))) units.add(e);
        }
        return map("units", units, "rules", sdk.get("rules"), "ids", sdk.get("retryDelays"));
    }

    /** {"game":{"withdraw":"on|off"}} as RiskConfigParser reads it: hex of AES/ECB/PKCS5 with the last 16 bytes of appSecret. */
    private String riskConfig() throws Exception {
        byte[] key = new byte[16], secret = appSecret.getBytes();
        int len = Math.min(appSecret.length(), 16);
        System.arraycopy(secret, appSecret.length() - len, key, 0, len);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] enc = cipher.doFinal(gson.toJson(map("game", map("withdraw", withdraw ? "on" : "off"))).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : enc) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    private JsonObject sdk() { return JsonParser.parseString(data.get("sdk").toString().replace("{base}", url())).getAsJsonObject(); }

    // ---- files: PNGs, html pages, zips with index.html, APKs built from a binary manifest ----

    private void file(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body style=\"background:#"
                + String.format("%06x", color(name)) + "\"><h1>" + name + "</h1><p>" + q + "</p></body></html>";
        if (name.endsWith(".png")) send(ex, 200, "image/png", png(color(name)));
        else if (name.endsWith(".html")) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        else if (name.endsWith(".zip")) send(ex, 200, "application/zip", zip("index.html", html.getBytes(StandardCharsets.UTF_8)));
        else if (name.endsWith(".apk")) {
            String pkg = name.substring(0, name.length() - 4);
            send(ex, 200, "application/vnd.android.package-archive", zip("AndroidManifest.xml", manifest(pkg.contains(".") ? pkg : "com.example." + pkg, pkg)));
        } else send(ex, 404, "text/plain", new byte[0]);
    }

    private static int color(String name) { return name.hashCode() & 0x7f7f7f | 0x404040; }

    private static byte[] png(int rgb) throws IOException {
        int w = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    /** Binary AndroidManifest.xml: manifest(versionCode 1, versionName 1.0, package), uses-sdk 21/35, application(label, hasCode false). */
    private static byte[] manifest(String pkg, String label) {
        String[] s = {"label", "hasCode", "minSdkVersion", "versionCode", "versionName", "targetSdkVersion", "android",
                "http://schemas.android.com/apk/res/android", "manifest", "package", "uses-sdk", "application", pkg, "1.0", label};
        int[] ids = {0x01010001, 0x0101000c, 0x0101020c, 0x0101021b, 0x0101021c, 0x01010270};
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3).putShort((short) 8).putInt(0);
        int pool = b.position(), offset = 0;
        b.putShort((short) 1).putShort((short) 28).putInt(0).putInt(s.length).putInt(0).putInt(0).putInt(28 + 4 * s.length).putInt(0);
        for (String x : s) { b.putInt(offset); offset += 4 + 2 * x.length(); }
        for (String x : s) { b.putShort((short) x.length()); for (char c : x.toCharArray()) b.putChar(c); b.putShort((short) 0); }
        while (b.position() % 4 != 0) b.put((byte) 0);
        b.putInt(pool + 4, b.position() - pool);
        b.putShort((short) 0x180).putShort((short) 8).putInt(8 + 4 * ids.length);
        for (int id : ids) b.putInt(id);
        b.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(6).putInt(7);
        element(b, 8, new int[][]{{7, 3, -1, 0x10, 1}, {7, 4, 13, 3, 13}, {-1, 9, 12, 3, 12}});
        element(b, 10, new int[][]{{7, 2, -1, 0x10, 21}, {7, 5, -1, 0x10, 35}});
        end(b, 10);
        element(b, 11, new int[][]{{7, 0, 14, 3, 14}, {7, 1, -1, 0x12, 0}});
        end(b, 11);
        end(b, 8);
        b.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(6).putInt(7);
        b.putInt(4, b.position());
        byte[] out = new byte[b.position()];
        b.flip().get(out);
        return out;
    }

    /** Attributes are {namespace, name, raw string or -1, value type, value}, sorted by resource id. */
    private static void element(ByteBuffer b, int name, int[][] attrs) {
        b.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * attrs.length).putInt(1).putInt(-1).putInt(-1).putInt(name)
                .putShort((short) 20).putShort((short) 20).putShort((short) attrs.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int[] a : attrs) b.putInt(a[0]).putInt(a[1]).putInt(a[2]).putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
    }

    private static void end(ByteBuffer b, int name) {
        b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(name);
    }

    // ---- state helpers ----

    private List<JsonObject> tasks() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tasks")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject task(String offerId) {
        for (JsonObject t : tasks()) if (str(t, "offerId").equals(offerId)) return t;
        throw new Fail(4001, "unknown task: " + offerId);
    }

    /** signin, login, invite, interactive, bind_mobile, ... from the landing page's action. */
    private static String kind(JsonObject t) {
        Matcher m = Pattern.compile("^(?:webview|Insta_Rewards|endcard)://([a-z_]+)").matcher(str(t, "landingPage"));
        return m.find() ? m.group(1) : "offer";
    }

    private static int type(JsonObject t) {
        Matcher m = Pattern.compile("[?&]type=(\\d+)").matcher(str(t, "landingPage").split(";")[0]);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** A sign-in task's stage i follows the user's sign-in streak; other stages keep their stored state. */
    private String state(User u, JsonObject t, int i) {
        JsonArray stages = t.getAsJsonArray("stages");
        if (!kind(t).equals("signin")) return u.stages.getOrDefault(str(t, "offerId") + "/" + str(stages.get(i).getAsJsonObject(), "stageId"), "");
        Set<Long> days = u.days.getOrDefault("sign:" + str(t, "offerId"), Set.of());
        boolean signed = days.contains(today());
        int n = stages.size(), streak = streak(days), pos = signed ? (streak - 1) % n + 1 : streak % n;
        return i < pos ? "completed" : i == pos && !signed ? "done" : "";
    }

    /** Moves every stage of the task forward to STATES[level]; a stage never goes back. */
    private void setState(User u, JsonObject t, int level) {
        if (kind(t).equals("signin")) return;
        for (JsonElement s : t.getAsJsonArray("stages")) {
            String key = str(t, "offerId") + "/" + str(s.getAsJsonObject(), "stageId");
            if (List.of(STATES).indexOf(u.stages.getOrDefault(key, "")) < level) u.stages.put(key, STATES[level]);
        }
    }

    private void credit(User u, int kind, long coins, long cents, String what) {
        u.coins += coins;
        u.cents += cents;
        u.credits.add(new long[]{today(), kind, coins, cents});
        feed.add(new String[]{nick(u), what + ": +" + coins + " coins", String.valueOf(now())});
    }

    /** Sum of credits column col (2 coins, 3 cents) of one kind (-1 all), today only or all days. */
    private long sum(User u, int kind, boolean todayOnly, int col) {
        long total = 0;
        for (long[] c : u.credits) if ((kind < 0 || c[1] == kind) && (!todayOnly || c[0] == today())) total += c[col];
        return total;
    }

    private int streak(Set<Long> days) {
        long d = days.contains(today()) ? today() : today() - 1;
        int n = 0;
        while (days.contains(d--)) n++;
        return n;
    }

    private long now() { return System.currentTimeMillis() / 1000 + dayOffset * 86400L; }

    private long today() { return now() / 86400; }

    private User byCode(String code) {
        for (User u : users.values()) if (!code.isEmpty() && u.inviteCode.equals(code)) return u;
        return null;
    }

    private static String nick(User u) {
        return u.mobile.length() >= 4 ? "****" + u.mobile.substring(u.mobile.length() - 4) : "Guest" + u.uid;
    }

    /** The country whose field equals value, else the first one. */
    private JsonObject country(String field, String value) {
        JsonArray all = data.getAsJsonArray("countries");
        for (JsonElement e : all) if (str(e.getAsJsonObject(), field).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return all.get(0).getAsJsonObject();
    }

    private Object currency(JsonObject c) {
        JsonObject cur = c.getAsJsonObject("currency");
        return map("fullName", str(cur, "fullName"), "monetaryUnit", str(cur, "monetaryUnit"), "currencySymbol", str(cur, "currencySymbol"),
                "country", str(c, "country"), "img", url() + "/files/currency_" + str(cur, "monetaryUnit") + ".png");
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!str(o, k).isEmpty()) return str(o, k);
        return "";
    }

    private static double num(JsonObject o, String k) {
        try { return o.has(k) ? o.get(k).getAsDouble() : 0; } catch (RuntimeException e) { return 0; }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
