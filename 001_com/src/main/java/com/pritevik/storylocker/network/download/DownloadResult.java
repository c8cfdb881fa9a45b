package com.pritevik.storylocker.network.download;

/** What a download got: the bytes asked for and received, and whether it is complete. */
public class DownloadResult {
    public int requestLength;
    public int responseLength;
    public boolean success;

    /** An exception that carries the result of the download that failed. */
    public interface ExceptionWithResult {
        DownloadResult getDownloadResult();

        void setDownloadResult(DownloadResult downloadResult);
    }
}
