package com.smart.system.videoplayer;

/**
 * What a SmartVideoView reports to its host.
 */
public interface OnSmartVideoEventListener {
    /** The start button was tapped; true when the host handled the tap and the player must not start. */
    boolean onClickStart();

    /** The related-videos button shown after the end was tapped; true when handled. */
    boolean onClickRelation();

    void onControlPanelVisibilityChanged(boolean isShowing);

    /** The window mode changed (SmartAbsVideoView.WINDOW_NORMAL, WINDOW_FULLSCREEN). */
    void onPlayerWindowChanged(int windowMode);

    /** Every second while playing: percent played, position and duration in ms. */
    void onProgressChanged(int progress, long currentPosition, long duration);

    /** The first frames play. */
    void onVideoPlayerRealStart();

    void onVideoPlayerPaused();

    /** Playback was stopped before the end; playedPosition is where it stood (ms). */
    void onVideoPlayerReset(boolean isFullscreen, long playedPosition);

    /** Playback reached the end; duration is the video's length (ms). */
    void onVideoPlayerAutoComplete(boolean isFullscreen, long duration);

    void onSlowPlayStatusChanged(boolean slowPlay);
}
