package com.huawei.wingman.lwsv.config;

/**
 * <p>描述： 返回包对象</p>
 *
 */
public class ResponseVo {

	/** 状态码 */
	public int statusCode;

	/** 数据 */
	public String data;

	/**
	 * 包含一个参数的构造器
	 * 
	 * @param statusCode
	 *            状态码
	 */
	public ResponseVo(int statusCode) {
		// data stays null, which toString prints as "null".
		this(statusCode, null);
	}

	/**
	 * 带有两个参数的构造器
	 * 
	 * @param statusCode
	 *            状态码
	 * @param data
	 *            数据
	 */
	public ResponseVo(int statusCode, String data) {
		super();
		this.statusCode = statusCode;
		this.data = data;
	}

	/**
	 * Prints both fields for logging; data may be null.
	 */
	@Override
	public String toString() {
		return "ResponseVo [statusCode=" + statusCode + ", data=" + data + "]";
	}
}
