/*
 * Carries one progress or result report for delete, encrypt and decrypt operations: an operation
 * flag, a percentage, a file name, a position string and an optional Result. The flag constants
 * are grouped by tens, with 1x for delete, 2x for encrypt and 3x for decrypt, and hold success,
 * fail, complete and in-progress values. DeleteAsyncTask publishes instances built with the
 * four-argument constructor.
 */
package lwsv.app.f.privatespace.crypt;

import lwsv.app.f.model.Result;

public class ResultInfo {
    public static final int FLAG_ENCRYPT_SUCCESS = 20;
    public static final int FLAG_ENCRYPT_COMPELETE = 22;
    public static final int FLAG_ENCRYPT_FAIL = 21;
    public static final int FLAG_ENCRYPTING = 23;

    public static final int FLAG_DELETE_COMPELETE = 12;

    public static final int FLAG_DECRYPT_SUCCESS = 30;
    public static final int FLAG_DECRYPT_FAIL = 31;
    public static final int FLAG_DECRYPT_COMPELETE = 32;
    public static final int FLAG_DECRYPTINT = 33;
    public static final int EXCEPTION_TYPE_NO_SPACE = 0;
    /**
     * Scale for percentages: DeleteAsyncTask computes visited * COMPLETE_PERCENTAGE / total, so
     * its values run from 0 to 100.
     */
    public static final int COMPLETE_PERCENTAGE = 100;

    public static final int FLAG_DELETE_FAIL = 11;
    public static final int FLAG_DELETE_SUCCESS = 10;
    private int operationFlag;
    private String fileName;
    private int percentage;
    /**
     * Position text such as "2/5" rather than a number.
     */
    private String count;
    private Result result;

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

    /**
     * Leaves out the Result field.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("operationFlag: ");
        builder.append(this.operationFlag);
        builder.append(", fileName: ");
        builder.append(this.fileName);
        builder.append(", percentage: ");
        builder.append(this.percentage);
        builder.append(", count: ");
        builder.append(this.count);

        return builder.toString();
    }

    /**
     * Leaves operationFlag at 0, so a report built this way carries no operation flag.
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
}
