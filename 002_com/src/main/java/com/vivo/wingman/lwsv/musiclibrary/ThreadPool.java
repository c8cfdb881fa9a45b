/*
 * Shares one fixed pool of four worker threads, created by the holder class on the first
 * getInstance call. Tasks beyond four wait in the pool's queue. start returns false instead of
 * throwing when the task is null or the executor rejects it.
 */
package com.vivo.wingman.lwsv.musiclibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ThreadPool {
    private ExecutorService mExecutorService;

    private static class ThreadPoolHolder{
        private static final ThreadPool mThreadPool = new ThreadPool();
    }

    private ThreadPool(){
        mExecutorService = Executors.newFixedThreadPool(4);
    }

    public static ThreadPool getInstance(){
        return ThreadPoolHolder.mThreadPool;
    }

    public boolean start(Runnable command){
        if (command == null){
            return false;
        }
        try {
            mExecutorService.execute(command);
            return true;
        }catch (RejectedExecutionException e){
            return false;
        }
    }
}
