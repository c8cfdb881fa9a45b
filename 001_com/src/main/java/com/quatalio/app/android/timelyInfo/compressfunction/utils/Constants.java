/*
 * Groups a shared integer constant with three enums naming the outcomes of an encryption check, a
 * decompression and a compression, so callers compare results by enum value.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.utils;

public class Constants {
	
	public static final int COMPRESS_PERTIME = 50;
	
	public enum  EncryptedResult {
		YES,
		NO,
		Exception,
		NotSupport
	}
	
	public enum DeCompressResult {
		Success,
		FailedReasonIsSourceFileWrong,
		FailedReasonIsTargetFileExist,
		FailedReasonIsDiskFull,
		FailedReasonIsOther,
		FailedReasonIsNotSupport,
		FailedReasonIsSourceFileNotExist,
	    FailedReasonIsWrongPassword,
	}
	
	public static enum CompressResult {
		
		Success,
		
		FailedReasonIsOther,
		
		FailedReasonIsZipFileExist,
		
		FailedReasonIsDiskFull
	}
}
