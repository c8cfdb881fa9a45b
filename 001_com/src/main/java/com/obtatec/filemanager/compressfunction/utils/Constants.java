package com.obtatec.filemanager.compressfunction.utils;

/**
 * Function : Define the variable of common public
 * 
 */
public class Constants {
/** 
 * Zip压缩相关方法需要的常量
 * */
	// Compress files each at a time
	public static final int COMPRESS_PERTIME = 50;

	// Enum compress result of when compress finished.
	public static enum CompressResult {
		/**
		 * Result of a finished compress; only Success means the archive was written, and each
		 * failure constant names a distinct cause for the caller to report.
		 */
		Success, FailedReasonIsOther, FailedReasonIsZipFileExist, FailedReasonIsDiskFull
	};

	// Enum result when deCompress finished.
	public static enum DeCompressResult {
		Success, FailedReasonIsSourceFileWrong, FailedReasonIsTargetFileExist, FailedReasonIsDiskFull, 
		FailedReasonIsOther,FailedReasonIsNotSupport,FailedReasonIsSourceFileNotExist,FailedReasonIsWrongPassword
	};
	
	
	// Enum result when check ZipFile IsEncrypted.
	public static enum EncryptedResult {
		YES, NO, Exception, NotSupport
	};
}
