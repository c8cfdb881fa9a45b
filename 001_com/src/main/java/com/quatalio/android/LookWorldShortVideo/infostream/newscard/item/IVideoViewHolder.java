/*
 * Declares what callers can ask of a card holder that contains a video: its position, focus,
 * playback control, clickable tips and removal of its bottom ad.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

public interface IVideoViewHolder {

    int getPosition();
    boolean hasSmartVideoViewFocus();

    void playIfNeed();

    void showClickableTips();

    void hideClickableTips();

    void removeBottomAd(boolean isBiddingFailed, boolean isSlotError);

    void releaseVideoIfPlaying();

    boolean isVideoPlaying();

    boolean isClickableTipsShowing();

    boolean canPlayDirectly();
}
