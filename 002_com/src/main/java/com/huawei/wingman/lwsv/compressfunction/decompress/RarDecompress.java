/*
 * Entry point for RAR extraction and for probing whether a RAR needs a password. decompress picks
 * the encrypted or the unencrypted extractor by whether a non-empty password was given, and passes
 * along the callback set beforehand. isEncrypted opens the archive with junrar, looks only at the
 * first file header, and always closes the archive before returning.
 */
package com.huawei.wingman.lwsv.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;

import java.io.File;

/**
 * rar解压支持.
 */
public class RarDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_RarDecompress";

    private ProgressCallback mProgressCallback;

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public Constants.DeCompressResult decompress(File sourceFile, String password, String destPath, AsyncTask task) {
        // The choice depends only on the caller's password, not on the archive itself; an empty
        // string counts as no password.
        if (password != null && !password.equals("")) {
            return RarEncrypted.unRarEncryptedFile(sourceFile, destPath, password, mProgressCallback, task);
        } else {
            return RarUnEncrypted.unRarFile(sourceFile, destPath, mProgressCallback, task);
        }
    }

    /**
     * 判断压缩文件是否加密.
     */
    public static Constants.EncryptedResult isEncrypted(File rarFile) {
        Archive archive = null;
        try {
            archive = new Archive(rarFile);
            if (archive.getMainHeader() == null) {
                Log.d(TAG, "archive.getMainHeader() is null");
                return Constants.EncryptedResult.Exception;
            }

            // Only the first entry is checked. An archive with no entries, or with an unencrypted
            // first entry, yields NO.
            FileHeader fh = archive.nextFileHeader();
            if ((fh != null) && fh.isEncrypted()) {
                Log.d(TAG, "isEncrypted() --> yes");
                return Constants.EncryptedResult.YES;
            }

        } catch (Exception e) {
            Log.e(TAG, "isEncrypted() --> e1:" + e.toString());
            return Constants.EncryptedResult.Exception;
        } finally {
            // A return inside finally replaces any earlier result, so a failed close reports
            // Exception even after YES was chosen.
            if (archive != null) {
                try {
                    archive.close();
                    archive = null;
                } catch (Exception e2) {
                    Log.e(TAG, "isEncrypted()--> e2:" + e2.toString());
                    return Constants.EncryptedResult.Exception;
                }
            }
        }
        Log.d(TAG, "isEncrypted() --> no");
        return Constants.EncryptedResult.NO;
    }
}
