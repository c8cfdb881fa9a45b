/*
 * Progress and outcome record passed to SecretCallback for delete, encrypt and decrypt work. Flag
 * codes are grouped by tens: 10s for delete, 20s for encrypt and 30s for decrypt, with success,
 * fail and complete in that order in each group.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import com.vivo.wingman.lwsv.model.Result;

public class ResultInfo {

	/** 进行删除操作 */
	public static final int FLAG_DELETE_SUCCESS = 10;

	/** 删除失败 */
	public static final int FLAG_DELETE_FAIL = 11;

	/** 删除操作完成 */
	public static final int FLAG_DELETE_COMPELETE = 12;

	/** 进行加密操作 */
	public static final int FLAG_ENCRYPT_SUCCESS = 20;

	/** 加密失败 */
	public static final int FLAG_ENCRYPT_FAIL = 21;

	/** 加密操作完成 */
	public static final int FLAG_ENCRYPT_COMPELETE = 22;

	/**
	 * In-progress code for encryption, following the encrypt complete code.
	 */
	public static final int FLAG_ENCRYPTING = 23;

	/** 进行解密操作 */
	public static final int FLAG_DECRYPT_SUCCESS = 30;

	/** 解密失败 */
	public static final int FLAG_DECRYPT_FAIL = 31;

	/** 解密操作完成 */
	public static final int FLAG_DECRYPT_COMPELETE = 32;

	/** 进行解密中 */
	public static final int FLAG_DECRYPTINT = 33;

	/** 进度信息 100%时表示完成 */
	public static final int COMPLETE_PERCENTAGE = 100;

	/** 加密异常类型 : 空间不足 */
	public static final int EXCEPTION_TYPE_NO_SPACE = 0;

	private int operationFlag;

	/**
	 * DeleteAsyncTask fills this with integer division, so fractions are truncated.
	 */
	private int percentage;

	private String fileName;

	/**
	 * Position text such as "2/5", the current top-level item over the total, as DeleteAsyncTask
	 * builds it.
	 */
	private String count;

	private Result result;

	public ResultInfo() {

	}

	public ResultInfo(int operationFlag, int percentage, String fileName, String count) {
		this.operationFlag = operationFlag;
		this.percentage = percentage;
		this.fileName = fileName;
		this.count = count;
	}

	/**
	 * Leaves operationFlag at 0, which matches no FLAG_ constant, so setOperationFlag is needed if
	 * a flag is wanted.
	 */
	public ResultInfo(int percentage, String fileName, String count, Result result) {
		this.percentage = percentage;
		this.fileName = fileName;
		this.count = count;
		this.result = result;
	}

	public int getOperationFlag() {
		return operationFlag;
	}

	public void setOperationFlag(int operationFlag) {
		this.operationFlag = operationFlag;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// The Result object is left out of this text.
		StringBuilder builder = new StringBuilder();
		builder.append("operationFlag: ").append(operationFlag).append(", fileName: ")
				.append(fileName).append(", percentage: ").append(percentage).append(", count: ")
				.append(count);
		return builder.toString();
	}
}
