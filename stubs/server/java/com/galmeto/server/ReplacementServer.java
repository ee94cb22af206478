// Replacement of the app's own servers (stubs/server): starts the HTTP side (API, config file, uploads) and the room socket.
package com.galmeto.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own servers, which can't be had: the HTTP API (/server/entrance), the
 * config file (/conf/android/app.json), the upload bucket (PUT/GET /newbang/<key>, also with a
 * "newbang." virtual-host Host header), the share and help pages, and the room socket on its own
 * port. All state lives in memory (Store), seeded from stubs/server/seed.json (system property
 * server.seed overrides the path; the app's src/main/assets/city.dat adds city names).
 *
 * Rules of this replacement:
 * - Identity (80080001/80080002): a submitted application is in review (status 0); the first
 *   status query made 5 s or more after submission approves it (status 1), unless the real name
 *   contains "reject" (any case): then it is refused (status -1) with a rejectReason. A user with
 *   no application gets status -100. Only approved users get a push address (80050002).
 * - SMS codes: a new random 6-digit code per send, printed to stdout as
 *   "[server] sms code for <phone>: <code>" and given by lastSmsCode(phone); valid 10 minutes,
 *   used up by a successful check; at most one send per phone a minute, ten a day.
 * - Uploads: a PUT is stored only when its Authorization header is a signature this server gave
 *   out (80070002); 80020007 registers only keys that were stored.
 * - Version (80070006): latestVersionCode is seed.json's version.latestVersionCode, or the app's
 *   own versionCode when that is 0 (no upgrade offered).
 * - 80020005 lists whom userId follows and 80020004 who follows userId, as the builders name them.
 * - 80040010 (getBindStatus) lists the bound accounts; 80040008 (unbindAccount) unbinds the
 *   platform its "type" names (1 QQ, 2 Weibo), keeping the last one that can sign in.
 */
public final class ReplacementServer {
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final RoomSocketServer sockets;
    private final Store store;
    private final Api api;
    private final String baseUrl;

    private ReplacementServer(int httpPort, int wsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        sockets = new RoomSocketServer(store, wsPort);
        store.wsAddress = "ws://127.0.0.1:" + sockets.startAndWait() + "/";
        File seed = new File(System.getProperty("server.seed", "stubs/server/seed.json")).getAbsoluteFile();
        store.load(seed, new File(seed.getParentFile().getParentFile().getParentFile(), "src/main/assets/city.dat"));
        api = new Api(store);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
        System.out.println("[server] http " + baseUrl + ", room socket " + store.wsAddress);
    }

    /** Starts the HTTP server and the room socket; 0 takes any free port. */
    public static ReplacementServer start(int httpPort, int wsPort) {
        try {
            return new ReplacementServer(httpPort, wsPort);
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    /** "http://127.0.0.1:<port>", no trailing slash: the value of the app's bang.server. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The room socket's URL, handed out as wsAddress. */
    public String wsAddress() {
        return store.wsAddress;
    }

    /** The last SMS code made for this phone number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode.get(phone);
        }
    }

    /** How many API requests with this FuncTag the server has answered. */
    public int asked(int funcTag) {
        synchronized (store) {
            return api.asked.getOrDefault(funcTag, 0);
        }
    }

    /** How long an identity application stays in review (5 s unless a test shortens it). */
    public void setIdentityReviewMs(long ms) {
        synchronized (store) {
            store.identityReviewMs = ms;
        }
    }

    /** Offers versionCode as the newest version (80070006) with latestVersionStatus status; 0 offers none. */
    public void offerVersion(int versionCode, int status) {
        synchronized (store) {
            store.version.addProperty("latestVersionCode", versionCode);
            store.version.addProperty("latestVersionStatus", status);
        }
    }

    /** The push client id the user reported last (80070004), or null. */
    public String gtClientId(long userId) {
        synchronized (store) {
            Store.User u = store.users.get(userId);
            return u == null ? null : u.gtClientId;
        }
    }

    /** Adds a replay of the actor, as the end of a live does; returns its videoId. */
    public long addReplay(long actorId, String title) {
        synchronized (store) {
            Store.Video v = new Store.Video();
            v.videoId = store.nextVideoId++;
            v.actorId = actorId;
            v.title = title;
            v.fileUrl = baseUrl + "/newbang/video/" + v.videoId + ".mp4";
            v.endTime = System.currentTimeMillis();
            store.videos.put(v.videoId, v);
            return v.videoId;
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            sockets.shutdown();
        } catch (Exception e) {
            System.out.println("[server] room socket stop: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("server.http.port", 9292), Integer.getInteger("server.ws.port", 9293));
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            System.out.println("[server] " + ex.getRequestMethod() + " " + (host == null ? "" : host) + ex.getRequestURI());
            if (host != null && host.startsWith("newbang.")) {
                object(ex, path.substring(1));
            } else if (path.startsWith("/newbang/")) {
                object(ex, path.substring("/newbang/".length()));
            } else if (path.equals("/server/entrance")) {
                String parameter = queryValue(ex.getRequestURI().getRawQuery(), "parameter");
                JsonObject reply = parameter == null ? Api.reply(Api.UNKNOWN_TAG)
                        : api.handle(JsonParser.parseString(parameter).getAsJsonObject());
                System.out.println("[server]   -> " + reply);
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/conf/android/app.json")) {
                send(ex, 200, "application/json; charset=utf-8", store.config.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/share") || path.startsWith("/helper/") || path.startsWith("/activity/")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>Bang</title></head><body><h3>Bang</h3><p>"
                        + path.replaceAll("[<>&\"]", "") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The value of one query parameter, form-decoded (the app's OkHttp sends '+' as %2B). */
    static String queryValue(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The upload bucket: PUT stores an object signed by this server, GET and HEAD read it. */
    private void object(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] data = readAll(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                // Unlike OSS, which checks each request's signature against the request and the
                // secret key, this bucket takes any Authorization value it handed out, whatever
                // key or body it comes with, and only once: remove() uses it up, so repeating the
                // same signed PUT gets 403 SignatureDoesNotMatch.
                if (auth == null || !store.issuedSignatures.remove(auth)) {
                    ex.getResponseHeaders().set("x-oss-request-id", store.hex(12));
                    send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>SignatureDoesNotMatch</Code>"
                            + "<Message>The request signature was not given out by this server.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Store.StoredObject o = new Store.StoredObject();
                o.data = data;
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                o.contentType = type == null ? "application/octet-stream" : type;
                store.objects.put(key, o);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", store.hex(12));
            send(ex, 200, null, new byte[0]);
            return;
        }
        Store.StoredObject o;
        synchronized (store) {
            o = store.objects.get(key);
        }
        // OSS answers NoSuchKey for every absent object; here a missing "seed/<name>.png" is drawn
        // on the fly instead, and it is not stored, so each GET draws it again.
        if (o == null && key.startsWith("seed/") && key.endsWith(".png")) o = placeholder(key);
        if (o == null) {
            send(ex, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code></Error>"
                    .getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", o.contentType);
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, o.contentType, o.data);
        }
    }

    /** Seed pictures ("seed/<name>.png"): a plain square whose colour comes from the name. */
    private static Store.StoredObject placeholder(String key) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Store.StoredObject o = new Store.StoredObject();
        o.data = out.toByteArray();
        o.contentType = "image/png";
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
