package com.pritevik.storylocker.crystalsball;

public interface CrystalBallRecallListener {
    void onCrystalBallDBRefreshed() ;
}
