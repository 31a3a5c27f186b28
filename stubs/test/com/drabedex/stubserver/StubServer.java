/*
 * Stand-in for the app's server, http://m.app.example/ (paths /index.php/thinktrain/Index/<name>),
 * which can't be had. It answers the 13 paths ThinkTrainApi calls, on 127.0.0.1 only. Parameters
 * come from the query string and from an application/x-www-form-urlencoded POST body. Every reply
 * is {"code":0,"msg":"ok","data":...}; a failure is {"code":<non-zero>,"msg":"..."}, and a bad or
 * stale token answers code -2.
 *
 * Sign-in is a stand-in: sendSms makes a 4-6 digit code, prints it ("SMS code for <mobile>: <code>")
 * and keeps it for lastCode(mobile); login checks it, creates the user on first login and hands out a
 * token. Payment is a stand-in that answers unpaid: create_order makes an order number, check_order
 * answers is_buy false, and nothing makes anyone VIP. Users, tokens, profiles, orders, share/praise
 * records and passes are kept in memory while it runs.
 *
 * Content comes from the class path (stubs/data):
 *   server.json  {"groups": [{"cate": group name, "subclass": [{"id", "level", "image", "is_vip" (2 is
 *                free), "checkpoints": [{"id", "name", "image", "is_vip", "cate_id"}]}]}],
 *                "products": [{"id", "desc", "price", "original_price"}]}
 *   questions/<checkpoint id>.json  that checkpoint's get_question data:
 *                {"checkpoint": {"tips_audio": [{"audio", "text"}]},
 *                 "question_list": [{"content": [..], "option": [..], "answer": [..]}]}
 *                What the lists hold is up to the game the checkpoint routes to (image URLs for
 *                Game2Fragment, whose answer repeats one option). The checkpoint's id, checkpoint_id,
 *                cate_id, name and cate_info {level, cate}, and each question's checkpoint_id, are
 *                filled in from server.json where the file leaves them out.
 *   static/<name>  served at {base}static/<name>. "{base}" in any served string becomes baseUrl().
 */
package com.drabedex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {
    private static final String API = "/index.php/thinktrain/Index/";
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("sendSms", "get_category",
            "get_checkpoint", "get_question", "login", "get_user_info", "save_user_info", "get_products",
            "check_order", "create_order", "login_out", "save_share_praise", "save_pass"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final String base;
    private final JsonObject content = read("/server.json");
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final Map<Integer, String> groupNames = new HashMap<>();   // category id -> its group's "cate"
    private final Map<Integer, JsonObject> checkpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();         // mobile -> last SMS code
    private final Map<String, Integer> userIds = new HashMap<>();      // mobile -> user_id
    private final Map<Integer, JsonObject> profiles = new HashMap<>(); // user_id -> UserEntity fields
    private final Map<String, Integer> tokens = new HashMap<>();       // token -> user_id
    private final Map<Integer, Set<Integer>> passes = new HashMap<>(); // user_id -> passed checkpoints
    private final Map<Integer, List<Integer>> praises = new HashMap<>(); // user_id -> share/praise types
    private final Map<String, JsonObject> orders = new HashMap<>();    // order_sn -> order

    private StubServer(int port) throws IOException {
        if (content == null) {
            throw new IllegalStateException("server.json is not on the class path (stubs/data)");
        }
        for (JsonElement group : content.getAsJsonArray("groups")) {
            for (JsonElement c : group.getAsJsonObject().getAsJsonArray("subclass")) {
                JsonObject category = c.getAsJsonObject();
                int id = category.get("id").getAsInt();
                categories.put(id, category);
                groupNames.put(id, group.getAsJsonObject().get("cate").getAsString());
                for (JsonElement cp : category.getAsJsonArray("checkpoints")) {
                    checkpoints.put(cp.getAsJsonObject().get("id").getAsInt(), cp.getAsJsonObject());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sendSms made for this mobile and login has not used yet, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // From the raw request target: a base URL ending in "/" joined to a path starting with "/"
            // gives "//index.php/...", which URI would read as a host.
            String path = ex.getRequestURI().toString().split("\\?", 2)[0].replaceAll("/+", "/");
            if (path.startsWith("/static/")) {
                String name = path.substring("/static/".length());
                InputStream in = name.matches("\\w[\\w.-]*") ? StubServer.class.getResourceAsStream("/static/" + name) : null;
                if (in == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    try (InputStream s = in) {
                        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
                        send(ex, 200, type, s.readAllBytes());
                    }
                }
                return;
            }
            String name = path.startsWith(API) ? path.substring(API.length()) : "";
            JsonObject reply = PATHS.contains(name) ? answer(name, params(ex)) : fail(404, "no such path: " + path);
            send(ex, PATHS.contains(name) ? 200 : 404, "application/json; charset=utf-8",
                    GSON.toJson(reply).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail(500, e.toString())).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "sendSms":
                return sendSms(p.get("mobile"));
            case "login":
                return login(p.get("username"), p.get("verification_code"));
            case "get_products":
                return ok(content.get("products"));
            case "get_question":
                return question(toInt(p.get("checkpoint_id")));
        }
        Integer user = user(p);
        // get_category and get_checkpoint also serve nobody signed in; a token or user_id given must hold.
        boolean anonymous = isEmpty(p.get("token")) && toInt(p.get("user_id")) <= 0;
        if (user == null && !(anonymous && (name.equals("get_category") || name.equals("get_checkpoint")))) {
            return fail(-2, "登录已失效，请重新登录");
        }
        switch (name) {
            case "get_category":
                JsonArray groups = content.getAsJsonArray("groups").deepCopy();
                for (JsonElement group : groups) {
                    for (JsonElement category : group.getAsJsonObject().getAsJsonArray("subclass")) {
                        category.getAsJsonObject().remove("checkpoints");
                    }
                }
                return ok(groups);
            case "get_checkpoint":
                JsonObject category = categories.get(toInt(p.get("cate_id")));
                if (category == null) {
                    return fail(1, "分类不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonElement cp : category.getAsJsonArray("checkpoints")) {
                    JsonObject item = cp.getAsJsonObject().deepCopy();
                    item.addProperty("is_pass", user != null && passes.getOrDefault(user, new HashSet<>()).contains(item.get("id").getAsInt()));
                    list.add(item);
                }
                return ok(list);
            case "get_user_info":
                JsonObject data = new JsonObject();
                data.add("user", profiles.get(user));
                return ok(data);
            case "save_user_info":
                JsonObject profile = profiles.get(user);
                if (toInt(p.get("sex")) > 0) profile.addProperty("sex", toInt(p.get("sex")));
                for (String key : new String[]{"nickname", "enrollment_time", "enrollment_city"}) {
                    if (!isEmpty(p.get(key))) profile.addProperty(key, p.get(key));
                }
                return ok(null);
            case "check_order":
                // No payment provider stands behind create_order, so no order is ever paid.
                JsonObject buy = new JsonObject();
                buy.addProperty("is_buy", false);
                return ok(buy);
            case "create_order":
                return createOrder(user, p);
            case "login_out":
                tokens.remove(p.get("token"));
                return ok(null);
            case "save_share_praise":
                praises.computeIfAbsent(user, k -> new ArrayList<>()).add(toInt(p.get("type")));
                return ok(null);
            default: // save_pass
                int checkpointId = toInt(p.get("checkpoint_id"));
                if (!checkpoints.containsKey(checkpointId)) {
                    return fail(1, "关卡不存在");
                }
                passes.computeIfAbsent(user, k -> new HashSet<>()).add(checkpointId);
                return ok(null);
        }
    }

    private JsonObject sendSms(String mobile) {
        if (isEmpty(mobile)) {
            return fail(1, "请输入手机号码");
        }
        int length = 4 + random.nextInt(3);
        String code = String.format("%0" + length + "d", random.nextInt((int) Math.pow(10, length)));
        codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    private JsonObject login(String mobile, String code) {
        if (isEmpty(mobile) || isEmpty(code)) {
            return fail(1, "请输入手机号码和验证码");
        }
        if (!code.equals(codes.get(mobile))) {
            return fail(1, "验证码错误");
        }
        codes.remove(mobile);
        Integer userId = userIds.get(mobile);
        if (userId == null) {
            userId = userIds.size() + 1;
            userIds.put(mobile, userId);
            JsonObject profile = new JsonObject();
            profile.addProperty("nickname", "");
            profile.addProperty("sex", 0);
            profile.addProperty("enrollment_time", "");
            profile.addProperty("enrollment_city", "");
            profiles.put(userId, profile);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token.toString());
        data.addProperty("user_id", userId);
        return ok(data);
    }

    private JsonObject question(int checkpointId) {
        JsonObject cp = checkpoints.get(checkpointId);
        if (cp == null) {
            return fail(1, "关卡不存在");
        }
        JsonObject data = read("/questions/" + checkpointId + ".json");
        if (data == null) {
            return fail(1, "该关卡暂无题目");
        }
        if (!data.has("checkpoint")) {
            data.add("checkpoint", new JsonObject());
        }
        JsonObject checkpoint = data.getAsJsonObject("checkpoint");
        int cateId = cp.get("cate_id").getAsInt();
        if (!checkpoint.has("id")) checkpoint.addProperty("id", checkpointId);
        if (!checkpoint.has("checkpoint_id")) checkpoint.addProperty("checkpoint_id", checkpointId);
        if (!checkpoint.has("cate_id")) checkpoint.addProperty("cate_id", cateId);
        if (!checkpoint.has("name")) checkpoint.add("name", cp.get("name"));
        if (!checkpoint.has("cate_info")) {
            JsonObject info = new JsonObject();
            info.add("level", categories.get(cateId).get("level"));
            info.addProperty("cate", groupNames.get(cateId));
            checkpoint.add("cate_info", info);
        }
        if (data.has("question_list")) {
            for (JsonElement q : data.getAsJsonArray("question_list")) {
                if (!q.getAsJsonObject().has("checkpoint_id")) q.getAsJsonObject().addProperty("checkpoint_id", checkpointId);
            }
        }
        return ok(data);
    }

    private JsonObject createOrder(int user, Map<String, String> p) {
        int productId = toInt(p.get("product_id"));
        boolean known = false;
        for (JsonElement product : content.getAsJsonArray("products")) {
            known |= product.getAsJsonObject().get("id").getAsInt() == productId;
        }
        if (!known) {
            return fail(1, "商品不存在");
        }
        String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_sn", sn);
        order.addProperty("user_id", user);
        order.addProperty("product_id", productId);
        order.addProperty("pay_type", p.get("pay_type"));
        order.addProperty("channel", p.get("channel"));
        orders.put(sn, order);
        JsonObject data = new JsonObject();
        data.addProperty("order_sn", sn);
        return ok(data);
    }

    /** The user that token and user_id name together, or null. */
    private Integer user(Map<String, String> p) {
        Integer user = tokens.get(p.get("token"));
        return user != null && user == toInt(p.get("user_id")) ? user : null;
    }

    /** JsonUtils.parseObject needs a "data" key on every code 0 reply, so an empty object stands in. */
    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data != null ? data : new JsonObject());
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("application/x-www-form-urlencoded")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String form, Map<String, String> into) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static JsonObject read(String resource) {
        InputStream in = StubServer.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
