// Stand-in for the attendance backend (the real one can't be had): a small working server on
// loopback, JDK HttpServer + Gson, answering what ApiService, LoginPresent and UserPresent call,
// on ports 44925 and 44926. Its data (tenants, users, records, timetable, evaluations, the latest
// version, SIP parameters) comes from attendance-data.json beside this file; evaluations and
// tokens live in memory from start() to stop(). Dates in the data may be "+N"/"-N": today plus N days.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AttendanceBackend {
    public static final int[] PORTS = {44925, 44926};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");
    private static final List<HttpServer> servers = new ArrayList<>();
    private static JsonObject data;
    private static final Map<String, String> tokens = new HashMap<>();
    /** recordId -> score */
    private static final Map<Long, Integer> evaluations = new HashMap<>();

    /** Starts on both ports with the data file's state; a running backend starts over. */
    public static synchronized void start() throws IOException {
        stop();
        String file = System.getProperty("backend.data", "stubs/backend/attendance-data.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("evaluations")) {
            evaluations.put(e.getAsJsonObject().get("recordId").getAsLong(), e.getAsJsonObject().get("score").getAsInt());
        }
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", AttendanceBackend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        tokens.clear();
        evaluations.clear();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("attendance backend on 127.0.0.1:" + PORTS[0] + " and :" + PORTS[1]);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex);
            if (path.startsWith("/face/")) {
                send(ex, 200, "image/png", face(user("userId", path.substring(6).replace(".png", ""))));
            } else if (path.startsWith("/apk/")) {
                byte[] apk = apk(path.substring(5));
                if (apk == null || !tokens.containsKey(ex.getRequestHeaders().getFirst("token"))) {
                    send(ex, apk == null ? 404 : 401, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                }
            } else {
                json(ex, answer(path, q));
            }
        } catch (RuntimeException e) {
            json(ex, fail(0, "请求错误: " + e.getMessage()));
        }
    }

    private static synchronized JsonObject answer(String path, Map<String, String> q) {
        if (path.equals("/api/tenant/tenantaccount/list")) return tenants(q);
        if (path.equals("/s/login")) return login(q.get("username"), q.get("password"), q.get("tenant"));
        if (path.equals("/api/ecicpc/versionLatest")) return version(q.get("identificationCode"));
        if (path.startsWith("/api/ecicpc/userInfo/")) return userInfo(path.substring(21));
        // every call below names a user, whose session may have expired
        String userId = path.startsWith("/api/ecicpc/talkInfo/") ? path.substring(21) : q.get("userId");
        JsonObject user = user("userId", userId);
        if (user == null) return fail(0, "用户不存在");
        if (user.has("expired") && user.get("expired").getAsBoolean()) return fail(401, "登录已过期，请重新登录");
        switch (path.startsWith("/api/ecicpc/talkInfo/") ? "talk" : path) {
            case "talk": return talkInfo(user);
            case "/api/ecicpc/userClassInfoToday": return today(user);
            case "/api/ecicpc/classSchedule": return schedule(userId, q);
            case "/api/ecicpc/evaluateList": return evaluateList(userId, q);
            case "/api/ecicpc/insertEvaluate": return evaluate(userId, q);
            default: return fail(404, "接口不存在: " + path);
        }
    }

    private static JsonObject tenants(Map<String, String> q) {
        if (!data.get("sign").getAsString().equals(q.get("sign"))) return fail(0, "签名错误");
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tenants")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("area").getAsString().equals(q.get("area"))) {
                JsonObject out = new JsonObject();
                out.add("tenantKey", t.get("tenantKey"));
                out.add("tenantName", t.get("tenantName"));
                result.add(out);
            }
        }
        JsonObject ok = ok();
        ok.add("result", result);
        return ok;
    }

    private static JsonObject login(String account, String password, String tenant) {
        JsonObject user = user("account", account);
        if (tenant == null || tenant.isEmpty() || !exists("tenants", "tenantKey", tenant)) return fail(0, "租户不存在");
        if (user == null || !user.get("tenant").getAsString().equals(tenant) || !user.get("password").getAsString().equals(password)) {
            return fail(0, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        JsonObject ok = ok();
        ok.addProperty("token", token);
        return ok;
    }

    private static JsonObject userInfo(String account) {
        JsonObject user = user("account", account);
        if (user == null) return fail(0, "用户不存在");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"userId", "userName", "male", "mobileNum", "orgName", "comments"}) {
            out.add(key, user.get(key));
        }
        out.addProperty("faceUrl", "/face/" + user.get("userId").getAsString() + ".png");
        JsonObject ok = ok();
        ok.add("data", out);
        return ok;
    }

    private static JsonObject talkInfo(JsonObject user) {
        JsonArray list = new JsonArray();
        if (user.has("sip")) list.add(user.get("sip"));
        JsonObject ok = ok();
        ok.add("data", list);
        return ok;
    }

    private static JsonObject today(JsonObject user) {
        JsonObject ok = ok();
        for (JsonObject r : records(user.get("userId").getAsString(), LocalDate.now(), LocalDate.now())) {
            JsonObject out = r.deepCopy();
            out.remove("date");
            out.addProperty("classDate", day(r.get("date").getAsString()).toString());
            out.add("userId", user.get("userId"));
            out.add("userName", user.get("userName"));
            Integer score = evaluations.get(r.get("recordId").getAsLong());
            if (score != null) out.addProperty("score", String.valueOf(score));
            ok.add("data", out);
        }
        return ok;
    }

    private static JsonObject schedule(String userId, Map<String, String> q) {
        LocalDate from = LocalDate.parse(q.get("startDate"), DAY), to = LocalDate.parse(q.get("endDate"), DAY);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("timetable")) {
            JsonObject c = e.getAsJsonObject();
            if (!has(c.getAsJsonArray("userIds"), userId)) continue;
            for (LocalDate d = max(from, day(c.get("from").getAsString())); !d.isAfter(min(to, day(c.get("to").getAsString()))); d = d.plusDays(1)) {
                if (has(c.getAsJsonArray("weekdays"), String.valueOf(d.getDayOfWeek().getValue()))) {
                    JsonObject row = new JsonObject();
                    row.add("name", c.get("name"));
                    row.addProperty("schoolDate", d + " " + c.get("time").getAsString());
                    row.add("attendanceSite", c.get("site"));
                    row.add("teacher", c.get("teacher"));
                    row.add("description", c.get("description"));
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> a.get("schoolDate").getAsString().compareTo(b.get("schoolDate").getAsString()));
        return page(rows, q);
    }

    private static JsonObject evaluateList(String userId, Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : records(userId, LocalDate.parse(q.get("startDate"), DAY), LocalDate.parse(q.get("endDate"), DAY))) {
            JsonObject row = new JsonObject();
            row.addProperty("attendanceDate", day(r.get("date").getAsString()).toString());
            row.add("attendancePlanName", r.get("className"));
            for (String key : new String[]{"attendanceStatusName", "quittingStatusName", "teacher", "recordId", "attendanceStatus", "quittingStatus"}) {
                row.add(key, r.get(key));
            }
            Integer score = evaluations.get(r.get("recordId").getAsLong());
            row.addProperty("score", score == null ? 0 : score);
            rows.add(row);
        }
        return page(rows, q);
    }

    private static JsonObject evaluate(String userId, Map<String, String> q) {
        long recordId = Long.parseLong(q.get("recordId"));
        int score = Integer.parseInt(q.get("score"));
        JsonObject record = null;
        for (JsonElement e : data.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("recordId").getAsLong() == recordId && r.get("userId").getAsString().equals(userId)) record = r;
        }
        if (record == null) return fail(0, "记录不存在");
        if (score < 1 || score > 5) return fail(0, "评分须为1到5");
        if (record.get("attendanceStatus").getAsInt() >= 4 && record.get("quittingStatus").getAsInt() >= 4) {
            return fail(0, "未上此课程，无需评价");
        }
        if (evaluations.containsKey(recordId)) return fail(0, "该课程已评价");
        evaluations.put(recordId, score);
        JsonObject ok = ok();
        ok.addProperty("data", true);
        return ok;
    }

    private static JsonObject version(String client) {
        JsonObject v = data.getAsJsonObject("versions").getAsJsonObject(client);
        if (v == null) return fail(0, "未知客户端");
        JsonObject info = new JsonObject();
        info.add("clientVersion", v.get("clientVersion"));
        info.add("updateOrNot", v.get("updateOrNot"));
        info.addProperty("downloadUrl", "http://safeclass-app.example:" + PORTS[0] + "/apk/" + v.get("apk").getAsString());
        JsonArray list = new JsonArray();
        list.add(info);
        JsonObject ok = ok();
        ok.add("data", list);
        return ok;
    }

    /** The package named in versions: a zip holding the version and its notes. */
    private static byte[] apk(String name) throws IOException {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("versions").entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            if (!v.get("apk").getAsString().equals(name)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((v.get("clientVersion").getAsString() + "\n" + v.get("notes").getAsString()).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        return null;
    }

    /** A 64x64 PNG in the user's colour. */
    private static byte[] face(JsonObject user) throws IOException {
        int rgb = Integer.parseInt(user.get("face").getAsString().substring(1), 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 64; y++) {
            raw.write(0);
            for (int x = 0; x < 64; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }

    private static List<JsonObject> records(String userId, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            LocalDate d = day(r.get("date").getAsString());
            if (r.get("userId").getAsString().equals(userId) && !d.isBefore(from) && !d.isAfter(to)) out.add(r);
        }
        out.sort((a, b) -> day(a.get("date").getAsString()).compareTo(day(b.get("date").getAsString())));
        return out;
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> q) {
        int page = Integer.parseInt(q.get("page")), limit = Integer.parseInt(q.get("limit"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(rows.size(), page * limit); i++) {
            list.add(rows.get(i));
        }
        JsonObject ok = ok();
        ok.addProperty("totalPage", (rows.size() + limit - 1) / limit);
        ok.add("data", list);
        return ok;
    }

    private static LocalDate day(String value) {
        if (value.startsWith("+") || value.startsWith("-")) return LocalDate.now().plusDays(Integer.parseInt(value));
        return LocalDate.parse(value, DAY);
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDate min(LocalDate a, LocalDate b) {
        return a.isBefore(b) ? a : b;
    }

    private static JsonObject user(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean has(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static boolean exists(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "成功");
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The query string, and for a POST the JSON body's fields too. */
    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                q.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
