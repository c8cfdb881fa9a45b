/*
 * Checked exception for network calls that carries an integer type code along with the usual
 * message or cause; the code is read back with getExceptType.
 */
package com.obtatec.filemanager.network;

public class NetException extends Exception {

    /**
     * Keeps 0 when set by no constructor path; 0 matches none of the named codes below.
     */
    private int mExceptType = 0;

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_BAD_REQUEST_CODE = 4;

    /**
     * 网络超时异常
     */
    public static final int NETWORK_TIMEOUT_ERROR = 2;

    public static final int NETWORK_IO_ERROR = 3;

    public static final int JSON_ERROR = 5;

    public NetException(int exceptTpye) {
        this.mExceptType = exceptTpye;
    }

    public NetException(int exceptTpye, String detailMessage) {
        super(detailMessage);
        this.mExceptType = exceptTpye;
    }

    public NetException(int exceptTpye, Throwable throwable) {
        super(throwable);
        this.mExceptType = exceptTpye;
    }

    public int getExceptType() {
        return mExceptType;
    }
}
