/*
 * Stand-in for the app's server (host BuildConfig.HOST_NAME, which cannot be had here): a small
 * working replacement on a loopback port, serving every path that NetworkUtil calls from the data
 * file beside it (server-data.json). Its sign-in part is a plain stand-in: it issues JWT-shaped
 * tokens (payload user_name, client_id, prod_code, tenant_code, exp) without a signature check,
 * cannot read the RSA-encrypted password and so only checks that the user exists, and checks the
 * picture and SMS codes it issued itself (an SMS it "sends" goes to its log).
 *
 * Start it alone: java -cp <classes> stub.server.AppServer [port]
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppServer {
    private static final long TOKEN_SECONDS = 7 * 86400L;
    private final JSONObject data;
    private final HttpServer server;
    private final String baseUrl;
    private final Random random = new Random();
    /** access token -> user name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> graphicCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> oftenApps = new ConcurrentHashMap<>();
    private final Set<String> deliveredMsgIds = ConcurrentHashMap.newKeySet();
    private final Set<String> readMsgIds = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> faces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Everything the app sent for storing: logs, log files, behaviour counts, trajectories, SMS */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public final List<JSONObject> logData = new CopyOnWriteArrayList<>();
    public final List<JSONObject> behaviors = new CopyOnWriteArrayList<>();
    public final List<JSONObject> locus = new CopyOnWriteArrayList<>();
    public final List<String> logFiles = new CopyOnWriteArrayList<>();

    public AppServer(int port) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("server-data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject often = data.getJSONObject("oftenApps");
        for (String user : often.keySet()) {
            oftenApps.put(user, new LinkedHashSet<>(often.getJSONArray(user).toJavaList(String.class)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("app server stand-in on " + server.getBaseUrl());
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private volatile String lastGraphicCode;

    /** The code of the last picture captcha this server issued (what its picture shows). */
    public String lastGraphicCode() {
        return lastGraphicCode;
    }

    /** The last SMS code this server "sent" to the user. */
    public String smsCode(String username) {
        return smsCodes.get(username);
    }

    /** The server forgets this access token (as when it expires early or is revoked). */
    public void revoke(String accessToken) {
        tokens.remove(accessToken);
    }

    public byte[] upload(String key) {
        return uploads.get(key);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/pages/")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/obs/upload/")) {
                uploads.put(URLDecoder.decode(path.substring("/obs/upload/".length()), "UTF-8"), body);
                send(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.startsWith("/auth/")) {
                reply(exchange, auth(path, text));
                return;
            }
            String user = user(exchange);
            if (user == null) {
                send(exchange, 401, "application/json", "{\"success\":false,\"errorMsg\":\"登录已失效\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/mobile/appLogin/getLoginData")) {
                reply(exchange, loginData(user, form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery())));
                return;
            }
            reply(exchange, api(path, user, text, exchange.getRequestHeaders().getFirst("Content-Type")));
        } catch (Exception e) {
            reply(exchange, fail("服务器异常：" + e.getMessage()));
        }
    }

    private String user(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring(7);
        String user = tokens.get(token);
        if (user == null) {
            return null;
        }
        JSONObject payload = payload(token);
        return payload.getLongValue("exp") * 1000 < System.currentTimeMillis() ? null : user;
    }

    private static JSONObject payload(String token) {
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    private JSONObject auth(String path, String text) {
        switch (path) {
            case "/auth/login":
                return login(form(text));
            case "/auth/double-factor": {
                JSONObject user = findUser(JSON.parseObject(text).getString("username"));
                JSONObject result = new JSONObject();
                result.put("verifyResult", user != null && user.getString("authMethod") != null);
                if (user != null) {
                    result.put("authMethod", user.getString("authMethod"));
                    String mobile = user.getString("mobile");
                    result.put("mobileLast4", mobile.substring(mobile.length() - 4));
                }
                return ok(result);
            }
            case "/auth/graphic-code":
                return ok(graphicCode());
            case "/auth/sms-code": {
                JSONObject request = JSON.parseObject(text);
                JSONObject result = new JSONObject();
                JSONObject user = findUser(request.getString("username"));
                if (user == null) {
                    result.put("success", false);
                    result.put("errorMsg", "用户不存在");
                } else if (!checkGraphicCode(request.getString("imageId"), request.getString("imageCode"))) {
                    result.put("success", false);
                    result.put("errorMsg", "图形验证码错误");
                } else {
                    String code = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(user.getString("username"), code);
                    log.add("SMS to " + user.getString("mobile") + ": " + code);
                    result.put("success", true);
                }
                return ok(result);
            }
            case "/auth/refresh-token": {
                String user = refreshTokens.remove(JSON.parseObject(text).getString("refreshToken"));
                if (user == null) {
                    return fail("刷新令牌无效");
                }
                JSONObject issued = issueTokens(user, "rig-app", "RIG", "T01");
                JSONObject result = new JSONObject();
                result.put("tokenType", "bearer");
                result.put("accessToken", issued.getString("access_token"));
                result.put("refreshToken", issued.getString("refresh_token"));
                result.put("expiresIn", TOKEN_SECONDS);
                return ok(result);
            }
            default:
                return fail("没有该接口：" + path);
        }
    }

    private JSONObject login(Map<String, String> form) {
        JSONObject user = findUser(form.get("username"));
        if (user == null || form.getOrDefault("password", "").isEmpty()) {
            return fail("用户名或密码错误");
        }
        String method = user.getString("authMethod");
        if ("captcha".equals(method) && !checkGraphicCode(form.get("imageId"), form.get("imageCode"))) {
            return fail("图形验证码错误");
        }
        if ("mobile".equals(method)) {
            String code = smsCodes.get(user.getString("username"));
            if (code == null || !code.equals(form.get("verificationCode"))) {
                return fail("短信验证码错误");
            }
            smsCodes.remove(user.getString("username"));
        }
        JSONObject result = issueTokens(user.getString("username"), "rig-app", "RIG", "T01");
        result.put("user_id", user.getString("userId"));
        result.put("nick_name", user.getString("nickName"));
        return ok(result);
    }

    private JSONObject issueTokens(String username, String clientId, String prodCode, String tenantCode) {
        long exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        JSONObject payload = new JSONObject();
        payload.put("user_name", username);
        payload.put("client_id", clientId);
        payload.put("prod_code", prodCode);
        payload.put("tenant_code", tenantCode);
        payload.put("exp", exp);
        payload.put("jti", UUID.randomUUID().toString());
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String token = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toJSONString().getBytes(StandardCharsets.UTF_8)) + ".stand-in";
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, username);
        refreshTokens.put(refresh, username);
        JSONObject result = new JSONObject();
        result.put("access_token", token);
        result.put("token_type", "bearer");
        result.put("refresh_token", refresh);
        result.put("expires_in", TOKEN_SECONDS);
        result.put("jti", payload.getString("jti"));
        return result;
    }

    private JSONObject graphicCode() {
        String id = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        graphicCodes.put(id, code);
        lastGraphicCode = code;
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 20, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("imageBase64", Base64.getEncoder().encodeToString(out.toByteArray()));
        return result;
    }

    private boolean checkGraphicCode(String id, String code) {
        String issued = id == null ? null : graphicCodes.get(id);
        if (issued != null && issued.equalsIgnoreCase(code)) {
            graphicCodes.remove(id);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- signed-in calls

    private JSONObject api(String path, String user, String text, String contentType) {
        JSONObject request = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
        switch (path) {
            case "/app/version": {
                for (Object o : data.getJSONArray("versions")) {
                    JSONObject version = (JSONObject) o;
                    if (version.getString("packageName").equals(request.getString("packageName"))) {
                        return ok(absolute(version));
                    }
                }
                return fail("没有版本信息");
            }
            case "/log/file":
                logFiles.add(text);
                return ok("");
            case "/log/data":
                for (Object o : JSON.parseArray(text)) {
                    logData.add((JSONObject) o);
                }
                return ok("");
            case "/workbench/slides":
                return ok(absolute(data.getJSONArray("slides")));
            case "/mini-app/groups":
                return ok(groups(user));
            case "/mini-app/often/add":
                if (miniApp(request.getString("appId")) == null) {
                    return fail("小程序不存在");
                }
                oftenApps.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(request.getString("appId"));
                return ok("");
            case "/mini-app/often/remove":
                oftenApps.computeIfAbsent(user, k -> new LinkedHashSet<>()).remove(request.getString("appId"));
                return ok("");
            case "/mini-app/token": {
                JSONObject app = miniApp(request.getString("appId"));
                if (app == null) {
                    return fail("小程序不存在");
                }
                JSONObject issued = issueTokens(user, app.getString("appId"), app.getString("prodCode"), app.getString("tenantCode"));
                JSONObject person = findUser(user);
                issued.put("scope", "all");
                issued.put("sub", user);
                issued.put("key_version", "1");
                issued.put("user_id", person.getString("userId"));
                issued.put("user_repository", "rig");
                issued.put("nick_name", person.getString("nickName"));
                issued.put("iss", baseUrl);
                issued.put("prod_code", app.getString("prodCode"));
                issued.put("tenant_code", app.getString("tenantCode"));
                return ok(issued);
            }
            case "/mini-app/behavior":
                for (Object o : JSON.parseArray(text)) {
                    behaviors.add((JSONObject) o);
                }
                return ok("");
            case "/person/info":
                return person(request.getString("userCode") == null || request.getString("userCode").isEmpty() ? user : request.getString("userCode"));
            case "/person/face": {
                JSONObject face = new JSONObject();
                face.put("faceImage", request.getString("faceImage"));
                face.put("faceFeatureCode", request.getString("faceFeatureCode"));
                face.put("status", "APPROVING");
                faces.put(user, face);
                return ok("");
            }
            case "/msg/unread":
                return ok(unread(user));
            case "/msg/read":
                readMsgIds.addAll(JSON.parseArray(text, String.class));
                return ok("");
            case "/msg/by-sender":
                return ok(bySender(user, request.getString("senderId"), request.getLongValue("lastSendTimeStamp"), request.getIntValue("pageSize")));
            case "/contact/organize":
                return ok(organize(request.getString("unitCode")));
            case "/contact/organize-by-user":
                return organizeByUser(request.getString("username"));
            case "/contact/search":
                return ok(search(request.getString("search"), request.getIntValue("pageNum"), request.getIntValue("pageSize")));
            case "/obs/signed-url":
                return ok(baseUrl + "/obs/upload/" + request.getString("key"));
            case "/locus/push":
                locus.add(request);
                return ok("");
            default:
                return fail("没有该接口：" + path);
        }
    }

    /** The mini program's user as the open API knows it (the token is one this server issued). */
    private JSONObject loginData(String user, Map<String, String> query) {
        JSONObject person = findUser(user);
        JSONObject result = new JSONObject();
        result.put("appCode", query.get("appCode"));
        result.put("mgtAppCode", query.get("mgtAppCode"));
        result.put("userCode", user);
        result.put("userId", person.getString("userId"));
        result.put("name", person.getJSONObject("person").getString("name"));
        result.put("unitName", person.getJSONObject("person").getString("unitName"));
        return ok(result);
    }

    private JSONArray groups(String user) {
        Set<String> often = oftenApps.getOrDefault(user, new LinkedHashSet<>());
        JSONArray groups = new JSONArray();
        for (Object o : data.getJSONArray("miniAppGroups")) {
            JSONObject group = (JSONObject) o;
            JSONArray apps = new JSONArray();
            for (Object appId : group.getJSONArray("apps")) {
                JSONObject app = appInfo(miniApp((String) appId));
                app.put("isNormal", often.contains(appId) ? 1 : 0);
                apps.add(app);
            }
            JSONObject result = new JSONObject();
            result.put("id", group.getString("id"));
            result.put("mobileWorkspaceName", group.getString("mobileWorkspaceName"));
            result.put("mobileAppList", apps);
            groups.add(result);
        }
        return groups;
    }

    private JSONObject appInfo(JSONObject app) {
        JSONObject info = absolute(app.clone());
        info.remove("files");
        if (app.containsKey("files")) {
            info.put("downloadUrl", baseUrl + "/files/mini-app/" + app.getString("appId"));
        }
        return info;
    }

    private JSONObject miniApp(String appId) {
        for (Object o : data.getJSONArray("miniApps")) {
            if (((JSONObject) o).getString("appId").equals(appId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject findUser(String username) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("username").equalsIgnoreCase(username == null ? "" : username)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject person(String username) {
        JSONObject user = findUser(username);
        if (user == null) {
            return fail("没有该人员");
        }
        JSONObject person = user.getJSONObject("person").clone();
        JSONObject face = faces.get(user.getString("username"));
        if (face == null) {
            face = user.getJSONObject("face"); // a face approved before this run, given in the data
        }
        if (face == null) {
            face = new JSONObject();
            face.put("status", "TO_UPLOAD");
        }
        person.put("employeeFaceVo", face);
        return ok(person);
    }

    private List<JSONObject> messages(String user) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray("messages")) {
            JSONObject message = (JSONObject) o;
            if (message.getString("userCode").equals(user)) {
                JSONObject copy = absolute(message.clone());
                copy.put("read", readMsgIds.contains(message.getString("msgId")) ? 1 : 0);
                copy.put("feedbackRead", copy.getIntValue("read"));
                list.add(copy);
            }
        }
        return list;
    }

    private JSONArray unread(String user) {
        JSONArray result = new JSONArray();
        for (JSONObject message : messages(user)) {
            if (message.getIntValue("read") == 0 && deliveredMsgIds.add(message.getString("msgId"))) {
                result.add(message);
            }
        }
        return result;
    }

    /** Newest first, older than lastSendTimeStamp (0: from the newest). */
    private JSONArray bySender(String user, String senderId, long last, int pageSize) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject message : messages(user)) {
            long time = Long.parseLong(message.getString("sendTimeStamp"));
            if (message.getString("handlerId").equals(senderId) && (last <= 0 || time < last)) {
                list.add(message);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject m) -> Long.parseLong(m.getString("sendTimeStamp"))).reversed());
        return new JSONArray(new ArrayList<>(list.subList(0, Math.min(pageSize <= 0 ? 10 : pageSize, list.size()))));
    }

    private JSONObject organize(String unitCode) {
        String parent = unitCode == null ? "" : unitCode;
        JSONArray units = new JSONArray();
        for (Object o : data.getJSONArray("units")) {
            JSONObject unit = (JSONObject) o;
            if (unit.getString("parent").equals(parent)) {
                JSONObject company = new JSONObject();
                company.put("unitCode", unit.getString("unitCode"));
                company.put("name", unit.getString("name"));
                units.add(company);
            }
        }
        JSONArray employees = new JSONArray();
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("unitCode").equals(parent)) {
                employees.add(employee(user));
            }
        }
        JSONObject result = new JSONObject();
        result.put("hrOrgUnitVoList", units);
        result.put("employeeVoList", employees);
        return result;
    }

    private JSONObject employee(JSONObject user) {
        JSONObject employee = user.getJSONObject("person").clone();
        employee.put("userCode", user.getString("username"));
        return employee;
    }

    private JSONObject organizeByUser(String username) {
        JSONObject user = findUser(username);
        if (user == null) {
            return fail("没有该人员");
        }
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String code = user.getString("unitCode");
        while (code != null && !code.isEmpty()) {
            JSONObject unit = unit(code);
            codes.add(0, code);
            names.add(0, unit.getString("name"));
            code = unit.getString("parent");
        }
        JSONObject result = new JSONObject();
        result.put("name", names.get(names.size() - 1));
        result.put("nodePath", "/0/" + String.join("/", codes));
        result.put("namePath", "燃气总部/" + String.join("/", names));
        JSONArray list = new JSONArray();
        list.add(result);
        return ok(list);
    }

    private JSONObject unit(String unitCode) {
        for (Object o : data.getJSONArray("units")) {
            if (((JSONObject) o).getString("unitCode").equals(unitCode)) {
                return (JSONObject) o;
            }
        }
        throw new IllegalArgumentException(unitCode);
    }

    private JSONObject search(String keyword, int pageNum, int pageSize) {
        JSONArray records = new JSONArray();
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            String name = user.getJSONObject("person").getString("name");
            if (keyword != null && !keyword.isEmpty() && (name.contains(keyword) || user.getString("username").contains(keyword))) {
                records.add(employee(user));
            }
        }
        int size = pageSize <= 0 ? 20 : pageSize;
        int from = Math.min(Math.max(pageNum - 1, 0) * size, records.size());
        JSONObject result = new JSONObject();
        result.put("records", new JSONArray(new ArrayList<>(records.subList(from, Math.min(from + size, records.size())))));
        result.put("total", records.size());
        return result;
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        if (name.startsWith("mini-app/")) {
            JSONObject app = miniApp(name.substring("mini-app/".length()));
            if (app == null || !app.containsKey("files")) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                JSONObject files = app.getJSONObject("files");
                for (String file : files.keySet()) {
                    zip.putNextEntry(new ZipEntry(file));
                    zip.write(files.getString(file).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            send(exchange, 200, "application/zip", out.toByteArray());
            return;
        }
        String content = data.getJSONObject("files").getString(name);
        if (content != null) {
            send(exchange, 200, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1E88E5 ^ (name.hashCode() & 0x7F7F7F)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Paths of the data file ("/files/...", "/pages/...") made absolute on this server. */
    private <T> T absolute(T value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                if (entry.getValue() instanceof String && ((String) entry.getValue()).startsWith("/")) {
                    entry.setValue(baseUrl + entry.getValue());
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            for (Object o : (JSONArray) value) {
                array.add(absolute(((JSONObject) o).clone()));
            }
            @SuppressWarnings("unchecked") T copy = (T) array;
            return copy;
        }
        return value;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception e) {
                    form.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return form;
    }

    private static JSONObject ok(Object data) {
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    private static JSONObject fail(String message) {
        JSONObject result = new JSONObject();
        result.put("success", false);
        result.put("errorMsg", message);
        return result;
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
