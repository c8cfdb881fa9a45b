/*
 * Progress or outcome record for one step of an encrypt, decrypt or delete run, passed to
 * SecretCallback.onCrypting and onDeletingFile. It carries an operation flag, a percentage, the
 * current file name, a position string and an optional Result.
 */
package com.obtatec.filemanager.privatespace.crypt;

import com.obtatec.filemanager.model.Result;

public class ResultInfo {
    /**
     * The tens digit of a flag gives the operation: 1x is delete, 2x encrypt and 3x decrypt. Each
     * has success, fail and complete values (x0, x1, x2), and encrypt and decrypt also have an
     * in-progress value (x3).
     */
    public final static int FLAG_ENCRYPT_SUCCESS = 20;  
    public final static int FLAG_ENCRYPT_FAIL = 21;  
    public final static int FLAG_ENCRYPT_COMPELETE = 22;
    public final static int FLAG_ENCRYPTING = 23;
    public final static int FLAG_DECRYPT_SUCCESS = 30;
    public final static int FLAG_DECRYPT_FAIL = 31;
    public final static int FLAG_DECRYPT_COMPELETE = 32;
    public final static int FLAG_DECRYPTINT = 33;
    public final static int FLAG_DELETE_SUCCESS = 10;
    public final static int FLAG_DELETE_FAIL = 11;
    public final static int FLAG_DELETE_COMPELETE = 12;
    public static final int COMPLETE_PERCENTAGE = 100;
    
    public static final int EXCEPTION_TYPE_NO_SPACE = 0;
    
    private int operationFlag;  //identify the current operation flag 
    private int percentage;  //the operation progress
    private String fileName;  //the current operating file name
    private String count;   //for example, the one of N files
    private Result result;

    
    
    public ResultInfo() {
    }
    
    /**
     * This is the only constructor that sets result. It leaves operationFlag at 0, which matches
     * none of the flag constants.
     */
    public ResultInfo(int percentage, String fileName, String count ,Result result ) {
        super();
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count; 
        this.result = result;
    }


    public ResultInfo(int operationFlag, int percentage, String fileName, String count) {
        super();
        this.operationFlag = operationFlag;
        this.percentage = percentage;
        this.fileName = fileName;
        this.count = count;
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

    /**
     * The Result is not included in the text.
     */
    @Override
    public String toString() {
        return "operationFlag: " + operationFlag + ", fileName: " + fileName
                + ", percentage: " + percentage + ", count: " + count;
    }

    
    
}
