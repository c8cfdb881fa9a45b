package com.baidu.searchbox.novelcoreinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.searchbox.discovery.novel.database.NovelBookInfo;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the novel SDK's entry points: book lists (recommended, bookshelf, history) and the
 * book texts come from the novel server that the "novel.server.url" setting names, and a book
 * opens in the reading engine's stand-in reader.
 */
public class NovelExternalApi {
    private static final String TAG = "NovelExternalApi";
    private static volatile boolean recommendSwitch = true;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IBookInfoListService {
        void getNovelBookInfoList(List<NovelBookInfo> books);
    }

    private static String baseUrl() {
        return System.getProperty("novel.server.url", "https://novel.invalid/api/");
    }

    public static void setRecommendSwitch(boolean on) {
        recommendSwitch = on;
    }

    /**
     * Loads up to num books of an entry in the background and answers on the main thread; a
     * failed request answers an empty list.
     */
    public static void getBookInfoListByType(Context context, String entry, IBookInfoListService service, int num) {
        new Thread(() -> {
            List<NovelBookInfo> books = new ArrayList<>();
            try {
                String body = get("books?entry=" + URLEncoder.encode(entry, "UTF-8") + "&num=" + num
                        + "&personal=" + (recommendSwitch ? 1 : 0));
                JSONArray array = new JSONObject(body).getJSONArray("books");
                for (int i = 0; i < array.length(); i++) {
                    books.add(parseBook(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "book list " + entry + " failed: " + e);
                books.clear();
            }
            mainHandler.post(() -> service.getNovelBookInfoList(books));
        }, "novel-book-list").start();
    }

    /**
     * The books of one of the SDK's pages named by its URL (such as ".../boxnovel/search?...&word=
     * QUERY"): the page's last path segment and query asked of the novel server, answered on the
     * main thread; a failed request answers an empty list.
     */
    public static void getBookInfoListByPage(String pageUrl, IBookInfoListService service) {
        new Thread(() -> {
            List<NovelBookInfo> books = new ArrayList<>();
            try {
                URL url = new URL(pageUrl);
                String path = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                JSONArray array = new JSONObject(get(url.getQuery() == null ? path : path + "?" + url.getQuery())).getJSONArray("books");
                for (int i = 0; i < array.length(); i++) {
                    books.add(parseBook(array.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "page " + pageUrl + " failed: " + e);
                books.clear();
            }
            mainHandler.post(() -> service.getNovelBookInfoList(books));
        }, "novel-page").start();
    }

    /**
     * The text of a book, its chapters one after another under their names.
     */
    public static String loadBookText(long gid) throws IOException {
        try {
            JSONObject book = new JSONObject(get("book?gid=" + gid));
            StringBuilder text = new StringBuilder();
            JSONArray chapters = book.getJSONArray("chapters");
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                text.append(chapter.optString("name")).append("\n\n").append(chapter.optString("text")).append("\n\n");
            }
            return text.toString().trim();
        } catch (JSONException e) {
            throw new IOException("bad book " + gid, e);
        }
    }

    public static void openReader(Context context, NovelBookInfo book, String from) {
        Intent intent = new Intent(context, FBReader.class);
        intent.putExtra(FBReader.EXTRA_GID, book.gid);
        intent.putExtra(FBReader.EXTRA_NAME, book.getName());
        intent.putExtra(FBReader.EXTRA_CHAPTER, book.currentChapterName);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onTraceReport(String type, String from) {
        Log.d(TAG, "trace " + type + " from " + from);
    }

    private static NovelBookInfo parseBook(JSONObject json) {
        NovelBookInfo book = new NovelBookInfo();
        book.gid = json.optLong("gid");
        book.name = json.optString("name");
        book.title = json.optString("title");
        book.author = json.optString("author");
        book.coverUrl = json.optString("coverUrl");
        book.displayText = json.optString("displayText");
        book.category = json.optString("category");
        book.currentChapterId = json.optString("currentChapterId");
        book.currentChapterName = json.optString("currentChapterName");
        book.progress = (float) json.optDouble("progress", 0);
        return book;
    }

    private static String get(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(10_000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
