package com.pritevik.storylocker.entity;

public class CrystalBallOwner {
    private String ownerList;
    private int ownerType;
    private int publishId;

    public void setOwnerList(String string) {
        this.ownerList = string;
    }

    public void setOwnerType(int value) {
        this.ownerType = value;
    }

    public void setPublishId(int value) {
        this.publishId = value;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public String getOwnerList() {
        return ownerList;
    }
}
