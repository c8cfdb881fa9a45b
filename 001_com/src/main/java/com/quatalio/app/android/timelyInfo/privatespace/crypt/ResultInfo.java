/*
 * Progress snapshot passed to SecretCallback.onCrypting and onDeletingFile, made of an operation
 * flag, a percentage, the current file name, a count string and an optional Result.
 * DeleteAsyncTask builds it with a delete flag, done*100/total as the percentage and an "i/n"
 * count.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import com.quatalio.app.android.timelyInfo.model.Result;

public class ResultInfo {
    public static final int EXCEPTION_TYPE_NO_SPACE = 0;
    public static final int COMPLETE_PERCENTAGE = 100;
    /**
     * The flags are grouped by tens: 1x for delete, 2x for encrypt and 3x for decrypt. Within a
     * group a last digit of 0 means success, 1 failure and 2 complete, and for encrypt and decrypt
     * 3 means in progress.
     */
    public final static int FLAG_DELETE_SUCCESS = 10;
    public final static int FLAG_DELETE_FAIL = 11;
    public final static int FLAG_DELETE_COMPELETE = 12;
    public final static int FLAG_ENCRYPT_SUCCESS = 20;
    public final static int FLAG_ENCRYPT_FAIL = 21;
    public final static int FLAG_ENCRYPT_COMPELETE = 22;
    public final static int FLAG_ENCRYPTING = 23;
    public final static int FLAG_DECRYPT_SUCCESS = 30;
    public final static int FLAG_DECRYPT_FAIL = 31;
    public final static int FLAG_DECRYPT_COMPELETE = 32;
    public final static int FLAG_DECRYPTINT = 33;
    private int operationFlag;
    private String fileName;
    private int percentage;
    private String count;
    private Result result;

    /**
     * Leaves operationFlag at 0, a value that no FLAG_ constant uses, so the flag cannot classify
     * a snapshot built this way.
     */
    public ResultInfo(int percentage, String fileName, String count, Result result) {
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count;
        this.result = result;
    }

    public ResultInfo(int operationFlag, int percentage, String fileName, String count) {
        this.operationFlag = operationFlag;
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count;
    }

    public ResultInfo() {
    }

    public String getCount() {
        return count;
    }

    public String getFileName() {
        return fileName;
    }

    public int getOperationFlag() {
        return operationFlag;
    }

    public int getPercentage() {
        return percentage;
    }

    public Result getResult() {
        return result;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOperationFlag(int operationFlag) {
        this.operationFlag = operationFlag;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The Result is left out of this text.
        return "operationFlag: " + operationFlag + ", fileName: " + fileName + ", percentage: "
                + percentage + ", count: " + count;
    }

}
