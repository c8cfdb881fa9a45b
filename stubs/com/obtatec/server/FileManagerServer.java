// Stand-in for the file manager's servers (server config, config files, recommended apps), which
// cannot be had: a small HTTP server on 127.0.0.1 that serves what is put into it. It stops by
// itself after its lifetime.
package com.obtatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileManagerServer implements AutoCloseable {
    private final HttpServer server;
    private final ScheduledExecutorService stopper = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FileManagerServer-stop");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Object> serverConfig = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final Map<String, byte[]> configFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<JSONObject> apps = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, byte[]> apks = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger serverConfigRequests = new AtomicInteger();

    public FileManagerServer(long lifetimeSeconds) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "FileManagerServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/lockimage/getFileSysConf.do", this::serverConfig);
        server.createContext("/nav/conf/getmoduleconfigv2.do", this::configList);
        server.createContext("/files/", this::configFile);
        server.createContext("/api.php", this::api);
        server.createContext("/apk/", this::apk);
        server.start();
        stopper.schedule(this::close, lifetimeSeconds, TimeUnit.SECONDS);
    }

    /** "http://127.0.0.1:port", the value for the "filemanager.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putServerConfig(String key, Object value) {
        serverConfig.put(key, value);
    }

    public void putConfigFile(String name, String content) {
        configFiles.put(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds an app to the recommended list; its size and MD5 are those of the APK bytes. */
    public void addApp(String id, String name, String packageName, String versionName, byte[] apk) {
        try {
            JSONObject app = new JSONObject();
            app.put("ID", id);
            app.put("NAME", name);
            app.put("PACKAGE_NAME", packageName);
            app.put("VERSION_NAME", versionName);
            app.put("SIZE", apk.length);
            app.put("MD5", md5(apk));
            app.put("APK_URL", url() + "/apk/" + id + ".apk");
            app.put("ICON_URL", url() + "/apk/" + id + ".png");
            app.put("PIC", new JSONArray());
            apps.add(app);
            apks.put(id + ".apk", apk);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The download and install reports received, as "appId:0" (downloaded) or "appId:1" (installed). */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** How many times the server config was asked for. */
    public int serverConfigRequests() {
        return serverConfigRequests.get();
    }

    @Override
    public void close() {
        server.stop(0);
        stopper.shutdownNow();
    }

    private void serverConfig(HttpExchange exchange) throws IOException {
        serverConfigRequests.incrementAndGet();
        JSONObject body = new JSONObject(serverConfig);
        send(exchange, 200, body.toString());
    }

    /** Lists the config files when the client's version ("cver") differs from the current one. */
    private void configList(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange));
            String version = configVersion();
            JSONObject response = new JSONObject();
            response.put("r", "0");
            response.put("wid", "1");
            response.put("cver", version);
            JSONArray configs = new JSONArray();
            if (!version.equals(request.optString("cver"))) {
                synchronized (configFiles) {
                    for (String name : configFiles.keySet()) {
                        JSONObject config = new JSONObject();
                        config.put("filename", name);
                        config.put("downloadurl", url() + "/files/" + name);
                        configs.put(config);
                    }
                }
            }
            response.put("configs", configs);
            send(exchange, 200, response.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{}");
        }
    }

    private void configFile(HttpExchange exchange) throws IOException {
        byte[] content = configFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        send(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
    }

    private void apk(HttpExchange exchange) throws IOException {
        byte[] content = apks.get(exchange.getRequestURI().getPath().substring("/apk/".length()));
        send(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
    }

    /** The app list a page at a time, the apps like a given one, and the download reports. */
    private void api(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(read(exchange));
            String tag = request.optString("TAG");
            JSONObject response = new JSONObject();
            response.put("TAG", tag);
            response.put("IP", exchange.getRemoteAddress().getAddress().getHostAddress());
            response.put("result_code", 0);
            JSONArray list = new JSONArray();
            List<JSONObject> all;
            synchronized (apps) {
                all = new ArrayList<JSONObject>(apps);
            }
            if ("GN_FILE_HOT_LIST".equals(tag)) {
                int start = Math.max(0, request.optInt("INDEX_START", 0));
                int size = Math.max(0, request.optInt("INDEX_SIZE", all.size()));
                for (int i = start; i < all.size() && i < start + size; i++) {
                    list.put(all.get(i));
                }
            } else if ("GN_FILE_RECOMMEND_LIST".equals(tag)) {
                int size = request.optInt("INDEX_SIZE", 4);
                for (JSONObject app : all) {
                    if (list.length() < size && !app.optString("PACKAGE_NAME").equals(request.optString("PACKAGE"))) {
                        list.put(app);
                    }
                }
            } else if ("GN_DOWNOK".equals(tag)) {
                reports.add(request.optString("APPID") + ":" + request.optInt("DOWNLOAD_OR_INSTALL"));
            } else {
                response.put("result_code", 1);
            }
            response.put("list", list);
            send(exchange, 200, response.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{}");
        }
    }

    private String configVersion() {
        StringBuilder all = new StringBuilder();
        synchronized (configFiles) {
            for (Map.Entry<String, byte[]> entry : configFiles.entrySet()) {
                all.append(entry.getKey()).append('\n').append(md5(entry.getValue())).append('\n');
            }
        }
        return md5(all.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 8);
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
