// Stand-in for the novel reader's servers (app configuration, activation reports, the novel SDK's
// book lists, search and book texts, the app's pages and its upgrade check), which cannot be
// had: a small HTTP server on 127.0.0.1 that serves what is put into it. It stops by itself
// after its lifetime.
package com.smart.app.jijia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NovelServer implements AutoCloseable {
    private final HttpServer server;
    private final ScheduledExecutorService stopper = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "NovelServer-stop");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Long, JSONObject> books = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<Long>> lists = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> pages = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile String config;
    private volatile JSONObject upgrade;
    private volatile byte[] upgradeApk;

    public NovelServer(long lifetimeSeconds) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "NovelServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/api/", this::handle);
        server.start();
        stopper.schedule(this::close, lifetimeSeconds, TimeUnit.SECONDS);
    }

    /** "http://127.0.0.1:port/api/", the value for the "novel.server.url" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** A book with one chapter; a later call with the same gid replaces it. */
    public void putBook(long gid, String name, String author, String category, String chapterName, String chapterText) {
        try {
            JSONObject book = new JSONObject().put("gid", gid).put("name", name).put("author", author)
                    .put("category", category).put("title", name + "·" + chapterName)
                    .put("currentChapterName", chapterName)
                    .put("chapters", new JSONArray().put(new JSONObject().put("name", chapterName).put("text", chapterText)));
            books.put(gid, book);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The books of a list ("media_recommend", "media_bookshelf", "media_history"), in order. */
    public void putList(String entry, Long... gids) {
        List<Long> list = new ArrayList<>();
        Collections.addAll(list, gids);
        lists.put(entry, list);
    }

    /** The answer of the app's configuration request. */
    public void setConfig(String json) {
        config = json;
    }

    /** A web page of the app's (such as "agreement", "privacy"). */
    public void putPage(String path, String html) {
        pages.put(path, html);
    }

    /**
     * The newest version that the upgrade check ("upgrade", the value for the "appupgrade.server"
     * setting is {@link #upgradeUrl()}) answers, with its APK ("upgrade.apk").
     */
    public void putUpgrade(int versionCode, String versionName, String releaseNote, byte[] apk) {
        try {
            String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk)));
            upgrade = new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                    .put("size", apk.length).put("releaseNote", releaseNote).put("url", baseUrl() + "upgrade.apk").put("md5", md5);
            upgradeApk = apk;
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "http://127.0.0.1:port/api/upgrade", the value for the "appupgrade.server" setting. */
    public String upgradeUrl() {
        return baseUrl() + "upgrade";
    }

    /** The paths with queries asked so far, e.g. "books?entry=media_bookshelf&num=30&personal=1". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parse(query);
        exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals("books")) {
                send(exchange, 200, bookList(params.get("entry"), parseInt(params.get("num"))).toString());
            } else if (path.equals("book") && books.containsKey(parseLong(params.get("gid")))) {
                send(exchange, 200, books.get(parseLong(params.get("gid"))).toString());
            } else if (path.equals("search")) {
                send(exchange, 200, search(params.get("word")).toString());
            } else if (path.equals("upgrade") && upgrade != null) {
                send(exchange, 200, upgrade.toString());
            } else if (path.equals("upgrade.apk") && upgradeApk != null) {
                exchange.sendResponseHeaders(200, upgradeApk.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(upgradeApk);
                }
            } else if (pages.containsKey(path)) {
                byte[] html = pages.get(path).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, html.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(html);
                }
            } else if (path.equals("config") && config != null) {
                send(exchange, 200, config);
            } else if (path.equals("active")) {
                send(exchange, 200, new JSONObject().put("code", 0).toString());
            } else {
                send(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            send(exchange, 500, "{}");
        }
    }

    private JSONObject bookList(String entry, int num) throws JSONException {
        JSONArray array = new JSONArray();
        List<Long> gids = entry == null ? null : lists.get(entry);
        if (gids != null) {
            for (Long gid : gids) {
                if (array.length() >= num) {
                    break;
                }
                JSONObject book = books.get(gid);
                if (book != null) {
                    JSONObject brief = new JSONObject(book.toString());
                    brief.remove("chapters");
                    array.put(brief);
                }
            }
        }
        return new JSONObject().put("books", array);
    }

    /** The books whose name or author holds the word; none for an empty word. */
    private JSONObject search(String word) throws JSONException {
        JSONArray array = new JSONArray();
        synchronized (books) {
            for (JSONObject book : books.values()) {
                if (word != null && !word.isEmpty()
                        && (book.getString("name").contains(word) || book.getString("author").contains(word))) {
                    JSONObject brief = new JSONObject(book.toString());
                    brief.remove("chapters");
                    array.put(brief);
                }
            }
        }
        return new JSONObject().put("books", array);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        stopper.shutdownNow();
    }
}
