/*
 * Checked exception for network and parsing failures. It carries one of the integer type constants
 * below so callers can tell failure kinds apart. Each constructor mirrors one of Exception's
 * constructors, with the type added.
 */
package com.quatalio.app.android.timelyInfo.network;

public class NetException extends Exception {
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_TIMEOUT_ERROR = 2;
    public static final int NETWORK_IO_ERROR = 3;
    public static final int NETWORK_BAD_REQUEST_CODE = 4;
    public static final int JSON_ERROR = 5;

    private int mExceptType = 0;

    public NetException(int type){
        super();
        mExceptType = type;
    }

    public NetException(int type,String msg){
        super(msg);
        mExceptType = type;
    }

    public NetException(int type,Throwable e){
        super(e);
        mExceptType = type;
    }

    public int getExceptType(){
        return mExceptType;
    }
}
