package com.pritevik.storylocker.crystalsball;

/** Told when the crystal balls in the database were replaced. */
public interface CrystalBallRecallListener {
    void onCrystalBallDBRefreshed();
}
