/*
 * Process-wide holder for a list of system AppInfo entries, a list of external ones and one
 * NetAppEntity. Values are stored and returned by reference; release drops all three, so getters
 * return null until they are set again.
 */
package lwsv.app.f.apk;

import java.util.List;

import lwsv.app.f.apk.net.vo.NetAppEntity;
import lwsv.app.f.apk.vo.AppInfo;

/**
 * 应用缓存
 */
public class AppCache {
    private List<AppInfo> mSysCache;
    private List<AppInfo> mExtCache;
    private NetAppEntity mNetApp;
    private static AppCache mInstance;

    /**
     * Lazy creation is synchronized so concurrent first calls get one instance; the fields
     * themselves have no locking.
     */
    public static synchronized AppCache getInstance() {
        if (mInstance == null) {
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
     * 释放缓存
     */
    public void release() {
        if (mSysCache != null) {
            mSysCache = null;
        }
        if (mExtCache != null) {
            mExtCache = null;
        }
        mNetApp = null;
    }

    public void setExtCache(List<AppInfo> eCache) {
        mExtCache = eCache;
    }

    public void setNetApp(NetAppEntity app) {
        mNetApp = app;
    }

    public void setSysCache(List<AppInfo> sCache) {
        mSysCache = sCache;
    }
}
