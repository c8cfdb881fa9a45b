package com.pritevik.storylocker.push.entity;

import com.pritevik.storylocker.entity.CrystalBallPublish;
import java.util.List;

public class CrystalBallRecallPushInfo extends PushInfo {
    private List<Integer> deleteList;
    private List<CrystalBallPublish> updateList;

    public List<Integer> getDeleteList() {
        return deleteList;
    }

    public List<CrystalBallPublish> getUpdateList() {
        return updateList;
    }


}
