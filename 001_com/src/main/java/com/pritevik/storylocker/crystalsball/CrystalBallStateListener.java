package com.pritevik.storylocker.crystalsball;

/** Told when the crystal ball view shows or hides its ball. */
public interface CrystalBallStateListener {
    void setBallVisibility(boolean visibility);
}
