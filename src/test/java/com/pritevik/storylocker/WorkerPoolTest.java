package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The worker pool: order, removal by key, stopping a running worker, survival of a failing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkerPoolTest {

    private static void waitIdle(WorkerPool pool) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (pool.haveAliveWorker() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertFalse("pool went idle", pool.haveAliveWorker());
    }

    @Test
    public void aOneThreadPoolRunsWorkersInOrderAndGoesOnAfterAFailure() throws Exception {
        WorkerPool pool = new WorkerPool(1);
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        for (int i = 0; i < 5; i++) {
            final int n = i;
            pool.execute(new Worker() {
                @Override
                protected void runTask() {
                    ran.add(n);
                    if (n == 1) {
                        throw new IllegalStateException("worker 1 fails");
                    }
                }
            });
        }
        waitIdle(pool);
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), ran);
    }

    @Test
    public void removeDropsWaitingWorkersOfTheKeyAndStopsTheRunningOne() throws Exception {
        WorkerPool pool = new WorkerPool(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final boolean[] sawStop = new boolean[1];
        pool.execute(new Worker("net") {
            @Override
            protected void runTask() {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                sawStop[0] = isStop();
                ran.add("running");
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.execute(new Worker("net") {
            @Override
            protected void runTask() {
                ran.add("waiting net");
            }
        });
        pool.execute(new Worker("other") {
            @Override
            protected void runTask() {
                ran.add("other");
            }
        });
        pool.remove("net");
        release.countDown();
        waitIdle(pool);
        assertTrue("the running worker is asked to stop", sawStop[0]);
        assertEquals(java.util.Arrays.asList("running", "other"), ran);
    }
}
