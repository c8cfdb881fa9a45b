/*
 * Process-wide singleton that holds the latest system-app list, external-app list and one network
 * app entity between calls. getInstance creates the instance lazily, the setters replace stored
 * references as given, and release sets all three back to null.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;

import java.util.List;

public class AppCache {
	private List<AppInfo> mSysCache;
	private List<AppInfo> mExtCache;
	private NetAppEntity mNetApp;
	
	private static AppCache mInstance;
	
	/**
	 * Synchronized, so two threads calling it first at the same time cannot create two instances.
	 */
	public static synchronized AppCache getInstance() {
		if(mInstance == null) {
			mInstance = new AppCache();
	 	}
		return mInstance;
	}
	
	public List<AppInfo> getExtCache() {
		return mExtCache;
	}
	
	public NetAppEntity getNetApp() {
		return mNetApp;
	}
	
	public List<AppInfo> getSysCache() {
		return mSysCache;
	}
	
	/**
	 * After this, every getter returns null until a setter runs again.
	 */
	public void release() {
		if(mSysCache != null) {
			mSysCache = null;
		}
		if(mExtCache != null) {
			mExtCache = null;
		}
		mNetApp = null;
	}
	
	public void setExtCache(List<AppInfo> cache) {
		mExtCache = cache;
	}
	
	public void setNetApp(NetAppEntity app) {
		mNetApp = app;
	}
	
	public void setSysCache(List<AppInfo> cache) {
		mSysCache = cache;
	}
	
}
