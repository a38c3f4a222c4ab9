// Stand-in for the ad server (a host that is not rebuilt), used by the tests, the example and by hand.
// Plain JDK HttpServer + Gson. Every answer is computed from the request and from the ads file.
// See stubs/adserver/README.md for the ads file format and the wire encoding.
package adserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The ad-server stand-in: {@link #start(int, Path)}, read what it received, {@link #stop()}. */
public final class AdServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final byte[] EMPTY = new byte[0];

    private final Path adsFile;
    private final Path filesDir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final List<Map<String, Object>> configRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> pconfigRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> adRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> logs = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> rewardRequests = new CopyOnWriteArrayList<>();
    private final List<String> trackingHits = new CopyOnWriteArrayList<>();

    /** A served ad: the ads-file entry it came from, and the posid / appid of the request. */
    private record Served(JsonObject entry, String posId, String appId) {}

    private final Map<String, Served> served = new ConcurrentHashMap<>();
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();

    /** A request body that is not Base64 of a JSON object. */
    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String msg) { super(msg); }
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server on 127.0.0.1:port (0 = a free port); files are served from "files" beside adsFile. */
    public static AdServer start(int port, Path adsFile) {
        try {
            return new AdServer(port, adsFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AdServer(int port, Path adsFile) throws IOException {
        this.adsFile = adsFile.toAbsolutePath().normalize();
        this.filesDir = this.adsFile.getParent().resolve("files");
        ads(); // fail fast on a missing or broken ads file
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        say("listening on " + baseUrl() + " ads=" + this.adsFile + " files=" + filesDir);
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public List<Map<String, Object>> configRequests() { return Collections.unmodifiableList(configRequests); }
    public List<Map<String, Object>> pconfigRequests() { return Collections.unmodifiableList(pconfigRequests); }
    public List<Map<String, Object>> adRequests() { return Collections.unmodifiableList(adRequests); }
    /** Each decoded log record, plus "valueJson" (its parsed value) and "extJson" (its parsed ext). */
    public List<Map<String, Object>> logs() { return Collections.unmodifiableList(logs); }
    public List<Map<String, Object>> rewardRequests() { return Collections.unmodifiableList(rewardRequests); }
    /** Path and query (as sent) of each tracking hit, e.g. "/track/show?ts=1700000000000". */
    public List<String> trackingHits() { return Collections.unmodifiableList(trackingHits); }

    /** The stage of a log record as "stage/status/ecode" (from its parsed value, e.g. "1/0/1"), or null. */
    public static String stageOf(Map<String, Object> log) {
        Object v = log.get("valueJson");
        return v instanceof Map<?, ?> m && m.get("stage") != null ? m.get("stage") + "/" + m.get("status") + "/" + m.get("ecode") : null;
    }

    /** Waits until a log with this stage has arrived (or had arrived already); returns it, or null on timeout. */
    public Map<String, Object> awaitLog(String stage, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Map<String, Object> log : logs) {
                if (stage.equals(stageOf(log))) return log;
            }
            if (System.currentTimeMillis() >= end) return null;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /** By hand: java -cp gson.jar:classes adserver.AdServer [--port 8089] [--ads stubs/adserver/ads.json] */
    public static void main(String[] args) {
        int port = 8089;
        Path ads = Path.of("stubs/adserver/ads.json");
        if (!Files.exists(ads)) ads = Path.of("ads.json");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--ads") && i + 1 < args.length) ads = Path.of(args[++i]);
            else {
                System.err.println("usage: adserver.AdServer [--port 8089] [--ads stubs/adserver/ads.json]");
                System.exit(2);
            }
        }
        start(port, ads);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (method.equals("POST")) {
                switch (path) {
                    case "/delivery/request/getad/config" -> { config(ex); return; }
                    case "/delivery/request/getad/pconfig" -> { pconfig(ex); return; }
                    case "/stat/ikanstat/adnlog" -> { log(ex); return; }
                    case "/delivery/request/getad" -> { getAd(ex); return; }
                    case "/delivery/request/getad/serverReward" -> { reward(ex); return; }
                    default -> { }
                }
            } else if (method.equals("GET")) {
                if (path.startsWith("/track/")) { track(ex); return; }
                if (path.startsWith("/files/") || path.startsWith("/page/")) { file(ex, path); return; }
            }
            say("404 " + method + " " + ex.getRequestURI());
            send(ex, 404, null, EMPTY);
        } catch (BadRequest e) {
            say("400 " + method + " " + path + ": " + e.getMessage());
            trySend(ex, 400);
        } catch (Exception e) {
            say("500 " + method + " " + path + ": " + e);
            trySend(ex, 500);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- handlers

    private void config(HttpExchange ex) throws IOException, BadRequest {
        JsonObject req = readBody(ex);
        JsonObject ads = ads();
        String app = str(req, "b") != null ? str(req, "b") : str(req, "appid");
        configRequests.add(Collections.unmodifiableMap(toMap(req)));
        say("config appid=" + app + " keys=" + new TreeSet<>(req.keySet()));
        if (ads.has("apps") && !contains(ads.getAsJsonArray("apps"), app)) {
            say("config 403: app " + app + " is not in the ads file's apps");
            send(ex, 403, null, EMPTY);
            return;
        }
        sendJson(ex, ads.has("config") ? withBase(ads.get("config")) : new JsonObject());
    }

    private void pconfig(HttpExchange ex) throws IOException, BadRequest {
        JsonObject req = readBody(ex);
        JsonObject ads = ads();
        pconfigRequests.add(Collections.unmodifiableMap(toMap(req)));
        say("pconfig appid=" + str(req, "appid") + " keys=" + new TreeSet<>(req.keySet()));
        sendJson(ex, ads.has("pconfig") ? withBase(ads.get("pconfig")) : new JsonObject());
    }

    private void log(HttpExchange ex) throws IOException, BadRequest {
        JsonObject req = readBody(ex);
        Map<String, Object> rec = toMap(req);
        Map<String, Object> value = parseObject(str(req, "value"));
        Map<String, Object> ext = parseObject(str(req, "ext"));
        if (value != null) rec.put("valueJson", value);
        if (ext != null) rec.put("extJson", ext);
        logs.add(Collections.unmodifiableMap(rec));
        say("log stage=" + stageOf(rec) + " crequestid=" + rec.get("crequestid"));
        send(ex, 200, null, EMPTY);
    }

    private void getAd(HttpExchange ex) throws IOException, BadRequest {
        JsonObject req = readBody(ex);
        JsonObject ads = ads();
        adRequests.add(Collections.unmodifiableMap(toMap(req)));
        String type = str(req, "adtype"), pos = str(req, "posid"), app = str(req, "appid");
        JsonArray configs = new JsonArray();
        List<String> ids = new ArrayList<>();
        JsonArray entries = ads.has("ads") ? ads.getAsJsonArray("ads") : new JsonArray();
        for (JsonElement el : entries) {
            JsonObject entry = el.getAsJsonObject();
            if (!Objects.equals(type, str(entry, "adType")) || !Objects.equals(pos, str(entry, "posId"))) continue;
            String id = UUID.randomUUID().toString().replace("-", "");
            JsonObject ad = entry.has("ad") ? withBase(entry.get("ad")).getAsJsonObject() : new JsonObject();
            ad.addProperty("requestid", id);
            boolean breaker = entry.has("breaker") && entry.get("breaker").getAsBoolean();
            JsonObject c = new JsonObject();
            c.addProperty("platform", "sa");
            c.addProperty("breaker", breaker ? 1 : 0);
            c.add("ad", ad);
            configs.add(c);
            served.put(id, new Served(entry, pos, app));
            ids.add(id + (breaker ? "(breaker)" : ""));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("code", 0);
        resp.addProperty("msg", configs.isEmpty() ? "no fill" : "");
        resp.add("configs", configs);
        say("getad adtype=" + type + " posid=" + pos + " appid=" + app
                + " -> " + (ids.isEmpty() ? "no fill" : ids.size() + " ad(s) requestid=" + ids));
        sendJson(ex, resp);
    }

    private void reward(HttpExchange ex) throws IOException, BadRequest {
        JsonObject req = readBody(ex);
        rewardRequests.add(Collections.unmodifiableMap(toMap(req)));
        String trans = str(req, "transId"), pos = str(req, "placementId"), app = str(req, "appId");
        Served s = trans == null ? null : served.get(trans);
        String msg;
        if (s == null) msg = "unknown transId";
        else if (!"REWARD".equals(str(s.entry(), "adType"))) msg = "not a REWARD ad";
        else if (!Objects.equals(str(s.entry(), "posId"), pos)) msg = "placementId does not match the ad's posId";
        else if (app != null && s.appId() != null && !app.equals(s.appId())) msg = "appId does not match";
        else if (!rewarded.add(trans)) msg = "already rewarded";
        else msg = "ok";
        boolean valid = msg.equals("ok");
        JsonObject resp = new JsonObject();
        resp.addProperty("valid", valid);
        resp.addProperty("transId", trans);
        resp.addProperty("msg", msg);
        say("reward transId=" + trans + " placementId=" + pos + " userId=" + str(req, "userId")
                + " -> valid=" + valid + " (" + msg + ")");
        sendJson(ex, resp);
    }

    private void track(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String hit = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        trackingHits.add(hit);
        say("track " + hit);
        send(ex, 200, null, EMPTY);
    }

    /** GET /files/<name> and /page/<name>: files/<name>, or a zip built from files/<name without .zip/.apk>/. */
    private void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        Path f = filesDir.resolve(name).normalize();
        byte[] data = null;
        if (!name.isEmpty() && f.startsWith(filesDir)) {
            if (Files.isRegularFile(f)) {
                data = Files.readAllBytes(f);
            } else if (name.endsWith(".zip") || name.endsWith(".apk")) {
                Path dir = f.resolveSibling(f.getFileName().toString().replaceAll("\\.(zip|apk)$", ""));
                if (Files.isDirectory(dir)) data = zip(dir);
            }
        }
        if (data == null) {
            say("404 GET " + path);
            send(ex, 404, null, EMPTY);
            return;
        }
        if (name.endsWith(".apk")) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=\"" + f.getFileName() + "\"");
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        long len = data.length;
        if (m != null && m.matches()) {
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            if (start >= len || end < start) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                say("file " + path + " 416 " + range + " of " + len);
                send(ex, 416, null, EMPTY);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            say("file " + path + " 206 bytes " + start + "-" + end + "/" + len);
            send(ex, 206, typeOf(name), Arrays.copyOfRange(data, (int) start, (int) end + 1));
        } else {
            say("file " + path + " 200 " + len + " bytes");
            send(ex, 200, typeOf(name), data);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The ads file, read afresh for each request so that edits apply without a restart. */
    private JsonObject ads() throws IOException {
        try {
            return JsonParser.parseString(Files.readString(adsFile)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("ads file " + adsFile + " is not a JSON object: " + e.getMessage(), e);
        }
    }

    /** A POST body: Base64 (MIME, line breaks allowed) of a UTF-8 JSON object. */
    private static JsonObject readBody(HttpExchange ex) throws IOException, BadRequest {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim();
        try {
            String json = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BadRequest("body is not Base64 of a JSON object (" + e.getMessage() + ")");
        }
    }

    /** A JSON answer: plain Base64 of UTF-8 JSON, as text/plain. */
    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        byte[] b64 = Base64.getEncoder().encode(GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/plain", b64);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void trySend(HttpExchange ex, int code) {
        try {
            send(ex, code, null, EMPTY);
        } catch (IOException | RuntimeException ignored) {
            // the answer had already begun
        }
    }

    /** A copy of the JSON with "{{base}}" replaced by baseUrl() in every string. */
    private JsonElement withBase(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{{base}}", baseUrl()));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(withBase(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), withBase(en.getValue())));
            return o;
        }
        return e;
    }

    /** A zip of the folder's files, entries relative to it; same bytes each time while the files are unchanged. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(Files::isRegularFile).sorted().toList()) {
                ZipEntry entry = new ZipEntry(dir.relativize(p).toString().replace('\\', '/'));
                entry.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(entry);
                Files.copy(p, zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "html" -> "text/html";
            case "png" -> "image/png";
            case "jpg" -> "image/jpeg";
            case "mp4" -> "video/mp4";
            case "zip" -> "application/zip";
            case "apk" -> "application/vnd.android.package-archive";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }

    /** A member as a string (a nested object or array as its JSON text), or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(s)) return true;
        }
        return false;
    }

    private static Map<String, Object> toMap(JsonObject o) { return GSON.fromJson(o, MAP); }

    private static Map<String, Object> parseObject(String json) {
        if (json == null) return null;
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? toMap(e.getAsJsonObject()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void say(String line) { System.out.println("[adserver] " + line); }
}
