package com.pritevik.storylocker.crystalsball;

/** Told when the crystal ball view shows or hides its ball, and when its image loaded. */
public interface CrystalBallStateListener {
    void setBallVisibility(boolean visibility);

    /** The ball's drawable finished loading (or failed to). */
    default void onCrystalBallLoadCompleted(CrystalBallDrawable drawable, boolean success) {
    }
}
