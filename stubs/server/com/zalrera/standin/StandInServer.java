/*
 * Stand-in for the maker's web services that the app calls: the hosts in HitPoint
 * (fews/products/geocore/dealscore/profilescore/userscore/images .publisher-services.example),
 * userscore.example, moviescore.example, scores.example and placemarks.locator.example.
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), routes by Host header + path and
 * computes every answer from the request and stubs/data.json. Point a JVM at it with
 * -Djdk.net.hosts.file=stubs/hosts (see stubs/README.md).
 *
 * System properties: standin.data (default stubs/data.json), standin.keystore (default
 * target/standin.jks), standin.storepass (default changeit), standin.host (default 127.0.0.1),
 * standin.httpPort (default 80), standin.httpsPort (default 443), standin.log (default false;
 * true when run through main).
 */
package com.zalrera.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    static final String FEWS = "fews.publisher-services.example";
    static final String PROFILES = "profilescore.publisher-services.example";
    static final String GEO = "geocore.publisher-services.example";
    static final String IMAGES = "images.publisher-services.example";
    static final String LOCATOR = "placemarks.locator.example";
    static final String SCORES = "scores.example";
    static final String MOVIES = "moviescore.example";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer instance;
    static int httpPort = 80;
    private static boolean log;

    final Data data;
    final Listings listings;
    final Accounts accounts;
    final Showtimes showtimes;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(Data data) {
        this.data = data;
        this.listings = new Listings(this);
        this.accounts = new Accounts(this);
        this.showtimes = new Showtimes(this);
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StandInServer start() {
        if (instance != null) return instance;
        System.setProperty("java.awt.headless", "true");
        log = Boolean.getBoolean("standin.log");
        String bind = System.getProperty("standin.host", "127.0.0.1");
        httpPort = Integer.getInteger("standin.httpPort", 80);
        int httpsPort = Integer.getInteger("standin.httpsPort", 443);
        StandInServer s = new StandInServer(new Data(Path.of(System.getProperty("standin.data", "stubs/data.json"))));
        try {
            s.http = s.open(HttpServer.create(new InetSocketAddress(bind, httpPort), 0));
            File ks = new File(System.getProperty("standin.keystore", "target/standin.jks"));
            if (ks.isFile()) {
                char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(ks, pass), pass);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
                tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
                s.https = s.open(tlsServer);
            } else {
                System.err.println("[standin] no keystore at " + ks + ": https (port " + httpsPort + ") not started");
            }
        } catch (Exception e) {
            s.close();
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        instance = s;
        return s;
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private <T extends HttpServer> T open(T server) {
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private void close() {
        for (HttpServer server : new HttpServer[] {http, https}) {
            if (server != null) server.stop(0);
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("standin.log", System.getProperty("standin.log", "true"));
        StandInServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        System.out.println("[standin] serving " + s.http.getAddress() + " (http)" + (s.https == null ? "" : " and " + s.https.getAddress() + " (https)")
                + " from " + System.getProperty("standin.data", "stubs/data.json") + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Reply rep;
            try {
                synchronized (this) {
                    rep = route(r);
                }
            } catch (Fail f) {
                rep = Reply.error(200, f.getMessage(), f.code);
            } catch (RuntimeException e) {
                e.printStackTrace();
                rep = Reply.error(500, "Sorry, the server could not handle this request: " + e, 500);
            }
            if (log) System.out.println("[standin] " + r.method + " " + r.host + r.path + " -> " + rep.status);
            if (rep.location != null) ex.getResponseHeaders().set("Location", rep.location);
            ex.getResponseHeaders().set("Content-Type", rep.type);
            boolean noBody = rep.body.length == 0 || "HEAD".equals(r.method);
            ex.sendResponseHeaders(rep.status, noBody ? -1 : rep.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(rep.body);
                }
            }
        } catch (IOException e) {
            System.err.println("[standin] " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) {
        if (r.host.startsWith("userscore.")) return accounts.handle(r);
        switch (r.host + r.path) {
            case FEWS + "/listings.php": return listings.search(r);
            case FEWS + "/launch.php": return listings.launch(r);
            case FEWS + "/serp_profile_hit.php": return listings.profileHit(r);
            case FEWS + "/track.php": return listings.track(r);
            case PROFILES + "/profile.php": return listings.profile(r);
            case PROFILES + "/review_write.php": return listings.writeReview(r);
            case PROFILES + "/image_vote.php": return listings.vote(r);
            case PROFILES + "/user_activity.php": return accounts.activity(r);
            case GEO + "/placemark.php":
            case LOCATOR + "/placemark.php": return listings.geo(r);
            case SCORES + "/flag_business_image.php": return listings.flagImage(r);
            case IMAGES + "/users_core/upload_profile_image.php": return accounts.upload(r);
            case IMAGES + "/users_core/profile_image.php": return accounts.picture(r);
            case MOVIES + "/showtimes.php": return showtimes.showtimes(r);
            case MOVIES + "/profile.php": return showtimes.reviews(r);
            case MOVIES + "/page.php": return showtimes.page(r);
            default:
                if (r.host.equals(IMAGES) && r.path.startsWith("/img/") && r.path.endsWith(".png")) {
                    return listings.image(r.path.substring(5, r.path.length() - 4));
                }
                return Reply.error(404, "Unknown request: " + r.host + r.path, 404);
        }
    }

    // ---------------------------------------------------------------- helpers shared by the handlers

    /** A URL on one of the stand-in's own hosts (http). */
    static String url(String host, String pathAndQuery) {
        return "http://" + host + (httpPort == 80 ? "" : ":" + httpPort) + pathAndQuery;
    }

    /** URL of a generated picture on the image host; the size is in the path, as the app may add its own query. */
    static String img(String key, int w, int h) {
        return url(IMAGES, "/img/" + w + "x" + h + "/" + enc(key) + ".png");
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Decodes a query value; a malformed escape leaves it as it came. */
    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Builds a JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                j.add((String) kv[i], el(kv[i + 1]));
            }
        }
        return j;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(el(x)));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A request: method, host (without port), path, decoded parameters (query string, plus a form body). */
    static final class Req {
        final String method, host, path, ip, contentType;
        final Map<String, String> p = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.toLowerCase().replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) {
            if (q == null) return;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = dec(eq < 0 ? pair : pair.substring(0, eq)).trim();
                if (!k.isEmpty()) {
                    p.putIfAbsent(k, eq < 0 ? "" : dec(pair.substring(eq + 1)));
                }
            }
        }

        /** Trimmed value, "" when absent; the literal "null" that some builders send counts as absent. */
        String s(String k) {
            String v = p.get(k);
            return v == null || v.trim().equals("null") ? "" : v.trim();
        }

        String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail("Missing required parameter: " + k, 400);
            return v;
        }

        /** A coordinate; 0, NaN or unparsable count as absent (the app leaves out 0). */
        Double d(String k) {
            try {
                double x = Double.parseDouble(s(k));
                return x == 0 || Double.isNaN(x) ? null : x;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The same request URL with one parameter replaced, used for next_url. */
        String with(String key, String value) {
            StringBuilder sb = new StringBuilder(url(host, path)).append('?');
            Map<String, String> q = new LinkedHashMap<>(p);
            q.put(key, value);
            q.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '?' ? "" : "&").append(enc(k)).append('=').append(enc(v)));
            return sb.toString();
        }
    }

    /** A reply: status, content type, body and an optional Location header. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** {"results": results} with status 200. */
        static Reply ok(JsonObject results) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(o("results", results)).getBytes(StandardCharsets.UTF_8));
        }

        /** The error object that YPClient.getError reads: results.error{message,code}. */
        static Reply error(int status, String message, int code) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(o("results", o("error", o("message", message, "code", code)))).getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
            r.location = location;
            return r;
        }

        static Reply html(int status, String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    /** Thrown by a handler to answer with the error object (HTTP 200, so the app's parsers read it). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(String message, int code) {
            super(message);
            this.code = code;
        }
    }
}
