package com.pritevik.storylocker.config.basic;

public class BasicParam {
    private Object downloadDatesNumber;
    private CharSequence onlinePicCancelRule;
    private CharSequence localPicCancelRule;
    private CharSequence themePicCancelRule;
    private Object praiseSaveNumber;
    private Object praiseSaveDates;
    private long downloadTimes;
    private Object logUploadTime;
    private Object praiseGetTime;
    private Object downloadTime;
    private Object praiseNumber;
    private Object pvReportRate;
    private Object localMax;
    private Object shwoRate;

    public Object getDownloadDatesNumber() {
        return downloadDatesNumber;
    }

    public CharSequence getOnlinePicCancelRule() {
        return onlinePicCancelRule;
    }

    public CharSequence getLocalPicCancelRule() {
        return localPicCancelRule;
    }

    public CharSequence getThemePicCancelRule() {
        return themePicCancelRule;
    }

    public Object getPraiseSaveNumber() {
        return praiseSaveNumber;
    }

    public Object getPraiseSaveDates() {
        return praiseSaveDates;
    }

    public long getDownloadTimes() {
        return downloadTimes;
    }

    public Object getLogUploadTime() {
        return logUploadTime;
    }

    public Object getPraiseGetTime() {
        return praiseGetTime;
    }

    public Object getDownloadTime() {
        return downloadTime;
    }

    public Object getPraiseNumber() {
        return praiseNumber;
    }

    public Object getPvReportRate() {
        return pvReportRate;
    }

    public Object getLocalMax() {
        return localMax;
    }

    public Object getShwoRate() {
        return shwoRate;
    }
}
