/*
 * Checked exception for server-side download failures that carries an integer kind code and,
 * optionally, a DownloadResult exposed through the ExceptionWithResult interface.
 */
package com.pritevik.storylocker.network;

import com.pritevik.storylocker.network.download.DownloadResult;

@SuppressWarnings("serial")
public class ServerException extends Exception implements DownloadResult.ExceptionWithResult {

    /**
     * Kind codes passed as exType; getExType returns them unchanged.
     */
    public static final int SERVER_BAD_LENGTH_ERROR = 1;
    public static final int SERVER_BAD_MD5_ERROR    = 2;
    public static final int SERVER_EMPTY_MD5_ERROR  = 3;

    /**
     * Every constructor overwrites this initial 0.
     */
    private int mExType = 0;
    
    private DownloadResult mDownloadResult;
    
    public ServerException(int exType, String message) {
        super(message);
        this.mExType = exType;
    }
    
    public ServerException(int exType, Throwable cause) {
        super(cause);
        this.mExType = exType;
    }

    public ServerException(int exType) {
        this.mExType = exType;
    }
    
    /**
     * No message or cause is set here, so getMessage returns null.
     */
    public ServerException(int exType, DownloadResult r) {
        this.mExType = exType;
        this.mDownloadResult = r;
    }

    public int getExType() {
        return this.mExType;
    }

    @Override
    public DownloadResult getDownloadResult() {
        return mDownloadResult;
    }

    /**
     * Lets a result be attached after construction, for instances built without one.
     */
    @Override
    public void setDownloadResult(DownloadResult downloadResult) {
        this.mDownloadResult = downloadResult;
    }

}
