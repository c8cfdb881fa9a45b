package com.evbeto.appupgrade.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Check, download and verify against an upgrade server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeTest {
    private static final byte[] APK = "new version of the app".getBytes(StandardCharsets.UTF_8);
    private static final String WRONG_MD5 = "c6b6a7b0d1b3b1f4f0f5e0a3e8f1c1a9";

    private final List<String> results = new ArrayList<>();
    private HttpServer server;
    private String md5;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        md5 = String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(APK)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", exchange -> {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] body = ("{\"versionCode\":5,\"versionName\":\"2.0\",\"size\":" + APK.length
                    + ",\"releaseNote\":\"faster\",\"url\":\"" + base + "/app.apk\",\"md5\":\"" + md5 + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        Bundle metaData = new Bundle();
        metaData.putString(AppUpgrade.SERVER_META_DATA, "http://127.0.0.1:" + server.getAddress().getPort() + "/check");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    private CheckManager.Request check() {
        CheckManager.Request request = new CheckManager.Request();
        request.setCallBack(new CheckManager.CheckCallBack() {
            @Override
            public void onError(int errCode) {
                results.add("check error " + errCode);
            }

            @Override
            public void onResult(boolean hasNewVersion) {
                results.add("new version " + hasNewVersion);
            }
        });
        return request;
    }

    private DownloadManager.Request download(File dir) {
        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(dir.getPath());
        request.setDeleFileOnVerifyError(true);
        request.setCallBack(new DownloadManager.DownloadCallBack() {
            @Override
            public void onDownloading(int current, int total) {
            }

            @Override
            public void onEvent(DownloadManager.EventType eventType) {
                results.add(eventType.name());
            }

            @Override
            public void onError(int errCode) {
                results.add("download error " + errCode);
            }
        });
        return request;
    }

    @Test
    public void aNewVersionIsFoundThenDownloadedAndVerified() throws Exception {
        IAppUpgrade upgrade = AppUpgrade.with(app, "upgrade.found");
        upgrade.checkAppVersion(check());
        await(() -> results.size() == 1);
        assertEquals("new version true", results.get(0));
        assertEquals("2.0", upgrade.getVersionInfo().getNewVersion().getNewVersionNum());
        assertEquals(5, upgrade.getVersionInfo().getNewVersion().getNewVersionCode());
        assertEquals("faster", upgrade.getVersionInfo().getNewVersion().getReleaseNote());

        File dir = Files.createTempDirectory("upgrade").toFile();
        IDownloadManager download = upgrade.downloadApk(download(dir));
        await(() -> results.contains("DOWNLOAD_COMPLETE"));
        assertEquals(List.of("new version true", "DOWNLOADING", "DOWNLOAD_COMPLETE"), results);
        assertArrayEquals(APK, Files.readAllBytes(new File(download.getDownloadPath()).toPath()));
    }

    @Test
    public void aDownloadThatFailsVerificationIsDeleted() throws Exception {
        md5 = WRONG_MD5;
        IAppUpgrade upgrade = AppUpgrade.with(app, "upgrade.corrupt");
        upgrade.checkAppVersion(check());
        await(() -> results.size() == 1);

        IDownloadManager download = upgrade.downloadApk(download(Files.createTempDirectory("upgrade").toFile()));
        await(() -> results.contains("download error " + DownloadManager.ERROR_VERIFY));
        assertFalse(new File(download.getDownloadPath()).exists());
    }

    @Test
    public void withoutAServerTheCheckFailsAsANetworkError() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        AppUpgrade.with(app, "upgrade.offline").checkAppVersion(check());
        await(() -> results.size() == 1);
        assertEquals("check error " + CheckManager.ERROR_NETWORK, results.get(0));
    }
}
