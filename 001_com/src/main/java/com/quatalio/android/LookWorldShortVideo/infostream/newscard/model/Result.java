/*
 * Models an outcome as a string code, with shared constants for success, exception, no network, no
 * data and CPU error; the HTTP error subclass also carries the HTTP status.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.model;

public class Result {
    public static final String CodeSuccess = "1";
    public static final String CodeException = "-1";
    public static final String CodeNoNet = "-2";
    public static final String CodeNoData = "-3";
    public static final String CodeHttpError = "-4";
    public static final String CodeCpuError = "-5";

    /**
     * There is no shared HTTP error instance, since each ResultHttpError holds its own status
     * code.
     */
    public static final Result Success = new Result(CodeSuccess);
    public static final Result Exception = new Result(CodeException);
    public static final Result No_net = new Result(CodeNoNet);
    public static final Result No_Data = new Result(CodeNoData);
    public static final Result CpuError = new Result(CodeCpuError);


    private String code;

    public Result(String code) {
        this.code = code;
    }

    /**
     * Stores the int as its decimal string, so new Result(-4) gets code "-4", the same as
     * CodeHttpError.
     */
    public Result(int code) {
        this.code = String.valueOf(code);
    }

    public static class ResultHttpError extends Result {
        private int httpErrCode;

        public ResultHttpError(int code, int httpCode) {
            super(code);
            this.httpErrCode = httpCode;
        }

        public ResultHttpError(String code, int httpCode) {
            super(code);
            this.httpErrCode = httpCode;
        }

        public int getHttpErrCode() {
            return httpErrCode;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Prints only the code, so a ResultHttpError's HTTP status does not appear.
     */
    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                '}';
    }
}
