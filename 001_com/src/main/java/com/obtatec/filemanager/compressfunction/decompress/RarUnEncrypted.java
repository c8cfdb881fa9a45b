/*
 * Extracts every entry of a RAR archive into a destination directory through junrar, checking the
 * AsyncTask for cancellation before each entry. Progress goes to the ProgressCallback from two
 * places: junrar's volumeProgressChanged sends the byte fraction, and the directory branch resends
 * it. Both pass the current "n/total" label. The static fields progressCount and percent hold that
 * shared state. Every call writes the same two fields, resets them at the start and clears them in
 * the finally block.
 */
package com.obtatec.filemanager.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants.DeCompressResult;
import com.obtatec.filemanager.compressfunction.utils.Utils;
import com.github.junrar.Archive;
import com.github.junrar.UnrarCallback;
import com.github.junrar.Volume;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RarUnEncrypted {
    private static final String TAG = "FileManager_RarUnEncrypted";
    /**
     * Holds the label of the entry being processed, for example "3/10" for the third of ten
     * headers; it is rebuilt per entry and read by the callback.
     */
    private static StringBuffer progressCount;
    /**
     * Last fraction from 0 to 1 reported by junrar; it is reused when directory entries report
     * progress.
     */
    private static float percent ;

    /**
     * Returns Success only when the loop finishes; entries that resolve outside destFile are
     * skipped rather than failed, while cancellation, an unreadable main header or any exception
     * gives a failure value.
     */
    public static DeCompressResult unRarFile(File srcFile, String destFile, ProgressCallback callback,
            AsyncTask task) {
        FileOutputStream fileOut = null;
        Archive archive = null;
        progressCount = new StringBuffer();
        percent = 0.0f;
        UnrarCallback unrarCallback = new UnrarCallback() {
            @Override
            public void volumeProgressChanged(long current, long total) {
                // The float cast avoids integer division: current 512 and total 2048 give 0.25
                // instead of 0.
                percent = (float) current / total;
                callback.setPercentDone(percent, progressCount.toString());
            }
            @Override
            public boolean isNextVolumeReady(Volume nextVolume) {
                return false;
            }
        };
        try {
            archive = new Archive(srcFile, unrarCallback);
            if (archive.getMainHeader() == null) {
                Log.e(TAG, "archive.getMainHeader() is null");
                return DeCompressResult.FailedReasonIsSourceFileWrong;
            }
            File destFiles = new File(destFile);
            // The mkdirs result is only logged; if it fails, the later writes into the directory
            // throw and end in the catch blocks.
            if (!destFiles.exists()) {
                boolean mkResult = destFiles.mkdirs();
                Log.d(TAG, "destFile[" + destFiles.getAbsolutePath() + "] mkdirs " + mkResult);
            }
            FileHeader fh = null;
            List<FileHeader> fileHeaders = archive.getFileHeaders();
            Iterator<FileHeader> it = fileHeaders.iterator();
            while (it.hasNext()) {
                // Cancellation is checked once per header, so an entry already being extracted
                // always finishes first.
                if (task.isCancelled()) {
                    Log.d(TAG, "canceled.");
                    return DeCompressResult.FailedReasonIsOther;
                }
                fh = it.next();
                String fileNameString = getFileName(fh);
                // With 10 headers and fh at position 2 the label becomes "3/10"; if an equal
                // header appears later, the later position is used.
                int index = fileHeaders.lastIndexOf(fh);
                // The same buffer object is cleared and refilled so the callback always reads the
                // current label.
                progressCount.delete(0, progressCount.length());
                progressCount.append(index+1).append("/").append(fileHeaders.size());
                if (!fh.isDirectory()) {
                    // The regex "\\\\" matches one backslash, so names stored with backslashes
                    // become platform paths before the containment check.
                    String entryPath = fileNameString.replaceAll("\\\\", File.separator);
                    // Canonical paths resolve ".." parts, so a name such as "..\\x" is skipped
                    // before any file is created.
                    if (!isInsideDir(destFiles, new File(destFiles, entryPath))) {
                        Log.e(TAG, "skip entry outside destination: " + fileNameString);
                        continue;
                    }
                    File file = Utils.makeFile(destFile, fileNameString);
                    // The stream is opened on the File returned by Utils.makeFile, so that exact
                    // path is checked as well.
                    if (!isInsideDir(destFiles, file)) {
                        Log.e(TAG, "skip entry outside destination: " + fileNameString);
                        continue;
                    }
                    // Each stream is closed after its entry; the finally block closes it again if
                    // an exception hits between opening and closing.
                    fileOut = new FileOutputStream(file);
                    archive.extractFile(fh, fileOut);
                    fileOut.flush();
                    fileOut.close();
                } else {
                    String separator =  File.separator;
                    fileNameString=fileNameString.replaceAll("\\\\", separator);
                    File dir = new File(destFile + separator + fileNameString);
                    if (!isInsideDir(destFiles, dir)) {
                        Log.e(TAG, "skip entry outside destination: " + fileNameString);
                        continue;
                    }
                    boolean mkResult =  dir.mkdirs();
                    Log.d(TAG, "unRarFile-mkdirs: " + mkResult);
                    // Directories produce no volume progress, so the last percent is sent again
                    // with the new count.
                    callback.setPercentDone(percent, progressCount.toString());
                }
            }
        } catch (RarException e) {
            Log.e(TAG, "unRarEncryptedFile --> e:" + e.toString());
            return DeCompressResult.FailedReasonIsOther;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "unRarEncryptedFile --> e2:" + e.toString());
            return DeCompressResult.FailedReasonIsOther;
        } catch (IOException e) {
            Log.e(TAG, "unRarEncryptedFile --> e3:" + e.toString());
            return DeCompressResult.FailedReasonIsOther;
        } catch (Exception e) {
            Log.e(TAG, "unRarEncryptedFile --> e4:" + e.toString());
            return DeCompressResult.FailedReasonIsOther;
        }finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (archive != null) {
                    archive.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "unRarFile()-->e5:" + e.toString());
                return DeCompressResult.FailedReasonIsOther;
            }
            // Cleared so the next call starts from fresh state.
            progressCount = null;
            percent = 0.0f;
        }
        return DeCompressResult.Success;
    }

    /**
     * Canonical paths resolve ".." and links. The separator suffix stops base "/a/b" from
     * accepting "/a/bc/x", while "/a/b" itself and "/a/b/x" pass.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * The Unicode name is used only for a file header flagged as Unicode; otherwise the plain name
     * string is returned.
     */
    private static String getFileName(FileHeader fh) {
        boolean isFileHeader = fh.isFileHeader();
        String fileNameString = null;
        if (isFileHeader && fh.isUnicode()) {
            fileNameString = fh.getFileNameW();
        } else {
            fileNameString = fh.getFileNameString();
        }
        return fileNameString;
    }
}
