/*
 * A checked exception that carries an int failure category, one of the constants below, beside the
 * usual message or cause.
 */
package com.vivo.wingman.lwsv.network;

public class NetException extends Exception {

	public static final int NETWORK_ERROR = 1; // 网络不可用
	public static final int NETWORK_TIMEOUT_ERROR = 2; // 网络超时
	public static final int NETWORK_IO_ERROR = 3;
	public static final int NETWORK_BAD_REQUEST_CODE = 4;
	
	public static final int JSON_ERROR = 5;
	
	/**
	 * The default of 0 matches no constant. Each constructor stores the given code without
	 * checking it.
	 */
	private int mExceptType = 0;

	public NetException(int exceptType) {
		super();
		this.mExceptType = exceptType;
	}

	public NetException(int exceptType, String detailMessage) {
		super(detailMessage);
		this.mExceptType = exceptType;
	}

	public NetException(int exceptType, Throwable throwable) {
		super(throwable);
		this.mExceptType = exceptType;
	}

	public int getExceptType() {
		return mExceptType;
	}

}
