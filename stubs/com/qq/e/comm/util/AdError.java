package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent (GDT) ad SDK: no network work and no ad; why a request gave no ad.
 */
public class AdError {
    /** Code of a request that found no ad. */
    public static final int NO_AD = 5004;

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
