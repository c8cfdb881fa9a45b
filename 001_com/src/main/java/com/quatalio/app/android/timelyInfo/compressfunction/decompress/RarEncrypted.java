/*
 * Extracts a password-protected RAR archive into a destination directory with the unrar library,
 * entry by entry, and reports progress through a callback. Two static fields hold the entry count
 * text and the volume percentage. Both the library callback and the loop read them and push them
 * to the progress callback, and the finally block resets them. Each entry name is checked against
 * the destination before anything is written, and the task's cancellation flag is checked between
 * entries. Failures become result codes instead of exceptions.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Utils;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.UnrarCallback;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RarEncrypted {
    /**
     * Holds the current entry position as text such as "3/10". The field is static, so all calls
     * share it, and it is set back to null after each extraction.
     */
    private static StringBuffer progressCount = null;
    private static float percent = 0;
    // Log 标签
    private static final String TAG = "FileManager_RarEncrypted";

    /**
     * Uses the wide-character name when the header carries a Unicode name, otherwise the plain
     * string name.
     */
    private static String getFileName(FileHeader fh) {
        String fileName = null;
        if (fh.isFileHeader() && fh.isUnicode()) {
            fileName = fh.getFileNameW();
        } else {
            fileName = fh.getFileNameString();
        }
        return fileName;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * For dir /data/out, "a/b.txt" resolves to /data/out/a/b.txt and passes, while "../x" resolves
     * to /data/x and fails. Adding the trailing separator stops /data/outside from matching
     * /data/out.
     */
    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static Constants.DeCompressResult unRarEncryptedFile(File sourceFile, String destFile, String password, final ProgressCallback callback, AsyncTask task) {
        Constants.DeCompressResult result = Constants.DeCompressResult.Success;
        progressCount = new StringBuffer();
        percent = 0;
        // The library calls volumeProgressChanged while it extracts; isNextVolumeReady returns
        // false, so no further volume is offered.
        UnrarCallback unrarCallback = new UnrarCallback() {
            @Override
            public boolean isNextVolumeReady(File nextVolume) {
                return false;
            }

            @Override
            public void volumeProgressChanged(long current, long total) {
                // Progress within the current volume as a 0.0–1.0 fraction, e.g. 512 of 2048 bytes
                // gives 0.25.
                percent = (float) current / (float) total;
                callback.setPercentDone(percent, progressCount.toString());
            }
        };


        File unDirectory = null; // 解压后的文件或者文件夹
        File unFile = null;
        FileOutputStream os = null;
        Archive archive = null;
        try {

            archive = new Archive(sourceFile, unrarCallback, password, false);
            if (archive.getMainHeader() == null) {
                Log.d(TAG, "archive.getMainHeader() is null");
                return Constants.DeCompressResult.FailedReasonIsSourceFileWrong;
            }
            // Creates the destination and any missing parents. The mkdirs result is only logged,
            // so a failure shows up later when entries are written.
            File destDir = new File(destFile);
            if (!destDir.exists()) {
                boolean mkdirs = destDir.mkdirs();
                Log.d(TAG, "destFile[" + destDir.getAbsolutePath() + "] mkdirs " + mkdirs);
            }
            FileHeader fh = null;
            List<FileHeader> hList = archive.getFileHeaders();
            Iterator<FileHeader> iterator = hList.iterator();

            while (iterator.hasNext()) {
                fh = iterator.next();
                // 判断是否被取消了
                if (task.isCancelled()) {
                    Log.d(TAG, "canceled.");
                    result = Constants.DeCompressResult.FailedReasonIsOther;
                    break;
                }
                String fileName = getFileName(fh);
                // The first entry whose name escapes destDir stops the whole extraction; the
                // IOException is caught below and becomes FailedReasonIsOther.
                if (!isInsideDir(destDir, fileName)) {
                    throw new IOException("Entry is outside of the target dir: " + fileName);
                }
                // lastIndexOf gives the entry's position in the header list, so the third of ten
                // entries produces "3/10".
                int currentIndex = hList.lastIndexOf(fh);
                progressCount.delete(0, progressCount.length());
                progressCount.append(currentIndex + 1).append("/").append(hList.size());
                if (!fh.isDirectory()) { // 验证文件是否为文件夹
                    // The stream is closed right after each entry, so at most the current entry's
                    // stream can still be open when an exception reaches finally.
                    unFile = Utils.makeFile(destFile, fileName);
                    os = new FileOutputStream(unFile);
                    archive.extractFile(fh, os);
                    os.flush();
                    os.close();
                } else {
                    // mkdir creates only the last path component; if the parent is missing it
                    // fails, and the failure is only logged. Directories report progress here
                    // because no bytes are extracted for them.
                    unDirectory = new File(destFile + File.separator + fileName);
                    if (!unDirectory.exists()) {// 创建解压缩后的文件夹
                        boolean mkdir = unDirectory.mkdir();
                        Log.d(TAG, "unDirectory[" + unDirectory.getAbsolutePath() + "] mkdir " + mkdir);
                    }
                    callback.setPercentDone(percent, progressCount.toString());
                }
            }

        } catch (RarException e) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e.toString());
            // This is the only case reported as a wrong password: a CRC error from anywhere in the
            // try block. Every other RarException becomes FailedReasonIsOther.
            if (e.getType() == RarException.RarExceptionType.crcError) {
                result = Constants.DeCompressResult.FailedReasonIsWrongPassword;
            } else {
                result = Constants.DeCompressResult.FailedReasonIsOther;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e.toString());
            result = Constants.DeCompressResult.FailedReasonIsOther;
        } catch (IOException e) {
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e.toString());
            result = Constants.DeCompressResult.FailedReasonIsOther;
        } catch (Exception e) {
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e.toString());
            result = Constants.DeCompressResult.FailedReasonIsOther;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != archive) {
                try {
                    archive.close();
                } catch (IOException e) {
                    Log.e(TAG, "unRarEncryptedFile --> e5:" + e.toString());
                    return Constants.DeCompressResult.FailedReasonIsOther;
                }
            }
            progressCount = null;
            percent = 0;
        }
        return result;
    }

}
