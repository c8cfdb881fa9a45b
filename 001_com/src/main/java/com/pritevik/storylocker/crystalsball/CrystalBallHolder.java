package com.pritevik.storylocker.crystalsball;

import com.pritevik.storylocker.entity.CrystalBallPublish;

public class CrystalBallHolder {
    public CrystalBallPublish getCurrentCrystalBallPublish() {
        return null;
    }

    public Object getHolderType() {
        return null;
    }

}
