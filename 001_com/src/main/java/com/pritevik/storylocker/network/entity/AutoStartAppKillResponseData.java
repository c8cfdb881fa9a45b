package com.pritevik.storylocker.network.entity;

public class AutoStartAppKillResponseData extends BaseResponseData {
    private String processChangeBlacklistStr;
    private int processChangeMinInterval;
    private String screenOffDelayTimesStr;
    private String screenOffBlacklistStr;
    private String unlockDelayTimesStr;
    private String unlockBlacklistStr;
    private long requestVersion;

    public String getProcessChangeBlacklistStr() {
        return processChangeBlacklistStr;
    }

    public int getProcessChangeMinInterval() {
        return processChangeMinInterval;
    }

    public String getScreenOffDelayTimesStr() {
        return screenOffDelayTimesStr;
    }

    public String getScreenOffBlacklistStr() {
        return screenOffBlacklistStr;
    }

    public String getUnlockDelayTimesStr() {
        return unlockDelayTimesStr;
    }

    public String getUnlockBlacklistStr() {
        return unlockBlacklistStr;
    }

    public long getRequestVersion() {
        return requestVersion;
    }
}
