/*
 * Extracts an unencrypted RAR into destPath with junrar, the same library RarDecompress uses for
 * probing. A callback turns volume progress into a fraction and pairs it with an "n/total" label
 * kept in static state. Each entry's path is checked against destPath, directories are created
 * with mkdirs, and files are streamed through Utils.makeFile. Unlike the encrypted extractor,
 * every RarException is reported as FailedReasonIsOther. Cancellation is checked before each
 * entry, and the static state is reset in finally.
 */
package com.huawei.wingman.lwsv.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.UnrarCallback;
import com.github.junrar.Volume;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;
import com.huawei.wingman.lwsv.compressfunction.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 普通rar文件解压缩.
 */
public class RarUnEncrypted {
    private static final String TAG = "FileManager_RarUnEncrypted";
    /**
     * Static and shared across calls. It is created at the start of unRarFile and nulled in
     * finally, so the callback reads only the label of the current run.
     */
    private static StringBuffer progressCount;
    private static float percent = 0;

    /**
     * 解压缩未加密压缩文件.
     */
    public static Constants.DeCompressResult unRarFile(File sourceFile, String destPath,
                                             final ProgressCallback callback, AsyncTask task) {
        progressCount = new StringBuffer();
        percent = 0;
        Archive archive = null;
        FileOutputStream out = null;
        // 设置Rar解压缩回调接口，更新解压缩进度
        UnrarCallback unrarCallback = new UnrarCallback() {

            @Override
            public void volumeProgressChanged(long current, long total) {
                // Progress is a fraction from 0.0 to 1.0; for example, 512 of 2048 bytes gives
                // 0.25.
                percent = current / (float) total;
                callback.setPercentDone(percent, progressCount.toString());
            }

            @Override
            public boolean isNextVolumeReady(Volume arg0) {
                // Returning false means no further volume is read beyond the given file.
                return false;
            }
        };
        try {
            // Opened without a password, so encrypted entries are not expected on this path.
            archive = new Archive(sourceFile, unrarCallback);

            // An unreadable header is reported as a wrong source file, before any folder is
            // created.
            if (archive.getMainHeader() == null) {
                Log.e(TAG, "archive.getMainHeader() is null");
                return Constants.DeCompressResult.FailedReasonIsSourceFileWrong;
            }

            File destFile = new File(destPath);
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
                // The label is 1-based from lastIndexOf, so the first of four entries reads "1/4";
                // it is set before the path check, so a skipped entry still counts.
                progressCount.delete(0, progressCount.length());
                progressCount.append(++count).append("/").append(list.size());

                if (!isInsideDestPath(destPath, filename)) {
                    Log.e(TAG, "entry outside destPath, skipped.");
                    continue;
                }

                if (fh.isDirectory()) {// 若是目录
                    // Backslashes in directory names become the platform separator. mkdirs also
                    // creates missing parents, so nested directory entries work in any order.
                    filename = filename.replaceAll("\\\\", File.separator);// 目录转换
                    File unDirectory = new File(destPath + File.separator + filename);
                    boolean mkdirs = unDirectory.mkdirs();
                    Log.d(TAG, "unRarFile-mkdirs: " + mkdirs);
                    callback.setPercentDone(percent, progressCount.toString());
                } else {
                    File unFile = Utils.makeFile(destPath, filename);
                    // Each stream is closed right after its entry is written; the finally block
                    // closes the one left open if extraction throws.
                    out = new FileOutputStream(unFile);
                    archive.extractFile(fh, out);
                    out.flush();
                    out.close();
                }
            }
        } catch (RarException e) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (FileNotFoundException e1) {
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e1.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (IOException e2) {
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e2.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } catch (Exception e1){
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e1.toString());
            return Constants.DeCompressResult.FailedReasonIsOther;
        } finally {
            // 关闭流
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // The return inside this finally block replaces any earlier result, so a failed close
            // turns even a completed extraction into FailedReasonIsOther.
            if (archive != null) {
                try {
                    archive.close();
                    archive = null;
                } catch (Exception e2) {
                    Log.e(TAG, "unRarFile()-->e5:" + e2.toString());
                    return Constants.DeCompressResult.FailedReasonIsOther;
                }
            }
            // Resetting the shared label and fraction keeps the next call from starting with this
            // run's values.
            progressCount = null;
            percent = 0;
        }
        return Constants.DeCompressResult.Success;
    }

    /**
     * 判断压缩文件条目解压后的路径是否位于目标目录内.
     */
    private static boolean isInsideDestPath(String destPath, String name) throws IOException {
        // The canonical entry path must equal destPath or lie under destPath plus a separator.
        // With destPath "/sd/out", an entry "..\y" resolves to "/sd/y" and is skipped.
        String dest = new File(destPath).getCanonicalPath();
        String target = new File(destPath + File.separator
                + name.replace('\\', File.separatorChar)).getCanonicalPath();
        return target.equals(dest) || target.startsWith(dest.endsWith(File.separator) ? dest : dest + File.separator);
    }

    /**
     * 按照Rar中压缩文件的名字编码来获取.
     */
    private static String getFileName(FileHeader fh) {
        String fileNameString = null;
        // Headers flagged as Unicode use the wide-character name; all others use the plain name
        // string.
        if (fh.isFileHeader() && fh.isUnicode()) {
            fileNameString = fh.getFileNameW();
        } else {
            fileNameString = fh.getFileNameString();
        }
        return fileNameString;
    }
}
