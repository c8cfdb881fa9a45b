/*
 * Extracts RAR archives by choosing one of two static extractors according to whether a password
 * was supplied, and passes each one a progress callback that the caller sets beforehand through
 * the setter. It also checks whether a RAR file is encrypted. That check opens the archive with
 * the junrar library, reads only the first file header and closes the archive afterward.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;

import java.io.File;

public class RarDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_RarDecompress";
    /**
     * Kept until decompress runs and then handed unchanged to whichever extractor is chosen; it
     * stays null if setProgressCallback was never called.
     */
    private ProgressCallback mProgressCallback;

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public Constants.DeCompressResult decompress(File sourceFile, String password, String destFile, AsyncTask task) {
        Constants.DeCompressResult result;
        // Null and the empty string both go to the unencrypted extractor; any other string, even
        // whitespace, goes to the password extractor.
        if (password == null || password.equals("")) { // no password
            result = RarUnEncrypted.unRarFile(sourceFile, destFile, mProgressCallback, task);
        } else { // exist password
            result = RarEncrypted.unRarEncryptedFile(sourceFile, destFile, password, mProgressCallback, task);
        }
        return result;
    }

    /**
     * Returns YES only when the archive's first file header is flagged encrypted. An archive with
     * no entries yields NO, and a missing main header or any exception yields Exception.
     */
    public static Constants.EncryptedResult isEncrypted(File sourceFile) {
        Constants.EncryptedResult result = Constants.EncryptedResult.NO;
        Archive archive = null;
        try {
            archive = new Archive(sourceFile);
            if (archive.getMainHeader() == null) {
                Log.d(TAG, "archive.getMainHeader() is null");
                result = Constants.EncryptedResult.Exception;
                return result;
            }
            FileHeader fh = null;
            fh = archive.nextFileHeader();
            if (fh != null && fh.isEncrypted()) {
                Log.d(TAG, "isEncrypted() --> yes");
                result = Constants.EncryptedResult.YES;
            } else {
                Log.d(TAG, "isEncrypted() --> no");
                result = Constants.EncryptedResult.NO;
            }
        } catch (Exception e1) {
            Log.e(TAG, "isEncrypted() --> e1:" + e1.toString());
            result = Constants.EncryptedResult.Exception;
        } finally { // very important
            if (null != archive) {
                try {
                    archive.close();
                } catch (Exception e2) {
                    Log.e(TAG, "isEncrypted()--> e2:" + e2.toString());
                    result = Constants.EncryptedResult.Exception;
                }
            }
        }
        return result;
    }
}
