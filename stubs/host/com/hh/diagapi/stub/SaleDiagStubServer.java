// Stand-in for the sale/diagnosis API host that SaleDiagApi calls (index.php?r=interfaces/...): replaces the real account, sign-in, version, feedback and upload server on loopback.
package com.hh.diagapi.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps accounts, feedback, uploads, published app versions and files in memory. POST bodies are
 * Gson JSON (whatever content type is declared); GET routes take their JSON in a query parameter.
 * Files put here are served under url() + "files/".
 */
public class SaleDiagStubServer {

    /** One account as the server stores it; login holds what sign-in answers under "result". */
    public static class Account {
        public String sid, user_name, user_password, mobile, mail, country, city, importers, dealers, dealers_code;
        public final Map<String, String> login = new LinkedHashMap<>();
    }

    /** One feedback message: who sent it (query username) and the body's userName and msg. */
    public static class Feedback {
        public String username, userName, msg;
    }

    private static SaleDiagStubServer shared;

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<JsonObject> userVersions = new ArrayList<>();
    private final List<JsonObject> vinWrites = new ArrayList<>();
    private final Map<String, String> versions = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> programFiles = new HashMap<>();
    private int nextSid = 1;
    /** While set, the server drops each request unanswered, as an unreachable host would. */
    public volatile boolean offline;

    private SaleDiagStubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** One server per class loader, so the URL that ApiService caches on its first call stays valid. */
    public static synchronized SaleDiagStubServer shared() throws IOException {
        if (shared == null) {
            shared = new SaleDiagStubServer();
            shared.server.start();
        }
        return shared;
    }

    /** Base URL ending in '/', for ApiService.CURRENT_SALE_DIAG_URL. */
    public String url() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    public synchronized void reset() {
        accounts.clear();
        feedback.clear();
        userVersions.clear();
        vinWrites.clear();
        versions.clear();
        files.clear();
        programFiles.clear();
        offline = false;
    }

    /** Registers an account as the registration route does; null if the name is taken or empty. */
    public synchronized Account addAccount(String userName, String password, String mail) {
        JsonObject o = new JsonObject();
        o.addProperty("user_name", userName);
        o.addProperty("user_password", password);
        o.addProperty("mail", mail);
        return register(o);
    }

    public synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> userVersions() {
        return new ArrayList<>(userVersions);
    }

    public synchronized List<JsonObject> vinWrites() {
        return new ArrayList<>(vinWrites);
    }

    /** Adds a release; the last one published is the latest. */
    public synchronized void publishVersion(String version, String notice) {
        versions.put(version, notice);
    }

    /** Serves data at url() + "files/" + name and returns that URL. */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return url() + "files/" + name;
    }

    /** The program file that get-ecu-repro-config hands out for an ECU ("line-realName"). */
    public synchronized void putProgramFile(String ecu, String name, byte[] data) {
        programFiles.put(ecu, putFile(name, data));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (offline) {
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring("/files/".length()));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            JsonObject in = parse("GET".equals(ex.getRequestMethod()) ? query.get("json") : body);
            JsonElement out = "/index.php".equals(path) ? route(query.get("r"), query, in) : null;
            if (out == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else {
                send(ex, 200, new Gson().toJson(out).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String r, Map<String, String> query, JsonObject in) {
        if (r == null) {
            return null;
        }
        Account acc = accounts.get(str(in, "user_name"));
        switch (r) {
            case "interfaces/registration": {
                JsonObject o = new JsonObject();
                Account created = register(in);
                o.addProperty("result", created == null ? 0 : 1);
                o.addProperty("msg", created == null ? "User name is empty or already registered" : "ok");
                return o;
            }
            case "interfaces/active-accunt": {
                if (acc == null || !acc.user_password.equals(str(in, "user_password"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msg", "Wrong user name or password");
                    return o;
                }
                JsonObject o = new JsonObject();
                o.add("result", new Gson().toJsonTree(acc.login));
                return o;
            }
            case "interfaces/checking":
            case "interfaces/get-pas":
                return answer(acc != null && acc.mail != null && acc.mail.equals(str(in, "mail")), "Account and mail do not match");
            case "interfaces/get-user-list": {
                if (acc == null) {
                    return answer(false, "Account not found");
                }
                JsonObject data = new JsonObject();
                data.addProperty("sid", acc.sid);
                data.addProperty("user_name", acc.user_name);
                // 只存一个国家名称（注册时所选语言），中英文两个键都给它
                data.addProperty("country_cn", acc.country);
                data.addProperty("country_en", acc.country);
                data.addProperty("city", acc.city);
                data.addProperty("importers", acc.importers);
                data.addProperty("dealers", acc.dealers);
                data.addProperty("dealers_code", acc.dealers_code);
                data.addProperty("mobile", acc.mobile);
                data.addProperty("mail", acc.mail);
                JsonObject o = answer(true, null);
                o.add("data", data);
                return o;
            }
            case "interfaces/user-update": {
                if (acc == null || !acc.sid.equals(str(in, "sid"))) {
                    return answer(false, "Account not found");
                }
                if (in.has("country")) acc.country = str(in, "country");
                if (in.has("city")) acc.city = str(in, "city");
                if (in.has("importers")) acc.importers = str(in, "importers");
                if (in.has("dealers")) acc.dealers = str(in, "dealers");
                if (in.has("dealers_code")) acc.dealers_code = str(in, "dealers_code");
                if (in.has("mobile")) acc.mobile = str(in, "mobile");
                if (in.has("mail")) acc.mail = str(in, "mail");
                return answer(true, null);
            }
            case "interfaces/password-renew": {
                if (acc == null || !acc.user_password.equals(str(in, "old_user_password")) || str(in, "new_user_password") == null) {
                    return answer(false, "Wrong user name or old password");
                }
                acc.user_password = str(in, "new_user_password");
                return answer(true, null);
            }
            case "interfaces/password-retrieval": {
                if (acc == null || str(in, "user_password") == null) {
                    return answer(false, "Account not found");
                }
                acc.user_password = str(in, "user_password");
                return answer(true, null);
            }
            case "interfaces/customer-service": {
                Feedback f = new Feedback();
                f.username = str(parse(query.get("json")), "username");
                f.userName = str(in, "userName");
                f.msg = str(in, "msg");
                if (f.msg == null || f.msg.isEmpty()) {
                    return answer(false, "Empty feedback");
                }
                feedback.add(f);
                return answer(true, "ok");
            }
            case "interfaces/user-version":
                userVersions.add(in);
                return answer(true, null);
            case "interfaces/vin-write":
                vinWrites.add(in);
                return answer(true, null);
            case "interfaces/get-version-notice": {
                String version = query.get("vrsion");
                JsonObject o = new JsonObject();
                o.addProperty("result", versions.containsKey(version) ? 1 : 0);
                if (versions.containsKey(version)) {
                    o.addProperty("version_num", version);
                    o.addProperty("version_notice", versions.get(version));
                }
                return o;
            }
            case "interfaces/get-version-list": {
                JsonObject o = new JsonObject();
                o.addProperty("result", versions.isEmpty() ? 0 : 1);
                if (!versions.isEmpty()) {
                    List<String> names = new ArrayList<>(versions.keySet());
                    o.addProperty("versionList", String.join(";", names));
                    o.addProperty("path", url() + "files/");
                    o.addProperty("versionNotice", versions.get(names.get(names.size() - 1)));
                }
                return o;
            }
            case "interfaces/get-ecu-repro-config": {
                String path = programFiles.get(str(in, "ECU"));
                JsonObject o = answer(path != null, "No program file for this ECU");
                if (path != null) {
                    o.addProperty("path", path);
                }
                return o;
            }
            default:
                return null;
        }
    }

    private Account register(JsonObject in) {
        String name = str(in, "user_name");
        if (name == null || name.isEmpty() || accounts.containsKey(name) || str(in, "user_password") == null) {
            return null;
        }
        Account a = new Account();
        a.sid = String.valueOf(nextSid++);
        a.user_name = name;
        a.user_password = str(in, "user_password");
        a.mobile = str(in, "mobile");
        a.mail = str(in, "mail");
        a.country = str(in, "country");
        a.importers = str(in, "importers");
        a.dealers = str(in, "dealers");
        // 新账号的登录设置：30 天免验证，非 RDP，非 US
        a.login.put("非验证周期", "30");
        a.login.put("RDP", "false");
        a.login.put("USorNULL", "false");
        accounts.put(name, a);
        return a;
    }

    private static JsonObject answer(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok ? "1" : "0");
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
