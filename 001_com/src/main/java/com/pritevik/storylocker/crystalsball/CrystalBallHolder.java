package com.pritevik.storylocker.crystalsball;

import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallPublish;

/**
 * A place on the lock screen that shows a crystal ball ("wallpaper", "info_zone", "pull_down",
 * ...), with the publish bound to it by {@link CrystalsBallHelper}.
 */
public class CrystalBallHolder implements CrystalBallRecallListener {
    private String mHolderType;
    private volatile CrystalBallPublish mPublish;

    public CrystalBallHolder() {
    }

    public CrystalBallHolder(String holderType) {
        mHolderType = holderType;
    }

    public String getHolderType() {
        return mHolderType;
    }

    public CrystalBallPublish getCurrentCrystalBallPublish() {
        return mPublish;
    }

    public void setCurrentCrystalBallPublish(CrystalBallPublish publish) {
        mPublish = publish;
    }

    /** A ball was bound to the place: it may now hear the balls' recalls. */
    public void onCrystalBallBind() {
    }

    /** The ball of the bound publish, or null. */
    public CrystalBall getCurrentPrimaryCrystalBall() {
        CrystalBallPublish publish = mPublish;
        return publish == null ? null : publish.getmCrystalBall();
    }

    /** The stored balls changed: the bound publish may be gone, so it is let go until bound again. */
    @Override
    public void onCrystalBallDBRefreshed() {
        mPublish = null;
    }
}
