/*
 * Progress and outcome record passed to SecretCallback during delete and crypt operations. It
 * carries an operation flag, the current file name, a percentage from 0 to 100, an "a/b" item
 * counter and an optional Result. DeleteAsyncTask builds one with the flag constructor for each
 * deleted or failed path.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import com.quatalio.app.android.LookWorldSmallVideo.model.Result;

public class ResultInfo {
    
    public static final int EXCEPTION_TYPE_NO_SPACE = 0;
    /**
     * This is the top of the percentage scale; DeleteAsyncTask computes its percentages as done *
     * 100 / total.
     */
    public static final int COMPLETE_PERCENTAGE = 100;
    /**
     * The operation flags are grouped by tens: delete uses 10 to 12, encrypt 20 to 23 and decrypt
     * 30 to 33.
     */
    public static final int FLAG_DELETE_SUCCESS = 10;
    public static final int FLAG_DELETE_FAIL = 11;
    public static final int FLAG_DELETE_COMPELETE = 12;
    public static final int FLAG_ENCRYPTING = 23;
    public static final int FLAG_ENCRYPT_SUCCESS = 20;
    public static final int FLAG_ENCRYPT_FAIL = 21;
    public static final int FLAG_ENCRYPT_COMPELETE = 22; 
    public static final int FLAG_DECRYPT_SUCCESS = 30;
    public static final int FLAG_DECRYPT_FAIL = 31;
    public static final int FLAG_DECRYPT_COMPELETE = 32;
    public static final int FLAG_DECRYPTINT = 33;
    
    private int operationFlag;
    private String fileName;
    private int percentage;
    private String count; //format: a/b
    private Result result; // the received result
    
    public ResultInfo() {
    }

    public ResultInfo(int operationFlag, int percentage, String fileName, String count) {
        super();
        this.operationFlag = operationFlag;
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count;
    }
    
    
    /**
     * Leaves operationFlag at its default of 0, which equals EXCEPTION_TYPE_NO_SPACE, and carries
     * a Result instead.
     */
    public ResultInfo(int percentage, String fileName, String count, Result result) {
        super();
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count;
        this.result = result;
    }

    public String getCount() {
        return count;
    }
    
    public int getPercentage() {
        return percentage;
    }
    
    public String getFileName() {
        return fileName;
    }

    public int getOperationFlag() {
        return operationFlag;
    }


    public void setCount(String count) {
        this.count = count;
    }

    public Result getResult() {
        return result;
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
        // The Result field is not included in this string.
        return "operationFlag: " + operationFlag + ", fileName: " + fileName + ", percentage: " + percentage + ", count: " + count;
    }

}
