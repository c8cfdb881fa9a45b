/*
 * Lazily created singleton around a fixed pool of four worker threads, where extra tasks wait in
 * the queue. start returns false for a null Runnable or when the executor rejects it, and true
 * once the task is queued.
 */
package com.obtatec.filemanager.musiclibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ThreadPool {

	private ExecutorService mExecutorService = Executors.newFixedThreadPool(4);

	private static class ThreadPoolHolder {
		private static final ThreadPool mThreadPool = new ThreadPool();
	}

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return ThreadPoolHolder.mThreadPool;
	}

	public boolean start(Runnable r) {
		if (r == null) {
			return false;
		} else {
			try {
				mExecutorService.execute(r);
				return true;
			} catch (RejectedExecutionException e) {
				return false;
			}
		}
	}
}
