/*
 * Process-wide holder for the system app list, the external app list and one network app entity,
 * reached through a singleton created on first use. Setters store the given references as they are
 * and getters return them. release clears all three, so the getters return null until the fields
 * are set again.
 */
package com.tt.wingman.lwsv.apk;

import com.tt.wingman.lwsv.apk.net.vo.NetAppEntity;
import com.tt.wingman.lwsv.apk.vo.AppInfo;

import java.util.List;

public class AppCache {

    private static AppCache mInstance = null;
    private List<AppInfo> mSysCache;
    private List<AppInfo> mExtCache;
    private NetAppEntity mNetApp;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AppCache getInstance() {
        if(mInstance == null) {
            mInstance = new AppCache();
        }
        
        return mInstance;
    }
    
    public NetAppEntity getNetApp() {
        return mNetApp;
    }

    public void setNetApp(NetAppEntity app) {
        this.mNetApp = app;
    }
    
    public void setSysCache(List<AppInfo> cache) {
        this.mSysCache = cache;
    }
    
    public void setExtCache(List<AppInfo> cache) {
        this.mExtCache = cache;
    }
    
    public List<AppInfo> getSysCache() {
        return mSysCache;
    }

    public List<AppInfo> getExtCache() {
        return mExtCache;
    }
    
    /**
     * After this the getters return null, so callers must handle an empty cache.
     */
    public void release() {
        if(this.mSysCache != null) {
            this.mSysCache = null;
        }
        if(this.mExtCache != null) {
            this.mExtCache = null;
        }
        this.mNetApp = null;
    }
}
