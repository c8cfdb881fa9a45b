package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertTrue;

import com.pritevik.navi.keyguard.download.RequestWallpaper;
import com.pritevik.storylocker.crystalsball.CrystalBindDataWorkPool;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.WorkerPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
