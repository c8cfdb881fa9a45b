package com.pritevik.storylocker.network.download;

public class DownloadResult {
    public int requestLength;
    public int responseLength;
    public boolean success;

    public static class ExceptionWithResult {
    }
}
