package com.quatalio.android.LookWorldShortVideo.infostream.common.network;

/**
 * A failed request: its type code and, where the server answered, the HTTP status.
 */
public class NetException extends Exception {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_TIMEOUT_ERROR = 2;
    public static final int NETWORK_IO_ERROR = 3;
    public static final int NETWORK_BAD_REQUEST_CODE = 4;
    public static final int JSON_ERROR = 5;

    private final int mExceptType;
    private final int mStatusCode;

    public NetException(int exceptType) {
        this(exceptType, 0, null);
    }

    public NetException(int exceptType, int statusCode, Throwable cause) {
        super("type " + exceptType + ", status " + statusCode, cause);
        mExceptType = exceptType;
        mStatusCode = statusCode;
    }

    public int getExceptType() {
        return mExceptType;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
