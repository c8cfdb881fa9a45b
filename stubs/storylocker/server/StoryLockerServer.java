package storylocker.server;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the story locker's wallpaper server, on loopback only: it answers the requests of
 * com.pritevik.storylocker.network from what was put into it (categories, wallpapers, files and
 * the answers of other requests). Point the app at it with the system property
 * {@code storylocker.server} = {@link #url()}.
 * <ul>
 * <li>getTypes.do: the categories, {"data": [{"i", "n", "u", "is", "ih"}], "dv"}</li>
 * <li>getImgs.do: the wallpapers of the "dates" and categories "tids" asked, {"data": [...]}, with
 * the other fields put for the answer (settings, ad materials, ...)</li>
 * <li>getMoreImgs.do: the wallpapers of the categories asked, any date</li>
 * <li>files/NAME: the bytes put under NAME (from an offset on, for a "Range: bytes=N-")</li>
 * <li>any other path: the answer put for it, else 404</li>
 * </ul>
 */
public class StoryLockerServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "StoryLockerServer");
        thread.setDaemon(true);
        return thread;
    });
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> wallpapers = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> answers = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, byte[]> bodies = new HashMap<>();
    private final Map<String, Object> wallpaperFields = new HashMap<>();
    private long dataVersion = 1;

    public StoryLockerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public StoryLockerServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The URL of a file put under the name. */
    public String fileUrl(String name) {
        return url() + "files/" + name;
    }

    public synchronized void addCategory(int id, String name, boolean favorite) {
        try {
            categories.add(new JSONObject().put("i", id).put("n", name).put("u", fileUrl("category_" + id))
                    .put("is", favorite ? 1 : 0).put("ih", 0));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        dataVersion++;
    }

    /** A wallpaper as the server sends it: the wallpaper's field names as keys. */
    public synchronized void addWallpaper(JSONObject wallpaper) {
        wallpapers.add(wallpaper);
    }

    /** A field of the getImgs.do answer beside its "data" (such as "config" or "materialList"). */
    public synchronized void putWallpaperAnswerField(String name, Object value) {
        wallpaperFields.put(name, value);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public synchronized void putAnswer(String path, String json) {
        answers.put(path, json);
    }

    /** The body last sent to the path (by a POST), or null. */
    public synchronized byte[] lastBody(String path) {
        return bodies.get(path);
    }

    /** The paths asked so far, in order; one asked from an offset on as "PATH bytes=N-". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static List<String> list(String value) {
        return value == null || value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private synchronized JSONArray wallpapersOf(List<String> dates, List<String> categoryIds) {
        JSONArray result = new JSONArray();
        for (JSONObject wallpaper : wallpapers) {
            boolean dateOk = dates == null || dates.contains(wallpaper.optString("date"));
            boolean categoryOk = categoryIds.isEmpty() || categoryIds.contains(String.valueOf(wallpaper.optInt("typeId")));
            if (dateOk && categoryOk) {
                result.put(wallpaper);
            }
        }
        return result;
    }

    /** The body for the path, or null for 404. */
    private synchronized byte[] answer(String path, Map<String, String> params, String range) throws JSONException {
        requests.add(range == null ? path : path + " " + range);
        if (path.equals("getTypes.do")) {
            return new JSONObject().put("data", new JSONArray(categories)).put("dv", dataVersion).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("getImgs.do")) {
            JSONObject answer = new JSONObject(wallpaperFields);
            return answer.put("data", wallpapersOf(list(params.get("dates")), list(params.get("tids"))))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("getMoreImgs.do")) {
            return new JSONObject().put("data", wallpapersOf(null, list(params.get("tids"))))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("files/")) {
            return files.get(path.substring(6));
        } else if (answers.containsKey(path)) {
            return answers.get(path).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        byte[] sent = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            if (sent.length > 0) {
                bodies.put(path, sent);
            }
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] body;
        try {
            body = answer(path, params, range);
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type",
                path.startsWith("files/") ? "application/octet-stream" : "application/json; charset=utf-8");
        // A file asked from an offset on ("Range: bytes=N-", a download going on) gets the rest.
        int status = 200;
        if (path.startsWith("files/") && range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < body.length) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                body = Arrays.copyOfRange(body, from, body.length);
                status = 206;
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
