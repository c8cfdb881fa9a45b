package com.pritevik.navi.keyguard.ui.update;

/** The states of the wallpaper update shown at the upper right of the lock screen. */
public interface UpdateContract {

    enum UpdateState {
        NONE, PREPARE, PREPARE_CLICK, DOWNLOADING, WAITING_WIFI, STOP, STOP_CLICK
    }
}
