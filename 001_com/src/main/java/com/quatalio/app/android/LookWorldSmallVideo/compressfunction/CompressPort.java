/*
 * Static entry point for archive work. Compression is always sent to ZipCompress, and
 * decompression is routed by a case-insensitive .rar or .zip extension. Extraction goes into a new
 * folder inside descPath, named after the archive without its last extension. It is refused if
 * that folder already exists, and any non-success result deletes the output folder. The progress
 * callback and AsyncTask are passed straight through so the workers can report progress and check
 * for cancellation.
 */
package com.quatalio.app.android.LookWorldSmallVideo.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.compress.ZipCompress;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.decompress.RarDecompress;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.decompress.ZipDecompress;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Constants.CompressResult;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Constants.DeCompressResult;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Constants.EncryptedResult;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Utils;

import java.io.File;
import java.util.List;

public class CompressPort {
    private static final String TAG = "FileManager_CompressPort";

    /**
     * Uses the four-argument compress, so the archive is written without a password. The
     * ZipCompress result is returned unchanged.
     */
    public static CompressResult compressFile(List<String> filePaths, String newName, String savePath, ProgressCallback mProgressCallback, AsyncTask mAsyncTask) {
        ZipCompress mCompress = new ZipCompress();
        mCompress.setProgressCallback(mProgressCallback);
        CompressResult result = mCompress.compress(filePaths, newName, savePath, mAsyncTask);
        Log.d(TAG, "zip压缩结果：" + result);
        return result;
    }

    public static DeCompressResult deCompressFile(String filePath
            , String descPath
            , String password
            , ProgressCallback mProgressCallback
            , AsyncTask mAsyncTask) {
        // The existence check comes first, so a missing file returns
        // FailedReasonIsSourceFileNotExist whatever its extension.
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "要解压的文件不存在！");
            return DeCompressResult.FailedReasonIsSourceFileNotExist;
        }
        // The path is lowercased before matching, so "A.RAR" is also handled as rar.
        if (filePath.toLowerCase().endsWith(".rar")) {
            return excrateRarFile(file, descPath, password, mProgressCallback, mAsyncTask);
        } else if (filePath.toLowerCase().endsWith(".zip")) {
            return excrateZipFile(file, descPath, password, mProgressCallback, mAsyncTask);
        } else {
            Log.d(TAG, "文件格式不支持！");
            return DeCompressResult.FailedReasonIsNotSupport;
        }
    }

    private static DeCompressResult excrateRarFile(File srcFile, String descPath, String password, ProgressCallback mProgressCallback, AsyncTask mAsyncTask) {
        String finalDestPath = getFinalDestPath(srcFile, descPath);
        File finalDestFile = new File(finalDestPath);
        // Refusing an existing target means the cleanup after a failure can only delete a folder
        // this extraction created, never one the user already had.
        if (finalDestFile.exists()) {
            Log.d(TAG, "解压后的文件名存在");
            return DeCompressResult.FailedReasonIsTargetFileExist;
        }

        RarDecompress mDecompress = new RarDecompress();
        mDecompress.setProgressCallback(mProgressCallback);

        DeCompressResult result = mDecompress.decompress(srcFile, password, finalDestPath, mAsyncTask);
        Log.d(TAG, "解压rar文件结果：" + result);

        // Any result other than Success, including cancellation, removes the partially extracted
        // folder.
        if (result != DeCompressResult.Success) {
            Utils.deleteFailedFile(finalDestPath);
        }
        return result;
    }


    private static DeCompressResult excrateZipFile(File srcFile, String descPath, String password, ProgressCallback mProgressCallback, AsyncTask mAsyncTask) {
        String finalDestPath = getFinalDestPath(srcFile, descPath);
        Log.d(TAG, "excrateZipFile-->finalDestPath: " + finalDestPath);
        File finalDestFile = new File(finalDestPath);
        if (finalDestFile.exists()) {
            return DeCompressResult.FailedReasonIsTargetFileExist;
        }

        ZipDecompress mDecompress = new ZipDecompress();
        mDecompress.setProgressCallback(mProgressCallback);

        DeCompressResult result = mDecompress.decompress(srcFile, password, finalDestPath, mAsyncTask);
        Log.d(TAG, "解压zip文件结果：" + result);

        if (result != DeCompressResult.Success) {
            Utils.deleteFailedFile(finalDestPath);
        }
        return result;
    }

    /**
     * With descPath "/out", "photos.tar.zip" maps to "/out/photos.tar" and "archive" stays
     * "/out/archive". A name whose only dot is its first character, like ".hidden", has
     * lastIndexOf equal to 0 and is kept whole.
     */
    private static String getFinalDestPath(File srcFile, String descPath){
        String srcName = srcFile.getName();
        //对rar文件也同样创建一个文件夹来存放解压后的文件
        String finalDestPath = descPath + File.separator + (srcName.lastIndexOf(".") > 0 ? srcName.substring(0, srcName.lastIndexOf(".")) : srcName) ;

        return finalDestPath;
    }

    /**
     * Uses the same extension routing as deCompressFile but does not check that the file exists.
     * Other extensions return NotSupport.
     */
    public static EncryptedResult isEncrypted(String filePath){
        if (filePath.toLowerCase().endsWith(".rar")) {
            return RarDecompress.isEncrypted(new File(filePath));
        } else if (filePath.toLowerCase().endsWith(".zip")) {
            return ZipDecompress.isEncrypted(new File(filePath));
        }
        return EncryptedResult.NotSupport;
    }
}
