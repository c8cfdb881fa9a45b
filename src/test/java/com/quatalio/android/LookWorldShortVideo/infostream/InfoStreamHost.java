package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quatalio.android.LookWorldShortVideo.infostream.common.data.AppConstants;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InfoStreamListGetService;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataProcessHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import smartinfo.server.InfoStreamServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the info stream the way its host application does, against a news server on
 * 127.0.0.1. The info stream's singletons outlive one test's application, so they are cleared
 * first.
 */
public final class InfoStreamHost {

    public static final String POS = "pos_main";

    private InfoStreamHost() {
    }

    /**
     * First waits for the info stream's work that a test (this one or an earlier one) left
     * running: a pager's channel refresh may wait up to ten seconds for the channels, and its
     * cards would then load pages with the next test's singletons and move the channel's day
     * page; its result runs here on the main looper. stop() lets the config thread finish the
     * message at hand; that thread ends before the singletons go.
     */
    public static void clearSingletons() throws Exception {
        await("the info stream's workers", () -> !workerBusy() && shadowOf(Looper.getMainLooper()).isIdle());
        InfoStreamManager manager = (InfoStreamManager) get(InfoStreamManager.class, "sInstance");
        if (manager != null) {
            Field thread = InfoStreamManager.class.getDeclaredField("mThread");
            thread.setAccessible(true);
            Thread config = (Thread) thread.get(manager);
            manager.stop();
            if (config != null) {
                await("the config thread", () -> !config.isAlive());
            }
        }
        set(InfoStreamManager.class, "sInstance", null);
        set(SmartInfoStream.class, "sInstance", null);
        set(SmartInfoStream.class, "sAppCtx", null);
        set(InfoStreamPreferences.class, "sInfoPreferences", null);
        set(DbUtils.class, "sHelper", null);
        set(InternetManager.class, "sInternetManager", null);
        set(InfoStreamListGetService.class, "sCurrentDayPageMap", null);
        ((Map<?, ?>) get(DataProcessHelper.class, "sInstances")).clear();
    }

    /**
     * init as the file manager's application calls it (with the detail page and full-screen
     * videos on), then the server setting points at the
     * given server.
     */
    public static Application start(InfoStreamServer server) throws Exception {
        clearSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // init asks for the config at once, on its own thread, from the domain of its resources;
        // offline until the server's domain is set, such a request waits for a later one instead
        // of failing and putting the next config request off by minutes.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SmartInfoStream.getInstance().init(app, false);
        SmartInfoStream.getInstance().setUseDetailPage(true);
        SmartInfoStream.getInstance().setSupportFullscreen(true);
        AppConstants.DOMAIN_URL = server.getDomain();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds (the requests and
     * the first drawing of a page take several seconds on a slow two-core machine).
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Whether a thread of the info stream's worker pools runs a task rather than waiting for one. */
    private static boolean workerBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().equals("SmartInfoWorker")
                    && Arrays.stream(t.getValue()).noneMatch(f -> f.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
