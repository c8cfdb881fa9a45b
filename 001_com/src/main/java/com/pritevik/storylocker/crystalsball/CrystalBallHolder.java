package com.pritevik.storylocker.crystalsball;

public class CrystalBallHolder {
    public CrystalBallPublish getCurrentCrystalBallPublish() {
        return null;
    }

    public Object getHolderType() {
        return null;
    }

    public static class CrystalBallPublish {
    }
}
