/*
 * Pairs an HTTP status code with the response body text. data stays null when the object is built
 * from the status alone, as doPost does for non-200 replies.
 */
package com.obtatec.filemanager.config;

public class ResponseVo {
    
    public int statusCode;
    public String data;
    
    public ResponseVo(int statusCode) {
        this(statusCode, null);
    }
    
    public ResponseVo(int statusCode, String data) {
        super();
        this.statusCode = statusCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseVo [statusCode=" + statusCode + ", data=" + data + "]";
    }

}
