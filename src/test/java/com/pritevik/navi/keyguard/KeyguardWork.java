package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoadExecutor;
import com.pritevik.storylocker.crystalsball.CrystalBindDataWorkPool;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.provider.storylocker.StorylockerProvider;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The work the lock screen and the wallpaper update hand to the process's worker pools, which
 * outlives the test (and the application) that started it.
 */
final class KeyguardWork {
    private KeyguardWork() {
    }

    /**
     * Waits until those pools are all idle at once: the work of an earlier test ends before a test
     * opens its own database, and the work a test started (an update, handed from pool to pool)
     * has run, here and on the other pools named. A pool tells its waiters when a worker ends.
     */
    static void awaitIdle(WorkerPool... others) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        boolean waited = true;
        while (waited) {
            waited = false;
            List<WorkerPool> pools = pools();
            pools.addAll(Arrays.asList(others));
            for (WorkerPool pool : pools) {
                synchronized (pool) {
                    while (pool.haveAliveWorker()) {
                        waited = true;
                        long left = end - System.currentTimeMillis();
                        assertTrue("the keyguard's worker pools become idle", left > 0);
                        pool.wait(left);
                    }
                }
            }
        }
    }

    /**
     * Until the lock screen's work and the picture loads it started have ended, and the main
     * looper has taken their results (which may start more).
     */
    static void awaitPictures() throws Exception {
        List<WorkerPool> loads = new ArrayList<>();
        for (String name : new String[] {"serialPool", "parallelPool"}) {
            Field pool = ImageLoadExecutor.class.getDeclaredField(name);
            pool.setAccessible(true);
            loads.add((WorkerPool) pool.get(null));
        }
        long end = System.currentTimeMillis() + 30000;
        boolean busy = true;
        while (busy) {
            awaitIdle(loads.toArray(new WorkerPool[0]));
            ShadowLooper.idleMainLooper();
            List<WorkerPool> all = pools();
            all.addAll(loads);
            busy = all.stream().anyMatch(WorkerPool::haveAliveWorker);
            assertTrue("the lock screen's pictures come in", !busy || System.currentTimeMillis() < end);
        }
    }

    /** The network permission dialog keeps its answer for the process: the next test starts unanswered. */
    static void resetPermissionDialog() throws Exception {
        Field granted = PermissionDialog.class.getDeclaredField("permissionGranted");
        granted.setAccessible(true);
        granted.set(null, true);
    }

    private static List<WorkerPool> pools() throws Exception {
        List<WorkerPool> pools = new ArrayList<>(Arrays.asList(ImmediateAndQuickWorkerPool.getInstance(),
                NotImmediateWorkerPool.getInstance(), CrystalBindDataWorkPool.getInstance()));
        Field requester = RequestWallpaper.class.getDeclaredField("sInstance");
        requester.setAccessible(true);
        pools.add(field(requester.get(null), "mWorkerPool"));
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        pools.add(field(manager == null ? null : manager.getKeyguardWallpaperManager(), "mWorkerPool"));
        pools.removeIf(pool -> pool == null);
        return pools;
    }

    private static WorkerPool field(Object owner, String name) throws Exception {
        if (owner == null) {
            return null;
        }
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (WorkerPool) field.get(owner);
    }

    /**
     * Once the earlier lock screens' work is done, the wallpaper database and the wallpaper shown,
     * which are one for the process, start as this application's own, with none shown. The
     * library's provider is set up for this application too: one that an earlier test's worker
     * reached between two tests was seen (on CI) holding no context.
     */
    static void freshLockScreenData() throws Exception {
        awaitIdle();
        Field db = WallpaperDBManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        StorylockerDatabase.reset();
        Robolectric.setupContentProvider(StorylockerProvider.class, BaseDBManager.AUTHORITY);
        KeyguardWallpaperManager.setCurrentWallpaper(null);
    }

    /**
     * Once the lock screen's work at hand has ended (a list it hands in later would reset the
     * page), a finger swipes the magazine to the left, and the page scroll that follows runs out.
     */
    static void swipeLeft(KeyguardListView list) throws Exception {
        awaitIdle();
        ShadowLooper.idleMainLooper();
        long downTime = SystemClock.uptimeMillis();
        float[] xs = {600, 450, 300, 150, 50};
        for (int k = 0; k < xs.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN
                    : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.onTouchEvent(MotionEvent.obtain(downTime, downTime + 20 * k, action, xs[k], 500, 0));
        }
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            list.computeScroll();
        }
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Sets one of the lock-screen host's private flags (showing, secure), as the system UI would. */
    static void set(KeyguardViewHostManager manager, String name, boolean value) throws Exception {
        Field field = KeyguardViewHostManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }

    /** The device is on Wi-Fi. */
    static void onWifi(Application app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** A wallpaper of today in category 1, marked downloaded, with a caption of that title. */
    static Wallpaper wallpaperOfToday(long id, String imgUrl, String title) {
        Wallpaper w = new Wallpaper();
        w.setwallpaperId(id);
        w.setImgId((int) id);
        w.setImgUrl(imgUrl);
        w.setDate(DateUtils.currentSimpleDate());
        w.setDownloadFinish(1);
        Category category = new Category();
        category.setTypeId(1);
        w.setCategory(category);
        w.setCaption(new Gson().fromJson("{\"title\":\"" + title + "\",\"transparency\":[0.0,0.6]}", Caption.class));
        return w;
    }

    /** The wallpaper, its picture (a 72x128 PNG) written where the store keeps its URL's file. */
    static Wallpaper downloaded(Wallpaper w) throws Exception {
        File file = new File(StoreManager.constructFilePathByUrl(w.getImgUrl()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return w;
    }
}
