/*
 * Static helpers for a file manager's clipboard operations. copy, cut and delete filter a FileInfo
 * selection, post a toast through a main-thread Handler for each rejected item, and put the rest
 * in Clipboard. paste and secretPaste later read Clipboard and sLastOperation, then run a
 * queue-based copy, a same-volume rename, or a cross-volume copy followed by a depth-first delete,
 * reporting percentages and status codes through FileTask or SecretFileTask.onUpateProgessBar.
 * Sources that were moved are then removed from MediaStore. The progress-dialog flag, the last
 * operation, the rejected list and one I/O buffer are static fields shared by every call, with no
 * locking around them.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.model.ScanStausModel;
import com.obtatec.filemanager.utils.LogUtil;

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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All behaviour is static and the constructor is private, so the single INSTANCE handed out by
 * getInstance carries no state of its own.
 */
public final class EditUtility {
    private static final String TAG = "FileManager_EditUtility";

    public static final String GN_ACTION_REFRESH = "com.obtatec.filemanager.ACTION_REFRESH";

    public static final String ACTION_DELETE = "com.mediatek.filemanager.ACTION_DELETE";

    /**
     * Full scale for progress values. Copy and plain delete report 0..100 on this scale, computed
     * as done * 100 / total.
     */
    private static final int OPERATION_COMPLETE_PERCENTAGE = 100;

    /**
     * A cross-volume cut splits one bar in two: the copy phase maps to 0..COPY_COMPLETE_PERCENTAGE
     * and the delete phase adds up to this many points on top. For example, after 3 of 6 entries
     * are deleted the bar shows 3 * 10 / 6 + 90 = 95.
     */
    public static final int DELETE_COMPLETE_PERCENTAGE = 10;

    public static final int COPY_COMPLETE_PERCENTAGE = 90;

    /**
     * Status codes passed as the last argument of onUpateProgessBar, and used as Message.what for
     * mDelHandler. OPERATION_SUCCESS is 0 and means a normal progress tick. SHOW_PROGRESS_DIALOG
     * and SHOW_WAITING_DIALOG ask the callback to open a dialog and carry no progress.
     */
    protected final static int DELETE_FAIL = 1; // !file.delete()

    protected final static int DELETE_DENY = 2;

    protected final static int CUT_FAIL = 3; // !file.renameTo(fileInClipboard)

    protected final static int PASTE_FAIL = 4; // !targetDir.createNewFile()

    protected final static int PASTE_SAME_FOLDER = 5;

    protected final static int INSUFFICIENT_MEMORY = 6;

    protected final static int SHOW_PROGRESS_DIALOG = 7;

    protected final static int SHOW_WAITING_DIALOG = 8;

    protected final static int OPERATION_SUCCESS = 0;

    /**
     * 262,144 bytes. commitCopy uses this size for its ByteBuffer and both diffDevCopy methods use
     * it for mIOBuffer, so each read moves at most this much before the progress is updated.
     */
    public final static int IO_BUFFER_LENGTH = 1024 * 256;// 256KB

    private static final EditUtility INSTANCE = new EditUtility();

    public static final String UNRECOGNIZED_FILE_MIME_TYPE = "application/zip";

    /**
     * Compared with the byte length of the name in the platform default charset, not its character
     * count. For example, 100 characters of 3 bytes each come to 300 bytes, so the name is refused
     * even though it is only 100 characters long.
     */
    public static final int FILENAME_MAX_LENGTH = 255;

    /**
     * Operation codes stored in sLastOperation. paste and secretPaste test only for CUT, so every
     * other value, NO_OPERATION included, leads paste down the copy path.
     */
    public static final int COPY = 0;

    public static final int DELETE = 1;

    public static final int CUT = 2;

    public static final int PASTE = 4;

    public static final int RENAME = 5;

    public static final int NO_OPERATION = 8;

    public static final int RENAME_DIR = 9;

    /**
     * Matched case-insensitively by isDrmFile and getMimeTypeForFile, and only while the system
     * property drm.service.enabled reads "true".
     */
    public static final String EXT_DRM_CONTENT = "dcf";

    /**
     * Set from outside through setLastOperation. It selects between the copy and cut branches of
     * paste and decides whether secretPaste does any work at all.
     */
    private static int sLastOperation = NO_OPERATION;

    /**
     * Holds at most one entry, because setLastOperationAndData clears the map before each put.
     */
    private static Map<Integer, Object> sLastOperationAndData = new HashMap<Integer, Object>();

    /**
     * Makes sure SHOW_PROGRESS_DIALOG is sent only once per paste. paste, commitCut and
     * secretCommitCut reset it before they start, and commitCopy sets it when it handles its first
     * entry.
     */
    private static boolean sShowProgressDialog = false;

    /**
     * One buffer serves every call of both diffDevCopy methods. It is allocated on first use and
     * kept for the life of the process.
     */
    private static byte[] mIOBuffer = null;

    /**
     * Any path that contains this string counts as built-in in isBuiltInResource, wherever the
     * string appears in the path.
     */
    private static final String INTERNAL_RESOURCES_PATH = "/system/media/gn_resources";

    private static final long DEFAULT_MODIFIED_DATE = 1325347245720L;

    /**
     * Bound to the main looper, so the toasts show on the UI thread even when copy, cut or delete
     * are called from another thread. msg.obj must be a DeleteObj, and codes other than the three
     * handled ones are ignored.
     */
    private static Handler mDelHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            DeleteObj obj = (DeleteObj) msg.obj;

            Context context = obj.context;
            switch (msg.what) {
                case DELETE_DENY:
                    Toast.makeText(context,
                            context.getResources().getString(R.string.delete_deny) + " " + obj.fileName, Toast.LENGTH_SHORT).show();
                    break;
                case CUT_FAIL:
                    // The same CUT_FAIL code shows different text while SecretManager reports an
                    // encrypt or decrypt in progress.
                    boolean bIsEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
                    if (bIsEncryptOrDecryptState) {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.encrypt_no_permission) + " " + obj.fileName, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.cut_deny) + " " + obj.fileName, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PASTE_FAIL:
                    Toast.makeText(context,
                            context.getResources().getString(R.string.copy_deny) + " " + obj.fileName, Toast.LENGTH_SHORT).show();
                    break;

            }
        };
    };
    /**
     * Items that the most recent copy, cut or delete rejected. Each of those calls clears it
     * first, and getmRemovedList hands out this same list object.
     */
    private static ArrayList<FileInfo> mRemovedList = new ArrayList<FileInfo>();

    private EditUtility() {
    }

    /**
     * Payload for mDelHandler: the Context that supplies the string resources and the name shown
     * after the message text.
     */
    static class DeleteObj {
        String fileName;
        Context context;
    }

    /**
     * Builds a full path, parent + "/" + base + "(n)" + extension, where n is one more than the
     * largest numeric suffix found on the conflicting name and on siblings that share its base
     * (compared ignoring case). For example, "a.txt" with siblings "a(1).txt" and "a(3).txt" gives
     * ".../a(4).txt". A directory "photos(2)" with a sibling "photos(5)" gives ".../photos(6)".
     */
    public static String autoGenerateName(File conflictFile) {
        LogUtil.d(TAG, "autoGenerateName, conflictFile: " + conflictFile.getAbsolutePath());
        String parentPath = conflictFile.getParent();
        String name = conflictFile.getName();
        String newName = null;
        File[] neighborFiles = null;
        int suffixNumber = 0;
        int maxNumber = 0;

        // When the file has no parent, no siblings are scanned, so only the number on the
        // conflicting name itself counts.
        if (parentPath != null) {
            neighborFiles = new File(parentPath).listFiles();
        }

        // Directories have no extension, so the whole name is treated as the base and a trailing
        // "(digits)" is stripped from it.
        if (conflictFile.isDirectory()) {
            newName = name;
            // conflct dir name contains '(#)' in fact; compute max number
            if (name.endsWith(")")) {
                int idx = name.lastIndexOf("(");
                if (idx != -1) {
                    String postfix = name.substring(idx + 1, name.length() - 1);
                    // Only a suffix made entirely of digits counts. "(abc)" stays part of the base
                    // name.
                    if (postfix.matches("[0-9]+")) {
                        LogUtil.d(TAG, "Conflict folder name already contains ()" + ": " + name + "thread id: " + Thread.currentThread().getId());

                        // Starts the maximum at the conflicting directory's own number, so "x(4)"
                        // yields at least "x(5)" even when no sibling carries a number.
                        maxNumber = findSuffixNumber(name, 0);
                        newName = name.substring(0, idx);
                    }
                }
            }

            // maybe dir name alreay exists '(max#+1)'
            if (neighborFiles != null) {
                // Looks at every sibling whose text before its last "(" equals the base, ignoring
                // case, and keeps the largest number found in the brackets.
                for (File f : neighborFiles) {
                    String fileName = f.getName();
                    if (fileName.endsWith(")")) {
                        int idx = fileName.lastIndexOf("(");
                        if ((idx != -1) && fileName.substring(0, idx).equalsIgnoreCase(newName)) {
                            String postfix = fileName.substring(idx + 1, fileName.length() - 1);

                            if (postfix.matches("[0-9]+")) {
                                LogUtil.d(TAG, "File name contains () match: " + fileName + "thread id: " + Thread.currentThread().getId());

                                maxNumber = findSuffixNumber(fileName, maxNumber);
                            }
                        }
                    }
                }
            }
            // With no numbered siblings and a plain name, maxNumber is still 0, so the first copy
            // of "docs" becomes "docs(1)".
            newName = parentPath + "/" + newName + "(" + Integer.toString(++maxNumber) + ")";
        } else { // Normal file
            // The extension runs from the last dot to the end and keeps the dot, so "song.mp3"
            // gives ".mp3". A name with no dot gets an empty extension and the whole name is used
            // as the base.
            int pos = name.lastIndexOf(".");
            String postfix = "";

            // File name has no dotted extension
            if (pos == -1) {
                pos = name.length();
            } else {
                postfix = name.substring(pos);
            }

            newName = name.substring(0, pos);

            // Conflict file name contains '(#)' in fact; compute max number
            if (newName.endsWith(")")) {
                int idx1 = newName.lastIndexOf("(");
                if (idx1 != -1) {
                    String postfix1 = newName.substring(idx1 + 1, newName.length() - 1);

                    if (postfix1.matches("[0-9]+")) {
                        LogUtil.d(TAG, "Conflict file name already contains ()" + ": " + name + "thread id: " + Thread.currentThread().getId());

                        maxNumber = findSuffixNumber(name, 0);
                    }
                }
            }

            // The base is cut at the last "(" of the whole name when there is one, otherwise just
            // before the extension. For example, "a(2).txt" gives base "a".
            int idx = name.lastIndexOf("(");
            if (idx == -1) {
                newName = name.substring(0, pos);
            } else {
                newName = name.substring(0, idx);
            }

            // Maybe file name already exists '(max#+1)'
            if (neighborFiles != null) {
                for (File f : neighborFiles) {
                    String fileName = f.getName();
                    // If conflict postfix is the same
                    if (fileName.endsWith(")" + postfix)) {
                        int idx1 = fileName.lastIndexOf("(");
                        int idx2 = fileName.lastIndexOf(")");
                        if ((idx1 != -1) && fileName.substring(0, idx1).equalsIgnoreCase(newName)) {
                            String postfix1 = fileName.substring(idx1 + 1, idx2);

                            if (postfix1.matches("[0-9]+")) {
                                LogUtil.d(TAG, "file name contains () match: " + fileName + "thread id: " + Thread.currentThread().getId());

                                maxNumber = findSuffixNumber(fileName, maxNumber);
                            }
                        }
                    }
                }
            }
            // For example, conflict "a(2).txt" with siblings "a(2).txt" and "a(5).txt" in /d: the
            // start is 2, the scan raises it to 5, and the result is "/d/a(6).txt".
            newName = parentPath + "/" + newName + "(" + Integer.toString(++maxNumber) + ")" + postfix;
        }
        return newName;
    }

    /**
     * Closes whichever streams are not null, the input first. An IOException from either close
     * propagates to the caller.
     */
    private static void closeStream(InputStream fis, OutputStream fos) throws IOException {
        if (fis != null) {
            fis.close();
        }
        if (fos != null) {
            fos.close();
        }
    }

    /**
     * Breadth-first copy driven by two parallel queues: srcFile[0] is copied into the directory
     * dstFile[0], and children of a new folder are appended paired with that folder. fileCount
     * holds {current item, item count} for the "x/y" label. fileSize holds {bytes done, total from
     * getContentSize}, so the percentage covers the whole top-level item. A failed entry is
     * reported as PASTE_FAIL or PASTE_SAME_FOLDER and skipped, and the walk goes on. false is
     * returned only on cancellation.
     */
    private static boolean commitCopy(Context context, ArrayList<File> srcFile,
            ArrayList<File> dstFile, int[] fileCount, long[] fileSize, String fileName, FileTask callback) throws IOException {
        while (!srcFile.isEmpty()) {
            File srcSubFile = srcFile.get(0);
            File dstDir = dstFile.get(0);

            FileChannel in = null;
            FileChannel out = null;
            if (srcSubFile.isDirectory()) {
                // The destination must be an existing directory that is neither the source nor
                // inside it. Otherwise the folder created inside the source would itself be listed
                // and queued, and the copy would keep descending into its own output.
                if (dstDir.isDirectory() && !dstDir.getPath().equals(srcSubFile.getPath()) && !dstDir.getPath().startsWith(srcSubFile.getPath() + "/")) {
                    // The first entry of a paste opens the dialog and then shows 0% with this
                    // item's name and counter.
                    if (!sShowProgressDialog) {
                        callback.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
                        sShowProgressDialog = true;
                        callback.onUpateProgessBar(0, fileName,
                                Integer.toString(fileCount[0]) + "/"
                                        + Integer.toString(fileCount[1]),
                                OPERATION_SUCCESS);
                    }
                    // An existing name is never overwritten. The copy takes the next free "(n)"
                    // name from autoGenerateName instead.
                    File desFile = new File(dstDir, srcSubFile.getName());
                    if (desFile.exists()) {
                        desFile = new File(autoGenerateName(desFile));
                    }

                    // According to filesystem, file name cannot be more than 255 bytes
                    boolean isLengthOk = desFile.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;

                    boolean isSuccess = false;
                    if (isLengthOk) {
                        isSuccess = desFile.mkdir();
                        LogUtil.d(TAG, "Create target: " + desFile.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.d(TAG, "isLengthOk: " + isLengthOk + ", Create target File object failed: " + desFile.getPath() + "thread id: " + Thread.currentThread().getId());
                    }
                    if (isSuccess) {
                        // A directory's own length() counts as progress, matching getContentSize,
                        // which also adds directory lengths to the total.
                        fileSize[0] += srcSubFile.length();
                        callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                                fileName, Integer.toString(fileCount[0]) + "/"
                                        + Integer.toString(fileCount[1]),
                                OPERATION_SUCCESS);

                        // Each child is queued with the newly created folder as its destination. A
                        // cancel stops the queueing partway through, and the check below then ends
                        // the walk.
                        String[] subFiles = srcSubFile.list();
                        if (subFiles != null) {
                            for (int j = 0; j < subFiles.length; j++) {
                                if (callback.isCancelled()) {
                                    Log.d(TAG, "commit copy file cancelled; break for loop thread id: " + Thread.currentThread().getId());
                                    break;
                                }
                                File file = new File(srcSubFile, subFiles[j]);
                                srcFile.add(file);
                                dstFile.add(desFile);
                            }
                        }

                        if (callback.isCancelled()) {
                            return false;
                        }
                    } else {
                        // Folder creation failed: the failure is reported, any partial target is
                        // removed, and this folder's children are never queued. The loop goes on
                        // with the next entry.
                        callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                                fileName, Integer.toString(fileCount[0]) + "/"
                                        + Integer.toString(fileCount[1]),
                                PASTE_FAIL);
                        deleteFile(isSuccess, desFile);
                    }
                } else {
                    Log.i(TAG, "Failed to paste: source directory is the same as target directory thread id: " + Thread.currentThread().getId());
                    callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                            fileName, Integer.toString(fileCount[0]) + "/"
                                    + Integer.toString(fileCount[1]),
                            PASTE_SAME_FOLDER);
                }
            } else {
                // A plain file can be the first entry of a paste, so the one-time dialog request
                // is repeated here.
                if (!sShowProgressDialog) {
                    callback.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
                    sShowProgressDialog = true;
                    callback.onUpateProgessBar(0, fileName,
                            Integer.toString(fileCount[0]) + "/"
                                    + Integer.toString(fileCount[1]),
                            OPERATION_SUCCESS);
                }
                // A source that no longer exists is skipped with nothing reported, and it is
                // dequeued below like any other entry.
                if (srcSubFile.exists()) {
                    // Create the new file name, its path is same as the source
                    File desFile = new File(dstDir, srcSubFile.getName());
                    if (desFile.exists()) {
                        desFile = new File(autoGenerateName(desFile));
                    }
                    // According to filesystem, file name cannot be more than 255 bytes
                    boolean isLengthOk = desFile.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;

                    boolean isSuccess = false;
                    if (isLengthOk) {
                        isSuccess = desFile.createNewFile();
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + desFile.getPath());
                    }
                    if (isSuccess) {
                        // A zero-length source needs only the created empty file, so no channels
                        // are opened and 100% is reported for it.
                        if (srcSubFile.length() <= 0) {
                            callback.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE,
                                    fileName, Integer.toString(fileCount[0]) + "/"
                                            + Integer.toString(fileCount[1]),
                                    OPERATION_SUCCESS);
                        } else {
                            try {
                                in = new FileInputStream(srcSubFile).getChannel();
                                out = new FileOutputStream(desFile).getChannel();
                                ByteBuffer buffer = ByteBuffer.allocate(IO_BUFFER_LENGTH);
                                long startTime = System.currentTimeMillis();
                                // Copies in chunks of up to 256 KB and checks for cancellation
                                // before each read. For example, with fileSize[1] = 1,048,576 the
                                // first full chunk reports 262,144 * 100 / 1,048,576 = 25%.
                                while (!callback.isCancelled()) {
                                    buffer.clear();
                                    int r = in.read(buffer);
                                    if (r == -1) {
                                        break;
                                    }
                                    fileSize[0] += r;
                                    // flip sets the limit to the bytes just read and the position
                                    // to 0, so write sends exactly those bytes.
                                    buffer.flip();
                                    out.write(buffer);
                                    callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                                            fileName, Integer.toString(fileCount[0])
                                                    + "/" + Integer.toString(fileCount[1]),
                                            OPERATION_SUCCESS);
                                }
                                long endTime = System.currentTimeMillis();
                                Log.d(TAG, "copy file used time: " + (endTime - startTime) / 1000 + "s.");
                            } catch (Exception e) {
                                Log.e(TAG, "copy exception: " + e, e);
                                callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                                        fileName, Integer.toString(fileCount[0]) + "/"
                                                + Integer.toString(fileCount[1]),
                                        PASTE_FAIL);
                                Log.d(TAG, "Incomplete target deleted: " + desFile.delete());
                            } finally {
                                // Both channels are closed whether the copy finished, failed or
                                // was cancelled.
                                if (out != null) {
                                    out.close();
                                }
                                if (in != null) {
                                    in.close();
                                }
                            }
                        }
                        // A cancel during the byte loop leaves a partial file, so it is deleted
                        // before returning. The queues are left holding the unprocessed entries.
                        if (callback.isCancelled()) {
                            Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + desFile.delete() + " thread id: " + Thread.currentThread().getId());
                            return false;
                        }
                    } else {
                        callback.onUpateProgessBar(0, fileName,
                                Integer.toString(fileCount[0]) + "/"
                                        + Integer.toString(fileCount[1]),
                                PASTE_FAIL);
                        deleteFile(isSuccess, desFile);
                    }
                }
            }
            // The head pair is removed only after it has been handled, so the source and
            // destination queues stay aligned index for index.
            srcFile.remove(0);
            dstFile.remove(0);
        }
        return true;
    }

    /**
     * Moves the clipboard entries into targetDir. The volume index of the first entry is compared
     * with that of the target: on the same volume each entry is renamed, otherwise it is copied
     * with diffDevCopy and its source is removed with diffDevDelete. contents must not be empty.
     * The return value reflects only the last entry handled. Sources that moved are then deleted
     * from MediaStore with one selection.
     */
    private static boolean commitCut(Context context, File targetDir,
            List<File> contents, FileTask callback) {

        LogUtil.d(TAG, "commitCut.");

        // The flag is cleared and then tested at once, so this method always requests the progress
        // dialog.
        sShowProgressDialog = false;
        int deviceID1 = EditUtility.getDeviceNumber(context, contents.get(0).getAbsolutePath());
        int deviceID2 = EditUtility.getDeviceNumber(context, targetDir.getAbsolutePath());

        Log.d(TAG, "deviceID1: " + deviceID1 + ", deviceID2: " + deviceID2);
        // Two paths outside every known volume both get -1, so they count as the same device and
        // go to the rename branch.
        boolean sameDevice = deviceID1 == deviceID2;
        int[] progress = { 0, contents.size() };
        boolean isSuccess = false;

        if (!sShowProgressDialog) {
            callback.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }

        // Maps each source whose move completed to whether it was a directory. Entries that fail
        // are removed again, so the map ends up holding only moved sources.
        Map<File, Boolean> pathAndFlagMapForMediaStore = new HashMap<File, Boolean>();
        if (!sameDevice) {
            // Different volumes: copy, then delete the source
            LogUtil.d(TAG, "Paste previous cutted files just when source directory is different from target directory" + "thread id: " + Thread.currentThread().getId());

            Map<File, Long> sizeMap = new HashMap<File, Long>();
            // Also fills sizeMap with the size of each entry it measured, and the per-entry byte
            // totals below are read from that map.
            boolean canPaste = EditUtility.isSufficientMemory(callback, targetDir, contents, sizeMap);

            Log.e(TAG, "not the same device, canPaste: " + canPaste);
            if (!canPaste) {
                callback.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
                return false;
            }

            for (File srcFile : contents) {
                // Byte counters start fresh for each entry, so the copy percentage restarts at 0
                // for every top-level item.
                long[] fileSize = { 0, sizeMap.get(srcFile) };
                LogUtil.d(TAG, "Paste total file size(cut): " + fileSize[1] + ", thread id: " + Thread.currentThread().getId());

                if (callback.isCancelled()) {
                    Log.d(TAG, "Paste(cut) cancelled; break for loop , thread id: " + Thread.currentThread().getId());
                    isSuccess = false;
                    break;
                }

                progress[0]++;
                try {
                    // The entry is recorded before copying, while the source still exists and
                    // isDirectory can answer, and it is dropped again if the copy fails.
                    pathAndFlagMapForMediaStore.put(srcFile, srcFile.isDirectory());
                    isSuccess = EditUtility.diffDevCopy(context, srcFile, targetDir, progress, fileSize, callback);
                } catch (Exception e) {
                    Log.e(TAG, "Fn-commitCut(): " + e.toString() + ", thread id: " + Thread.currentThread().getId(), e);
                }
                // The source is deleted only after the full copy succeeded, so a failed copy
                // leaves the original in place.
                if (isSuccess) {
                    isSuccess = EditUtility.diffDevDelete(context, srcFile,
                            progress, callback);
                } else {
                    Log.e(TAG, "diffDevCopy success: " + isSuccess);
                    pathAndFlagMapForMediaStore.remove(srcFile);
                }
            }

            sizeMap.clear();
        } else {
            // Same volume: move by renaming
            for (File srcFile : contents) {
                if (callback.isCancelled()) {
                    Log.e(TAG, "Commit cut cancelled; break for loop: "
                            + srcFile.getName() + ", thread id: " + Thread.currentThread().getId());
                    break;
                }

                // move from source folder to target folder
                File desFile = new File(targetDir, srcFile.getName());
                boolean renamed;
                // renameTo is used only when the source is writable. Within one volume this moves
                // the entry without copying its data, and a name conflict gets the next "(n)"
                // name.
                if (srcFile.canWrite()) {
                    if (desFile.exists()) {
                        desFile = new File(autoGenerateName(desFile));
                    }
                    pathAndFlagMapForMediaStore.put(srcFile, srcFile.isDirectory());
                    // According to filesystem, file name cannot be more than 255 bytes
                    boolean isLengthOk = desFile.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;
                    if (isLengthOk) {
                        renamed = srcFile.renameTo(desFile);
                    } else {
                        renamed = false;
                    }
                } else {
                    renamed = false;
                    Log.e(TAG, "the same device, file[ " + srcFile.getAbsolutePath() + " ] can write: " + srcFile.canWrite());
                }

                isSuccess = renamed;
                if (renamed) {
                    // Progress here counts finished entries, not bytes. For example, with 4
                    // entries the second successful rename reports 2 * 100 / 4 = 50%.
                    progress[0]++;
                    callback.onUpateProgessBar((progress[0] * OPERATION_COMPLETE_PERCENTAGE)
                            / progress[1], srcFile.getName(), Integer
                            .toString(progress[0]) +
                            "/" + Integer.toString(progress[1]),
                            OPERATION_SUCCESS);
                } else {
                    // On failure the counter is not advanced, and CUT_FAIL goes to the callback
                    // with the current percentage.
                    pathAndFlagMapForMediaStore.remove(srcFile);
                    Log.e(TAG, "Failed to cut: " + srcFile.getName() + ", thread id: " + Thread.currentThread().getId() + ", success: " + renamed);
                    callback.onUpateProgessBar((progress[0] * OPERATION_COMPLETE_PERCENTAGE)
                            / progress[1], srcFile.getName(), Integer.toString(progress[0]) +
                            "/" + Integer.toString(progress[1]),
                            CUT_FAIL);
                }
            }
        }

        // Builds a single selection of the form "_data in ('/s/a.jpg','/s/b') or _data like
        // '/s/b/%'". Every path is listed, and each directory also matches everything below it.
        // Single quotes in a path are doubled, as SQL string literals require. The order follows
        // HashMap iteration.
        if (pathAndFlagMapForMediaStore.size() != 0) {
            // delete data from MediaStore
            StringBuilder where = new StringBuilder("_data in (");
            StringBuilder dataLikeWhere = new StringBuilder();
            Iterator<Map.Entry<File, Boolean>> it = pathAndFlagMapForMediaStore.entrySet().iterator();
            while (it.hasNext()) {
                String path = "";
                Map.Entry<File, Boolean> entry = it.next();
                File f = entry.getKey();
                // A null key ends the loop. If it was the last entry, the list is closed first.
                if (null == f) {
                    if (!it.hasNext()) {
                        where.append(")");
                    }
                    break;
                }
                path = f.getAbsolutePath();
                if (path.contains("'")) {
                    path = path.replace("'", "''");
                }
                where.append("'");
                where.append(path);
                where.append("'");
                if (it.hasNext()) {
                    where.append(",");
                } else {
                    where.append(")");
                }

                if (entry.getValue()) {
                    // it's a folder, need delete the data and data like
                    dataLikeWhere.append(" or ").append("_data like '").append(path).append("/%'");
                }
            }

            where.append(dataLikeWhere.toString());

            // Only the old paths are deleted. Nothing here adds the new locations to MediaStore. A
            // failure is logged and does not change the return value.
            Uri baseUri = MediaStore.Files.getContentUri("external");
            try {
                Log.d(TAG, "commitCut, begin to delete, baseUri: " + baseUri.toString() + ", selection: " + where.toString());
                int deletedNum = context.getContentResolver().delete(baseUri, where.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception e) {
                Log.e(TAG, "ContentResolver delete exception.", e);
            }
        }

        return isSuccess;
    }

    // Copy contents in clipboard
    public static void copy(Context context, List<FileInfo> contents) {
        // Clears the clipboard, then drops every entry that cannot be read or written or is a DRM
        // file, posting a PASTE_FAIL toast and recording each in mRemovedList. The caller's list
        // is modified in place and that same list becomes the clipboard contents.
        LogUtil.d(TAG, "copy.");
        Clipboard.getInstance().setContents(null);
        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }
        for (int i = 0; i < contents.size(); i++) {
            File file = new File(contents.get(i).filePath);
            if (!file.canWrite() || !file.canRead() || EditUtility.isDrmFile(file)) {
                Message msg = new Message();
                DeleteObj obj = new DeleteObj();
                msg.what = PASTE_FAIL;
                obj.context = context;
                obj.fileName = file.getName();
                msg.obj = obj;
                mDelHandler.sendMessage(msg);
                mRemovedList.add(contents.get(i));
                // Stepping i back after a removal revisits the element that slid into slot i.
                // Without it, two rejected items in a row would leave the second one in the list.
                contents.remove(i);
                i--;
            }
        }
        Clipboard.getInstance().setContents(contents);
    }

    /**
     * Adds the directories to fileAndDirs[0] and the files to fileAndDirs[1], counting tmpFile
     * itself. Values add onto what the array already holds, so callers pass a zeroed array. For
     * example, a folder with 2 files and one subfolder holding 1 file gives {2, 3}.
     */
    public static void countDirFiles(File tmpFile, int[] fileAndDirs) {

        if (tmpFile.isDirectory()) {
            fileAndDirs[0]++;

            File[] tmps = tmpFile.listFiles();
            // listFiles returns null when a directory cannot be listed. That directory is still
            // counted, but nothing below it is.
            if (tmps != null) {
                int l = tmps.length;
                for (int i = 0; i < l; i++) {
                    countDirFiles(tmps[i], fileAndDirs);
                }
            }
        } else {
            fileAndDirs[1]++;
        }
    }

    public static void cut(Context context, List<FileInfo> contents) {
        // Works like copy, but DRM files are allowed and rejections produce CUT_FAIL toasts.
        LogUtil.d(TAG, "cut.");
        Clipboard.getInstance().setContents(null);
        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }
        for (int i = 0; i < contents.size(); i++) {
            File file = new File(contents.get(i).filePath);
            if (!file.canWrite() || !file.canRead()) {
                Message msg = new Message();
                DeleteObj obj = new DeleteObj();
                msg.what = CUT_FAIL;
                obj.context = context;
                obj.fileName = file.getName();
                msg.obj = obj;
                mDelHandler.sendMessage(msg);
                mRemovedList.add(contents.get(i));
                contents.remove(i);
                --i;
            }
        }
        Clipboard.getInstance().setContents(contents);
    }

    public static void delete(Context context, List<FileInfo> deletFiles) {
        // Filters the selection before deletion. An entry that cannot be read or written, or is
        // DRM, is rejected with a DELETE_DENY toast unless it lies under a built-in resource path.
        // Null entries, entries with no path, and rejected entries that no longer exist are
        // skipped but stay in the list handed to Clipboard.setDelContents.
        LogUtil.d(TAG, "delete.");
        if (mRemovedList.size() > 0) {
            mRemovedList.clear();
        }
        for (int i = 0; i < deletFiles.size(); i++) {

            if (deletFiles.get(i) == null || deletFiles.get(i).filePath == null) {
                Log.e(TAG, "deletFiles.get(i) == null || deletFiles.get(i).filePath");
                continue;
            }
            File file = new File(deletFiles.get(i).filePath);
            if ((!file.canWrite() || !file.canRead() || EditUtility.isDrmFile(file))
                    && !isBuiltInResource(file.getAbsolutePath())) {

                if (!file.exists()) {
                    Log.e(TAG, "file [" + deletFiles.get(i).filePath + "] is not exists.");
                    continue;
                }

                Log.w(TAG, "delete file :" +
                        deletFiles.get(i).filePath + " write is "
                        + file.canWrite() + " read is " + file.canRead() + " drmFile is " + EditUtility.isDrmFile(file));

                Message msg = new Message();
                DeleteObj obj = new DeleteObj();
                msg.what = DELETE_DENY;
                obj.context = context;
                obj.fileName = file.getName();
                msg.obj = obj;
                mDelHandler.sendMessage(msg);
                mRemovedList.add(deletFiles.get(i));
                deletFiles.remove(i);
                --i;
            }
        }

        Clipboard.getInstance().setDelContents(deletFiles);
    }

    /**
     * Removes a target that could not be fully created, on a best-effort basis. An exception from
     * delete is logged and swallowed.
     */
    private static void deleteFile(boolean isSuccess, File desFile) {
        Log.e(TAG, "target " + desFile.getAbsolutePath() + " create "
                + isSuccess);

        boolean isDelete = false;
        try {
            isDelete = desFile.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDelete);
    }

    /**
     * Deletes the file with File.smash() when available, otherwise with
     * File.delete().
     * 
     * @param file
     * @return
     */
    public static boolean deleteOrSmash(File file) {
        boolean deleteSuccess = false;
        try {
            // The "smash" method is looked up by reflection on every call and its result must
            // unbox as a Boolean. When the method does not exist, or anything else throws, the
            // catch block falls back to File.delete.
            deleteSuccess = (Boolean) (File.class.getMethod("smash")).invoke(file);
            Log.d(TAG, "deleteOrSmash,result:" + deleteSuccess);
        } catch (Exception e) {
            Log.e(TAG, "exception e = ", e);
            Long mStartTime = System.currentTimeMillis();
            deleteSuccess = file.delete();
            Long mCppEndTime = System.currentTimeMillis();
            Log.e(TAG, "file.Deleter use Time=" + (mCppEndTime.longValue() - mStartTime.longValue()));
        }
        return deleteSuccess;
    }

    /**
     * Cross-volume copy for the FileTask path. It uses the same paired-queue walk as commitCopy,
     * but reads through the shared byte buffer and scales progress to 0..COPY_COMPLETE_PERCENTAGE,
     * leaving room for the delete phase. The first entry that cannot be created, and any
     * exception, ends the walk with false. Entries already copied stay in the target. true means
     * every entry was copied and there was no cancel.
     */
    private static boolean diffDevCopy(Context context,
            File f, File targetDir, int[] progressNumber, long[] fileSize,
            FileTask callback) throws IOException {

        LogUtil.d(TAG, "diffDevCopy.");
        boolean tmpResult = false;
        String fileName = f.getName();
        // This is the same guard as in commitCopy. It refuses a target that is the source or lies
        // inside it, which would otherwise make the walk copy its own output.
        if (targetDir.isDirectory()
                && !f.getPath().equals(targetDir.getPath())
                && !targetDir.getPath().startsWith(f.getPath() + "/")) {
            ArrayList<File> files = new ArrayList<File>();
            ArrayList<File> desFiles = new ArrayList<File>();
            files.add(f);

            desFiles.add(targetDir);

            while (!files.isEmpty()) {
                File tmpFile = files.get(0);
                File desFile = desFiles.get(0);

                LogUtil.d(TAG, "Commit copy(in cut) source file: " + tmpFile.getPath() + "; dir: " + tmpFile.isDirectory() + " thread id: " + Thread.currentThread().getId());

                if (tmpFile.isDirectory()) {
                    File desF = new File(desFile, tmpFile.getName());

                    if (desF.exists()) {
                        desF = new File(autoGenerateName(desF));
                    }

                    // According to filesystem, file name cannot be more than 255 bytes
                    boolean isLengthOk = desF.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;

                    boolean isSuccess = false;
                    if (isLengthOk) {
                        isSuccess = desF.mkdir();
                        LogUtil.d(TAG, "Create target: " + desF.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + desF.getPath());
                    }
                    // Here a failed folder stops the whole item, unlike commitCopy, which skips
                    // it. diffDevDelete is then not run, so the source stays.
                    if (!isSuccess) {
                        callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]),
                                fileName, Integer.toString(progressNumber[0]) + "/"
                                        + Integer.toString(progressNumber[1]),
                                PASTE_FAIL);

                        Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                        tmpResult = false;
                        return tmpResult;
                    }

                    // The directory's own length is counted, matching the total from
                    // getContentSize, so the bar can reach the copy-phase maximum.
                    fileSize[0] += tmpFile.length();
                    callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]),
                            fileName, Integer.toString(progressNumber[0]) + "/"
                                    + Integer.toString(progressNumber[1]),
                            OPERATION_SUCCESS);

                    File[] subfiles = tmpFile.listFiles();
                    if (null != subfiles) {
                        for (int j = 0; j < subfiles.length; j++) {
                            if (callback.isCancelled()) {
                                Log.d(TAG, "commit copy cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                                break;
                            }
                            files.add(subfiles[j]);
                            desFiles.add(desF);
                        }
                    }
                    if (callback.isCancelled()) {
                        tmpResult = false;
                        return tmpResult;
                    }

                } else {
                    InputStream fis = null;
                    OutputStream fos = null;
                    try {
                        File desF = new File(desFile, tmpFile.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + desFile
                                + "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + tmpFile.getName() + "thread id: " + Thread.currentThread().getId());

                        if (desF.exists()) {
                            desF = new File(autoGenerateName(desF));
                        }

                        // According to filesystem, file name cannot be more than 255 bytes
                        boolean isLengthOk = desF.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;

                        boolean isSuccess = false;
                        if (isLengthOk) {
                            isSuccess = desF.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + desF.getPath());
                        }
                        // The source's length is added before the failure is reported, so the
                        // PASTE_FAIL percentage includes the file that could not be written.
                        if (!isSuccess) {
                            fileSize[0] += tmpFile.length();
                            callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]),
                                    fileName, Integer.toString(progressNumber[0]) + "/"
                                            + Integer.toString(progressNumber[1]),
                                    PASTE_FAIL);

                            Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                            tmpResult = false;
                            return tmpResult;
                        }

                        fis = new FileInputStream(tmpFile);
                        LogUtil.d(TAG, "FileInputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                        fos = new FileOutputStream(desF);
                        LogUtil.d(TAG, "FileOutputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                        int count = 0;

                        // Allocated lazily and then reused for every later copy, in both
                        // diffDevCopy methods.
                        if (mIOBuffer == null) {
                            mIOBuffer = new byte[IO_BUFFER_LENGTH];
                        }

                        try {
                            // The loop runs while read returns more than 0 bytes and checks for
                            // cancellation before writing each chunk. For example, with a total of
                            // 400,000 bytes the first 262,144-byte chunk reports 262,144 * 90 /
                            // 400,000 = 58.
                            while ((count = fis.read(mIOBuffer)) > 0) {

                                if (callback.isCancelled()) {

                                    Log.d(TAG, "commit copy file cancelled; break while loop" + "thread id: " + Thread.currentThread().getId());

                                    break;
                                }
                                fileSize[0] += count;
                                fos.write(mIOBuffer, 0, count);
                                // Send to handler
                                callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]),
                                        fileName, Integer.toString(progressNumber[0]) + "/"
                                                + Integer.toString(progressNumber[1]),
                                        OPERATION_SUCCESS);
                            }
                        } finally {
                            // The output is closed even when a write throws. The input is closed
                            // afterwards only on the normal path. On an error, closeStream in the
                            // catch blocks closes both.
                            if (fos != null) {
                                fos.close();
                            }
                        }

                        fis.close();

                        // A cancel during the byte loop leaves a partial target, which is deleted
                        // before returning false.
                        if (callback.isCancelled()) {
                            Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + desF.delete() + "thread id: " + Thread.currentThread().getId());
                            tmpResult = false;
                            return tmpResult;
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage() + "thread id: " + Thread.currentThread().getId(), e);
                        closeStream(fis, fos);
                        tmpResult = false;
                        return tmpResult;
                    } catch (IOException e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage() + "thread id: " + Thread.currentThread().getId(), e);
                        closeStream(fis, fos);
                        tmpResult = false;
                        return tmpResult;
                    } catch (Exception e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage() + "thread id: " + Thread.currentThread().getId(), e);
                        closeStream(fis, fos);
                        tmpResult = false;
                        return tmpResult;
                    }
                }

                files.remove(0);
                desFiles.remove(0);
            }
        } else {
            // The guard failed. The target is reported as PASTE_SAME_FOLDER on the full 0..100
            // scale and nothing is copied.
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory thread id: " + Thread.currentThread().getId());
            callback.onUpateProgessBar((int) (fileSize[0] * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                    fileName, Integer.toString(progressNumber[0]) + "/"
                            + Integer.toString(progressNumber[1]),
                    PASTE_SAME_FOLDER);
            return false;
        }
        return true;
    }

    /**
     * Deletes a copied source tree depth-first. The last list element acts as a stack top: a
     * non-empty directory pushes its children and stays below them, and an empty directory or a
     * file is popped and deleted. A directory therefore comes up again and is deleted once its
     * children are gone. The first entry that is unreadable, unwritable or undeletable stops the
     * walk with false. Progress runs from COPY_COMPLETE_PERCENTAGE to 100.
     */
    private static boolean diffDevDelete(Context context, File dir,
            int[] progressNumber, FileTask callback) {

        LogUtil.d(TAG, "diffDevDelete.");
        boolean tmpResult = false;
        String fileName = dir.getName();
        ArrayList<File> files = new ArrayList<File>();
        File tmpDir = null;
        LogUtil.d(TAG, "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: " + fileName +
                "thread id: " + Thread.currentThread().getId());

        // The total counts directories plus files, the root included. For example, a folder with 2
        // files gives 3, and after the first deletion the bar shows 1 * 10 / 3 + 90 = 93.
        int[] maxProgress = new int[2];
        countDirFiles(dir, maxProgress);
        int[] currentProgress = { 0, maxProgress[0] + maxProgress[1] };
        files.add(dir);
        while (!files.isEmpty()) {
            if (callback.isCancelled()) {
                Log.e(TAG, "Delete cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                tmpResult = false;
                return tmpResult;
            }

            // Deep like the file will be last,always kill the last dir
            tmpDir = files.get(files.size() - 1);

            // The permission check runs before a directory is expanded, so an unreadable or
            // unwritable entry anywhere stops the delete, and everything not yet removed stays.
            if (tmpDir != null
                    && (!tmpDir.canRead() || !tmpDir.canWrite())) {
                callback.onUpateProgessBar(
                        ((currentProgress[0] * DELETE_COMPLETE_PERCENTAGE) / currentProgress[1])
                                + COPY_COMPLETE_PERCENTAGE,
                        fileName, Integer
                                .toString(progressNumber[0])
                                + "/"
                                + Integer
                                        .toString(progressNumber[1]),
                        DELETE_FAIL);
                return false;
            }

            // Children are pushed without popping the parent. The parent is visited again once
            // they are all gone, and by then it lists as empty and is deleted.
            if (tmpDir != null && tmpDir.isDirectory()
                    && tmpDir.list() != null && tmpDir.list().length > 0) {
                File[] subFiles = tmpDir.listFiles();
                for (int j = 0; j < subFiles.length; j++) {
                    files.add(subFiles[j]);
                }
            } else {
                // The count rises before the delete is attempted, so a DELETE_FAIL report already
                // includes the entry that failed.
                currentProgress[0]++;

                // Remove current dir
                files.remove(files.size() - 1);

                // Delete this file ,it maybe dir or file
                if (tmpDir != null) {
                    if (tmpDir.canWrite()) {
                        tmpResult = tmpDir.delete();

                        if (tmpResult) {
                            callback.onUpateProgessBar(
                                    ((currentProgress[0] * DELETE_COMPLETE_PERCENTAGE) / currentProgress[1])
                                            + COPY_COMPLETE_PERCENTAGE,
                                    fileName, Integer
                                            .toString(progressNumber[0])
                                            + "/"
                                            + Integer
                                                    .toString(progressNumber[1]),
                                    OPERATION_SUCCESS);
                        } else {
                            Log.e(TAG, "Failed to delete: " + tmpDir.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId());
                            callback.onUpateProgessBar(
                                    ((currentProgress[0] * DELETE_COMPLETE_PERCENTAGE) / currentProgress[1])
                                            + COPY_COMPLETE_PERCENTAGE,
                                    fileName, Integer
                                            .toString(progressNumber[0])
                                            + "/"
                                            + Integer
                                                    .toString(progressNumber[1]),
                                    DELETE_FAIL);
                            return tmpResult;
                        }

                    } else {

                        Log.e(TAG, "Failed to delete: " + tmpDir.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId()
                                + ", reason: file[" + tmpDir.getAbsolutePath() + "] canWrite: " + tmpDir.canWrite());
                        callback.onUpateProgessBar(
                                ((currentProgress[0] * DELETE_COMPLETE_PERCENTAGE) / currentProgress[1])
                                        + COPY_COMPLETE_PERCENTAGE,
                                fileName, Integer
                                        .toString(progressNumber[0])
                                        + "/"
                                        + Integer
                                                .toString(progressNumber[1]),
                                DELETE_DENY);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the larger of max and the number between the last "(" and the last ")" of fname. For
     * example, ("a(7).txt", 3) gives 7. Text that does not parse as an int leaves max unchanged.
     * Callers check beforehand that both brackets are present.
     */
    private static int findSuffixNumber(String fname, int max) {
        LogUtil.d(TAG, "findSuffixNumber.");
        int maxNumber = max;
        String str = fname.substring(fname.lastIndexOf("(") + 1, fname
                .lastIndexOf(")"));

        try {
            int fileNumber = Integer.parseInt(str);
            if (fileNumber > maxNumber) {
                maxNumber = fileNumber;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "Fn-findSuffixNumber(): " + e.toString());
        }

        return maxNumber;
    }

    /**
     * Looks up the mime_type that MediaStore's audio table stores for this exact path. When the
     * first query finds nothing, it waits in 500 ms steps while ScanStausModel reports that it
     * must wait for a scan, then queries once more. The extension-based mimeType is returned when
     * there is no resolver, no row, or a null column.
     */
    private static String get3gppOriginalMimetype(ContentResolver resolver,
            File file, String mimeType) {
        LogUtil.d(TAG, "get3gppOriginalMimetype, file: " + file.getAbsolutePath());
        String tvalue = mimeType;

        if (null == resolver) {
            return tvalue;
        }

        Cursor cursor = queryMediaFileCursor(resolver, file);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                LogUtil.e(TAG, "get3gppOriginalMimetype cursor is null or size == 0");
                // cursor is null or count == 0, maybe media scanner is still running
                while (ScanStausModel.getInstance().needWaitScanProcessComplete()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                cursor = queryMediaFileCursor(resolver, file);
            }

            if (cursor != null && cursor.moveToFirst()) {
                LogUtil.d(TAG, "get3gppOriginalMimetype cursor is not null");
                tvalue = cursor.getString(0);
                if (tvalue != null) {
                    LogUtil.d(TAG, "Found " + file.getPath()
                            + " in: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI"
                            + ", mimetype: " + tvalue);
                } else {
                    // no mimetype stored, fall back to the extension-based one
                    LogUtil.d(TAG, "get3gppOriginalMimetype get mime null from media");
                    tvalue = mimeType;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tvalue;

    }

    /**
     * Resolves a public external-storage directory for the given type. Any exception leaves the
     * result as "", which isBuiltInResource treats as no directory.
     */
    private static String getBuiltInResourceDir(String type) {
        String dir = "";
        try {
            File file = Environment.getExternalStoragePublicDirectory(type);
            dir = file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getBuiltInResourceDir, type: " + type + ", dir: " + dir);
        return dir;
    }

    /**
     * Sums length() over src and every entry below it, breadth-first. Directory entries add their
     * own length too, and a directory that cannot be listed contributes only its own length. This
     * total is the denominator for the byte-based progress in both copy paths.
     */
    public static long getContentSize(File src) {
        long totalFileSize = 0;
        totalFileSize += src.length();

        if (src.isDirectory()) {
            // the app also should care about some empty dir
            ArrayList<File> files = new ArrayList<File>();
            File tmpFile = null;
            File[] tmps = null;

            files.add(src);
            while (!files.isEmpty()) {
                tmpFile = files.get(0);
                tmps = tmpFile.listFiles();
                if (tmps != null) {
                    for (File file : tmps) {
                        if (file.isDirectory()) {
                            files.add(file);
                        }
                        totalFileSize += file.length();
                    }
                }
                files.remove(0);
            }
        }
        return totalFileSize;
    }

    /**
     * Returns the index, in StorageManager.getVolumePaths(), of the first volume that contains the
     * path, or -1. Appending "/" to both sides makes the match work on whole path components. For
     * example, with volumes ["/storage/emulated/0", "/storage/sdcard1"], "/storage/sdcard1/DCIM"
     * gives 1, while "/storage/sdcard10/x" does not match "/storage/sdcard1/".
     */
    public static int getDeviceNumber(Context mContext, String deviceID) {
        LogUtil.d(TAG, "getDeviceNumber, filePath: " + deviceID);
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String[] mStoragePath = mStorageManager.getVolumePaths();
        if (mStoragePath != null) {
            for (int i = 0; i < mStoragePath.length; i++) {
                if ((deviceID + "/").startsWith(mStoragePath[i] + "/")
                        || (deviceID + "/").equals(mStoragePath[i] + "/")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the text after the last dot, in lower case, or null when there is no dot or the dot
     * is the last character. For example, "Photo.JPG" gives "jpg", ".nomedia" gives "nomedia", and
     * "a." gives null.
     */
    public static String getFileExtension(String filename) {
        int lastDotIdx = filename.lastIndexOf('.');
        String ext = null;
        if (0 <= lastDotIdx && lastDotIdx < (filename.length() - 1)) {
            ext = filename.substring(lastDotIdx + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Free bytes are available blocks times block size. For example, 1,000 blocks of 4,096 bytes
     * give 4,096,000. Any failure, such as a path StatFs cannot read, yields 0, which both
     * isSufficientMemory overloads treat as no room.
     */
    public static long getFreeSpace(String path) {
        LogUtil.d(TAG, "getFreeSpace, path: " + path);
        long freeSpaceSize = 0;
        try {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            freeSpaceSize = (freeBlocks * blockSize);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return freeSpaceSize;
    }

    public static EditUtility getInstance() {
        return INSTANCE;
    }

    public static int getLastOperation() {
        return sLastOperation;
    }

    public static Object getLastOperationData(Integer operation) {
        return sLastOperationAndData.get(operation);
    }

    /**
     * Returns a MIME type, or one of two marker strings beginning "unknown" when there is no
     * extension or the extension is not known. getShareMultipleMimeType relies on that prefix.
     */
    public static String getMimeTypeForFile(Context context, File file) {
        LogUtil.d(TAG, "getMimeTypeForFile, file: " + file.getAbsolutePath());
        String extension = getFileExtension(file.getName());
        if (extension == null) {
            return "unknown_ext_null_mimeType";
        }

        String type = null;
        String bDrmEnabled = SystemProperties.get("drm.service.enabled", "false");
        if (bDrmEnabled.equals("true") && extension.equalsIgnoreCase(EXT_DRM_CONTENT)) {
            type = "application/vnd.oma.drm.content";
        } else {
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            type = mtm.getMimeTypeFromExtension(extension);
            if (type == null) {
                return "unknown_ext_mimeType";
            }

            // For 3GPP extensions the type is replaced by the one MediaStore recorded for the
            // file, when there is one. This may block while a media scan is running.
            if (type.equalsIgnoreCase("video/3gpp") || type.equalsIgnoreCase("video/3gpp2")) {
                // 3gpp file mime type maybe remapped by media provider
                LogUtil.d(TAG, "getMimeTypeForFile, a 3gpp or 3g2 file");
                ContentResolver resolver = context.getContentResolver();

                type = get3gppOriginalMimetype(resolver, file, type);
            }
        }
        return type;
    }

    /**
     * Drops one trailing slash, then cuts at the last slash. For example, "/a/b/" and "/a/b" both
     * give "/a", and "/a" gives "". The path must contain a slash, otherwise substring receives
     * -1.
     */
    public static String getParentPath(String filePath) {
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    /**
     * Uses the same component-wise match as getDeviceNumber, but returns the volume path itself,
     * or null when none contains the path.
     */
    public static String getRootPath(Context mContext, String deviceID) {
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String[] mStoragePath = mStorageManager.getVolumePaths();
        if (mStoragePath == null) {
            return null;
        }
        for (int i = 0; i < mStoragePath.length; i++) {
            if ((deviceID + "/").startsWith(mStoragePath[i] + "/")
                    || (deviceID + "/").equals(mStoragePath[i] + "/")) {
                return mStoragePath[i];
            }
        }
        return null;
    }

    /**
     * Returns the one MIME type shared by every selected name, or "application/unknown" as soon as
     * one name is unknown, null, or differs from the first. For example, two image/jpeg files give
     * "image/jpeg", while a jpeg and a png give "application/unknown". An empty selection returns
     * null. DRM content is replaced by the original type that DrmManagerClient reports.
     */
    public static String getShareMultipleMimeType(Context context,
            DrmManagerClient mDrmManager, String filePath, List<String> selectArray) {
        String retMultiType = null;
        String tempType = null;
        String singleType = null;
        for (String i : selectArray) {
            singleType = getMimeTypeForFile(context, new File(filePath + "/" + i));
            LogUtil.d(TAG, "Get multiple files mimetype: " + singleType);
            if (SystemProperties.get("drm.service.enabled", "false").equals("true") &&
                    singleType.equalsIgnoreCase("application/vnd.oma.drm.content")) {
                singleType = mDrmManager.getOriginalMimeType(filePath + "/" + i);
            }

            if (singleType == null) {
                retMultiType = "application/unknown";
                break;
            }

            if (singleType.startsWith("unknown")) {
                retMultiType = "application/unknown";
                break;
            } else {
                if (tempType == null) {
                    retMultiType = singleType;
                    tempType = retMultiType;
                } else {
                    if (!tempType.equals(singleType)) {
                        tempType = null;
                        retMultiType = "application/unknown";
                        break;
                    }
                }
            }
        }
        LogUtil.d(TAG, "Multiple files' mimetype is " + retMultiType);
        return retMultiType;
    }

    /**
     * Returns the live list, not a copy. The next copy, cut or delete clears it.
     */
    public static ArrayList<FileInfo> getmRemovedList() {
        return mRemovedList;
    }

    /**
     * Matches by substring anywhere in the path, against four public resource directories and
     * INTERNAL_RESOURCES_PATH. An empty directory result is skipped, so a failed lookup never
     * matches every path. A null or empty filePath gives false.
     */
    public static boolean isBuiltInResource(String filePath) {
        Log.d(TAG, "isBuiltInResource, filePath: " + filePath);
        String dirMusic = getBuiltInResourceDir("amigo_music");
        String dirVideo = getBuiltInResourceDir("amigo_video");
        String dirPicture = getBuiltInResourceDir("amigo_picture");
        String dirTheme = getBuiltInResourceDir("amigo_theme");

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        if ((!TextUtils.isEmpty(dirMusic) && filePath.contains(dirMusic))
                || (!TextUtils.isEmpty(dirVideo) && filePath.contains(dirVideo))
                || (!TextUtils.isEmpty(dirPicture) && filePath.contains(dirPicture))
                || (!TextUtils.isEmpty(dirTheme) && filePath.contains(dirTheme))
                || (filePath.contains(INTERNAL_RESOURCES_PATH))) {
            Log.d(TAG, "is built-in resource.");
            return true;
        }
        return false;
    }

    /**
     * true only when drm.service.enabled is "true" and the extension is EXT_DRM_CONTENT. The
     * file's contents are never checked.
     */
    public static boolean isDrmFile(File file) {
        String bDrmEnabled = SystemProperties.get("drm.service.enabled", "false");
        boolean bRet = false;
        Log.d(TAG, "bDrmEnabled: " + bDrmEnabled.equals("true"));
        if (bDrmEnabled.equals("true")) {
            String extension = EditUtility.getFileExtension(file.getName());
            if (extension != null && extension.equalsIgnoreCase(EXT_DRM_CONTENT)) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * When the clipboard holds contents, the entries are measured in order and a running total is
     * compared with the target's free space. The loop stops at the first overflow, so sizeMap then
     * holds only the entries measured so far. For example, 10 MB free and entries of 6 MB and 5 MB
     * give false on the second entry. Free space of 0 returns false before the waiting dialog is
     * requested. An empty clipboard returns true and leaves sizeMap empty.
     */
    public static boolean isSufficientMemory(FileTask callback, File targetDir, List<File> contents, Map<File, Long> sizeMap) {
        LogUtil.d(TAG, "isSufficientMemory.");
        boolean canPaste = true;
        if (Clipboard.getInstance().getContents() != null) {
            long totalFileSize = 0;
            long freeSpace = getFreeSpace(targetDir.getAbsolutePath());

            if (freeSpace == 0) {
                return false;
            }

            callback.onUpateProgessBar(0, null, null, SHOW_WAITING_DIALOG);

            /*
             * Get the total size for these contents; if it is greater than
             * the free space of the target, the files cannot be pasted
             */
            for (File file : contents) {
                long fileSize = getContentSize(file);
                sizeMap.put(file, fileSize);
                totalFileSize += fileSize;

                if (freeSpace < totalFileSize) {
                    canPaste = false;
                    break;
                }
            }
        }
        return canPaste;
    }

    public static void notifyCreateOrRename(Context context, String action, FileInfo tmpFileInfo) {
        Log.d(TAG, "Broadcasting action: " + action);
        if (tmpFileInfo != null) {
            String refreshPath = getParentPath(tmpFileInfo.filePath);
            if (null != refreshPath) {
                Log.d(TAG, "sendBroadcast " + action + " with data " + refreshPath);
                context.sendBroadcast(new Intent(action, Uri.parse(ContentResolver.SCHEME_FILE + "://" + refreshPath)));

            }
        }
    }

    /**
     * It is called when user paste files in the target folder.
     * 
     * @param context
     * @param targetDir
     * @param callback
     * @return the string resource id of the prompt in the end of this paste
     *         operation
     */
    public static int paste(Context context, String targetDir, FileTask callback) {
        // Reads what was stored by the last copy or cut and chooses the branch from
        // sLastOperation. Per-entry failures are reported through the callback, so the returned
        // string only summarises the run.
        Log.d(TAG, "Paste, targetDir: " + targetDir + ", thread id: " + Thread.currentThread().getId());
        List<File> contents = null;
        sShowProgressDialog = false;
        if ((Clipboard.getInstance().getContents() == null)) {
            Log.e(TAG, "Clipboard.getContents() == null.");
            // With nothing on the clipboard, the failure message still follows the last operation.
            return (sLastOperation == CUT) ? R.string.cut_fail : R.string.copy_fail;
        } else {
            contents = Clipboard.getInstance().getContents();
        }

        File targetFile = new File(targetDir);
        if (sLastOperation != CUT) {
            // Paste previous copied files
            LogUtil.d(TAG, "Paste previous copied files" + ", thread id: "
                    + Thread.currentThread().getId());
            Map<File, Long> sizeMap = new HashMap<File, Long>();
            boolean canPaste = isSufficientMemory(callback, targetFile, contents, sizeMap);

            Log.d(TAG, "if has free space, canPaste: " + canPaste);
            // Free space is measured first, but an unwritable target is reported ahead of a
            // shortage.
            boolean canWrite = targetFile.canWrite();
            if (!canWrite) {
                Log.e(TAG, "paste(): no permission to write to target, target canWrite: " + canWrite);
                callback.onUpateProgessBar(0, null, null, PASTE_FAIL);
                return R.string.paste_fail;
            }

            if (!canPaste) {
                Log.e(TAG, "insufficient memory.");
                callback.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
                return R.string.copy_fail;
            } else {
                // progress counts top-level entries for the "x/y" label. The queues are cleared
                // and reseeded for each entry, because commitCopy leaves them non-empty when a
                // copy is cancelled partway.
                int[] progress = {
                        0, contents.size()
                };
                ArrayList<File> srcFile = new ArrayList<File>();
                ArrayList<File> dstFile = new ArrayList<File>();
                for (File f : contents) {
                    srcFile.clear();
                    srcFile.add(f);
                    dstFile.clear();
                    dstFile.add(targetFile);
                    long[] fileSize = { 0, sizeMap.get(f) };
                    LogUtil.d(TAG, "Paste total file size: " + fileSize[1] + "thread id: " + Thread.currentThread().getId());

                    if (callback.isCancelled()) {
                        Log.d(TAG, "Paste cancelled; break for loop" + ", thread id: " + Thread.currentThread().getId());
                        break;
                    }
                    progress[0]++;

                    try {
                        // The result of commitCopy is not used. Cancellation is checked again
                        // after the loop, and an exception ends only the current entry.
                        commitCopy(context, srcFile, dstFile, progress, fileSize, f.getName(), callback);
                    } catch (Exception e) {
                        Log.e(TAG, "Fn-paste(): " + e.toString() + ", thread id: " + Thread.currentThread().getId(), e);
                    }

                }
                sizeMap.clear();
                srcFile.clear();
                dstFile.clear();

                if (callback.isCancelled()) {
                    return R.string.copy_fail;
                }
            }
        } else {
            // Paste previous cutted files
            Log.d(TAG, "Paste previous cut files" + ", thread id: " + Thread.currentThread().getId());
            // The parent of the first entry stands for all of them. When it equals the target,
            // ignoring case, nothing is moved and the method falls through to copy_success. For
            // example, cutting /sdcard/a/x and pasting into /sdcard/a does nothing.
            String oldParent = contents.get(0).getParent();
            Log.d(TAG, "parent: " + oldParent);
            if (oldParent != null && !oldParent.equalsIgnoreCase(targetDir)) {
                // Cut files from previous source folder and paste them to
                // current folder
                return commitCut(context, targetFile, contents, callback)
                        ? R.string.cut_success : R.string.cut_fail;
            }
        }

        return R.string.copy_success;
    }

    /**
     * Queries only the external audio table, for the mime_type column of the row whose _data
     * equals the path.
     */
    private static Cursor queryMediaFileCursor(ContentResolver resolver, File file) {
        return resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "mime_type" }, "_data=?",
                new String[] { file.getPath() }, null);
    }

    /**
     * Moves for the encrypt path by always copying and then deleting each entry, whatever the
     * volumes. Only a space shortage returns early. Otherwise onFilesEncrypted receives the
     * sources that moved, plus the entry count, before updateMediaStore removes their old paths.
     * As in commitCut, the return value reflects only the last entry.
     */
    private static boolean secretCommitCut(Context context,
            File targetDir, List<File> contents, SecretFileTask callback) {
        Log.d(TAG, "secretCommitCut.");
        boolean isSuccess = false;
        sShowProgressDialog = false;
        int[] progress = { 0, contents.size() };

        if (!sShowProgressDialog) {
            callback.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }

        Map<File, Boolean> pathAndFlagMapForMediaStore = new HashMap<File, Boolean>();

        Map<File, Long> sizeMap = new HashMap<File, Long>();
        boolean canPaste = EditUtility.isSufficientMemory(callback, targetDir, contents, sizeMap);

        Log.d(TAG, "can paste: " + canPaste);
        if (!canPaste) {
            callback.onUpateProgessBar(0, null, null, INSUFFICIENT_MEMORY);
            return false;
        } else {
            for (File srcFile : contents) {
                long[] fileSize = { 0, sizeMap.get(srcFile) };

                if (callback.isCancelled()) {
                    Log.d(TAG, "Paste(cut) cancelled; break for loop thread id: " + Thread.currentThread().getId());
                    isSuccess = false;
                    break;
                }
                progress[0]++;
                try {
                    pathAndFlagMapForMediaStore.put(srcFile, srcFile.isDirectory());
                    // Only IOException is caught here. Any other exception from diffDevCopy leaves
                    // this method.
                    isSuccess = EditUtility.diffDevCopy(context, srcFile, targetDir, progress, fileSize, callback);
                } catch (IOException e) {
                    Log.e(TAG, "Fn-commitCut(): " + e.toString() + "thread id: " + Thread.currentThread().getId(), e);
                }
                if (isSuccess) {
                    isSuccess = EditUtility.diffDevDelete(context, srcFile,
                            progress, callback);
                } else {
                    pathAndFlagMapForMediaStore.remove(srcFile);
                }
            }

            sizeMap.clear();
        }

        // notify the listener which files have been moved
        callback.onFilesEncrypted(pathAndFlagMapForMediaStore.keySet(), progress[1]);
        updateMediaStore(context, pathAndFlagMapForMediaStore);

        return isSuccess;
    }

    /**
     * It is called when user paste files and encrypt them
     * in the target folder.
     *
     * @param context
     * @param targetDir
     * @param callback
     * @return the string resource id of the prompt in the end of this paste
     *         operation
     */
    public static int secretPaste(Context context, String targetDir, SecretFileTask callback) {
        // Encrypt-paste does work only after a cut. Any other last operation returns the success
        // message without touching any file.
        Log.d(TAG, "secretPaste, thread id: " + Thread.currentThread().getId());
        Log.d(TAG, "targetDir: " + targetDir);

        if (Clipboard.getInstance().getContents() == null) {
            return R.string.msg_encrypt_fail;
        }

        List<File> contents = Clipboard.getInstance().getContents();
        File targetFile = new File(targetDir);

        if (sLastOperation == CUT) {
            // Paste previous cutted files
            Log.d(TAG, "Paste previous cut files" + ", thread id: " + Thread.currentThread().getId());

            return secretCommitCut(context, targetFile, contents, callback)
                    ? R.string.msg_encrypt_success : R.string.msg_encrypt_fail;
        } else {
            return R.string.msg_encrypt_success;
        }
    }

    public static void setLastOperation(int lastOperation) {
        LogUtil.d(TAG, "set last operation: " + lastOperation);
        sLastOperation = lastOperation;
    }

    /**
     * data must not be null, since it is logged with toString. Only the latest operation and its
     * data are kept.
     */
    public static void setLastOperationAndData(Integer lastOperation, Object data) {
        Log.d(TAG, "setLastOperationAndData, operation: " + lastOperation + ", data: " + data.toString());
        sLastOperationAndData.clear();
        sLastOperationAndData.put(lastOperation, data);
    }

    /**
     * Wraps a MediaScannerConnection. Paths requested before the connection is up are queued and
     * sent once it connects. mScanningFileNumber counts scans not yet completed.
     * waitForScanningCompleted is a single polling step that callers repeat until it returns true.
     */
    public static final class ScannerClient implements
            MediaScannerConnection.MediaScannerConnectionClient {
        ArrayList<String> mPaths = new ArrayList<String>();

        MediaScannerConnection mScannerConnection;

        boolean mConnecting = false;

        private int mScanningFileNumber = 0;

        private long mScanFilesWatingTimeStart = 0;

        private static final long SCAN_FILES_WAITING_MAX_TIME = 3000;

        private static final long SCAN_FILES_WAITING_INTERVAL = 300;

        public ScannerClient(Context context) {
            mScannerConnection = new MediaScannerConnection(context, this);
        }

        /**
         * Does nothing when already connected or a connection is in progress, so repeated scanPath
         * calls open only one connection.
         */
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
         * Drops queued paths and resets the counters, so scans requested earlier no longer hold up
         * waitForScanningCompleted.
         */
        public synchronized void disconnect() {
            mScanningFileNumber = 0;
            mPaths.clear();
            mScanFilesWatingTimeStart = 0;
            mScannerConnection.disconnect();
            mConnecting = false;
        }

        /**
         * Sends the paths queued while connecting, then empties the queue so they are not scanned
         * twice.
         */
        public synchronized void onMediaScannerConnected() {
            Log.i(TAG, "onMediaScannerConnected(), thread id: " + Thread.currentThread().getId());
            mConnecting = false;
            if (!mPaths.isEmpty()) {
                for (String path : mPaths) {
                    mScannerConnection.scanFile(path, null);
                }

                mPaths.clear();
            }
        }

        public synchronized void onScanCompleted(String path, Uri uri) {
            Log.i(TAG, "onScanCompleted(), thread id: " + Thread.currentThread().getId());
            Log.i(TAG, "uri: " + uri.toString());
            mScanningFileNumber--;
        }

        /**
         * Each request adds one pending scan and restarts the 3-second window from this moment.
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

        /**
         * Returns true when nothing is pending, or when 3,000 ms have passed since the last
         * scanPath. Otherwise it sleeps 300 ms and returns false. For example, with 2 scans
         * pending and the last request 1 s old, it sleeps and returns false, and after 3 s it
         * returns true even if scans are still pending.
         */
        public boolean waitForScanningCompleted() {
            Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
            Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);

            if (mScanningFileNumber == 0) {
                return true;
            } else if ((System.currentTimeMillis() - mScanFilesWatingTimeStart) >= SCAN_FILES_WAITING_MAX_TIME) {
                Log.i(TAG, "Query MediaStore waiting overtime: " + (System.currentTimeMillis() - mScanFilesWatingTimeStart));
                return true;
            } else {
                try {
                    Thread.sleep(SCAN_FILES_WAITING_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    /**
     * Removes the given paths, plus everything under those marked as directories, from the
     * external Files table. It builds the same selection as commitCut, with quotes doubled, and
     * logs failures instead of throwing.
     */
    private static void updateMediaStore(Context context, Map<File, Boolean> pathAndFlagMap) {
        Uri baseUri = MediaStore.Files.getContentUri("external");
        if (pathAndFlagMap.size() != 0) {
            // delete data from MediaStore
            StringBuilder where = new StringBuilder("_data in (");
            StringBuilder dataLikeWhere = new StringBuilder();
            Iterator<Map.Entry<File, Boolean>> it = pathAndFlagMap.entrySet().iterator();
            while (it.hasNext()) {
                String path = "";
                Map.Entry<File, Boolean> entry = it.next();
                File f = entry.getKey();
                if (null == f) {
                    if (!it.hasNext()) {
                        where.append(")");
                    }
                    break;
                }
                path = f.getAbsolutePath();
                if (path.contains("'")) {
                    path = path.replace("'", "''");
                }
                where.append("'");
                where.append(path);
                where.append("'");
                if (it.hasNext()) {
                    where.append(",");
                } else {
                    where.append(")");
                }
                if (entry.getValue()) {
                    // it's a folder, need delete the data and data like
                    dataLikeWhere.append(" or ").append("_data like '").append(path).append("/%'");
                }
            }
            where.append(dataLikeWhere.toString());
            try {
                Log.d(TAG, "updateMediaStore, begin to delete, baseUri: " + baseUri.toString() + ", selection: " + where.toString());
                int deletedNum = context.getContentResolver().delete(baseUri, where.toString(), null);
                Log.d(TAG, "deletedNum: " + deletedNum);
            } catch (Exception e) {
                Log.e(TAG, "ContentResolver delete exception.", e);
            }
        }
    }

    /**
     * Deletes one selected entry depth-first through deleteOrSmash, reporting 0..100 for this
     * entry alone. The total is the number of entries below f plus f itself. The first entry that
     * cannot be read, written or deleted ends the walk with false. Cancellation and any exception
     * also give false. Because f is deleted last, true means the whole tree is gone.
     */
    private static boolean deleteFile(Context context, File f, int[] progress, FileTask callback) {
        LogUtil.d(TAG, "deleteFile.");
        boolean isSuccess = false;
        try {
            String fileName = f.getName();
            LogUtil.d(TAG, "Delete file: " + fileName + ", thread id: " + Thread.currentThread().getId());

            ArrayList<File> files = new ArrayList<File>();
            File tmpFile = null;
            File[] tmps = null;
            // number of entries below f, plus f itself
            int[] currentProgress = { 0, EditUtility.countDirFiles(f) + 1 };
            files.add(f);
            while (!files.isEmpty()) {
                if (callback.isCancelled()) {
                    Log.e(TAG, "Delete cancelled; break for loop" + ", thread id: " + Thread.currentThread().getId());
                    isSuccess = false;
                    break;
                }

                tmpFile = files.get(files.size() - 1);// Deep file will be delteted first.
                if (!tmpFile.canRead() || !tmpFile.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + tmpFile.getAbsolutePath() + ", Permission deny" + ", thread id: " + Thread.currentThread().getId());
                    isSuccess = false;
                    // The count was taken before the walk began. If more entries are met than were
                    // counted, the current value is capped so the percentage never passes 100.
                    if (currentProgress[0] > currentProgress[1]) {
                        currentProgress[0] = currentProgress[1];
                    }
                    callback.onUpateProgessBar((currentProgress[0] * OPERATION_COMPLETE_PERCENTAGE) / currentProgress[1], fileName, Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]), DELETE_FAIL);
                    break;
                } else {
                    tmps = tmpFile.listFiles();
                    // A non-empty directory pushes its children and stays on the stack. When
                    // listFiles returns null or nothing, the entry is treated as a leaf and
                    // deleted.
                    if (tmps != null && tmps.length > 0) {
                        for (int j = 0; j < tmps.length; j++) {
                            files.add(tmps[j]);
                        }
                    } else {
                        currentProgress[0]++;
                        files.remove(files.size() - 1);// Remove current file after traversing
                        if (tmpFile.canWrite()) {
                            isSuccess = deleteOrSmash(tmpFile);
                            if (isSuccess) {
                                Log.d(TAG, "Success to delete: " + tmpFile.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId());
                                if (currentProgress[0] > currentProgress[1]) {
                                    currentProgress[0] = currentProgress[1];
                                }
                                callback.onUpateProgessBar((currentProgress[0] * OPERATION_COMPLETE_PERCENTAGE) / currentProgress[1], fileName, Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]), OPERATION_SUCCESS);
                            } else {
                                Log.e(TAG, "Failed to delete: " + tmpFile.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId());
                                if (currentProgress[0] > currentProgress[1]) {
                                    currentProgress[0] = currentProgress[1];
                                }
                                callback.onUpateProgessBar((currentProgress[0] * OPERATION_COMPLETE_PERCENTAGE) / currentProgress[1], fileName, Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]), DELETE_FAIL);
                                break;
                            }
                        } else {
                            Log.e(TAG, "Failed to delete: " + tmpFile.getAbsolutePath() + ", thread id: " + Thread.currentThread().getId() + "reason: canWrite " + tmpFile.canWrite());
                            if (currentProgress[0] > currentProgress[1]) {
                                currentProgress[0] = currentProgress[1];
                            }
                            callback.onUpateProgessBar((currentProgress[0] * OPERATION_COMPLETE_PERCENTAGE) / currentProgress[1], fileName, Integer.toString(progress[0]) + "/" + Integer.toString(progress[1]), DELETE_DENY);
                            isSuccess = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.getMessage(), e);
        }
        return isSuccess;
    }

    /**
     * Counts every entry below dir, recursively, not counting dir itself. A plain file, or a
     * directory that cannot be listed, gives 0. For example, a folder with "a" and "sub/b" gives
     * 3.
     */
    public static int countDirFiles(File dir) {
        int fileNum = 0;
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null) {
                fileNum += list.length;
                for (File file : list) {
                    if (file.isDirectory()) {
                        fileNum += countDirFiles(file);
                    }
                }
            }
        }
        return fileNum;
    }

    /**
     * Same measurement as the FileTask overload, with the waiting-dialog request sent through
     * SecretFileTask. sizeMap again holds only the entries measured before any overflow.
     */
    public static boolean isSufficientMemory(SecretFileTask callback, final File targetDir,
                                             List<File> contents, Map<File, Long> sizeMap) {
        LogUtil.d(TAG, "isSufficientMemory.");
        boolean canPaste = true;

        if (Clipboard.getInstance().getContents() != null) {
            long totalFileSize = 0;
            long freeSpace = getFreeSpace(targetDir.getAbsolutePath());
            Log.d(TAG, "freeSpace: " + freeSpace);

            if (freeSpace == 0) {
                return false;
            }

            callback.onUpateProgessBar(0, null, null, SHOW_WAITING_DIALOG);

            /*
             * Get the total size for these contents; if it is greater than
             * the free space of the target, the files cannot be pasted
             */
            for (File file : contents) {
                long fileSize = getContentSize(file);
                sizeMap.put(file, fileSize);
                totalFileSize += fileSize;

                if (freeSpace < totalFileSize) {
                    canPaste = false;
                    Log.d(TAG, "totalFileSize: " + totalFileSize);
                    break;
                }
            }
        }

        return canPaste;
    }

    /**
     * Each path counts as itself plus every entry below it. For example, a file and a folder
     * holding two files give 1 + 3 = 4. The loop runs over a snapshot, so the caller's list is not
     * iterated directly.
     */
    public static int countDirFiles(List<String> deleteList) {
        int deletedFileCount = 0;
        CopyOnWriteArrayList<String> copyList = new CopyOnWriteArrayList<String>();
        copyList.addAll(deleteList);
        for (String listPath : copyList) {
            File file = new File(listPath);
            deletedFileCount += (1 + countDirFiles(file));
        }
        return deletedFileCount;
    }

    /**
     * Deletes each selected entry in order and returns those now treated as gone: entries deleted
     * successfully, unwritable entries under a built-in resource path (which stay on disk), and
     * unwritable entries that no longer exist. Null entries are skipped. Cancellation is checked
     * only before a writable entry, and progress[0] counts only those attempted.
     */
    public static List<FileInfo> delete(Context context, List<FileInfo> deletFiles, FileTask callback) {
        Log.d(TAG, "action delete.");
        callback.onUpateProgessBar(0, null, null, SHOW_PROGRESS_DIALOG);

        int[] progress = {
                0, deletFiles.size()
        };

        List<FileInfo> mResultList = new ArrayList<FileInfo>();
        for (int i = 0; i < deletFiles.size(); i++) {
            if (deletFiles.get(i) == null) {
                Log.e(TAG, "delete error:" + (deletFiles.get(i) == null));
                continue;
            } else {
                File file = new File(deletFiles.get(i).filePath);
                boolean isSuccess = false;

                if (file.canWrite()) {
                    if (callback.isCancelled()) {
                        Log.e(TAG, "Delete cancelled; break for loop" + ", thread id: " + Thread.currentThread().getId());
                        break;
                    }
                    progress[0]++;
                    isSuccess = deleteFile(context, file, progress, callback);
                    if (isSuccess) {
                        mResultList.add(deletFiles.get(i));
                        callback.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE, file.getName(), Integer
                                .toString(progress[0]) + "/"
                                + Integer.toString(progress[1]),
                                OPERATION_SUCCESS);
                    } else {
                        Log.e(TAG, "Failed to delete: " + file.getName() + ", thread id: " + Thread.currentThread().getId() + ", reason aaa.");
                        callback.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE, file.getName(), Integer
                                .toString(progress[0]) + "/"
                                + Integer.toString(progress[1]),
                                DELETE_FAIL);
                    }
                } else if (isBuiltInResource(file.getAbsolutePath())) {
                    // built-in resources are reported as deleted
                    mResultList.add(deletFiles.get(i));
                } else {
                    if (!file.exists()) {
                        mResultList.add(deletFiles.get(i));
                    } else {
                        Log.e(TAG, "Failed to delete: " + file.getName() + ", thread id: " + Thread.currentThread().getId() + ", reason: file[" + file.getAbsolutePath() + "] canWrite " + file.canWrite());
                        callback.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE, file.getName(), Integer
                                .toString(progress[0]) + "/"
                                + Integer.toString(progress[1]),
                                DELETE_DENY);
                    }
                }
            }
        }

        return mResultList;
    }

    /**
     * Depth-first delete for the encrypt path, with the same stack walk and 90..100 progress as
     * the FileTask version. It returns the result of the last deletion, which is the root, since
     * the root is removed last.
     */
    private static boolean diffDevDelete(Context context, File dir, int[] progress, SecretFileTask callback) {
        LogUtil.d(TAG, "diffDevDelete.");
        boolean isDeleted = false;
        String fileName = dir.getName();
        ArrayList<File> files = new ArrayList<File>();
        File tmpDir = null;
        LogUtil.d(TAG, "Delete file after copying in cutting operation when sourceDir and targetDir are on different SD cards: " + fileName + "thread id: " + Thread.currentThread().getId());

        int[] curProgress = new int[2];
        countDirFiles(dir, curProgress);
        int[] maxProgress = {
                0, curProgress[0] + curProgress[1]
        };

        files.add(dir);
        while (!files.isEmpty()) {
            if (callback.isCancelled()) {
                LogUtil.d(TAG, "Delete cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                return false;
            }

            tmpDir = files.get(files.size() - 1);
            if (!tmpDir.canRead() || !tmpDir.canWrite()) {

                callback.onUpateProgessBar(
                        ((maxProgress[0] * DELETE_COMPLETE_PERCENTAGE) / maxProgress[1])
                                + COPY_COMPLETE_PERCENTAGE,
                        fileName, Integer
                                .toString(progress[0])
                                + "/"
                                + Integer
                                        .toString(progress[1]),
                        DELETE_FAIL);
                return false;
            }

            // A directory that lists as non-empty pushes its children and stays below them, to be
            // deleted when it comes up again empty.
            if (tmpDir.isDirectory() && tmpDir.list().length > 0) {
                File[] tmps = tmpDir.listFiles();
                for (int j = 0; j < tmps.length; j++) {
                    files.add(tmps[j]);
                }
            } else {
                maxProgress[0]++;
                files.remove(files.size() - 1);
                if (tmpDir.canWrite()) {
                    isDeleted = tmpDir.delete();

                    if (isDeleted) {
                        callback.onUpateProgessBar(
                                ((maxProgress[0] * DELETE_COMPLETE_PERCENTAGE) / maxProgress[1])
                                        + COPY_COMPLETE_PERCENTAGE,
                                fileName, Integer
                                        .toString(progress[0])
                                        + "/"
                                        + Integer
                                                .toString(progress[1]),
                                OPERATION_SUCCESS);
                    } else {
                        LogUtil.d(TAG, "Failed to delete: " + tmpDir.getAbsolutePath() + "thread id: " + Thread.currentThread().getId());
                        callback.onUpateProgessBar(
                                ((maxProgress[0] * DELETE_COMPLETE_PERCENTAGE) / maxProgress[1])
                                        + COPY_COMPLETE_PERCENTAGE,
                                fileName, Integer
                                        .toString(progress[0])
                                        + "/"
                                        + Integer
                                                .toString(progress[1]),
                                DELETE_FAIL);
                        return false;
                    }
                } else {
                    LogUtil.d(TAG, "Failed to delete: " + tmpDir.getAbsolutePath() + "thread id: " + Thread.currentThread().getId());
                    callback.onUpateProgessBar(
                            ((maxProgress[0] * DELETE_COMPLETE_PERCENTAGE) / maxProgress[1])
                                    + COPY_COMPLETE_PERCENTAGE,
                            fileName, Integer
                                    .toString(progress[0])
                                    + "/"
                                    + Integer
                                            .toString(progress[1]),
                            DELETE_DENY);
                    return false;
                }
            }
        }
        return isDeleted;
    }

    /**
     * Cross-volume copy for the encrypt path. Unlike the FileTask version, a directory or file
     * that cannot be created, or an I/O error, skips only that entry and the walk goes on, but then
     * false is returned, as on cancellation or for a target inside the source.
     */
    private static boolean diffDevCopy(Context context, File f, File targetDir, int[] progressNumber, long[] fileSize, SecretFileTask callback) throws IOException {
        // Only FileNotFoundException and IOException are caught around a file's copy. Other
        // exceptions leave this method. A folder that cannot be created is skipped together with
        // everything inside it, because its children are never queued.
        LogUtil.d(TAG, "diffDevCopy.");
        boolean tmpResult = true;
        String fileName = f.getName();
        if (targetDir.isDirectory() && !f.getPath().equals(targetDir.getPath()) && !targetDir.getPath().startsWith(f.getPath() + "/")) {
            ArrayList<File> files = new ArrayList<File>();
            ArrayList<File> desFiles = new ArrayList<File>();
            files.add(f);
            desFiles.add(targetDir);

            while (!files.isEmpty()) {
                File tmpFile = files.get(0);
                File desFile = desFiles.get(0);

                LogUtil.d(TAG, "Commit copy(in cut) source file: " + tmpFile.getPath() + "; dir: " + tmpFile.isDirectory() + " thread id: " + Thread.currentThread().getId());

                if (tmpFile.isDirectory()) {
                    File desF = new File(desFile, tmpFile.getName());
                    if (desF.exists())
                        desF = new File(autoGenerateName(desF));
                    // According to filesystem, file name cannot be more than 255 bytes
                    boolean isLengthOk = desF.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;
                    boolean isSuccess = false;
                    if (isLengthOk) {
                        isSuccess = desF.mkdir();
                        LogUtil.d(TAG, "Create target: " + desF.getPath() + "; result: " + isSuccess + "thread id: " + Thread.currentThread().getId());
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + desF.getPath());
                    }
                    // Unlike the FileTask version, the walk keeps going after a failure, but
                    // tmpResult stays false, so the cut that called it will not delete the source.
                    if (!isSuccess) {
                        // skip this folder and go on with the rest
                        callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]), fileName, Integer.toString(progressNumber[0]) + "/" + Integer.toString(progressNumber[1]), PASTE_FAIL);
                        Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                        tmpResult = false;
                    } else {
                        fileSize[0] += tmpFile.length();
                        callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]), fileName, Integer.toString(progressNumber[0]) + "/" + Integer.toString(progressNumber[1]), OPERATION_SUCCESS);
                        File[] subfiles = tmpFile.listFiles();
                        if (null != subfiles) {
                            for (int j = 0; j < subfiles.length; j++) {
                                if (callback.isCancelled()) {
                                    Log.d(TAG, "commit copy cancelled; break for loop" + "thread id: " + Thread.currentThread().getId());
                                    break;
                                }
                                files.add(subfiles[j]);
                                desFiles.add(desF);
                            }
                        }
                        if (callback.isCancelled()) {
                            Log.d(TAG, "isCancelled.");
                            tmpResult = false;
                            return tmpResult;
                        }
                    }
                } else {
                    InputStream fis = null;
                    OutputStream fos = null;
                    try {
                        File desF = new File(desFile, tmpFile.getName());
                        LogUtil.d(TAG, "Copy(cut) to target directory: " + desFile + "thread id: " + Thread.currentThread().getId());
                        LogUtil.d(TAG, "Copy(cut) from source name: " + tmpFile.getName() + "thread id: " + Thread.currentThread().getId());
                        if (desF.exists()) {
                            desF = new File(autoGenerateName(desF));
                        }
                        // According to filesystem, file name cannot be more than 255 bytes
                        boolean isLengthOk = desF.getName().getBytes(Charset.defaultCharset()).length <= FILENAME_MAX_LENGTH;
                        boolean isSuccess = false;
                        if (isLengthOk) {
                            isSuccess = desF.createNewFile();
                        } else {
                            Log.e(TAG, "isLengthOk: " + isLengthOk + ", target: " + desF.getPath());
                        }
                        // The file's length still counts as progress, so the bar does not stall on
                        // a skipped file. The empty target, if one exists, is left in place.
                        if (!isSuccess) {
                            // skip this file and go on with the rest
                            fileSize[0] += tmpFile.length();
                            callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]), fileName, Integer.toString(progressNumber[0]) + "/" + Integer.toString(progressNumber[1]), PASTE_FAIL);
                            Log.e(TAG, "createNewFile isSuccess: " + isSuccess);
                            tmpResult = false;
                        } else {
                            fis = new FileInputStream(tmpFile);
                            LogUtil.d(TAG, "FileInputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                            fos = new FileOutputStream(desF);
                            LogUtil.d(TAG, "FileOutputStream(cut) created" + "thread id: " + Thread.currentThread().getId());
                            int count = 0;

                            if (mIOBuffer == null) {
                                mIOBuffer = new byte[IO_BUFFER_LENGTH];
                            }

                            try {
                                while ((count = fis.read(mIOBuffer)) > 0) {

                                    if (callback.isCancelled()) {
                                        Log.d(TAG, "commit copy file cancelled; break while loop" + "thread id: " + Thread.currentThread().getId());
                                        break;
                                    }

                                    // Progress here uses the copy-phase scale too. For example,
                                    // with a total of 524,288 bytes, one full chunk reports
                                    // 262,144 * 90 / 524,288 = 45.
                                    fileSize[0] += count;
                                    fos.write(mIOBuffer, 0, count);
                                    // Send to handler
                                    callback.onUpateProgessBar((int) (fileSize[0] * COPY_COMPLETE_PERCENTAGE / fileSize[1]), fileName, Integer.toString(progressNumber[0]) + "/" + Integer.toString(progressNumber[1]), OPERATION_SUCCESS);
                                }
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }

                            fis.close();

                            // A cancel during the byte loop leaves a partial target, which is
                            // deleted before the walk ends with false.
                            if (callback.isCancelled()) {
                                Log.d(TAG, "Callback is cancelled and a file/folder is deleted: " + desF.delete() + "thread id: " + Thread.currentThread().getId());
                                tmpResult = false;
                                return tmpResult;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: " + Thread.currentThread().getId());
                        tmpResult = false;
                        closeStream(fis, fos);
                    } catch (IOException e) {
                        Log.e(TAG, "Fn-diffDevCopy(): " + e.toString() + "thread id: " + Thread.currentThread().getId());
                        tmpResult = false;
                        closeStream(fis, fos);
                    }
                }
                // Failed entries are dequeued here too, so the loop moves on to the next queued
                // source.
                files.remove(0);
                desFiles.remove(0);
            }
        } else {
            Log.d(TAG, "Failed to paste: target directory is a subdirectory of source directory thread id: " + Thread.currentThread().getId());
            // The guard failed, so PASTE_SAME_FOLDER is reported on the full 0..100 scale and
            // nothing is copied.
            callback.onUpateProgessBar((int) (fileSize[0] * 100 / fileSize[1]), fileName, Integer.toString(progressNumber[0]) + "/" + Integer.toString(progressNumber[1]), PASTE_SAME_FOLDER);
            return false;
        }
        return tmpResult;
    }
}
