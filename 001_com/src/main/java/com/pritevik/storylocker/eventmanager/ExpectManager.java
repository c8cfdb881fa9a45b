/*
 * Keeps stored wallpaper expectation values in step with a ratio. The general expectation is
 * rescaled from the wallpaper's original value, and exposure records are updated through the
 * exposure store. updateAllExcept does both and then notifies the listener once. The other methods
 * each touch one store and notify nobody. The constructor does not keep its context, so every call
 * passes its own.
 */
package com.pritevik.storylocker.eventmanager;

import android.content.Context;

import com.pritevik.storylocker.db.storylocker.ExposureDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;

public class ExpectManager {
    private static ExpectManager sExpectManager;

    private OnExpectChangedListener mOnExpectChangedListener;

    /**
     * Synchronized so that racing first calls create only one instance; later calls get that
     * instance whatever context they pass.
     */
    public static synchronized ExpectManager getInstance(Context context) {
        if (sExpectManager == null) {
            sExpectManager = new ExpectManager(context);
        }

        return sExpectManager;
    }

    public interface OnExpectChangedListener {
        void onExpectChanged();
    }

    public ExpectManager(Context context) {

    }

    public void setOnExpectChangedListener(OnExpectChangedListener listener) {
        mOnExpectChangedListener = listener;
    }

    /**
     * A null wallpaper does nothing, not even a notification. Exposure rows change only when the
     * wallpaper has at least one exposure info, but the general expectation is always rescaled.
     */
    public void updateAllExcept(Context context, Wallpaper wp, double ratio) {
        if (wp != null) {
            if (wp.getExposureInfos().size() > 0) {
                ExposureDBManager.getInstance(context).updateExposure(wp, ratio);
            }

            updateExpectation(context, wp, ratio);

            if (mOnExpectChangedListener != null) {
                mOnExpectChangedListener.onExpectChanged();
            }
        }
    }

    public void updateExpectation(Context context, Wallpaper wp, double ratio) {
        if (wp != null) {
            // Rounds up, so a fractional result never drops to a lower value: original 10 with ratio =
            // 0.25 gives 2.5, stored as 3.
            int expect = (int) Math.ceil(wp.getOriginalExpect() * ratio);
            WallpaperDBManager.getInstance(context).updateGeneralExpect(wp, expect);
        }
    }

    public void updateExposureExpectation(Context context, Wallpaper wp, double ratio) {
        if (wp != null) {
            ExposureDBManager.getInstance(context).updateExposure(wp, ratio);
        }
    }

    /**
     * Stores the value directly. Java picks this overload for an int argument, so passing 3 stores
     * 3, while passing 3.0 scales the original by 3.
     */
    public void updateExpectation(Context context, Wallpaper wp, int newValue) {
        if (wp != null) {
            WallpaperDBManager.getInstance(context).updateGeneralExpect(wp, newValue);
        }
    }
}
