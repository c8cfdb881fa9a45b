package com.pritevik.storylocker.config.basic;

public class BasicParam {
    private int downloadDatesNumber;
    private String onlinePicCancelRule;
    private String localPicCancelRule;
    private String themePicCancelRule;
    private int praiseSaveNumber;
    private int praiseSaveDates;
    private String downloadTimes;
    private String logUploadTime;
    private String praiseGetTime;
    private String downloadTime;
    private int praiseNumber;
    private int pvReportRate;
    private int localMax;
    private String shwoRate;

    public int getDownloadDatesNumber() {
        return downloadDatesNumber;
    }

    public String getOnlinePicCancelRule() {
        return onlinePicCancelRule;
    }

    public String getLocalPicCancelRule() {
        return localPicCancelRule;
    }

    public String getThemePicCancelRule() {
        return themePicCancelRule;
    }

    public int getPraiseSaveNumber() {
        return praiseSaveNumber;
    }

    public int getPraiseSaveDates() {
        return praiseSaveDates;
    }

    public String getDownloadTimes() {
        return downloadTimes;
    }

    public String getLogUploadTime() {
        return logUploadTime;
    }

    public String getPraiseGetTime() {
        return praiseGetTime;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public int getPvReportRate() {
        return pvReportRate;
    }

    public int getLocalMax() {
        return localMax;
    }

    public String getShwoRate() {
        return shwoRate;
    }
}
