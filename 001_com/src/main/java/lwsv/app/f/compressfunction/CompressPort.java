/*
 * Entry point for archive work. Compression always produces a zip via ZipCompress, while
 * extraction picks RarDecompress or ZipDecompress by the path's extension, ignoring case.
 * Extraction writes into a new folder named after the archive under the chosen directory and
 * refuses to run if that folder exists. It hands the folder to Utils.deleteFailedFile whenever the
 * result is not Success. The caller's ProgressCallback and AsyncTask go straight to the worker
 * classes.
 */
package lwsv.app.f.compressfunction;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.List;

import lwsv.app.f.compressfunction.compress.ZipCompress;
import lwsv.app.f.compressfunction.decompress.RarDecompress;
import lwsv.app.f.compressfunction.decompress.ZipDecompress;
import lwsv.app.f.compressfunction.utils.Constants;
import lwsv.app.f.compressfunction.utils.Utils;

public class CompressPort {
    private static final String TAG = "FileManager_CompressPort";

    /**
     * Uses the overload without a password, so the archive is never encrypted; ZipCompress appends
     * the .zip suffix to fileName.
     */
    public static Constants.CompressResult compressFile(List<String> listFilePath, String fileName, String compressDirPath, ProgressCallback callback, AsyncTask task) {

        ZipCompress zipCompress = new ZipCompress();
        zipCompress.setProgressCallback(callback);
        Constants.CompressResult result = zipCompress.compress(listFilePath, fileName, compressDirPath, task);
        Log.d(TAG, "zip压缩结果：" + result);
        return result;
    }


    public static Constants.DeCompressResult deCompressFile(String compressFilePath, String destDir, String password, ProgressCallback callback, AsyncTask task) {

        File compressFile = new File(compressFilePath);
        // Checked before the extension, so a missing file reports FailedReasonIsSourceFileNotExist
        // even for an unsupported type.
        if (!compressFile.exists()) {
            Log.d(TAG, "要解压的文件不存在！");
            return Constants.DeCompressResult.FailedReasonIsSourceFileNotExist;
        }
        if (compressFilePath.toLowerCase().endsWith(".rar")) {
            return excrateRarFile(compressFile, destDir, password, callback, task);
        } else if (compressFilePath.toLowerCase().endsWith(".zip")) {
            return excrateZipFile(compressFile, destDir, password, callback, task);
        } else {
            Log.d(TAG, "文件格式不支持！");
            return Constants.DeCompressResult.FailedReasonIsNotSupport;
        }
    }

    private static Constants.DeCompressResult excrateRarFile(File rarFile, String destDir, String password, ProgressCallback callback, AsyncTask task) {
        String destDirFinalPath = getFinalDestPath(rarFile, destDir);
        File destDirFile = new File(destDirFinalPath);
        // Refusing an existing folder keeps the cleanup below from deleting anything that was
        // there before this call.
        if (destDirFile.exists()) {
            Log.d(TAG, "解压后的文件名存在");
            return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
        }

        RarDecompress rarDecompress = new RarDecompress();
        rarDecompress.setProgressCallback(callback);
        Constants.DeCompressResult result = rarDecompress.decompress(rarFile, password, destDirFinalPath, task);
        Log.d(TAG, "解压rar文件结果：" + result);
        // Any result other than Success hands the new folder to Utils.deleteFailedFile.
        if (result != Constants.DeCompressResult.Success) {
            Utils.deleteFailedFile(destDirFinalPath);
        }
        return result;
    }

    private static Constants.DeCompressResult excrateZipFile(File zipFile, String destDir, String password, ProgressCallback callback, AsyncTask task) {
        String destDirFinalPath = getFinalDestPath(zipFile, destDir);
        Log.d(TAG, "excrateZipFile-->finalDestPath: " + destDirFinalPath);
        File destDirFile = new File(destDirFinalPath);
        // Same rule as the rar path, but without a log line.
        if (destDirFile.exists()) {
            return Constants.DeCompressResult.FailedReasonIsTargetFileExist;
        }

        ZipDecompress rarDecompress = new ZipDecompress();
        rarDecompress.setProgressCallback(callback);
        Constants.DeCompressResult result = rarDecompress.decompress(zipFile, password, destDirFinalPath, task);
        Log.d(TAG, "解压zip文件结果：" + result);
        if (result != Constants.DeCompressResult.Success) {
            Utils.deleteFailedFile(destDirFinalPath);
        }
        return result;
    }

    private static String getFinalDestPath(File compressFile, String destDir) {
        String srcFileName = compressFile.getName();
        // Drops only the last extension and keeps a name whose only dot is its first character.
        // "/sd/a/photos.zip" with destDir "/sd/out" gives "/sd/out/photos", "b.tar.rar" gives
        // "b.tar", and ".zip" stays ".zip".
        if (srcFileName.lastIndexOf(".") > 0) {
            srcFileName = srcFileName.substring(0, srcFileName.lastIndexOf("."));
        }
        return destDir + File.separator + srcFileName;
    }


    /**
     * Dispatches on the same case-insensitive extension test as extraction; other types return
     * NotSupport without opening the file.
     */
    public static Constants.EncryptedResult isEncrypted(String filePath) {
        if (filePath.toLowerCase().endsWith(".rar")) {
            return RarDecompress.isEncrypted(new File(filePath));
        } else if (filePath.toLowerCase().endsWith(".zip")) {
            return ZipDecompress.isEncrypted(new File(filePath));
        } else {
            return Constants.EncryptedResult.NotSupport;
        }
    }
}
