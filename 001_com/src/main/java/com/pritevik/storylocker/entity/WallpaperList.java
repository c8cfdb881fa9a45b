package com.pritevik.storylocker.entity;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/** Wallpapers in display order, with the orders the lock screen sorts them in. */
public class WallpaperList extends ArrayList<Wallpaper> {
    private static final String TAG = "WallpaperList";

    public WallpaperList() {
    }

    public WallpaperList(Collection<? extends Wallpaper> wallpapers) {
        super(wallpapers);
    }

    public int total() {
        return size();
    }

    /** Index of the first locked wallpaper, or -1. */
    public int indexOfLocked() {
        for (int i = 0; i < size(); i++) {
            if (get(i).isLocked()) {
                return i;
            }
        }
        return -1;
    }

    public boolean existWallpaper(Wallpaper wallpaper) {
        for (Wallpaper w : this) {
            if (w.isSameWallpaper(wallpaper)) {
                return true;
            }
        }
        return false;
    }

    /** Newest date first ("yyyyMMdd" strings), then by the server's sort order. */
    public void sortByDateAndSort() {
        Collections.sort(this, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper a, Wallpaper b) {
                int byDate = compareDateDescending(a, b);
                return byDate != 0 ? byDate : Integer.compare(a.getSort(), b.getSort());
            }
        });
    }

    /** Newest date first, then the higher expected exposure first. */
    public void sortByDateAndExpect() {
        Collections.sort(this, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper a, Wallpaper b) {
                int byDate = compareDateDescending(a, b);
                return byDate != 0 ? byDate : Integer.compare(b.getExpect(), a.getExpect());
            }
        });
    }

    /** Not yet exposed first; among those, the ones still owed forced views first. */
    public void sortByUnexposedAndForceCarousel() {
        Collections.sort(this, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper a, Wallpaper b) {
                if (a.isExposure() != b.isExposure()) {
                    return a.isExposure() ? 1 : -1;
                }
                boolean forceA = a.getForceViewCount() > a.getCurrentViewCount();
                boolean forceB = b.getForceViewCount() > b.getCurrentViewCount();
                if (forceA != forceB) {
                    return forceA ? -1 : 1;
                }
                return 0;
            }
        });
    }

    private static int compareDateDescending(Wallpaper a, Wallpaper b) {
        String da = a.getDate() == null ? "" : a.getDate();
        String db = b.getDate() == null ? "" : b.getDate();
        return db.compareTo(da);
    }

    public void log() {
        for (Wallpaper wallpaper : this) {
            DebugLogUtil.d(TAG, wallpaper.toString());
        }
    }
}
