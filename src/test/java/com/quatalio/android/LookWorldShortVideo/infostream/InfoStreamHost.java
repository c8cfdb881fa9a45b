package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quatalio.android.LookWorldShortVideo.infostream.common.data.AppConstants;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InfoStreamListGetService;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter.DataProcessHelper;

import java.lang.reflect.Field;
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

    public static void clearSingletons() throws Exception {
        Object manager = get(InfoStreamManager.class, "sInstance");
        if (manager != null) {
            ((InfoStreamManager) manager).stop();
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
        SmartInfoStream.getInstance().init(app, false);
        SmartInfoStream.getInstance().setUseDetailPage(true);
        SmartInfoStream.getInstance().setSupportFullscreen(true);
        AppConstants.DOMAIN_URL = server.getDomain();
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
