/*
 * Runs a paste on a background thread, copying or moving a list of files and folders into one
 * target directory. doInBackground reads the source list and target path, then calls commitCut or
 * commitCopy depending on EditUtility.getLastOperation(). Copies walk each tree breadth-first
 * through paired queues of sources and target directories; cuts rename items on the same storage
 * device and copy-then-delete items on another. Progress travels as ResultInfo objects through
 * publishProgress to the callback, and each created top-level path is collected in
 * mNeedScanPathList. When the task ends or is cancelled, those paths go to the media scanner, and
 * only after every scan completes does a TASK_END message broadcast a refresh and notify the
 * callback.
 */
package com.quatalio.wingman.lwsv.model;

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

import com.quatalio.wingman.lwsv.filemanager.Clipboard;
import com.quatalio.wingman.lwsv.filemanager.EditUtility;
import com.quatalio.wingman.lwsv.filemanager.FavoriteDatabaseHelper;
import com.quatalio.wingman.lwsv.filemanager.FileIconLoader;
import com.quatalio.wingman.lwsv.filemanager.SecretManager;
import com.quatalio.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.quatalio.wingman.lwsv.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implementation of AsyncTask receives file copy/cut operation with
 * nested source and target File objects.
 *
 */
public class PasteAsyncTask extends AsyncTask<Object, Object, Result> {

    /**
     * Kind of paste the caller asked for. It decides which callback variant is reported and
     * triggers extra end-of-task work for CUT and ENCRYPT. The file operation itself is chosen
     * from EditUtility.getLastOperation(), not from this value.
     */
    public enum PasteAsyncTaskType {
        COPY, CUT, ENCRYPT
    }

    private static final String TAG = "FileManager_PasteAsyncTask";
    /**
     * Message codes for mCallbackHandler. COPY_BEGIN and CUT_BEGIN share one branch, and TASK_END
     * carries the final Result in the message object.
     */
    private static final int COPY_BEGIN = 0;
    private static final int CUT_BEGIN = 2;
    private static final int TASK_END = 3;
    /**
     * Absolute paths of the top-level items created by the current operation, later handed to the
     * media scanner. Each commit path creates a new list, and needToScanPath reads it once
     * background work is over.
     */
    List<String> mNeedScanPathList = null;
    private IFileOperationServiceCallback mCallback;
    private PasteAsyncTaskType mTaskType;
    private Context mContext;
    /**
     * Number of onScanCompleted callbacks received so far, compared against the path count in
     * scanToMedia.
     */
    private int num = 0;
    /**
     * Target directory path, set from the second task parameter in doInBackground. The cut helpers
     * and the refresh broadcast read it, so it stays null until doInBackground has run.
     */
    private String mTargetDir;
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the task. Messages posted from the background thread or from the scanner listener are
     * therefore delivered on that thread, where the callback methods run.
     */
    Handler mCallbackHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case COPY_BEGIN:
                case CUT_BEGIN:
                    // Both begin codes report the same onPasteBegin with this task's type.
                    mCallback.onPasteBegin(mTaskType);
                    break;
                case TASK_END:
                    // Only sendMsgToUI posts TASK_END, and it always stores a Result in obj, so
                    // this cast matches.
                    Result result = (Result) msg.obj;
                    notityToUpdateUI(result);
                    break;
            }
        };
    };

    /**
     * Constructor for PasteAsyncTask.
     *
     * @param callback Module component callback.
     * @param context  Context; its application context is kept.
     */
    public PasteAsyncTask(IFileOperationServiceCallback callback,
                          Context context, PasteAsyncTaskType type) {
        // The callback is used unchecked in onProgressUpdate, onPostExecute and the begin message,
        // so it must be non-null for the task to run through.
        mCallback = callback;
        // Keeps the application context, which is then used for the broadcast, the content
        // resolver and the media scanner.
        mContext = context.getApplicationContext();
        mTaskType = type;
    }

    /**
     * Copies each selected item into targetDirectory in order. Returns COPY_SUCCESS unless the
     * task was cancelled. It fails early when the target is not writable or when
     * isSufficientMemory finds that the summed content size exceeds free space. That check also
     * fills itemVolumeMap with each item's byte size, which becomes the per-item progress
     * denominator. Exceptions on a single item are logged and the loop continues, so partial
     * failures still end in COPY_SUCCESS.
     */
    private Result commitCopy(List<File> sourceFiles, File targetDirectory) {
        // The begin message goes out before any check, so onPasteBegin fires even when the copy
        // then fails on permission or space.
        sendMsgForCallback(COPY_BEGIN,null);
        Map<File, Long> itemVolumeMap = new HashMap<File, Long>();
        // Check if targetDirectory can be written.
        boolean isCanWrite = targetDirectory.canWrite();
        if (!isCanWrite) {
            Log.e(TAG, "paste(): no permission to write to target, target canWrite: " + isCanWrite);
            return Result.COPY_FAIL;
        }
        if (!isSufficientMemory(targetDirectory, sourceFiles, itemVolumeMap)) {
            Log.e(TAG, "insufficient memory.");
            // Lack of space is reported separately as a progress update with zero percent and no
            // name, in addition to the returned COPY_FAIL.
            this.publishProgress(new ResultInfo(0, null, null, Result.INSUFFICIENT_MEMORY));
            return Result.COPY_FAIL;
        }
        // Initialize total progress value. Progress[] has 2 elements, first is
        // progress index, second is total count, e.g. progress[0] = 3 and
        // progress[1] = 5 means currently copying 3rd item in all 5 items.
        int progress[] = { 0, sourceFiles.size() };
        // fileList and targetList form paired work queues: entry i of fileList is copied into the
        // directory at entry i of targetList. They are reset to a single pair per selected item
        // before doCommitCopy drains them.
        ArrayList<File> fileList = new ArrayList<File>();
        ArrayList<File> targetList = new ArrayList<File>();
        mNeedScanPathList = new ArrayList<String>();
        for (File file : sourceFiles) {
            fileList.clear();
            fileList.add(file);
            targetList.clear();
            targetList.add(targetDirectory);

            // Byte progress for this item: [0] is bytes done and [1] is the item total from the
            // space check. For a 4194304-byte folder, after 1048576 bytes the UI value is
            // 1048576*100/4194304 = 25.
            long progressValue[] = { 0, itemVolumeMap.get(file) };

            if (isCancelled()) {
                Log.d(TAG, "Paste cancelled; break for loop, thread id: " + Thread.currentThread().getId());
                break;
            }
            // Counted before the copy, so the item in progress is reported by its 1-based index,
            // e.g. "1/5" while copying the first of five.
            progress[0]++;
            try {
                File resultFile = doCommitCopy(fileList, targetList, progress, progressValue, file.getName());
                // Only the top-level path returned by doCommitCopy is recorded for scanning. A
                // null return means nothing was created for this item.
                if (resultFile != null){
                    mNeedScanPathList.add(resultFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "Fn-paste(): " + e.toString() + ", thread id: "
                        + Thread.currentThread().getId(), e);
            }
        }// end of for loop

        // The outcome below depends only on cancellation, not on how many items actually
        // succeeded.
        itemVolumeMap.clear();
        fileList.clear();
        targetList.clear();

        if (isCancelled()) {
            return Result.COPY_FAIL;
        } else {
            return Result.COPY_SUCCESS;
        }
    }

    /**
     * Commit all cut operations stored in the selectedItemList. Please note
     * that before this method is called, we have already done cascade check.
     * That means its not possible that we have both a folder and its child to
     * be moved, thus all we need to do is to MOVE or RENAME folder in
     * selectedItemList.
     *
     * @param targetDirectory Target dir.
     * @param sourceFiles     Source item list.
     * @return If the cut action success, then return true, else return false.
     */
    @SuppressWarnings("unchecked")
    private boolean commitCut(File targetDirectory, List<File> sourceFiles) {

        boolean result = false;

        // Sources are split by comparing the device number EditUtility reports for their path with
        // the target's. Same-device items are moved by rename; the others are copied and then
        // deleted.
        List<File> sameDeviceItems = new ArrayList<File>();
        List<File> difSourceFiles = new ArrayList<File>();
        int targetDevIndex = EditUtility.getDeviceNumber(mContext, targetDirectory.getAbsolutePath());
        File curSourceFile;
        for (int j = 0; j < sourceFiles.size(); j++) {
            curSourceFile = sourceFiles.get(j);
            if (targetDevIndex == EditUtility.getDeviceNumber(mContext, curSourceFile.getAbsolutePath())) {
                sameDeviceItems.add(curSourceFile);
            } else {
                difSourceFiles.add(curSourceFile);
            }
        }
        // One item counter is shared by both passes, so progress runs continuously. For example, 2
        // same-device items and 3 others report 1/5 through 5/5.
        int[] progress = { 0, sourceFiles.size() };
        // Maps each moved source to whether it was a directory. updateMediaStore uses it to remove
        // the old paths and, for directories, every row beneath them.
        Map<File, Boolean> cutFilesMap = new HashMap<File, Boolean>();
        sendMsgForCallback(CUT_BEGIN,null);
        mNeedScanPathList = new ArrayList<String>();
        // Both helpers receive false by value and work on their own copy. Because of the &&, the
        // cross-device pass runs only when the same-device pass returns true. Each pass returns
        // the outcome of its last processed item, or true when its list is empty.
        result = cutInSameDevice(sameDeviceItems, result, progress, cutFilesMap)
                && cutInDiffDevice(difSourceFiles, result, progress, cutFilesMap);
        // MediaStore cleanup runs whatever the result is. Entries for failed items were already
        // removed from the map by the helpers.
        updateMediaStore(cutFilesMap);
        return result;
    }

    /**
     * When perform cut operation, only top dir needs to be renamed, items in
     * it don't need to do any operation.
     *
     * @param sourceFiles      Source file list.
     * @param result           Operation result.
     * @param progress         Progress value.
     * @param renameDirectorys Record the directory.
     * @return Operation result.
     */
    private boolean cutInSameDevice(List<File> sourceFiles, boolean result, int[] progress,
            Map<File, Boolean> renameDirectorys) {
        // An empty list returns true. Otherwise the return value is the outcome of the last item
        // handled, so an early failure followed by a success still returns true.
        if(sourceFiles.size() == 0){ // all files are in different devices.
            result = true;
        }
        for (File curSourceFile : sourceFiles) {
            if (isCancelled()) {
                Log.e(TAG, "Commit cut cancelled; break for loop: " + curSourceFile.getName()
                        + ", thread id: " + Thread.currentThread().getId());
                break;
            }

            // The target is built from mTargetDir, so doInBackground must have set it before this
            // runs.
            File targetFile = new File(mTargetDir, curSourceFile.getName());

            if(curSourceFile.canWrite()){
                if (targetFile.exists() && !mTargetDir.equalsIgnoreCase(curSourceFile.getParent())) {
                    targetFile = new File(EditUtility.autoGenerateName(targetFile));
                }
                // Recorded before the rename so isDirectory is read while the source still exists
                // at its old path. The entry is removed again if the move fails.
                renameDirectorys.put(curSourceFile, curSourceFile.isDirectory());
                // Names longer than 255 bytes in the default charset are refused without trying.
                // For example, 100 characters that take three bytes each make 300 bytes.
                boolean isLengthOk = (targetFile.getName().getBytes(Charset.defaultCharset()).length <= 255);
                if(isLengthOk) {
                    result = curSourceFile.renameTo(targetFile);
                } else {
                    result = false;
                }
            } else {
                Log.e(TAG, "the same device, file[ " + curSourceFile.getAbsolutePath() + " ] can write: "
                        + curSourceFile.canWrite());
                result = false;
            }
            // Updating percentage after each file finished moving
            if (result) {
                mNeedScanPathList.add(targetFile.getAbsolutePath());
                progress[0]++;
                // Percent is items done over total with integer division, e.g. 3 of 4 gives 300/4
                // = 75. On failure the counter is not advanced, so the CUT_FAIL report shows only
                // completed items.
                int progressValue = (progress[0] * 100) / progress[1];
                String progressCount = Integer.toString(progress[0]) + "/"
                        + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValue, curSourceFile.getName(),
                        progressCount, Result.OPERATION_SUCCESS));

            } else {
                renameDirectorys.remove(curSourceFile);
                Log.e(TAG, "Failed to cut: " + curSourceFile.getName() + ", thread id: "
                        + Thread.currentThread().getId() + ", success: " + result);

                int progressValue = (progress[0] * 100) / progress[1];
                String progressCount = Integer.toString(progress[0]) + "/"
                        + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValue, curSourceFile.getName(),
                        progressCount, Result.CUT_FAIL));

            }
        }
        return result;
    }

    /**
     * When perform cut operation and the source dir and target dir is on the
     * different SD card, then we should copy all items to target dir, and
     * delete copied items after that successfully.
     *
     * @param sourceFiles      Source file list.
     * @param result           Operation result.
     * @param progress         Progress value.
     * @param renameDirectorys Record the directory.
     * @return Operation result.
     */
    private boolean cutInDiffDevice(List<File> sourceFiles, boolean result, int[] progress,
            Map<File, Boolean> renameDirectorys) {
        // An empty list returns true. Otherwise the method returns the last item's outcome, and
        // returns false on cancel or when the space check fails.
        if(sourceFiles.size() == 0){ // All files are in same devices.
            result = true;
        }
        // Space is checked only for the cross-device items, since same-device moves are renames.
        Map<File, Long> itemVolumeMap = new HashMap<File, Long>();
        File targetParentDir = new File(mTargetDir);
        // doCommitCopy & delete for diff devices
        if (!isSufficientMemory(targetParentDir, sourceFiles, itemVolumeMap)) {
            this.publishProgress(new ResultInfo(0, null, null, Result.INSUFFICIENT_MEMORY));
            return false;
        }
        for (File curSourceFile : sourceFiles) {
            // Per-item byte progress, as in commitCopy: bytes done starts at 0 and the total is
            // the size recorded by isSufficientMemory.
            long progressValue[] = { 0, itemVolumeMap.get(curSourceFile) };
            LogUtil.d(TAG, "Paste total file size(cut): " + progressValue[1]
                    + ", thread id: " + Thread.currentThread().getId());

            if (isCancelled()) {
                Log.d(TAG, "Paste(cut) cancelled; break for loop , thread id: " + Thread.currentThread().getId());
                result = false;
                break;
            }
            progress[0]++;
            // An item whose parent already is the target is counted as done and left in place, and
            // no progress is published for it.
            if(mTargetDir.equalsIgnoreCase(curSourceFile.getParent())){
                result = true;
                continue;
            }
            try {
                // Recorded before copying, so a successful copy-and-delete leads to removal of the
                // old MediaStore rows. The entry is dropped if the copy fails.
                renameDirectorys.put(curSourceFile, curSourceFile.isDirectory());
                result = diffDevCopy(curSourceFile, progress, progressValue);
            } catch (Exception e) {
                Log.e(TAG, "Fn-commitCut(): " + e.toString() + ", thread id: "
                        + Thread.currentThread().getId(), e);
                result = false;
            }

            // The source is deleted only after its full copy succeeded. A failed copy leaves the
            // source untouched.
            if (result) {
                result = diffDevDelete(curSourceFile, progress);
            } else {
                Log.e(TAG, "diffDevCopy success: " + result);
                renameDirectorys.remove(curSourceFile);
            }
        }
        itemVolumeMap.clear();
        return result;
    }

    /**
     * Handles one directory for doCommitCopy. It creates the directory's counterpart in
     * curTargetDir and appends each child, paired with the new directory, to the tail of the
     * shared queues so the children are copied in later passes. Returns the new directory, or null
     * when the target is not a directory, equals the source, lies inside it, or mkdir fails.
     */
    private File copyDirectory(ArrayList<File> fileList, ArrayList<File> targetList, int[] progress, long[] progressValue, String srcName,
                               File curSourceFile, File curTargetDir) {

        // Check if target dir is a subdirectory of
        // source dir, or check if target dir is the
        // same with source dir.
        if (!curTargetDir.isDirectory() || curTargetDir.getPath().equals(curSourceFile.getPath())
                || curTargetDir.getPath().startsWith(curSourceFile.getPath() + "/")) {
            // Refused cases publish PASTE_SAME_FOLDER with the current byte percentage. The
            // trailing slash in the prefix test keeps a sibling such as /a/bc from matching the
            // source /a/b.
            Log.i(TAG, "Failed to paste: " + "source directory is the same as target directory"
                    + " thread id: " + Thread.currentThread().getId());
            int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
            String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
            this.publishProgress(new ResultInfo(progressValueToUI, srcName,
                    progressCount, Result.PASTE_SAME_FOLDER));
        } else {
            // Create the dir at first
            File newDir = new File(curTargetDir, curSourceFile.getName());
            // An existing name is replaced with one from EditUtility.autoGenerateName, so a copy
            // never merges into an existing folder.
            if (newDir.exists()) {
                String newName = EditUtility.autoGenerateName(newDir);
                newDir = new File(newName);
            }
            boolean isLengthOk = (newDir.getName().getBytes(Charset.defaultCharset()).length <= 255);
            boolean isSuccess;
            if (isLengthOk) {
                isSuccess = newDir.mkdir();
                Log.d(TAG, "Create target: " + newDir.getPath() + "; result: " + isSuccess + " thread id: " + Thread.currentThread().getId());
            } else {
                isSuccess = false;
                Log.d(TAG, "isLengthOk: " + isLengthOk + ", Create target File object failed: "
                        + newDir.getPath() + "thread id: " + Thread.currentThread().getId());
            }

            // On failure deleteFile is called on newDir. A directory that was never created just
            // makes delete return false, which is only logged.
            if (!isSuccess) {
                int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValueToUI, srcName,
                        progressCount, Result.PASTE_FAIL));
                deleteFile(newDir);
                return null;
            } else {
                String resultFilePath = newDir.getAbsolutePath();
                Log.d(TAG, "copyDirectory,resultFile: " + resultFilePath);
                // The directory entry's own length is added to bytes done before its children are
                // queued.
                progressValue[0] += curSourceFile.length();
                int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValueToUI, srcName,
                        progressCount, Result.OPERATION_SUCCESS));
                // Add all files in the directory to the list
                String[] subFilesName = curSourceFile.list();

                // list() can return null when the directory cannot be read. The new directory then
                // stays empty, but it is still returned as created.
                if (subFilesName != null) {
                    for (int i = 0; i < subFilesName.length; i++) {
                        // Cancelling stops enqueuing children, so only those queued before the
                        // cancel are copied.
                        if (isCancelled()) {
                            Log.d(TAG, "commit copy file cancelled; break for loop thread id: " + Thread.currentThread().getId());
                            break;
                        }
                        fileList.add(new File(curSourceFile, subFilesName[i]));
                        targetList.add(newDir);
                    }
                }
                // Both branches return newDir, so a cancelled copy still reports the directory it
                // created.
                if(isCancelled()){
                    return newDir;
                }
                return newDir;
            }
        }
        return null;
    }

    /**
     * Removes source and everything under it after a cross-device copy. invisibilityList works as
     * a depth-first stack: a non-empty directory pushes its children and stays put, while anything
     * else is popped and deleted, so a directory is deleted only after its contents. Delete
     * progress is mapped onto 90 to 100 percent, e.g. 5 of 10 entries gives 5*100/10/10+90 = 95.
     * Returns false at the first entry it cannot read, write or delete, and on cancel.
     */
    private boolean diffDevDelete(File source, int[] progress) {
        LogUtil.d(TAG, "diffDevDelete.");
        boolean result = true;
        String curSrcName = source.getName();
        ArrayList<File> invisibilityList = new ArrayList<File>();
        LogUtil.d(TAG, "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: " + curSrcName + "thread id: " + Thread.currentThread().getId());
        int[] dirNum = new int[2];
        int[] deleteProgress = new int[2];
        // countDirFiles fills dirNum with two counts, and their sum is used as the number of
        // entries to delete.
        EditUtility.countDirFiles(source, dirNum);
        deleteProgress[0] = 0;
        deleteProgress[1] = dirNum[0] + dirNum[1];
        invisibilityList.add(source);
        while (!invisibilityList.isEmpty()) {
            if (isCancelled()) {
                Log.e(TAG, "Delete cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                return false;
            }
            File fileInDir = invisibilityList.get(invisibilityList.size() - 1);
            // An unreadable or unwritable entry stops the whole delete with DELETE_FAIL. The rest
            // of the source stays in place alongside the full copy.
            if (null != fileInDir && (!fileInDir.canRead() || !fileInDir.canWrite())) {
                int progressValue = (int) ((deleteProgress[0] * 100) / deleteProgress[1] / 10 + 90);
                String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValue, curSrcName,
                        progressCount, Result.DELETE_FAIL));
                return false;
            }
            // A directory is looked at each time it reaches the top of the stack. Once its
            // children are gone its listing is empty, and it drops into the delete branch.
            if (null != fileInDir && fileInDir.isDirectory() && fileInDir.list() != null
                    && fileInDir.list().length > 0) {
                File[] subFiles = fileInDir.listFiles();
                for (int i3 = 0; i3 < subFiles.length; i3++) {
                    invisibilityList.add(subFiles[i3]);
                }
            } else {
                deleteProgress[0]++;
                invisibilityList.remove(invisibilityList.size() - 1);
                if (null == fileInDir) {
                    continue;
                }

                if (!fileInDir.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + fileInDir.getAbsolutePath()
                            + ", thread id: " + Thread.currentThread().getId() + ", reason: file["
                            + fileInDir.getAbsolutePath() + "] canWrite: " + fileInDir.canWrite());
                    int progressValue = (int) ((deleteProgress[0] * 100) / deleteProgress[1] / 10 + 90);
                    String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                    this.publishProgress(new ResultInfo(progressValue, curSrcName,
                            progressCount, Result.DELETE_DENY));
                    return false;
                }

                // Each deleted entry advances the delete count and publishes OPERATION_SUCCESS.
                // The item counter in progress is not changed here.
                result = fileInDir.delete();
                if (result) {
                    int progressValue = (int) ((deleteProgress[0] * 100) / deleteProgress[1] / 10 + 90);
                    String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                    this.publishProgress(new ResultInfo(progressValue, curSrcName,
                            progressCount, Result.OPERATION_SUCCESS));
                } else {
                    Log.e(TAG, "Failed to delete: " + fileInDir.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId());
                    int progressValue = (int) ((deleteProgress[0] * 100) / deleteProgress[1] / 10 + 90);
                    String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                    this.publishProgress(new ResultInfo(progressValue, curSrcName,
                            progressCount, Result.DELETE_FAIL));
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Copies one source item into mTargetDir breadth-first, using paired queues as doCommitCopy
     * does. It stops at the first directory or file it cannot create. The first path it creates is
     * the item's new top-level path and is added to mNeedScanPathList. An I/O failure on one file
     * sets result to false, but the walk continues with the next queued entry. Since nothing sets
     * result back to true, the item as a whole reports failure.
     */
    private boolean diffDevCopy(File curSourceFile, int[] progress, long[] progressValue)
            throws IOException {
        LogUtil.d(TAG, "diffDevCopy.");
        File curTargetDir = new File(mTargetDir);
        String curSrcName = curSourceFile.getName();
        boolean result = true;
        // Check if target dir is a subdirectory of
        // source dir, or check if target dir is the
        // same with source dir.
        if (!curTargetDir.isDirectory() || curSourceFile.getPath().equals(curTargetDir.getPath())
                || curTargetDir.getPath().startsWith(curSourceFile.getPath() + "/")) {
            // The same refusal rules as in copyDirectory apply. Here they fail the whole item at
            // once with PASTE_SAME_FOLDER.
            Log.d(TAG, "Failed to paste: " + "target directory is a subdirectory of source directory"
                    + " thread id: " + Thread.currentThread().getId());
            int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
            String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
            this.publishProgress(new ResultInfo(progressValueToUI, curSrcName,
                    progressCount, Result.PASTE_SAME_FOLDER));
            return false;
        }

        // Create source file list and target dir list.
        ArrayList<File> fileList = new ArrayList<File>();
        ArrayList<File> targetList = new ArrayList<File>();

        fileList.add(curSourceFile);
        targetList.add(curTargetDir);
        File resultFile = null;
        while (!fileList.isEmpty()) {
            // Catch the first file and it's target dir from list.
            File srcFile = fileList.get(0);
            File targetDir = targetList.get(0);
            LogUtil.d(TAG, "Commit copy(in cut) source file: " + srcFile.getPath() + "; dir: " + srcFile.isDirectory() + " thread id: " + Thread.currentThread().getId());
            if (srcFile.isDirectory()) {
                File newDir = new File(targetDir, srcFile.getName());
                if (newDir.exists()) {
                    String newName = EditUtility.autoGenerateName(newDir);
                    newDir = new File(newName);
                }
                boolean isLengthOk = (newDir.getName().getBytes(Charset.defaultCharset()).length <= 255);
                boolean isSuccess;
                if (isLengthOk) {
                    isSuccess = newDir.mkdir();
                    LogUtil.d(TAG, "Create target: " +
                            newDir.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                } else {
                    isSuccess = false;
                    Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + newDir.getPath());
                }
                if (!isSuccess) {
                    int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                    String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                    this.publishProgress(new ResultInfo(progressValueToUI, curSrcName,
                            progressCount, Result.PASTE_FAIL));
                    Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                    result = false;
                    break;
                }

                // Only the first path created is kept. For the top-level call that is the copy of
                // the selected item itself.
                if (resultFile == null) {
                    resultFile = newDir;
                }
                // The directory entry's own length counts toward bytes done, and progress is
                // published before its children are queued.
                progressValue[0] += srcFile.length();
                int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                this.publishProgress(new ResultInfo(progressValueToUI, curSrcName,
                        progressCount, Result.OPERATION_SUCCESS));

                // Add all files in the directory to the list
                File[] subFiles = srcFile.listFiles();
                // listFiles returns null when the directory cannot be listed. Nothing under it is
                // copied, and the walk goes on.
                if (null != subFiles) {
                    for (int i = 0; i < subFiles.length; i++) {
                        if (isCancelled()) {
                            Log.d(TAG, "commit copy cancelled; break for loopthread id: " + Thread.currentThread().getId());
                            break;
                        }
                        fileList.add(subFiles[i]);
                        targetList.add(newDir);
                    }
                }

                // Cancelling abandons the walk and returns false. Directories already created stay
                // in place.
                if (isCancelled()) {
                    result = false;
                    break;
                }
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    // Init target file with the same name
                    File newFile = new File(targetDir, srcFile.getName());
                    LogUtil.d(TAG, "Copy(cut) to target directory: " + targetDir + "thread id: " + Thread.currentThread().getId());
                    LogUtil.d(TAG, "Copy(cut) from source name: " + srcFile.getName() + "thread id: " + Thread.currentThread().getId());

                    // In case the target file with the same name existed in
                    // target dir, then rename the target file to make sure
                    // this won't happen.
                    if (newFile.exists()) {
                        String newName = EditUtility.autoGenerateName(newFile);
                        newFile = new File(newName);
                    }
                    boolean isSuccess;
                    boolean isLengthOk = (newFile.getName().getBytes(Charset.defaultCharset()).length <= 255);
                    if (isLengthOk) {
                        isSuccess = newFile.createNewFile();
                    } else {
                        isSuccess = false;
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + newFile.getPath());
                    }
                    if (!isSuccess) {
                        // Even on a create failure the file's length is added, so the byte
                        // percentage moves past it before the walk stops with PASTE_FAIL.
                        progressValue[0] += srcFile.length();
                        int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                        String progressCount = Integer.toString(progress[0])
                                + "/" + Integer.toString(progress[1]);
                        this.publishProgress(new ResultInfo(progressValueToUI, curSrcName,
                                progressCount, Result.PASTE_FAIL));
                        Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                        result = false;
                        break;
                    }

                    if (resultFile == null) {
                        resultFile = newFile;
                    }

                    in = new FileInputStream(srcFile);
                    LogUtil.d(TAG, "FileInputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                    out = new FileOutputStream(newFile);
                    LogUtil.d(TAG, "FileOutputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                    // Copies in 262144-byte (256 KiB) chunks and publishes progress after each
                    // write. A 1 MiB file read in full chunks gives four updates.
                    byte[] buffer = new byte[262144];
                    int readBytes;
                    // A read returning 0 or -1 ends this file's loop.
                    while ((readBytes = in.read(buffer)) > 0) {
                        if (isCancelled()) {
                            Log.d(TAG, "commit copy file cancelled; break while loopthread id: " + Thread.currentThread().getId());
                            break;
                        }
                        progressValue[0] += readBytes;
                        out.write(buffer, 0, readBytes);
                        // Display progress value.
                        int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                        String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                        this.publishProgress(new ResultInfo(progressValueToUI, curSrcName,
                                progressCount, Result.OPERATION_SUCCESS));
                    }
                    // A cancelled file is deleted so no partial copy remains. resultFile is
                    // cleared, so nothing from this item is queued for scanning.
                    if (isCancelled()) {
                        result = newFile.delete();
                        resultFile = null;
                        Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + result + "thread id: " + Thread.currentThread().getId());
                        result = false;
                        break;
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: " + Thread.currentThread().getId());
                    result = false;
                } catch (IOException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: " + Thread.currentThread().getId());
                    result = false;
                } finally {
                    // Streams are closed in finally. An IOException from close leaves this method
                    // and is caught by cutInDiffDevice, which treats the item as failed.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
            // The head pair is removed only after it is processed, so queued children stay aligned
            // with their target directories.
            fileList.remove(0);
            targetList.remove(0);
        }
        if (resultFile != null) {
            mNeedScanPathList.add(resultFile.getAbsolutePath());
        }
        return result;
    }

    /**
     * Deletes one file or empty directory and logs, rather than rethrows, any exception. The
     * boolean outcome is only logged.
     */
    private void deleteFile(File file) {
        boolean isDelete = false;
        try {
            isDelete = file.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDelete);
    }

    /**
     * Drains the paired queues. Files are copied through NIO channels, and directories are passed
     * to copyDirectory, which appends their children at the tail so the tree is walked
     * breadth-first. Returns the first path created, or null when nothing was created. Unlike
     * diffDevCopy, a failed entry does not stop the walk: it is reported as PASTE_FAIL and the
     * next entry is handled. Only cancellation returns early.
     */
    private File doCommitCopy(ArrayList<File> fileList, ArrayList<File> targetList, int[] progress, long[] progressValue, String srcName) {
        // Make a loop until the list is empty
        File resultFile = null;
        while (!fileList.isEmpty()) {
            // Catch the first file and it's target dir from list.
            File curSourceFile = fileList.get(0);
            File curTargetDir = targetList.get(0);

            // Check if the file is a directory.
            if (curSourceFile.isDirectory()) {
                // copyDirectory returns null on refusal or mkdir failure. The children are then
                // never queued, so that subtree is skipped.
                File newDir = copyDirectory(fileList, targetList, progress, progressValue, srcName, curSourceFile,
                        curTargetDir);
                if (resultFile == null) {
                    resultFile = newDir;
                }
                Log.d(TAG, "resultFile == null: " + (resultFile == null) + " " + resultFile);

            } else {
                // If the source file doesn't exist, just skip it.
                if (!curSourceFile.exists()) {
                    fileList.remove(0);
                    targetList.remove(0);
                    continue;
                }
                boolean isSuccess = false;

                File newFile = new File(curTargetDir, curSourceFile.getName());
                if (newFile.exists()) {
                    newFile = new File(EditUtility.autoGenerateName(newFile));
                }

                // Names over 255 bytes in the default charset are not created. Like a false or
                // throwing createNewFile, this leaves isSuccess false and leads to the PASTE_FAIL
                // branch.
                boolean isLengthOk = (newFile.getName().getBytes(Charset.defaultCharset()).length <= 255);
                if (isLengthOk) {
                    try {
                        isSuccess = newFile.createNewFile();
                    } catch (IOException e) {
                        Log.e(TAG, "createNewFile exp:", e);
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + newFile.getPath());
                }

                if (isSuccess) {
                    if (resultFile == null) {
                        String resultFilePath2 = newFile.getAbsolutePath();
                        Log.d(TAG, "doCommitCopy,resultFile: " + resultFilePath2);
                        resultFile = newFile;
                    }

                    // Zero-length files need no transfer and report 100 percent directly.
                    if (curSourceFile.length() > 0) {
                        FileChannel in = null;
                        FileChannel out = null;
                        try {
                            in = new FileInputStream(curSourceFile).getChannel();
                            out = new FileOutputStream(newFile).getChannel();
                            // Each pass clears the buffer, reads up to 256 KiB, then flips it so
                            // write sends only the bytes just read. A read of -1 ends the file.
                            // For example, a 600 KiB file read in full chunks takes reads of 256,
                            // 256 and 88 KiB.
                            ByteBuffer buffer = ByteBuffer.allocate(262144);
                            int byteread;
                            long start = System.currentTimeMillis();
                            while (!isCancelled()) {

                                buffer.clear();
                                byteread = in.read(buffer);
                                if (byteread == -1) {
                                    break;
                                }
                                progressValue[0] += byteread;
                                buffer.flip();
                                out.write(buffer);
                                int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                                String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                                this.publishProgress(new ResultInfo(progressValueToUI,
                                        srcName, progressCount, Result.OPERATION_SUCCESS));

                            }
                            long end = System.currentTimeMillis();
                            long used = (end - start) / 1000;
                            Log.d(TAG, "copy file used time: " + used + "s.");
                        } catch (Exception e) {
                            // A failed transfer clears resultFile, deletes the partial target and
                            // reports PASTE_FAIL. The walk then continues with the next entry.
                            Log.e(TAG, "copy exception: " + e, e);
                            resultFile = null;
                            newFile.delete();
                            int progressValueToUI = (int) ((progressValue[0] * 100) / progressValue[1]);
                            String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                            this.publishProgress(new ResultInfo(progressValueToUI, srcName,
                                    progressCount, Result.PASTE_FAIL));

                        } finally {
                            if (out != null){
                                try {
                                    out.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if(in != null){
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // With no data to copy, full percentage is reported as soon as the empty
                        // target exists.
                        int progressValueToUI = 100;
                        String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                        this.publishProgress(new ResultInfo(progressValueToUI, srcName,
                                progressCount, Result.OPERATION_SUCCESS));
                    }

                    // On cancel the file just written is deleted and the walk ends at once,
                    // returning the path recorded so far.
                    if (isCancelled()) {
                        boolean isDelete = newFile.delete();
                        Log.d(TAG, "Callback is cancelled and a file/folder is deleted: "
                                + isDelete + " thread id: " + Thread.currentThread().getId());
                        return resultFile;
                    }
                } else {
                    // Update percentage after each file finished copying
                    String progressCount = Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]);
                    // A create failure reports 0 percent with PASTE_FAIL, then calls deleteFile on
                    // the target path.
                    this.publishProgress(new ResultInfo(0, srcName, progressCount,
                            Result.PASTE_FAIL));
                    deleteFile(newFile);
                }
            }
            fileList.remove(0);
            targetList.remove(0);
        }
        return resultFile;
    }

    /**
     * Check memory volume.
     *
     * @param targetDirectory Input target dir.
     * @return If success return true, else return false.
     */
    public static boolean isSufficientMemory(File targetDirectory, List<File> fileList, Map<File, Long> volumeMap) {
        // Sums EditUtility.getContentSize over fileList, storing each size in volumeMap. Returns
        // false as soon as the running total exceeds the target's free space. For example, with
        // 100 MB free and items of 60 MB and 50 MB, it fails on the second item, having stored
        // both sizes.
        Log.d(TAG, "isSufficientMemory.");
        // Nothing to check when the clipboard has no contents.
        if (Clipboard.getInstance().getContents() == null) {
            // With no clipboard contents this returns true before filling volumeMap.
            return true;
        } else {
            // Firstly, get the free volume of target dir.
            long freeSpace = EditUtility.getFreeSpace(targetDirectory.getAbsolutePath());
            // A free space of exactly 0 fails at once, before any size is measured.
            if (freeSpace == 0) {
                return false;
            }

            long totalSize = 0;
            for (File file : fileList) {
                long size = EditUtility.getContentSize(file);
                volumeMap.put(file, size);
                totalSize = totalSize + size;
                if (freeSpace < totalSize) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies mNeedScanPathList into an array for the scanner. Returns null when the list is
     * missing or empty, and scanToMedia checks for that null.
     */
    @NonNull
    private String[] needToScanPath() {
        if(mNeedScanPathList == null || mNeedScanPathList.size() == 0) {
            Log.e(TAG, "needToScanPath null");
            return null;
        }
        int size = mNeedScanPathList.size();
        final String[] paths = new String[size];
        Log.d(TAG, "scan: " + size);
        int i = 0;
        for (String aMNeedScanFileList : mNeedScanPathList) {
            paths[i] = aMNeedScanFileList;
            i++;
        }
        return paths;
    }

    /**
     * Final step on the handler's thread. It broadcasts a refresh intent whose data is a file URI
     * for mTargetDir, resets SecretManager state for ENCRYPT tasks, then reports onPasteCanceled
     * or onPasteEnd depending on whether the task was cancelled. A failing broadcast is logged and
     * does not block the callback.
     */
    private void notityToUpdateUI(Result result){
        Log.d(TAG, "notityToUpdateUI");
        try {
            Intent intent = new Intent("com.quatalio.wingman.lwsv.filemanager.ACTION_REFRESH")
                    .setData(Uri.fromFile(new File(mTargetDir)));
            mContext.sendBroadcast(intent);
        } catch (Exception e){
            Log.e(TAG, "notityToUpdateUI exception.", e);
        }
        // For ENCRYPT tasks both SecretManager flags are set to false once the paste has finished.
        if (PasteAsyncTaskType.ENCRYPT == mTaskType) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }

        if (mCallback != null) {
            if(isCancelled()){
                mCallback.onPasteCanceled(mTaskType);
            } else {
                mCallback.onPasteEnd(result, mTaskType);
            }
        }
    }

    /**
     * Scans every recorded path and sends TASK_END only after the last onScanCompleted, counting
     * completions in num. For example, three paths send TASK_END on the third callback. With
     * nothing to scan, TASK_END is sent at once.
     */
    private void scanToMedia(final Result result) {
        final String[] paths;
        paths = needToScanPath();
        if (paths == null) {
            Log.e(TAG, "paths == null");
            sendMsgToUI(result);
            return;
        }
        // num starts from zero, so the comparison with paths.length counts only callbacks from
        // this scan.
        num=0;
        MediaScannerConnection.scanFile(mContext,
                paths,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(
                            String path, Uri uri) {
                        Log.d(TAG, "onScanCompleted."+path+" uri:"+uri);
                        num++;
                        // The result is captured as a final parameter, so the Result sent matches
                        // the one the task finished with.
                        if(num ==paths.length) {
                            sendMsgToUI(result);
                        }

                    }
                });
    }

    /**
     * Auto delete item from MediaStore that is copied/cut to a
     * directory other than subDir of itself.
     *
     * @param cutFilesMap Saved copied/cut source files.
     */
    private void updateMediaStore(Map<File, Boolean> cutFilesMap) {
        // Builds one SQL selection that removes the moved sources from MediaStore. It is an IN
        // list of their paths, plus, for each directory, an "or _data like" clause matching
        // everything under it. For example, a file /s/a.jpg and a directory /s/d give _data in
        // ('/s/a.jpg','/s/d') or _data like '/s/d/%', with the order following the map.
        Uri baseUri = MediaStore.Files.getContentUri("external");
        if (cutFilesMap.size() != 0) {
            StringBuilder deleteWhere = new StringBuilder("_data in (");
            StringBuilder subDirWhere = new StringBuilder();
            for (Iterator<Map.Entry<File, Boolean>> it = cutFilesMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<File, Boolean> entry = it.next();
                File item = entry.getKey();
                if (item != null) {
                    String filePath = item.getAbsolutePath();
                    // Single quotes are doubled so a path such as /s/it's stays one SQL string
                    // literal in both the IN list and the like clause.
                    if (filePath.contains("'")) {
                        filePath = filePath.replace("'", "''");
                    }
                    deleteWhere.append("'");
                    deleteWhere.append(filePath);
                    deleteWhere.append("'");
                    if (it.hasNext()) {
                        deleteWhere.append(",");
                    } else {
                        deleteWhere.append(")");
                    }
                    // The Boolean recorded at cut time decides whether rows beneath the path are
                    // also removed. Plain files match only their own row.
                    if (entry.getValue()) {
                        subDirWhere.append(" or _data like '");
                        subDirWhere.append(filePath);
                        subDirWhere.append("/%'");
                    }
                } else {
                    if (!it.hasNext()) {
                        deleteWhere.append(")");
                    }
                    break;
                }
            }
            deleteWhere.append(subDirWhere.toString());
            try {
                Log.d(TAG, "commitCut, begin to delete, baseUri: " + baseUri.toString()
                        + ", selection: " + deleteWhere.toString());
                // The delete runs against the external Files content URI. Any exception is logged,
                // and the cut result stays unchanged.
                int deletedNum = mContext.getContentResolver().delete(baseUri, deleteWhere.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception e) {
                Log.e(TAG, "ContentResolver delete exception.", e);
            }
        }
    }

    /**
     * Posts a begin code to mCallbackHandler so onPasteBegin runs on the handler's thread instead
     * of the background thread.
     */
    private void sendMsgForCallback(int id,ResultInfo info){
        Message message = Message.obtain();
        message.what = id;
        message.obj = info;
        mCallbackHandler.sendMessage(message);
    }

    /**
     * Posts the final Result as TASK_END. scanToMedia calls this either directly or from the
     * scanner's completion listener.
     */
    private void sendMsgToUI(Result result){
        Message message = Message.obtain();
        message.what = TASK_END;
        message.obj = result;
        mCallbackHandler.sendMessage(message);
    }


    /*=========================================================================
     *                         The overrides AsynTask methods
     *========================================================================*/

    @Override
    protected void onPreExecute() {
        // Runs before doInBackground, on the thread that starts the task, to report the waiting
        // state. It is skipped when there is no callback.
        if (mCallback != null) {
            mCallback.onPasteWaiting(mTaskType);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Every publishProgress call here passes exactly one ResultInfo, so only values[0] is
        // read. Unlike onPreExecute, this requires a non-null mCallback.
        ResultInfo info = (ResultInfo) values[0];
        mCallback.onPasting(info, mTaskType);
        super.onProgressUpdate(values);
    }

    @Override
    protected Result doInBackground(Object... params) {
        // Expects params[0] to be the List of selected Files and params[1] the target directory
        // path as a String. The casts throw if the caller passes other types.
        @SuppressWarnings("unchecked")
        List<File> selectedItemList = (List<File>) params[0];
        mTargetDir = (String) params[1];
        // Judge if selected item list is null or not
        if (selectedItemList == null) {
            // A null list fails at once, with the failure kind chosen by the last recorded
            // operation code.
            if (EditUtility.getLastOperation() == 2) {
                return Result.CUT_FAIL;
            } else {
                return Result.COPY_FAIL;
            }
        }

        File targetDir = new File(mTargetDir);

        // Execute corresponding operations; 2 is the cut operation
        if (EditUtility.getLastOperation() == 2) {
            boolean result = commitCut(targetDir, selectedItemList);
            // After a successful cut, the icon cache entries for the old paths are cleared.
            if(result){
                for(File file: selectedItemList){
                    FileIconLoader.clearMemoryCacheItem(file.getAbsolutePath());
                }
            }
            if (result) {
                return Result.CUT_SUCCESS;
            } else {
                return Result.CUT_FAIL;
            }
        } else {
             // Any operation code other than 2 is handled as a copy.
             return commitCopy(selectedItemList, targetDir);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        // Runs instead of onPostExecute after cancellation. It resets the last operation code to 8
        // and still scans whatever was created, so onPasteCanceled is reported only after scanning
        // finishes.
        EditUtility.setLastOperation(8);
        Log.d(TAG, "onCancelled " + (PasteAsyncTaskType.CUT == mTaskType || PasteAsyncTaskType.ENCRYPT == mTaskType)
                + " mTaskType:" + mTaskType);
        scanToMedia(result);
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Resets the last operation code to 8, sends the favorites-changed broadcast for CUT and
        // ENCRYPT tasks, then starts the scan that ends in TASK_END.
        Log.d(TAG, "onPostExecute.");
        EditUtility.setLastOperation(8);
        if (PasteAsyncTaskType.CUT == mTaskType || PasteAsyncTaskType.ENCRYPT == mTaskType) {
            FavoriteDatabaseHelper.sendFavoriteDatabaseChangedBroadcast(mContext);
        }
        Log.d(TAG, "onPostExecute "
                + (PasteAsyncTaskType.CUT == mTaskType || PasteAsyncTaskType.ENCRYPT == mTaskType)
                + " mTaskType:" + mTaskType);
        // Tells the callback that scanning has started. onPasteEnd follows only after every path
        // has been scanned.
        mCallback.onMediaScanning();
        scanToMedia(result);
        super.onPostExecute(result);
    }
}
