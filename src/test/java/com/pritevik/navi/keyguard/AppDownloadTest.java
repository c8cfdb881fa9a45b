package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.obtatec.filemanager.TestStorage;
import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.DownloadService;
import com.pritevik.navi.keyguard.appdownload.manager.DownloadManagerActivity;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.download.DataDownloadQuotaUtil;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.view.ListItemView;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.AppDownloadManager;
import com.pritevik.storylocker.appdownload.IDownloadControl;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.NetworkChangeManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * App downloads: the download link of a wallpaper's caption fetches the app from the server into
 * the download folder, the download service's notification and the download manager screen show
 * it, and the screen's button hands the package to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppDownloadTest {
    private StoryLockerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The presenter is one for the process: each test starts with its own.
        Field instance = DownloadPresenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The network listeners are one set for the process too: earlier tests' ones (a dropped
        // wallpaper requester whose update presenter unregisters a receiver of a finished test's
        // application) hear none of this test's network changes. Emptied on the manager's own
        // queue, ahead of any change sent here.
        NetworkChangeManager networks = NetworkChangeManager.getInstance();
        Field listeners = NetworkChangeManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        final Set<?> registered = (Set<?>) listeners.get(networks);
        Field queue = NetworkChangeManager.class.getDeclaredField("mNetworkChangeTaskPool");
        queue.setAccessible(true);
        ((WorkerPool) queue.get(networks)).execute(new Worker() {
            @Override
            protected void runTask() {
                registered.clear();
            }
        });
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(Global.SERVER_PROPERTY);
        server.stop();
        TestStorage.forgetFileProviderRoots();
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static byte[] apk(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Idles the main looper until the download of the URL is in the state, for at most 20 s. */
    private static void awaitState(DownloadPresenter presenter, String url, int state) throws InterruptedException {
        for (int i = 0; i < 1000 && presenter.getDownloadState(url) != state; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(state, presenter.getDownloadState(url));
    }

    private Wallpaper wallpaperOffering(DetailOpenApp offered) {
        Wallpaper w = new Wallpaper();
        w.setwallpaperId(11);
        w.setImgId(11);
        w.setImgUrl(server.fileUrl("w11.png"));
        w.setDate(DateUtils.currentSimpleDate());
        Category category = new Category();
        category.setTypeId(1);
        w.setCategory(category);
        w.setDetailAppOpen(offered);
        Caption caption = new Gson().fromJson("{\"title\":\"Reader\",\"mDetailAppOpen\":"
                + new Gson().toJson(offered) + "}", Caption.class);
        caption.setLinkState(Caption.LinkState.DOWNLOAD);
        w.setCaption(caption);
        return w;
    }

    @Test
    public void captionLinkDownloadsTheAppAndTheDownloadManagerInstallsIt() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        byte[] bytes = apk(200_000);
        server.putFile("reader.apk", bytes);
        String url = server.fileUrl("reader.apk");
        DetailOpenApp offered = AppInfoStrAnalyzeUtil.analyzeAppInfo(
                "{\"packageName\":\"com.example.reader\",\"appName\":\"Reader\",\"url\":\"" + url
                + "\",\"appIconUrl\":\"" + server.fileUrl("reader.png") + "\"}");
        Robolectric.buildService(DownloadService.class).create();

        new SourceLinkClickHelper(app).handleLinkClick(wallpaperOffering(offered), false);
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        awaitState(presenter, url, ApkState.DOWNLOAD_FINISH);

        File apk = new File(AppDownloadConstant.getDownloadAppCache(), StoreManager.constructValidFileNameByUrl(url));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        assertTrue(StoreManager.existDownloadApp(url));

        // The service's notification, refreshed at most every 2 s, tells that the download finished.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.storyjar_download_finish_title),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The download manager lists it among the downloaded apps, with the install button.
        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        DownloadManagerActivity screen = controller.get();
        ExpandableListView list = screen.findViewById(R.id.download_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = starts.Screen.texts(screen);
        assertTrue(texts.toString(), texts.contains("Reader"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.install_text)));

        Button install = null;
        for (int i = 0; i < list.getChildCount() && install == null; i++) {
            install = list.getChildAt(i).findViewById(R.id.btn_download);
        }
        assertNotNull(install);
        shadowOf(Looper.getMainLooper()).idle();
        install.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // A content URI that the installer may read, not the file's path, which Android 7 and later refuse to hand out.
        assertEquals(ContentResolver.SCHEME_CONTENT, started.getData().getScheme());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor served = app.getContentResolver().query(started.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(apk.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
        controller.destroy();
    }

    private DownloadInfoObject offer(String name) throws Exception {
        DetailOpenApp offered = AppInfoStrAnalyzeUtil.analyzeAppInfo("{\"packageName\":\"com.example." + name
                + "\",\"appName\":\"" + name + "\",\"url\":\"" + server.fileUrl(name + ".apk")
                + "\",\"appIconUrl\":\"" + server.fileUrl(name + ".png") + "\"}");
        return new AppDownloadObjectBuilder().setAppInfo(offered).setFileType(1).build();
    }

    /** The download manager screen, laid out, with its texts. */
    private static List<String> managerTexts(DownloadManagerActivity screen) {
        ExpandableListView list = screen.findViewById(R.id.download_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return starts.Screen.texts(screen);
    }

    private static Button firstRowButton(DownloadManagerActivity screen) {
        ExpandableListView list = screen.findViewById(R.id.download_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = list.getChildAt(i).findViewById(R.id.btn_download);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no download row");
    }

    @Test
    public void failedDownloadIsListedToContinueAndContinuingFetchesIt() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadInfoObject info = offer("notes");
        String url = info.getUrl();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);

        // The server has no such file yet: the download fails and nothing is kept.
        new AppDownloadStarter().startDownload(app, info, null, null, "notes");
        awaitState(presenter, url, ApkState.FAIL);
        assertFalse(StoreManager.existDownloadApp(url));

        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        List<String> texts = managerTexts(controller.get());
        assertTrue(texts.toString(), texts.contains("notes"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.continue_download_text)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.app_download_fail)));

        byte[] bytes = apk(50_000);
        server.putFile("notes.apk", bytes);
        firstRowButton(controller.get()).performClick();
        awaitState(presenter, url, ApkState.DOWNLOAD_FINISH);
        assertArrayEquals(bytes, Files.readAllBytes(new File(AppDownloadConstant.getDownloadAppCache(),
                StoreManager.constructValidFileNameByUrl(url)).toPath()));
        // The row moved from the downloading group to the downloaded one.
        texts = managerTexts(controller.get());
        assertEquals(texts.toString(), "0", texts.get(texts.indexOf(app.getString(R.string.downloading)) + 1));
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf(app.getString(R.string.downloaded)) + 1));
        controller.destroy();
    }

    @Test
    public void deletingAFinishedDownloadRemovesItsFileAndItsRow() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server.putFile("radio.apk", apk(20_000));
        DownloadInfoObject info = offer("radio");
        String url = info.getUrl();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        new AppDownloadStarter().startDownload(app, info, null, null, "radio");
        awaitState(presenter, url, ApkState.DOWNLOAD_FINISH);
        assertTrue(StoreManager.existDownloadApp(url));

        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        managerTexts(controller.get());
        ExpandableListView list = controller.get().findViewById(R.id.download_listview);
        View delete = null;
        for (int i = 0; i < list.getChildCount() && delete == null; i++) {
            delete = list.getChildAt(i).findViewById(R.id.deleteBtn);
        }
        assertNotNull(delete);
        delete.performClick();
        assertFalse(StoreManager.existDownloadApp(url));
        assertEquals(-1, presenter.getDownloadState(url));
        List<String> texts = managerTexts(controller.get());
        assertEquals(texts.toString(), "0", texts.get(texts.indexOf(app.getString(R.string.downloaded)) + 1));
        // Back leaves the screen.
        controller.get().findViewById(R.id.btn_back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** A finger on the download manager's list; the row's bar then slides out or back. */
    private static void touch(ExpandableListView list, ListItemView row, float... xs) {
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int k = 0; k < xs.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * k, action, xs[k], y, 0));
        }
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            row.computeScroll();
        }
    }

    @Test
    public void aTapBesideAShownDeleteBarHidesIt() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server.putFile("clock.apk", apk(20_000));
        DownloadInfoObject info = offer("clock");
        new AppDownloadStarter().startDownload(app, info, null, null, "clock");
        awaitState(DownloadPresenter.getInstance(app), info.getUrl(), ApkState.DOWNLOAD_FINISH);
        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        managerTexts(controller.get());
        ExpandableListView list = controller.get().findViewById(R.id.download_listview);
        ListItemView row = (ListItemView) firstRowButton(controller.get()).getParent().getParent().getParent();

        // Swiped left, the row shows its delete bar; a tap on the row beside the bar hides it.
        touch(list, row, 300, 200, 100, 50);
        assertTrue(row.isExpanded());
        touch(list, row, 10, 10);
        assertFalse(row.isExpanded());
        assertEquals(0, row.getScrollX());
        controller.destroy();
    }

    /** Taps the download service's notification and lets the click run. */
    private static void tapTheNotification(NotificationManager notifications) throws Exception {
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTapOnANewDownloadsNotificationLeavesItShown() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MultiProcessPrefs.setDownloadSettingKey(app, 1);
        server.putFile("notes.apk", apk(10_000));
        server.putFile("games.apk", apk(10_000));
        Robolectric.buildService(DownloadService.class).create();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A download waits for Wi-Fi, then finishes when Wi-Fi comes.
        DownloadInfoObject finished = offer("notes");
        new AppDownloadStarter().startDownload(app, finished, null, null, "notes");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitState(presenter, finished.getUrl(), ApkState.DOWNLOAD_FINISH);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With only finished downloads, a tap opens the download manager and takes the notification away.
        tapTheNotification(notifications);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Off Wi-Fi the next download waits for Wi-Fi; its notification stays after a tap.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadInfoObject waiting = offer("games");
        new AppDownloadStarter().startDownload(app, waiting, null, null, "games");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ApkState.WAITING_WIFI, presenter.getDownloadState(waiting.getUrl()));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        tapTheNotification(notifications);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** An app offered without an icon is listed by the download manager, with its default icon. */
    @Test
    public void anAppOfferedWithoutAnIconIsListedByTheDownloadManager() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        server.putFile("memo.apk", apk(20_000));
        DetailOpenApp offered = AppInfoStrAnalyzeUtil.analyzeAppInfo("{\"packageName\":\"com.example.memo\","
                + "\"appName\":\"memo\",\"url\":\"" + server.fileUrl("memo.apk") + "\"}");
        DownloadInfoObject info = new AppDownloadObjectBuilder().setAppInfo(offered).setFileType(1).build();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        new AppDownloadStarter().startDownload(app, info, null, null, "memo");
        awaitState(presenter, info.getUrl(), ApkState.DOWNLOAD_FINISH);

        ActivityController<DownloadManagerActivity> controller =
                Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        List<String> texts = managerTexts(controller.get());
        assertTrue(texts.toString(), texts.contains("memo"));
        // The icon loader answers, without an icon, on the main thread.
        KeyguardWork.awaitIdle();
        ShadowLooper.idleMainLooper();
        assertTrue(managerTexts(controller.get()).contains("memo"));
        controller.destroy();
    }

    @Test
    public void offWifiTheWaitForWifiSettingHoldsTheDownloadUntilWifiComes() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MultiProcessPrefs.setDownloadSettingKey(app, 1);
        byte[] bytes = apk(30_000);
        server.putFile("maps.apk", bytes);
        DownloadInfoObject info = offer("maps");
        String url = info.getUrl();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);

        new AppDownloadStarter().startDownload(app, info, null, null, "maps");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApkState.WAITING_WIFI, presenter.getDownloadState(url));
        assertFalse(server.requests().contains("files/maps.apk"));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitState(presenter, url, ApkState.DOWNLOAD_FINISH);
        assertArrayEquals(bytes, Files.readAllBytes(new File(AppDownloadConstant.getDownloadAppCache(),
                StoreManager.constructValidFileNameByUrl(url)).toPath()));
    }

    @Test
    public void aDownloadPausedWhileWaitingForWifiStaysPausedWhenWifiComes() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MultiProcessPrefs.setDownloadSettingKey(app, 1);
        server.putFile("books.apk", apk(10_000));
        DownloadInfoObject info = offer("books");
        String url = info.getUrl();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        IDownloadControl control = IDownloadControl.Stub.asInterface(
                Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));

        new AppDownloadStarter().startDownload(app, info, null, null, "books");
        control.pauseDownloadAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApkState.PAUSE, presenter.getDownloadState(url));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        control.networkChange();
        // Whatever the network change started has run when the downloader's workers are idle.
        Field downloader = DownloadPresenter.class.getDeclaredField("downloadManager");
        downloader.setAccessible(true);
        Field pool = AppDownloadManager.class.getDeclaredField("mPool");
        pool.setAccessible(true);
        WorkerPool workers = (WorkerPool) pool.get(downloader.get(presenter));
        for (int i = 0; i < 500 && workers.haveAliveWorker(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApkState.PAUSE, presenter.getDownloadState(url));
        assertFalse(server.requests().contains("files/books.apk"));

        // Starting them all again fetches it.
        control.startDownloadAll();
        awaitState(presenter, url, ApkState.DOWNLOAD_FINISH);
    }

    @Test
    public void aDownloadGoesOnFromTheBytesItAlreadyHas() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        byte[] bytes = apk(80_000);
        server.putFile("video.apk", bytes);
        DownloadInfoObject info = offer("video");
        String url = info.getUrl();
        // A paused download left its first half in the ".tmp" file.
        File apk = new File(AppDownloadConstant.getDownloadAppCache(), StoreManager.constructValidFileNameByUrl(url));
        Files.write(new File(apk.getPath() + ".tmp").toPath(), Arrays.copyOf(bytes, 30_000));

        new AppDownloadStarter().startDownload(app, info, null, null, "video");
        awaitState(DownloadPresenter.getInstance(app), url, ApkState.DOWNLOAD_FINISH);
        assertTrue(server.requests().toString(), server.requests().contains("files/video.apk bytes=30000-"));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        assertEquals(bytes.length, DownloadPresenter.getInstance(app).getDownloadInfo(url).getFileTotalSize());
    }

    @Test
    public void onlyTodaysWallpapersFetchedOffWifiCountAgainstTheDataQuota() {
        Wallpaper today = new Wallpaper();
        today.setDate(DateUtils.currentSimpleDate());
        Wallpaper tomorrow = new Wallpaper();
        tomorrow.setDate(DateUtils.simpleFormateDateToString(new Date(System.currentTimeMillis() + DateUtils.DAY_MILLIS)));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        DataDownloadQuotaUtil.addConsumedData(app, today);
        assertEquals(0, AppPreferencesBase.getDataDownloadComsumed(app));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DataDownloadQuotaUtil.addConsumedData(app, today);
        DataDownloadQuotaUtil.addConsumedData(app, tomorrow);
        DataDownloadQuotaUtil.addConsumedData(app, today);
        assertEquals(2, AppPreferencesBase.getDataDownloadComsumed(app));

        DataDownloadQuotaUtil.clearConsumedData(app);
        assertEquals(0, AppPreferencesBase.getDataDownloadComsumed(app));
    }
}
