/*
 * Holds, in one lazily created process-wide instance, the latest lists of system apps and external
 * apps plus one network app entry, all set and read by callers. The release method drops all three
 * references, so the getters return null until the values are set again. Only getInstance is
 * synchronized; the getters and setters are not.
 */
package com.obtatec.filemanager.apk;

import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.apk.vo.AppInfo;

import java.util.List;

public class AppCache {
    private static AppCache mInstance;
    private List<AppInfo> mSysCache;
    private List<AppInfo> mExtCache;
    private NetAppEntity mNetApp;

    public static synchronized AppCache getInstance() {
        if (mInstance == null) {
            mInstance = new AppCache();
        }
        return mInstance;
    }

    public List<AppInfo> getSysCache() {
        return mSysCache;
    }

    public void setSysCache(List<AppInfo> list) {
        mSysCache = list;
    }

    public List<AppInfo> getExtCache() {
        return mExtCache;
    }

    public void setExtCache(List<AppInfo> list) {
        mExtCache = list;
    }

    public void setNetApp(NetAppEntity netApp) {
        this.mNetApp = netApp;
    }

    public NetAppEntity getNetApp() {
        return mNetApp;
    }

    public void release() {
        if (null != mSysCache) {
            mSysCache = null;
        }

        if (null != mExtCache) {
            mExtCache = null;
        }

        mNetApp = null;
    }

}
