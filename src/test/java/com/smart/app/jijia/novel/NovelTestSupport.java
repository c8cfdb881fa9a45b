package com.smart.app.jijia.novel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.app.jijia.server.NovelServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the novel reader's tests: the loopback server with a small catalogue, waiting for
 * background work, and the texts a screen shows.
 */
public final class NovelTestSupport {
    public static final long BOOK_A = 1001;
    public static final long BOOK_B = 1002;
    public static final long BOOK_C = 1003;

    private NovelTestSupport() {
    }

    /**
     * A server on 127.0.0.1 with three books (A and B recommended, C on the bookshelf), that the
     * "novel.server.url" setting points the app at (and "appupgrade.server" its upgrade check). It
     * stops by itself after two minutes.
     */
    public static NovelServer startServer() throws IOException {
        NovelServer server = new NovelServer(120);
        server.putBook(BOOK_A, "星河远航", "林舟", "男频_科幻_星际", "第一章 启程", "飞船离开了港口，驶向群星。");
        server.putBook(BOOK_B, "江南旧梦", "苏晚", "女频_古代言情", "第一章 初见", "烟雨中，她撑着油纸伞走过石桥。");
        server.putBook(BOOK_C, "山海行记", "陈默", "玄幻", "第一章 出山", "少年背起行囊，走出了大山。");
        server.putList("media_recommend", BOOK_A, BOOK_B);
        server.putList("media_bookshelf", BOOK_C);
        System.setProperty("novel.server.url", server.baseUrl());
        System.setProperty("appupgrade.server", server.upgradeUrl());
        return server;
    }

    public static void stopServer(NovelServer server) {
        System.clearProperty("novel.server.url");
        System.clearProperty("appupgrade.server");
        server.close();
    }

    /** The server of {@link #startServer()} around each test, so that no request leaves this machine. */
    public static final class ServerRule extends ExternalResource {
        private NovelServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            stopServer(server);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits until the code's background thread of this name has ended, then runs what it posted. */
    public static void waitForThread(String name) throws InterruptedException {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> name.equals(t.getName())));
        ShadowLooper.idleMainLooper();
    }

    /** Agrees to the user agreement, as a user who did so on an earlier start. */
    public static void agreeUserAuth(Context context) {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("user_auth", true).commit();
    }

    /** The texts of the visible views of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The visible view showing exactly this text. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
