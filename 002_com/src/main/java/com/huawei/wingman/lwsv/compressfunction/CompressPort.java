/*
 * Routes archive work by file extension. The encryption probe and extraction choose the RAR or ZIP
 * handler from a case-insensitive ".rar" or ".zip" suffix, while compression always goes to the
 * ZIP compressor. Extraction first checks that the source exists. It then builds a target folder
 * inside destPath, named after the archive without its extension, and stops if that folder already
 * exists. Next it gives a new decompressor the progress callback and the task, and deletes the
 * target folder when the result is anything but Success. Every outcome comes back as a Constants
 * enum value rather than as an exception.
 */
package com.huawei.wingman.lwsv.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import com.huawei.wingman.lwsv.compressfunction.compress.ZipCompress;
import com.huawei.wingman.lwsv.compressfunction.decompress.RarDecompress;
import com.huawei.wingman.lwsv.compressfunction.decompress.ZipDecompress;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;
import com.huawei.wingman.lwsv.compressfunction.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 压缩与解压入口(Rar解压\Zip压缩\Zip解压).
 */
public class CompressPort {
    private static final String TAG = "FileManager_CompressPort";

    /**
     * 判断rar文件或zip文件是否需要密码.
     */
    public static Constants.EncryptedResult isEncrypted(String sourceDir) {
        // The whole path is lowercased before the suffix test, so "A.RAR" and "a.Rar" both go to
        // the RAR probe. A name ending in neither suffix falls through to NotSupport without
        // touching the disk.
        if (sourceDir.toLowerCase().endsWith(".rar")) {
            return RarDecompress.isEncrypted(new File(sourceDir));
        } else if (sourceDir.toLowerCase().endsWith(".zip")) {
            return ZipDecompress.isEncrypted(new File(sourceDir));
        }
        // 不是rar或者zip的文件，不支持此格式
        return Constants.EncryptedResult.NotSupport;

    }

    /**
     * 解压rar或者zip文件.
     */
    public static Constants.DeCompressResult deCompressFile(String sourceDir, String destPath,
                                                            String password, ProgressCallback callback, AsyncTask task) {
        File sourceFile = new File(sourceDir);
        // Existence is checked before the suffix, so a missing file reports
        // FailedReasonIsSourceFileNotExist even when its extension is unsupported.
        if (!sourceFile.exists()) {
            Log.d(TAG, "要解压的文件不存在！");
            return Constants.DeCompressResult.FailedReasonIsSourceFileNotExist;
        }
        if (sourceDir.toLowerCase().endsWith(".rar")) {
            return excrateRarFile(sourceFile, destPath, password, callback, task);
        } else if (sourceDir.toLowerCase().endsWith(".zip")) {
            return excrateZipFile(sourceFile, destPath, password, callback, task);
        } else {
            // 不是rar或者zip的文件，不支持此格式
            Log.d(TAG, "文件格式不支持！");
            return Constants.DeCompressResult.FailedReasonIsNotSupport;
        }
    }

    /**
     * 解压rar文件
     */
    private static Constants.DeCompressResult excrateRarFile(File sourceFile, String destPath,
                                                             String password, ProgressCallback callback, AsyncTask task) {
        // 如果解压到同名目录下，则目录名是rar名字去掉.rar
        final String finalDestPath = getFinalDestPath(sourceFile, destPath);

        // The target folder must not exist yet. Stopping here keeps earlier files from being mixed
        // with this extraction, or removed by the cleanup below when this run fails.
        File finalDest = new File(finalDestPath);
        if (finalDest.exists()) {
            Log.d(TAG, "解压后的文件名存在");
            // 文件名存在冲突
            return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
        }
        RarDecompress rar = new RarDecompress();
        rar.setProgressCallback(callback);
        Constants.DeCompressResult rarResult = rar.decompress(sourceFile, password, finalDestPath, task);
        Log.d(TAG, "解压rar文件结果：" + rarResult);
        // Any result other than Success removes the partial output folder, including a cancelled
        // run, which the extractors report as FailedReasonIsOther.
        if (rarResult != Constants.DeCompressResult.Success) {
            // 如果解压失败，则删除所有解压的东西
            Utils.deleteFailedFile(finalDestPath);
        }

        return rarResult;
    }

    /**
     * 解压zip文件
     */
    private static Constants.DeCompressResult excrateZipFile(File sourceFile, String destPath,
                                                             String password, ProgressCallback callback, AsyncTask task) {
        // 如果解压到同名目录下，则目录名是zip名字去掉.zip
        final String finalDestPath = getFinalDestPath(sourceFile, destPath);
        Log.d(TAG, "excrateZipFile-->finalDestPath: " + finalDestPath);

        File finalDest = new File(finalDestPath);
        // Same conflict rule as the RAR branch, but this branch returns without logging.
        if (finalDest.exists()) {
            // 文件名存在冲突
            return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
        }
        ZipDecompress zipDec = new ZipDecompress();
        zipDec.setProgressCallback(callback);
        Constants.DeCompressResult zipResult = zipDec.decompress(sourceFile, password, finalDestPath, task);
        Log.d(TAG, "解压zip文件结果：" + zipResult);
        if (zipResult != Constants.DeCompressResult.Success) {
            // 如果解压失败，则删除所有解压的东西
            Utils.deleteFailedFile(finalDestPath);
        }

        return zipResult;
    }

    /**
     * 获取最终存储解压文件路径.
     */
    private static String getFinalDestPath(File sourceFile, String destPath) {
        // 如果解压到同名目录下，则目录名是rar\zip名字去掉.rar\.zip
        String rarFileName = sourceFile.getName();
        // The test is "> 0", not ">= 0", so a name whose only dot is its first character keeps its
        // full name: ".zip" gives destPath/.zip. Only the last extension is cut, so
        // "photos.tar.zip" under "/sd/Download" gives "/sd/Download/photos.tar".
        if (rarFileName.lastIndexOf(".") > 0) {
            rarFileName = rarFileName.substring(0, rarFileName.lastIndexOf("."));
        }

        return destPath + File.separator + rarFileName;
    }


    /**
     * 支持zip文件的压缩.
     *
     * @param srcPathList       原文件的路径
     * @param compressFilename  压缩后名字
     * @param destPath          压缩后的存储目录
     */
    public static Constants.CompressResult compressFile(List<String> srcPathList,
                                                        String compressFilename, String destPath, ProgressCallback callback, AsyncTask task) {
        Constants.CompressResult result;
        ZipCompress com1;
        // A new compressor is built for each call, so the callback set here applies only to this
        // compression. The four-argument compress call takes the overload without a password, so
        // the archive is not encrypted.
        com1 = new ZipCompress();
        com1.setProgressCallback(callback);
        result = com1.compress(srcPathList, compressFilename, destPath, task);
        Log.d(TAG, "zip压缩结果：" + result);

        return result;
    }

}
