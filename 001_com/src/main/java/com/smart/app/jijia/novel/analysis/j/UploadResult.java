/*
 * Mutable holder for one request's outcome: the success flag, return code and error code set by
 * the constructor, plus an optional failure message. The upload code logs it through toString.
 */
package com.smart.app.jijia.novel.analysis.j;

public class UploadResult {
    /**
     * No checks: success is not derived from the codes, so callers must pass consistent values, as
     * UploadApiImpl does with retCode == 0.
     */
    public UploadResult(boolean success, int retCode, int errorCode) {
        this.success = success;
        this.retCode = retCode;
        this.errorCode = errorCode;
    }

    /**
     * 是否成功
     */
    public boolean success;
    /**
     * 返回码
     */
    public int retCode = 0;
    /**
     *  错误码
     */
    public int errorCode = 0;
    /**
     * 失败的原因描述
     */
    public String failMsg;

    @Override
    public String toString() {
        return "UploadResult{" +
                "success=" + success +
                ", retCode=" + retCode +
                ", errorCode=" + errorCode +
                ", failMsg='" + failMsg + '\'' +
                '}';
    }
}
