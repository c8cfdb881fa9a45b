/*
 * Eagerly created singleton for the whole process. It forwards every submitted Worker to one
 * shared WorkerPool, which the private constructor builds with a size argument of 1.
 */
package com.pritevik.navi.keyguard.update;

import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

public class BackgroundWorker {

	private static BackgroundWorker instance = new BackgroundWorker(); 
	
	private WorkerPool workerPool = null;
	
	private BackgroundWorker() {
		workerPool = new WorkerPool(1);
	} 
	
	public static BackgroundWorker getInstance() {
		return instance;
	}
			
	public void execute(Worker worker) {
		workerPool.execute(worker);
	}
}
