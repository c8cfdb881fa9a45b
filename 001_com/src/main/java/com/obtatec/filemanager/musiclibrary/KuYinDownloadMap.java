/*
 * Keeps one shared, lazily created map from ring id to RingInfo. Each put stores the entry and
 * then passes the same id and info to the registered listener, if there is one.
 */
package com.obtatec.filemanager.musiclibrary;

import java.util.HashMap;

public class KuYinDownloadMap {
	
	private HashMap<String, RingInfo> downloadMap = new HashMap<String, RingInfo>();
	
	private static KuYinDownloadMap mMap = null;
	private OnDownloadMapChangeListener mListener = null;
	
	private KuYinDownloadMap(){
		
	}
	
	public static synchronized KuYinDownloadMap getInstance(){
		if(mMap == null){
			mMap = new KuYinDownloadMap();
		}
		return mMap;
	}

	public RingInfo get(String id){
		return downloadMap.get(id);
	}
	
	public void put(String id, RingInfo info){
		downloadMap.put(id, info);
		if(mListener != null){
			mListener.onChange(id, info);
		}
	}
	
	/**
	 * Only one listener is held, so a new registration replaces the previous one, and passing null
	 * stops notifications.
	 */
	public void registListener(OnDownloadMapChangeListener listener){
		mListener = listener;
	}
	
	public interface OnDownloadMapChangeListener{
		public void onChange(String id, RingInfo info);
	}
	
}
