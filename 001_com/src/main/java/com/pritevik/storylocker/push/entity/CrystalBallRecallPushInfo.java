package com.pritevik.storylocker.push.entity;

public class CrystalBallRecallPushInfo {
    private List<Integer> deleteList;
    private List<CrystalBallPublish> updateList;

    public List<Integer> getDeleteList() {
        return deleteList;
    }

    public List<CrystalBallPublish> getUpdateList() {
        return updateList;
    }

    public static class CrystalBallPublish {
    }

    public static class List {
    }
}
