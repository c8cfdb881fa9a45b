package com.huawei.wingman.lwsv.domain;

public class ActionModeEvent {
    private boolean isInActionMode;

    public ActionModeEvent(boolean isInActionMode) {
        this.isInActionMode = isInActionMode;
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }
}
