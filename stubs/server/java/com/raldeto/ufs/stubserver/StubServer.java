/*
 * Each request is parsed into its query, form body or multipart parts, logged, and then dispatched
 * by path. A SOAP answer file is named after the first element inside the Body. A GET under files/
 * serves only files inside uploads/. The login and token checks come next, and every other request
 * goes to the route table. The routes are read once, at construction, from the files in name
 * order, so a key repeated in a later file wins. Tokens live only in memory and never expire, so
 * after a restart any authapi call with an earlier token gets 0005. A GET with no matching route
 * gets 0001, while any other method gets success with null data.
 */
package com.raldeto.ufs.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's two web services, which can't be had: the JSON service of http/Api.kt and
 * http/FileApi.kt, and the SOAP service WebAPP.asmx of http/XmlApi.kt. It listens on 127.0.0.1 only.
 *
 * What it answers comes from its data folder:
 * - users.json: the accounts [{account, password, login: LoginDto without token}]; api/user/login checks the
 *   account and the Base64-encoded password (0001 on a mismatch) and hands out a token; an authapi path
 *   without a token it handed out gets 0005.
 * - api/*.json: objects of "METHOD path[?name=value&...]" to the data of BaseResult ({name} in a path
 *   matches one segment). A value with an errorCode is answered as it is. An array asked for with a pg
 *   parameter is answered as one page of BasePagingDto.
 * - xml/Method.xml: the SOAP answer to WebAPP.asmx for that method.
 * Uploads (multipart) are stored beside the log in uploads/ and served back under files/. Any other post,
 * put or delete is answered with success. Every request is logged, one JSON object a line.
 *
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=com.raldeto.ufs.stubserver.StubServer [-Dexec.args="port dataDir logFile"]
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18089;
    private static final String SUCCESS = "0000";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final int port;
    private final Path dataDir;
    private final Path logFile;
    private final Path uploadDir;
    private final Map<String, JsonElement> routes = new LinkedHashMap<>();
    private final JsonArray users;
    private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final AtomicInteger uploads = new AtomicInteger();
    private HttpServer server;

    public StubServer(int port, Path dataDir, Path logFile) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        this.logFile = logFile;
        this.uploadDir = logFile.toAbsolutePath().getParent().resolve("uploads");
        this.users = read(dataDir.resolve("users.json")).getAsJsonArray();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir.resolve("api"), "*.json")) {
            ds.forEach(files::add);
        }
        Collections.sort(files);
        for (Path f : files) {
            for (Map.Entry<String, JsonElement> e : read(f).getAsJsonObject().entrySet()) routes.put(e.getKey(), e.getValue());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Path log = Paths.get(args.length > 2 ? args[2] : "stubs/server/log/requests.log");
        new StubServer(port, data, log).start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ data " + data + ", log " + log);
    }

    public StubServer start() throws IOException {
        Files.createDirectories(logFile.toAbsolutePath().getParent());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public Path logFile() {
        return logFile;
    }

    private JsonElement read(Path f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = readAll(ex.getRequestBody());
            boolean multipart = type.startsWith("multipart/");
            String text = multipart ? null : new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(parse(text));
            List<String[]> parts = multipart ? parts(body, type) : Collections.<String[]>emptyList();
            log(method, path, params, ex.getRequestHeaders().getFirst("token"), type, text, parts);

            if (path.endsWith("WebAPP.asmx")) {
                soap(ex, text);
            } else if (method.equals("GET") && path.startsWith("files/")) {
                Path f = uploadDir.resolve(path.substring(6)).normalize();
                if (f.startsWith(uploadDir) && Files.isRegularFile(f)) send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("api/user/login")) {
                login(ex, params);
            } else if (path.startsWith("authapi/") && !tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("token")))) {
                json(ex, result("0005", "登录已过期,请重新登录", JsonNull.INSTANCE));
            } else if (path.equals("authapi/file/cdn/upload")) {
                upload(ex, body, parts);
            } else {
                JsonElement data = find(method, path, params);
                if (data == null && method.equals("GET")) json(ex, result("0001", "stand-in has no data for GET " + path, JsonNull.INSTANCE));
                else if (data != null && data.isJsonObject() && data.getAsJsonObject().has("errorCode")) json(ex, data);
                else json(ex, result(SUCCESS, "操作成功", page(data == null ? JsonNull.INSTANCE : data, params)));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, Map<String, String> params) throws IOException {
        String account = params.get("login");
        String password;
        try {
            password = new String(Base64.getDecoder().decode(String.valueOf(params.get("password"))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("account").getAsString().equals(account) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                JsonObject login = user.getAsJsonObject("login").deepCopy();
                login.addProperty("token", token);
                json(ex, result(SUCCESS, "登录成功", login));
                return;
            }
        }
        json(ex, result("0001", "账号或密码错误", JsonNull.INSTANCE));
    }

    private void upload(HttpExchange ex, byte[] body, List<String[]> parts) throws IOException {
        Files.createDirectories(uploadDir);
        JsonArray list = new JsonArray();
        for (String[] p : parts) {
            if (p[1] == null) continue;
            String name = uploads.incrementAndGet() + "_" + p[1].replaceAll("[^A-Za-z0-9._-]", "_");
            int start = Integer.parseInt(p[2]), end = Integer.parseInt(p[3]);
            Files.write(uploadDir.resolve(name), java.util.Arrays.copyOfRange(body, start, end));
            JsonObject f = new JsonObject();
            f.addProperty("msg", "上传成功");
            f.addProperty("name", name);
            f.addProperty("isSuc", true);
            f.addProperty("cdnUri", "http://127.0.0.1:" + port + "/files/" + name);
            list.add(f);
        }
        json(ex, result(SUCCESS, "上传成功", list));
    }

    private void soap(HttpExchange ex, String xml) throws IOException {
        Matcher m = Pattern.compile("Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").matcher(String.valueOf(xml));
        Path f = m.find() ? dataDir.resolve("xml").resolve(m.group(1) + ".xml") : null;
        if (f != null && Files.isRegularFile(f)) {
            send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(f));
        } else {
            String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown method</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The most specific route for the request: a literal path before {name} segments, more conditions first. */
    private JsonElement find(String method, String path, Map<String, String> params) {
        JsonElement best = null;
        int bestScore = -1;
        for (Map.Entry<String, JsonElement> e : routes.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            if (!key[0].equals(method)) continue;
            String[] pq = key[1].split("\\?", 2);
            String[] want = pq[0].replaceFirst("^/", "").split("/"), got = path.split("/");
            if (want.length != got.length) continue;
            int score = 0;
            boolean ok = true;
            for (int i = 0; i < want.length && ok; i++) {
                if (want[i].startsWith("{")) continue;
                ok = want[i].equals(got[i]);
                score += 10;
            }
            if (ok && pq.length > 1) {
                for (Map.Entry<String, String> c : parse(pq[1]).entrySet()) {
                    ok &= c.getValue().equals(params.get(c.getKey()));
                    score += 1;
                }
            }
            if (ok && score > bestScore) {
                best = e.getValue();
                bestScore = score;
            }
        }
        return best;
    }

    /** An array asked for with pg (from 1) and ps is answered as that page of BasePagingDto. */
    private JsonElement page(JsonElement data, Map<String, String> params) {
        if (!data.isJsonArray() || !params.containsKey("pg")) return data;
        JsonArray all = data.getAsJsonArray();
        int pg = Math.max(1, Integer.parseInt(params.get("pg")));
        int ps = params.containsKey("ps") ? Math.max(1, Integer.parseInt(params.get("ps"))) : 20;
        int total = all.size(), pages = (total + ps - 1) / ps, from = Math.min(total, (pg - 1) * ps), to = Math.min(total, from + ps);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(all.get(i));
        JsonObject p = new JsonObject();
        p.addProperty("page", pg);
        p.addProperty("limit", ps);
        p.addProperty("offset", from);
        p.addProperty("startRow", from + 1);
        p.addProperty("endRow", to);
        p.addProperty("totalCount", total);
        p.addProperty("totalPages", pages);
        p.addProperty("firstPage", pg == 1);
        p.addProperty("lastPage", pg >= pages);
        p.addProperty("hasPrePage", pg > 1);
        p.addProperty("hasNextPage", pg < pages);
        p.addProperty("prePage", Math.max(1, pg - 1));
        p.addProperty("nextPage", Math.min(Math.max(1, pages), pg + 1));
        p.add("slider", new JsonArray());
        JsonObject paging = new JsonObject();
        paging.add("pagination", p);
        JsonObject q = new JsonObject();
        q.addProperty("ps", String.valueOf(ps));
        paging.add("params", q);
        paging.add("items", items);
        return paging;
    }

    private JsonObject result(String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("errorMsg", msg);
        r.add("data", data);
        return r;
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized void log(String method, String path, Map<String, String> params, String token, String type,
                                  String body, List<String[]> parts) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("time", System.currentTimeMillis());
        line.addProperty("method", method);
        line.addProperty("path", path);
        line.add("params", gson.toJsonTree(params));
        line.addProperty("token", token);
        line.addProperty("contentType", type);
        if (!parts.isEmpty()) {
            JsonArray ps = new JsonArray();
            for (String[] p : parts) ps.add(p[0] + (p[1] == null ? "" : "=" + p[1]) + " (" + (Integer.parseInt(p[3]) - Integer.parseInt(p[2])) + " bytes)");
            line.add("parts", ps);
        }
        line.addProperty("body", body);
        try (Writer w = Files.newBufferedWriter(logFile, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(gson.toJson(line));
            w.write("\n");
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** The parts of a multipart body: {field name, file name or null, content start, content end}. */
    private static List<String[]> parts(byte[] body, String type) {
        List<String[]> list = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return list;
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int at = latin.indexOf(delimiter);
        while (at >= 0) {
            int headStart = at + delimiter.length() + 2;
            int headEnd = latin.indexOf("\r\n\r\n", headStart);
            int next = latin.indexOf("\r\n" + delimiter, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = latin.substring(headStart, headEnd);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String file = f.find() ? new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
            list.add(new String[]{n.find() ? n.group(1) : "", file, String.valueOf(headEnd + 4), String.valueOf(next)});
            at = next + 2;
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
