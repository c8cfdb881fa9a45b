package com.obtatec.filemanager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obtatec.filemanager.FileManagerScreen;
import com.obtatec.filemanager.apk.DownloadService;
import com.obtatec.filemanager.apk.db.DownloadDao;
import com.obtatec.filemanager.apk.net.NetworkDataAPI;
import com.obtatec.filemanager.apk.net.event.DownloadEvent;
import com.obtatec.filemanager.apk.net.vo.HotListResponseEntity;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.network.service.FileManagerConfigService;
import com.obtatec.server.FileManagerServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The server config and the recommended apps (and their download) go through the server the setting points at. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerConfigServiceTest {
    private FileManagerServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new FileManagerServer(60);
        System.setProperty("filemanager.server", server.url());
    }

    /** Also lets the app's start-up thread (its storage scan posts to the main thread) end within the test. */
    @After
    public void stopServer() throws InterruptedException {
        FileManagerScreen.settle();
        System.clearProperty("filemanager.server");
        server.close();
    }

    @Test
    public void fetchesAndStoresTheServerConfig() throws Exception {
        server.putServerConfig("maden", 1);
        server.putServerConfig("madid", "main-slot");
        server.putServerConfig("oaen", 0);
        server.putServerConfig("gci", 7200000L);

        new FileManagerConfigService(app).setServerFileManagerConfig();

        assertTrue(SharedPreferencesUtil.getMainAdSwitch(app));
        assertEquals("main-slot", SharedPreferencesUtil.getMainAdPositionId(app));
        assertFalse(SharedPreferencesUtil.getOnlineAppSwitch(app));
        assertEquals(7200000L, SharedPreferencesUtil.getFileManagerRequestConfigInterval(app));
    }

    @Test
    public void theLaunchersConfigRequestRunsOnADeviceWithoutMobileData() throws Exception {
        server.putServerConfig("madid", "wifi-slot");
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // as the launcher asks at its start
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
        long deadline = System.currentTimeMillis() + 30000;
        while (!"wifi-slot".equals(SharedPreferencesUtil.getMainAdPositionId(app)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("wifi-slot", SharedPreferencesUtil.getMainAdPositionId(app));
    }

    @Test
    public void aConfigRequestThatFailedAtLaunchIsMadeAgainAtTheNextLaunch() throws Exception {
        // the first launch finds no server on this port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("filemanager.server", "http://127.0.0.1:" + closed.getLocalPort());
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
        // the request runs on a thread of its own (unnamed, so "Thread-N"); wait for it to end
        long deadline = System.currentTimeMillis() + 30000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                thread.join(10);
            }
        }

        // the next launch, with the server answering, asks it for the config
        System.setProperty("filemanager.server", server.url());
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
        deadline = System.currentTimeMillis() + 10000;
        while (server.serverConfigRequests() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, server.serverConfigRequests());
    }

    @Test
    public void fetchesTheRecommendedAppsAPageAtATime() throws Exception {
        server.addApp("11", "Notes", "org.example.notes", "1.2", new byte[] {1, 2, 3, 4});
        server.addApp("12", "Camera", "org.example.camera", "2.0", new byte[] {5, 6});
        server.addApp("13", "Maps", "org.example.maps", "3.1", new byte[] {7});

        HotListResponseEntity page = hotApps(1, 2);
        assertEquals(2, page.getList().size());
        NetAppEntity camera = page.getList().get(0);
        assertEquals("Camera", camera.getName());
        assertEquals("org.example.camera", camera.getPackageName());
        assertEquals(2, camera.getSize());
        assertEquals(server.url() + "/apk/12.apk", camera.getApkUrl());
        assertEquals("Maps", page.getList().get(1).getName());
    }

    @Test
    public void recordsTheDownloadOfARecommendedApp() throws Exception {
        server.addApp("21", "Notes", "org.example.notes", "1.2", new byte[] {1, 2, 3, 4});
        NetAppEntity notes = hotApps(0, 10).getList().get(0);
        Environment.getExternalStorageDirectory().mkdirs();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        try {
            EventBus.getDefault().post(new DownloadEvent(notes));
            // The download is recorded under the id the download manager gave it
            assertFalse(DownloadDao.getInstance(app).isFirst(notes.getApkUrl()));
            long id = DownloadDao.getInstance(app).queryDownloadIdByUrl(notes.getApkUrl());
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                    .getRequest(id);
            assertEquals(Uri.parse(server.url() + "/apk/21.apk"), shadowOf(request).getUri());
            long deadline = System.currentTimeMillis() + 30000;
            while (server.reports().isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The server is told of the download
            assertEquals("21:0", server.reports().get(0));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aRequestForTheRecommendedAppsThatFailsEnds() throws Exception {
        // No server answers on this port
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("filemanager.server", "http://127.0.0.1:" + closed.getLocalPort());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<HotListResponseEntity> result = executor.submit(new Callable<HotListResponseEntity>() {
                @Override
                public HotListResponseEntity call() {
                    return NetworkDataAPI.getHotApp(app, 0, 10);
                }
            });
            long deadline = System.currentTimeMillis() + 30000;
            while (!result.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the request ends with the error", result.isDone());
            assertNull(result.get());
        } finally {
            executor.shutdownNow();
        }
    }

    /** Volley hands the answer to the main thread, so the call waits on another thread. */
    private HotListResponseEntity hotApps(final int start, final int size) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<HotListResponseEntity> result = executor.submit(new Callable<HotListResponseEntity>() {
                @Override
                public HotListResponseEntity call() {
                    return NetworkDataAPI.getHotApp(app, start, size);
                }
            });
            long deadline = System.currentTimeMillis() + 30000;
            while (!result.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        } finally {
            executor.shutdownNow();
        }
    }
}
