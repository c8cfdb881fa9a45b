/*
 * Extracts a password-protected RAR archive into a destination folder, one entry at a time, and
 * reports progress. unRarEncryptedFile opens the archive with the password and an UnrarCallback,
 * creates the destination, then walks every file header. It skips entries whose path leaves the
 * folder and stops once the AsyncTask is cancelled. The progress text and the last volume fraction
 * are static fields read by both the callback and the loop. Library and I/O exceptions are turned
 * into DeCompressResult codes.
 */
package com.obtatec.filemanager.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants.DeCompressResult;
import com.obtatec.filemanager.compressfunction.utils.Utils;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.UnrarCallback;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.exception.RarException.RarExceptionType;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class RarEncrypted {
    private static final String TAG = "FileManager_" + RarEncrypted.class.getSimpleName();

    /**
     * Static, so every call shares these; each call resets them on entry and clears them in its
     * final finally block.
     */
    private static StringBuffer progressCount;
    private static float percent = 0;

    /**
     * Both paths are made canonical and backslashes become slashes. For example, with destFolder
     * "/sdcard/out", the name "a\b.txt" resolves to /sdcard/out/a/b.txt and passes, while "..\x"
     * resolves to /sdcard/x and fails. Appending the separator keeps "/sdcard/outer" from matching
     * "/sdcard/out".
     */
    private static boolean isInsideFolder(String destFolder, String fileName) throws IOException {
        File base = new File(destFolder).getCanonicalFile();
        File target = new File(base, fileName.replace('\\', '/')).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.equals(base) || target.getPath().startsWith(basePath);
    }

    private static String getFileName(FileHeader fh) {
        String fileName = null;
        // Uses the wide name only for a file header carrying the Unicode flag; otherwise it uses
        // the plain string name.
        if (fh.isFileHeader() && fh.isUnicode()) {
            fileName = fh.getFileNameW();
        } else {
            fileName = fh.getFileNameString();
        }
        return fileName;
    }

    public static DeCompressResult unRarEncryptedFile(File sourceFile,
            String destFolder, String password, final ProgressCallback callback,
            final AsyncTask task) {
        Archive archive = null;
        FileOutputStream output = null;
        DeCompressResult result = DeCompressResult.FailedReasonIsOther;

        progressCount = new StringBuffer();
        percent = 0;
        UnrarCallback unrarCallback = new UnrarCallback() {
            @Override
            public boolean isNextVolumeReady(File nextVolume) {
                // Returning false declines any next volume, so extraction covers only this file.
                return false;
            }

            @Override
            public void volumeProgressChanged(long current, long total) {
                // This is the fraction done within the current volume. For example, current 512 of
                // total 2048 gives 0.25.
                percent = (float) current / total;
                // The fraction is kept in the field so directory entries, which trigger no volume
                // progress, can re-report the last value.
                callback.setPercentDone(percent, progressCount.toString());
            }
        };

        try {
            archive = new Archive(sourceFile, unrarCallback, password, false);
            // A missing main header means the file could not be read as a RAR archive.
            if(archive.getMainHeader() == null){
                Log.d(TAG, "archive.getMainHeader() is null");
                result = DeCompressResult.FailedReasonIsSourceFileWrong;
            } else {
                File destFile = new File(destFolder);
                if (!destFile.exists()) {
                    boolean isMkDir = destFile.mkdirs();
                    Log.d(TAG, "destFile["+destFile.getAbsolutePath()+"] mkdirs "
                            + isMkDir);
                }
                List<FileHeader> fileHeaderList = archive.getFileHeaders();
                // Success is set before the loop and stays unless a cancellation or an exception
                // replaces it; skipped entries leave it unchanged.
                result = DeCompressResult.Success;
                for (FileHeader fileHeader : fileHeaderList) {
                    // Checked before each entry, so work already extracted stays on disk when
                    // cancellation stops the loop.
                    if (task.isCancelled()) {
                        result = DeCompressResult.FailedReasonIsOther;
                        Log.d(TAG, "canceled.");
                        break;
                    }
                    final String fileName = getFileName(fileHeader);
                    // The position plus one gives a counter such as "3/10" for the third of ten
                    // headers.
                    int count = fileHeaderList.lastIndexOf(fileHeader);
                    progressCount.delete(0, progressCount.length());
                    progressCount.append(count + 1).append("/")
                            .append(fileHeaderList.size());
                    if (!isInsideFolder(destFolder, fileName)) {
                        Log.e(TAG, "entry outside destination skipped: " + fileName);
                        continue;
                    }
                    // Each stream is closed after its entry; the finally block may close the last
                    // one again, which has no effect on a FileOutputStream.
                    if (!fileHeader.isDirectory()) {
                        File file = Utils.makeFile(destFolder, fileName);
                        output = new FileOutputStream(file);
                        archive.extractFile(fileHeader, output);
                        output.flush();
                        output.close();
                    } else {
                        File unDirectory = new File(destFolder
                                + File.separator + fileName);
                        if (!unDirectory.exists()) {
                            // mkdir creates only the last level, so the parent path must already
                            // exist.
                            boolean isMkDir = unDirectory.mkdir();
                            Log.d(TAG, "unDirectory[" + unDirectory.getAbsolutePath() +"] mkdir "
                                    + isMkDir);
                        }
                        callback.setPercentDone(percent,
                                progressCount.toString());
                    }
                }
            }
        } catch (RarException e) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e.toString());
            // A CRC error is reported as a wrong password; every other RarException type maps to
            // FailedReasonIsOther.
            if (e.getType() == RarExceptionType.crcError) {
                result = DeCompressResult.FailedReasonIsWrongPassword;
            } else {
                result = DeCompressResult.FailedReasonIsOther;
            }
        } catch (FileNotFoundException e) {
            result = DeCompressResult.FailedReasonIsOther;
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e.toString());
        } catch (IOException e) {
            result = DeCompressResult.FailedReasonIsOther;
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e.toString());
        } catch (Exception e) {
            result = DeCompressResult.FailedReasonIsOther;
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e.toString());
        } finally {
            try {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (archive != null) {
                    archive.close();
                }
            } catch (IOException e) {
                result = DeCompressResult.FailedReasonIsOther;
                Log.e(TAG, "unRarEncryptedFile --> e5:" + e.toString());
            } finally {
                // Clears the shared state whether the call succeeded or failed.
                progressCount = null;
                percent = 0;
            }
        }
        return result;
    }

}
