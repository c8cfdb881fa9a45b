/*
 * Extracts a password-protected RAR into destPath with the de.innosystec unrar library. The
 * archive is opened with the password and a callback that turns volume progress into a fraction.
 * Entries are then walked in order, and each one's "n/total" label is written into a static buffer
 * that the callback reads. Directory entries are created as folders and file entries are streamed
 * into files from Utils.makeFile; entries whose resolved path falls outside destPath are skipped.
 * A CRC error maps to a wrong-password result and other failures to FailedReasonIsOther, and the
 * static progress state is reset on entry and again in finally.
 */
package com.huawei.wingman.lwsv.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;
import com.huawei.wingman.lwsv.compressfunction.utils.Utils;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.UnrarCallback;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 加密rar文件的解压缩.
 */
public class RarEncrypted {
    private static final String TAG = "FileManager_RarEncrypted";

    /**
     * Static, and shared by every call. The anonymous callback reads it, so it is created at the
     * start of each extraction and set back to null when that extraction ends.
     */
    private static StringBuffer progressCount;
    /**
     * Last fraction reported by the library. Directory entries send it again because they produce
     * no volume progress of their own.
     */
    private static float percent = 0;

    /**
     * 解压加密rar文件.
     */
    public static Constants.DeCompressResult unRarEncryptedFile(File sourceFile, String destPath, String password,
                                                      final ProgressCallback callback, AsyncTask task) {
        progressCount = new StringBuffer();
        percent = 0;
        Archive archive = null;
        FileOutputStream out = null;
        // 设置Rar解压缩回调接口
        UnrarCallback unrarCallback = new UnrarCallback() {

            @Override
            public void volumeProgressChanged(long current, long total) {
                // Progress is a 0.0–1.0 fraction. A total of 0 gives NaN or Infinity through float
                // division, not an exception.
                percent = current / (float) total;
                callback.setPercentDone(percent, progressCount.toString());
            }

            @Override
            public boolean isNextVolumeReady(File arg0) {
                // Returning false tells the library that no further volume is ready, so only the
                // given file is read.
                return false;
            }
        };
        try {
            archive = new Archive(sourceFile, unrarCallback, password, false);
            // A missing main header means the file could not be read as a RAR, and it is reported
            // as a wrong source file.
            if (archive.getMainHeader() == null) {
                Log.d(TAG, "archive.getMainHeader() is null");
                return Constants.DeCompressResult.FailedReasonIsSourceFileWrong;
            }
            File destFile = new File(destPath);
            // The folder is created here; CompressPort only checked that it did not exist yet.
            if (!destFile.exists()) {
                boolean isMkdirSuccess = destFile.mkdirs();
                Log.d(TAG, "destFile[" + destFile.getAbsolutePath() + "] mkdirs " + isMkdirSuccess);
            }

            List<FileHeader> list = archive.getFileHeaders();
            for (FileHeader fh : list) {
                if (task.isCancelled()) {
                    Log.d(TAG, "canceled.");
                    return Constants.DeCompressResult.FailedReasonIsOther;
                }
                String filename = getFileName(fh);
                // 显示该文件解压的百分比
                int count = list.lastIndexOf(fh);
                // The position comes from lastIndexOf on the header list and is made 1-based, so
                // the third of ten entries reads "3/10".
                progressCount.delete(0, progressCount.length());
                progressCount.append(++count).append("/").append(list.size());

                // The label is updated before this check, so a skipped entry still moves the
                // displayed count forward.
                if (!isInsideDestPath(destPath, filename)) {
                    Log.e(TAG, "entry outside destPath, skipped.");
                    continue;
                }

                if (fh.isDirectory()) {// 若是目录
                    File unDirectory = new File(destPath + File.separator + filename);
                    if (!unDirectory.exists()) {
                        // mkdir, not mkdirs: a directory whose parent does not exist yet is not
                        // created here.
                        boolean isMkdirSuccess = unDirectory.mkdir();
                        Log.d(TAG, "unDirectory[" + unDirectory.getAbsolutePath() + "] mkdir " + isMkdirSuccess);
                    }
                    callback.setPercentDone(percent, progressCount.toString());
                } else {
                    File unFile = Utils.makeFile(destPath, filename);

                    // Each file gets its own stream, closed right after extraction. The finally
                    // block also closes whichever stream was open when an exception struck.
                    out = new FileOutputStream(unFile);
                    archive.extractFile(fh, out);
                    out.flush();
                    out.close();
                }
            }
        } catch (RarException e) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e.toString());
            // For encrypted data, a CRC mismatch is taken as the sign of a wrong password; every
            // other library error counts as a generic failure.
            if (e.getType() == RarException.RarExceptionType.crcError) {
                return Constants.DeCompressResult.FailedReasonIsWrongPassword;
            }
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e1.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (IOException e2) {
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e2.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (Exception e1) {
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e1.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // The return inside this finally block replaces any earlier result, so a failed close
            // yields FailedReasonIsOther even after cancellation or success.
            if (archive != null) {
                try {
                    archive.close();
                    archive = null;
                } catch (IOException e2) {
                    Log.e(TAG, "unRarEncryptedFile --> e5:" + e2.toString());
                    return Constants.DeCompressResult.FailedReasonIsOther;
                }
            }
            // Clearing the shared state here means the next extraction never starts with this
            // run's label or fraction.
            progressCount = null;
            percent = 0;
        }
        return Constants.DeCompressResult.Success;
    }

    /**
     * 判断压缩文件条目解压后的路径是否位于目标目录内.
     */
    private static boolean isInsideDestPath(String destPath, String name) throws IOException {
        // Both paths are made canonical, so ".." and symbolic links are resolved before the
        // comparison. With destPath "/sd/out", "docs\a.txt" becomes "/sd/out/docs/a.txt" and
        // passes, while "..\x.txt" becomes "/sd/x.txt" and is rejected. Adding the separator stops
        // "/sd/outer/x" from matching "/sd/out".
        String dest = new File(destPath).getCanonicalPath();
        String target = new File(destPath + File.separator
                + name.replace('\\', File.separatorChar)).getCanonicalPath();
        return target.equals(dest) || target.startsWith(dest.endsWith(File.separator) ? dest : dest + File.separator);
    }

    /**
     * 获取压缩包中每个压缩文件名字符串.
     */
    private static String getFileName(FileHeader fh) {
        String fileNameString = null;
        // Headers flagged as Unicode carry a wide-character name; all others use the plain name
        // string.
        if (fh.isFileHeader() && fh.isUnicode()) {
            fileNameString = fh.getFileNameW();
        } else {
            fileNameString = fh.getFileNameString();
        }
        return fileNameString;
    }
}
