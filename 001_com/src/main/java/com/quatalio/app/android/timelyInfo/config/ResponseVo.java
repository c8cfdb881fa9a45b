/*
 * Carries an HTTP status code and, when a body was read, its text.
 */
package com.quatalio.app.android.timelyInfo.config;

public class ResponseVo {

	public int statusCode;

	public String data;

	/**
	 * Used when no body was read, so data stays null.
	 */
	public ResponseVo(int code){
		this(code, null);
	}
	
	public ResponseVo(int code, String data) {
		super();
		this.statusCode = code;
		this.data = data;
	}

	@Override
	public String toString() {
		return "ResponseVo [statusCode=" + statusCode + ", data=" + data + "]";
	}

}
