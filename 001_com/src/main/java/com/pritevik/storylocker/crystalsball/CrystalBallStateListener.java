package com.pritevik.storylocker.crystalsball;

/**
 * Told when the crystal ball view shows or hides its ball, when its image loaded, and when the
 * stored balls changed.
 */
public interface CrystalBallStateListener {
    void setBallVisibility(boolean visibility);

    /** The stored balls changed: the place binds its ball again. */
    default void onCrystalBallDataChanged() {
    }

    /** The ball's drawable finished loading (or failed to). */
    default void onCrystalBallLoadCompleted(CrystalBallDrawable drawable, boolean success) {
    }
}
