package com.pritevik.storylocker.network.entity;

import com.pritevik.storylocker.entity.CrystalBallPublish;
import java.util.List;

public class CrystalBallData extends BaseResponseData {
    private List<CrystalBallPublish> crystalBallPublishList;
    private long requestVersion;

    public List<CrystalBallPublish> getCrystalBallPublishList() {
        return crystalBallPublishList;
    }

    public long getRequestVersion() {
        return requestVersion;
    }


}
