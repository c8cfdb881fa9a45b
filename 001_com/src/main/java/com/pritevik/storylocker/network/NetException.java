package com.pritevik.storylocker.network;

/** A failed request, tagged with one of the type codes below. */
public class NetException extends Exception {
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_TIMEOUT_ERROR = 2;
    public static final int NETWORK_IO_ERROR = 3;
    public static final int NETWORK_BAD_REQUEST_CODE = 4;
    public static final int JSON_ERROR = 5;

    private final int mExceptType;

    public NetException(int exceptType) {
        mExceptType = exceptType;
    }

    public NetException(int exceptType, String detailMessage) {
        super(detailMessage);
        mExceptType = exceptType;
    }

    public NetException(int exceptType, Throwable throwable) {
        super(throwable);
        mExceptType = exceptType;
    }

    public int getExceptType() {
        return mExceptType;
    }
}
