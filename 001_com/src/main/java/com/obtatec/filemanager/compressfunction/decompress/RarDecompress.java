/*
 * Routes RAR work to two paths. isEncrypted opens the archive with the junrar library and looks
 * only at the first file header. decompress picks RarUnEncrypted when the password is null or
 * empty and RarEncrypted otherwise, and passes the stored progress callback to either path.
 */
package com.obtatec.filemanager.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants.DeCompressResult;
import com.obtatec.filemanager.compressfunction.utils.Constants.EncryptedResult;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;

public class RarDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_" + RarDecompress.class.getSimpleName();

    /**
     * Stays null until setProgressCallback is called; decompress passes whatever is stored.
     */
    private ProgressCallback mProgressCallback;

    /**
     * Returns Exception when the archive cannot be read or closed. It returns YES only if the
     * first file header is encrypted, and NO when there is no header at all.
     */
    public static EncryptedResult isEncrypted(File rarFile) {
        EncryptedResult result = EncryptedResult.NO;
        Archive archive = null;
        try {
            archive = new Archive(rarFile);
            if(archive.getMainHeader() == null){
                Log.d(TAG, "archive.getMainHeader() is null");
                result = EncryptedResult.Exception;
            } else {
                // Only the first entry is inspected, so an archive whose first entry is plain
                // reports NO even if later entries are encrypted.
                FileHeader fileHeader = archive.nextFileHeader();
                if (fileHeader != null && fileHeader.isEncrypted()) {
                    Log.d(TAG, "isEncrypted() --> yes");
                    result = EncryptedResult.YES;
                } else {
                    Log.d(TAG, "isEncrypted() --> no");
                    result = EncryptedResult.NO;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isEncrypted() --> e1:" + e.toString());
            result = EncryptedResult.Exception;
        } finally {
            try {
                if (archive != null) {
                    archive.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "isEncrypted()--> e2:" + e.toString());
                // A failure to close overrides an earlier YES or NO with Exception.
                result = EncryptedResult.Exception;
            }
        }
        return result;
    }

    @Override
    public DeCompressResult decompress(File sourceFile, String password,
            String destFolder, AsyncTask task) {
        DeCompressResult result = DeCompressResult.FailedReasonIsOther;
        // An empty string counts as no password, the same as null.
        if (password == null || password.equals("")) {
            result = RarUnEncrypted.unRarFile(sourceFile, destFolder, mProgressCallback, task);
        } else {
            result = RarEncrypted.unRarEncryptedFile(sourceFile, destFolder, password, mProgressCallback, task);
        }
        return result;
    }

    /**
     * Call before decompress so progress reaches the caller; the encrypted path calls the callback
     * directly.
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

}
