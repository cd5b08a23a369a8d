// Stand-in for the Rush2 app's backend server: a small HTTP/JSON server (JDK HttpServer + Gson)
// that answers the app's ServerAPI calls from its in-memory state and the fixed data in
// data.json, and publishes game events to a RabbitMQ topic exchange. Settings are in
// server.properties. Run: java -cp ... rush2server.Server <folder of server.properties>
package rush2server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import rush2server.Model.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class Server {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

    // An API call: returns the content of a status-0 answer, or throws Fail.
    interface Api {
        Object call(Req r) throws Exception;
    }

    // A non-zero status answer.
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    final Properties cfg = new Properties();
    final String base;
    final long t0 = System.currentTimeMillis();
    final Random rnd = new SecureRandom();
    final Data data;
    final Broker broker;
    final Path uploads;
    final byte[] speedBytes;
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Api> routes = new HashMap<>();

    // state
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byMobile = new HashMap<>();
    final Map<String, User> bySocial = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Game> games = new LinkedHashMap<>();
    int nextUserId = 1;
    int nextGid = 1;
    int uploadCount;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new Server(Paths.get(args.length > 0 ? args[0] : ".")).start();
    }

    static void log(String s) {
        System.out.println(TIME.format(Instant.now()) + " " + s);
        System.out.flush();
    }

    Server(Path dir) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve("server.properties"))) {
            cfg.load(in);
        }
        try (Reader in = Files.newBufferedReader(dir.resolve("data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        base = cfg.getProperty("public_url", "http://127.0.0.1:8089").replaceAll("/+$", "");
        uploads = dir.resolve(cfg.getProperty("upload_dir", "target/uploads"));
        Files.createDirectories(uploads);
        speedBytes = new byte[Integer.parseInt(cfg.getProperty("speedtest_bytes", "1048576"))];
        new Random(7).nextBytes(speedBytes);
        broker = new Broker(cfg, GSON);

        // times relative to start-up
        for (RoomPack p : data.room_packs) {
            p.start = t0 + (long) (p.start_min * 60_000);
            p.end = t0 + (long) (p.end_min * 60_000);
        }
        for (LocPack p : data.location_packs) {
            p.end = t0 + (long) (p.end_min * 60_000);
        }
        for (Game g : data.tables) {
            g.created = t0;
            games.put(g.gid, g);
            nextGid = Math.max(nextGid, g.gid + 1);
        }
        for (Account a : data.accounts) {
            User u = newUser(a.mobile);
            u.name = a.name;
            u.standingCode = a.code;
            change(u, a.points, "初始积分");
        }
        routes();
    }

    void start() throws IOException {
        broker.connect();
        int port = Integer.parseInt(cfg.getProperty("port", "8089"));
        HttpServer http = HttpServer.create(
                new InetSocketAddress(cfg.getProperty("bind", "127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        log("stand-in Rush2 server listening on port " + port + ", public url " + base);
    }

    void routes() {
        routes.put("/sms/code", this::getCode);
        routes.put("/user/login", this::login);
        routes.put("/user/social/check", this::socialCheck);
        routes.put("/user/register", this::register);
        routes.put("/user/refresh", r -> userJson(r.user(), r.user().points));
        routes.put("/user/name", this::changeName);
        routes.put("/user/head", this::uploadHead);
        routes.put("/user/histories", this::histories);
        routes.put("/exchange/options", this::exchangeOptions);
        routes.put("/exchange", this::exchange);
        routes.put("/ads", this::ads);
        routes.put("/tops/users", this::topUsers);
        routes.put("/tops/models", r -> topBy(u -> u.model, "model"));
        routes.put("/tops/operators", r -> topBy(u -> u.op, "op"));
        routes.put("/game/scenes", this::gameScenes);
        routes.put("/game/tables", this::gameTables);
        routes.put("/game/create", this::createGame);
        routes.put("/game/join", this::joinGame);
        routes.put("/game/players", this::players);
        routes.put("/game/out", this::outGame);
        routes.put("/game/start", this::gameStart);
        routes.put("/game/pickup", this::pickup);
        routes.put("/pack/nearby", this::nearbyPacks);
        routes.put("/pack/unveil", this::unveil);
        routes.put("/room/scan", this::scanRoom);
        routes.put("/room/speed_packs", r -> roomPacks(r, "speed"));
        routes.put("/room/university_packs", r -> roomPacks(r, "university"));
        routes.put("/room/pack/tops", this::packTops);
        routes.put("/room/pack/pre_open", this::preOpen);
        routes.put("/room/pack/open", this::realOpen);
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            Api api = routes.get(path);
            if (api == null) {
                serveFile(ex, path);
                return;
            }
            Req r = new Req(ex, ex.getRequestBody().readAllBytes());
            Map<String, Object> out;
            try {
                synchronized (this) {
                    settlePacks();
                    out = reply(0, "ok", api.call(r));
                }
            } catch (Fail f) {
                out = reply(f.status, f.getMessage(), null);
            } catch (Exception e) {
                log("error in " + path + ": " + e);
                e.printStackTrace(System.out);
                out = reply(500, "server error: " + e, null);
            }
            log(ex.getRequestMethod() + " " + path + " -> " + out.get("status") + " " + out.get("msg"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("failed to answer " + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    // Non-API paths: speed test download, generated images, uploads, ad pages.
    void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.equals("/speedtest")) {
            send(ex, 200, "application/octet-stream", speedBytes);
        } else if (path.matches("/files/[A-Za-z0-9_]+\\.png") && data.images.containsKey(name(path))) {
            send(ex, 200, "image/png", image(name(path)));
        } else if (path.matches("/uploads/[A-Za-z0-9_.-]+") && Files.isRegularFile(uploads.resolve(path.substring(9)))) {
            String f = path.substring(9);
            String type = f.endsWith(".png") ? "image/png" : f.endsWith(".gif") ? "image/gif"
                    : f.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(uploads.resolve(f)));
        } else if (path.matches("/ad/\\d+") && ad(Integer.parseInt(path.substring(4))) != null) {
            Ad ad = ad(Integer.parseInt(path.substring(4)));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + ad.title
                    + "</title></head><body><h1>" + ad.title + "</h1><p>" + ad.text + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] b = GSON.toJson(reply(404, "not found: " + path, null)).getBytes(StandardCharsets.UTF_8);
            send(ex, 404, "application/json; charset=utf-8", b);
            log(ex.getRequestMethod() + " " + path + " -> 404");
        }
    }

    static String name(String path) {
        String f = path.substring(path.lastIndexOf('/') + 1);
        return f.substring(0, f.lastIndexOf('.'));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // A solid-colour PNG, made once per name.
    synchronized byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            boolean wide = name.startsWith("ad");
            BufferedImage img = new BufferedImage(wide ? 640 : 128, wide ? 240 : 128, BufferedImage.TYPE_INT_RGB);
            var g = img.createGraphics();
            g.setColor(Color.decode(data.images.get(name)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            images.put(name, b);
        }
        return b;
    }

    static Map<String, Object> reply(int status, String msg, Object content) {
        return map("status", status, "msg", msg, "content", content);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // One request: JSON body (or multipart bytes) and the token header.
    class Req {
        final HttpExchange ex;
        final byte[] raw;
        final JsonObject body;

        Req(HttpExchange ex, byte[] raw) {
            this.ex = ex;
            this.raw = raw;
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/") || text.isEmpty()) {
                body = new JsonObject();
            } else {
                JsonElement e;
                try {
                    e = JsonParser.parseString(text);
                } catch (Exception bad) {
                    e = null;
                }
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            }
        }

        String str(String k) {
            if (body == null) throw new Fail(400, "请求体不是JSON对象");
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String k) {
            String s = str(k);
            if (s == null || s.trim().isEmpty()) throw new Fail(400, "缺少参数: " + k);
            return s.trim();
        }

        double num(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数不是数字: " + k);
            }
        }

        int integer(String k) {
            return (int) num(k);
        }

        boolean has(String k) {
            String s = str(k);
            return s != null && !s.trim().isEmpty();
        }

        User user() {
            String t = ex.getRequestHeaders().getFirst("token");
            User u = t == null ? null : byToken.get(t);
            if (u == null) throw new Fail(401, t == null ? "缺少token, 请先登录" : "token无效, 请重新登录");
            return u;
        }

        // remembers the device fields the app sends with game and pack calls
        void device(User u) {
            if (has("mobile_model")) u.model = str("mobile_model");
            if (has("op")) u.op = str("op");
            if (has("net_type")) u.net = str("net_type");
        }
    }

    // ---- users ----

    User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.icon = base + "/files/head.png";
        byte[] t = new byte[16];
        rnd.nextBytes(t);
        u.token = HexFormat.of().formatHex(t);
        users.put(u.id, u);
        byToken.put(u.token, u);
        byMobile.put(mobile, u);
        if (data.rules.signup_points != 0) change(u, data.rules.signup_points, "注册赠送");
        return u;
    }

    // Every change of points is a history row.
    void change(User u, int delta, String type) {
        u.points += delta;
        u.hist.add(new Hist(System.currentTimeMillis(), type, delta));
    }

    Map<String, Object> userJson(User u, int v) {
        return map("icon_url", u.icon, "token", u.token, "name", u.name, "point", u.points,
                "v", v, "url", u.url, "mobile", u.mobile);
    }

    String mobile(Req r) {
        String m = r.need("mobile");
        if (!m.matches("\\+?\\d{5,20}")) throw new Fail(400, "手机号格式不对");
        return m;
    }

    void checkCode(String mobile, String code) {
        User u = byMobile.get(mobile);
        boolean ok = code.equals(codes.get(mobile)) || (u != null && code.equals(u.standingCode));
        if (!ok) throw new Fail(400, "验证码错误");
    }

    Object getCode(Req r) {
        String m = mobile(r);
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(m, code);
        return map("code", code);
    }

    Object login(Req r) {
        String m = mobile(r);
        checkCode(m, r.need("code"));
        User u = byMobile.containsKey(m) ? byMobile.get(m) : newUser(m);
        return userJson(u, u.points);
    }

    Object socialCheck(Req r) {
        User u = bySocial.get(r.need("type") + ":" + r.need("uid"));
        if (u == null) throw new Fail(403, "该账号还没有绑定手机号");
        return userJson(u, u.points);
    }

    Object register(Req r) {
        String m = mobile(r);
        checkCode(m, r.need("code"));
        String key = r.need("type") + ":" + r.need("uid");
        User u = byMobile.get(m);
        User other = bySocial.get(key);
        if (other != null && other != u) throw new Fail(409, "该社交账号已绑定其他手机号");
        if (u == null) u = newUser(m);
        if (u.social != null) bySocial.remove(u.social);
        u.social = key;
        bySocial.put(key, u);
        if (r.has("name")) u.name = r.need("name");
        if (r.has("icon_url")) u.icon = r.need("icon_url");
        return userJson(u, u.points);
    }

    Object changeName(Req r) {
        User u = r.user();
        String name = r.need("name");
        if (name.length() > 20) throw new Fail(400, "名字太长");
        u.name = name;
        return userJson(u, u.points);
    }

    Object uploadHead(Req r) throws IOException {
        User u = r.user();
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) throw new Fail(400, "需要multipart/form-data上传");
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] file = null;
        String fileName = null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(r.raw, delim, 0);
        while (at >= 0) {
            int next = indexOf(r.raw, delim, at + delim.length);
            int hEnd = indexOf(r.raw, crlf2, at);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String headers = new String(r.raw, at, hEnd - at, StandardCharsets.UTF_8);
            if (headers.matches("(?s).*[;\\s]name=\"file\".*")) {
                file = Arrays.copyOfRange(r.raw, hEnd + 4, next - 2); // part ends with CRLF
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                fileName = fm.find() ? fm.group(1) : "head";
            }
            at = next;
        }
        if (file == null || file.length == 0) throw new Fail(400, "缺少文件(file)");
        if (file.length > 5 * 1024 * 1024) throw new Fail(400, "文件太大");
        Matcher em = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(fileName);
        String stored = "u" + u.id + "-" + (++uploadCount) + (em.find() ? "." + em.group(1).toLowerCase() : "");
        Files.write(uploads.resolve(stored), file);
        u.url = base + "/uploads/" + stored;
        u.icon = u.url;
        return userJson(u, u.points);
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    Object histories(Req r) {
        List<Hist> h = new ArrayList<>(r.user().hist);
        Collections.reverse(h);
        return h.stream().map(x -> map("time", TIME.format(Instant.ofEpochMilli(x.time)),
                "type", x.type, "value", x.value)).collect(Collectors.toList());
    }

    // ---- exchange, ads, tops ----

    Object exchangeOptions(Req r) {
        r.user();
        return map("tip", data.exchange.tip, "list", data.exchange.list.stream()
                .map(o -> map("id", o.id, "v", o.v, "cost", o.cost)).collect(Collectors.toList()));
    }

    Object exchange(Req r) {
        User u = r.user();
        int id = r.integer("id");
        Option o = data.exchange.list.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "没有这个兑换项"));
        if (u.points < o.cost) throw new Fail(402, "积分不足, 需要" + o.cost + "积分");
        change(u, -o.cost, "兑换流量" + o.v);
        return userJson(u, u.points);
    }

    Ad ad(int id) {
        return data.ads.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    Object ads(Req r) {
        return data.ads.stream().map(a -> map("img_url", base + "/files/" + a.img + ".png",
                "url", base + "/ad/" + a.id)).collect(Collectors.toList());
    }

    Object topUsers(Req r) {
        return users.values().stream()
                .sorted(Comparator.comparingInt((User u) -> -u.points).thenComparingInt(u -> u.id))
                .limit(50)
                .map(u -> map("name", u.name, "icon_url", u.icon, "v", u.points))
                .collect(Collectors.toList());
    }

    // Sums the users' points by their last seen model or operator.
    Object topBy(Function<User, String> key, String field) {
        Map<String, Integer> sums = new HashMap<>();
        for (User u : users.values()) {
            if (key.apply(u) != null) sums.merge(key.apply(u), u.points, Integer::sum);
        }
        return sums.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .map(e -> map(field, e.getKey(), "v", e.getValue()))
                .collect(Collectors.toList());
    }

    // ---- games ----

    boolean joinable(Game g) {
        return g.status.equals("new") && g.seats.size() < g.max_player;
    }

    Game game(Req r) {
        Game g = games.get(r.integer("gid"));
        if (g == null) throw new Fail(404, "游戏不存在");
        return g;
    }

    Seat seat(Game g, User u) {
        Seat s = g.seats.get(u.id);
        if (s == null) throw new Fail(409, "你不在这个游戏中");
        return s;
    }

    Map<String, Object> gameInfo(Game g, int v) {
        return map("exchange", broker.exchange, "gid", String.valueOf(g.gid),
                "host", cfg.getProperty("amqp.host", "127.0.0.1") + ":" + cfg.getProperty("amqp.port", "5672"),
                "key", "game." + g.gid, "v", v);
    }

    void publish(Game g, String action, Object content) {
        broker.publish("game." + g.gid, map("action", action, "content", content));
    }

    Object gameScenes(Req r) {
        r.user();
        List<Object> list = new ArrayList<>();
        for (Scene s : data.scenes) {
            long n = games.values().stream().filter(g -> g.sid == s.sid && joinable(g)).count();
            list.add(map("icon_url", base + "/files/" + s.icon + ".png", "name", s.name, "sid", s.sid, "amount", n));
        }
        return map("list", list, "page", 1);
    }

    Object gameTables(Req r) {
        User u = r.user();
        int sid = r.integer("sid");
        if (sid != 0 && data.scenes.stream().noneMatch(s -> s.sid == sid)) throw new Fail(404, "场次不存在");
        List<Object> list = new ArrayList<>();
        for (Game g : games.values()) {
            if (g.sid == sid) {
                boolean mine = g.owner == u;
                // the password is shown to the table's owner only
                list.add(map("max_player", g.max_player, "owner", mine,
                        "password", mine && !g.password.isEmpty() ? g.password : null,
                        "player_count", g.seats.size(), "status", g.status, "key", "game." + g.gid,
                        "name", g.name, "gid", g.gid, "created_at", TIME.format(Instant.ofEpochMilli(g.created))));
            }
        }
        return map("list", list, "page", 1);
    }

    Object createGame(Req r) {
        User u = r.user();
        String name = r.need("name");
        int value = r.integer("value");
        int max = r.integer("max_player");
        String pw = r.has("password") ? r.need("password") : "";
        if (name.length() > 20 || value <= 0 || max < 3 || max > 50) {
            throw new Fail(400, "名称最长20字, 积分须大于0, 人数须在3到50之间");
        }
        if (u.points < value) throw new Fail(402, "积分不足, 需要" + value + "积分");
        change(u, -value, "创建游戏");
        Game g = newGame(0, name, value, max, pw);
        g.owner = u;
        return gameInfo(g, g.value);
    }

    Game newGame(int sid, String name, int value, int max, String pw) {
        Game g = new Game();
        g.gid = nextGid++;
        g.sid = sid;
        g.name = name;
        g.value = value;
        g.max_player = max;
        g.password = pw;
        g.created = System.currentTimeMillis();
        games.put(g.gid, g);
        return g;
    }

    Object joinGame(Req r) {
        User u = r.user();
        Game g = game(r);
        String pw = r.has("password") ? r.need("password") : "";
        if (!g.password.isEmpty() && !g.password.equals(pw)) throw new Fail(403, "密码错误");
        r.device(u);
        Seat s = g.seats.get(u.id);
        if (s == null) {
            if (!g.status.equals("new")) throw new Fail(409, "游戏已经开始或结束");
            if (g.seats.size() >= g.max_player) throw new Fail(409, "人数已满");
            s = new Seat();
            s.user = u;
            g.seats.put(u.id, s);
            publish(g, "join", map("name", u.name));
        }
        s.op = u.op;
        s.net = u.net;
        s.model = u.model;
        return gameInfo(g, g.value);
    }

    Object players(Req r) {
        User u = r.user();
        Game g = game(r);
        return g.seats.values().stream().map(s -> map("v", s.picked ? s.share : 0, "op", s.op,
                "name", s.user.name, "mobile_model", s.model, "net_type", s.net, "id", String.valueOf(s.user.id),
                "icon_url", s.user.icon, "is_mine", s.user == u)).collect(Collectors.toList());
    }

    Object outGame(Req r) {
        User u = r.user();
        Game g = game(r);
        seat(g, u);
        if (!g.status.equals("new")) throw new Fail(409, "游戏已经开始, 不能退出");
        g.seats.remove(u.id);
        publish(g, "out", map("name", u.name));
        return gameInfo(g, g.value);
    }

    Object gameStart(Req r) {
        User u = r.user();
        Game g = game(r);
        seat(g, u);
        if (!g.status.equals("new")) throw new Fail(409, "游戏已经开始");
        if (g.seats.size() < 3) throw new Fail(409, "至少需要3人才能开始");
        int[] shares = split(g.value, g.seats.size());
        int i = 0;
        for (Seat s : g.seats.values()) {
            s.share = shares[i++];
        }
        g.status = "started";
        publish(g, "start", map());
        if (g.sid != 0) {
            // a system table is replaced by a fresh one with the same settings
            newGame(g.sid, g.name, g.value, g.max_player, g.password);
        }
        return gameInfo(g, g.value);
    }

    // Splits value into n random shares adding up exactly to value (each at least 1 if it can).
    int[] split(int value, int n) {
        int base = value >= n ? 1 : 0, rest = value - base * n;
        int[] cuts = new int[n + 1];
        for (int i = 1; i < n; i++) cuts[i] = rnd.nextInt(rest + 1);
        cuts[n] = rest;
        Arrays.sort(cuts, 1, n);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = base + cuts[i + 1] - cuts[i];
        return out;
    }

    Object pickup(Req r) {
        User u = r.user();
        Game g = game(r);
        Seat s = seat(g, u);
        if (g.status.equals("new")) throw new Fail(409, "游戏还没有开始");
        if (s.picked) throw new Fail(409, "已经领取过了");
        s.picked = true;
        if (s.share != 0) change(u, s.share, "游戏红包");
        if (g.seats.values().stream().allMatch(x -> x.picked)) g.status = "ended";
        return gameInfo(g, s.share);
    }

    // ---- location packs ----

    // Distance in metres (haversine).
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    boolean valid(LocPack p) {
        return System.currentTimeMillis() < p.end && p.openers.size() < p.limit;
    }

    Object nearbyPacks(Req r) {
        r.user();
        double lat = r.num("lat"), lon = r.num("lon");
        return data.location_packs.stream()
                .filter(p -> dist(lat, lon, p.lat, p.lon) <= data.rules.nearby_radius_m)
                .sorted(Comparator.comparingDouble(p -> dist(lat, lon, p.lat, p.lon)))
                .map(p -> map("id", p.id, "v", p.v, "title", p.title, "valid", valid(p),
                        "lat", p.lat, "lon", p.lon, "icons", base + "/files/pack.png"))
                .collect(Collectors.toList());
    }

    Object unveil(Req r) {
        User u = r.user();
        double lat = r.num("lat"), lon = r.num("lon");
        int pid = r.integer("pid");
        LocPack p = data.location_packs.stream().filter(x -> x.id == pid).findFirst()
                .orElseThrow(() -> new Fail(404, "红包不存在"));
        if (p.openers.contains(u.id)) throw new Fail(409, "你已经领过这个红包了");
        if (!valid(p)) throw new Fail(409, System.currentTimeMillis() < p.end ? "红包已经被领完了" : "红包已经过期");
        double d = dist(lat, lon, p.lat, p.lon);
        if (d > data.rules.unveil_radius_m) throw new Fail(409, String.format("离红包太远了(%.0f米)", d));
        p.openers.add(u.id);
        change(u, p.v, "领取红包");
        return userJson(u, p.v);
    }

    // ---- rooms and speed contests ----

    Object scanRoom(Req r) {
        r.user();
        List<Room> rooms = new ArrayList<>(data.rooms);
        if (r.has("lat") && r.has("lon")) {
            double lat = r.num("lat"), lon = r.num("lon");
            rooms.sort(Comparator.comparingDouble(x -> dist(lat, lon, x.lat, x.lon)));
        }
        return rooms.stream().map(x -> map("id", x.id, "name", x.name)).collect(Collectors.toList());
    }

    boolean valid(RoomPack p) {
        return System.currentTimeMillis() < p.end;
    }

    RoomPack roomPack(Req r) {
        int pid = r.integer("pid");
        return data.room_packs.stream().filter(p -> p.id == pid).findFirst()
                .orElseThrow(() -> new Fail(404, "红包不存在"));
    }

    Object roomPacks(Req r, String kind) {
        r.user();
        int room = r.integer("room_id");
        if (data.rooms.stream().noneMatch(x -> x.id == room)) throw new Fail(404, "房间不存在");
        // valid ones first (ending soonest first), then ended ones (latest first)
        return data.room_packs.stream().filter(p -> p.room_id == room && p.kind.equals(kind))
                .sorted(Comparator.comparing((RoomPack p) -> !valid(p))
                        .thenComparingLong(p -> valid(p) ? p.end : -p.end))
                .map(p -> map("id", p.id, "v", p.v, "title", p.title, "valid", valid(p),
                        "max_player", p.max_player, "current_player_count", p.records.size(),
                        "start_time", p.start, "end_time", p.end))
                .collect(Collectors.toList());
    }

    List<Rec> ranking(RoomPack p) {
        return p.records.values().stream()
                .sorted(Comparator.comparingLong((Rec x) -> x.delay).thenComparingInt(x -> x.user.id))
                .collect(Collectors.toList());
    }

    // Once a pack has ended, its best max_player records get the pack's v (once).
    void settlePacks() {
        for (RoomPack p : data.room_packs) {
            if (!p.settled && !valid(p)) {
                p.settled = true;
                List<Rec> top = ranking(p);
                for (int i = 0; i < top.size() && i < p.max_player; i++) {
                    change(top.get(i).user, p.v, p.kind.equals("speed") ? "拼速奖励" : "校园红包奖励");
                }
            }
        }
    }

    Object packTops(Req r) {
        User u = r.user();
        RoomPack p = roomPack(r);
        List<Rec> top = ranking(p);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < top.size(); i++) {
            Rec x = top.get(i);
            list.add(map("delay", x.delay, "name", x.user.name, "is_mine", x.user == u, "op", x.op,
                    "net_type", x.net, "model", x.model, "v", i < p.max_player ? p.v : 0, "icon_url", x.user.icon));
        }
        return map("max_player", p.max_player, "current_player_count", top.size(),
                "start_time", p.start, "end_time", p.end, "v", p.v, "list", list);
    }

    Object preOpen(Req r) {
        User u = r.user();
        RoomPack p = roomPack(r);
        if (!valid(p)) throw new Fail(409, "红包已经结束");
        r.device(u);
        return map("ts", System.currentTimeMillis(), "res", true);
    }

    Object realOpen(Req r) {
        User u = r.user();
        RoomPack p = roomPack(r);
        if (!valid(p)) throw new Fail(409, "红包已经结束");
        long now = System.currentTimeMillis();
        long ts = (long) r.num("ts");
        if (ts > now || ts < p.start) throw new Fail(400, "ts无效");
        r.device(u);
        Rec old = p.records.get(u.id);
        if (old == null || now - ts < old.delay) {
            Rec x = new Rec();
            x.user = u;
            x.delay = now - ts;
            x.model = r.str("mobile_model");
            x.op = r.str("op");
            x.net = r.str("net_type");
            p.records.put(u.id, x);
        }
        return map("ts", now, "res", true);
    }
}
