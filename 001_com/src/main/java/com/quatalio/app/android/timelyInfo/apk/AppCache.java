/*
 * Holds the system app list, external app list and network app data in one lazily created
 * singleton. Setters store the given references and release drops all three.
 */
package com.quatalio.app.android.timelyInfo.apk;

import com.quatalio.app.android.timelyInfo.apk.net.vo.NetAppEntity;
import com.quatalio.app.android.timelyInfo.apk.vo.AppInfo;

import java.util.List;

public class AppCache {
    private static AppCache mInstance;
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AppCache getInstance() {
        if (mInstance == null) {
            mInstance = new AppCache();
        }
        return mInstance;
    }

    private List<AppInfo> mSysCache;
    public List<AppInfo> getSysCache() {
        return mSysCache;
    }
    public void setSysCache(List<AppInfo> mSysCache) {
        this.mSysCache = mSysCache;
    }


    private List<AppInfo> mExtCache;
    public List<AppInfo> getExtCache() {
        return mExtCache;
    }
    public void setExtCache(List<AppInfo> mExtCache) {
        this.mExtCache = mExtCache;
    }


    private NetAppEntity mNetApp;
    public NetAppEntity getNetApp() {
        return mNetApp;
    }
    public void setNetApp(NetAppEntity mNetApp) {
        this.mNetApp = mNetApp;
    }

    /**
     * Clears all three references, so each getter returns null until it is set again.
     */
    public void release(){
        if (mSysCache != null) {
            mSysCache = null;
        }
        if (mExtCache != null) {
            mExtCache = null;
        }

        mNetApp = null;
    }
}
