/*
 * Holds the in-memory list of installed non-system apps and edits it in place. updateExtApps
 * refills the list from ExtAppUtil. Sorting replaces the list's contents with a sorted copy. Size
 * updates and removal find entries by package name. getExtApps and the other list-returning
 * methods hand out this same live list object, so callers see later changes without asking again.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.data;

import android.content.Context;
import android.content.pm.PackageStats;

import com.quatalio.app.android.LookWorldSmallVideo.apk.util.AppSortHelper;
import com.quatalio.app.android.LookWorldSmallVideo.apk.vo.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExtAppModel {
    /**
     * Copy-on-write, so callers can iterate the list returned by getExtApps while this class
     * clears or refills it; each iterator works on the snapshot taken when it was created.
     */
    private List<AppInfo> extApps = new CopyOnWriteArrayList<>();
    private Context mContext;

    ExtAppModel(Context context) {
        mContext = context;
    }

    public void clearExtApps() {
        if (extApps != null)
            extApps.clear();
    }

    public List<AppInfo> getExtApps() {
        return extApps;
    }

    /**
     * Only the first entry with this package name is removed. If none matches, mInfo stays null
     * and remove(null) leaves the list unchanged.
     */
    public void removeExtApp(String pkgName) {
        if (extApps != null) {
            AppInfo mInfo = null;
            for (AppInfo info : extApps) {
                if (info.getPkgName().equals(pkgName)) {
                    mInfo = info;
                    break;
                }
            }
            extApps.remove(mInfo);
        }
    }

    /**
     * Copies the cache, code and data sizes into the first entry whose package name equals
     * pStats.packageName and returns that entry's index. It returns -1 when no entry matches, so
     * callers can tell whether a row changed.
     */
    public int setExtAppPackageSize(PackageStats pStats) {
        if (extApps != null) {
            for (int i = 0; i < extApps.size(); i++) {
                AppInfo info = extApps.get(i);
                if (info.getPkgName().equals(pStats.packageName)) {
                    info.setCacheSize(pStats.cacheSize);
                    info.setCodeSize(pStats.codeSize);
                    info.setDataSize(pStats.dataSize);
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public List<AppInfo> setExtAppsSort(int sortType) {
        if (extApps != null) {
            AppSortHelper helper = new AppSortHelper();
            helper.setSortType(sortType);
            // Sorting happens on an ArrayList copy, and then the live list is cleared and
            // refilled, so the list keeps its identity for anyone already holding it.
            ArrayList<AppInfo> infoList = new ArrayList<>(extApps);
            Collections.sort(infoList, helper.getComparator());
            extApps.clear();
            extApps.addAll(infoList);
        }
        return extApps;
    }

    /**
     * Replaces the whole list with a fresh scan from ExtAppUtil and returns the same list object,
     * not a new one.
     */
    public List<AppInfo> updateExtApps() {
        extApps.clear();
        extApps.addAll(ExtAppUtil.getExtApps(mContext));
        return extApps;
    }
}
