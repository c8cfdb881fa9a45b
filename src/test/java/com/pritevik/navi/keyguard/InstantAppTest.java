package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.InstantAppWorkerPool;
import com.pritevik.storylocker.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * Instant apps: a wallpaper's instant-app link starts the app in the quick-app engine (a host
 * program of the device, here a package the test installs), and apps that need a newer engine
 * than the device has are not opened in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InstantAppTest {
    private static final String ENGINE = "com.evbeto.agileapp";

    private static void installEngine(Application app, String versionName) {
        PackageInfo engine = new PackageInfo();
        engine.packageName = ENGINE;
        engine.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(engine);
    }

    private static DetailOpenApp instantApp(String path, String engineVersion) {
        return AppInfoStrAnalyzeUtil.analyzeAppInfo("{\"packageName\":\"com.example.quiz\",\"appName\":\"Quiz\","
                + "\"urlType\":\"3\",\"url\":\"" + path + "\",\"appVersionName\":\"" + engineVersion + "\"}");
    }

    @Test
    public void instantAppLinkStartsTheAppInTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        installEngine(app, "1.2.0");
        DetailOpenApp quiz = instantApp("/level/2", "1.0");
        Wallpaper w = new Wallpaper();
        w.setImgId(21);
        w.setDate(DateUtils.currentSimpleDate());
        Category category = new Category();
        category.setTypeId(1);
        w.setCategory(category);
        Caption caption = new Gson().fromJson("{\"title\":\"Quiz\",\"mDetailAppOpen\":"
                + new Gson().toJson(quiz) + "}", Caption.class);
        caption.setLinkState(Caption.LinkState.START_INSTANT_APP);
        w.setCaption(caption);

        new SourceLinkClickHelper(app).handleLinkClick(w, false);
        ShadowLooper.idleMainLooper();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evbeto.agileapp.action.LAUNCH", launch.getAction());
        assertEquals("com.example.quiz", launch.getStringExtra("EXTRA_APP"));
        assertEquals("/level/2", launch.getStringExtra("EXTRA_PATH"));
        assertEquals("{\"packageName\":\"" + app.getPackageName() + "\"}", launch.getStringExtra("EXTRA_LAUNCH_FROM"));
    }

    @Test
    public void anInstantAppOpensNativelyOnlyInAnEngineAsNewAsItNeeds() {
        Application app = RuntimeEnvironment.getApplication();
        // Off Wi-Fi a missing or old engine is not fetched.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        QuickEngineManager engines = QuickEngineManager.getInstance();

        assertFalse(engines.canOpenNatively(app, instantApp("/", "1.10")));
        installEngine(app, "1.9.3");
        assertFalse(engines.canOpenNatively(app, instantApp("/", "1.10")));
        assertTrue(engines.canOpenNatively(app, instantApp("/", "1.9")));
        // A link that is no instant app opens as it is.
        DetailOpenApp plain = instantApp("/", "9.0");
        assertTrue(engines.canOpenNatively(app, AppInfoStrAnalyzeUtil.analyzeAppInfo(
                new Gson().toJson(plain).replace("\"urlType\":\"3\"", "\"urlType\":\"1\""))));
    }

    @Test
    public void theEngineDownloadBroadcastAsksTheServerForTheEngineOnWifiOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoryLockerServer server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        try {
            server.putAnswer("getQuickEngine.do", "{\"success\":true,\"data\":{\"link\":\""
                    + server.fileUrl("engine.apk") + "\",\"md5\":\"0\"}}");
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            Intent engineDownload = new Intent("com.pritevik.keyguard.intent.action.ENGINE_DOWNLOAD")
                    .setPackage(app.getPackageName());
            app.sendBroadcast(engineDownload);
            ShadowLooper.idleMainLooper();
            assertFalse(server.requests().contains("getQuickEngine.do"));

            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(engineDownload);
            ShadowLooper.idleMainLooper();
            // The engine is asked for on the instant-app worker; wait until it is done.
            for (int i = 0; i < 500 && InstantAppWorkerPool.getInstance().haveAliveWorker(); i++) {
                Thread.sleep(20);
            }
            assertEquals(Arrays.asList("getQuickEngine.do"), server.requests());
        } finally {
            System.clearProperty(Global.SERVER_PROPERTY);
            server.stop();
        }
    }
}
