// Stands in for the game's API server (not the real service): a plain HTTP server on 127.0.0.1
// for the tests and the example, with starting data from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves every path the SDK builds with ApiUrls.buildUrl; all state stays in memory. Replies are
 * JSON: {"returnCode":200,"returnMsg":"ok","data":...} on success, else an error code with
 * returnMsg and message. logic/user/loginByPhone and logic/user/userInfo answer flat maps.
 */
public final class ApiStubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final String SIGN_KEY = "stub-order-sign-key";
    private static final String RN_KEY = "key_lock_real_name_biz_2";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> blacklist = new HashMap<>();
    private final Map<String, JsonObject> welfare = new HashMap<>();
    private final Map<String, JsonObject> realNames = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Set<String> paidIds = new HashSet<>();
    private final List<Map.Entry<String, Map<String, String>>> received = new ArrayList<>();
    private JsonObject maintenance;
    private boolean forceUpgrade;
    private boolean printCodes;
    private int counter;

    private ApiStubServer(int port, String dataPath) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dataPath))).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(str(u, "uuid"), u);
            if (u.has("realNameVerified") && u.get("realNameVerified").getAsBoolean()) {
                realNames.put(str(u, "uuid"), authInfo(1));
            }
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("blacklist").entrySet()) {
            blacklist.put(e.getKey(), e.getValue().getAsString());
        }
        JsonElement m = data.get("maintenance");
        maintenance = m != null && m.isJsonObject() ? m.getAsJsonObject().deepCopy() : null;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = any free one) with stubs/server/data.json from the working directory. */
    public static ApiStubServer start(int port) {
        return start(port, DEFAULT_DATA);
    }

    /** Starts on the port with the starting data at dataPath. */
    public static ApiStubServer start(int port, String dataPath) {
        try {
            return new ApiStubServer(port, dataPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiStubServer s = start(DEFAULT_PORT);
        s.printCodes = true;
        System.out.println("API stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test hooks ----

    /** The last SMS code made for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks an order paid, by server orderId or by the game's cpOrderId (also before it exists). */
    public synchronized void markPaid(String orderId) {
        paidIds.add(orderId);
    }

    public synchronized void setMaintenance(String title, String content) {
        maintenance = new JsonObject();
        maintenance.addProperty("title", title);
        maintenance.addProperty("content", content);
    }

    public synchronized void clearMaintenance() {
        maintenance = null;
    }

    /** Locks the uuid with the message; a null message unlocks it. */
    public synchronized void setBlacklisted(String uuid, String msg) {
        if (msg == null) {
            blacklist.remove(uuid);
        } else {
            blacklist.put(uuid, msg);
        }
    }

    /** true makes every version check answer needUpdate; url (if not null) becomes the download page. */
    public synchronized void setNeedUpgrade(boolean need, String url) {
        forceUpgrade = need;
        if (url != null) {
            data.getAsJsonObject("version").addProperty("url", url);
        }
    }

    /** Switches the controller's real-name control (need_real_name "1" or "0"). */
    public synchronized void setRealNameRequired(boolean required) {
        JsonObject r = data.getAsJsonObject("controller").getAsJsonObject(RN_KEY);
        r.addProperty("isHit", 1);
        r.getAsJsonObject("params").addProperty("need_real_name", required ? "1" : "0");
    }

    /** The parameters of each request received on the path (with or without the leading '/'), oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        String p = path.replaceFirst("^/+", "");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : received) {
            if (e.getKey().equals(p)) {
                list.add(new HashMap<>(e.getValue()));
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        if (path.startsWith("static/")) {
            sendImage(ex);
            return;
        }
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        Object reply;
        try {
            synchronized (this) {
                received.add(Map.entry(path, p));
                reply = route(path, p);
            }
            if (reply == null) {
                status = 404;
                reply = err(404, "no such path: " + path);
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = err(500, String.valueOf(e));
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Campaign banners and user icons: a plain solid placeholder image. */
    private static void sendImage(HttpExchange ex) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF8A00));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private Object route(String path, Map<String, String> p) {
        String uuid = p.getOrDefault("uuid", "");
        switch (path) {
            case "logic/user/requestPhoneSmsCode":
                return requestSmsCode(p.get("phone"));
            case "logic/user/loginByPhone":
                return loginByPhone(p.get("phone"), p.get("code"));
            case "logic/user/userInfo":
                return flat(session(p), "session expired, please log in again");
            case "apiserv/intermodal/v4/loginAuthorize":
                return session(p) == null ? err(401, "session invalid")
                        : blacklist.containsKey(uuid) ? err(3009, blacklist.get(uuid)) : ok(maintenance);
            case "apiserv/intermodal/v4/checkServerStatus":
                return ok(maintenance);
            case "apiserv/intermodal/v4/getNextCheckServerTime":
                return ok(data.get(maintenance != null ? "maintenanceCheckMs" : "checkIntervalMs"));
            case "apiserv/front/user/userApi/v2/isVisitor": {
                JsonObject u = session(p);
                return u == null ? err(401, "session expired") : ok(u.has("visitor") && u.get("visitor").getAsBoolean());
            }
            case "apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency":
                return controller(p.getOrDefault("keys", ""));
            case "apiserv/api/intermodal/checkVersion":
                return checkVersion(p.get("versionCode"));
            case "apiserv/api/intermodal/gift/listGiftBag":
                return ok(welfare(uuid).get("packs"));
            case "apiserv/api/intermodal/gift/listVoucher":
                return ok(welfare(uuid).get("vouchers"));
            case "apiserv/api/intermodal/gift/getGiftNumByGame":
                return giftCounts(uuid, p.get("appKey"));
            case "apiserv/api/intermodal/activity/getActivityByAppKeyAndGid":
                return ok(campaigns(p.get("appKey")));
            case "apiserv/api/intermodal/gift/bindGiftBag":
                return bind(uuid, p.get("propId"), false);
            case "apiserv/api/intermodal/gift/bindVoucher":
                return bind(uuid, p.get("propId"), true);
            case "apiserv/order/v1/compat/generate/sign":
                return signOrder(p);
            case "apiserv/api/intermodal/takeOrderV2":
                return takeOrder(p);
            case "apiserv/api/intermodal/queryOrderV2":
                return queryOrder(p.getOrDefault("orderId", ""));
            case "apiserv/realnameauth/front/v1/saveAuth":
                return saveAuth(uuid, p.getOrDefault("realName", ""), p.getOrDefault("cardNo", ""));
            case "apiserv/realnameauth/front/v1/detail":
                return uuid.isEmpty() ? err(401, "not logged in")
                        : ok(realNames.getOrDefault(uuid, authInfo(0)));
            case "apiserv/event/report":
                return p.getOrDefault("event", "").isEmpty() ? err(400, "event is empty") : ok(null);
            default:
                return null;
        }
    }

    // ---- account ----

    private Object requestSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return err(400, "invalid phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        if (printCodes) {
            System.out.println("SMS code for " + phone + ": " + code);
        }
        return ok(null);
    }

    private Object loginByPhone(String phone, String code) {
        JsonObject free = data.getAsJsonObject("smsFreeLogins");
        boolean sent = code != null && code.equals(smsCodes.get(phone));
        if (phone == null || !(sent || free.has(phone) && free.get(phone).getAsString().equals(code))) {
            return flat(null, "wrong or expired code");
        }
        if (sent) {
            smsCodes.remove(phone);
        }
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (phone.equals(str(u, "phone"))) {
                user = u;
            }
        }
        if (user == null) {
            user = new JsonObject();
            String uuid;
            do {
                uuid = String.valueOf(10000000 + random.nextInt(90000000));
            } while (users.containsKey(uuid));
            user.addProperty("uuid", uuid);
            user.addProperty("phone", phone);
            user.addProperty("userName", "Player" + phone.substring(phone.length() - 4));
            user.addProperty("userIcon", str(data, "defaultUserIcon"));
            users.put(uuid, user);
        }
        user.addProperty("sessionId", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        return flat(user, null);
    }

    /** The user whose uuid and sessionId match the parameters, or null. */
    private JsonObject session(Map<String, String> p) {
        JsonObject u = users.get(p.getOrDefault("uuid", ""));
        return u != null && str(u, "sessionId").equals(p.get("sessionId")) ? u : null;
    }

    /** Flat reply read as a Map: returnType SUCCESS with the user's keys, or FAIL with the message. */
    private static Map<String, Object> flat(JsonObject user, String failMsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnType", user != null ? "SUCCESS" : "FAIL");
        m.put("returnCode", user != null ? 200 : 400);
        m.put("returnMsg", user != null ? "ok" : failMsg);
        if (user != null) {
            for (String k : new String[] {"uuid", "sessionId", "userName", "userIcon"}) {
                m.put(k, str(user, k));
            }
        }
        return m;
    }

    private Object controller(String keys) {
        JsonObject config = data.getAsJsonObject("controller");
        JsonArray results = new JsonArray();
        for (String key : keys.split(",")) {
            if (config.has(key.trim())) {
                JsonObject r = config.getAsJsonObject(key.trim()).deepCopy();
                r.addProperty("key", key.trim());
                results.add(r);
            }
        }
        JsonObject d = new JsonObject();
        d.add("results", results);
        return ok(d);
    }

    private Object checkVersion(String versionCode) {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("needUpdate", forceUpgrade || toInt(versionCode) < v.get("minVersionCode").getAsInt());
        d.addProperty("url", str(v, "url"));
        return ok(d);
    }

    private Object saveAuth(String uuid, String name, String cardNo) {
        if (uuid.isEmpty()) {
            return err(401, "not logged in");
        }
        if (!name.matches("[\\p{IsHan}·A-Za-z ]{2,15}") || !cardNo.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return err(400, "name or ID card number is invalid");
        }
        realNames.put(uuid, authInfo(1));
        return ok(authInfo(1));
    }

    private static JsonObject authInfo(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("verifyStatus", status);
        return o;
    }

    // ---- welfare ----

    /** The player's own copy of the packs and vouchers of data.json. */
    private JsonObject welfare(String uuid) {
        return welfare.computeIfAbsent(uuid, k -> data.getAsJsonObject("welfare").deepCopy());
    }

    private JsonArray campaigns(String appKey) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("campaigns")) {
            String key = str(e.getAsJsonObject(), "appKey");
            if (key.isEmpty() || key.equals(appKey)) {
                list.add(e);
            }
        }
        return list;
    }

    private Object giftCounts(String uuid, String appKey) {
        JsonObject packs = welfare(uuid).getAsJsonObject("packs");
        JsonObject vouchers = welfare(uuid).getAsJsonObject("vouchers");
        JsonObject d = new JsonObject();
        d.addProperty("packCount", packs.getAsJsonArray("received").size() + packs.getAsJsonArray("available").size());
        d.addProperty("voucherCount", vouchers.getAsJsonArray("received").size()
                + vouchers.getAsJsonArray("available").size() + vouchers.getAsJsonArray("locked").size());
        d.addProperty("activityCount", campaigns(appKey).size());
        return ok(d);
    }

    /** Moves an available pack or voucher to the front of the received list. */
    private Object bind(String uuid, String propId, boolean voucher) {
        JsonObject lists = welfare(uuid).getAsJsonObject(voucher ? "vouchers" : "packs");
        JsonObject item = remove(lists.getAsJsonArray("available"), "propId", propId);
        if (item == null) {
            if (voucher && find(lists.getAsJsonArray("locked"), "propId", propId) != null) {
                return err(403, "this voucher is locked");
            }
            return find(lists.getAsJsonArray("received"), "propId", propId) != null
                    ? err(400, "already received") : err(404, "no such item");
        }
        JsonObject d = new JsonObject();
        d.addProperty("propId", propId);
        item.addProperty("obtainStatus", 1);
        if (voucher) {
            item.addProperty("id", "V" + (++counter));
            d.addProperty("propNo", str(item, "id"));
        } else {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            item.addProperty("code", code.toString());
            d.addProperty("propOringinal", code.toString());
        }
        JsonArray rec = new JsonArray();
        rec.add(item);
        rec.addAll(lists.getAsJsonArray("received"));
        lists.add("received", rec);
        return ok(d);
    }

    // ---- orders ----

    private Object signOrder(Map<String, String> p) {
        for (String k : new String[] {"appKey", "cpUid", "productCode", "productName", "cpOrderId", "payAmount"}) {
            if (p.getOrDefault(k, "").isEmpty()) {
                return err(400, k + " is empty");
            }
        }
        int price = toInt(p.get("payAmount"));
        if (price <= 0) {
            return err(400, "payAmount is invalid");
        }
        String voucherId = p.getOrDefault("voucherId", "");
        int discount = 0;
        if (!voucherId.isEmpty()) {
            JsonObject v = find(welfare(p.get("cpUid")).getAsJsonObject("vouchers").getAsJsonArray("received"), "id", voucherId);
            if (v == null || toInt(str(v, "total")) > price) {
                return err(400, "voucher cannot be used for this order");
            }
            discount = toInt(str(v, "value")) > 0 ? toInt(str(v, "value")) : toInt(str(v, "cut"));
        }
        Map<String, String> o = new TreeMap<>();
        o.put("o", "O" + System.currentTimeMillis() + (++counter));
        o.put("type", p.getOrDefault("payType", "1"));
        o.put("price", String.valueOf(price));
        o.put("amount", String.valueOf(Math.max(price - discount, 0)));
        o.put("v", voucherId);
        o.put("uid", p.get("cpUid"));
        for (String k : new String[] {"appKey", "productName", "productCode", "productCount", "cpOrderId", "cpExtra"}) {
            o.put(k, p.getOrDefault(k, ""));
        }
        o.put("sign", sign(o));
        return ok(o);
    }

    private Object takeOrder(Map<String, String> p) {
        Map<String, String> o = new TreeMap<>(p);
        String s = o.remove("sign");
        if (s == null || !s.equals(sign(o))) {
            return err(400, "order sign is invalid");
        }
        String id = o.get("o");
        if (orders.containsKey(id)) {
            return err(400, "order already taken");
        }
        if (!o.get("v").isEmpty() && remove(welfare(o.get("uid")).getAsJsonObject("vouchers")
                .getAsJsonArray("received"), "id", o.get("v")) == null) {
            return err(400, "voucher already used");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", id);
        order.addProperty("cpOrderId", o.get("cpOrderId"));
        order.addProperty("amount", toInt(o.get("amount")));
        order.addProperty("payType", o.get("type"));
        order.addProperty("channel", "2".equals(o.get("type")) ? "alipay" : "wxpay");
        orders.put(id, order);
        if (toInt(o.get("amount")) == 0) {
            // Fully paid by the voucher: code 1, no pay channel needed.
            paidIds.add(id);
            return reply(1, "paid by voucher", order);
        }
        return ok(order);
    }

    private Object queryOrder(String orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null) {
            return reply(404, "no such order", false);
        }
        return ok(paidIds.contains(orderId) || paidIds.contains(str(order, "cpOrderId")));
    }

    private static String sign(Map<String, String> sorted) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest((b + SIGN_KEY).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static Map<String, Object> reply(int code, String msg, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        m.put("returnMsg", msg);
        if (code != 200) {
            m.put("message", msg);
        }
        m.put("data", d);
        return m;
    }

    private static Map<String, Object> ok(Object d) {
        return reply(200, "ok", d);
    }

    private static Map<String, Object> err(int code, String msg) {
        return reply(code, msg, null);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject remove(JsonArray list, String key, String value) {
        JsonObject item = find(list, key, value);
        if (item != null) {
            list.remove(item);
        }
        return item;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return m;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
