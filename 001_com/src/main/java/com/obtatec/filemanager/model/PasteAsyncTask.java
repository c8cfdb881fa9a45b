/*
 * Copies or cuts a list of files into one target directory on an AsyncTask worker thread, and
 * reports progress to an IFileOperationServiceCallback. doInBackground takes the sources and the
 * target path as its two parameters and chooses cut or copy from EditUtility's last-operation
 * flag. Copy walks each source through parallel queues, while cut renames on the same device or
 * copies then deletes across devices. Each step publishes a ResultInfo that onProgressUpdate
 * forwards on the UI thread. Created paths collect in mNeedScanPathList, and only when the media
 * scan of all of them completes does TASK_END go through mCallbackHandler to end the task.
 */
package com.obtatec.filemanager.model;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtatec.filemanager.Clipboard;
import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FavoriteDatabaseHelper;
import com.obtatec.filemanager.FileIconLoader;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PasteAsyncTask extends AsyncTask<Object, Object, com.obtatec.filemanager.model.Result>  {

    private static final String TAG = "FileManager_PasteAsyncTask";
    /**
     * Message codes for mCallbackHandler. Both begin codes lead to the same onPasteBegin call, and
     * TASK_END carries the final Result in msg.obj.
     */
    private static final int COPY_BEGIN = 0;
    private static final int CUT_BEGIN = 2;
    private static final int TASK_END = 3;
    /**
     * Chunk size in bytes (256 KiB), used both for the NIO ByteBuffer in copies and for the byte
     * array in cross-device cuts.
     */
    private static final int BUFFER_SIZE = 262144;
    private IFileOperationServiceCallback mCallback;
    /**
     * Set at the start of doInBackground and read later on the handler's thread to build the
     * refresh broadcast, so it is null until the task runs.
     */
    private String mTargetDir;
    private Context mContext;
    private PasteAsyncTaskType mTaskType;
    /**
     * Paths handed to the media scanner after the task. Each commit method replaces it with a
     * fresh list, and scanToMedia sends the end message at once when it stays null or empty.
     */
    List<String> mNeedScanPathList = null;
    /**
     * Number of scan completions received so far. scanToMedia resets it and compares it with the
     * path count to know when the last scan has reported.
     */
    private int num = 0;

    public PasteAsyncTask(IFileOperationServiceCallback callback, Context context, PasteAsyncTaskType type) {
        mCallback = callback;
        // Keeps only the application context, which later serves the content resolver, the
        // broadcasts and the media scanner calls.
        mContext = context.getApplicationContext();
        mTaskType = type;
    }

    /**
     * Kind of paste reported to every callback. ENCRYPT also triggers the favorites broadcast and
     * the SecretManager reset at the end, but the copy-or-cut branch is chosen from EditUtility,
     * not from this type.
     */
    public enum PasteAsyncTaskType{
        COPY, CUT, ENCRYPT
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground so the caller can show a waiting state. The
        // callback may be null here, unlike in onProgressUpdate and onPostExecute, which call it
        // unchecked.
        if(mCallback != null)
             mCallback.onPasteWaiting(mTaskType);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Each publishProgress call in this class passes exactly one ResultInfo, so values[0]
        // holds the whole update, delivered to the callback on the UI thread.
        mCallback.onPasting((ResultInfo)values[0], mTaskType);
        super.onProgressUpdate(values);
    }

    @Override
    protected com.obtatec.filemanager.model.Result doInBackground(Object... params) {
        // params[0] must be a List<File> of sources and params[1] the target directory path; other
        // types fail the casts with ClassCastException.
        List<File> sourceFiles = (List<File>) params[0];
        mTargetDir = (String) params[1];
        // Without sources nothing is touched, and the failure value still follows the pending
        // operation, e.g. CUT_FAIL when the last operation was a cut.
        if (sourceFiles == null) {
            return (EditUtility.getLastOperation() == EditUtility.CUT) ?
                    com.obtatec.filemanager.model.Result.CUT_FAIL : com.obtatec.filemanager.model.Result.COPY_FAIL;
        }
        File targetDir = new File(mTargetDir);
        // The branch follows EditUtility's global last operation rather than mTaskType, so an
        // ENCRYPT task copies unless a cut is pending.
        if (EditUtility.getLastOperation() == EditUtility.CUT) {
            boolean isSuccess = commitCut(targetDir, sourceFiles);
            // Icon cache entries are keyed by the old absolute paths, which were moved away, so
            // they are dropped only when the cut reports success.
            if(isSuccess) {
                for(File sourceFile : sourceFiles){
                    FileIconLoader.clearMemoryCacheItem(sourceFile.getAbsolutePath());
                }
            }
            return (isSuccess) ? com.obtatec.filemanager.model.Result.CUT_SUCCESS : com.obtatec.filemanager.model.Result.CUT_FAIL;
        } else {
            return commitCopy(sourceFiles, targetDir);
        }
    }

    private com.obtatec.filemanager.model.Result commitCopy(List<File> sourceFiles, File targetDir) {
        // COPY_BEGIN is posted before the permission and space checks, so onPasteBegin fires even
        // when the copy then fails at once.
        sendMsgForCallback(COPY_BEGIN, null);
        Map<File, Long> files = new HashMap<File, Long>();
        // An unwritable target ends the copy with COPY_FAIL but no progress update, unlike the
        // space check below, which also publishes INSUFFICIENT_MEMORY.
        boolean isTargetWriteable = targetDir.canWrite();
        if (!isTargetWriteable) {
            Log.e(TAG, "paste(): no permission to write to target, target canWrite: "
                    + isTargetWriteable);
            return com.obtatec.filemanager.model.Result.COPY_FAIL;
        }
        // Besides checking free space, this fills files with the size of each source. That size
        // later becomes fileSize[1], the denominator of every percent for that source.
        if (!isSufficientMemory(targetDir, sourceFiles, files)) {
            Log.e(TAG,
                    "insufficient memory.");
            publishProgress(new ResultInfo(0, null, null, com.obtatec.filemanager.model.Result.INSUFFICIENT_MEMORY));
            return com.obtatec.filemanager.model.Result.COPY_FAIL;
        }
        // status[0] is the index of the file being pasted, status[1] the total file count
        int status[] = new int[2];
        status[0] = 0;
        status[1] = sourceFiles.size();
        ArrayList<File> sourceDirs = new ArrayList<File> ();
        ArrayList<File> targetDirs = new ArrayList<File> ();
        mNeedScanPathList = new ArrayList<String> ();
        // Each top-level source gets its own queue pair, seeded with itself and the target, and
        // its own byte counters. Percentages therefore restart at 0 for every source, while
        // status[0] counts up through the list, e.g. 1/3, 2/3, 3/3.
        for (File sourceDir : sourceFiles) {
            sourceDirs.clear();
            sourceDirs.add(sourceDir);
            targetDirs.clear();
            targetDirs.add(targetDir);
            // fileSize[0] is the copied size, fileSize[1] the total size of this source
            long[] fileSize = new long[2];
            fileSize[0] = 0;
            fileSize[1] = files.get(sourceDir);
            // Cancellation is checked before status[0] is advanced, so a cancelled run leaves the
            // count at the last source actually started.
            if (isCancelled()) {
                Log.d(TAG,
                        "Paste cancelled; break for loop, thread id: "
                                + Thread.currentThread().getId());
                break;
            }
            status[0]++;
            // The try wraps one source at a time, so an exception while copying one source is
            // logged and the loop moves on to the next.
            try {     
                String sourceFileName = sourceDir.getName();
                // The returned file is the top-level item created for this source, or null. Only
                // that one path is queued for the media scanner, not each copied child.
                File needToScanfile = doCommitCopy(sourceDirs, targetDirs, status, fileSize, sourceFileName);
				if (null != needToScanfile) {
                    mNeedScanPathList.add(needToScanfile.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "Fn-paste(): " + e.toString()
                        + ", thread id: " + Thread.currentThread().getId(), e);
            } 
        }
        files.clear();
        sourceDirs.clear();
        targetDirs.clear();
        // Failures of single items reach the callback only through PASTE_FAIL or PASTE_SAME_FOLDER
        // progress; the returned value depends on cancellation alone.
        return isCancelled() ? com.obtatec.filemanager.model.Result.COPY_FAIL : com.obtatec.filemanager.model.Result.COPY_SUCCESS;
    }

    /**
     * Splits the sources by the device number EditUtility reports for each path. Same-device
     * sources are moved by rename and the rest by copy plus delete, with one status counter shared
     * across both groups.
     */
    private boolean commitCut(File targetDir, List<File> sourceFiles) {
        // separate files to same device or different device
        List<File> sameDeviceList = new ArrayList<File>();
        List<File> diffDeviceList = new ArrayList<File>();
        int targetDeviceNo = 0;
        targetDeviceNo = EditUtility.getDeviceNumber(mContext, targetDir.getAbsolutePath());

        // sorting source files to same device or different device
        for (File sourceFile : sourceFiles) {
            int sourceDeviceNo = 0;
            sourceDeviceNo = EditUtility.getDeviceNumber(mContext, sourceFile.getAbsolutePath());
            if (targetDeviceNo == sourceDeviceNo) {
                sameDeviceList.add(sourceFile);
            } else {
                diffDeviceList.add(sourceFile);
            }   
        }

        // status[0] is the index of the file being cut, status[1] the total file count
        int status[] = new int[2];
        status[0] = 0;
        status[1] = sourceFiles.size();

        // moved sources and whether each is a directory, for the media store cleanup
        Map<File, Boolean> sourceDirs = new HashMap<File, Boolean>();
        // Posted after the device split and before any move starts.
        sendMsgForCallback(CUT_BEGIN, null);
        mNeedScanPathList = new ArrayList<String>();
        // false is only a starting value; each helper returns its own outcome.
        boolean isSameDevSuccess = cutInSameDevice(sameDeviceList, false, status, sourceDirs);
        // The && runs the cross-device group only if the same-device group returned true. When the
        // first group fails, the second is never attempted and the cut fails.
        boolean isDiffDevSuccess = isSameDevSuccess
                && cutInDiffDevice(diffDeviceList, false, status, sourceDirs);
        // Runs whatever the outcome, deleting media store rows for each source still in
        // sourceDirs, i.e. each source whose rename or cross-device copy succeeded.
        updateMediaStore(sourceDirs);
        return isDiffDevSuccess;
    }

    
    /**
     * Drains a breadth-first queue. sourceDirs[i] is copied into targetDirs[i], index 0 is the
     * current item, and copyDirectory appends a directory's children with the new directory as
     * their target. For a source /a holding x and d, the queue goes [/a], then [x, d], then [d],
     * then d's children. Returns the item held in resultFile, which is the top-level copy when its
     * creation succeeded.
     */
    private File doCommitCopy(ArrayList<File> sourceDirs, ArrayList<File> targetDirs,
            int[] status, long[] fileSize, String sourceFileName) {

        File tempSourceDir = null;
        File tempTargetDir = null;
        File resultFile = null;
        while (!sourceDirs.isEmpty()) {
            tempSourceDir = sourceDirs.get(0);
            tempTargetDir = targetDirs.get(0);
            // copy directory if the source file is directory
            if (tempSourceDir.isDirectory()) {
                // copyDirectory both creates the directory and appends its children to the two
                // queues; the entry itself is removed at the bottom of the loop.
                File dirResult = copyDirectory(sourceDirs, targetDirs, status, fileSize, sourceFileName,
                        tempSourceDir, tempTargetDir);
                // Only the first created item is kept, so children created later do not replace
                // the top-level directory as the scan path.
                if (resultFile == null) {
                    resultFile = dirResult;
                }
                Log.d(TAG, "resultFile == null: " + (resultFile == null) + " " + resultFile);
            } else {
                // source file must exists
                if (!tempSourceDir.exists()) {
                    // A queued source that vanished since it was listed is dropped without
                    // progress or error.
                    sourceDirs.remove(0);
                    targetDirs.remove(0);
                    continue;
                }
                File target = new File(tempTargetDir, tempSourceDir.getName());
                // if target file is already exists, create another file whose
                // name is unique in the current directory
                if (target.exists()) {
                    target = new File(EditUtility.autoGenerateName(target));
                }
                // Names longer than 255 bytes in the platform default charset are refused before
                // creation. A 200-character name of 2-byte characters (400 bytes) fails here and
                // takes the PASTE_FAIL path below.
                boolean isLengthOk = (target.getName().getBytes(Charset.defaultCharset()).length <= 255) ? true : false;
                boolean isSuccess = false;
                // create the target file
                if (isLengthOk) {
                    try { 
                        // createNewFile returning false, because the file appeared in between,
                        // also counts as failure.
                        isSuccess = target.createNewFile();
                    } catch (IOException e) {
                        Log.e(TAG, "createNewFile exp:", e);
                        isSuccess = false;
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                }
                // if the file is created success
                if (isSuccess) {
                    if (resultFile == null) {
                        Log.d(TAG, "doCommitCopy,resultFile: " + target.getAbsolutePath());
                        resultFile = target;
                    }
                    // A zero-length source needs no channels. The empty created file is already
                    // the copy, and 100 percent is reported directly.
                    if(tempSourceDir.length() > 0){
                        FileChannel targetChannel = null;
                        FileChannel sourceChannel = null;
                        try {
                            sourceChannel = new FileInputStream(tempSourceDir).getChannel();
                            targetChannel = new FileOutputStream(target).getChannel();
                            // One 256 KiB buffer is reused for every read. clear resets it for
                            // reading, and flip makes the bytes just read available to the write.
                            ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
                            int count = -1;
                            long start = System.currentTimeMillis();
                            // Cancellation is polled once per chunk, so a cancel stops the copy
                            // within one buffer of data; the partial file is then deleted below.
                            while (!isCancelled()) {
                                buf.clear();
                                count = sourceChannel.read(buf);
                                // -1 marks end of file and ends the loop normally.
                                if (count == -1) {
                                    break;
                                }
                                fileSize[0] += count; // record copied size for
                                                      // current file
                                buf.flip();
                                targetChannel.write(buf);
                                // Percent is cumulative over the whole top-level source, e.g.
                                // 262144 bytes copied of a 1048576-byte source gives
                                // 262144*100/1048576 = 25. The long multiplication keeps the
                                // product from overflowing int for large files.
                                int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                                String countInfo = Integer.toString(status[0]) + "/"
                                        + Integer.toString(status[1]);
                                publishProgress(new ResultInfo(percent, sourceFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));
                            }
                            long end = System.currentTimeMillis();
                            Log.d(TAG, "copy file used time: " + ((end - start) / 1000) + "s.");
                        } catch (Exception e) {
                            Log.e(TAG, "copy exception: " + e, e);
                            // An I/O error deletes the partial target and clears resultFile so
                            // this item is not scanned; the loop then continues with the next
                            // queued entry.
                            target.delete();
                            int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                            String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                            publishProgress(new ResultInfo(percent, sourceFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_FAIL));
                            resultFile = null;
                        } finally {
                            // Both channels are closed whether the copy completed, failed or was
                            // cancelled. Each close is guarded separately, so one failing close
                            // does not skip the other.
                            if (targetChannel != null) {
                                try {
                                    targetChannel.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (sourceChannel != null) {
                                try {
                                    sourceChannel.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else{
                        String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(100, sourceFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));
                    }

                    // if the callback is cancelled, just delete a file which
                    // has been created recently
                    if (isCancelled()) {
                        // On cancel the partly written target is deleted and the method returns at
                        // once, leaving the rest of the queue uncopied. resultFile is still
                        // returned and goes into the scan list.
                        isSuccess = target.delete();
                        Log.d(TAG, "Callback is cancelled and a file/folder is deleted: "
                                + isSuccess + " thread id: " + Thread.currentThread().getId());
                        return resultFile;
                    }
                } else {
                    // Creation failed (name too long, file not created, or an exception).
                    // PASTE_FAIL is reported at 0 percent and any leftover target is removed.
                    String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                    publishProgress(new ResultInfo(0, sourceFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_FAIL));
                    deleteFile(target);
                }
            }
            // Removing index 0 from both lists together keeps each source paired with its
            // destination.
            sourceDirs.remove(0);
            targetDirs.remove(0);
        }
        return resultFile;
    }

    /**
     * Handles one queued directory for doCommitCopy: creates its copy under tempTargetDir and
     * appends its children to the shared queues. Returns the created directory, or null when the
     * directory is refused or cannot be made. In that case no children are queued, so that whole
     * subtree is skipped.
     */
    private File copyDirectory(ArrayList<File> sourceDirs,
            ArrayList<File> targetDirs, int[] status, long[] fileSize,
            String sourceFileName, File tempSourceDir, File tempTargetDir) {
        // create the source directory inside the target directory and queue its
        // children; if the target directory is the source directory or lies
        // inside it, the paste fails
        File resultFile = null;
        // The '/' suffix makes the containment test exact. Copying /sdcard/A into /sdcard/A/B is
        // refused as PASTE_SAME_FOLDER, while /sdcard/AB does not start with "/sdcard/A/" and is
        // allowed. The test runs for every queued directory, not only the top-level one.
        if (tempTargetDir.isDirectory()
                && !(tempTargetDir.getPath()).equals(tempSourceDir.getPath())
                && !(tempTargetDir.getPath()).startsWith(tempSourceDir.getPath() + "/")) {
            File targetFile = new File(tempTargetDir, tempSourceDir.getName());
            if (targetFile.exists()) {
                targetFile = new File(EditUtility.autoGenerateName(targetFile));
            }
            boolean isSuccess = false;
            boolean isLengthOk = (targetFile.getName().getBytes(Charset.defaultCharset()).length <= 255) ? true : false;
            if (isLengthOk) {
                isSuccess = targetFile.mkdir();
                Log.d(TAG, "Create target: " + targetFile.getPath() + "; result: " + isSuccess
                        + " thread id: " + Thread.currentThread().getId());
            } else {
                Log.d(TAG,"isLengthOk: " + isLengthOk
                        + ", Create target File object failed: " + targetFile.getPath() 
                        + "thread id: " + Thread.currentThread().getId());
            }
            if (isSuccess) {
                if (resultFile == null) {
                    Log.d(TAG, "copyDirectory,resultFile: " + targetFile.getAbsolutePath());
                    resultFile = targetFile;
                }
                // Adds the directory's own length() to the copied counter before its children are
                // processed.
                fileSize[0] += tempSourceDir.length();
                int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                publishProgress(new ResultInfo(percent,
                        sourceFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));

                // list() returns null when the directory cannot be read; the new directory then
                // stays empty and the copy goes on.
                String[] files = tempSourceDir.list();
                if (files != null) {
                    // add files to the queue in order to copy all files in the source directory
                    for (int i = 0; i < files.length; i++) {
                        // A cancel while enqueuing stops adding further children, so the rest of
                        // this directory is never queued.
                        if (isCancelled()) {
                            Log.d(TAG, "commit copy file cancelled; break for loop thread id: "
                                            + Thread.currentThread().getId());
                            break;
                        }
                        // Each child is paired with the newly created directory as its
                        // destination, so nested entries land under the copy even when it received
                        // a generated name.
                        sourceDirs.add(new File(tempSourceDir, files[i]));
                        targetDirs.add(targetFile);
                    }
                }

                if (isCancelled()) {
                    return targetFile;
                }
                return targetFile;
            } else {
                int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                publishProgress(new ResultInfo(percent,
                        sourceFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_FAIL));
                // mkdir failed or the name was too long. The progress update reports PASTE_FAIL at
                // the current percent before the null return.
                deleteFile(targetFile);
            }
        } else {
            // Reached when the target is not a directory, or when it is the source or lies inside
            // it.
            Log.i(TAG,
                    "Failed to paste: source directory is the same as target directory " +
                    "thread id: " + Thread.currentThread().getId());
            int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
            String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
            publishProgress(new ResultInfo(percent, sourceFileName,
                    countInfo, com.obtatec.filemanager.model.Result.PASTE_SAME_FOLDER));

        }
        return null;
    }
    
    /**
     * Moves sources that live on another device than the target. Each one is copied through
     * diffDevCopy, and only after a full copy is the original deleted through diffDevDelete. The
     * isSuccess argument is only a starting value; the result reflects the last source handled.
     */
    private boolean cutInDiffDevice(List<File> sourceFiles,
            boolean isSuccess, int status[], Map<File, Boolean> sourceDirs) {
        if (sourceFiles.size() == 0) {
            isSuccess = true;
        }
        // devices are different, cut operation is a copy followed by a delete
        Map<File, Long> files = new HashMap<File, Long>();
        // Sizes gathered here become each source's fileSize[1]. If free space is short, nothing is
        // moved and INSUFFICIENT_MEMORY is published.
        if (isSufficientMemory(new File(mTargetDir), sourceFiles, files)) {
            for (File sourceFile : sourceFiles) {
                long[] fileSize = new long[2];
                fileSize[0] = 0;
                fileSize[1] = files.get(sourceFile);
                LogUtil.d(TAG, "Paste total file size(cut): " + fileSize[1] + ", thread id: "
                        + Thread.currentThread().getId());
                if (isCancelled()) {
                    Log.d(TAG,
                            "Paste(cut) cancelled; break for loop , thread id: "
                                    + Thread.currentThread().getId());
                    isSuccess = false;
                    break;
                }

                // status[0] counts this source even when it is skipped below, keeping the n/total
                // text in step with the position in the list.
                status[0] += 1;
                // A source already inside the target directory would be copied onto itself, so it
                // is treated as done without copying or deleting. The comparison ignores case.
                if (mTargetDir.equalsIgnoreCase(sourceFile.getParent())) {
                    isSuccess = true;
                    continue;
                }

                try {
                    // Recorded before copying so updateMediaStore can purge its old rows; the
                    // entry is removed again if the copy fails.
                    sourceDirs.put(sourceFile, sourceFile.isDirectory());
                    // Exceptions from diffDevCopy, including the IOException it declares, are
                    // caught here, so one failing source does not stop the loop.
                    isSuccess = this.diffDevCopy(sourceFile, status, fileSize);
                } catch (Exception e) {
                    Log.e(TAG, "Fn-commitCut(): " + e.toString()
                            + ", thread id: " + Thread.currentThread().getId(), e);
                    isSuccess = false;

                }
                // delete source file when the copy is completed and successful
                if (isSuccess) {
                    // The original is deleted only after a successful copy. A failed delete leaves
                    // both copies in place, and the source stays in sourceDirs.
                    isSuccess = this.diffDevDelete(sourceFile, status);
                } else {
                    Log.e(TAG, "diffDevCopy success: " + isSuccess);
                    sourceDirs.remove(sourceFile);
                }
            }
            files.clear();
        } else {
            publishProgress(new ResultInfo(0, null, null, com.obtatec.filemanager.model.Result.INSUFFICIENT_MEMORY));
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Moves sources that share the target's device with File.renameTo, which needs no data copy.
     * Progress counts whole files, e.g. the second of four files gives 2*100/4 = 50 percent. The
     * returned flag is the outcome of the last file handled, and true for an empty list.
     */
    private boolean cutInSameDevice(List<File> sourceFiles,
            boolean isSuccess, int[] status, Map<File, Boolean> sourceDirs) {
        if (sourceFiles.size() == 0) {
            isSuccess = true;
        }
        for (File sourceFile : sourceFiles) {
            if (isCancelled()) {
                Log.e(TAG, "Commit cut cancelled; break for loop: " + sourceFile.getName()
                        + ", thread id: " + Thread.currentThread().getId());
                break;
            }
            // The target keeps the source name unless that name is taken in another directory. A
            // source already in the target directory keeps its name and is renamed onto its own
            // path.
            File targetFile = new File(mTargetDir, sourceFile.getName());
            // A source that cannot be written fails without the rename being tried.
            if (sourceFile.canWrite()) {
                // pick a unique name if a file of that name already exists in
                // another target directory
                if (targetFile.exists() && !(mTargetDir.equalsIgnoreCase(sourceFile.getParent()))) {
                    targetFile = new File(EditUtility.autoGenerateName(targetFile));
                }
                // Only actual moves out of another directory are recorded for media store cleanup;
                // a file already in the target keeps its rows.
                if (!mTargetDir.equalsIgnoreCase(sourceFile.getParent())) {
                    sourceDirs.put(sourceFile, sourceFile.isDirectory());
                }
                // Same 255-byte name limit as in copying; an over-long name fails the cut for this
                // file.
                boolean isLengthOk = (targetFile.getName().getBytes(Charset.defaultCharset()).length <= 255) ? true : false;
                if (isLengthOk) {
                    isSuccess = sourceFile.renameTo(targetFile);
                } else {
                    isSuccess = false;
                }
            } else {
                Log.e(TAG,
                        "the same device, file[ " + sourceFile.getAbsolutePath()
                                + " ] can write: " + sourceFile.canWrite());
                isSuccess = false;
            }
            if (isSuccess) {
                // The new path is queued for scanning, while the old path's rows are removed later
                // through sourceDirs.
                mNeedScanPathList.add(targetFile.getAbsolutePath());
                status[0] += 1;
                int percent = status[0] * 100 / status[1];
                String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                publishProgress(new ResultInfo(percent, sourceFile.getName(), countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));

            } else {
                // A failed rename drops the source from the cleanup map so its media rows are
                // kept. status[0] is not advanced, so the percent stays at the last success.
                sourceDirs.remove(sourceFile);
                Log.e(TAG, "Failed to cut: " + sourceFile.getName()
                        + ", thread id: " + Thread.currentThread().getId() + ", success: "
                        + isSuccess);
                int percent = status[0] * 100 / status[1];
                String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                publishProgress(new ResultInfo(percent, sourceFile.getName(), countInfo, com.obtatec.filemanager.model.Result.CUT_FAIL));
            }
        }
        return isSuccess;
    }

    /**
     * Copies one cross-device source into mTargetDir with its own local queues. It works like
     * doCommitCopy but with streams, and it stops at a failed mkdir, a failed file creation or a
     * cancel instead of moving on. The top-level item created, if any, is added to
     * mNeedScanPathList. Returns false when any item failed or a cancel was seen.
     */
    private boolean diffDevCopy(File sourceFile, int[] status, long[] fileSize) throws IOException {
        // copy the source into the target directory; if the target directory
        // is the source itself or lies inside it, the operation fails
        LogUtil.d(TAG, "diffDevCopy.");
        // fileSize arrives from cutInDiffDevice with this source's total in fileSize[1]; status is
        // shared with the rest of the cut.
        File tempTargetDir = new File(mTargetDir);
        // Every progress update uses this top-level name, not the name of the nested file being
        // copied.
        String tempFileName = sourceFile.getName();
        // Same containment test as copyDirectory, applied once here to the top-level source:
        // cutting /sdcard/A into /sdcard/A/B is refused.
        if (tempTargetDir.isDirectory()
                && !(tempTargetDir.getPath()).equals(sourceFile.getPath())
                && !(tempTargetDir.getPath()).startsWith(sourceFile.getPath() + "/")) {
            List<File> sourceDirs = new ArrayList<File>();
            List<File> targetDirs = new ArrayList<File>();
            sourceDirs.add(sourceFile);
            targetDirs.add(tempTargetDir);
            boolean isSuccess = true;
            File resultFile = null;
            // each queued source is copied into the directory queued at the same index
            while (!sourceDirs.isEmpty()) {
                File tempSourceDir = sourceDirs.get(0);
                File tempTargettDir = targetDirs.get(0);
                LogUtil.d(TAG, "Commit copy(in cut) source file: "
                        + tempSourceDir.getPath()
                        + "; dir: " + tempSourceDir.isDirectory()
                        + " thread id: " + Thread.currentThread().getId());
                if (tempSourceDir.isDirectory()) {

                    // A directory becomes a new directory under its queued destination, with a
                    // generated unique name if that name is taken.
                    File targetFile = new File(tempTargettDir,
                            tempSourceDir.getName());
                    if (targetFile.exists()) {
                        targetFile = new File(
                                EditUtility.autoGenerateName(targetFile));
                    }
                    boolean isSucc = false;
                    boolean isLengthOk = (targetFile.getName().getBytes(Charset.defaultCharset()).length <= 255) ? true : false;
                    if (isLengthOk) {
                        isSucc = targetFile.mkdir();
                        LogUtil.d(TAG, "Create target: " + targetFile.getPath() + "; result: "
                                + isSucc + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk
                                + ", target: " + targetFile.getPath());
                    }
                    if (isSucc) {
                        if (resultFile == null) {
                            resultFile = targetFile;
                        }
                        // As in copyDirectory, the directory's own length() counts as copied
                        // bytes.
                        fileSize[0] += tempSourceDir.length();
                        int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                        String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(
                                percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));

                        // add files to the queue in order to
                        // copy all files
                        // in the source directory
                        File[] files = tempSourceDir.listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (isCancelled()) {
                                    Log.d(TAG, "commit copy cancelled; break for loop"
                                                    + "thread id: "
                                                    + Thread.currentThread()
                                                            .getId());
                                    break;
                                }

                                // Children are rebuilt from their names under tempSourceDir and
                                // paired with the new directory as destination, keeping the two
                                // queues aligned.
                                sourceDirs.add(new File(tempSourceDir,
                                        files[i].getName()));
                                targetDirs.add(targetFile);
                            }
                        }
                        // A cancel during enqueuing ends the whole copy as failed; the directories
                        // already created are left in place.
                        if (isCancelled()) {
                            isSuccess = false;
                            break;
                        }
                    } else {
                        // A failed mkdir or an over-long name aborts the whole copy, unlike in
                        // doCommitCopy, which moves on to the next entry.
                        int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                        String countInfo = Integer.toString(status[0])
                                + "/"
                                + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(
                                percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_FAIL));
                        Log.e(TAG, "mkdir isSuccess: " + isSucc);
                        isSuccess = false;
                        break;
                    }

                } else {
                    // The streams are declared outside the try so the catch blocks can close
                    // whichever were opened.
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    File target = null;
                    try {

                        // create the target file before copying
                        target = new File(tempTargettDir, tempSourceDir.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + tempTargettDir
                                + "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + tempSourceDir.getName()
                                + "thread id: " + Thread.currentThread().getId());
                        // if target file is already exists, create another file
                        // whose
                        // name is unique in the current directory
                        if (target.exists()) {
                            target = new File(EditUtility.autoGenerateName(target));
                        }
                        boolean isCreated = false;
                        boolean isLengthOk = (target.getName().getBytes(Charset.defaultCharset()).length <= 255) ? true
                                : false;
                        if (isLengthOk) {
                            // createNewFile returning false for a file that already exists is
                            // treated like any other creation failure.
                            isCreated = target.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk
                                    + ", target: " + target.getPath());
                        }
                        // if the file is created success
                        if (isCreated) {
                            if (resultFile == null) {
                                resultFile = target;
                            }

                            // The input is opened only after the target exists. If opening fails,
                            // the FileNotFoundException handler marks the copy failed and the
                            // queue goes on.
                            fis = new FileInputStream(tempSourceDir);
                            LogUtil.d(TAG, "FileInputStream(cut) created"
                                    + "thread id: " + Thread.currentThread().getId());
                            try {
                                fos = new FileOutputStream(target);
                                LogUtil.d(TAG, "FileOutputStream(cut) created"
                                        + "thread id: " + Thread.currentThread().getId());
                                // A fresh 256 KiB byte array per file; the loop runs while read
                                // returns a positive count.
                                byte[] data = new byte[BUFFER_SIZE];
                                int length = 0;
                                while ((length = fis.read(data)) > 0) {
                                    // The cancel check comes after a read but before the write, so
                                    // the last chunk read is dropped; the partial file is deleted
                                    // just below.
                                    if (isCancelled()) {
                                        Log.d(TAG, "commit copy file cancelled; break while loop"
                                                        + "thread id: "
                                                        + Thread.currentThread()
                                                                .getId());
                                        break;
                                    }
                                    fileSize[0] += length; // record copied size for
                                                           // current
                                                           // file
                                    fos.write(data, 0, length);
                                    // Cumulative over the top-level source, e.g. 3 MiB copied of
                                    // an 8 MiB source gives 3145728*100/8388608 = 37.
                                    int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                                    String countInfo = Integer.toString(status[0]) + "/"
                                            + Integer.toString(status[1]);
                                    publishProgress(new ResultInfo(
                                            percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));
                                }
                            } finally {
                                // fos is checked for null because the FileOutputStream constructor
                                // may throw; fis is non-null here, since it was opened above.
                                if (fos != null) {
                                    fos.close();
                                }
                                fis.close();
                            }

                            // if the callback is cancelled, just delete a file
                            // which has been been created recently
                            if (isCancelled()) {
                                // A cancel mid-file deletes only this partial file and clears
                                // resultFile, so no path from this source is scanned. Items
                                // already copied are kept.
                                isSuccess = false;
                                boolean isDeleted = false;

                                isDeleted = target.delete();
                                resultFile = null;
                                Log.d(TAG, "Callback is cancelled and a file/folder is deleted: "
                                        + isDeleted + "thread id: " + Thread.currentThread().getId());
                                break;
                            }

                        } else {
                            // When the target file cannot be created, the source's length still
                            // counts as processed before PASTE_FAIL is reported and the copy
                            // stops.
                            fileSize[0] += tempSourceDir.length();
                            int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
                            String countInfo = Integer.toString(status[0]) + "/"
                                    + Integer.toString(status[1]);
                            publishProgress(new ResultInfo(
                                    percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_FAIL));
                            Log.e(TAG, "createNewFile isSuccess: " + isCreated);
                            isSuccess = false;
                            break;
                        }

                    } catch (FileNotFoundException e) {
                        // An I/O failure closes whichever stream was opened and marks the copy
                        // failed, but the loop continues with the next queued entry. A close that
                        // throws here leaves the method with an IOException, which cutInDiffDevice
                        // catches.
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: "
                                + Thread.currentThread().getId());
                        if (fis != null) {
                            fis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        isSuccess = false;
                    } catch (IOException e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: "
                                + Thread.currentThread().getId());
                        if (fis != null) {
                            fis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        isSuccess = false;
                    }
                }
                sourceDirs.remove(0);
                targetDirs.remove(0);
            }
            // The top-level copy is scanned even when a later item failed, since resultFile is
            // cleared only on a cancel.
            if (null != resultFile) {
                mNeedScanPathList.add(resultFile.getAbsolutePath());
            }
            return isSuccess;
        } else {
            // Reached when mTargetDir is not a directory, equals the source, or lies inside it.
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory"
                    + " thread id: " + Thread.currentThread().getId());
            int percent = ((int) (fileSize[0] * 100L / fileSize[1]));
            String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
            publishProgress(new ResultInfo(percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.PASTE_SAME_FOLDER));
            return false;
        }
    }

    /**
     * when sourceDir and targetDir are on different SD cards, delete after copying in cutting operation
     * 
     * @param sourceFile
     *            : the file or directory to delete
     * @param status
     *            : index of the current file and total file count
     * @return whether the delete operation succeeded
     */
    private boolean diffDevDelete(File sourceFile, int[] status) {
        LogUtil.d(TAG, "diffDevDelete.");
        // delete the original files
        File tempSourceDir;
        String tempFileName = sourceFile.getName();

        // sourceDirs is used as a stack. The last element is examined: a non-empty directory
        // pushes its children on top and stays below them, and anything else is popped and
        // deleted. For A holding x and B, where B holds y, and listFiles gives x before B, the
        // stack goes [A], [A,x,B], [A,x,B,y]. Then y, the now empty B, x and finally A are
        // deleted.
        List<File> sourceDirs = new ArrayList<File>();
        boolean isSuccess = true;
        LogUtil.d(TAG,
                "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: "
                        + sourceFile.getName() + "thread id: "
                        + Thread.currentThread().getId());

        // for delete directory, just like copying
        sourceDirs.add(sourceFile);
        int deletedFileCount[] = new int[2];
        deletedFileCount[0] = 0;
        deletedFileCount[1] = 0;
        int[] fileCount = new int[2];
        // countDirFiles fills two counters for the tree, and their sum is the denominator of the
        // delete percent.
        EditUtility.countDirFiles(sourceFile, fileCount);
        deletedFileCount[1] = fileCount[0] + fileCount[1];

        while (!sourceDirs.isEmpty()) {
            // A cancel returns false without a progress update, leaving the entries not yet
            // deleted in place.
            if (isCancelled()) {
                Log.e(TAG, "Delete cancelled; break for loop"
                                + "thread id: " + Thread.currentThread().getId());
                return false;
            }

            tempSourceDir = sourceDirs.get(sourceDirs.size() - 1);
            // Any entry that cannot be both read and written stops the whole delete at once with
            // DELETE_FAIL; entries deleted before it stay deleted.
            if (tempSourceDir != null
                    && (!tempSourceDir.canRead() || !tempSourceDir.canWrite())) {
                isSuccess = false;
                // Deletion fills the last tenth of the bar: with 3 of 6 entries deleted, 3*10/6 +
                // 90 = 95 percent.
                int percent = ((int) (deletedFileCount[0] * 10L / deletedFileCount[1]) + 90);
                String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                publishProgress(new ResultInfo(
                        percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.DELETE_FAIL));
                return false;

            }
            // list() is called to see whether the directory still has entries; a directory whose
            // list() returns null is treated as empty and deleted directly.
            if (tempSourceDir != null && tempSourceDir.isDirectory()
                     && tempSourceDir.list() != null
                     && tempSourceDir.list().length > 0) {
                File[] files = tempSourceDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    sourceDirs.add(files[i]);
                }
            } else {
                // delete the file or the empty directory
                deletedFileCount[0]++;
                // The entry is popped before deletion, so a directory revisited after its children
                // are gone takes this branch.
                sourceDirs.remove(sourceDirs.size() - 1);
                if (tempSourceDir != null) {
                    if (!tempSourceDir.canWrite()) {
                        Log.e(TAG, "Failed to delete: " + tempSourceDir.getAbsolutePath()
                                + ", thread id: " + Thread.currentThread().getId()
                                + ", reason: file[" + tempSourceDir.getAbsolutePath() 
                                + "] canWrite: " + tempSourceDir.canWrite());
                        isSuccess = false;
                        int percent = ((int) (deletedFileCount[0] * 10L / deletedFileCount[1]) + 90);
                        String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(
                                percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.DELETE_DENY));
                        return isSuccess;
                    }
                    // A failed delete ends the method with DELETE_FAIL, leaving the remaining
                    // entries in place.
                    isSuccess = tempSourceDir.delete();
                    if (isSuccess) {
                        int percent = ((int) (deletedFileCount[0] * 10L / deletedFileCount[1]) + 90);
                        String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(
                                percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.OPERATION_SUCCESS));
                    }
                    else {
                        Log.e(TAG, "Failed to delete: " + tempSourceDir.getAbsolutePath()
                                + ", thread id: " + Thread.currentThread().getId());
                        int percent = ((int) (deletedFileCount[0] * 10L / deletedFileCount[1]) + 90);
                        String countInfo = Integer.toString(status[0]) + "/" + Integer.toString(status[1]);
                        publishProgress(new ResultInfo(
                                percent, tempFileName, countInfo, com.obtatec.filemanager.model.Result.DELETE_FAIL));
                        return isSuccess;
                    }
                }
            }
        }
        // Reached only when the stack emptied, meaning each entry was deleted.
        return isSuccess;
    }

    /*
     * Delete the file
     */
    private void deleteFile(File targetFile) {

        // Deletion errors are only logged; callers go on whatever the outcome.
        boolean isDeleted = false;
        try {
            isDeleted = targetFile.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDeleted);
    }
    
    /**
     * Checks that the target's free space covers the summed sizes of all sources, and records each
     * source's size in files as a side effect. The check runs only while the clipboard holds
     * contents; otherwise it returns true and leaves files empty. It fails early once the running
     * total passes the free space: with 100 MB free and sources of 60 MB and 50 MB, the total
     * reaches 110 MB on the second source and false is returned.
     */
    public static boolean isSufficientMemory(File targetDir,
            List<File> sourceFiles, Map<File, Long> files) {
        Log.d(TAG, "isSufficientMemory.");
        long free = 0;
        long size = 0;
        String dest_path = targetDir.getAbsolutePath();
        long cp_size = 0;
        // calculate the capacity needed for copying or cutting, only when the
        // clipboard holds something
        if (Clipboard.getInstance().getContents() != null) {
            free = EditUtility.getFreeSpace(dest_path);
            // Zero free space fails immediately, even for an empty source list.
            if (free == 0) {
                return false;
            }
            for (File file : sourceFiles) {
                size = EditUtility.getContentSize(file);
                // Sizes are stored before the comparison, so on an early false the map holds the
                // sources up to and including the one that overflowed.
                files.put(file, size);
                cp_size += size;
                // check free Space >= total size to paste
                if (free < cp_size) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs the task, and the callback calls made through it
     * run on that thread. Constructing the task on a thread without a Looper throws.
     */
    Handler mCallbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The begin codes are posted from doInBackground's worker thread, and TASK_END from
            // scanToMedia or a scanner callback; handling them here moves all of them onto the
            // handler's thread.
            switch(msg.what) {
            case COPY_BEGIN:
            case CUT_BEGIN:
                mCallback.onPasteBegin(mTaskType);
                break;
            case TASK_END:
                com.obtatec.filemanager.model.Result result = (com.obtatec.filemanager.model.Result) msg.obj;
                notityToUpdateUI(result);
                break;
            }
        };
    };
    
    /**
     * Deletes media store rows under the old locations of moved sources with one selection: an IN
     * list of exact paths, plus a LIKE clause per directory for everything beneath it. For a file
     * /sdcard/a.txt and a directory /sdcard/P, the selection becomes DATA in
     * ('/sdcard/a.txt','/sdcard/P') or DATA like '/sdcard/P/%' escape '\'. The entry order depends
     * on the HashMap. An empty map skips the delete.
     */
    private void updateMediaStore(Map<File, Boolean> filePathMaps) {
        Uri baseUri = android.provider.MediaStore.Files.getContentUri("external");
        if (filePathMaps.size() != 0) {
            Iterator<Map.Entry<File, Boolean>> iter = filePathMaps.entrySet().iterator();
            StringBuilder selectionBuffer = new StringBuilder();
            StringBuilder paramLike = new StringBuilder();
            selectionBuffer.append(MediaStore.Files.FileColumns.DATA + " in (");
            while (iter.hasNext()) {
                Map.Entry<File, Boolean> entry = iter.next();
                File file = entry.getKey();
                String path = null;
                if (null != file) {
                    path = file.getAbsolutePath();
                    // escape single quotes for the SQL string literal
                    if(path.contains("'")){
                        // e.g. /sdcard/it's becomes /sdcard/it''s inside the quoted literal.
                        path = path.replace("'", "''");
                    }
                    selectionBuffer.append("'");
                    selectionBuffer.append(path);
                    selectionBuffer.append("'");
                    
                    // The comma or the closing parenthesis is chosen by whether another entry
                    // follows, so the IN list is closed after the last path.
                    if (iter.hasNext()){// more entries follow, then appended with ","
                        selectionBuffer.append(",");
                    } else {
                        selectionBuffer.append(")");
                    }
                    // Directories also need their descendants removed. The path, already
                    // quote-doubled, has its LIKE wildcards escaped by Util.escapeLikeWildcards to
                    // pair with the escape '\' clause, so a folder name matches literally.
                    if (entry.getValue()) { // is directory
                        paramLike.append(" or " + MediaStore.Files.FileColumns.DATA
                                + " like ");
                        paramLike.append("'");
                        paramLike.append(Util.escapeLikeWildcards(path));
                        paramLike.append("/%' escape '\\'");
                    }
                } else {
                    if (!iter.hasNext()){
                        selectionBuffer.append(")");
                    }
                    // On a null key the loop stops, leaving any later entries out of the
                    // selection.
                    break; // stop at the first entry whose key is null
                }
               
            }
            // The LIKE clauses follow the closing parenthesis, each joined by or.
            selectionBuffer.append(paramLike.toString());
            
            try {
                Log.d(TAG, "commitCut, begin to delete, baseUri: " + baseUri.toString()
                        + ", selection: " + selectionBuffer.toString());
                // Selection values are inlined, so no arguments are passed. Any exception from the
                // provider is only logged and does not change the cut result.
                int deletedNum = mContext.getContentResolver().delete(baseUri,
                        selectionBuffer.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception e) {
                Log.e(TAG, "ContentResolver delete exception.", e);
            }
        }
    }
    
    @Override
    protected void onPostExecute(com.obtatec.filemanager.model.Result result) {
        Log.d(TAG, "onPostExecute.");
        // Clears EditUtility's last operation, which doInBackground reads to choose cut or copy;
        // CUT and ENCRYPT tasks also send the favorites-changed broadcast.
        EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        if (PasteAsyncTaskType.CUT == mTaskType || PasteAsyncTaskType.ENCRYPT == mTaskType) {
            FavoriteDatabaseHelper.sendFavoriteDatabaseChangedBroadcast(mContext);
        }
        Log.d(TAG, "onPostExecute " + (PasteAsyncTaskType.CUT == mTaskType
                || PasteAsyncTaskType.ENCRYPT == mTaskType) + " mTaskType:" + mTaskType);
        // The callback hears onMediaScanning first; onPasteEnd arrives only after scanToMedia has
        // seen every scan complete.
        mCallback.onMediaScanning();
        scanToMedia(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(com.obtatec.filemanager.model.Result result) {
        // Called instead of onPostExecute once a cancel was requested, with whatever
        // doInBackground returned. It resets the operation and scans like onPostExecute, but skips
        // the favorites broadcast and the onMediaScanning call.
        EditUtility.setLastOperation(EditUtility.NO_OPERATION);
        Log.d(TAG, "onCancelled " + (PasteAsyncTaskType.CUT == mTaskType
                || PasteAsyncTaskType.ENCRYPT == mTaskType) + " mTaskType:" + mTaskType);
        scanToMedia(result);
        super.onCancelled(result);
    }
    
    /**
     * Starts a media scan of the collected paths and delays the end message until the scanner has
     * reported once per path; with no paths it sends the end message at once.
     */
    private void scanToMedia(com.obtatec.filemanager.model.Result result) {
        final String[] paths = needToScanPath();
        if (paths == null) {
            Log.e(TAG, "paths == null");
            sendMsgToUI(result);
            return;
        }
        // num is reset before scanning. Its increments happen in scanner callbacks, and the end
        // message goes out when the count reaches paths.length, e.g. on the third callback for
        // three paths.
        num = 0;
        // No MIME types are passed, only the paths and the completion listener.
        MediaScannerConnection.scanFile(mContext, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "onScanCompleted." + path + " uri:" + uri);
                num++;
                // Only the completion that brings the count to paths.length sends the result, so
                // the end message goes out once.
                if (num == paths.length) {
                    sendMsgToUI(result);
                }
            }
        });
    }
    @NonNull
    private String[] needToScanPath() {
        String[] paths;
        // Returns null for a missing or empty list, which scanToMedia checks before scanning;
        // otherwise copies the list into an array in list order.
        if (mNeedScanPathList == null || mNeedScanPathList.size() == 0) {
            Log.e(TAG, "needToScanPath null");
            return null;
        }
        int size = mNeedScanPathList.size();
        paths = new String[size];
        Iterator<String> iter = null;
        iter = mNeedScanPathList.iterator();
        int k = 0;
        Log.d(TAG, "scan: " + size);
        while (iter.hasNext()) {
            paths[k] = iter.next();
            k++;
        }
        return paths;
    }

    /**
     * Posts a begin event to mCallbackHandler, so onPasteBegin runs on the handler's thread rather
     * than on the worker.
     */
    private void sendMsgForCallback(int what, ResultInfo info) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = info;
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Posts TASK_END with the final Result, which handleMessage passes to notityToUpdateUI.
     */
    private void sendMsgToUI(com.obtatec.filemanager.model.Result result) {
        Message msg = Message.obtain();
        msg.what = TASK_END;
        msg.obj = result;
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Final step, run on the handler's thread. It broadcasts a refresh for the target directory
     * URI, resets SecretManager's encrypt and secret-mode state for ENCRYPT tasks, then tells the
     * callback whether the task ended or was cancelled.
     */
    private void notityToUpdateUI(com.obtatec.filemanager.model.Result result) {
        Log.d(TAG, "notityToUpdateUI");
        try {
            // A broadcast failure is logged and does not stop the callback below.
            mContext.sendBroadcast(new Intent("com.obtatec.filemanager.ACTION_REFRESH").setData(Uri.fromFile(new File(mTargetDir))));
        } catch (Exception e) {
            Log.e(TAG, "notityToUpdateUI exception.", e);
        }
        if (PasteAsyncTaskType.ENCRYPT == mTaskType) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }
        if (mCallback != null) {
            // The choice is made here, after scanning, so it follows isCancelled at this moment
            // rather than when the background work ended.
            if (this.isCancelled()) {
                mCallback.onPasteCanceled(mTaskType);
            } else {
                mCallback.onPasteEnd(result, mTaskType);
            }
        }
    }
}
