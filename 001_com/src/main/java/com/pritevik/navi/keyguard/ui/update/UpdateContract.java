package com.pritevik.navi.keyguard.ui.update;

import android.graphics.Bitmap;

/** The wallpaper update shown at the upper right of the lock screen: its view and its states. */
public interface UpdateContract {

    /** The view that shows the update: its text, icon, progress and the stop state. */
    interface UpdateView {
        void showUpdate(String text, Bitmap bitmap);

        void setWallpaperUpdateShowIfNeed();

        void hideUpdate();

        void onUpdateFinished(boolean completed);

        void onUpdateProgress(float progress);

        void setUpdateIcon(Bitmap bitmap);

        void setUpdateText(String text);
    }

    enum UpdateState {
        NONE, PREPARE, PREPARE_CLICK, DOWNLOADING, WAITING_WIFI, WAITING_WIFI_ClLICK, STOP, STOP_CLICK
    }
}
