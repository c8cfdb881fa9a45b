/*
 * Remembers the scroll position for each web page key, across instances and restarts. All
 * instances share a static insertion-ordered map that is serialized to a file whose path each
 * constructor resets. Loads and saves run on one shared single-thread worker, so they run in the
 * order they were submitted. After loading, onPositionReady fires when the stored position is
 * above zero, and getPrePagePosition then returns it. Callers set the current position with
 * setPagePosition before savePagePositionAsync.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.details.DetailModuleConstants;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebPositionHelper {
	/**
	 * Holds one worker, so file reads and writes never overlap. It is created by the first
	 * constructor.
	 */
	private static WorkerPool sWorkerPool;
	
	private String mPageKey;
	private PagePositionListener mListener;
	private static String sPageFilePath = null;
	/**
	 * Its insertion order lets pruning drop the oldest page keys first. Re-putting an existing key
	 * keeps its old place.
	 */
	private static Map<String, Integer> sPagePositions = new LinkedHashMap<String, Integer>();
	private int mPagePosition;
	private int mPrePagePosition;
	
	public WebPositionHelper(Context context, String pageKey, PagePositionListener listener) {
		mPageKey = pageKey;
		mListener = listener;
		
		sPageFilePath = DetailModuleConstants.getPagePositionFilePath(context); 
		DebugLogUtil.d("WebPositionHelper", "sPageFilePath: " + sPageFilePath);
		if(sWorkerPool == null) {
			sWorkerPool = new WorkerPool(1);
		}
	}
	
	public void loadPagePositionAsync() {
		// When the map is already in memory, the lookup and any listener call happen on the
		// caller's thread. After a file read, they happen on the worker thread.
		if(!sPagePositions.isEmpty()) {
			loadPagePosition();
			return;
		}
		
		sWorkerPool.execute(new Worker() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void runTask() {
				DebugLogUtil.d("WebPositionHelper", "loadPagePosition start ");
				Object obj = WebPositionHelper.this.readPagePositionsFromFile();
				if(obj == null) {
					DebugLogUtil.d("WebPositionHelper", "loadPagePosition obj is null ");
					return;
				}
				
				// Anything other than a LinkedHashMap in the file is ignored, and the in-memory
				// map stays empty.
				if(obj instanceof LinkedHashMap) {
					sPagePositions = (LinkedHashMap<String, Integer>) obj; 
					WebPositionHelper.this.loadPagePosition();
				}
				DebugLogUtil.d("WebPositionHelper", "loadPagePosition end ");
			}
		});
	}
	
	/**
	 * mPagePosition is read when the task runs, not when it is queued.
	 */
	public void savePagePositionAsync() {
		sWorkerPool.execute(new Worker() {
			
			@Override
			protected void runTask() {
				DebugLogUtil.d("WebPositionHelper", "savePagePosition start ");
				savePagePositionToCollection();
				writePagePositionToFile();
				DebugLogUtil.d("WebPositionHelper", "savePagePosition end ");
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private Object readPagePositionsFromFile() {
		// Returns null when the file is missing or cannot be read or deserialized.
		boolean result = FileUtils.exists(sPageFilePath);
		DebugLogUtil.d("WebPositionHelper", "readWebPagePositonsFromFile result: " + result);
		if(result) {
			ObjectInputStream objIn = null;
			try {
				objIn = new ObjectInputStream(new FileInputStream(sPageFilePath));
				return objIn.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(objIn != null) {
					try {
						objIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				DebugLogUtil.d("WebPositionHelper", "readWebPagePositonsFromFile end ");
			}
		}
		
		return null;
	}
	
	private void savePagePositionToCollection() {
		// Keeps the map at no more than 50 keys. With 50 present, the oldest is removed (leaving
		// 49), then the current key is put, making 50.
		final int REMOVE_COUNT = 50;
		int count = sPagePositions.keySet().size();
		if(count >= REMOVE_COUNT) {
			Iterator<Map.Entry<String, Integer>> entryIt = sPagePositions.entrySet().iterator();
			while(count >= REMOVE_COUNT && entryIt.hasNext()) {
				String key = entryIt.next().getKey();
				sPagePositions.remove(key);
				count = sPagePositions.keySet().size();
				DebugLogUtil.d("WebPositionHelper", "savePagePositionToCollection remove size:" + count);
			}
		}
		
		sPagePositions.put(mPageKey, mPagePosition);
	}
	
	private void writePagePositionToFile() {
		// The whole map is written again each time, replacing the previous file contents.
		boolean result = FileUtils.createFile(sPageFilePath);
		if(result) {
			ObjectOutputStream objOut = null;
			
			try {
				objOut = new ObjectOutputStream(new FileOutputStream(sPageFilePath));
				objOut.writeObject(sPagePositions);
				objOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(objOut != null) {
					try {
						objOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				DebugLogUtil.d("WebPositionHelper", "writePagePositionToFile end ");
			}
		}
	}
	
	private void loadPagePosition() {
		if(!sPagePositions.containsKey(mPageKey)) {
			return;
		}
		
		// The stored value is copied even when it is not positive, but only a positive value
		// notifies the listener.
		mPrePagePosition = sPagePositions.get(mPageKey);
		if(mPrePagePosition <= 0) {
			DebugLogUtil.d("WebPositionHelper", "loadPagePosition mPrePagePosition is invalid ");
			return;
		}
		if(mListener != null) {
			mListener.onPositionReady();
		}
	}
	
	/**
	 * Store the current position here before calling savePagePositionAsync.
	 */
	public void setPagePosition(int position) {
		mPagePosition = position;
	}
	
	public int getPrePagePosition() {
		return mPrePagePosition;
	}
}
