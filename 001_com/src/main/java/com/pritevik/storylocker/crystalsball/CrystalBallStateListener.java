package com.pritevik.storylocker.crystalsball;

public interface CrystalBallStateListener {

    void onCrystalBallLoadCompleted(CrystalBallDrawable crystalBallDrawable, boolean flag) ;

    void setBallVisibility(boolean flag) ;
}
