package com.pritevik.storylocker.entity;

import java.util.List;

public class CrystalBallPublish {

    private CrystalBall mCrystalBall;
    private List<CrystalBallOwner> mOwnerList;
    private int mPublishId;
    private String mShowTimeFrom;
    private String mShowTimeTo;
    private int mSort;

    public void setmOwnerList(List<CrystalBallOwner> list) {
        this.mOwnerList = list;
    }

    public void setmCrystalBall(CrystalBall crystalBall) {
        this.mCrystalBall = crystalBall;
    }

    public void setmShowTimeFrom(String string) {
        this.mShowTimeFrom = string;
    }

    public void setmShowTimeTo(String string) {
        this.mShowTimeTo = string;
    }

    public void setmPublishId(int value) {
        this.mPublishId = value;
    }

    public CrystalBall getmCrystalBall() {
        return mCrystalBall;
    }

    public List<CrystalBallOwner> getmOwnerList() {
        return mOwnerList;
    }

    public int getmPublishId() {
        return mPublishId;
    }

    public void setmSort(int value) {
        this.mSort = value;
    }

    public String getmShowTimeFrom() {
        return mShowTimeFrom;
    }

    public String getmShowTimeTo() {
        return mShowTimeTo;
    }

    public int getmSort() {
        return mSort;
    }
}
