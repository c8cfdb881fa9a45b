/*
 * Implements the file manager's copy, cut, paste and delete work on local storage, along with
 * helpers for free space, storage volumes, mime types, built-in resources and media scanning.
 * First, copy, cut and the two-argument delete filter the user's selection. Entries the process
 * cannot read or write are moved into the shared mRemovedList, a deny toast is posted through a
 * main-looper handler, and the rest go to Clipboard. Later, paste or secretPaste reads the
 * Clipboard and the code stored by setLastOperation. A copy goes through commitCopy one top-level
 * item at a time; a cut goes through commitCut or secretCommitCut, which rename or
 * copy-then-delete and then remove the old paths from MediaStore. Progress, dialogs and failures
 * are reported through onUpateProgessBar with the status codes declared here, and the last
 * operation, removed list, dialog flag and IO buffer live in static fields shared by every call.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.model.ScanStausModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A singleton whose only state is static, so INSTANCE and getInstance add nothing to the static
 * methods, which are called directly on the class.
 */
public final class EditUtility {
    private static final String TAG = "FileManager_EditUtility";
    /**
     * Operation codes stored through setLastOperation. paste compares only against CUT, so every
     * other value, NO_OPERATION included, sends paste down the copy path; secretPaste moves files
     * only for CUT.
     */
    public static final int COPY = 0;

    public static final int DELETE = 1;

    public static final int CUT = 2;

    public static final int PASTE = 4;

    public static final int RENAME = 5;

    public static final int NO_OPERATION = 8;
    public static final int RENAME_DIR = 9;

    // for drm enable
    public static final String EXT_DRM_CONTENT = "dcf";

    public static final String UNRECOGNIZED_FILE_MIME_TYPE = "application/zip";

    public static final String ACTION_DELETE = "com.mediatek.filemanager.ACTION_DELETE";
    // For file name max length
    public static final int FILENAME_MAX_LENGTH = 255;
    /**
     * Chunk size for one read in commitCopy's ByteBuffer and in the shared mIOBuffer of
     * diffDevCopy: 256 * 1024 = 262144 bytes per read and write.
     */
    public static final int IO_BUFFER_LENGTH = 256 * 1024;

    /**
     * A cut between volumes splits the bar: diffDevCopy scales bytes to 0..90, and diffDevDelete
     * reports 10 * done / total + 90. With 4 of 8 entries removed that gives 10 * 4 / 8 + 90 = 95.
     */
    private static final int OPERATION_COMPLETE_PERCENTAGE = 100;

    public static final int COPY_COMPLETE_PERCENTAGE = 90;

    public static final int DELETE_COMPLETE_PERCENTAGE = OPERATION_COMPLETE_PERCENTAGE
            - COPY_COMPLETE_PERCENTAGE;

    private static final long DEFAULT_MODIFIED_DATE = 1325347245720L;
    /**
     * Starts as NO_OPERATION. paste reads it to choose between the copy and cut paths, and to
     * choose cut_fail or copy_fail when the clipboard is empty.
     */
    private static int sLastOperation = NO_OPERATION;
    /**
     * Holds at most one entry, because setLastOperationAndData clears the map before each put.
     */
    private static Map<Integer, Object> sLastOperationAndData = new HashMap<Integer, Object>();
    /**
     * Reset to false at the start of paste, commitCut and secretCommitCut, and set once
     * SHOW_PROGRESS_DIALOG is sent. The dialog is therefore requested once per paste even though
     * commitCopy runs once per top-level item.
     */
    private static boolean sShowProgressDialog = false;

    /**
     * Allocated on first use by either diffDevCopy variant and then kept. The one array is reused
     * for every file copied in a cut across volumes.
     */
    private static byte[] mIOBuffer = null;
    private static final EditUtility INSTANCE = new EditUtility();

    private EditUtility() {

    }

    public static EditUtility getInstance() {

        return INSTANCE;
    }

    /**
     * Matched with contains in isBuiltInResource, so any path holding this text anywhere counts as
     * built-in.
     */
    private static final String INTERNAL_RESOURCES_PATH = "/system/media/gn_resources";

    /**
     * Clears the clipboard, then filters copyFiles in place: each entry that is not both readable
     * and writable, or is a DRM file, goes to mRemovedList and raises a copy-deny toast (message
     * 4). The caller's own list object, now holding only accepted entries, becomes the clipboard
     * contents.
     */
    public static void copy(Context context, final List<FileInfo> copyFiles) {
        LogUtil.d(TAG, "copy.");
        Clipboard.getInstance().setContents(null);
        Message message = null;
        DeleteObj delObj = null;

        // mRemovedList only ever holds the entries rejected by the most recent copy, cut or delete
        // filter call.
        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }

        for (int i = 0; i < copyFiles.size(); i++) {
            File f = new File(copyFiles.get(i).filePath);
            // Only the file's own permissions are checked here. A folder's contents are not
            // inspected, so a readable folder holding unreadable children is accepted.
            if (!f.canWrite() || !f.canRead() || isDrmFile(f)) {
                message = new Message();
                delObj = new DeleteObj();
                message.what = 4;
                delObj.context = context;
                delObj.fileName = f.getName();
                message.obj = delObj;
                // Routing through the main-looper handler means the toast is built on the main
                // thread, whichever thread calls copy.
                mDelHandler.sendMessage(message);
                mRemovedList.add(copyFiles.get(i));
                // Removing index i shifts the next entry into slot i, so i is stepped back to
                // visit it. With A, B, C and B rejected at i = 1, C moves to index 1 and is
                // checked on the next pass.
                copyFiles.remove(i);
                --i;
            }
        }
        Clipboard.getInstance().setContents(copyFiles);
    }

    /**
     * Filters a delete selection without deleting anything. Null entries are skipped and left in
     * the list. Entries failing the permission or DRM check are dropped and toasted (message 2)
     * only if they exist and are not built-in resources; missing files and built-in resources stay
     * in the list. The filtered list goes to Clipboard.setDelContents, while the copy/cut contents
     * are left untouched.
     */
    public static void delete(Context context, final List<FileInfo> deletFiles) {
        LogUtil.d(TAG, "delete.");
        Message message = null;
        DeleteObj delObj = null;

        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }

        for (int i = 0; i < deletFiles.size(); i++) {
            if ((deletFiles.get(i) == null) || (deletFiles.get(i).filePath == null)) {
                Log.e(TAG, "deletFiles.get(i) == null || deletFiles.get(i).filePath");
                continue;
            }
            File f = new File(deletFiles.get(i).filePath);
            if (!f.canWrite() || !f.canRead() || isDrmFile(f)) {
                // A built-in resource that fails the check stays in the selection; delete(Context,
                // List, FileTask) later reports such entries as deleted without touching them.
                if (!isBuiltInResource(f.getAbsolutePath())) {
                    if (!f.exists()) {
                        Log.e(TAG, "file [" + deletFiles.get(i).filePath + "] is not exists.");
                    } else {
                        Log.w(TAG, "delete file :" + deletFiles.get(i).filePath + " write is "
                                + f.canWrite() + " read is " + f.canRead() + " drmFile is "
                                + isDrmFile(f));
                        message = new Message();
                        delObj = new DeleteObj();
                        message.what = 2;
                        delObj.context = context;
                        delObj.fileName = f.getName();
                        message.obj = delObj;
                        mDelHandler.sendMessage(message);

                        mRemovedList.add(deletFiles.get(i));

                        deletFiles.remove(i);
                        --i;
                    }
                }
            }
        }

        Clipboard.getInstance().setDelContents(deletFiles);
    }
    //if DRM file
    public static boolean isDrmFile(File file) {
        boolean bDrmEnabled = SystemProperties.get("drm.service.enabled", "false")
                .equals("true");
        Log.d(TAG, "bDrmEnabled: " + bDrmEnabled);
        if (bDrmEnabled) {
            String extension = getFileExtension(file.getName());
            if (extension != null && extension.equalsIgnoreCase(EXT_DRM_CONTENT)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Payload for mDelHandler messages: the context used to build the toast and the bare file name
     * appended to the deny text.
     */
    static class DeleteObj {
        Context context;
        String fileName;
    }
    /**
     * Bound to the main looper so toasts can be shown from any caller thread. Message code 2 shows
     * delete_deny, code 3 shows cut_deny, and code 4 shows copy_deny, each followed by a space and
     * the file name. Any other code is ignored.
     */
    private static Handler mDelHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            DeleteObj obj = (DeleteObj) msg.obj;
            Context context = obj.context;
            switch (msg.what) {
            case 2:
                Toast.makeText(context,
                        context.getResources().getString(R.string.delete_deny) + " " + obj.fileName,
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Cut rejections share code 3 with encryption. While SecretManager reports an
                // encrypt or decrypt in progress, the encrypt_no_permission text is shown instead
                // of cut_deny.
                if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.encrypt_no_permission) + " "
                                    + obj.fileName, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.cut_deny) + " " + obj.fileName,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                Toast.makeText(context,
                        context.getResources().getString(R.string.copy_deny) + " " + obj.fileName,
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }

    };

    /**
     * Shared by copy, cut and the filtering delete. getmRemovedList hands out this same list
     * object, so a caller holding it sees its contents replaced by the next filter call.
     */
    private static ArrayList<FileInfo> mRemovedList = new ArrayList<FileInfo>();

    public static ArrayList<FileInfo> getmRemovedList() {
        return mRemovedList;
    }

    public static final String GN_ACTION_REFRESH = "com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH";
    /**
     * Status codes passed as the last argument of onUpateProgessBar. SHOW_PROGRESS_DIALOG and
     * SHOW_WAITING_DIALOG ask the callback to show a dialog rather than report a result, and they
     * are sent with percentage 0 and null tag and count.
     */
    protected static final int OPERATION_SUCCESS = 0;
    protected static final int DELETE_FAIL = 1;
    protected static final int DELETE_DENY = 2;
    protected static final int CUT_FAIL = 3;
    protected static final int PASTE_FAIL = 4;
    protected static final int PASTE_SAME_FOLDER = 5;
    protected static final int INSUFFICIENT_MEMORY = 6;
    protected static final int SHOW_PROGRESS_DIALOG = 7;
    protected static final int SHOW_WAITING_DIALOG = 8;

    /**
     * Paste task.
     */
    public static int paste(Context context, String targetDir, FileTask callBack) {
        // Returns a string resource id for the outcome. For a copy it checks free space, then
        // target writability, then runs commitCopy for each clipboard item with fresh one-entry
        // queues, stopping at cancellation. For a cut it defers to commitCut unless the first item
        // already lives in targetDir, in which case nothing moves and the initial copy_success id
        // is returned.
        Log.d(TAG, "Paste, targetDir: " + targetDir + ", thread id: " + Thread.currentThread().getId());
        sShowProgressDialog = false;
        // Starts as the success message; only failure branches overwrite it.
        int result = R.string.copy_success;

        if (Clipboard.getInstance().getContents() != null) {
            List<File> pastedFiles = Clipboard.getInstance().getContents();
            File target = new File(targetDir);

            if (EditUtility.getLastOperation() != CUT) {
                LogUtil.d(TAG, "Paste previous copied files, thread id: " + Thread.currentThread().getId());

                Map<File, Long> pastedItemsSizeArray = new HashMap<File, Long>();

                // isSufficientMemory also fills pastedItemsSizeArray with each item's byte size.
                // The loop below unboxes those sizes, and it runs only when canPaste is true,
                // which means every item was measured.
                boolean canPaste = isSufficientMemory(callBack, target, pastedFiles,
                        pastedItemsSizeArray);
                Log.d(TAG, "if has free space, canPaste: " + canPaste);

                // Writability is checked after the space check, so the waiting dialog requested
                // inside isSufficientMemory may already be showing when PASTE_FAIL is reported.
                boolean bTargetCanWrite = target.canWrite();
                if (!bTargetCanWrite) {
                    Log.e(TAG, "paste(): no permission to write to target, target canWrite: " + bTargetCanWrite);
                    callBack.onUpateProgessBar(0, null, null, PASTE_FAIL);
                    result = R.string.paste_fail;
                } else {
                    if (canPaste) {
                        // pasteCounter[0] is the 1-based number of the item being pasted and
                        // pasteCounter[1] is the total; they are shown as text such as "2/5".
                        int [] pasteCounter = new int [2];
                        pasteCounter[0] = 0;
                        pasteCounter[1] = pastedFiles.size();
                        ArrayList<File> sourceArrayList = new ArrayList<File>();
                        ArrayList<File> targetArrayList = new ArrayList<File>();
                        // commitCopy consumes its queues as it walks, so both are reset to a
                        // single (source, target) pair before each top-level item.
                        for (File source : pastedFiles) {
                            sourceArrayList.clear();
                            sourceArrayList.add(source);
                            targetArrayList.clear();
                            targetArrayList.add(target);

                            long[] contentSize = new long[2];
                            contentSize[0] = 0;
                            // contentSize[1] is this item's total bytes, including folder entries'
                            // own lengths as measured by getContentSize. contentSize[0] counts
                            // bytes done, and progress is 100 * done / total.
                            contentSize[1] = pastedItemsSizeArray.get(source);
                            LogUtil.d(TAG, "Paste total file size: " + contentSize[1] + "thread id: " + Thread.currentThread().getId());

                            // Cancellation is checked before each item; once cancelled, the
                            // remaining items are never started.
                            if (!callBack.isCancelled()) {
                                pasteCounter[0]++;
                                try {
                                    // Commit copy previous copied files
                                    if (!commitCopy(context, sourceArrayList, targetArrayList,
                                            pasteCounter, contentSize, source.getName(), callBack)) {
                                        result = R.string.copy_fail;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Fn-paste(): " + e.toString() + ", thread id: "
                                            + Thread.currentThread().getId(), e);
                                }
                            } else {
                                Log.d(TAG, "Paste cancelled; break for loop, thread id: "
                                        + Thread.currentThread().getId());
                                break;
                            }
                        }
                        if (pastedItemsSizeArray != null) {
                            pastedItemsSizeArray.clear();
                            pastedItemsSizeArray = null;
                        }
                        if (sourceArrayList != null) {
                            sourceArrayList.clear();
                            sourceArrayList = null;
                        }
                        if (targetArrayList != null) {
                            targetArrayList.clear();
                            targetArrayList = null;
                        }
                        // A cancelled copy is reported as failed
                        if (callBack.isCancelled()) {
                            result = R.string.copy_fail;
                        }
                    } else {
                        Log.e(TAG, "insufficient memory.");
                        callBack.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
                        result = R.string.copy_fail;                    }
                }
            } else {
                Log.d(TAG, "Paste previous cut files, thread id: " + Thread.currentThread().getId());

                // Only the first item's parent is compared with targetDir, ignoring case, so the
                // check treats every clipboard item as coming from that folder.
                String parent = pastedFiles.get(0).getParent();
                Log.d(TAG, "parent: " + parent);
                if (parent != null && !parent.equalsIgnoreCase(targetDir)) {
                    if (commitCut(context, target, pastedFiles, callBack)) {
                        result = R.string.cut_success;
                    } else {
                        result = R.string.cut_fail;
                    }
                }
            }
        } else {
            Log.e(TAG, "Clipboard.getContents() == null.");
            // With an empty clipboard, the failure message still follows the last operation:
            // cut_fail after CUT, copy_fail otherwise.
            result = EditUtility.getLastOperation() == CUT ? R.string.cut_fail : R.string.copy_fail;
        }

        return result;
    }

    /**
     * commitCopy, used to copy files (include file copy and folder copy)
     * from sourceDir to targetDir.
     */
    private static boolean commitCopy(Context context, ArrayList<File> sourceArrayList,
            ArrayList<File> targetArrayList, int[] pasteCounter,
            long[] contentSize, String pasteTag, FileTask callBack) throws IOException {
        // Copies one top-level item breadth first, using sourceArrayList and targetArrayList as
        // parallel queues. The children of a copied folder are appended at the tail. A failed
        // entry is reported and skipped, and a folder that cannot be created has its contents
        // skipped. Cancellation or an error while copying a file's data returns false.
        boolean success = false;
        boolean copyFailed = false;

        // Each pass handles the head of both queues and removes it at the bottom, so the two lists
        // stay paired by index.
        while (!sourceArrayList.isEmpty()) {
            File source = sourceArrayList.get(0);
            File targetDir = targetArrayList.get(0);

            if (source.isDirectory()) {
                // Rejects copying a folder into itself or into its own subtree. For source
                // /sdcard/A, the target /sdcard/A/B starts with "/sdcard/A/" and is refused, while
                // /sdcard/AB passes because of the appended slash.
                if (targetDir.isDirectory() && !targetDir.getPath().equals(source.getPath())
                        && !targetDir.getPath().startsWith(source.getPath() + "/")) {
                    // The first entry to arrive shows the dialog. The extra update right after it
                    // fills in the item name and count before any bytes have moved.
                    if (!sShowProgressDialog) {
                        callBack.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
                        sShowProgressDialog = true;

                        // Add this code for updating progress dialog after show it.
                        callBack.onUpateProgessBar(0, pasteTag,
                                Integer.toString(pasteCounter[0]) + "/" + Integer.toString(pasteCounter[1]),
                                OPERATION_SUCCESS);
                    }
                    File target = new File(targetDir, source.getName());
                    // On a name clash, autoGenerateName picks a numbered sibling name; a folder
                    // "A" beside an existing "A" becomes "A(1)" when no numbered copies exist yet.
                    if (target.exists()) {
                        target = new File(EditUtility.autoGenerateName(target));
                    }

                    // Must get bytes, to avoid the code position in single byte, not double byte.
                    boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                            <= EditUtility.FILENAME_MAX_LENGTH;
                    // Length is measured in bytes of the default charset against
                    // FILENAME_MAX_LENGTH. A name of 100 characters that each take three bytes in
                    // UTF-8 is 300 bytes and is refused.
                    if (target != null && isLengthOk) {
                        success = target.mkdir();
                        LogUtil.d(TAG, "Create target: " + target.getPath() + "; result: " + success + "thread id: " + Thread.currentThread().getId());
                    } else {
                        success = false;
                        Log.d(TAG, "isLengthOk: " + isLengthOk + ", Create target File object failed: " + target.getPath() + "thread id: " + Thread.currentThread().getId());
                    }

                    if (success) {
                        // A folder's own length is added to the bytes done, just as getContentSize
                        // added it to the total, so the two sums agree when the copy completes.
                        contentSize[0] += source.length();
                        callBack.onUpateProgessBar((int) (100 * contentSize[0] / contentSize[1]),
                                pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                        // Children are appended with the new folder as their target, so they are
                        // created inside it. Because the queue is read from the front, the tree is
                        // copied level by level.
                        String[] children = source.list();
                        if (children != null) {
                            for (int i = 0; i < children.length; i++) {
                                // A cancel during listing stops queuing children; the check right
                                // after the loop then returns false with the partial tree left in
                                // place.
                                if (callBack.isCancelled()) {
                                    Log.d(TAG, "commit copy file cancelled; break for loop thread id: "
                                            + Thread.currentThread().getId());
                                    break;
                                }
                                sourceArrayList.add(new File(source, children[i]));
                                targetArrayList.add(target);
                            }
                        }
                        if (callBack.isCancelled()) {
                            return false;
                        }
                    } else {
                        callBack.onUpateProgessBar((int) (100 * contentSize[0] / contentSize[1]),
                                pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), PASTE_FAIL);
                        // deleteFile only logs the result of trying to remove the failed target;
                        // the walk then moves on.
                        deleteFile(success, target);
                    }
                } else {
                    Log.i(TAG, "Failed to paste: source directory is the same as target directory thread id: " + Thread.currentThread().getId());
                    // A folder pasted into itself is reported as PASTE_SAME_FOLDER and dropped;
                    // the remaining queue entries are still processed.
                    callBack.onUpateProgessBar((int) (100 * contentSize[0] / contentSize[1]),
                            pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), PASTE_SAME_FOLDER);
                }
            } else {
                if (!sShowProgressDialog) {
                    callBack.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
                    sShowProgressDialog = true;

                    // Add this code for updating progress dialog after show it.
                    callBack.onUpateProgessBar(0, pasteTag,
                            Integer.toString(pasteCounter[0]) + "/" + Integer.toString(pasteCounter[1]),
                            OPERATION_SUCCESS);
                }

                // A file that has vanished since it was put on the clipboard is dropped without
                // any progress or failure report.
                if (!source.exists()) {
                    sourceArrayList.remove(0);
                    targetArrayList.remove(0);
                    continue;
                }

                File target = new File(targetDir, source.getName());
                if (target.exists()) {
                    target = new File(EditUtility.autoGenerateName(target));
                }

                // Must get bytes, to avoid the code position in single byte, not double byte.
                boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                        <= EditUtility.FILENAME_MAX_LENGTH;
                if (target != null && isLengthOk) {
                    // createNewFile returns false when a file with that name already exists, which
                    // after autoGenerateName means one appeared in the meantime.
                    success = target.createNewFile();
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                    success = false;
                }

                if (success) {
                    // An empty file needs no data copy, so the bar is set straight to 100. This
                    // also avoids computing 100 * done / total when the pasted item is a single
                    // empty file, whose total is 0.
                    if (source.length() <= 0) {
                        // Update the progress bar when pasting a 0-byte file.
                        callBack.onUpateProgessBar(100, pasteTag,
                                Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                    } else {
                        FileChannel sourceFileChannel = null;
                        FileChannel targetFileChannel = null;
                        int len = 0;
                        ByteBuffer byteBuffer = null;
                        try {
                            sourceFileChannel = new FileInputStream(source).getChannel();
                            targetFileChannel = new FileOutputStream(target).getChannel();
                            // A new 256 KiB heap buffer is allocated for each file copied here,
                            // unlike the shared mIOBuffer used by diffDevCopy.
                            byteBuffer = ByteBuffer.allocate(IO_BUFFER_LENGTH);
                            long begin = System.currentTimeMillis();
                            // Each pass clears the buffer, reads up to 256 KiB, flips the buffer
                            // so the bytes just read become writable out, and writes them. read
                            // returns -1 at end of file. Cancellation is checked only between
                            // chunks.
                            while (!callBack.isCancelled()) {
                                byteBuffer.clear();
                                len = sourceFileChannel.read(byteBuffer);
                                if (len == -1) {
                                    break;
                                }
                                // Bytes are counted before they are written. After three full
                                // chunks of a 1 MiB item the bar shows 100 * 786432 / 1048576 =
                                // 75.
                                contentSize[0] += len;
                                byteBuffer.flip();
                                targetFileChannel.write(byteBuffer);
                                callBack.onUpateProgessBar(
                                        (int) (100 * contentSize[0] / contentSize[1]), pasteTag,
                                        Integer.toString(pasteCounter[0]) + "/"
                                                + Integer.toString(pasteCounter[1]),
                                        OPERATION_SUCCESS);
                            }
                            long end = System.currentTimeMillis();
                            Log.d(TAG, "copy file used time: " + (end - begin) / 1000 + "s.");
                        } catch (Exception e) {
                            // On any error while copying the partial target is deleted, and
                            // copyFailed makes the whole call return false. The walk itself
                            // continues with the next queued entry.
                            Log.e(TAG, "copy exception: " + e, e);
                            copyFailed = true;
                            target.delete();
                            callBack.onUpateProgessBar(
                                    (int) (100 * contentSize[0] / contentSize[1]), pasteTag,
                                    Integer.toString(pasteCounter[0]) + "/"
                                            + Integer.toString(pasteCounter[1]),
                                    PASTE_FAIL);
                        } finally {
                            // Channels are closed even after an error. An IOException from close
                            // propagates out of commitCopy and is caught in paste.
                            if (null != targetFileChannel) {
                                targetFileChannel.close();
                            }
                            if (null != sourceFileChannel) {
                                sourceFileChannel.close();
                            }
                            byteBuffer = null;
                        }
                    }
                    // After a cancel, the file being copied, complete or partial, is deleted and
                    // false is returned. Entries copied earlier stay at the target.
                    if (callBack.isCancelled()) {
                        boolean result = target.delete();
                        Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + result + " thread id: " + Thread.currentThread().getId());
                        return false;
                    }
                } else {
                    // A failed file create is reported with percentage 0, unlike the folder
                    // branch, which keeps the running percentage.
                    callBack.onUpateProgessBar(0, pasteTag,
                            Integer.toString(pasteCounter[0]) + "/" + Integer.toString(pasteCounter[1]),
                            PASTE_FAIL);
                    deleteFile(success, target);
                }
            }

            sourceArrayList.remove(0);
            targetArrayList.remove(0);
        }
        return !copyFailed;
    }
    /**
     * Called after a failed mkdir or createNewFile; the success flag is only logged, and the
     * outcome of the delete is never returned.
     */
    private static void deleteFile(boolean success, File target) {
        Log.e(TAG, "target "+ target.getAbsolutePath() + " create " + success);
        /**
         * If an exception occurs in delete file, ignore the delete action.
         */
        boolean isDelete = false;
        try {
            isDelete = target.delete();
        } catch (Exception e) {
             Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDelete);
    }

    /**
     * autoGenerateName, used to generate a name for a file.
     * when a name with the same name already exists in target directory.
     */
    public static String autoGenerateName(File conflictFile) {
        // Builds parent/base(n)ext where n is one more than the highest number found among
        // siblings named base(number)ext, with base matched ignoring case. For "photo.jpg" with
        // siblings "photo(1).jpg" and "photo(3).jpg" the result is ".../photo(4).jpg"; with no
        // numbered siblings it is ".../photo(1).jpg".
        LogUtil.d(TAG, "autoGenerateName, conflictFile: " + conflictFile.getAbsolutePath());
        int prevMax = 0;
        int newMax = 0;
        int leftBracketIndex = 0;
        int rightBracketIndex = 0;
        String tmp = null;
        String numeric = null;
        String fileName = null;
        File dir = null;
        File[] files = null;
        File file = null;

        // The parent folder is listed once. If it cannot be listed, only the number already in the
        // conflicting name counts toward the maximum.
        String parentDir = conflictFile.getParent();
        String conflictName = conflictFile.getName();
        if (parentDir != null) {
            dir = new File(parentDir);
            files = dir.listFiles();
        }

        // Folders use the whole name as the base; files split off the text from the last dot as an
        // extension.
        if (conflictFile.isDirectory()) {
            if (conflictName.endsWith(")")) {
                leftBracketIndex = conflictName.lastIndexOf("(");
                if (leftBracketIndex != -1) {
                    // For "Music(12)" the text between the last "(" and the closing ")" is "12".
                    // Because it is all digits, the base becomes "Music" and 12 is the starting
                    // maximum.
                    numeric = conflictName.substring(leftBracketIndex + 1, conflictName.length() - 1);
                    if (numeric.matches("[0-9]+")) {
                        LogUtil.d(TAG,
                                "Conflict folder name already contains (): " + conflictName + "thread id: " + Thread.currentThread().getId());
                        newMax = findSuffixNumber(conflictName, prevMax);
                        prevMax = newMax;
                        conflictName = conflictName.substring(0, leftBracketIndex);
                    }
                }
            }
            // Every sibling named base(digits) raises the maximum. "Music(2)" and "music(7)" both
            // match base "Music", giving "Music(8)".
            if (files != null) {
                for (File f : files) {
                    file = f;
                    fileName = file.getName();
                    if (fileName.endsWith(")")) {
                        leftBracketIndex = fileName.lastIndexOf("(");
                        if (leftBracketIndex != -1) {
                            tmp = fileName.substring(0, leftBracketIndex);
                            if (tmp.equalsIgnoreCase(conflictName)) {
                                numeric = fileName.substring(leftBracketIndex + 1, fileName.length() - 1);
                                if (numeric.matches("[0-9]+")) {
                                    LogUtil.d(
                                            TAG,
                                            "File name contains () match: "
                                                    + fileName + "thread id: " + Thread.currentThread().getId());
                                    newMax = findSuffixNumber(fileName, prevMax);
                                    prevMax = newMax;
                                }
                            }
                        }
                    }
                }
            }
            return parentDir + "/" + conflictName + "(" + Integer.toString(newMax + 1) + ")";
        } else {
            String ext = "";
            // Without a dot the whole name is the prefix and the extension is empty. "a.tar.gz"
            // splits into prefix "a.tar" and extension ".gz", so only the last suffix is kept.
            int extIndex = conflictName.lastIndexOf(".");
            if (extIndex == -1) {
                extIndex = conflictName.length();
            } else {
                ext = conflictName.substring(extIndex);
            }
            String prefix = conflictName.substring(0, extIndex);
            if (prefix.endsWith(")")) {
                leftBracketIndex = prefix.lastIndexOf("(");
                if (leftBracketIndex != -1) {
                    numeric = prefix.substring(leftBracketIndex + 1, prefix.length() - 1);
                    if (numeric.matches("[0-9]+")) {

                        LogUtil.d(TAG, "Conflict file name already contains (): " + conflictName + "thread id: " + Thread.currentThread().getId());
                        // findSuffixNumber reads between the last "(" and the last ")" of the
                        // whole name. For "photo(3).jpg" that is "3".
                        newMax = findSuffixNumber(conflictName, prevMax);
                        prevMax = newMax;
                    }
                }
            }

            // The base is cut at the last "(" of the full name whether or not a numeric suffix was
            // found. "photo(3).jpg" gives "photo"; a name without "(" loses only its extension.
            int index = conflictName.lastIndexOf("(");
            if (index == -1) {
                conflictName = conflictName.substring(0, extIndex);
            } else {
                conflictName = conflictName.substring(0, index);
            }

            if (files != null) {
                for (File f : files) {
                    file = f;
                    fileName = file.getName();
                    // A sibling must end with ")" followed by the same extension. Its number is
                    // taken between its last "(" and last ")", so "photo(10).jpg" yields 10.
                    if (fileName.endsWith(")" + ext)) {
                        leftBracketIndex = fileName.lastIndexOf("(");
                        rightBracketIndex = fileName.lastIndexOf(")");
                        if (leftBracketIndex != -1) {
                            tmp = fileName.substring(0, leftBracketIndex);
                            if (tmp.equalsIgnoreCase(conflictName)) {
                                numeric = fileName.substring(leftBracketIndex + 1, rightBracketIndex);
                                if (numeric.matches("[0-9]+")) {
                                    LogUtil.d(TAG, "file name contains () match: " + fileName + "thread id: " + Thread.currentThread().getId());
                                    newMax = findSuffixNumber(fileName, prevMax);
                                    prevMax = newMax;
                                }
                            }
                        }
                    }
                }
            }
            return parentDir + "/" + conflictName + "(" + Integer.toString(newMax + 1) + ")" + ext;
        }
    }

    /**
     * findSuffixNumber, used to find number contained in "( )".
     * e.g.: file (3)--- called by autoGenerateName()
     */
    private static int findSuffixNumber(String fileName, int maxVal) {
        // Returns the larger of the bracketed number and maxVal. Callers have already checked for
        // digits only, so the catch is reached when the digits overflow int, as with
        // "(99999999999)", and maxVal is then returned unchanged.
        LogUtil.d(TAG, "findSuffixNumber.");
        int val = 0;
        int leftBracket = fileName.lastIndexOf("(");
        int rightBracket = fileName.lastIndexOf(")");

        String s = fileName.substring(leftBracket + 1, rightBracket);
        try {
            val = Integer.parseInt(s);
            return val > maxVal ? val : maxVal;
        } catch (NumberFormatException e) {
            Log.d(TAG, "Fn-findSuffixNumber(): " + e.toString());
        }
        return maxVal;
    }

    /**
     * countDirFiles.
     * @param countArr
     *  used to calculate the files' number when the object "folder" is copied or moved.
     *  return value is stored in countArr[]:
     *      countArr[0]: number of file folders
     *      countArr[1]: number of normal files
     * @param root
     *  the folder to be parsed, whose number of sub-directories and files, is concerned.
     */
    public static void countDirFiles(File root, int[] countArr) {
        // Adds to the caller's counters instead of resetting them, so countArr must start at zero.
        // The root counts itself: folder A holding file x and folder B with file y gives {2, 2}; a
        // plain file gives {0, 1}.
        if (root.isDirectory()) {
            countArr[0]++;
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    countDirFiles(file, countArr);
                }
            }
        } else {
            countArr[1]++;
        }
    }

    /**
     * countDirFiles.
     * @param root
     *  the folder to be parsed, whose number of sub-directories and files, is concerned.
     */
    public static int countDirFiles(File root) {
        // Counts every entry below root, not root itself, by adding each folder's entry count and
        // recursing into subfolders. The A/x/B/y tree above gives 3, and a plain file gives 0.
        int number = 0;
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                number += files.length;
                for (File file : files) {
                    if (file.isDirectory()) {
                        number += countDirFiles(file);
                    }
                }
            }
        }
        return number;
    }

    /**
     * countDirFiles.
     * @param sourceList
     *  used to calculate the files, files' number, and folders' number
     *  when the files/folder in list are copied or moved.
     */
    public static int countDirFiles(List<String> sourceList) {
        int count = 0;
        // Iteration runs over a snapshot taken at addAll, so later changes to sourceList do not
        // affect the count.
        CopyOnWriteArrayList<String> files = new CopyOnWriteArrayList<String>();
        files.addAll(sourceList);

        for (String item : files) {
            count += countDirFiles(new File(item));
            // Each listed item also counts itself. Folder A from above plus a single file gives (3
            // + 1) + (0 + 1) = 5.
            count++;
        }
        return count;
    }

    /**
     * getContentSize.
     * @param root
     *  used to statistic the size of a given root folder.
     */
    public static long getContentSize(File root) {
        // Sums length() of the root and of every entry beneath it, folders included, walking a
        // queue of folders breadth first. A plain file returns just its length, and File.length
        // gives 0 for a path that does not exist.
        long size = root.length();
        if (root.isDirectory()) {
            ArrayList<File> folderArrayList = new ArrayList<File>();
            folderArrayList.add(root);
            while (!folderArrayList.isEmpty()) {
                File folder = folderArrayList.get(0);
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            folderArrayList.add(file);
                        }
                        // Folder entries add their own length() value as well, which commitCopy
                        // and diffDevCopy mirror when they count a created folder.
                        size += file.length();
                    }
                }
                folderArrayList.remove(0);
            }
            folderArrayList = null;
        }
        return size;
    }

    /**
     * isSufficientMemory.
     * @param callBack
     *  used to determine if there are sufficient memory in target directory for copying or moving files.
     * @param targetDir
     *  the directory the files are pasted into--- called by paste(), commitCut().
     */
    public static boolean isSufficientMemory(FileTask callBack, File targetDir,
            List<File> pastedFiles, Map<File, Long> pastedItemsSizeArray ) {
        LogUtil.d(TAG, "isSufficientMemory.");
        long totalFileSize = 0;
        long currentItemContentSize = 0;

        // The guard tests the clipboard rather than pastedFiles. When the clipboard is empty, true
        // is returned without measuring anything and the size map stays empty.
        List<?> pasteFiles = Clipboard.getInstance().getContents();
        if (pasteFiles != null) {
            String path = targetDir.getAbsolutePath();

            long freeSpace = getFreeSpace(path);

            // getFreeSpace also returns 0 when StatFs fails, so an unreadable target counts as
            // full.
            if (freeSpace == 0) {
                return false;
            }

            // The waiting dialog is requested before measuring, since getContentSize walks every
            // pasted tree.
            callBack.onUpateProgessBar(0, null, null, SHOW_WAITING_DIALOG);

            for (File file : pastedFiles) {
                currentItemContentSize = EditUtility.getContentSize(file);
                pastedItemsSizeArray.put(file, currentItemContentSize);
                totalFileSize += currentItemContentSize;
                // The running total is checked after each item, and measuring stops at the first
                // overrun. With 100 MB free and items of 60 MB and 50 MB, the second total of 110
                // MB fails, and the map then lacks any later items.
                if (freeSpace < totalFileSize) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * isSufficientMemory.
     * @param callBack
     *  used to determine if there are sufficient memory in target directory for copying or moving files.
     * @param targetDir
     *  the directory the files are pasted into--- called by secretCommitCut().
     */
    public static boolean isSufficientMemory(SecretFileTask callBack, File targetDir,
            List<File> pastedFiles, Map<File, Long> pastedItemsSizeArray ) {
        // Same check as the FileTask variant, reporting to a SecretFileTask and logging the free
        // space and the total that overran it.
        LogUtil.d(TAG, "isSufficientMemory.");
        long totalFileSize = 0;
        long currentItemContentSize = 0;

        List<?> pasteFiles = Clipboard.getInstance().getContents();
        if (pasteFiles != null) {
            String path = targetDir.getAbsolutePath();

            long freeSpace = getFreeSpace(path);
            Log.d(TAG, "freeSpace: " + freeSpace);

            if (freeSpace == 0) {
                return false;
            }

            callBack.onUpateProgessBar(0, null, null, SHOW_WAITING_DIALOG);

            for (File file : pastedFiles) {
                currentItemContentSize = EditUtility.getContentSize(file);
                pastedItemsSizeArray.put(file, currentItemContentSize);
                totalFileSize += currentItemContentSize;
                if (freeSpace < totalFileSize) {
                    Log.d(TAG, "totalFileSize: " + totalFileSize);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * getFreeSpace.
     * @param path
     *  used to get the left free space in path when copying or moving files.
     */
    public static long getFreeSpace(String path) {
        LogUtil.d(TAG, "getFreeSpace, path: " + path);
        long freeSpace = 0;

        try {
            StatFs stat = new StatFs(path);
            // The block count is widened to long before multiplying. 2,000,000 blocks of 4096
            // bytes is 8,192,000,000, which would overflow int arithmetic.
            freeSpace = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return freeSpace;
    }

    /**
     * cut.
     */
    public static void cut(Context context, final List<FileInfo> cutFiles) {
        // Works like copy but rejects only on read or write permission, with no DRM check, and
        // posts message 3 so the cut or encrypt deny text is shown.
        LogUtil.d(TAG, "cut.");
        Clipboard.getInstance().setContents(null);

        Message message = null;
        DeleteObj delObj = null;

        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }
        for (int i = 0; i < cutFiles.size(); i++) {
            File f = new File(cutFiles.get(i).filePath);
            if (!f.canWrite() || !f.canRead()) {
                message = new Message();
                delObj = new DeleteObj();
                message.what = 3;
                delObj.context = context;
                delObj.fileName = f.getName();
                message.obj = delObj;
                mDelHandler.sendMessage(message);

                mRemovedList.add(cutFiles.get(i));
                cutFiles.remove(i);
                --i;
            }
        }
        Clipboard.getInstance().setContents(cutFiles);
    }

    /**
     * getDeviceNumber.
     * @param filePath
     *  the path whose storage volume is looked up--- called by commitCut().
     * @return the index of the volume containing filePath, or -1 if none.
     */
    public static int getDeviceNumber(Context context, String filePath) {
        // Returns the index of the first volume path that filePath equals or lies under, or -1. A
        // slash is appended to both sides, so "/storage/sdcard10/a" is not placed under
        // "/storage/sdcard1".
        LogUtil.d(TAG, "getDeviceNumber, filePath: " + filePath);

        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        String[] storagePathList = storageManager.getVolumePaths();

        if (null != storagePathList) {
            for (int i = 0; i < storagePathList.length; i++) {
                if ((filePath + "/").startsWith(storagePathList[i] + "/")
                        || (filePath + "/").equals(storagePathList[i] + "/")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * commitCut.
     * @param targetDir
     *  the directory the cut files are moved into.
     * @param cutFiles
     *  the files to be moved.
     */
    private static boolean commitCut(Context context, File targetDir, List<File> cutFiles,
            FileTask callBack) {
        // Moves the clipboard files into targetDir. On the same volume each file is renamed;
        // across volumes each item is copied by diffDevCopy and then removed by diffDevDelete.
        // Afterwards, MediaStore rows for the source paths recorded in filesDeleted are deleted.
        LogUtil.d(TAG, "commitCut.");

        sShowProgressDialog = false;

        // Is file copy and file to be deleted success
        boolean success = false;

        // Is source directory and target directory on the same SDcard
        boolean sameDevice = true;

        int deviceID1 = -1;
        int deviceID2 = -1;
        // Only the first item's volume is looked up. Two paths outside every known volume both get
        // -1 and are treated as the same device.
        deviceID1 = getDeviceNumber(context, cutFiles.get(0).getAbsolutePath());
        deviceID2 = getDeviceNumber(context, targetDir.getAbsolutePath());
        Log.d(TAG, "deviceID1: " + deviceID1 + ", deviceID2: " + deviceID2);
        sameDevice = (deviceID1 == deviceID2);

        int[] pasteCounter = new int[2];
        pasteCounter[0] = 0;
        pasteCounter[1] = cutFiles.size();

        // The flag was reset just above, so this request is sent at the start of every cut.
        if (!sShowProgressDialog) {
            callBack.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }

        // Maps each source recorded as moved to whether it was a folder; that flag decides whether
        // a LIKE clause for its contents is added to the MediaStore delete.
        Map<File, Boolean>  filesDeleted = new HashMap<File, Boolean>();
        // Source and target are on different storage: copy, then delete the source
        if (!sameDevice) {
            LogUtil.d(TAG, "Paste previous cutted files just when source directory is different from target directory" + "thread id: " + Thread.currentThread().getId());

            Map<File, Long> pastedItemsSizeArray = new HashMap<File, Long>();
            // Free space is checked only across volumes, because a rename within one volume moves
            // no data.
            boolean canPaste = isSufficientMemory(callBack, targetDir, cutFiles, pastedItemsSizeArray);
            Log.e(TAG, "not the same device, canPaste: " + canPaste);
            if (!canPaste) {
                callBack.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
                return false;
            }
            for (File source : cutFiles) {
                long[] contentSize = new long[2];
                contentSize[0] = 0;
                // The size was stored by isSufficientMemory; that call returned true, so every
                // item was measured.
                contentSize[1] = pastedItemsSizeArray.get(source);
                LogUtil.d(TAG, "Paste total file size(cut): " + contentSize[1] + ", thread id: " + Thread.currentThread().getId());
                if (callBack.isCancelled()) {
                    success = false;
                    Log.d(TAG, "Paste(cut) cancelled; break for loop , thread id: " + Thread.currentThread().getId());
                    break;
                }
                pasteCounter[0]++;
                try {
                    // Whether the source is a folder is recorded before copying, while the source
                    // still exists; after diffDevDelete it would read false.
                    filesDeleted.put(source, source.isDirectory());
                    // Copy from one directory of one SDcard to another directory of another SDcard
                    success = diffDevCopy(context, source, targetDir, pasteCounter, contentSize, callBack);
                } catch (Exception e1) {
                    Log.e(TAG, "Fn-commitCut(): " + e1.toString() + ", thread id: " + Thread.currentThread().getId(), e1);
                }
                // Delete source folder after copying
                if (success) {
                    // The source is deleted only after its copy succeeded. A failed copy leaves
                    // the source where it was and drops it from filesDeleted.
                    success = diffDevDelete(context, source, pasteCounter, callBack);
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
            boolean allCut = true;
            for (File file : cutFiles) {
                if (callBack.isCancelled()) {
                    Log.e(TAG, "Commit cut cancelled; break for loop: "
                            + file.getName() + ", thread id: " + Thread.currentThread().getId());
                    allCut = false;
                    break;
                }

                // Renaming keeps the file name unless it clashes, in which case autoGenerateName
                // supplies a numbered one.
                File newFile = new File(targetDir, file.getName());
                // An unwritable source is not renamed. success is still false from the reset at
                // the end of the previous pass, so the item is reported as CUT_FAIL.
                if (file.canWrite()) {
                    if (newFile.exists()) {
                        newFile = new File(EditUtility.autoGenerateName(newFile));
                    }
                    filesDeleted.put(file, file.isDirectory());
                    // Must get bytes, to avoid the code position in single byte, not double byte.
                    boolean isLengthOk = newFile != null
                            && newFile.getName().getBytes(Charset.defaultCharset()).length
                                    <= EditUtility.FILENAME_MAX_LENGTH;
                    if (isLengthOk) {
                        success = file.renameTo(newFile);
                    } else {
                        success = false;
                    }
                } else {
                    Log.e(TAG, "the same device, file[ "+file.getAbsolutePath() + " ] can write: " + file.canWrite() );
                }
                if (success) {
                    pasteCounter[0]++;
                    // On this path progress counts items, not bytes: after 3 of 4 files the bar
                    // shows 3 * 100 / 4 = 75.
                    callBack.onUpateProgessBar(pasteCounter[0] * 100 / pasteCounter[1],
                            file.getName(), Integer.toString(pasteCounter[0])
                                    + "/" + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                } else {
                    filesDeleted.remove(file);
                    allCut = false;
                    Log.e(TAG, "Failed to cut: " + file.getName() + ", thread id: " + Thread.currentThread().getId() + ", success: " + success);
                    callBack.onUpateProgessBar(pasteCounter[0] * 100 / pasteCounter[1],
                            file.getName(), Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), CUT_FAIL);
                }
                // Reset so that a later item skipped as unwritable is not counted as a success.
                success = false;
            }
            success = allCut;
        }
        // Remove the moved files from the media store
        Uri baseUri = MediaStore.Files.getContentUri("external");
        // Builds one selection of the form _data in ('/sdcard/a.txt','/sdcard/Pics') or _data like
        // '/sdcard/Pics/%', where the LIKE clauses cover the contents of moved folders. Paths
        // appear in HashMap order.
        if (filesDeleted.size() != 0) {
            StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
            StringBuilder subSelection = new StringBuilder();
            Iterator<Map.Entry<File, Boolean>> iterator = filesDeleted.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<File, Boolean> item = iterator.next();
                File file = item.getKey();
                if (file != null) {
                    String name = file.getAbsolutePath();
                    // A single quote inside a path is doubled, so "it's" is written as 'it''s'
                    // within the quoted SQL literal.
                    if (name.contains("'")) {
                        name = name.replace("'", "''");
                    }
                    selection.append("'").append(name).append("'");
                    if (iterator.hasNext()) {
                        selection.append(",");
                    } else {
                        selection.append(")");
                    }
                    if (item.getValue()) {
                        subSelection.append(" or ").append(MediaStore.Files.FileColumns.DATA)
                                .append(" like '").append(name).append("/%'");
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
                Log.d(TAG, "commitCut, begin to delete, baseUri: " + baseUri.toString() + ", selection: " + selection.toString());
                // Only the rows for the old paths are deleted; this method adds nothing for the
                // new locations.
                int deletedNum = context.getContentResolver().delete(baseUri, selection.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception ex) {
               Log.e(TAG, "ContentResolver delete exception.", ex);
            }
        }
        return success;
    }

    /**
     * diffDevCopy, used to copy files from one SDcard to another SDcard.
     * @param targetDir
     *  this value is continually passed from commitCut().
     * @param copiedFile
     *  this value is continually passed from commitCut().
     *  copiedFile: file detected and to be copied
     */
    private static boolean diffDevCopy(Context context, File copiedFile, File targetDir,
            int[] pasteCounter, long[] contentSize, FileTask callBack) throws IOException {
        // Copies one item across volumes through a breadth-first queue like commitCopy, but
        // returns false at the first failure and leaves already-copied entries at the target.
        // Progress is scaled to COPY_COMPLETE_PERCENTAGE, so 45 of 100 bytes shows 90 * 45 / 100 =
        // 40, and diffDevDelete fills the rest.
        LogUtil.d(TAG, "diffDevCopy.");

        boolean isSuccess = false;
        String pasteTag = copiedFile.getName();

        // Same self-nesting guard as in commitCopy, applied once to the top-level item. A refused
        // item reports PASTE_SAME_FOLDER on the 0..100 scale and returns false.
        if (targetDir.isDirectory() && !copiedFile.getPath().equals(targetDir.getPath())
                && !targetDir.getPath().startsWith(copiedFile.getPath() + "/")) {
            ArrayList<File> sourceArrayList = new ArrayList<File>();
            ArrayList<File> targetArrayList = new ArrayList<File>();
            sourceArrayList.add(copiedFile);
            targetArrayList.add(targetDir);

            while (!sourceArrayList.isEmpty()) {
                File source = sourceArrayList.get(0);
                File currentTargetDir = targetArrayList.get(0);

                LogUtil.d(TAG,
                        "Commit copy(in cut) source file: " + source.getPath() + "; dir: " + source.isDirectory() + " thread id: " + Thread.currentThread().getId());

                if (!source.isDirectory()) {
                    InputStream in = null;
                    OutputStream out = null;

                    try {
                        File target = new File(currentTargetDir, source.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + currentTargetDir + "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + source.getName() + "thread id: " + Thread.currentThread().getId());

                        if (target != null && target.exists()) {
                            target = new File(EditUtility.autoGenerateName(target));
                        }

                        // Must get bytes, to avoid the code position in single byte, not double byte.
                        boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                                <= EditUtility.FILENAME_MAX_LENGTH;
                        if (target != null && isLengthOk) {
                            isSuccess = target.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                            isSuccess = false;
                        }

                        // A file that cannot be created still has its length added, so the bar
                        // advances before PASTE_FAIL is reported and the whole copy stops.
                        if (!isSuccess) {
                            contentSize[0] += source.length();
                            callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                                    pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                            + Integer.toString(pasteCounter[1]), PASTE_FAIL);
                            Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                            return false;
                        }

                        // Read from source files using FileInputStream
                        try {
                            in = new FileInputStream(source);
                            LogUtil.d(TAG, "FileInputStream(cut) created" + "thread id: " + Thread.currentThread().getId());

                            try {
                                // Write to a new file using FileOutputStream
                                out = new FileOutputStream(target);
                                LogUtil.d(TAG, "FileOutputStream(cut) created" + "thread id: " + Thread.currentThread().getId());

                                // The buffer is created once and kept in the static field for all
                                // later copies.
                                if (null == mIOBuffer) {
                                    mIOBuffer = new byte[IO_BUFFER_LENGTH];
                                }

                                int len = 0;
                                while ((len = in.read(mIOBuffer)) > 0) {
                                    // Cancellation is checked after a read but before the write,
                                    // so the chunk just read is neither written nor counted.
                                    if (callBack.isCancelled()) {
                                        Log.d(TAG, "commit copy file cancelled; break while loop" + "thread id: " + Thread.currentThread().getId());
                                        break;
                                    }

                                    contentSize[0] += len;
                                    out.write(mIOBuffer, 0, len);

                                    // A progress dialog will be kept here
                                    callBack.onUpateProgessBar(
                                            (int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]), pasteTag,
                                            Integer.toString(pasteCounter[0]) + "/"
                                                    + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                                }
                            } finally {
                                if (null != out) {
                                    out.close();
                                }
                            }
                        } finally {
                            if (null != in) {
                                in.close();
                            }
                        }
                        // A cancelled file is removed from the target; entries finished before it
                        // remain there.
                        if (callBack.isCancelled()) {
                            boolean result = target.delete();
                            Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + result + "thread id: " + Thread.currentThread().getId());
                            return false;
                        }
                    } catch (FileNotFoundException fe) {
                        Log.e(TAG,
                                "Fn-diffDevCopy(): "
                                        + fe.getMessage() + "thread id: " + Thread.currentThread().getId(), fe);
                        // After a failure the streams are closed again before returning false; the
                        // finally blocks above may already have closed them.
                        closeStream(in, out);
                        return false;
                    } catch (IOException ioe) {
                        Log.e(TAG,
                                "Fn-diffDevCopy(): "
                                        + ioe.getMessage() + "thread id: " + Thread.currentThread().getId(), ioe);
                        closeStream(in, out);
                        return false;
                    } catch (Exception e) {
                        Log.e(TAG,
                                "Fn-diffDevCopy(): "
                                        + e.getMessage() + "thread id: " + Thread.currentThread().getId(), e);
                        closeStream(in, out);
                        return false;
                    }
                } else {
                    File target = new File(currentTargetDir, source.getName());

                    if (target != null && target.exists()) {
                        target = new File(EditUtility.autoGenerateName(target));
                    }

                    // Must get bytes, to avoid the code position in single byte, not double byte.
                    boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                            <= EditUtility.FILENAME_MAX_LENGTH;
                    if (target != null && isLengthOk) {
                        isSuccess = target.mkdir();
                        LogUtil.d(TAG, "Create target: " + target.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                        isSuccess = false;
                    }

                    if (!isSuccess) {
                        callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                                pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), PASTE_FAIL);
                        Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                        return false;
                    }

                    // A created folder adds its own length, matching the total from
                    // getContentSize, so a full copy ends at exactly 90.
                    contentSize[0] += source.length();
                    callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                            pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                    // Children are queued with the new folder as their target, appended after the
                    // entries already waiting.
                    File[] children = source.listFiles();
                    if (children != null) {
                        for (int i = 0; i < children.length; i++) {
                            if (callBack.isCancelled()) {
                                Log.d(TAG, "commit copy cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                                break;
                            }

                            sourceArrayList.add(children[i]);
                            targetArrayList.add(target);
                        }
                    }
                    if (callBack.isCancelled()) {
                        return false;
                    }
                }
                sourceArrayList.remove(0);
                targetArrayList.remove(0);
            }

            sourceArrayList = null;
            targetArrayList = null;
            // Reaching the end of the queue means every entry was created and copied, so the item
            // counts as copied.
            isSuccess = true;
        } else {
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory thread id: " + Thread.currentThread().getId());
            callBack.onUpateProgessBar((int) (100 * contentSize[0] / contentSize[1]), pasteTag,
                    Integer.toString(pasteCounter[0]) + "/" + Integer.toString(pasteCounter[1]),
                    PASTE_SAME_FOLDER);
        }
        return isSuccess;
    }

    /**
     * Closes whichever streams are non-null, input first; an IOException from closing propagates
     * to the caller.
     */
    private static void closeStream(InputStream in, OutputStream out) throws IOException {
        if (null != in) {
            in.close();
        }
        if (null != out) {
            out.close();
        }
    }
    // Variant for the secret folder
    private static boolean diffDevCopy(Context context, File copiedFile, File targetDir,
            int[] pasteCounter, long[] contentSize, SecretFileTask callBack) throws IOException {
        // Same walk as the FileTask variant, with one difference. A file or folder that cannot be
        // created, or a FileNotFoundException or IOException while copying, is reported and
        // skipped, and the walk goes on. Cancellation returns false, and a finished walk returns
        // false if any entry was skipped. A folder that cannot be created has its contents
        // skipped.
        LogUtil.d(TAG, "diffDevCopy.");

        boolean isSuccess = false;
        // Set whenever an entry is reported and skipped; at the end it turns a finished walk into
        // a false result.
        boolean skipped = false;
        String pasteTag = copiedFile.getName();

        if (targetDir.isDirectory() && !copiedFile.getPath().equals(targetDir.getPath())
                && !targetDir.getPath().startsWith(copiedFile.getPath() + "/")) {
            ArrayList<File> sourceArrayList = new ArrayList<File>();
            ArrayList<File> targetArrayList = new ArrayList<File>();
            sourceArrayList.add(copiedFile);
            targetArrayList.add(targetDir);

            while (!sourceArrayList.isEmpty()) {
                File source = sourceArrayList.get(0);
                File currentTargetDir = targetArrayList.get(0);

                LogUtil.d(TAG,
                        "Commit copy(in cut) source file: " + source.getPath() + "; dir: " + source.isDirectory() + " thread id: " + Thread.currentThread().getId());

                if (!source.isDirectory()) {
                    InputStream in = null;
                    OutputStream out = null;

                    try {
                        File target = new File(currentTargetDir, source.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + currentTargetDir + "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + source.getName() + "thread id: " + Thread.currentThread().getId());

                        if (target != null && target.exists()) {
                            target = new File(EditUtility.autoGenerateName(target));
                        }

                        // Must get bytes, to avoid the code position in single byte, not double byte.
                        boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                                <= EditUtility.FILENAME_MAX_LENGTH;
                        if (target != null && isLengthOk) {
                            isSuccess = target.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                            isSuccess = false;
                        }

                        // A file that cannot be created is reported with PASTE_FAIL and skipped,
                        // and the walk continues with the next queued entry.
                        if (!isSuccess) {
                            contentSize[0] += source.length();
                            callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                                    pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                            + Integer.toString(pasteCounter[1]), PASTE_FAIL);
                            Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                            skipped = true;
                        } else {
                            // Read from source files using FileInputStream
                            try {
                                in = new FileInputStream(source);
                                LogUtil.d(TAG, "FileInputStream(cut) created" + "thread id: " + Thread.currentThread().getId());

                                try {
                                    // Write to a new file using FileOutputStream
                                    out = new FileOutputStream(target);
                                    LogUtil.d(TAG, "FileOutputStream(cut) created" + "thread id: " + Thread.currentThread().getId());

                                    if (null == mIOBuffer) {
                                        mIOBuffer = new byte[IO_BUFFER_LENGTH];
                                    }

                                    int len = 0;
                                    while ((len = in.read(mIOBuffer)) > 0) {
                                        if (callBack.isCancelled()) {
                                            Log.d(TAG, "commit copy file cancelled; break while loop" + "thread id: " + Thread.currentThread().getId());
                                            break;
                                        }

                                        contentSize[0] += len;
                                        out.write(mIOBuffer, 0, len);

                                        // A progress dialog will be kept here
                                        callBack.onUpateProgessBar(
                                                (int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]), pasteTag,
                                                Integer.toString(pasteCounter[0]) + "/"
                                                        + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                                    }
                                } finally {
                                    if (null != out) {
                                        out.close();
                                    }
                                }
                            } finally {
                                if (null != in) {
                                    in.close();
                                }
                            }
                            // Cancellation still ends the walk at once, deleting the file that was
                            // being copied.
                            if (callBack.isCancelled()) {
                                boolean result = target.delete();
                                Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + result + "thread id: " + Thread.currentThread().getId());
                                return false;
                            }
                        }
                    } catch (FileNotFoundException fe) {
                        // Only FileNotFoundException and IOException mark the entry skipped; other
                        // exceptions propagate to the caller.
                        Log.e(TAG, "Fn-diffDevCopy(): " + fe.toString() + "thread id: " + Thread.currentThread().getId());
                        skipped = true;
                        closeStream(in, out);
                    } catch (IOException ioe) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + ioe.toString() + "thread id: " + Thread.currentThread().getId());
                        skipped = true;
                        closeStream(in, out);
                    }
                } else {
                    File target = new File(currentTargetDir, source.getName());

                    if (target != null && target.exists()) {
                        target = new File(EditUtility.autoGenerateName(target));
                    }

                    // Must get bytes, to avoid the code position in single byte, not double byte.
                    boolean isLengthOk = target.getName().getBytes(Charset.defaultCharset()).length
                            <= EditUtility.FILENAME_MAX_LENGTH;
                    if (target != null && isLengthOk) {
                        isSuccess = target.mkdir();
                        LogUtil.d(TAG, "Create target: " + target.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + target.getPath());
                        isSuccess = false;
                    }

                    // Only a created folder has its children queued; a failed one is reported and
                    // its subtree never visited.
                    if (isSuccess) {
                        contentSize[0] += source.length();
                        callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                                pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
                        File[] children = source.listFiles();
                        if (children != null) {
                            for (int i = 0; i < children.length; i++) {
                                if (callBack.isCancelled()) {
                                    Log.d(TAG, "commit copy cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                                    break;
                                }

                                sourceArrayList.add(children[i]);
                                targetArrayList.add(target);
                            }
                        }
                        if (callBack.isCancelled()) {
                            Log.d(TAG, "isCancelled.");
                            return false;
                        }
                    } else {
                        callBack.onUpateProgessBar((int) (COPY_COMPLETE_PERCENTAGE * contentSize[0] / contentSize[1]),
                                pasteTag, Integer.toString(pasteCounter[0]) + "/"
                                        + Integer.toString(pasteCounter[1]), PASTE_FAIL);
                        Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                        skipped = true;
                    }
                }
                sourceArrayList.remove(0);
                targetArrayList.remove(0);
            }

            sourceArrayList = null;
            targetArrayList = null;
            // Even when every entry before a failure copied correctly, a single skipped entry
            // makes the result false, so secretCommitCut then keeps the source.
            isSuccess = !skipped;
        } else {
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory thread id: " + Thread.currentThread().getId());
            callBack.onUpateProgessBar((int) (100 * contentSize[0] / contentSize[1]), pasteTag,
                    Integer.toString(pasteCounter[0]) + "/" + Integer.toString(pasteCounter[1]),
                    PASTE_SAME_FOLDER);
        }
        return isSuccess;
    }

    /**
     * diffDevDelete, used to detect the structure (number of files in one folder)
     * of copiedFile, and delete it when copied in cutting operation.
     * used by commitCut().
     */
    private static boolean diffDevDelete(Context context, File deleteFile, int[] pasteCounter,
            FileTask callBack) {
        // Deletes one cut item after diffDevCopy, using deletedFileList as a stack. A folder with
        // entries pushes them and stays; it is deleted on a later visit once empty. For folder A
        // holding file x: [A] pushes x, x is deleted, and then A, now empty, is deleted. Any
        // unreadable or unwritable entry reports DELETE_FAIL and stops at once.
        LogUtil.d(TAG, "diffDevDelete.");
        boolean success = true;
        File currentDeletedFile = null;
        String deleteTag = deleteFile.getName();

        // Save file's path
        ArrayList<File> deletedFileList = new ArrayList<File>();

        LogUtil.d(TAG, "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: " + deleteTag + "thread id: " + Thread.currentThread().getId());

        // countDirFiles counts the root itself. Folder A holding x gives 1 folder and 1 file, so
        // the total is 2 and deletions report 10 * 1 / 2 + 90 = 95 and then 100.
        int[] tmp = new int[2];
        countDirFiles(deleteFile, tmp);

        int[] filesCounter = new int[2];
        filesCounter[0] = 0;
        filesCounter[1] = tmp[0] + tmp[1];
        tmp = null;

        deletedFileList.add(deleteFile);

        while (!deletedFileList.isEmpty()) {
            // Cancellation is checked before every visit and leaves whatever has not yet been
            // deleted in place.
            if (callBack.isCancelled()) {
                Log.e(TAG, "Delete cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                success = false;
                break;
            }

            // The last element is taken first, so the most recently pushed children are deleted
            // before their parent is revisited.
            currentDeletedFile = deletedFileList.get(deletedFileList.size() - 1);
            if (null != currentDeletedFile && (!currentDeletedFile.canRead() || !currentDeletedFile.canWrite())) {
                callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0] / filesCounter[1]
                        + COPY_COMPLETE_PERCENTAGE, deleteTag, Integer.toString(pasteCounter[0])
                        + "/" + Integer.toString(pasteCounter[1]), DELETE_FAIL);
                return false;
            }

            // An entry is treated as a leaf when it is not a folder or its folder listing is null
            // or empty; only then is it counted and deleted.
            if (null != currentDeletedFile && currentDeletedFile.isDirectory()
                    && (currentDeletedFile.list()!=null && currentDeletedFile.list().length > 0)) {
                File[] files = currentDeletedFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deletedFileList.add(files[i]);
                }
            } else {
                // The counter advances before the delete is attempted, so the percentage reported
                // on failure includes the failed entry.
                filesCounter[0]++;
                deletedFileList.remove(deletedFileList.size() - 1);
                if( null == currentDeletedFile ) {
                    continue;
                }
                if (!currentDeletedFile.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + currentDeletedFile.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId() + ", reason: file[" + currentDeletedFile.getAbsolutePath() + "] canWrite: "  + currentDeletedFile.canWrite() );
                    callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                            / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                            Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), DELETE_DENY);
                    success = false;
                    break;
                }

                // File.delete is used here, while the FileTask delete path goes through
                // deleteOrSmash.
                success = currentDeletedFile.delete();
                if (!success) {
                    Log.e(TAG, "Failed to delete: "
                            + currentDeletedFile.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId());
                    callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                            / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                            Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), DELETE_FAIL);
                    success = false;
                    break;
                }
                callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                        / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                        Integer.toString(pasteCounter[0]) + "/"
                                + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
            }
        }
        return success;
    }

    /**
     * diffDevDelete, used to detect the structure (number of files in one folder)
     * of copiedFile, and delete it when copied in cutting operation.
     * used by secretCommitCut().
     */
    private static boolean diffDevDelete(Context context, File deleteFile, int[] pasteCounter,
            SecretFileTask callBack) {
        // Same stack walk as the FileTask variant, reporting to a SecretFileTask, logging through
        // LogUtil, and without the null guards on the entry and on list().
        LogUtil.d(TAG, "diffDevDelete.");
        boolean success = true;
        File currentDeletedFile = null;
        String deleteTag = deleteFile.getName();

        // Save file's path
        ArrayList<File> deletedFileList = new ArrayList<File>();

        LogUtil.d(TAG, "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: " + deleteTag + "thread id: " + Thread.currentThread().getId());

        int[] tmp = new int[2];
        countDirFiles(deleteFile, tmp);

        int[] filesCounter = new int[2];
        filesCounter[0] = 0;
        filesCounter[1] = tmp[0] + tmp[1];
        tmp = null;

        deletedFileList.add(deleteFile);

        while (!deletedFileList.isEmpty()) {
            if (callBack.isCancelled()) {
                LogUtil.d(TAG, "Delete cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                success = false;
                break;
            }

            currentDeletedFile = deletedFileList.get(deletedFileList.size() - 1);
            if (!currentDeletedFile.canRead() || !currentDeletedFile.canWrite()) {
                callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0] / filesCounter[1]
                        + COPY_COMPLETE_PERCENTAGE, deleteTag, Integer.toString(pasteCounter[0])
                        + "/" + Integer.toString(pasteCounter[1]), DELETE_FAIL);
                return false;
            }

            if (null != currentDeletedFile && currentDeletedFile.isDirectory()
                    && currentDeletedFile.list().length > 0) {
                File[] files = currentDeletedFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deletedFileList.add(files[i]);
                }
            } else {
                filesCounter[0]++;
                deletedFileList.remove(deletedFileList.size() - 1);
                if (!currentDeletedFile.canWrite()) {
                    LogUtil.d(TAG, "Failed to delete: " + currentDeletedFile.getAbsolutePath()
                            + "thread id: " + Thread.currentThread().getId());
                    callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                            / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                            Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), DELETE_DENY);
                    success = false;
                    break;
                }

                success = currentDeletedFile.delete();
                if (!success) {
                    LogUtil.d(TAG,
                            "Failed to delete: "
                                    + currentDeletedFile.getAbsolutePath()
                                    + "thread id: " + Thread.currentThread().getId());
                    callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                            / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                            Integer.toString(pasteCounter[0]) + "/"
                                    + Integer.toString(pasteCounter[1]), DELETE_FAIL);
                    success = false;
                    break;
                }
                callBack.onUpateProgessBar(DELETE_COMPLETE_PERCENTAGE * filesCounter[0]
                        / filesCounter[1] + COPY_COMPLETE_PERCENTAGE, deleteTag,
                        Integer.toString(pasteCounter[0]) + "/"
                                + Integer.toString(pasteCounter[1]), OPERATION_SUCCESS);
            }
        }
        return success;
    }

    /**
     * getRootPath, used to detect the rootPath :internal or external sdcard.
     * @return rootPath string if expression stayed true otherwise null.
     */
    public static String getRootPath(Context context, String filePath) {

        // Uses the same slash-appended prefix match as getDeviceNumber, but returns the matching
        // volume path itself, or null when StorageManager lists no paths or none contains
        // filePath.
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        String[] storagePathList = storageManager.getVolumePaths();

        if (null == storagePathList) {
            return null;
        }

        for (int i = 0; i < storagePathList.length; i++) {
            if ((filePath + "/").startsWith(storagePathList[i] + "/")
                    || (filePath + "/").equals(storagePathList[i] + "/")) {
                return storagePathList[i];
            }
        }

        return null;
    }
    /**
     * delete.
     * @param toDeleteFilesInfo
     *  the files to be deleted.
     * @return the files that are gone afterwards.
     */

    public static List<FileInfo> delete(Context context,
            List<FileInfo> toDeleteFilesInfo, FileTask callBack) {
        // Performs the deletion and returns the entries that count as gone. Each writable entry is
        // removed with its contents by deleteFile. An unwritable entry is reported as deleted when
        // it is a built-in resource or no longer exists, and is otherwise reported as DELETE_DENY.
        Log.d(TAG, "action delete.");

        boolean success = false;

        // The progress dialog is requested directly here; sShowProgressDialog is neither read nor
        // changed on this path.
        callBack.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);

        int[] deletedCounter = new int[2];
        deletedCounter[0] = 0;
        deletedCounter[1] = toDeleteFilesInfo.size();

        List<FileInfo> deletedFilesInfo = new ArrayList<FileInfo>();

        // Null entries are skipped without a report and never appear in the result.
        for (int i = 0; i < toDeleteFilesInfo.size(); i++) {
            if (null == toDeleteFilesInfo.get(i)) {
                Log.e(TAG, "delete error:" + (null == toDeleteFilesInfo.get(i)));
                continue;
            }
            File file = new File(toDeleteFilesInfo.get(i).filePath);

            if (file.canWrite()) {
                // Cancellation is checked only before a writable entry, and it ends the loop so
                // later entries are neither deleted nor reported.
                if (callBack.isCancelled()) {
                    Log.e(TAG, "Delete cancelled; break for loop, thread id: " + Thread.currentThread().getId());
                    break;
                }

                // Only writable entries advance the counter, so the displayed count such as "2/5"
                // can lag behind the position in the list.
                deletedCounter[0]++;
                success = deleteFile(context, file, deletedCounter, callBack);
                if (success) {
                    deletedFilesInfo.add(toDeleteFilesInfo.get(i));
                    callBack.onUpateProgessBar(100, file.getName(), Integer.toString(deletedCounter[0])
                            + "/" + Integer.toString(deletedCounter[1]), OPERATION_SUCCESS);
                } else {
                    Log.e(TAG, "Failed to delete: " + file.getName() + ", thread id: "  + Thread.currentThread().getId()+", reason aaa.");
                    callBack.onUpateProgessBar(100, file.getName(), Integer.toString(deletedCounter[0])
                            + "/" + Integer.toString(deletedCounter[1]), DELETE_FAIL);
                }
                success = false;
            } else {
                // Built-in resources are added to the result as if deleted, without anything on
                // disk being touched.
                if (isBuiltInResource(file.getAbsolutePath())) {
                    deletedFilesInfo.add(toDeleteFilesInfo.get(i));
                } else if (!file.exists()) {
                    deletedFilesInfo.add(toDeleteFilesInfo.get(i));
                } else {
                    Log.e(TAG, "Failed to delete: " + file.getName() + ", thread id: "  + Thread.currentThread().getId()+", reason: file[" + file.getAbsolutePath() + "] canWrite " +
                            file.canWrite());
                    callBack.onUpateProgessBar(100, file.getName(), Integer.toString(deletedCounter[0])
                            + "/" + Integer.toString(deletedCounter[1]), DELETE_DENY);
                }
            }
        }
        return deletedFilesInfo;
    }

    /**
     * deleteFile
     * @param deletedFile
     *  the file or folder to delete, including its contents.
     * @param deletedCounter
     *  deletedCounter[0]: current number of items for "delete"
     *  deletedCounter[1]: total number of items for "delete".
     */
    private static boolean deleteFile(Context context, File deletedFile, int[] deletedCounter, FileTask callBack) {
        // Deletes one file or folder tree with the same stack walk as diffDevDelete, but through
        // deleteOrSmash and on a 0..100 scale. For A holding x and folder B with y, the total is 3
        // + 1 = 4 and the order is y, B, x, A, reporting 25, 50, 75 and 100. Any exception makes
        // the result false.
        LogUtil.d(TAG, "deleteFile.");
        boolean success = true;
        try {
            File currentDeletedFile = null;
            String deleteTag = deletedFile.getName();
            LogUtil.d(TAG, "Delete file: "+ deleteTag + ", thread id: " + Thread.currentThread().getId());
            // Save file's path
            ArrayList<File> deletedFileList = new ArrayList<File>();

            int[] filesCounter = new int[2];
            filesCounter[0] = 0;
            // countDirFiles(File) excludes the root, so 1 is added for it.
            filesCounter[1] = countDirFiles(deletedFile) + 1;

            deletedFileList.add(deletedFile);

            while (!deletedFileList.isEmpty()) {
                if (callBack.isCancelled()) {
                    Log.e(TAG, "Delete cancelled; break for loop, thread id: " + Thread.currentThread().getId());
                    success = false;
                    break;
                }

                currentDeletedFile = deletedFileList.get(deletedFileList.size() - 1);

                // Any entry that cannot be both read and written stops the whole deletion at once,
                // with entries already removed staying removed.
                if (!currentDeletedFile.canRead() || !currentDeletedFile.canWrite()) {
                    Log.e(TAG, "Failed to delete: "
                            + currentDeletedFile.getAbsolutePath() + ", Permission deny, thread id: "
                            + Thread.currentThread().getId());
                    // The done count is clamped to the total so the percentage never passes 100,
                    // for example if more entries turn up than were counted at the start.
                    if (filesCounter[0] > filesCounter[1]) {
                        filesCounter[0] = filesCounter[1];
                    }
                    callBack.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE
                            * filesCounter[0] / filesCounter[1], deleteTag, Integer.toString(deletedCounter[0])
                                    + "/" + Integer.toString(deletedCounter[1]), DELETE_FAIL);
                    return false;
                }

                // listFiles returns null for a plain file, so files and empty folders both take
                // the deletion branch.
                File[] files = currentDeletedFile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deletedFileList.add(files[i]);
                    }
                } else {
                    filesCounter[0]++;
                    deletedFileList.remove(deletedFileList.size() - 1);

                    if (!currentDeletedFile.canWrite()) {
                        Log.e(TAG, "Failed to delete: "
                                + currentDeletedFile.getAbsolutePath() + ", thread id: "
                                + Thread.currentThread().getId() + "reason: canWrite " + currentDeletedFile.canWrite());
                        if (filesCounter[0] > filesCounter[1]) {
                            filesCounter[0] = filesCounter[1];
                        }
                        callBack.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE
                                * filesCounter[0] / filesCounter[1], deleteTag,
                                Integer.toString(deletedCounter[0]) + "/"
                                        + Integer.toString(deletedCounter[1]), DELETE_DENY);
                        success = false;
                        break;
                    }

                    // deleteOrSmash tries the platform's smash method first and falls back to
                    // File.delete.
                    success = deleteOrSmash(currentDeletedFile);
                    if (success) {
                        Log.d(TAG, "Success to delete: "
                                + currentDeletedFile.getAbsolutePath() + ", thread id: "
                                + Thread.currentThread().getId());
                        if (filesCounter[0] > filesCounter[1]) {
                            filesCounter[0] = filesCounter[1];
                        }
                        callBack.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE
                                * filesCounter[0] / filesCounter[1], deleteTag,
                                Integer.toString(deletedCounter[0]) + "/"
                                        + Integer.toString(deletedCounter[1]), OPERATION_SUCCESS);
                    } else {
                        Log.e(TAG, "Failed to delete: "
                                + currentDeletedFile.getAbsolutePath() + ", thread id: "
                                + Thread.currentThread().getId());
                        if (filesCounter[0] > filesCounter[1]) {
                            filesCounter[0] = filesCounter[1];
                        }
                        callBack.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE
                                * filesCounter[0] / filesCounter[1], deleteTag,
                                Integer.toString(deletedCounter[0]) + "/"
                                        + Integer.toString(deletedCounter[1]), DELETE_FAIL);
                        success = false;
                        break;
                    }
                }
            }
            deletedFileList = null;
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.getMessage(), e);
            success = false;
        }
        return success;
    }

    /**
     * getFileExtension, get the extension of the file.
     * Extension length shall be at least 1 character.
     * e.g.:
     *      file "abc.c" extension is "c"
     *      file "abc." extension is null
     *      file "abc" extension is null
     */
    public static String getFileExtension(String fileName) {
        int lastDot = fileName.lastIndexOf('.');
        String extension = null;
        // A dot in the last position gives no extension, while a leading dot does: ".bashrc"
        // yields "bashrc". The result is lower-cased, so "Photo.JPG" yields "jpg".
        if (lastDot >= 0 && lastDot < fileName.length() - 1) {
            extension = fileName.substring(lastDot + 1).toLowerCase();
        }
        return extension;
    }

    /**
     * getMimeTypeForFile
     * @param context
     *  used to query Media Store database.
     * @param file
     *  a single file when entering into a item by item click.
     */
    public static String getMimeTypeForFile(Context context, File file) {
        // Resolves a mime type in order: no extension, then DRM content, then MimeTypeMap, then
        // for 3GPP types a MediaStore lookup. Failures return strings beginning with "unknown",
        // and getShareMultipleMimeType depends on that prefix.
        LogUtil.d(TAG, "getMimeTypeForFile, file: " + file.getAbsolutePath());
        String fileName = file.getName();
        String extension = getFileExtension(fileName);
        if (null == extension) {
            return "unknown_ext_null_mimeType";
        }

        String mimeType = null;
        boolean bDrmEnabled = SystemProperties.get("drm.service.enabled", "false")
                .equals("true");
        // With DRM enabled, a .dcf file gets the OMA DRM content type, and
        // getShareMultipleMimeType later asks DrmManagerClient for the type inside it.
        if (bDrmEnabled) {
            if (extension.equalsIgnoreCase(EXT_DRM_CONTENT)) {
                mimeType = "application/vnd.oma.drm.content";
                return mimeType;
            }
        }

        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            return "unknown_ext_mimeType";
        }

        // The .3gp and .3g2 extensions map only to video types, so the Audio table in MediaStore
        // is asked for the type recorded for this path, which can be an audio type.
        if ((mimeType.equalsIgnoreCase("video/3gpp")) || (mimeType.equalsIgnoreCase("video/3gpp2"))) {
            LogUtil.d(TAG, "getMimeTypeForFile, a 3gpp or 3g2 file");
            return get3gppOriginalMimetype(context.getContentResolver(), file, mimeType);
        }
        return mimeType;
    }

    /**
     * Returns the MIME_TYPE stored in the MediaStore Audio table for this exact path, falling back
     * to extMimeType when there is no resolver, no row or a null value. This can block the calling
     * thread while a media scan is pending.
     */
    private static String get3gppOriginalMimetype(ContentResolver resolver, File file,
            String extMimeType) {
        LogUtil.d(TAG, "get3gppOriginalMimetype, file: " + file.getAbsolutePath());
        String oriMimeType = extMimeType;
        if (resolver == null) {
            return oriMimeType;
        }

        Cursor cursor = queryMediaFileCursor(resolver, file);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                LogUtil.e(TAG, "get3gppOriginalMimetype cursor is null or size == 0");
                // When the first query finds nothing, the thread polls every 500 ms for as long as
                // ScanStausModel reports that a scan must be awaited, then queries once more.
                while (ScanStausModel.getInstance().needWaitScanProcessComplete()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the wait loop keeps polling.
                        e.printStackTrace();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                cursor = queryMediaFileCursor(resolver, file);
            }

            if (cursor == null) {
                return oriMimeType;
            }

            // Only the first row is read, and column 0 is MIME_TYPE, the single projected column.
            if (cursor.moveToFirst()) {
                LogUtil.d(TAG, "get3gppOriginalMimetype cursor is not null");
                String mimeType = cursor.getString(0);
                if (mimeType != null) {
                    LogUtil.d(TAG, "Found " + file.getPath() + " in: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mimetype: " + mimeType);
                    return mimeType;
                } else {
                    LogUtil.d(TAG, "get3gppOriginalMimetype get mime null from media");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oriMimeType;
    }

    /**
     * Queries the external Audio table for the MIME_TYPE column where _data equals the file's
     * path, which is passed as a selection argument rather than placed in the SQL text.
     */
    private static Cursor queryMediaFileCursor(ContentResolver resolver, File file) {
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.MIME_TYPE}, "_data=?",
                new String[] {file.getPath()}, null);
        return cursor;
    }

    /**
     * getShareMultipleMimeType, get the common mimeType of the given files.
     * Returns "application/unknown" if a type is unknown or the types differ.
     */
    public static String getShareMultipleMimeType(Context context,
            DrmManagerClient drmManagerClient, String currentDirPath, List<String> files) {
        // Returns the single type shared by every file, or "application/unknown" as soon as one
        // type is unknown or differs from the previous one. Two JPEG files give "image/jpeg", a
        // JPEG and a PNG give "application/unknown", and an empty list gives null.
        String mimeType = null;
        String tmpType = null;
        String path = null;

        for (String source : files) {
            mimeType = getMimeTypeForFile(context, new File(currentDirPath + "/" + source));
            LogUtil.d(TAG, "Get multiple files mimetype: " + mimeType);
            boolean bDrmEnabled = SystemProperties.get("drm.service.enabled", "false")
                .equals("true");
            // For DRM content the original type inside the file is used, so that two protected
            // images can still share an image type.
            if (bDrmEnabled && mimeType.equalsIgnoreCase("application/vnd.oma.drm.content")) {
                path = currentDirPath + "/" + source;
                mimeType = drmManagerClient.getOriginalMimeType(path);
            }
            if (mimeType == null || mimeType.startsWith("unknown")) {
                mimeType = "application/unknown";
                break;
            } else if (null != tmpType && !tmpType.equals(mimeType)) {
                mimeType = "application/unknown";
                break;
            }
            // Each type is compared only with the one before it; since any difference stops the
            // loop, that is the same as comparing with the first.
            tmpType = mimeType;
        }
        LogUtil.d(TAG, "Multiple files' mimetype is " + mimeType);

        return mimeType;
    }

    /**
     * setLastOperation.
     * @param op
     *  file view current operating state monitoring.
     */
    public static void setLastOperation(int op) {
        // Stored without checks; any int is accepted and is read by paste, secretPaste and
        // getLastOperation.
        LogUtil.d(TAG, "set last operation: " + op);
        sLastOperation = op;
    }

    /**
     * getLastOperation.
     */
    public static int getLastOperation() {
        return sLastOperation;
    }

    public static Object getLastOperationData(Integer oper) {
        return (Object) sLastOperationAndData.get(oper);
    }

    /**
     * data must be non-null because the log line calls toString on it. Clearing first leaves this
     * operation as the only stored entry.
     */
    public static void setLastOperationAndData(Integer oper, Object data) {
        Log.d(TAG, "setLastOperationAndData, operation: " + oper + ", data: " + data.toString());
        sLastOperationAndData.clear();
        sLastOperationAndData.put(oper, data);
    }

    /**
     * Keeps a MediaScannerConnection for scan requests. Paths arriving while disconnected are
     * queued, a single connect is started, and the queue is flushed in onMediaScannerConnected.
     * Outstanding scans are counted so that waitForScanningCompleted can be polled.
     */
    public static final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        ArrayList<String> mPaths = new ArrayList<String>();

        MediaScannerConnection mScannerConnection;

        /**
         * True from connect until onMediaScannerConnected or disconnect, so repeated scanPath
         * calls while connecting start only one connection.
         */
        boolean mConnecting = false;
        private int mScanningFileNumber = 0;
        /**
         * Updated on every scanPath, so the 3-second limit in waitForScanningCompleted counts from
         * the most recent request, not the first.
         */
        private long mScanFilesWatingTimeStart = 0;

        public ScannerClient(final Context context) {
            mScannerConnection = new MediaScannerConnection(context, this);
        }

        /**
         * Every call raises the outstanding count by one, and it is lowered again in
         * onScanCompleted.
         */
        public synchronized void scanPath(String path) {
            Log.i(TAG, "scanPath() thread id: " + Thread.currentThread().getId() + ", path: " + path);
            mScanningFileNumber++;
            mScanFilesWatingTimeStart = System.currentTimeMillis();
            if (mScannerConnection.isConnected()) {
                mScannerConnection.scanFile(path, null);
            } else {
                mPaths.add(path);
                connect();
            }
        }

        public synchronized void connect() {
            if (mScannerConnection.isConnected()) {
                return;
            }
            if (!mConnecting) {
                mConnecting = true;
                mScannerConnection.connect();
            }
        }

        /**
         * Drops queued paths and zeroes the counters, so a later waitForScanningCompleted returns
         * true at once.
         */
        public synchronized void disconnect() {
            mScanningFileNumber = 0;
            mPaths.clear();
            mScanFilesWatingTimeStart = 0;
            mScannerConnection.disconnect();
            mConnecting = false;
        }

        @Override
        public synchronized void onMediaScannerConnected() {
            Log.i(TAG, "onMediaScannerConnected(), thread id: " + Thread.currentThread().getId());
            mConnecting = false;
            if (!mPaths.isEmpty()) {
                // A null mime type lets the scanner determine the type from the file itself.
                for (String path : mPaths) {
                    mScannerConnection.scanFile(path, null);
                }
                mPaths.clear();
            }
        }

        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            Log.i(TAG, "onScanCompleted(), thread id: " + Thread.currentThread().getId());
            Log.i(TAG, "uri: " + uri);
            mScanningFileNumber--;
        }

        /**
         * Makes one check and returns true when no scans are outstanding or 3000 ms have passed
         * since the last scanPath. Otherwise it sleeps 300 ms and returns false, so callers repeat
         * the call in a loop until it returns true.
         */
        public boolean waitForScanningCompleted() {
            Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
            Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);
            if (mScanningFileNumber == 0) {
                return true;
            } else {
                if (System.currentTimeMillis() - mScanFilesWatingTimeStart >= 3000) {
                    Log.i(TAG, "Query MediaStore waiting overtime: " + (System.currentTimeMillis() - mScanFilesWatingTimeStart));
                    return true;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
    }
    public static void notifyCreateOrRename(Context context, String action, FileInfo file) {
        Log.d(TAG, "Broadcasting action: " + action);
        if (file != null) {
            String rootPath = getParentPath(file.filePath);
            if (rootPath != null) {
                Log.d(TAG, "sendBroadcast " + action + " with data " + rootPath);
                context.sendBroadcast(new Intent(action, Uri.parse("file://" + rootPath)));
            }
        }
    }
    /**
     * Drops one trailing slash and then everything from the last slash on, so "/sdcard/Pics/"
     * gives "/sdcard" and "/a" gives an empty string.
     */
    public static String getParentPath(String filePath) {
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        filePath = filePath.substring(0, filePath.lastIndexOf("/"));
        return filePath;
    }
    // Moves the cut files into the secret folder
    public static int secretPaste(Context context, String targetDir, SecretFileTask callBack) {
        // Moves files into the secret folder only when the last operation was CUT. Any other
        // operation returns the success message without touching anything, and an empty clipboard
        // returns the failure message.
        Log.d(TAG, "secretPaste, thread id: " + Thread.currentThread().getId());
        Log.d(TAG, "targetDir: " + targetDir);
        if (Clipboard.getInstance().getContents() == null) {
            return R.string.msg_encrypt_fail;
        }
        List<File> pastedFiles = Clipboard.getInstance().getContents();
        File target = new File(targetDir);
        if (EditUtility.getLastOperation() == CUT) {
            Log.d(TAG, "Paste previous cut files, thread id: " + Thread.currentThread().getId());
            return secretCommitCut(context, target, pastedFiles, callBack) ? R.string.msg_encrypt_success
                    : R.string.msg_encrypt_fail;
        } else {
            return R.string.msg_encrypt_success;
        }
    }
    /**
     * Always copies with diffDevCopy and then deletes with diffDevDelete, never renaming, after
     * one free-space check for all items. Items whose copy fails are dropped from filesDeleted.
     * The moved set and the total count go to onFilesEncrypted before MediaStore rows for the old
     * paths are deleted.
     */
    private static boolean secretCommitCut(Context context, File targetDir,
            List<File> cutFiles, SecretFileTask callBack) {
        Log.d(TAG, "secretCommitCut.");

        sShowProgressDialog = false;

        // Is file copy and file to be deleted success
        boolean success = false;

        int[] pasteCounter = new int[2];
        pasteCounter[0] = 0;
        pasteCounter[1] = cutFiles.size();

        if (!sShowProgressDialog) {
            callBack.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }

        Map<File, Boolean> filesDeleted = new HashMap<File, Boolean>();
        Map<File, Long> pastedItemsSizeArray = new HashMap<File, Long>();
        // isSufficientMemory fills the size map that the loop below unboxes; when it returns false
        // nothing is moved.
        boolean canPaste = isSufficientMemory(callBack, targetDir, cutFiles, pastedItemsSizeArray);
        Log.d(TAG, "can paste: " + canPaste);
        if (!canPaste) {
            callBack.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
            return false;
        }
        for (File source : cutFiles) {
            long[] contentSize = new long[2];
            contentSize[0] = 0;
            contentSize[1] = pastedItemsSizeArray.get(source);
            if (callBack.isCancelled()) {
                success = false;
                Log.d(TAG, "Paste(cut) cancelled; break for loop thread id: " + Thread.currentThread().getId());
                break;
            }
            pasteCounter[0]++;
            try {
                // The folder flag is recorded while the source still exists, for the LIKE clause
                // built in updateMediaStore.
                filesDeleted.put(source, source.isDirectory());
                // Copy from one directory of one SDcard to another directory of another SDcard
                success = diffDevCopy(context, source, targetDir, pasteCounter, contentSize, callBack);
            } catch (IOException e1) {
                Log.e(TAG, "Fn-commitCut(): " + e1.toString() + "thread id: " + Thread.currentThread().getId(), e1);
            }
            // Delete source folder after copying
            if (success) {
                // The source is deleted only when its copy finished without any skipped entry.
                success = diffDevDelete(context, source, pasteCounter, callBack);
            } else {
                filesDeleted.remove(source);
            }
        }
        if (pastedItemsSizeArray != null) {
            pastedItemsSizeArray.clear();
            pastedItemsSizeArray = null;
        }
        // onFilesEncrypted receives the key view of filesDeleted together with the number of items
        // that were on the clipboard.
        callBack.onFilesEncrypted(filesDeleted.keySet(), pasteCounter[1]);
        updateMediaStore(context, filesDeleted);
        return success;
    }

    /**
     * Builds the same "_data in (...) or _data like 'folder/%'" selection as commitCut, doubling
     * single quotes in paths, and deletes the matching rows from the external Files table.
     * Failures are only logged.
     */
    private static void updateMediaStore(final Context context, final Map<File, Boolean> filesDeleted) {
        Uri baseUri = MediaStore.Files.getContentUri("external");
        if (filesDeleted.size() != 0) {
            StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
            StringBuilder subSelection = new StringBuilder();
            Iterator<Map.Entry<File, Boolean>> iterator = filesDeleted.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<File, Boolean> item = iterator.next();
                File file = item.getKey();
                if (file != null) {
                    String name = file.getAbsolutePath();
                    if (name.contains("'")) {
                        name = name.replace("'", "''");
                    }
                    selection.append("'").append(name).append("'");
                    if (iterator.hasNext()) {
                        selection.append(",");
                    } else {
                        selection.append(")");
                    }
                    if (item.getValue()) {
                        subSelection.append(" or ").append(MediaStore.Files.FileColumns.DATA)
                                .append(" like '").append(name).append("/%'");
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
                Log.d(TAG, "updateMediaStore, begin to delete, baseUri: " + baseUri.toString() + ", selection: " + selection.toString());
                int deletedNum = context.getContentResolver().delete(baseUri, selection.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception ex) {
               Log.e(TAG, "ContentResolver delete exception.", ex);
            }
        }
    }
    /**
     * A path counts as built-in when it contains any of the four public storage directories looked
     * up by type name, or the fixed system resources path. Matching uses contains, so the
     * directory may appear anywhere in the path.
     */
    public static boolean isBuiltInResource(String filePath) {
        Log.d(TAG, "isBuiltInResource, filePath: " + filePath);
        boolean isBuiltInResource = false;
        String musicBuiltInResourceDir = getBuiltInResourceDir("amigo_music");
        String videoBuiltInResourceDir = getBuiltInResourceDir("amigo_video");
        String pictureBuiltInResourceDir = getBuiltInResourceDir("amigo_picture");
        String themeBuiltInResourceDir = getBuiltInResourceDir("amigo_theme");
        if (!TextUtils.isEmpty(filePath)) {
            if ((!TextUtils.isEmpty(musicBuiltInResourceDir) && filePath.contains(musicBuiltInResourceDir))
                    || (!TextUtils.isEmpty(videoBuiltInResourceDir) && filePath.contains(videoBuiltInResourceDir))
                    || (!TextUtils.isEmpty(pictureBuiltInResourceDir) && filePath.contains(pictureBuiltInResourceDir))
                    || (!TextUtils.isEmpty(themeBuiltInResourceDir) && filePath.contains(themeBuiltInResourceDir))) {
                Log.d(TAG, "is built-in resource.");
                isBuiltInResource = true;
            } else if (filePath.contains(INTERNAL_RESOURCES_PATH)) {
                Log.d(TAG, "is built-in resource.");
                isBuiltInResource = true;
            }
        }
        return isBuiltInResource;
    }
    /**
     * Returns the absolute path of the public external storage directory for the given type name,
     * or an empty string when the lookup throws.
     */
    private static String getBuiltInResourceDir(String type) {
        String dir = "";
        try {
            File file = Environment.getExternalStoragePublicDirectory(type);
            dir = file.getAbsolutePath();
        } catch (Exception e) {
            dir = "";
            Log.e(TAG,e.getMessage(), e);
        }
        Log.d(TAG, "getBuiltInResourceDir, type: " + type + ", dir: " + dir);
        return dir;
    }
    /**
     * Looks up a public no-argument method named smash on File by reflection and returns its
     * Boolean result. If the lookup or the call throws, for example NoSuchMethodException where
     * File has no such method, it falls back to File.delete and logs how long that took.
     */
    public static boolean deleteOrSmash(File file) {
        boolean result = false;
        try {
            Method testMethod = File.class.getMethod("smash");
            Object object = testMethod.invoke(file);
            result = (Boolean) object;
            Log.d(TAG, "deleteOrSmash,result:"+result);
        } catch (Exception e) {
            Log.e(TAG, "exception e = ", e);
            Long startTime = System.currentTimeMillis();
            result = file.delete();
            Long endTime = System.currentTimeMillis();
            Log.e(TAG, "file.Deleter use Time=" + (endTime - startTime));
        }
        return result;
    }
}
