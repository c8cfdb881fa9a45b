/*
 * Extracts every entry of an unencrypted RAR archive into a destination directory with junrar,
 * reporting progress through a ProgressCallback and stopping between entries when the AsyncTask is
 * cancelled. unRarFile opens the archive with an UnrarCallback that turns junrar's byte progress
 * into a 0–1 fraction, then walks the file headers in order. Each entry name comes from
 * getFileName and must pass isInsideDest before anything is written. The percent and the
 * "index/total" text live in static fields that the loop and the callback share; both are reset in
 * finally when the call ends.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.UnrarCallback;
import com.github.junrar.Volume;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RarUnEncrypted {
    private static final String TAG = "FileManager_RarUnEncrypted";
    /**
     * Last fraction reported by junrar; it is reused for directory entries, which write no bytes
     * and so trigger no volume progress.
     */
    private static float percent = 0.0f;
    /**
     * Rebuilt for each entry and set to null in finally, so the callback can only read it while
     * unRarFile is running.
     */
    private static StringBuffer progressCount;

    /**
     * Returns Success after all entries are written, FailedReasonIsSourceFileWrong when there is
     * no main header, and FailedReasonIsOther on cancel, an entry outside destPath or any
     * exception. A failure closing the archive also returns FailedReasonIsOther from finally,
     * which replaces any earlier result.
     */
    public static Constants.DeCompressResult unRarFile(File sourcePath, String destPath, final ProgressCallback callback, AsyncTask asyncTask) {
        progressCount = new StringBuffer();
        Constants.DeCompressResult result;
        Archive rarFile;
        FileOutputStream out;
        List<FileHeader> fileHeaders;
        Constants.DeCompressResult result2;
        percent = 0.0f;
        UnrarCallback unrarCallback = new UnrarCallback() {
            @Override
            public void volumeProgressChanged(long current, long total) {
                // Float division, so 512 of 2048 bytes gives 0.25, and a total of 0 yields NaN or
                // Infinity instead of throwing.
                RarUnEncrypted.percent = ((float) current) / ((float) total);
                callback.setPercentDone(RarUnEncrypted.percent, RarUnEncrypted.progressCount.toString());
            }

            @Override
            public boolean isNextVolumeReady(Volume nextVolume) {
                // Returning false gives junrar no next volume, so only the given file is read.
                return false;
            }
        };
        String entryName;
        FileOutputStream fileOutputStream;
        out = null;
        rarFile = null;
        try {
            rarFile = new Archive(sourcePath, unrarCallback);
            // A null main header means junrar could not read the archive, so nothing is extracted.
            if (rarFile.getMainHeader() == null) {
                Log.e(TAG, "archive.getMainHeader() is null");
                result = Constants.DeCompressResult.FailedReasonIsSourceFileWrong;
                return result;
            }
            File destFile = new File(destPath);
            if (!destFile.exists()) {
                boolean mkdir = destFile.mkdirs();
                Log.d(TAG, "destFile[" + destFile.getAbsolutePath() + "] mkdirs " + mkdir);
            }
            fileHeaders = rarFile.getFileHeaders();
            Iterator<FileHeader> fhIterator = fileHeaders.iterator();
            while (fhIterator.hasNext()) {
                FileHeader fileHeader = fhIterator.next();
                // Checked once per entry, so cancelling stops between files; files already written
                // stay on disk.
                if (asyncTask.isCancelled()) {
                    Log.d(TAG, "canceled.");
                    result = Constants.DeCompressResult.FailedReasonIsOther;
                    return result;
                }
                entryName = getFileName(fileHeader);
                // For destPath /sdcard/out, the entry "..\x.txt" resolves to /sdcard/x.txt and
                // fails. The IOException is caught below and gives FailedReasonIsOther.
                if (!isInsideDest(destPath, entryName)) {
                    throw new IOException("Entry is outside of the target dir: " + entryName);
                }
                // The position in the header list gives the progress text, e.g. the third of 10
                // entries gives "3/10".
                int index = fileHeaders.lastIndexOf(fileHeader);
                progressCount.delete(0, progressCount.length());
                progressCount.append(index + 1);
                progressCount.append("/");
                progressCount.append(fileHeaders.size());
                if (!fileHeader.isDirectory()) {
                    File f = Utils.makeFile(destPath, entryName);
                    fileOutputStream = new FileOutputStream(f);
                    // Kept in out so that finally can close the stream if extractFile throws
                    // before the explicit close.
                    out = fileOutputStream;
                    rarFile.extractFile(fileHeader, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } else {
                    // RAR names use backslashes, so they are turned into the platform separator
                    // before the directories are created.
                    String dirstr = entryName.replaceAll("\\\\", File.separator);
                    boolean b = new File(destPath + File.separator + dirstr).mkdirs();
                    Log.d(TAG, "unRarFile-mkdirs: " + b);
                    // No bytes are extracted for a directory, so progress is reported here with
                    // the last percent to move the count on.
                    callback.setPercentDone(percent, progressCount.toString());
                }
            }
            result2 = Constants.DeCompressResult.Success;
        } catch (RarException e2) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e2.toString());
            result2 = Constants.DeCompressResult.FailedReasonIsOther;
        } catch (FileNotFoundException e22) {
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e22.toString());
            result2 = Constants.DeCompressResult.FailedReasonIsOther;
        } catch (IOException e3) {
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e3.toString());
            result2 = Constants.DeCompressResult.FailedReasonIsOther;
        } catch (Exception e4) {
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e4.toString());
            result2 = Constants.DeCompressResult.FailedReasonIsOther;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            if (rarFile != null) {
                try {
                    rarFile.close();
                } catch (Exception e5) {
                    Log.e(TAG, "unRarFile()-->e5:" + e5.toString());
                    // A return inside finally discards result2 and any return already taken in the
                    // try block.
                    return Constants.DeCompressResult.FailedReasonIsOther;
                }
            }
            progressCount = null;
            percent = 0.0f;
        }
        return result2;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Adding a trailing separator to the base
     * keeps /data/out2 from counting as inside /data/out. An IOException from getCanonicalPath
     * goes to unRarFile's catch.
     */
    private static boolean isInsideDest(String destPath, String entryName) throws IOException {
        String basePath = new File(destPath + File.separator).getCanonicalPath();
        String targetPath = new File(destPath + File.separator
                + entryName.replace('\\', File.separatorChar)).getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    private static String getFileName(FileHeader entry) {
        // The wide name is used only for file headers flagged as Unicode; all other entries use
        // the plain name string.
        if (entry.isFileHeader() && entry.isUnicode()) {
            return entry.getFileNameW();
        }
        return entry.getFileNameString();
    }
}
