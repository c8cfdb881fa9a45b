package com.smart.system.statistics.bean;

/**
 * One source of statistics events: its id (the first value of each of its events), its business
 * name and how often its events are to be uploaded (ms; 0 means the default).
 */
public class StatisticsBean {
    private final String mSourceId;
    private final String mName;
    private long mInterval;

    public StatisticsBean(String sourceId, String name) {
        mSourceId = sourceId;
        mName = name;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public String getName() {
        return mName;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }
}
