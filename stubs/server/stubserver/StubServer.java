// Stand-in for the app's API server (which can't be had): the HTTP side, sessions, pictures and
// the state kept in memory. The endpoints live in UserApi, WaybillApi and AdApi.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    // ======================= state (tests read it, and may change it) ==========================
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> waybills = new LinkedHashMap<>();
    public final List<JSONObject> transactions = new ArrayList<>(); // recharges (payments) and withdrawals
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> complaints = new ArrayList<>();
    public final List<JSONObject> pushes = new ArrayList<>();
    public final Map<String, Integer> sessions = new HashMap<>(); // ticket (= session cookie) -> user id
    public final Map<String, byte[]> pictures = new HashMap<>(); // uploaded pictures by path
    public JSONObject ad; // stubserver/ad.json: launch, notice, banner, appinfo

    final Map<String, JSONObject> sms = new HashMap<>();
    final Set<String> kicked = new HashSet<>(); // sessions ended by a newer login of the same user
    final Map<String, Api> apis = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private int lastId;

    private final int requestedPort;
    private HttpServer server;

    interface Api {
        JSONObject call(Req q) throws Fail;
    }

    static class Fail extends Exception {
        final int state;

        Fail(int state, String mag) {
            super(mag);
            this.state = state;
        }
    }

    /** One request: form or multipart fields, uploaded files and the session cookie. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String cookie; // the session cookie sent
        String ticket; // the session found by user()
        String newSession; // set by login: sent back as the session cookie

        String str(String k) {
            return p.get(k);
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(p.get(k));
            } catch (Exception e) {
                return 0;
            }
        }

        int num(String k) {
            return (int) dbl(k);
        }
    }

    public StubServer(int port) {
        requestedPort = port;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/ad.json")) {
            ad = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        UserApi.register(this);
        WaybillApi.register(this);
        AdApi.register(this);
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last code sent to this phone, or null. */
    public synchronized String getSmsCode(String phone) {
        JSONObject s = sms.get(phone);
        return s == null ? null : s.getString("code");
    }

    /** For tests: a user registered without logging in, invited by the user of inviterPhone (or by no one). */
    public synchronized JSONObject register(String phone, int type, String inviterPhone) {
        JSONObject u = userByPhone(phone);
        if (u == null) u = UserApi.newUser(this, phone, type);
        JSONObject inviter = inviterPhone == null ? null : userByPhone(inviterPhone);
        u.put("inviter", inviter == null ? 0 : inviter.getIntValue("id"));
        return u;
    }

    /** For tests: the outcome of the real-name review (state 3 passed, 2 refused with the remark). */
    public synchronized void review(String phone, boolean pass, String remark) {
        JSONObject u = userByPhone(phone);
        u.put("state_verify", pass ? 3 : 2);
        u.put("remark", pass ? "" : remark);
    }

    /** For tests: the app version offered by ad/appinfo and whether the update is forced. */
    public synchronized void setAppInfo(String version, int isForce) {
        JSONObject a = ad.getJSONObject("appinfo");
        a.put("version", version);
        a.put("upid", version);
        a.put("isForce", isForce);
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println(s.getUrl());
    }

    // ======================= helpers for the endpoints ==========================

    void api(String path, Api api) {
        apis.put(path, api);
    }

    int nextId() {
        return ++lastId;
    }

    public JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) if (u.getString("phone").equals(phone)) return u;
        return null;
    }

    /** The signed-in user, found by the session cookie or the ticket parameter. */
    JSONObject user(Req q) throws Fail {
        String t = q.cookie != null && sessions.containsKey(q.cookie) ? q.cookie : q.str("ticket");
        if (t == null) t = q.cookie;
        if (t == null) throw new Fail(0x0004, "请先登录");
        Integer id = sessions.get(t);
        if (id == null && kicked.contains(t)) throw new Fail(0x0002, "您的账号在另一台设备登录");
        if (id == null) throw new Fail(0x0005, "登录已失效,请重新登录");
        q.ticket = t;
        return users.get(id);
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Starts a session for the user (login, autologin); a login with kick ends the user's other sessions. */
    String signIn(Req q, JSONObject u, boolean kick) {
        int id = u.getIntValue("id");
        if (kick) {
            for (Map.Entry<String, Integer> e : new ArrayList<>(sessions.entrySet())) {
                if (e.getValue() == id) {
                    sessions.remove(e.getKey());
                    kicked.add(e.getKey());
                }
            }
        }
        q.ticket = q.newSession = newToken();
        sessions.put(q.ticket, id);
        u.put("lastlogin", System.currentTimeMillis());
        return q.ticket;
    }

    /** Adds points to the user and tells the client through integral / integralMsg. */
    static JSONObject points(JSONObject u, JSONObject data, int amount, String why) {
        u.put("integral", u.getIntValue("integral") + amount);
        data.put("integral", amount);
        data.put("integralMsg", why + " +" + amount + " 积分");
        return data;
    }

    /** A recharge (payment) or withdrawal record of the user. */
    JSONObject transaction(JSONObject u, String kind, String title, int manner, int channel, double amount, int status) {
        JSONObject t = new JSONObject();
        int id = nextId();
        t.put("id", id);
        t.put("uid", u.getIntValue("id"));
        t.put("kind", kind);
        t.put("serial", String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", new java.util.Date(), id));
        t.put("title", title);
        t.put("manner", manner);
        t.put("channel", channel);
        t.put("amount", amount);
        t.put("last_modified", System.currentTimeMillis());
        t.put("status", status);
        transactions.add(t);
        return t;
    }

    /** Region code q (0 = anywhere; a province or city code takes in the codes below it) holds code c. */
    static boolean region(int q, int c) {
        return q == 0 || q == c || (q % 10000 == 0 && c / 10000 == q / 10000) || (q % 100 == 0 && c / 100 == q / 100);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** One page (0-based) of a list, under key, with "end" true on the last page. */
    static JSONObject page(Req q, List<JSONObject> all, String key) {
        int count = q.num("count") > 0 ? q.num("count") : 10;
        int from = Math.min(Math.max(q.num("page"), 0) * count, all.size());
        int to = Math.min(from + count, all.size());
        JSONObject d = new JSONObject();
        d.put(key, new ArrayList<>(all.subList(from, to)));
        d.put("end", to >= all.size());
        return d;
    }

    /** Stores an uploaded file as a picture and returns its path, or null when none was sent. */
    String savePicture(Req q, String field) throws Fail {
        byte[] b = q.files.get(field);
        if (b == null) return null;
        if (b.length > 2 * 1024 * 1024) throw new Fail(0xFF06, "文件过大");
        String name = q.fileNames.get(field);
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String path = "upload/" + nextId() + (dot < 0 ? ".png" : name.substring(dot).toLowerCase());
        pictures.put(path, b);
        return path;
    }

    // ======================= HTTP ==========================

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
            if (path.startsWith("api/")) {
                Api api = apis.get(path.substring(4));
                if (api == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Req q = request(ex);
                JSONObject reply = new JSONObject();
                try {
                    reply.put("data", api.call(q));
                    reply.put("state", 0);
                    reply.put("mag", "");
                } catch (Fail f) {
                    reply.put("state", f.state);
                    reply.put("mag", f.getMessage());
                }
                reply.put("ext", "");
                if (q.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + q.newSession + "; Path=/");
                send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] b = pictures.get(path);
                if (b == null && path.startsWith("pic/") && !path.contains("..")) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + path)) {
                        if (in != null) b = readAll(in);
                    }
                }
                if (b == null) send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(ex.getRequestURI().getRawQuery(), q);
        String c = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;)\\s*session=([^;]+)").matcher(c == null ? "" : c);
        if (m.find()) q.cookie = m.group(1).trim();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), q);
        else form(new String(body, StandardCharsets.UTF_8), q);
        return q;
    }

    private static void form(String s, Req q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req q) {
        // ISO-8859-1 maps every byte to one char, so file bytes survive the string handling
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] b = val.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) {
                q.files.put(n.group(1), b);
                q.fileNames.put(n.group(1), f.group(1));
            } else {
                q.p.put(n.group(1), new String(b, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
