package com.pritevik.storylocker.crystalsball;

import com.pritevik.storylocker.thread.WorkerPool;

/** Binds crystal-ball data off the UI thread: one thread, in order. */
public class CrystalBindDataWorkPool extends WorkerPool {
    private static CrystalBindDataWorkPool sInstance;

    private CrystalBindDataWorkPool() {
        super(1);
    }

    public static synchronized CrystalBindDataWorkPool getInstance() {
        if (sInstance == null) {
            sInstance = new CrystalBindDataWorkPool();
        }
        return sInstance;
    }
}
