package com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.view;

import android.content.Context;

import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;

/**
 * Crystal ball holder for the info zone. All work is delegated to the shared CrystalsBallHelper
 * instance; a recall is passed on to the recall listener.
 */
public class KeyguardInfoZoneCrystalBallHolder extends CrystalBallHolder {

    private CrystalsBallHelper crystalsBallHelper;
    private CrystalBallRecallListener recallListener;
    private Context context;

    public KeyguardInfoZoneCrystalBallHolder(Context context) {
        this.context = context;
        crystalsBallHelper = CrystalsBallHelper.getInstance(context);
    }

    @Override
    public String getHolderType() {
        return "info_zone";
    }

    public void addStateListener(CrystalBallStateListener stateListener) {
        // Registers on the shared helper, not on this holder itself.
        crystalsBallHelper.addDataChangeListenter(stateListener);
    }

    public void bindOtherCrystals() {
        crystalsBallHelper.startBindOtherCrystalWork();
    }

    public void setRecallListener(CrystalBallRecallListener recallListener) {
        this.recallListener = recallListener;
    }

    @Override
    public void onCrystalBallDBRefreshed() {
        // Rebinds before notifying, so the listener reads the refreshed ball.
        showByCurrentTime();
        if (recallListener != null) {
            recallListener.onCrystalBallDBRefreshed();
        }
    }

    public void showByCurrentTime() {
        // Passes this holder so the helper picks its current ball by time.
        crystalsBallHelper.showCrystalBallByCurrentTime(this);
    }
}
