package com.pritevik.storylocker.network.service;

import android.content.Context;

public class ErrorReportGetService {
    public ErrorReportGetService(Context context, String string, String string2, String string3, String string4) {
    }

    public enum ErrorType {
        MD5_NOMATCH
    }

    public enum ResourceType {
        IMAGE
    }

    public Object getData() {
        return null;
    }
}
