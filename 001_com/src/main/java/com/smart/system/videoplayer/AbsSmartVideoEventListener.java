package com.smart.system.videoplayer;

/**
 * An OnSmartVideoEventListener that ignores every event; override the ones needed.
 */
public abstract class AbsSmartVideoEventListener implements OnSmartVideoEventListener {
    @Override
    public boolean onClickStart() {
        return false;
    }

    @Override
    public boolean onClickRelation() {
        return false;
    }

    @Override
    public void onControlPanelVisibilityChanged(boolean isShowing) {
    }

    @Override
    public void onPlayerWindowChanged(int windowMode) {
    }

    @Override
    public void onProgressChanged(int progress, long currentPosition, long duration) {
    }

    @Override
    public void onVideoPlayerRealStart() {
    }

    @Override
    public void onVideoPlayerPaused() {
    }

    @Override
    public void onVideoPlayerReset(boolean isFullscreen, long playedPosition) {
    }

    @Override
    public void onVideoPlayerAutoComplete(boolean isFullscreen, long duration) {
    }

    @Override
    public void onSlowPlayStatusChanged(boolean slowPlay) {
    }
}
