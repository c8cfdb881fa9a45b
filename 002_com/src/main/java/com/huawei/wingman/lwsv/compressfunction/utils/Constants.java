/*
 * Shared compression constants: the progress polling period and the result enums for compressing,
 * decompressing and encryption checks.
 */
package com.huawei.wingman.lwsv.compressfunction.utils;

public class Constants {
    // ================================File
    // opeation===================================

    public static final int COMPRESS_PERTIME = 50;

    public enum CompressResult {
        Success, FailedReasonIsOther, FailedReasonIsZipFileExist, FailedReasonIsDiskFull
    }

    /**
     * ZipDecompress returns only Success, SourceFileWrong, Other and WrongPassword from this set.
     */
    public enum DeCompressResult {
        Success,
        FailedReasonIsSourceFileWrong,
        FailedReasonIsTargetFileExist,
        FailedReasonIsDiskFull,
        FailedReasonIsOther,
        FailedReasonIsNotSupport,
        FailedReasonIsSourceFileNotExist,
        FailedReasonIsWrongPassword
    }

    public enum EncryptedResult {
        YES, NO, Exception,NotSupport
    }
}
