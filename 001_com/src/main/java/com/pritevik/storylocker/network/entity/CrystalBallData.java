package com.pritevik.storylocker.network.entity;

public class CrystalBallData {
    private List<CrystalBallPublish> crystalBallPublishList;
    private long requestVersion;

    public List<CrystalBallPublish> getCrystalBallPublishList() {
        return crystalBallPublishList;
    }

    public long getRequestVersion() {
        return requestVersion;
    }

    public static class CrystalBallPublish {
    }

    public static class List {
    }
}
