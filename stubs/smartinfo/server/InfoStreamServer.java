/*
 * Stand-in for the info stream's news server (channels, config, lists, related videos and the
 * download links of ads), which cannot be had: a small HTTP server on 127.0.0.1 that serves the
 * channels, config and news items it is given, checks each request's signature the way the
 * client signs it, pages the lists, and stops by itself after a while without requests.
 */
package smartinfo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InfoStreamServer implements AutoCloseable {

    private static final long IDLE_STOP_MILLIS = 60_000;

    private final List<JsonObject> mChannels = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> mNews = new LinkedHashMap<>();
    private final Map<String, JsonObject> mAds = new LinkedHashMap<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private JsonObject mConfig = new JsonObject();
    private long mChannelVer = 1;
    private long mConfigVer = 1;
    private HttpServer mServer;
    private ScheduledExecutorService mTimer;
    private volatile long mLastRequest;

    /**
     * A data source of a channel tab, in the keys of the channel list.
     */
    public InfoStreamServer addChannel(String posId, String id, String name, int sort, int accessType, int accessCp, int weight) {
        JsonObject c = new JsonObject();
        c.addProperty("pid", posId);
        c.addProperty("i", id);
        c.addProperty("n", name);
        c.addProperty("s", sort);
        c.addProperty("at", accessType);
        c.addProperty("ac", accessCp);
        c.addProperty("w", weight);
        c.addProperty("cp", accessType == 0 ? "api" : "sdk");
        mChannels.add(c);
        mChannelVer++;
        return this;
    }

    /**
     * A news item of a channel; display 1 text only, 2 text and image, 9 video. A video (display 9)
     * opens its own detail page with the related videos; a news item with a video opens the plain
     * detail page, whose full-screen button plays it.
     */
    public synchronized InfoStreamServer addNews(String channelId, String id, String title, int display, String image, String video) {
        JsonObject n = new JsonObject();
        n.addProperty("i", id);
        n.addProperty("t", title);
        n.addProperty("d", display);
        n.addProperty("dt", 13);
        n.addProperty("cu", "http://127.0.0.1:" + getPort() + "/news/" + id + ".html");
        n.addProperty("o", "source of " + id);
        n.addProperty("flag", 0);
        JsonArray img = new JsonArray();
        if (image != null) {
            img.add(image);
        }
        n.add("img", img);
        if (video != null) {
            n.addProperty("v", video);
            n.addProperty("vd", 60000);
        }
        if (video != null && display == 9) {
            n.addProperty("it", "smartapp://smartinfo/customdetail?video_id=" + id + "&size=5");
        }
        mNews.computeIfAbsent(channelId, k -> new ArrayList<>()).add(n);
        return this;
    }

    /**
     * A news item with its pictures: display 2 one big picture, 3 two pictures, 4 three, 5 a
     * picture only, 6 text beside a picture.
     */
    public synchronized InfoStreamServer addPictureNews(String channelId, String id, String title, int display, String... images) {
        addNews(channelId, id, title, display, null, null);
        List<JsonObject> items = mNews.get(channelId);
        JsonArray img = items.get(items.size() - 1).getAsJsonArray("img");
        for (String image : images) {
            img.add(image);
        }
        return this;
    }

    /**
     * An ad's download link: asking it with the ad's macros filled answers the real download
     * address and a click id made from the request.
     */
    public InfoStreamServer addDownloadAd(String adId, String downloadUrl) {
        JsonObject a = new JsonObject();
        a.addProperty("dstlink", downloadUrl);
        mAds.put(adId, a);
        return this;
    }

    public InfoStreamServer setConfig(JsonObject config) {
        mConfig = config;
        mConfigVer++;
        return this;
    }

    /**
     * The paths and queries asked so far.
     */
    public List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    public int getPort() {
        return mServer == null ? 0 : mServer.getAddress().getPort();
    }

    /**
     * The domain the client's setting takes, e.g. "http://127.0.0.1:40123/".
     */
    public String getDomain() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public InfoStreamServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "InfoStreamServer");
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
        mLastRequest = System.currentTimeMillis();
        mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "InfoStreamServerIdle");
            t.setDaemon(true);
            return t;
        });
        mTimer.scheduleAtFixedRate(() -> {
            if (System.currentTimeMillis() - mLastRequest > IDLE_STOP_MILLIS) {
                close();
            }
        }, 5, 5, TimeUnit.SECONDS);
        return this;
    }

    @Override
    public void close() {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (mTimer != null) {
            mTimer.shutdownNow();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        mLastRequest = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        mRequests.add(path + "?" + exchange.getRequestURI().getRawQuery());
        JsonObject body;
        int status = 200;
        if (path.startsWith("/info/") && !signed(q)) {
            status = 403;
            body = error(403);
        } else if (path.equals("/info/channel.do")) {
            body = channels();
        } else if (path.equals("/info/config.do")) {
            body = config();
        } else if (path.equals("/info/list.do")) {
            body = list(q);
        } else if (path.equals("/feed/relation.do")) {
            body = relation(q);
        } else if (path.startsWith("/ad/")) {
            body = macro(path.substring("/ad/".length()), q);
            status = body == null ? 404 : 200;
        } else {
            status = 404;
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The client signs u, v, m, d, t and aid, joined with "&", as an upper-case MD5 ("s").
     */
    static boolean signed(Map<String, String> q) {
        String joined = q.get("u") + "&" + q.get("v") + "&" + q.get("m") + "&" + q.get("d") + "&" + q.get("t") + "&" + q.get("aid");
        return md5(joined).toUpperCase(Locale.ROOT).equals(q.get("s"));
    }

    private JsonObject versions() {
        JsonObject ver = new JsonObject();
        ver.addProperty("channel", mChannelVer);
        ver.addProperty("config", mConfigVer);
        return ver;
    }

    private JsonObject channels() {
        JsonArray data = new JsonArray();
        for (JsonObject c : mChannels) {
            data.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("ver", mChannelVer);
        o.addProperty("code", 0);
        return o;
    }

    private JsonObject config() {
        JsonObject o = new JsonObject();
        o.add("data", mConfig);
        o.add("ver", versions());
        o.addProperty("code", 0);
        return o;
    }

    /**
     * "size" items of channel "cid" from page "dpage" (the client's count of today's requests,
     * from 0; else "page", from 1); past the end the list starts again, so a feed never runs dry.
     */
    private synchronized JsonObject list(Map<String, String> q) {
        List<JsonObject> all = mNews.getOrDefault(q.get("cid"), new ArrayList<>());
        int size = parse(q.get("size"), 10);
        int page = q.containsKey("dpage") ? parse(q.get("dpage"), 0) : parse(q.get("page"), 1) - 1;
        JsonArray data = new JsonArray();
        for (int i = 0; i < size && !all.isEmpty() && i < all.size(); i++) {
            data.add(all.get((Math.max(0, page) * size + i) % all.size()));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("ver", versions());
        o.addProperty("code", 0);
        return o;
    }

    /**
     * Up to "size" other videos of the channel that holds video "vid".
     */
    private synchronized JsonObject relation(Map<String, String> q) {
        String vid = q.get("vid");
        int size = parse(q.get("size"), 10);
        JsonArray data = new JsonArray();
        for (List<JsonObject> items : mNews.values()) {
            boolean holds = items.stream().anyMatch(n -> n.get("i").getAsString().equals(vid));
            for (JsonObject n : items) {
                if (holds && data.size() < size && !n.get("i").getAsString().equals(vid)) {
                    data.add(n);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("code", 0);
        return o;
    }

    private JsonObject macro(String adId, Map<String, String> q) {
        JsonObject ad = mAds.get(adId);
        if (ad == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("clickid", md5(adId + "|" + q.get("dnx") + "," + q.get("dny") + "|" + q.get("upx") + "," + q.get("upy")));
        data.add("dstlink", ad.get("dstlink"));
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
