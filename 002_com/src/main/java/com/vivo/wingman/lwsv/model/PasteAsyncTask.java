/*
 * Pastes clipboard files into a target directory on a background thread, picking a cut or a copy
 * from EditUtility's last-operation value and reporting to an IFileOperationServiceCallback.
 * doInBackground takes the file list and target path. commitCut moves items by rename when source
 * and target share a device number, and by copy-then-delete when they don't; commitCopy walks each
 * item breadth-first through paired source and target queues. Progress goes out as ResultInfo
 * objects through publishProgress to onPasting. Created top-level paths collect in
 * mNeedScanPathList, which is media-scanned when the task ends or is cancelled; only then does a
 * TASK_END message through mCallbackHandler refresh the UI and end the task.
 */
package com.vivo.wingman.lwsv.model;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.Clipboard;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FavoriteDatabaseHelper;
import com.vivo.wingman.lwsv.filemanager.FileIconLoader;
import com.vivo.wingman.lwsv.filemanager.SecretManager;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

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
 * Takes Object params (file list, then target path), publishes ResultInfo progress values and
 * returns a Result that is passed on to the callback once media scanning finishes.
 */
public class PasteAsyncTask extends AsyncTask<Object, Object, Result> {
    private static final String TAG = "FileManager_PasteAsyncTask";

    /**
     * Message codes for mCallbackHandler. Both begin codes lead to the same onPasteBegin call, and
     * TASK_END carries the final Result in msg.obj.
     */
    private static final int COPY_BEGIN = 0;
    private static final int CUT_BEGIN = 2;
    private static final int TASK_END = 3;
    /**
     * Receives every UI-side notification: waiting, begin, per-step progress, media scanning, and
     * end or cancel.
     */
    private IFileOperationServiceCallback mCallback;
    /**
     * Set from params[1] in doInBackground and read afterwards by all the cut and copy helpers,
     * and on the handler thread by notityToUpdateUI for the refresh broadcast.
     */
    private String mTargetDir;
    private Context mContext;

    /**
     * Recreated by commitCut and commitCopy and filled with one path per top-level item that was
     * created. It stays null when doInBackground returns early, and scanToMedia then posts the
     * result without scanning.
     */
    List<String> mNeedScanPathList = null;
    private PasteAsyncTaskType mTaskType;
    /**
     * Counts onScanCompleted callbacks so the end message is sent once, after the last scan.
     */
    private int num = 0;
    /**
     * The task type does not change how files are handled; it is passed to every callback, CUT and
     * ENCRYPT trigger the favorites broadcast, and ENCRYPT also resets SecretManager state at the
     * end.
     */
    public enum PasteAsyncTaskType {
        COPY,
        CUT,
        ENCRYPT
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the task. The task must therefore be built on a thread with a Looper, and
     * both begin and end notifications are delivered there.
     */
    Handler mCallbackHandler = new Handler(){
        @Override public void handleMessage(Message msg) {
            switch(msg.what) {
                case COPY_BEGIN:
                case CUT_BEGIN:
                    mCallback.onPasteBegin(mTaskType);
                    break;
                case TASK_END:
                    // Only sendMsgToUI posts TASK_END, and it always puts a Result in obj. The
                    // begin codes come from sendMsgForCallback, whose obj is ignored here.
                    Result result = (Result) msg.obj;
                    notityToUpdateUI(result);
                    break;
                default:
                    break;
            }
        }
    };

    public PasteAsyncTask(IFileOperationServiceCallback callback, Context context, PasteAsyncTaskType taskType) {
        mCallback = callback;
        // Keeps the application context, because this reference lives as long as the task and is
        // still used after it finishes, for broadcasts and the media scanner.
        mContext = context.getApplicationContext();
        mTaskType = taskType;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Each publishProgress call in this class passes exactly one ResultInfo, so index 0 is the
        // whole progress value.
        mCallback.onPasting((ResultInfo) values[0], mTaskType);
        super.onProgressUpdate(values);
    }

    @Override protected void onPreExecute() {
        if (null != mCallback) {
            // Runs on the UI thread before doInBackground, so the caller sees a waiting state
            // before any file is touched.
            mCallback.onPasteWaiting(mTaskType);
        }
        super.onPreExecute();
    }

    @Override protected Result doInBackground(Object... params) {
        // The caller must pass a List<File> first and a target directory path second; the casts
        // are unchecked.
        List<File> pastedFiles = (List<File>) params[0];
        mTargetDir = (String) params[1];

        if (pastedFiles == null) {
            // A null list fails at once with the result type of the pending operation.
            // mNeedScanPathList is left untouched, so nothing is scanned later.
            return EditUtility.getLastOperation() == 2 ?
                    Result.CUT_FAIL : Result.COPY_FAIL;
        }

        File target = new File(mTargetDir);
        // cut begin
        if (EditUtility.getLastOperation() == 2) {
            boolean successs = commitCut(target, pastedFiles);
            if (successs) {
                // Icon cache entries are keyed by the old absolute paths, which no longer exist
                // after a successful move, so they are dropped only when the whole cut reported
                // success.
                for (File file : pastedFiles) {
                    FileIconLoader.clearMemoryCacheItem(file.getAbsolutePath());
                }
            }
            return successs ? Result.CUT_SUCCESS : Result.CUT_FAIL;
        } else { // copy begin
             // commitCopy chooses its own Result, including cancellation and the space check.
             return commitCopy(pastedFiles, target);
        }
    }

    /**
     * Splits the items by device number because renameTo cannot move a file to another file
     * system. The same-device items are renamed first. Because the two helpers are joined with &&,
     * the other-device items are only processed when the rename pass returns true. MediaStore rows
     * for the moved sources are removed afterwards, whatever the outcome.
     */
    private boolean commitCut(File target, List<File> cutFiles) {
        boolean success = false;
        List<File> sameDevFiles = new ArrayList<File>();
        List<File> diffDevFiles = new ArrayList<File>();
        int targetDevID = EditUtility.getDeviceNumber(mContext, target.getAbsolutePath());
        for (File file : cutFiles) {
            if (targetDevID == EditUtility.getDeviceNumber(mContext, file.getAbsolutePath())) {
                sameDevFiles.add(file);
            } else {
                diffDevFiles.add(file);
            }
        }

        // [0] is the number of top-level items handled so far and [1] is the total. The array is
        // shared by both helpers, so numbering continues across them: with 2 renamed items and 3
        // copied ones, the first copied item shows "3/5".
        int[] pasteCounter = new int[2];
        pasteCounter[0] = 0;
        pasteCounter[1] = cutFiles.size();

        // Maps each source that left its old location to whether it was a directory.
        // updateMediaStore turns the map into one delete query for the stale MediaStore rows.
        Map<File, Boolean> filesDeleted = new HashMap<File, Boolean>();
        // Posted before any work so onPasteBegin reaches the UI ahead of the first progress
        // update.
        sendMsgForCallback(CUT_BEGIN, null);
        mNeedScanPathList = new ArrayList<String>();
        success = cutInSameDevice(sameDevFiles, success, pasteCounter, filesDeleted)
                && cutInDiffDevice(diffDevFiles, success, pasteCounter, filesDeleted);
        updateMediaStore(filesDeleted);
        return success;
    }

    private boolean cutInDiffDevice(List<File> cutFiles, boolean success, int[] pasteCounter,
            Map<File, Boolean> filesDeleted) {
        // An empty list yields true. The space check on an empty list passes and the loop never
        // runs, so the preset value is what is returned.
        if (cutFiles.size() == 0) {
            success = true;
        }
        Map<File, Long> pastedItemsSizeArray = new HashMap<File, Long>();
        // Besides answering yes or no, this fills pastedItemsSizeArray with each item's content
        // size, which becomes the progress denominator below. When space is short, nothing is
        // copied, and INSUFFICIENT_MEMORY is published at 0 percent with no name or count.
        final boolean canPaste = isSufficientMemory(new File(mTargetDir), cutFiles, pastedItemsSizeArray);
        if (canPaste) {
            for (File source : cutFiles) {
                // Per-item byte counters: [0] bytes copied so far and [1] that item's total, so
                // the percentage restarts for each top-level item.
                long[] contentSize = new long[2];
                contentSize[0] = 0;
                contentSize[1] = pastedItemsSizeArray.get(source);
                LogUtil.d(TAG, "Paste total file size(cut): " + contentSize[1] +
                        ", thread id: " + Thread.currentThread().getId());
                // Cancellation is checked between items only; items already moved stay moved.
                if (isCancelled()) {
                    success = false;
                    Log.d(TAG, "Paste(cut) cancelled; break for loop " +
                            ", thread id: " + Thread.currentThread().getId());
                    break;
                }
                pasteCounter[0]++;
                // An item whose parent is already the target directory counts as done without
                // copying or deleting. It is never added to filesDeleted, so its MediaStore row is
                // kept.
                if (mTargetDir.equalsIgnoreCase(source.getParent())) {
                    success = true;
                    continue;
                }
                try {
                    // Recorded before copying so a completed move updates MediaStore. The entry is
                    // taken back out if the copy fails, but it stays if the later delete fails.
                    filesDeleted.put(source, source.isDirectory());
                    success = diffDevCopy(source, pasteCounter, contentSize);
                } catch (Exception e) {
                    Log.e(TAG, "Fn-commitCut(): " + e.toString()
                            + ", thread id: " + Thread.currentThread().getId(), e);
                    success = false;
                }
                // If diffDevCopy threw, success is false, so the source is kept.
                if (success) {
                    // The source is deleted only after a copy that reported success. A failed
                    // delete turns success false for this item.
                    success = diffDevDelete(source, pasteCounter);
                } else {
                    Log.e(TAG, "diffDevCopy success: " + success);
                    filesDeleted.remove(source);
                }
            }
            if (pastedItemsSizeArray != null) {
                pastedItemsSizeArray.clear();
                pastedItemsSizeArray = null;
            }
        } else {
            publishProgress(new ResultInfo(0, null, null,
                    Result.INSUFFICIENT_MEMORY));
            return false;
        }
        // success is overwritten for every item, so the return value reflects the last item
        // handled, or false if the loop stopped on cancellation.
        return success;
    }

    /**
     * Builds one selection such as "_data in ('/s/a.jpg','/s/d') or _data like '/s/d/%' escape
     * '\'" from {/s/a.jpg=false, /s/d=true}, then deletes the matching rows from the external
     * Files table. The order of entries follows HashMap iteration.
     */
    private void updateMediaStore(Map<File, Boolean> filesDeleted) {
        Uri baseUri = MediaStore.Files.getContentUri("external");
        if (filesDeleted.size() != 0) {
            StringBuilder selection = new StringBuilder("_data in (");
            StringBuilder subSelection = new StringBuilder();
            Iterator<Map.Entry<File, Boolean>> iterator =  filesDeleted.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<File, Boolean> item = iterator.next();
                File file = item.getKey();
                if (file != null) {
                    String name = file.getAbsolutePath();
                    // Single quotes are doubled to keep the path inside its SQL string literal, so
                    // "it's" becomes "it''s".
                    if (name.contains("'")) {
                        name = name.replace("'", "''");
                    }
                    selection.append("'").append(name).append("'");
                    // The separator depends on whether another entry follows, so the last path
                    // closes the IN list.
                    if (iterator.hasNext()) {
                        selection.append(",");
                    } else {
                        selection.append(")");
                    }

                    // Directories also match every row below them. Backslash is escaped first so
                    // the escapes added for % and _ are not doubled, which makes "/s/my_dir"
                    // become the pattern "/s/my\_dir/%".
                    if (item.getValue()) {
                        String pattern = name.replace("\\", "\\\\").replace("%", "\\%")
                                .replace("_", "\\_");
                        subSelection.append(" or _data like '").append(pattern)
                                .append("/%' escape '\\'");
                    }
                } else {
                    if (!iterator.hasNext()) {
                        selection.append(")");
                    }
                    break;
                }
            }

            selection.append(subSelection.toString());
            try {
                Log.d(TAG, "commitCut, begin to delete, baseUri: " + baseUri.toString()
                        + ", selection: " + selection.toString());
                // A failing delete is only logged; it does not change the cut result returned by
                // commitCut.
                int deletedNum = mContext.getContentResolver().delete(baseUri, selection.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception ex) {
                Log.e(TAG, "ContentResolver delete exception.", ex);
            }
        }
    }

    /**
     * Removes a copied source tree, using deletedFileList as a stack. The top entry is inspected;
     * a non-empty directory pushes its children and stays in place, so it is deleted only after it
     * has been emptied. Progress spans 90 to 100 percent by entries deleted: with 4 entries and 2
     * gone, 90 + 10*2/4 = 95.
     */
    private boolean diffDevDelete(File deleteFile, int[] pasteCounter) {
        LogUtil.d(TAG, "diffDevDelete.");
        boolean success = true;
        File currentDeletedFile = null;
        String deleteTag = deleteFile.getName();
        final ArrayList<File> deletedFileList = new ArrayList<File>();
        LogUtil.d(TAG, "Delete file after copying in cutting operation when "
                + "sourceDir and targetDir are on different SD cards: " + deleteTag +
                "thread id: " + Thread.currentThread().getId());

        int[] tmp = new int[2];
        // countDirFiles fills two counts whose sum is used as the number of entries to remove, the
        // divisor in every percentage below.
        EditUtility.countDirFiles(deleteFile, tmp);
        int[] filesCounter = new int[2];
        filesCounter[0] = 0;
        filesCounter[1] = tmp[0] + tmp[1];
        tmp = null;
        deletedFileList.add(deleteFile);
        while (!deletedFileList.isEmpty()) {
            if (isCancelled()) {
                success = false;
                Log.e(TAG, "Delete cancelled; break for loop" +
                        "thread id: " + Thread.currentThread().getId());
                break;
            }
            currentDeletedFile = deletedFileList.get(deletedFileList.size() - 1);
            // Any unreadable or unwritable entry stops the whole delete with DELETE_FAIL. Entries
            // already deleted are not restored, and the copy made in the target remains.
            if (null != currentDeletedFile
                    && (!currentDeletedFile.canRead() || !currentDeletedFile.canWrite())) {
                int percentage = 90 + 10 * filesCounter[0] / filesCounter[1];
                String count = Integer.toString(pasteCounter[0]) + "/"
                        + Integer.toString(pasteCounter[1]);
                publishProgress(new ResultInfo(percentage, deleteTag, count, Result.DELETE_FAIL));
                success = false;
                return success;
            }
            // A directory with children is not popped; its children are pushed above it, and it is
            // revisited once list() comes back empty.
            if (null != currentDeletedFile &&
                    currentDeletedFile.isDirectory() &&
                    currentDeletedFile.list() != null &&
                    currentDeletedFile.list().length > 0) { // Elements from the dir
                File[] files = currentDeletedFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deletedFileList.add(files[i]);
                }
            } else { // Regular file or empty dir: delete it now
                // The counter rises before the pop, so the percentage published for this entry
                // already includes it.
                filesCounter[0]++;
                deletedFileList.remove(deletedFileList.size() - 1);
                if (currentDeletedFile == null) {
                    continue;
                }
                if (!currentDeletedFile.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + currentDeletedFile.getAbsolutePath() +
                            ", thread id: " + Thread.currentThread().getId() + ", reason: file[" +
                            currentDeletedFile.getAbsolutePath() +
                            "] canWrite: " + currentDeletedFile.canWrite());
                    int percentage = 90 + 10 * filesCounter[0] / filesCounter[1];
                    String count = Integer.toString(pasteCounter[0]) + "/"
                            + Integer.toString(pasteCounter[1]);
                    publishProgress(new ResultInfo(percentage, deleteTag, count, Result.DELETE_DENY));
                    success = false;
                    break;
                }
                // Each successful delete publishes OPERATION_SUCCESS. A failed one publishes
                // DELETE_FAIL and ends the walk with false.
                success = currentDeletedFile.delete();
                if (success) {
                    int percentage = 90 + 10 * filesCounter[0] / filesCounter[1];
                    String count = Integer.toString(pasteCounter[0]) +
                            "/" + Integer.toString(pasteCounter[1]);
                    publishProgress(new ResultInfo(percentage, deleteTag, count,
                            Result.OPERATION_SUCCESS));
                } else {
                    Log.e(TAG, "Failed to delete: " + currentDeletedFile.getAbsolutePath() +
                            ", thread id: " + Thread.currentThread().getId());
                    int percentage = 90 + 10 * filesCounter[0] / filesCounter[1];
                    String count = Integer.toString(pasteCounter[0]) + "/" +
                            Integer.toString(pasteCounter[1]);
                    publishProgress(new ResultInfo(percentage, deleteTag, count, Result.DELETE_FAIL));
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Copies one top-level item into mTargetDir breadth-first. Entry i of sourceArrayList is
     * copied into entry i of targetArrayList, and directories append their children paired with
     * the directory just created. The guard rejects a target equal to the source or lying inside
     * it: copying /a/b into /a/b/c fails because "/a/b/c" starts with "/a/b/". The first created
     * path, which is the top-level copy, is added to mNeedScanPathList.
     */
    private boolean diffDevCopy(File copiedFile, int[] pasteCounter, long[] contentSize) throws IOException {
        LogUtil.d(TAG, "diffDevCopy.");
        File resultFile = null;
        final File targetDir = new File(mTargetDir);
        boolean result = true;
        String pasteTag = copiedFile.getName();
        if (targetDir.isDirectory()
                && !copiedFile.getPath().equals(targetDir.getPath())
                && !targetDir.getPath().startsWith(copiedFile.getPath() + "/")) {
           boolean isSuccess = false;
            ArrayList<File> sourceArrayList = new ArrayList<File>();
            ArrayList<File> targetArrayList = new ArrayList<File>();
            sourceArrayList.add(copiedFile);
            targetArrayList.add(targetDir);
            while (!sourceArrayList.isEmpty()) {
                File source = sourceArrayList.get(0);
                File currentTargetDir = targetArrayList.get(0);
                LogUtil.d(TAG,
                        "Commit copy(in cut) source file: " + source.getPath()
                                + "; dir: " + source.isDirectory()
                                + " thread id: " + Thread.currentThread().getId());
                if (source.isDirectory()) {
                    File target = new File(currentTargetDir, source.getName());
                    // An existing name is replaced by EditUtility.autoGenerateName, so the copy
                    // sits beside the existing entry instead of merging into it.
                    if (null != target && target.exists()) { // for keep two folder
                        target = new File(EditUtility.autoGenerateName(target));
                    }
                    // The new name must fit in 255 bytes in the default charset. For example, 100
                    // characters of three bytes each, 300 bytes, fails.
                    boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length <= 255;
                    if (null != target && isLengthOk) {
                        isSuccess = target.mkdir();
                        LogUtil.d(TAG, "Create target: " + target.getPath() + "; result: "
                                + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                        isSuccess = false;
                    }
                    // A directory that cannot be created ends the copy of this whole item with
                    // PASTE_FAIL; anything already created stays.
                    if (!isSuccess) {
                        int percentage = (int) (contentSize[0] * 100
                                / contentSize[1]);
                        String count = Integer.toString(pasteCounter[0]) + "/" +
                                Integer.toString(pasteCounter[1]);
                        publishProgress(new ResultInfo(percentage, pasteTag, count,
                                Result.PASTE_FAIL));
                        Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                        result = false;
                        break;
                    }

                    // The head of the queue is the top-level item, so the first entry created is
                    // the one later scanned.
                    if (null == resultFile) {
                        resultFile = target;
                    }

                    // The directory's own length() is added to the progress count before its
                    // children are copied.
                    contentSize[0] += source.length();

                    int percentage = (int) (contentSize[0] * 100
                            / contentSize[1]);
                    String count = Integer.toString(pasteCounter[0]) + "/"
                            + Integer.toString(pasteCounter[1]);
                    publishProgress(new ResultInfo(percentage, pasteTag, count,
                            Result.OPERATION_SUCCESS));

                    // Children are paired with target, which may carry a generated name, so the
                    // contents land inside the renamed copy.
                    File[] children = source.listFiles();
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            if (isCancelled()) {
                                Log.d(TAG, "commit copy " +
                                        "cancelled; break for loop" +
                                        "thread id: " + Thread.currentThread().getId());
                                break;
                            }
                            sourceArrayList.add(children[i]);
                            targetArrayList.add(target);
                        }
                    }
                    // A cancel after the children are queued ends this item with false, leaving
                    // created directories in place.
                    if (isCancelled()) {
                        result = false;
                        break;
                    }
                } else { // This file is not directory
                    InputStream in = null;
                    OutputStream out = null;
                    // The 262144-byte (256 KiB) buffer is allocated on the first file of this
                    // call.
                    byte[] mIOBuffer = null;
                    try {
                        File target = new File(currentTargetDir, source.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + currentTargetDir +
                                "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + source.getName() +
                                "thread id: " + Thread.currentThread().getId());

                        if (null != target && target.exists()) { // for keep two file
                            target = new File(EditUtility.autoGenerateName(target));
                        }
                        boolean isLengthOk = target.getName().getBytes(Charset
                                .defaultCharset()).length <= 255;
                        if (null != target && isLengthOk) {
                            isSuccess = target.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                            isSuccess = false;
                        }

                        // When the target file cannot be created, the source's length is still
                        // added so the percentage moves past it, and then the copy of this item
                        // stops.
                        if (!isSuccess) {
                            contentSize[0] += source.length();
                            int percentage = (int) (contentSize[0] * 100
                                    / contentSize[1]);
                            String count = Integer.toString(pasteCounter[0]) + "/" +
                                    Integer.toString(pasteCounter[1]);
                            publishProgress(new ResultInfo(percentage, pasteTag, count,
                                    Result.PASTE_FAIL));
                            Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                            result = false;
                            break;
                        }

                        if (null == resultFile) {
                            resultFile = target;
                        }
                        try {
                            in = new FileInputStream(source);
                            LogUtil.d(TAG, "FileInputStream(cut) created" +
                                    "thread id: " + Thread.currentThread().getId());
                            try {
                                out = new FileOutputStream(target);
                                LogUtil.d(TAG, "FileOutputStream(cut) created" +
                                        "thread id: " + Thread.currentThread().getId());
                                if (null == mIOBuffer) {
                                    mIOBuffer = new byte[262144];
                                }
                                int len;
                                // Each chunk read is written and reported. A cancel breaks out,
                                // leaving a partial file that the check below deletes.
                                while ((len = in.read(mIOBuffer)) > 0) {
                                    if (isCancelled()) {
                                        Log.d(TAG, "commit copy " +
                                                "file cancelled; break while loop" +
                                                "thread id: " + Thread.currentThread().getId());
                                        break;
                                    }
                                    contentSize[0] += len;
                                    out.write(mIOBuffer, 0, len);
                                    int percentage = (int) (contentSize[0] * 100
                                            / contentSize[1]);
                                    String count = Integer.toString(pasteCounter[0]) + "/" +
                                            Integer.toString(pasteCounter[1]);
                                    publishProgress(new ResultInfo(percentage, pasteTag, count,
                                            Result.OPERATION_SUCCESS));
                                }
                            } finally {
                                if (out != null) {
                                    out.close();
                                }
                            }
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        // Only the current partial file is deleted on cancel; directories and
                        // files copied earlier stay. resultFile is cleared, so nothing from this
                        // item is queued for scanning.
                        if (isCancelled()) {
                            boolean deleteResult = target.delete();
                            resultFile = null;
                            result = false;
                            Log.d(TAG, "Callback is cancelled and a file/folder is deleted: "
                                    + deleteResult + "thread id: "
                                    + Thread.currentThread().getId());
                            break;
                        }
                    } catch (FileNotFoundException e) {
                        result = false;
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString()
                                + "thread id: " + Thread.currentThread().getId());
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        result = false;
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString()
                                + "thread id: " + Thread.currentThread().getId());
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
                // Both queues drop their head together, which keeps the source-to-target pairing
                // aligned.
                sourceArrayList.remove(0);
                targetArrayList.remove(0);
            }
            sourceArrayList = null;
            targetArrayList = null;
            if (resultFile != null) {
                mNeedScanPathList.add(resultFile.getAbsolutePath());
            }
        } else {
            // The same branch is taken when mTargetDir is not a directory. It publishes
            // PASTE_SAME_FOLDER and returns false without touching the file system.
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory" +
                    " thread id: " + Thread.currentThread().getId());
            int percentage = (int) (contentSize[0] * 100
                    / contentSize[1]);
            String count = Integer.toString(pasteCounter[0]) + "/" +
                    Integer.toString(pasteCounter[1]);
            publishProgress(new ResultInfo(percentage, pasteTag, count,
                    Result.PASTE_SAME_FOLDER));
            return false;
        }
        return result;
    }

    /**
     * Moves each file with renameTo to mTargetDir plus its name. pasteCounter[0] advances only on
     * success, so 3 successes out of 4 give 75 percent. A failure does not stop later files, and
     * the return value is that of the last file tried.
     */
    private boolean cutInSameDevice(List<File> cutFiles, boolean success, int[] pasteCounter,
            Map<File, Boolean> filesDeleted) {
        if (cutFiles.size() == 0) {
            success = true;
        }
        for (File file : cutFiles) {
            if (isCancelled()) {
                Log.e(TAG, "Commit cut cancelled; break for loop: " + file.getName() +
                        ", thread id: " + Thread.currentThread().getId());
                break;
            }
            File newFile = new File(mTargetDir, file.getName());
            // An unwritable source is not moved at all and is reported as CUT_FAIL.
            if (file.canWrite()) {
                // When the file already sits in the target, no new name is generated and it is
                // renamed onto its own path. It is also kept out of filesDeleted, so its
                // MediaStore row stays.
                if (newFile.exists() && !mTargetDir.equalsIgnoreCase(file.getParent())) {
                    newFile = new File(EditUtility.autoGenerateName(newFile));
                }
                if (!mTargetDir.equalsIgnoreCase(file.getParent())) {
                    filesDeleted.put(file, file.isDirectory());
                }
                if (newFile != null
                        && newFile.getName().getBytes(Charset.defaultCharset()).length <= 255) {
                    success = file.renameTo(newFile);
                } else {
                    success = false;
                }
            }  else {
                Log.e(TAG, "the same device, file[ " + file.getAbsolutePath() + " ] can write: "
                        + file.canWrite());
                success = false;
            }
            if (success) {
                // The new location is queued for a media scan so MediaStore learns the moved path.
                mNeedScanPathList.add(newFile.getAbsolutePath());
                pasteCounter[0]++;
                int percentage = pasteCounter[0] * 100 / pasteCounter[1];
                String count = Integer.toString(pasteCounter[0]) + "/" +
                        Integer.toString(pasteCounter[1]);
                publishProgress(new ResultInfo(percentage, file.getName(),
                        count, Result.OPERATION_SUCCESS));
            } else {
                // A failed rename leaves the file where it was, so its MediaStore row must not be
                // deleted.
                filesDeleted.remove(file);
                Log.e(TAG, "Failed to cut: " + file.getName() +
                        ", thread id: " + Thread.currentThread().getId() + ", success: " + success);
                int percentage = pasteCounter[0] * 100 / pasteCounter[1];
                String count = Integer.toString(pasteCounter[0]) + "/" +
                        Integer.toString(pasteCounter[1]);
                publishProgress(new ResultInfo(percentage, file.getName(), count, Result.CUT_FAIL));
            }
        }
        return success;
    }

    /**
     * Copies every item, requiring a writable target and enough free space first. Each top-level
     * item restarts the queues at [source] to [target] with its own byte counters and is copied by
     * doCommitCopy. Failures inside an item are reported only through progress or the log, so the
     * Result is COPY_SUCCESS unless the task was cancelled.
     */
    private Result commitCopy(List<File> pastedFiles, File target) {
        // Posted before the permission check, so onPasteBegin is delivered even when the copy
        // fails at once.
        sendMsgForCallback(COPY_BEGIN, null);
        Map<File, Long> pastedItemsSizeArray = new HashMap<File, Long>();
        boolean bWritable = target.canWrite();
        if (!bWritable) {
            Log.e(TAG, "paste(): no permission to write to target, " +
                    "target canWrite: " + bWritable);
            return Result.COPY_FAIL;
        }
        // Compute total file size(All items are under current dir,
        // if file is directory, compute file size recursively!)
        final boolean canPaste = isSufficientMemory(target, pastedFiles, pastedItemsSizeArray);
        if (!canPaste) {
            Log.e(TAG, "insufficient memory.");
            publishProgress(new ResultInfo(0, null, null,
                    Result.INSUFFICIENT_MEMORY));
            return Result.COPY_FAIL;
        }

        int[] pasteCounter = new int[2];
        pasteCounter[0] = 0;
        pasteCounter[1] = pastedFiles.size();

        final ArrayList<File> sourceArrayList = new ArrayList<File>();
        final ArrayList<File> targetArrayList = new ArrayList<File>();

        mNeedScanPathList = new ArrayList<String>();
        for (File source : pastedFiles) {
            // The two queues are reused across items and reset here, so doCommitCopy always starts
            // from a single pair.
            sourceArrayList.clear();
            sourceArrayList.add(source);
            targetArrayList.clear();
            targetArrayList.add(target);
            long[] contentSize = new long[2];
            contentSize[0] = 0;
            // Taken from the size map filled by isSufficientMemory, the denominator for this
            // item's percentage.
            contentSize[1] = pastedItemsSizeArray.get(source);
            if (isCancelled()) {
                Log.d(TAG, "Paste cancelled; break for loop" +
                        ", thread id: " + Thread.currentThread().getId());
                break;
            }
            // The counter rises before copying, so the first item reports "1/N".
            pasteCounter[0]++;
            try {
                File needScanFile = doCommitCopy(sourceArrayList, targetArrayList,
                        pasteCounter, contentSize, source.getName());
                if(needScanFile != null) {
                    mNeedScanPathList.add(needScanFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "Fn-paste(): " + e.toString() +
                        ", thread id: " + Thread.currentThread().getId(), e);
            }
        }

        if (pastedItemsSizeArray != null) {
            pastedItemsSizeArray.clear();
            pastedItemsSizeArray = null;
        }
        if (sourceArrayList != null) {
            sourceArrayList.clear();
        }
        if (targetArrayList != null) {
            targetArrayList.clear();
        }
        if (isCancelled()) {
            return Result.COPY_FAIL;
        } else {
            return Result.COPY_SUCCESS;
        }
    }

    /**
     * Drains the paired queues in breadth-first order. Directories go to copyDirectory, which
     * creates the folder and appends its children. Files are copied through FileChannels in 256
     * KiB chunks, and a file that fails is reported as PASTE_FAIL while the loop continues.
     * Returns the first entry created, which is the top-level copy, or null.
     */
    private File doCommitCopy(ArrayList<File> sourceArrayList, ArrayList<File> targetArrayList,
                              int[] pasteCounter, long[] contentSize, String currentFileName) {
        File resultFile = null;
        boolean success = false;
        while (!sourceArrayList.isEmpty()) {
            File source = sourceArrayList.get(0);
            File targetDir = targetArrayList.get(0);
            if (source.isDirectory()) {
                File tempF = copyDirectory(sourceArrayList, targetArrayList, pasteCounter,
                        contentSize, currentFileName, source, targetDir);
                if (null == resultFile) {
                    resultFile = tempF;
                }
                Log.d(TAG, "resultFile == null: " + (resultFile == null) + " " +resultFile);
            } else { // This file is not directory
                // A source that vanished after queuing is skipped silently, with no progress
                // reported.
                if (!source.exists()) {
                    sourceArrayList.remove(0);
                    targetArrayList.remove(0);
                    continue;
                }
                File target = new File(targetDir, source.getName()); // get target file object which is created in memory
                if (target.exists()) {
                    target = new File(EditUtility.autoGenerateName(target));
                }
                boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length <= 255;
                if (null != target && isLengthOk) {
                    try {
                        success = target.createNewFile(); // create real target file object
                    } catch (IOException e) {
                        Log.e(TAG, "createNewFile exp:", e);
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                    success = false;
                }
                if (success) {
                    if (null == resultFile) {
                        Log.d(TAG, "doCommitCopy,resultFile: " + target.getAbsolutePath());
                        resultFile = target;
                    }

                    // createNewFile has already produced an empty file, so an empty source only
                    // needs a 100 percent report.
                    if (source.length() <= 0) {
                        String count = Integer.toString(pasteCounter[0]) + "/"
                                + Integer.toString(pasteCounter[1]);
                        ResultInfo info = new ResultInfo(100, currentFileName, count,
                                Result.OPERATION_SUCCESS);
                        publishProgress(info);
                    } else {
                        FileChannel sourceFileChannel = null;
                        FileChannel targetFileChannel = null;
                        ByteBuffer byteBuffer = null;
                        try {
                            sourceFileChannel = new FileInputStream(source).getChannel();
                            targetFileChannel = new FileOutputStream(target).getChannel();
                            byteBuffer = ByteBuffer.allocate(262144);
                            final long begin = System.currentTimeMillis();
                            // Stops on end of file (-1) or on cancel, which the check after the
                            // copy then handles.
                            while (!isCancelled()) {
                                byteBuffer.clear();
                                int len = sourceFileChannel.read(byteBuffer);
                                if (len == -1) {
                                    break;//EOF
                                }
                                contentSize[0] += len;
                                // flip sets the limit to the bytes just read and the position to
                                // zero, so write sends exactly those len bytes.
                                byteBuffer.flip(); // make buffer ready for write
                                targetFileChannel.write(byteBuffer); // write out current content
                                // For a 1 MiB item after the first full chunk: 262144 * 100 /
                                // 1048576 = 25 percent.
                                int percentage = (int) (contentSize[0] * 100 / contentSize[1]);
                                String count = Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]);
                                ResultInfo info = new ResultInfo(percentage, currentFileName,
                                        count, Result.OPERATION_SUCCESS);
                                publishProgress(info);
                            }
                            final long end = System.currentTimeMillis();
                            Log.d(TAG, "copy file used time: " + (end - begin) / 1000 + "s.");
                        } catch (Exception e) {
                            Log.e(TAG, "copy exception: " + e, e);
                            target.delete();
                            resultFile = null;
                            int percentage = (int) (contentSize[0] * 100 / contentSize[1]);
                            String count = Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]);
                            ResultInfo info = new ResultInfo(percentage, currentFileName, count,
                                    Result.PASTE_FAIL);
                            publishProgress(info);
                        } finally {
                            if (targetFileChannel != null) {
                                try {
                                    targetFileChannel.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (sourceFileChannel != null) {
                                try {
                                    sourceFileChannel.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            byteBuffer = null;
                        }
                    }
                    // On cancel, the current file is removed and the method returns without
                    // popping the queue; commitCopy then sees the cancel and stops.
                    if (isCancelled()) {
                        boolean result = target.delete();
                        Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + result
                                + " thread id: " + Thread.currentThread().getId());
                        return resultFile;
                    }
                } else { // Paste failed
                    // The target could not be created, so PASTE_FAIL is published at 0 percent and
                    // any file left at that path is deleted.
                    ResultInfo info = new ResultInfo(0, currentFileName,
                            Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]),
                            Result.PASTE_FAIL);
                    publishProgress(info);
                    deleteFile(target);
                }
            }
            sourceArrayList.remove(0);
            targetArrayList.remove(0);
        }
        return resultFile;
    }

    /**
     * Lets the background thread trigger callbacks that must run on the handler's thread, such as
     * onPasteBegin.
     */
    private void sendMsgForCallback(int what, ResultInfo info) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = info;
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Creates one folder for source inside targetDir and queues source's children paired with it;
     * deeper levels are reached as doCommitCopy keeps draining the queue. The guard is the same as
     * in diffDevCopy. Returns the created folder, or null when creation failed or the guard
     * rejected the copy.
     */
    private File copyDirectory(ArrayList<File> sourceArrayList,
            ArrayList<File> targetArrayList, int[] pasteCounter, long[] contentSize,
            String currentFileName, File source, File targetDir) {
        File resultFile = null;
        if (targetDir.isDirectory()
                && !targetDir.getPath().equals(source.getPath())
                && !targetDir.getPath().startsWith(source.getPath() + "/")) {
            boolean success = false;
            File target = new File(targetDir, source.getName()); // get target folder object which is created in memory
            if (target.exists()) {
                target = new File(EditUtility.autoGenerateName(target));
            }
            boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                    <= 255;
            if (null != target && isLengthOk) {
                success = target.mkdir(); // do create real target file
                Log.d(TAG, "Create target: " + target.getPath() + "; result: " + success +
                        " thread id: " + Thread.currentThread().getId());
            } else {
                success = false;
                Log.d(TAG, "isLengthOk: " + isLengthOk + ", Create target File object failed: "
                        + target.getPath() + "thread id: " + Thread.currentThread().getId());
            }
            if (success) {
                if (null == resultFile) {
                    Log.d(TAG, "copyDirectory,resultFile: " + target.getAbsolutePath());
                    resultFile = target;
                }

                // The folder's own length() counts toward progress, as in diffDevCopy.
                contentSize[0] += source.length();

                int percentage = (int) (contentSize[0] * 100 / contentSize[1]);
                String count = Integer.toString(pasteCounter[0]) + "/"
                        + Integer.toString(pasteCounter[1]);
                ResultInfo info = new ResultInfo(percentage, currentFileName, count,
                        Result.OPERATION_SUCCESS);
                publishProgress(info);

                // list() returns bare names, so each child is rebuilt against source before being
                // queued.
                String[] children = source.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (isCancelled()) {
                            Log.d(TAG, "commit copy file cancelled; break for loop " +
                                    "thread id: " + Thread.currentThread().getId());
                                break;
                        }
                        sourceArrayList.add(new File(source, children[i]));
                        targetArrayList.add(target);
                    }
                }
                // On cancel, the children already queued stay in the queues; doCommitCopy pops
                // this entry and goes on.
                if (isCancelled()) {
                    return resultFile;
                }
            } else { // Copy failed
                int percentage = (int) (contentSize[0] * 100 / contentSize[1]);
                String count = Integer.toString(pasteCounter[0]) + "/"
                        + Integer.toString(pasteCounter[1]);
                ResultInfo info = new ResultInfo(percentage, currentFileName, count,
                        Result.PASTE_FAIL);
                publishProgress(info);
                // mkdir failed, so any entry left at that path is deleted.
                deleteFile(target);
            }
        } else { // Failed to paste: source directory is the same as target directory
            // The guard fails when targetDir is not a directory, equals source, or lies inside
            // source; the item is reported and nothing is created.
            Log.i(TAG, "Failed to paste: source directory is the same as target directory" +
                    " thread id: " + Thread.currentThread().getId());
            int percentage = (int) (contentSize[0] * 100 / contentSize[1]);
            String count = Integer.toString(pasteCounter[0]) + "/"
                    + Integer.toString(pasteCounter[1]);
            ResultInfo info = new ResultInfo(percentage, currentFileName, count,
                    Result.PASTE_SAME_FOLDER);
            publishProgress(info);
        }
        return resultFile;
    }

    /**
     * Catches exceptions from delete so cleanup never aborts the copy loop; the outcome is only
     * logged.
     */
    private void deleteFile(File target) {
        boolean isDelete = false;
        try {
            isDelete = target.delete(); // delete the created file object
        }catch (Exception e) {
            Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDelete);
    }
    /**
     * Checks space only when the Clipboard has contents; otherwise it returns true without filling
     * the map. Zero free space fails at once. Item sizes are summed, and the check fails as soon
     * as the running total exceeds free space. With 100 MB free, items of 60 MB and 50 MB fail on
     * the second item, leaving the map filled only up to that point. A total exactly equal to free
     * space passes.
     */
    public static boolean isSufficientMemory(
            File targetDir,List<File> pastedFiles,
            Map<File, Long> pastedItemsSizeArray) {
        Log.d(TAG, "isSufficientMemory.");
        long totalFileSize = 0;
        if (Clipboard.getInstance().getContents() != null) {
            List<File> pasteFiles = pastedFiles;
            long freeSpace = EditUtility.getFreeSpace(targetDir.getAbsolutePath());
            if (freeSpace == 0) {
                return false;
            }
            for (File file : pasteFiles) {
                long currentItemContentSize = EditUtility.getContentSize(file);
                pastedItemsSizeArray.put(file, currentItemContentSize);
                totalFileSize += currentItemContentSize;
                if (freeSpace < totalFileSize) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread after a finished paste. The last operation is reset to 8, favorites
     * are announced for CUT and ENCRYPT, onMediaScanning is called, and the final UI update waits
     * for scanToMedia.
     */
    @Override protected void onPostExecute(Result result) {
        Log.d(TAG, "onPostExecute.");
        EditUtility.setLastOperation(8);
        if (PasteAsyncTaskType.CUT == mTaskType ||
                PasteAsyncTaskType.ENCRYPT == mTaskType) {
            FavoriteDatabaseHelper.sendFavoriteDatabaseChangedBroadcast(mContext);
        }

        Log.d(TAG, "onPostExecute " + (PasteAsyncTaskType.CUT == mTaskType ||
                PasteAsyncTaskType.ENCRYPT == mTaskType) + " mTaskType:" + mTaskType);
        mCallback.onMediaScanning();

        scanToMedia(result);
        super.onPostExecute(result);
    }

    /**
     * Scans every recorded path and sends the result once the number of completion callbacks
     * equals the number of paths: with 3 paths, the TASK_END message goes out after the third
     * callback. With no paths, the result is posted at once. Posting through the handler runs the
     * final step on the handler's thread, whichever thread delivers the scan callbacks.
     */
    private void scanToMedia(Result result) {
        final Result ret = result;
        final String[] paths = needToScanPath();
        if (paths == null) {
            Log.e(TAG, "paths == null");
            sendMsgToUI(result);
            return;
        }

        // Reset before each scan so the count starts from zero for this set of paths.
        num = 0;
        MediaScannerConnection.scanFile(mContext, paths, null, new
                MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d(TAG, "onScanCompleted." + path + " uri:" + uri);
                        num++;
                        if(num == paths.length) {
                            sendMsgToUI(ret);
                        }
                    }
                });
    }

    private void sendMsgToUI(Result result) {
        Message msg = Message.obtain();
        msg.what = TASK_END;
        msg.obj = result;
        mCallbackHandler.sendMessage(msg);
    }

    /**
     * Broadcasts a refresh with the target directory as the data Uri, clears the SecretManager
     * flags for ENCRYPT tasks, and then reports either cancellation or the Result, depending on
     * isCancelled.
     */
    private void notityToUpdateUI(Result result) {
        Log.d(TAG, "notityToUpdateUI");
        try {
            mContext.sendBroadcast(new Intent("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH")
                    .setData(Uri.fromFile(new File(mTargetDir))));
        } catch (Exception e) {
            Log.e(TAG, "notityToUpdateUI exception.", e);
        }

        if (PasteAsyncTaskType.ENCRYPT == mTaskType) {
            SecretManager.getInstance().setEncryptOrDecryptState(false);
            SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
        }

        if (null != mCallback) {
            if (isCancelled()) {
                mCallback.onPasteCanceled(mTaskType);
            } else {
                mCallback.onPasteEnd(result, mTaskType);
            }
        }
    }


    /**
     * Runs instead of onPostExecute after cancel(). Entries created before the cancel are still
     * scanned, and the later TASK_END reports onPasteCanceled. There is no favorites broadcast and
     * no onMediaScanning call on this path.
     */
    @Override protected void onCancelled(Result result) {
        EditUtility.setLastOperation(8);
        Log.d(TAG, "onCancelled " + (PasteAsyncTaskType.CUT == mTaskType
                || PasteAsyncTaskType.ENCRYPT == mTaskType) + " mTaskType:" + mTaskType);
        scanToMedia(result);
        super.onCancelled(result);
    }

    /**
     * Copies mNeedScanPathList into an array in list order. It returns null when the list is null
     * or empty, which scanToMedia treats as nothing to scan.
     */
    @NonNull
    private String[] needToScanPath() {
        if (mNeedScanPathList == null || mNeedScanPathList.size() == 0) {
            Log.e(TAG, "needToScanPath null" );
            return null;
        }
        String paths[] = new String[mNeedScanPathList.size()];
        Log.d(TAG, "scan: " + paths.length);
        int i = 0;
        for (String path:mNeedScanPathList) {
            paths[i] = path;
            ++i;
        }
        return paths;
    }
}
