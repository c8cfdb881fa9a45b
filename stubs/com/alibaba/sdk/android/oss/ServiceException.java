package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's error answered by the storage service.
 */
public class ServiceException extends Exception {
    private final int mStatusCode;
    private final String mErrorCode;

    public ServiceException(int statusCode, String message, String errorCode) {
        super(message);
        mStatusCode = statusCode;
        mErrorCode = errorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
