/*
 * Reads rar archives with junrar. isEncrypted opens the archive to test its first entry.
 * decompress delegates to RarUnEncrypted or RarEncrypted depending on whether a password was
 * supplied, passing along the stored callback.
 */
package lwsv.app.f.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;

import lwsv.app.f.compressfunction.ProgressCallback;
import lwsv.app.f.compressfunction.utils.Constants;

public class RarDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_RarDecompress";
    private ProgressCallback mProgressCallback;

    public static Constants.EncryptedResult isEncrypted(File rarFile) {
        Archive archive = null;
        try {
            archive = new Archive(rarFile);
            // A missing main header is treated as unreadable and reported as Exception.
            if (archive.getMainHeader() == null){
                Log.d(TAG, "archive.getMainHeader() is null");
                return Constants.EncryptedResult.Exception;
            }

            FileHeader fileHeader = archive.nextFileHeader();
            // Only the first file header is inspected; an archive with no entries, or whose first
            // entry is unencrypted, reports NO.
            if (fileHeader != null && fileHeader.isEncrypted()) {
                Log.d(TAG, "isEncrypted() --> yes");
                return Constants.EncryptedResult.YES;
            }
        } catch (Exception e) {
            Log.e(TAG, "isEncrypted() --> e1:" + e.toString());
            return Constants.EncryptedResult.Exception;
        } finally {
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    Log.e(TAG, "isEncrypted()--> e2:" + e.toString());
                    // This return in finally replaces any earlier result, so a close failure turns
                    // even YES into Exception.
                    return Constants.EncryptedResult.Exception;
                }
            }
        }

        Log.d(TAG, "isEncrypted() --> no");
        return Constants.EncryptedResult.NO;
    }

    @Override
    public Constants.DeCompressResult decompress(File compressFile, String password, String destDir, AsyncTask task) {
        // An empty password counts as none. The callback is still null if setProgressCallback was
        // never called.
        if (password == null || password.equals("")) {
            return RarUnEncrypted.unRarFile(compressFile, destDir, mProgressCallback, task);
        } else {
            return RarEncrypted.unRarEncryptedFile(compressFile, destDir, password, mProgressCallback, task);
        }
    }

    public void setProgressCallback(ProgressCallback progressCallback){
        mProgressCallback = progressCallback;
    }
}
