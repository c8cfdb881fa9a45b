package com.pritevik.storylocker.appdownload;

public class IDownloadControl {
    public static class Stub {
    }
}
