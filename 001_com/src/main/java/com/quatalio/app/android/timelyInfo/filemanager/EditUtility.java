package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.model.ScanStausModel;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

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
 * <p>
 * 文件编辑工具类
 * </p>
 * 
 */
public final class EditUtility {

    private static final String TAG = "FileManager_EditUtility";

    public final static String GN_ACTION_REFRESH = "com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH";

    public static final String ACTION_DELETE =
            "com.mediatek.filemanager.ACTION_DELETE";

    /**
     * Operation codes kept in sLastOperation through setLastOperation. paste and secretPaste
     * compare the value only against CUT, so any other value sends paste down the copy path and
     * makes secretPaste report success without moving anything.
     */
    public final static int COPY = 0;

    public final static int PASTE = 4;

    public final static int DELETE = 1;

    public final static int CUT = 2;

    public final static int RENAME = 5;
    
    public final static int RENAME_DIR = 9;

    /**
     * Starting value of sLastOperation, so a paste made before any setLastOperation call takes the
     * copy path.
     */
    public final static int NO_OPERATION = 8;

    /**
     * 256 * 1024 = 262144 bytes per read. commitCopy allocates a ByteBuffer of this size for every
     * non-empty file, while both diffDevCopy overloads reuse the single array mIOBuffer.
     */
    public final static int IO_BUFFER_LENGTH = 256 * 1024;

    /**
     * Compared with the length in bytes of the target name in the platform default charset, not
     * with its character count. If that charset is UTF-8, a name of 100 characters that take three
     * bytes each is 300 bytes and is refused.
     */
    public final static int FILENAME_MAX_LENGTH = 255;

    /**
     * Matched case-insensitively against the extension by isDrmFile and getMimeTypeForFile, and
     * only while the system property drm.service.enabled reads "true".
     */
    public static final String EXT_DRM_CONTENT = "dcf";

    public static final String UNRECOGNIZED_FILE_MIME_TYPE =
            "application/zip";

    /** Operation succeeded */
    protected static final int OPERATION_SUCCESS = 0;
    /** Delete File failed */
    protected static final int DELETE_FAIL = 1;
    /** Delete denied (at least one file is drm file or can't read, write) */
    protected static final int DELETE_DENY = 2;
    /** Cut File failed */
    protected static final int CUT_FAIL = 3;
    /** Paste File failed */
    protected static final int PASTE_FAIL = 4;
    /** Paste the file in the same folder */
    protected static final int PASTE_SAME_FOLDER = 5;
    /** No enough space for paste */
    protected static final int INSUFFICIENT_MEMORY = 6;
    /** begin to insert file to MediaStore */
    protected static final int SHOW_PROGRESS_DIALOG = 7;
    /** prepare to calculate file size */
    protected static final int SHOW_WAITING_DIALOG = 8;

    /** Delete complete percentage when both copying and deleting are executed */
    public static final int DELETE_COMPLETE_PERCENTAGE = 10;

    /** Copy complete percentage when both copying and deleting are executed */
    public static final int COPY_COMPLETE_PERCENTAGE = 90;

    /** Operation complete percentage when only copying or deleting is executed */
    private static final int OPERATION_COMPLETE_PERCENTAGE = 100;

    private static final long DEFAULT_MODIFIED_DATE = 1325347245720L;

    /** Last operation */
    private static int sLastOperation = NO_OPERATION;
    /** Last operation of all the cases and its parameters in an optional list */
    private static Map<Integer, Object> sLastOperationAndData =
            new HashMap<Integer, Object>();
    /** Whether to show progress dialog for action 'Paste' */
    private static boolean sShowProgressDialog = false;
    /**
     * Created lazily on the first cross-device file copy and then kept for the life of the
     * process. Both diffDevCopy overloads read into this one static array without locking, so
     * those copies are expected to run one at a time.
     */
    private static byte[] mIOBuffer = null;

    /**
     * isBuiltInResource treats any path that contains this text anywhere, not only as a prefix, as
     * a built-in resource.
     */
    private final static String INTERNAL_RESOURCES_PATH =
            "/system/media/gn_resources";
    
    /**
     * The class holds only static state. This single instance exists for getInstance callers, and
     * the private constructor below stops any other instance from being made.
     */
    private static final EditUtility INSTANCE = new EditUtility();

    private EditUtility() {
    }

    /** Shows a toast for files that were refused by copy, cut or delete */
    private static Handler mDelHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so toasts can be raised from the worker thread that calls copy,
        // cut or delete. msg.obj must be a DeleteObj, and each case appends the rejected file's
        // name after a localized message; any other what value is ignored.
        public void handleMessage(Message msg) {
            DeleteObj toastObj = (DeleteObj)msg.obj;
            Context context = toastObj.context;
            switch (msg.what) {
                case EditUtility.DELETE_DENY :
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.delete_deny)
                                    + " " + toastObj.fileName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case EditUtility.PASTE_FAIL :
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.copy_deny)
                                    + " " + toastObj.fileName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case EditUtility.CUT_FAIL :
                    // While SecretManager reports an encryption or decryption in progress, a
                    // refused cut is shown with the encryption permission message instead of the
                    // plain cut message.
                    if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        R.string.encrypt_no_permission)
                                        + " " + toastObj.fileName,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                context,
                                context.getResources().getString(R.string.cut_deny)
                                        + " " + toastObj.fileName,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default :
                    break;
            }
        }
    };
    /**
     * Entries rejected by the latest copy, cut or two-argument delete call. Each of those calls
     * clears the list first, so it only describes the most recent pre-check.
     */
    private static ArrayList<FileInfo>  mRemovedList = new ArrayList<FileInfo>();

    /**
     * Message payload for mDelHandler: the context used to build the toast and the name shown
     * after the message.
     */
    static class DeleteObj {
        Context context;
        String fileName;
    }

    public static EditUtility getInstance(){
        return INSTANCE;
    }

    /**
     * Read by paste and secretPaste to decide between the copy path and the move path.
     */
    public static int getLastOperation() {
        return sLastOperation;
    }

    public static void setLastOperation(int which) {
        LogUtil.d(TAG, "set last operation: " + which);
        EditUtility.sLastOperation = which;
    }

    /**
     * Keeps at most one pair: the map is cleared before each put, so getLastOperationData for any
     * earlier operation returns null. data must not be null, because its toString() is called for
     * the log line before it is stored.
     */
    public static void setLastOperationAndData(Integer operation, Object data) {
        Log.d(TAG, "setLastOperationAndData, operation: "
                + operation + ", data: " + data.toString());
        sLastOperationAndData.clear();
        sLastOperationAndData.put(operation, data);
    }

    /**
     * Returns null unless Lastoperation equals the key stored by the latest
     * setLastOperationAndData call.
     */
    public static Object getLastOperationData(Integer Lastoperation) {
        return sLastOperationAndData.get(Lastoperation);
    }

    /**
     * Hands out mRemovedList itself, not a copy, so a caller that edits or clears it changes what
     * the next reader sees.
     */
    public static ArrayList<FileInfo> getmRemovedList() {
        return mRemovedList;
    }

    /**
     * Returns the index of the first volume path that contains filePath, or -1 when none does or
     * the volume list is null. A "/" is appended to both strings so matches happen only on a path
     * boundary: "/storage/sdcard10/a/" does not start with "/storage/sdcard1/". commitCut compares
     * two such indexes, so two paths that both get -1 count as the same device.
     */
    public static int getDeviceNumber(Context context, String filePath) {
        LogUtil.d(TAG, "getDeviceNumber, filePath: " + filePath);
        StorageManager storageManager = (StorageManager) 
                context.getSystemService(Context.STORAGE_SERVICE);
        String[] volPaths = storageManager.getVolumePaths();
        if (volPaths != null) {
            for (int i = 0; i < volPaths.length; i++) {
                if ((filePath + "/").startsWith((volPaths[i] + "/"))
                        || ((filePath + "/").equals((volPaths[i] + "/")))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same boundary-aware prefix match as getDeviceNumber but returns the matching volume
     * path itself. It returns null when the list is null or no volume contains parentPath.
     */
    public static String getRootPath(Context context, String parentPath) {
        StorageManager storageManager = (StorageManager) 
                context.getSystemService(Context.STORAGE_SERVICE);
        String[] volPaths = storageManager.getVolumePaths();
        String path = null;
        if (volPaths == null) {
            return path;
        }
        for (int i = 0; i < volPaths.length; i++) {
            if ((parentPath + "/").startsWith((volPaths[i] + "/"))
                    || (parentPath + "/").equals((volPaths[i] + "/"))) {
                return volPaths[i];
            }
        }
        return path;
    }

    /**
     * Available bytes: the available block count times the block size. The cast to long happens
     * before the multiply, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 instead of an
     * overflowed int. Any failure, such as a path StatFs cannot stat, yields 0, which
     * isSufficientMemory reads as no space.
     */
    public static long getFreeSpace(String sdCardRoot) {
        LogUtil.d(TAG, "getFreeSpace, path: " + sdCardRoot);
        long freeSpace = 0;
        try {
            StatFs statfs = new StatFs(sdCardRoot);
            freeSpace = (long) statfs.getAvailableBlocks()
                    * statfs.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return freeSpace;
    }

    
    /**
     * Checks whether the target has enough free space for the source files
     * and records the size of each source file.
     **/
    public static boolean isSufficientMemory(FileTask task, File targetFile,
            List<File> srcFileList, Map<File, Long> srcFileSizeMap) {
        LogUtil.d(TAG, "isSufficientMemory.");
        boolean flag = true;
        // With an empty clipboard (null contents) no check is made: the method returns true and
        // srcFileSizeMap stays unfilled.
        List<File> originFileList = Clipboard.getInstance().getContents();
        if (originFileList != null) {
            long freeSpace =
                    getFreeSpace(targetFile.getAbsolutePath()); // 获得剩余空间.
            // A free-space result of 0 also covers a failed StatFs, so the paste is refused before
            // any sizes are measured.
            if (freeSpace == 0) {
                return false;
            }
            // The waiting dialog is requested before sizing, because getContentSize walks every
            // directory tree and can take a while on large folders.
            task.onUpateProgessBar(0, null, null,
                    EditUtility.SHOW_WAITING_DIALOG);
            long totalFileSize = 0;// 源文件所占空间大小
            // Sizes are summed in list order, and the loop stops at the first item that pushes the
            // total past free space, so later items never enter the map. Callers read the map only
            // after a true result. Example: with 100 MB free, items of 60 MB and 50 MB total 110
            // MB after the second item, so the result is false.
            for (File file : srcFileList) {
                long fileSize = EditUtility.getContentSize(file);
                srcFileSizeMap.put(file, fileSize);
                totalFileSize += fileSize;
                if (freeSpace < totalFileSize) {// 如果源文件大于剩余空间，则返回false
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Checks whether the target has enough free space for the source files
     * and records the size of each source file.
     **/
    public static boolean isSufficientMemory(SecretFileTask task, File targetFile,
            List<File> srcFileList, Map<File, Long> srcFileSizeMap) {
        LogUtil.d(TAG, "isSufficientMemory.");
        boolean flag = true;
        // Same steps as the FileTask overload above. Only the progress target type differs, along
        // with the extra logging of free space and of the total that failed the check.
        List<File> originFileList = Clipboard.getInstance().getContents();
        if (originFileList != null) {
            long freeSpace =
                    getFreeSpace(targetFile.getAbsolutePath()); // 获得剩余空间.
            Log.d(TAG, "freeSpace: " + freeSpace);
            if (freeSpace == 0) {
                return false;
            }
            task.onUpateProgessBar(0, null, null,
                    EditUtility.SHOW_WAITING_DIALOG);
            long totalFileSize = 0;// 源文件所占空间大小
            for (File file : srcFileList) {
                long fileSize = EditUtility.getContentSize(file);
                srcFileSizeMap.put(file, fileSize);
                totalFileSize += fileSize;
                if (freeSpace < totalFileSize) {// 如果源文件大于剩余空间，则返回false
                    Log.d(TAG, "totalFileSize: " + totalFileSize);
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Gives the total size of a file or of a whole tree, gathered breadth-first with a work list
     * whose head is taken and removed each round. Directory entries add their own length() too: a
     * folder reporting 4096 that holds a.txt of 10 bytes and a subfolder reporting 4096 with b of
     * 5 bytes totals 4096 + 10 + 4096 + 5 = 8207. A folder whose listing fails (null) adds only
     * its own length.
     */
    public static long getContentSize(File file) {
        long fileContntSize = file.length();
        if (file.isDirectory()) {
            ArrayList<File> loopFilesList = new ArrayList<File>();
            loopFilesList.add(file);
            while (!loopFilesList.isEmpty()) {
                File fileTmp = loopFilesList.get(0);
                File[] tmpFileAry = fileTmp.listFiles();
                if (tmpFileAry != null) {
                    for (File fileItem : tmpFileAry) {
                        if (fileItem.isDirectory()) {
                            loopFilesList.add(fileItem);
                        }
                        fileContntSize += fileItem.length();
                    }
                }
                loopFilesList.remove(0);
            }
        }
        return fileContntSize;
    }

    /**
     * Closes whichever of the two streams is non-null, input first. The diffDevCopy error paths
     * use it because either stream may not have been opened yet.
     */
    private static void closeStream(InputStream is, OutputStream os)
            throws IOException {
        if (is != null) {
            is.close();
        }
        if (os != null) {
            os.close();
        }
    }

    /**
     * Drops one trailing slash and cuts at the last remaining slash: "/a/b/" becomes "/a/b" and
     * then "/a", and "/a" gives "". For a path with no slash, lastIndexOf returns -1 and substring
     * throws StringIndexOutOfBoundsException.
     */
    public static String getParentPath(String currentPath) {
        if (currentPath.endsWith("/")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
        }
        int index = currentPath.lastIndexOf("/");
        String parentPath = currentPath.substring(0, index);
        return parentPath;
    }

    public static void notifyCreateOrRename(Context context, String action,
            FileInfo fileInfo) {
        Log.d(TAG, "Broadcasting action: " + action);
        if (fileInfo != null) {
            String parentPath = getParentPath(fileInfo.filePath);
            if (parentPath != null) {
                Log.d(TAG, "sendBroadcast " + action + " with data " + parentPath);
                context.sendBroadcast(new Intent(action,
                        Uri.parse("file://" + parentPath)));
            }
        }
    }

    /**
     * Pre-check before deletion: edits the caller's list in place and then stores it with
     * setDelContents. An entry that fails the read, write or DRM test is removed, toasted and
     * added to mRemovedList, unless it is a built-in resource or no longer exists; those entries,
     * like null ones, are skipped but stay in the list. After a removal i is decremented, so the
     * element that shifted into slot i is checked next.
     */
    public static void delete(Context context, List<FileInfo> deleteFiles) {
        LogUtil.d(TAG, "delete.");
        if(mRemovedList.size()>0) {
            mRemovedList.clear();
        }
        // 检查手机中是不是有不可删除不可读或drm文件
        for (int i = 0; i < deleteFiles.size(); i++) {
            if(deleteFiles.get(i)==null||(deleteFiles.get(i).filePath == null)) {
                Log.e(TAG, "deletFiles.get(i) == null || deletFiles.get(i).filePath");
                continue;
            }
            File deleFile = new File(deleteFiles.get(i).filePath);
            if (!deleFile.canWrite() || !deleFile.canRead()
                    || isDrmFile(deleFile)) {
                if(EditUtility.isBuiltInResource(deleFile.getAbsolutePath())) {
                    continue; // 不提示删除预置资源
                }
                if(!deleFile.exists()) {
                    Log.e(TAG, "file [" + deleteFiles.get(i).filePath + "] is not exists.");
                    continue;
                }
                Log.w(TAG, "delete file :" + deleteFiles.get(i).filePath + " write is " + deleFile.canWrite()
                        + " read is " + deleFile.canRead() + " drmFile is " + isDrmFile(deleFile));
                Message deleteMsg = new Message();
                DeleteObj toastObj = new DeleteObj();
                deleteMsg.what = DELETE_DENY;
                toastObj.context = context;
                toastObj.fileName = deleFile.getName();
                deleteMsg.obj = toastObj;
                mDelHandler.sendMessage(deleteMsg);
                mRemovedList.add(deleteFiles.get(i));
                deleteFiles.remove(i);
                i--;
            }
        }
        Clipboard.getInstance().setDelContents(deleteFiles);
    }

    /**
     * Deletes one top-level item and everything under it, using fileList as a stack. The top entry
     * gets its children pushed when it has any and is deleted only once its listing is empty, so a
     * folder goes after its contents. The total is countDirFiles(delFile) + 1 for the root, and
     * each removal adds one: a folder with three files reports 25, 50, 75 and 100. Any permission
     * denial, failed delete, cancellation or exception stops the walk and returns false.
     */
    private static boolean deleteFile(Context context, File delFile,
            int[] progress, FileTask task) {
        LogUtil.d(TAG, "deleteFile.");
        boolean isDelete = false;
        try {
            String fileName = delFile.getName();

            LogUtil.d(TAG, "Delete file: " + fileName +
                    ", thread id: " + Thread.currentThread().getId());
            // When deleting folder, it is done according to the file unit
            ArrayList<File> fileList = new ArrayList<File>();
            int[] fileUintProgress =
                    new int[] {0, EditUtility.countDirFiles(delFile) + 1};
            fileList.add(delFile);
            while (!fileList.isEmpty()) {
                // Checked once per stack step, so cancellation takes effect between entries;
                // entries already deleted stay deleted.
                if (task.isCancelled()) {
                    Log.e(TAG, "Delete cancelled; break for loop, thread id: "
                            + Thread.currentThread().getId());
                    return false;
                }
                File file = fileList.get(fileList.size() - 1);
                if (!file.canRead() || !file.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + file.getAbsolutePath()
                            + ", Permission deny, thread id: " + Thread.currentThread().getId());
                    // 删除有权限控制义件失败
                    if (fileUintProgress[0] > fileUintProgress[1]) {
                        fileUintProgress[0] = fileUintProgress[1];
                    }
                    int fileUintPercentage = fileUintProgress[0]
                                           * OPERATION_COMPLETE_PERCENTAGE
                                           / fileUintProgress[1];
                    // progress is "done/total" over top-level items, e.g. "2/5" while the second
                    // of five selected items is deleted, and is passed through unchanged at every
                    // step.
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                + Integer.toString(progress[1]),
                            EditUtility.DELETE_FAIL);
                    return false;
                }
                File[] items = file.listFiles();
                // A regular file lists as null and an empty folder as zero entries, and both fall
                // through to deletion. A non-empty folder gets its children pushed and is looked
                // at again once they are gone.
                if (items != null && items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        fileList.add(items[i]);
                    }
                    continue;
                }
                fileUintProgress[0]++;
                fileList.remove(fileList.size() - 1);
                if (!file.canWrite()) {
                    Log.e(TAG, "Failed to delete: " + file.getAbsolutePath()
                            + ", thread id: " + Thread.currentThread().getId()
                            + "reason: canWrite " + file.canWrite());
                    if (fileUintProgress[0] > fileUintProgress[1]) {
                        fileUintProgress[0] = fileUintProgress[1];
                    }
                    int fileUintPercentage = fileUintProgress[0]
                            * OPERATION_COMPLETE_PERCENTAGE / fileUintProgress[1];
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.DELETE_DENY);
                    return false;
                } else {
                    // Tries the platform's smash hook first and falls back to a plain delete; see
                    // deleteOrSmash.
                    isDelete = deleteOrSmash(file);

                    if (isDelete) {
                        Log.d(TAG, "Success to delete: "
                                + file.getAbsolutePath()
                                + ", thread id: "
                                + Thread.currentThread().getId());
                        if (fileUintProgress[0] > fileUintProgress[1]) {
                            fileUintProgress[0] = fileUintProgress[1];
                        }
                        int fileUintPercentage = fileUintProgress[0]
                                * OPERATION_COMPLETE_PERCENTAGE
                                / fileUintProgress[1];
                        task.onUpateProgessBar(
                                fileUintPercentage,
                                fileName,
                                Integer.toString(progress[0]) + '/'
                                        + Integer.toString(progress[1]),
                                EditUtility.OPERATION_SUCCESS);
                    } else {
                        Log.e(TAG, "Failed to delete: "
                                + file.getAbsolutePath()
                                + ", thread id: "
                                + Thread.currentThread().getId());
                        if (fileUintProgress[0] > fileUintProgress[1]) {
                            fileUintProgress[0] = fileUintProgress[1];
                        }
                        int fileUintPercentage = fileUintProgress[0]
                                * OPERATION_COMPLETE_PERCENTAGE / fileUintProgress[1];
                        task.onUpateProgessBar(fileUintPercentage, fileName,
                                Integer.toString(progress[0]) + '/'
                                        + Integer.toString(progress[1]),
                                EditUtility.DELETE_FAIL);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            isDelete = false;
            Log.e(TAG, "exception: " + e.getMessage(), e);
        }

        // Holds the result of the last delete, which is the root's once the stack has emptied.
        return isDelete;
    }

    /** Uses the platform's File.smash() when available, otherwise a plain delete. */
    public static boolean deleteOrSmash(File delFile) {
        boolean isDeleteResult;
        try {
            Class<File> cls = File.class;
            // getMethod finds only a public no-argument method named smash. Where the platform has
            // none, it throws NoSuchMethodException and the catch runs File.delete(). The catch
            // also handles anything thrown by invoke and a null result, since the Boolean is
            // unboxed inside the try.
            Method method = cls.getMethod("smash");
            isDeleteResult = (Boolean) method.invoke(delFile);
            Log.d(TAG, "deleteOrSmash,result:" + isDeleteResult);
        } catch (Exception e) {
            Log.e(TAG, "exception e = ", e);
            Long start = System.currentTimeMillis();
            isDeleteResult = delFile.delete();
            Log.e(TAG, "file.Deleter use Time=" + (Long.valueOf(System.currentTimeMillis()) - start));
        }
        return isDeleteResult;
    }

    /**
     * Decided by file name only. With the drm.service.enabled property set to "true", a name whose
     * extension is "dcf" in any case counts as DRM content, and the file is not opened. The
     * property is read on every call.
     */
    public static boolean isDrmFile(File file) {
        boolean bDrmEnabled = "true".equals(
                SystemProperties.get("drm.service.enabled", "false"));
        Log.d(TAG, "bDrmEnabled: " + bDrmEnabled);
        if (bDrmEnabled) {
            String ext = EditUtility.getFileExtension(file.getName());
            if (ext != null && ext.equalsIgnoreCase(EXT_DRM_CONTENT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by substring containment against four public storage directories and
     * INTERNAL_RESOURCES_PATH. A directory is skipped when its lookup returned an empty string,
     * since every path contains "" and would otherwise match. A null or empty filePath gives
     * false.
     */
    public static boolean isBuiltInResource(String filePath) {
        Log.d(TAG, "isBuiltInResource, filePath: " + filePath);
        String musicPath = getBuiltInResourceDir("amigo_music");
        String moviePath = getBuiltInResourceDir("amigo_video");
        String imagePath = getBuiltInResourceDir("amigo_picture");
        String themePath = getBuiltInResourceDir("amigo_theme");
        if (!TextUtils.isEmpty(filePath)) {
            if ((!TextUtils.isEmpty(musicPath) && filePath
                    .contains(musicPath))
                    || (!TextUtils.isEmpty(moviePath) && filePath
                            .contains(moviePath))
                    || (!TextUtils.isEmpty(imagePath) && filePath
                            .contains(imagePath))
                    || (!TextUtils.isEmpty(themePath) && filePath
                            .contains(themePath))) {
                Log.d(TAG, "is built-in resource.");
                return true;
            } else if (filePath.contains(INTERNAL_RESOURCES_PATH)) {
                Log.d(TAG, "is built-in resource.");
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every entry below rootdir, files and folders alike, but not rootdir itself: a root
     * holding a, sub/ and sub/b gives 2 + 1 = 3. A regular file, or a folder that cannot be
     * listed, gives 0.
     */
    public static int countDirFiles(File rootdir) {
        int fileCounter = 0;
        if (rootdir.isDirectory()) {
            File[] listFiles = rootdir.listFiles();
            if (listFiles != null) {
                fileCounter += listFiles.length;
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        fileCounter += countDirFiles(file);
                    }
                }
            }
        }
        return fileCounter;
    }

    /**
     * Each path counts as itself plus everything below it, so ["/x/f.txt", "/x/dir"] where dir
     * holds two files gives 1 + 3 = 4. The paths are first copied into a CopyOnWriteArrayList, so
     * the loop walks a snapshot that later changes to the caller's list cannot disturb.
     */
    public static int countDirFiles(List<String> srcFilePaths) {
        int countAllFiles = 0;
        CopyOnWriteArrayList<String> copyOnWriteArrayPath = new CopyOnWriteArrayList<String>();
        copyOnWriteArrayPath.addAll(srcFilePaths);
        for (String filePath : copyOnWriteArrayPath) {
            countAllFiles += EditUtility.countDirFiles(new File(filePath)) + 1;
        }
        return countAllFiles;
    }

    /**
     * Copies the top-level item the queues start with, breadth-first. The two lists are parallel
     * queues in which srcFileList[i] is copied into targetDirList[i]; the head pair is read at
     * index 0 and removed together, and each child of a new folder is queued with that folder as
     * its target. fileSize[0] holds bytes done and fileSize[1] the total from isSufficientMemory,
     * so the percentage is done * 100 / total. A failed entry is reported and skipped while the
     * walk goes on; only cancellation returns false, and an IOException from createNewFile or
     * close leaves the method.
     */
    private static boolean commitCopy(Context context, ArrayList<File> srcFileList,
            ArrayList<File> targetDirList, int[] progress, long[] fileSize,
            String fileName, FileTask task) throws IOException {
        while (!srcFileList.isEmpty()) {
            File srcFile = srcFileList.get(0);
            File targetDir = targetDirList.get(0);

            boolean isSuccess = false;
            if (srcFile.isDirectory()) {
                // Source directory cannot be same with target directory
                if (!targetDir.isDirectory()
                        || targetDir.getPath().equals(srcFile.getPath())
                        || targetDir.getPath().startsWith(
                                srcFile.getPath() + "/")) {
                    Log.i(TAG,
                            "Failed to paste: "
                                    + "source directory is the same as target directory "
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                    task.onUpateProgessBar((int) (fileSize[0]
                            * OPERATION_COMPLETE_PERCENTAGE / fileSize[1]),
                            fileName, Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.PASTE_SAME_FOLDER);
                    srcFileList.remove(0);
                    targetDirList.remove(0);
                    continue;
                }

                // Only show ProgressDialog for copying the first time
                if (!sShowProgressDialog) {
                    task.onUpateProgessBar(0, null, null,
                            EditUtility.SHOW_PROGRESS_DIALOG);
                    sShowProgressDialog = true;
                    task.onUpateProgessBar(0, fileName, Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                                    EditUtility.OPERATION_SUCCESS);
                }

                // When the name is taken, autoGenerateName picks a "name(n)" sibling, and the
                // existing folder is left untouched.
                File newFolder = new File(targetDir, srcFile.getName());
                if (newFolder.exists()) {
                    // Rename target folder
                    newFolder = new File(EditUtility.autoGenerateName(newFolder));
                }
                // The byte-length check runs after any renaming, because the "(n)" suffix can push
                // a name past the limit.
                boolean isLengthOk = (newFolder.getName().getBytes(
                        Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                if (isLengthOk) {
                    isSuccess = newFolder.mkdir();
                    LogUtil.d(TAG, "Create target: " + newFolder.getPath() +
                            "; result: " + isSuccess + "thread id: "
                            + Thread.currentThread().getId());
                } else {
                    Log.d(TAG, "isLengthOk: " + isLengthOk +
                            ", Create target File object failed: " +
                            newFolder.getPath() + "thread id: "
                            + Thread.currentThread().getId());
                }
                if (isSuccess) {
                    // The folder's own length is counted because getContentSize included it in the
                    // total, which keeps done and total on the same footing.
                    fileSize[0] += srcFile.length();
                    task.onUpateProgessBar((int) (fileSize[0]
                                    * OPERATION_COMPLETE_PERCENTAGE
                                    / fileSize[1]), fileName,
                                    Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                                    EditUtility.OPERATION_SUCCESS);

                    // Children are queued by name under the new folder. A cancellation stops the
                    // queuing part way and the method then returns false, leaving the folders
                    // already created in place.
                    String[] fileArray = srcFile.list();
                    if (fileArray != null) {
                        for (int i = 0; i < fileArray.length; i++) {
                            if (task.isCancelled()) {
                                Log.d(TAG,
                                        "commit copy file cancelled; "
                                                + "break for loop "
                                                + "thread id: "
                                                + Thread.currentThread().getId());
                                break;
                            }
                            File childFile = new File(srcFile, fileArray[i]);
                            srcFileList.add(childFile);
                            targetDirList.add(newFolder);
                        }
                    }
                    if (task.isCancelled()) {
                        return false;
                    }
                } else {
                    task.onUpateProgessBar((int) (fileSize[0]
                                    * OPERATION_COMPLETE_PERCENTAGE
                                    / fileSize[1]), fileName,
                                    Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                                    EditUtility.PASTE_FAIL);
                    // Removes a target that could not be made; if nothing was created, the delete
                    // fails and is only logged.
                    deleteFile(isSuccess, newFolder);
                }
            } else {
                // Only show ProgressDialog for copying the first time
                if (!sShowProgressDialog) {
                    task.onUpateProgessBar(0, null, null,
                            EditUtility.SHOW_PROGRESS_DIALOG);
                    sShowProgressDialog = true;
                    task.onUpateProgessBar(0, fileName, Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                                    EditUtility.OPERATION_SUCCESS);
                }

                // A source file that no longer exists, e.g. one removed after it was put on the
                // clipboard, is skipped with no progress report.
                if (!srcFile.exists()) {
                    srcFileList.remove(0);
                    targetDirList.remove(0);
                    continue;
                }

                File newFile = new File(targetDir, srcFile.getName());
                if (newFile.exists()) {
                    // Rename target file when the name is already taken
                    newFile = new File(autoGenerateName(newFile));
                }
                boolean isLengthOk = (newFile.getName().getBytes(
                        Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                if (isLengthOk) {
                    isSuccess = newFile.createNewFile();
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk +
                            ", target: " + newFile.getPath());
                }
                if (isSuccess) {
                    // An empty source needs no data copy, since createNewFile already produced the
                    // empty target, so its progress goes straight to 100.
                    if (srcFile.length() <= 0) {
                        task.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE,
                                fileName, Integer.toString(progress[0]) + '/'
                                        + Integer.toString(progress[1]),
                                EditUtility.OPERATION_SUCCESS);
                    } else {
                        FileChannel in = null;
                        FileChannel out = null;
                        try {
                            in = new FileInputStream(srcFile).getChannel();
                            out = new FileOutputStream(newFile).getChannel();
                            // A new 256 KiB buffer is allocated for each non-empty file copied on
                            // this path.
                            ByteBuffer buffer = ByteBuffer.allocate(IO_BUFFER_LENGTH);
                            long start = System.currentTimeMillis();
                            // Cancellation is checked before each chunk. After a cancel the loop
                            // ends normally and the partial file is removed further down.
                            while (!task.isCancelled()) {
                                // clear() readies the buffer for reading, and flip() limits the
                                // write to the bytes just read, so a short last chunk of, say,
                                // 1000 bytes writes only those 1000.
                                buffer.clear();
                                int read = in.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                // Progress counts bytes as they are read. With a total of
                                // 1,048,576 bytes, each full 262,144-byte chunk adds 25 percent.
                                fileSize[0] += read;

                                buffer.flip();
                                out.write(buffer);
                                task.onUpateProgessBar(
                                                (int) (fileSize[0]
                                                        * OPERATION_COMPLETE_PERCENTAGE
                                                        / fileSize[1]),
                                                fileName,
                                                Integer.toString(progress[0])
                                                        + '/'
                                                        + Integer
                                                                .toString(progress[1]),
                                                EditUtility.OPERATION_SUCCESS);
                            }
                            long used = (System.currentTimeMillis() - start) / 1000;
                            Log.d(TAG, "copy file used time: " + used + "s.");
                        } catch (Exception e) {
                            Log.e(TAG, "copy exception: " + e, e);
                            isSuccess = false;
                            task.onUpateProgessBar(0, fileName, Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                                    EditUtility.PASTE_FAIL);
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                        }
                        if (!isSuccess) {
                            deleteFile(isSuccess, newFile);
                        }
                    }

                    // On cancel the current target file is deleted; files copied earlier in this
                    // walk are kept.
                    if (task.isCancelled()) {
                        // Delete copied file when cancelled
                        boolean isDelete = newFile.delete();
                        Log.d(TAG,
                                "Callback is cancelled and a file/folder is deleted: "
                                        + isDelete +
                                    " thread id: " + Thread.currentThread().getId());
                        return false;
                    }

                } else {
                    // Reached when the name is too long or when createNewFile returns false
                    // because the target name already exists.
                    task.onUpateProgessBar(0, fileName, Integer.toString(progress[0]) + '/'
                            + Integer.toString(progress[1]),
                            EditUtility.PASTE_FAIL);
                    deleteFile(isSuccess, newFile);
                }
            }

            // The head pair is removed only after it has been handled, so the children queued
            // above come after everything already waiting.
            srcFileList.remove(0);
            targetDirList.remove(0);
        }
        return true;
    }

    /**
     * Copy step of a cross-device move for FileTask. It uses the same paired queues as commitCopy,
     * but any failure ends the whole call with false. Progress is scaled to
     * COPY_COMPLETE_PERCENTAGE, leaving the last 10 for diffDevDelete: 45 of 100 bytes copied
     * shows 45 * 90 / 100 = 40.
     */
    private static boolean diffDevCopy(Context context, File sourceFile,
            File targetDir, int[] progress, long[] fileSize, FileTask task)
            throws IOException {
        LogUtil.d(TAG, "diffDevCopy.");
        String fileName = sourceFile.getName();
        // Same self-nesting guard as in commitCopy, applied once to the top-level item.
        if (!targetDir.isDirectory()
                || sourceFile.getPath().equals(targetDir.getPath())
                || targetDir.getPath().startsWith(
                        sourceFile.getPath() + "/")) {
            Log.d(TAG, "Failed to paste: " +
                    "target directory is a subdirectory of " +
                    "source directory " + "thread id: "
                            + Thread.currentThread().getId());
            task.onUpateProgessBar((int) (fileSize[0]
                            * OPERATION_COMPLETE_PERCENTAGE
                            / fileSize[1]), fileName,
                            Integer.toString(progress[0]) + '/'
                            + Integer.toString(progress[1]),
                            EditUtility.PASTE_SAME_FOLDER);
            return false;
        }
        ArrayList<File> sourceFileList = new ArrayList<File>();
        ArrayList<File> targetDirList = new ArrayList<File>();
        sourceFileList.add(sourceFile);
        targetDirList.add(targetDir);
        while (!sourceFileList.isEmpty()) {
            File srcFile = sourceFileList.get(0);
            File targetFile = targetDirList.get(0);
            LogUtil.d(TAG, "Commit copy(in cut) source file: " +
                    srcFile.getPath() + "; dir: " +
                    srcFile.isDirectory() + " thread id: "
                    + Thread.currentThread().getId());
            boolean isSuccess = false;
            if (srcFile.isDirectory()) {
                File newFolder = new File(targetFile, srcFile.getName());
                if (newFolder.exists()) {
                    // Rename target folder
                    newFolder = new File(
                            EditUtility.autoGenerateName(newFolder));
                }
                boolean isLengthOk = (newFolder.getName().getBytes(
                        Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                if (isLengthOk) {
                    isSuccess = newFolder.mkdir();
                    LogUtil.d(TAG, "Create target: " + newFolder.getPath() +
                            "; result: " + isSuccess + "thread id: "
                            + Thread.currentThread().getId());
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk +
                            ", target: " + newFolder.getPath());
                }
                // Folders and files copied before the failure are left at the target.
                if (!isSuccess) {
                    task.onUpateProgessBar((int) (fileSize[0]
                                    * COPY_COMPLETE_PERCENTAGE
                                    / fileSize[1]), fileName,
                                    Integer.toString(progress[0])
                                    + '/' + Integer.toString(progress[1]),
                                    EditUtility.PASTE_FAIL);
                    Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                    return false;
                }
                fileSize[0] += srcFile.length();
                task.onUpateProgessBar(
                                (int) (fileSize[0]
                                * COPY_COMPLETE_PERCENTAGE
                                        / fileSize[1]), fileName,
                                Integer.toString(progress[0]) + '/'
                                        + Integer.toString(progress[1]),
                                EditUtility.OPERATION_SUCCESS);
                File[] tmpFiles = srcFile.listFiles();
                if (tmpFiles != null) {
                    for (int i = 0; i < tmpFiles.length; i++) {
                        if (task.isCancelled()) {
                            Log.d(TAG,
                                    "commit copy cancelled; " +
                                    "break for loop"
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                            break;
                        }
                        File childFile = tmpFiles[i];
                        sourceFileList.add(childFile);
                        targetDirList.add(newFolder);
                    }
                }
                if (task.isCancelled()) {
                    return false;
                }
            } else {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File newFile =
                            new File(targetFile, srcFile.getName());
                    LogUtil.d(TAG,
                            "Copy(cut) to target directory: " + targetFile
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                    LogUtil.d(TAG,
                            "Copy(cut) from source name: "
                                    + srcFile.getName()
                                    + "thread id: "
                                    + Thread.currentThread().getId());

                    if (newFile.exists()) {
                        // Rename target file when the name is already taken
                        newFile =
                                new File(
                                        autoGenerateName(newFile));
                    }
                    boolean isLengthOk = (newFile.getName().getBytes(
                            Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                    if (isLengthOk) {
                        isSuccess = newFile.createNewFile();
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk +
                                ", target: " + newFile.getPath());
                    }
                    if (!isSuccess) {
                        // The source's length is added before the failure report, so the bar moves
                        // past the item that could not be created.
                        fileSize[0] += srcFile.length();
                        task.onUpateProgessBar((int) (fileSize[0]
                                        * COPY_COMPLETE_PERCENTAGE
                                        / fileSize[1]), fileName,
                                        Integer.toString(progress[0])
                                        + '/' + Integer.toString(progress[1]),
                                        EditUtility.PASTE_FAIL);
                        Log.e(TAG, "createNewFile isSuccess: "
                                + isSuccess);
                        return false;
                    }
                    is = new FileInputStream(srcFile);
                    LogUtil.d(TAG, "FileInputStream(cut) created"
                            + "thread id: "
                            + Thread.currentThread().getId());
                    os = new FileOutputStream(newFile);
                    LogUtil.d(TAG, "FileOutputStream(cut) created"
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                    // All cross-device copies share this one lazily created array; see mIOBuffer.
                    if (mIOBuffer == null) {
                        mIOBuffer = new byte[IO_BUFFER_LENGTH];
                    }
                    int len;
                    // The loop ends when read returns -1. A cancellation breaks out before the
                    // chunk is written or counted.
                    while ((len = is.read(mIOBuffer)) > 0) {
                        if (task.isCancelled()) {
                            Log.d(TAG, "commit copy file cancelled; "
                                    + "break while loop"
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                            break;
                        }
                        fileSize[0] += len;
                        os.write(mIOBuffer, 0, len);
                        task.onUpateProgessBar((int) (fileSize[0]
                                            * COPY_COMPLETE_PERCENTAGE
                                            / fileSize[1]), fileName,
                                            Integer.toString(progress[0])
                                                    + '/'
                                                    + Integer
                                                            .toString(progress[1]),
                                            EditUtility.OPERATION_SUCCESS);
                    }
                    // Both streams are closed here on success and on cancel; the error paths below
                    // close them through closeStream.
                    os.close();
                    is.close();
                    if (task.isCancelled()) {
                        // Delete copied file when cancelled
                        boolean isDelete = newFile.delete();
                        Log.d(TAG, "Callback is cancelled and " +
                                "a file/folder is deleted: "
                                        + isDelete
                                        + "thread id: "
                                        + Thread.currentThread().getId());
                        return false;
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage()
                            + "thread id: " + Thread.currentThread().getId(),
                            e);
                    // closeStream can itself throw IOException, which then leaves diffDevCopy and
                    // is caught in commitCut.
                    closeStream(is, os);
                    return false;
                } catch (IOException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage()
                            + "thread id: " + Thread.currentThread().getId(),
                            e);
                    closeStream(is, os);
                    return false;
                } catch (Exception e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.getMessage()
                            + "thread id: " + Thread.currentThread().getId(),
                            e);
                    closeStream(is, os);
                    return false;
                }
            }
            sourceFileList.remove(0);
            targetDirList.remove(0);
        }
        return true;
    }

    /** Copies for encryption; a file that fails to copy is skipped and the rest go on. */
    private static boolean diffDevCopy(Context context, File sourceFile,
            File targetDir, int[] progress, long[] fileSize, SecretFileTask task)
            throws IOException {
        LogUtil.d(TAG, "diffDevCopy.");
        String fileName = sourceFile.getName();
        if (!targetDir.isDirectory()
                || sourceFile.getPath().equals(targetDir.getPath())
                || targetDir.getPath().startsWith(
                        sourceFile.getPath() + "/")) {
            Log.d(TAG, "Failed to paste: " +
                    "target directory is a subdirectory of " +
                    "source directory " + "thread id: "
                            + Thread.currentThread().getId());
            task.onUpateProgessBar((int) (fileSize[0]
                            * OPERATION_COMPLETE_PERCENTAGE
                            / fileSize[1]), fileName,
                            Integer.toString(progress[0]) + '/'
                            + Integer.toString(progress[1]),
                            EditUtility.PASTE_SAME_FOLDER);
            return false;
        }
        ArrayList<File> sourceFileList = new ArrayList<File>();
        ArrayList<File> targetDirList = new ArrayList<File>();
        sourceFileList.add(sourceFile);
        targetDirList.add(targetDir);
        boolean isAllCopied = true;
        // Unlike the FileTask version, an entry that cannot be created or copied is skipped and
        // the walk continues. A skipped entry makes the method return false once the walk ends.
        while (!sourceFileList.isEmpty()) {
            File srcFile = sourceFileList.get(0);
            File targetFile = targetDirList.get(0);
            LogUtil.d(TAG, "Commit copy(in cut) source file: " +
                    srcFile.getPath() + "; dir: " +
                    srcFile.isDirectory() + " thread id: "
                    + Thread.currentThread().getId());
            boolean isSuccess = false;
            if (srcFile.isDirectory()) {
                File newFolder = new File(targetFile, srcFile.getName());
                if (newFolder.exists()) {
                    // Rename target folder
                    newFolder = new File(
                            EditUtility.autoGenerateName(newFolder));
                }
                boolean isLengthOk = (newFolder.getName().getBytes(
                        Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                if (isLengthOk) {
                    isSuccess = newFolder.mkdir();
                    LogUtil.d(TAG, "Create target: " + newFolder.getPath() +
                            "; result: " + isSuccess + "thread id: "
                            + Thread.currentThread().getId());
                } else {
                    Log.e(TAG, "isLengthOk: " + isLengthOk +
                            ", target: " + newFolder.getPath());
                }
                if (isSuccess) {
                    fileSize[0] += srcFile.length();
                    task.onUpateProgessBar(
                                    (int) (fileSize[0]
                                    * COPY_COMPLETE_PERCENTAGE
                                            / fileSize[1]), fileName,
                                    Integer.toString(progress[0]) + '/'
                                            + Integer.toString(progress[1]),
                                    EditUtility.OPERATION_SUCCESS);
                    File[] tmpFiles = srcFile.listFiles();
                    if (tmpFiles != null) {
                        for (int i = 0; i < tmpFiles.length; i++) {
                            if (task.isCancelled()) {
                                Log.d(TAG,
                                        "commit copy cancelled; " +
                                        "break for loop"
                                        + "thread id: "
                                        + Thread.currentThread().getId());
                                break;
                            }
                            File childFile = tmpFiles[i];
                            sourceFileList.add(childFile);
                            targetDirList.add(newFolder);
                        }
                    }
                    if (task.isCancelled()) {
                        Log.d(TAG, "isCancelled.");
                        return false;
                    }
                } else {
                    task.onUpateProgessBar((int) (fileSize[0]
                                    * COPY_COMPLETE_PERCENTAGE
                                    / fileSize[1]), fileName,
                                    Integer.toString(progress[0])
                                    + '/' + Integer.toString(progress[1]),
                                    EditUtility.PASTE_FAIL);
                    Log.e(TAG, "mkdir isSuccess: " + isSuccess);
                    // A folder that could not be made is never listed, so nothing beneath it is
                    // copied. The failure shows only in the return value and the PASTE_FAIL
                    // report.
                    isAllCopied = false;
                }
            } else {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File newFile =
                            new File(targetFile, srcFile.getName());
                    LogUtil.d(TAG,
                            "Copy(cut) to target directory: " + targetFile
                                    + "thread id: "
                                    + Thread.currentThread().getId());
                    LogUtil.d(TAG,
                            "Copy(cut) from source name: "
                                    + srcFile.getName()
                                    + "thread id: "
                                    + Thread.currentThread().getId());

                    if (newFile.exists()) {
                        // Rename target file when the name is already taken
                        newFile =
                                new File(
                                        autoGenerateName(newFile));
                    }
                    boolean isLengthOk = (newFile.getName().getBytes(
                            Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                    if (isLengthOk) {
                        isSuccess = newFile.createNewFile();
                    } else {
                        Log.e(TAG, "isLengthOk: " + isLengthOk +
                                ", target: " + newFile.getPath());
                    }
                    // Data is copied only when the target was created. Otherwise the source length
                    // is still added to fileSize, so the bar moves past the skipped file.
                    if (isSuccess) {
                        is = new FileInputStream(srcFile);
                        LogUtil.d(TAG, "FileInputStream(cut) created"
                                + "thread id: "
                                + Thread.currentThread().getId());
                        os = new FileOutputStream(newFile);
                        LogUtil.d(TAG, "FileOutputStream(cut) created"
                                        + "thread id: "
                                        + Thread.currentThread().getId());
                        if (mIOBuffer == null) {
                            mIOBuffer = new byte[IO_BUFFER_LENGTH];
                        }
                        int len;
                        while ((len = is.read(mIOBuffer)) > 0) {
                            if (task.isCancelled()) {
                                Log.d(TAG, "commit copy file cancelled; "
                                        + "break while loop"
                                        + "thread id: "
                                        + Thread.currentThread().getId());
                                break;
                            }
                            fileSize[0] += len;
                            os.write(mIOBuffer, 0, len);
                            task.onUpateProgessBar((int) (fileSize[0]
                                                * COPY_COMPLETE_PERCENTAGE
                                                / fileSize[1]), fileName,
                                                Integer.toString(progress[0])
                                                        + '/'
                                                        + Integer
                                                                .toString(progress[1]),
                                                EditUtility.OPERATION_SUCCESS);
                        }
                        os.close();
                        is.close();
                        if (task.isCancelled()) {
                            // Delete copied file when cancelled
                            boolean isDelete = newFile.delete();
                            Log.d(TAG, "Callback is cancelled and " +
                                    "a file/folder is deleted: "
                                            + isDelete
                                            + "thread id: "
                                            + Thread.currentThread().getId());
                            return false;
                        }
                    } else {
                        fileSize[0] += srcFile.length();
                        task.onUpateProgessBar((int) (fileSize[0]
                                        * COPY_COMPLETE_PERCENTAGE
                                        / fileSize[1]), fileName,
                                        Integer.toString(progress[0])
                                        + '/' + Integer.toString(progress[1]),
                                        EditUtility.PASTE_FAIL);
                        Log.e(TAG, "createNewFile isSuccess: "
                                + isSuccess);
                        isAllCopied = false;
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.toString()
                            + "thread id: " + Thread.currentThread().getId());
                    isAllCopied = false;
                    closeStream(is, os);
                } catch (IOException e) {
                    Log.e(TAG, "Fn-diffDevCopy(): " + e.toString()
                            + "thread id: " + Thread.currentThread().getId());
                    isAllCopied = false;
                    closeStream(is, os);
                }
            }
            sourceFileList.remove(0);
            targetDirList.remove(0);
        }
        // True only when the walk finished with every entry created and copied.
        return isAllCopied;
    }

    /**
     * Source-removal step of a cross-device move. It walks fileList as a stack like deleteFile but
     * uses plain File.delete. The total comes from countDirFiles(File, int[]), counting folders
     * including the root plus files, and the bar runs from 90 to 100: a folder with four files has
     * a total of 5 and shows 2 * 10 / 5 + 90 = 94 after two removals. A permission denial, failed
     * delete or cancel returns false with the source partly removed while the copy stays.
     */
    private static boolean diffDevDelete(Context context, File delFile,
            int[] progress, FileTask task) {
        LogUtil.d(TAG, "diffDevDelete.");
        String fileName = delFile.getName();
        ArrayList<File> fileList = new ArrayList<File>();
        boolean isDelete = true;
        LogUtil.d(TAG,
                "Delete file after copying in cutting operation "
                        + "when sourceDir and targetDir are on different SD cards: "
                        + fileName + "thread id: "
                        + Thread.currentThread().getId());
        // Delete complete percentage includes folders and files
        int[] fileUintProgress = new int[2];
        int[] deleteFilesCounter = new int[2];
        EditUtility.countDirFiles(delFile, deleteFilesCounter);
        fileUintProgress[0] = 0;
        fileUintProgress[1] = deleteFilesCounter[0] + deleteFilesCounter[1];
        fileList.add(delFile);
        while (!fileList.isEmpty()) {
            if (task.isCancelled()) {
                Log.e(TAG,
                        "Delete cancelled; break for loop"
                                + "thread id: "
                                + Thread.currentThread().getId());
                return false;
            }
            File file = fileList.get(fileList.size() - 1);
            if (!file.canRead() || !file.canWrite()) {
                int fileUintPercentage = fileUintProgress[0]
                        * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                        + COPY_COMPLETE_PERCENTAGE;
                task.onUpateProgessBar(fileUintPercentage, fileName,
                        Integer.toString(progress[0]) + '/'
                                + Integer.toString(progress[1]),
                        EditUtility.DELETE_FAIL);
                return false;
            }
            File[] items = file.listFiles();
            // The isDirectory test keeps regular files out of this branch, and an empty folder
            // falls through and is deleted.
            if (items != null && file.isDirectory() && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    fileList.add(items[i]);
                }
                continue;
            }
            fileUintProgress[0]++;
            fileList.remove(fileList.size() - 1);
            if (!file.canWrite()) {
                Log.e(TAG, "Failed to delete: " + file.getAbsolutePath()
                        + ", thread id: " + Thread.currentThread().getId()
                        + ", reason: file[" + file.getAbsolutePath()
                        + "] canWrite: " + file.canWrite());
                int fileUintPercentage = fileUintProgress[0]
                        * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                        + COPY_COMPLETE_PERCENTAGE;
                task.onUpateProgessBar(fileUintPercentage, fileName,
                        Integer.toString(progress[0]) + '/'
                                + Integer.toString(progress[1]),
                        EditUtility.DELETE_DENY);
                return false;
            } else {
                isDelete = file.delete();
                if (isDelete) {
                    int fileUintPercentage = fileUintProgress[0]
                            * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                            + COPY_COMPLETE_PERCENTAGE;
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.OPERATION_SUCCESS);
                } else {
                    Log.e(TAG, "Failed to delete: " + file.getAbsolutePath()
                            + ", thread id: " + Thread.currentThread().getId());
                    int fileUintPercentage = fileUintProgress[0]
                            * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                            + COPY_COMPLETE_PERCENTAGE;
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.DELETE_FAIL);
                    return false;
                }
            }
        }
        // Result of the last removal, which is the root's once the stack has emptied.
        return isDelete;
    }

    /**
     * Same walk and 90-to-100 scale as the FileTask overload, used by secretCommitCut after each
     * copy. Here the emptiness test calls list(), and the children to push come from listFiles().
     */
    private static boolean diffDevDelete(Context context, File delFile,
            int[] progress, SecretFileTask task) {
        LogUtil.d(TAG, "diffDevDelete.");
        String fileName = delFile.getName();
        ArrayList<File> fileList = new ArrayList<File>();
        boolean isDelete = true;
        LogUtil.d(TAG,
                "Delete file after copying in cutting operation "
                        + "when sourceDir and targetDir are on different SD cards: "
                        + fileName + "thread id: "
                        + Thread.currentThread().getId());
        // Delete complete percentage includes folders and files
        int[] fileUintProgress = new int[2];
        int[] deleteFilesCounter = new int[2];
        EditUtility.countDirFiles(delFile, deleteFilesCounter);
        fileUintProgress[0] = 0;
        fileUintProgress[1] = deleteFilesCounter[0] + deleteFilesCounter[1];
        fileList.add(delFile);
        while (!fileList.isEmpty()) {
            if (task.isCancelled()) {
                LogUtil.d(TAG,
                        "Delete cancelled; break for loop"
                                + "thread id: "
                                + Thread.currentThread().getId());
                return false;
            }
            File file = fileList.get(fileList.size() - 1);
            if (!file.canRead() || !file.canWrite()) {
                int fileUintPercentage = fileUintProgress[0]
                        * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                        + COPY_COMPLETE_PERCENTAGE;
                task.onUpateProgessBar(fileUintPercentage, fileName,
                        Integer.toString(progress[0]) + '/'
                                + Integer.toString(progress[1]),
                        EditUtility.DELETE_FAIL);
                return false;
            }
            if (file.isDirectory() && file.list().length > 0) {
                File[] items = file.listFiles();
                for (int i = 0; i < items.length; i++) {
                    fileList.add(items[i]);
                }
                continue;
            }
            fileUintProgress[0]++;
            fileList.remove(fileList.size() - 1);
            if (!file.canWrite()) {
                LogUtil.d(TAG, "Failed to delete: " + file.getAbsolutePath() + "thread id: "
                                + Thread.currentThread().getId());
                int fileUintPercentage = fileUintProgress[0]
                        * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                        + COPY_COMPLETE_PERCENTAGE;
                task.onUpateProgessBar(fileUintPercentage, fileName,
                        Integer.toString(progress[0]) + '/'
                                + Integer.toString(progress[1]),
                        EditUtility.DELETE_DENY);
                return false;
            } else {
                isDelete = file.delete();
                if (isDelete) {
                    int fileUintPercentage = fileUintProgress[0]
                            * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                            + COPY_COMPLETE_PERCENTAGE;
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.OPERATION_SUCCESS);
                } else {
                    LogUtil.d(TAG, "Failed to delete: " + file.getAbsolutePath() + "thread id: "
                                    + Thread.currentThread().getId());
                    int fileUintPercentage = fileUintProgress[0]
                            * DELETE_COMPLETE_PERCENTAGE / fileUintProgress[1]
                            + COPY_COMPLETE_PERCENTAGE;
                    task.onUpateProgessBar(fileUintPercentage, fileName,
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.DELETE_FAIL);
                    return false;
                }
            }
        }
        return isDelete;
    }

    /**
     * Best-effort cleanup of a target that could not be created or filled. isSuccess is only
     * logged, and a delete that fails or throws is only logged too.
     */
    private static void deleteFile(boolean isSuccess, File newFile) {
        Log.e(TAG, "target " + newFile.getAbsolutePath() + " create " + isSuccess);
        boolean isDelete = false;
        try {
            isDelete = newFile.delete();
        } catch (Exception e) {
            Log.e(TAG, "delete file exception.", e);
        }
        Log.d(TAG, "isDelete: " + isDelete);
    }

    /**
     * Resolves in this order. No extension gives "unknown_ext_null_mimeType"; a dcf file while DRM
     * is enabled gives the OMA DRM content type; otherwise MimeTypeMap is used, with
     * "unknown_ext_mimeType" when it has no entry. 3GPP video types are then checked against
     * MediaStore. Both fallbacks begin with "unknown", which getShareMultipleMimeType tests for.
     */
    public static String getMimeTypeForFile(Context context, File file) {
        LogUtil.d(TAG, "getMimeTypeForFile, file: " + file.getAbsolutePath());
        String ext = EditUtility.getFileExtension(file.getName());
        if (ext == null) {
            return "unknown_ext_null_mimeType";
        }
        if ("true".equals(SystemProperties.get("drm.service.enabled", "false"))
                && ext.equalsIgnoreCase(EXT_DRM_CONTENT)) {
            return "application/vnd.oma.drm.content";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            return "unknown_ext_mimeType";
        }
        // A .3gp or .3g2 file can hold audio only, so a type recorded by the media audio table
        // replaces the extension-based video type.
        if (mimeType.equalsIgnoreCase("video/3gpp")
                || mimeType.equalsIgnoreCase("video/3gpp2")) {
            LogUtil.d(TAG, "getMimeTypeForFile, a 3gpp or 3g2 file");
            return get3gppOriginalMimetype(context.getContentResolver(), file, mimeType);
        }
        return mimeType;
    }

    /**
     * Looks the file up in the external audio table by exact path and returns the MIME type stored
     * there, else the type passed in. When there is no row, it blocks in 500 ms sleeps for as long
     * as ScanStausModel says a scan must be waited for, then queries once more. It must therefore
     * not run on the main thread.
     */
    private static String get3gppOriginalMimetype(ContentResolver resolver,
            File file, String mimetype) {
        LogUtil.d(TAG, "get3gppOriginalMimetype, file: " + file.getAbsolutePath());
        if (resolver == null) {
            return mimetype;
        }
        Cursor cursor = null;

        try {
            cursor = queryMediaFileCursor(resolver, file);

            if (cursor == null || cursor.getCount() == 0) {
                LogUtil.e(TAG, "get3gppOriginalMimetype cursor is null or size == 0");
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
                // Column 0 is the only projected column, MIME_TYPE; a null value falls back to the
                // extension-based type.
                String originalMimetype = cursor.getString(0);
                if (originalMimetype != null) {
                    LogUtil.d(TAG, "Found " + file.getPath() +
                            " in: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, " +
                            "mimetype: " + originalMimetype);
                    return originalMimetype;
                }
                LogUtil.d(TAG, "get3gppOriginalMimetype get mime null from media");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mimetype;
    }

    /**
     * The path is bound through the "?" placeholder, so it is matched exactly against the DATA
     * column whatever characters it contains.
     */
    private static Cursor queryMediaFileCursor(ContentResolver resolver,
            File file) {
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Audio.Media.MIME_TYPE
                },
                MediaStore.Audio.Media.DATA + "=?",
                new String[] {
                    file.getPath()
                }, null);
    }

    /**
     * Clears the clipboard first, then removes in place every entry that cannot be both read and
     * written, toasting each one and adding it to mRemovedList, and stages what is left. DRM files
     * are not refused here, unlike in copy and the pre-delete check. The i-- after each removal
     * rechecks the element that moved into slot i.
     */
    public static void cut(Context context, List<FileInfo> cutFiles) {
        LogUtil.d(TAG, "cut.");
        Clipboard.getInstance().setContents(null);
        if(mRemovedList.size()>0) {
            mRemovedList.clear();
        }

        // 检查手机中是不是有不可删除不可读或drm文件
        for (int i = 0; i < cutFiles.size(); i++) {
            File cutFile = new File(cutFiles.get(i).filePath);
            if (!cutFile.canWrite() || !cutFile.canRead()) {
                Message cutMsg = new Message();
                DeleteObj toastObj = new DeleteObj();
                cutMsg.what = CUT_FAIL;
                toastObj.context = context;
                toastObj.fileName = cutFile.getName();
                cutMsg.obj = toastObj;
                mDelHandler.sendMessage(cutMsg);
                mRemovedList.add(cutFiles.get(i));
                cutFiles.remove(i);
                i--;
            }
        }
        Clipboard.getInstance().setContents(cutFiles);
    }

    /**
     * Same filtering and staging as cut, except that a DRM file is refused too and the toast uses
     * the copy message.
     */
    public static void copy(Context context, List<FileInfo> copyFiles) {
        LogUtil.d(TAG, "copy.");
        Clipboard.getInstance().setContents(null);
        if(mRemovedList.size()>0) {
            mRemovedList.clear();
        }

        // 检查手机中是不可读或drm文件
        for (int i = 0; i < copyFiles.size(); i++) {
            File copyFile = new File(copyFiles.get(i).filePath);
            if (!copyFile.canWrite() || !copyFile.canRead()
                    || isDrmFile(copyFile)) {
                Message copyMsg = new Message();
                DeleteObj toastObj = new DeleteObj();
                copyMsg.what = PASTE_FAIL;
                toastObj.context = context;
                toastObj.fileName = copyFile.getName();
                copyMsg.obj = toastObj;
                mDelHandler.sendMessage(copyMsg);
                mRemovedList.add(copyFiles.get(i));
                copyFiles.remove(i);
                i--;
            }
        }
        Clipboard.getInstance().setContents(copyFiles);
    }

    /**
     * Moves the clipboard items into newFile. The device test uses only the first item's path, so
     * every item is treated as living on that item's volume. On one device each item is renamed in
     * place; across devices each is copied with diffDevCopy and, when isSuccess is true
     * afterwards, removed from the source with diffDevDelete. commitFiles maps each moved source
     * path to whether it is a folder and drives the MediaStore cleanup at the end.
     */
    private static boolean commitCut(Context context, File newFile,
            List<File> cutFiles, FileTask task) {
        LogUtil.d(TAG, "commitCut.");
        boolean isSuccess = false;
        // The flag is reset and then set right away, so the dialog request below goes out once per
        // move.
        sShowProgressDialog = false;

        int deviceID1 =
                EditUtility.getDeviceNumber(context, cutFiles
                        .get(0).getAbsolutePath()); // 源文件设备ID
        int deviceID2 =
                EditUtility.getDeviceNumber(context, newFile.getAbsolutePath());// 目标文件设备ID
        Log.d(TAG, "deviceID1: " + deviceID1 + ", deviceID2: " + deviceID2);
        boolean sameDevice = (deviceID1 == deviceID2);// 判断源文件与目标文件是否在同一设备
        int[] progress = new int[2];
        progress[0] = 0;
        // progress[1] is the number of top-level items. progress[0] counts items as they start
        // when crossing devices, and as they succeed on one device.
        progress[1] = cutFiles.size();

        // Only show ProgressDialog for moving/cutting the first time
        if (!sShowProgressDialog) {
            task.onUpateProgessBar(0, null, null,
                    EditUtility.SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }
        Map<File, Boolean> commitFiles = new HashMap<File, Boolean>();
        if (!sameDevice) {
            LogUtil.d(TAG, "Paste previous cutted files just when source directory " +
                    "is different from target directory"
                    + "thread id: " + Thread.currentThread().getId());
            Map<File, Long> fileSizeMap = new HashMap<File, Long>();
            boolean canPaste =
                    isSufficientMemory(task, newFile, cutFiles, fileSizeMap);
            Log.e(TAG, "not the same device, canPaste: " + canPaste);
            if (canPaste) {
                for (File file : cutFiles) {
                    long[] fileSize = new long[2];
                    fileSize[0] = 0;
                    // isSufficientMemory filled the map for every item because it returned true.
                    // Each item gets its own done/total pair, so the bar restarts per item.
                    fileSize[1] = fileSizeMap.get(file);
                    LogUtil.d(TAG, "Paste total file size(cut): " +
                            fileSize[1] + ", thread id: "
                            + Thread.currentThread().getId());

                    if (task.isCancelled()) {
                        Log.d(TAG, "Paste(cut) cancelled; "
                                + "break for loop , thread id: "
                                + Thread.currentThread().getId());
                        isSuccess = false;
                        break;
                    }
                    progress[0]++;
                    try {
                        if (file.isDirectory()) {
                            commitFiles.put(file, true);
                        } else {
                            commitFiles.put(file, false);
                        }

                        // isSuccess is reassigned for every item, so after the loop it holds the
                        // last item's outcome; earlier failures show only through the progress
                        // callbacks.
                        isSuccess =
                                EditUtility.diffDevCopy(context, 
                                        file, newFile, progress, fileSize, task);
                    } catch (Exception e) {
                        Log.e(TAG, "Fn-commitCut(): " + e.toString() + ", thread id: " + Thread.currentThread().getId(), e);
                    }
                    if (isSuccess) {
                        isSuccess =
                                EditUtility.diffDevDelete(context, 
                                        file, progress, task);
                    } else {
                        Log.e(TAG, "diffDevCopy success: " + isSuccess);
                        // A failed copy keeps the item out of the MediaStore cleanup, since its
                        // source is still in place.
                        commitFiles.remove(file);
                    }
                }
                fileSizeMap.clear();
            } else {
                // The free space is not enough, cannot paste
                task.onUpateProgessBar(0, null, null,
                        EditUtility.INSUFFICIENT_MEMORY);
                // 空间满，故可不删除已复制文件
                return false;
            }
        } else {
            // On one device isSuccess starts true, and any failed rename or a cancellation turns
            // it false for the rest of the loop.
            isSuccess = true;
            for (File file : cutFiles) {
                if (task.isCancelled()) {
                    Log.e(TAG, "Commit cut cancelled; break for loop: " + file.getName() +
                            ", thread id: " + Thread.currentThread().getId());
                    isSuccess = false;
                    break;
                }
                File localFile = new File(newFile, file.getName());
                boolean isRenameSuccess = false;
                // A source that cannot be written is not renamed and counts as a failed cut.
                if (file.canWrite()) {
                    if (localFile.exists()) {
                        // Rename target folder
                        localFile = new File(autoGenerateName(localFile));
                    }
                    // Recorded before the rename and removed again below if the rename fails.
                    commitFiles.put(file, file.isDirectory());
                    boolean isLengthOk = (localFile.getName().getBytes(
                            Charset.defaultCharset()).length <= EditUtility.FILENAME_MAX_LENGTH);
                    if (isLengthOk) {
                        isRenameSuccess = file.renameTo(localFile);
                    }
                } else {
                    Log.e(TAG, "the same device, file[ " + file.getAbsolutePath() + 
                            " ] can write: " + file.canWrite());
                }
                if (isRenameSuccess) {
                    progress[0]++;
                    // E.g. the second of four items done gives 2 * 100 / 4 = 50 percent with
                    // "2/4".
                    task.onUpateProgessBar((progress[0] * OPERATION_COMPLETE_PERCENTAGE / progress[1]),
                            file.getName(),
                            Integer.toString(progress[0]) + '/' + Integer.toString(progress[1]),
                            EditUtility.OPERATION_SUCCESS);
                } else {
                    isSuccess = false;
                    commitFiles.remove(file);
                    Log.e(TAG, "Failed to cut: " + file.getName() +
                            ", thread id: " + Thread.currentThread().getId() + ", success: " + isRenameSuccess);
                    task.onUpateProgessBar((progress[0] * OPERATION_COMPLETE_PERCENTAGE / progress[1]),
                            file.getName(),
                            Integer.toString(progress[0]) + '/'
                                    + Integer.toString(progress[1]),
                            EditUtility.CUT_FAIL);
                }
            }
        }

        Uri baseUri = MediaStore.Files.getContentUri("external");
        // Nothing was moved, so no rows need removing.
        if (commitFiles.size() == 0) {
            return isSuccess;
        }
        // Builds a delete selection over the old paths. For a moved folder /sdcard/A and file
        // /sdcard/b.txt it reads "_data in ('/sdcard/A','/sdcard/b.txt') or _data like
        // '/sdcard/A/%'", and the like clause per folder also removes rows for everything inside
        // it. Entry order follows the HashMap.
        StringBuilder where = new StringBuilder(
                "_data in (");
        StringBuilder skipWhere = new StringBuilder();
        Iterator<Map.Entry<File, Boolean>> iterator = commitFiles
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<File, Boolean> file = iterator.next();
            File fileEntry = file.getKey();
            if (fileEntry != null) {
                String dataPath = fileEntry.getAbsolutePath();
                // Doubling a single quote keeps it inside the SQL string literal: "it's" becomes
                // "it''s".
                if (dataPath.contains("'")) {
                    dataPath = dataPath.replace("'", "''");
                }

                where.append("'");
                where.append(dataPath);
                where.append("'");
                if (iterator.hasNext()) {
                    where.append(",");
                } else {
                    where.append(")");
                }

                if (file.getValue()) {
                    skipWhere.append(" or _data like '");
                    skipWhere.append(dataPath);
                    skipWhere.append("/%'");
                }
            } else {
                if (!iterator.hasNext()) {
                    where.append(")");
                }
                break;
            }
        }

        where.append(skipWhere.toString());

        try {
            Log.d(TAG,
                    "commitCut, begin to delete, baseUri: "
                            + baseUri.toString() + ", selection: "
                            + where.toString());
            // A failed provider delete is only logged and does not change the move result. No rows
            // for the new locations are added here.
            int deletedNum = context.getContentResolver().delete(baseUri,
                    where.toString(), null);
            Log.d(TAG, "deletedNum: " + deletedNum);
        } catch (Exception e) {
            Log.e(TAG, "ContentResolver delete exception.", e);
        }

        return isSuccess;
    }

    /**
     * Deletes MediaStore rows for the given old paths with the same selection commitCut builds:
     * each path is listed in an IN clause, plus a "_data like 'path/%'" clause for each folder so
     * rows beneath it go too. It returns at once for an empty map, and provider errors are only
     * logged.
     */
    private static void updateMediaStore(Context context,
            Map<File, Boolean> commitFiles) {
        Uri baseUri = MediaStore.Files.getContentUri("external");
        if (commitFiles.size() == 0) {
            return;
        }
        StringBuilder paths = new StringBuilder("_data in (");
        StringBuilder selection = new StringBuilder();
        Iterator<Map.Entry<File, Boolean>> iterator =
                commitFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<File, Boolean> file = iterator.next();
            File fileEntry = file.getKey();
            if (fileEntry != null) {
                String dataPath = fileEntry.getAbsolutePath();
                if (dataPath.contains("'")) {
                    dataPath = dataPath.replace("'", "''");
                }

                paths.append("'");
                paths.append(dataPath);
                paths.append("'");
                if (iterator.hasNext()) {
                    paths.append(",");
                } else {
                    paths.append(")");
                }

                if (file.getValue()) {
                    selection.append(" or _data like '");
                    selection.append(dataPath);
                    selection.append("/%'");
                }
            } else {
                if (!iterator.hasNext()) {
                    paths.append(")");
                }
                break;
            }
        }

        paths.append(selection.toString());

        try {
            Log.d(TAG,
                    "updateMediaStore, begin to delete, baseUri: "
                            + baseUri.toString() + ", selection: "
                            + paths.toString());
            int deletedNum = context.getContentResolver().delete(baseUri,
                    paths.toString(), null);
            Log.d(TAG, "deletedNum: " + deletedNum);
        } catch (Exception e) {
            Log.e(TAG, "ContentResolver delete exception.", e);
        }
    }

    /**
     * Returns a string resource id. Only a staged cut does any work, through secretCommitCut. With
     * any other last operation the files are left alone and success is still returned, while an
     * empty clipboard gives the failure message.
     */
    public static int secretPaste(Context context, String newFile,
            SecretFileTask task) {
        Log.d(TAG, "secretPaste, thread id: " + Thread.currentThread().getId());
        Log.d(TAG, "targetDir: " + newFile);

        if (Clipboard.getInstance().getContents() != null) {
            List<File> cutFiles = Clipboard.getInstance().getContents();
            File destFile = new File(newFile);
            if (sLastOperation == EditUtility.CUT) {
                Log.d(TAG, "Paste previous cut files, " +
                        "thread id: " + Thread.currentThread().getId());
                boolean isSuccess = EditUtility.secretCommitCut(context, 
                        destFile, cutFiles, task);
                return isSuccess ? R.string.msg_encrypt_success
                        : R.string.msg_encrypt_fail;
            }
            return R.string.msg_encrypt_success;
        }

        return R.string.msg_encrypt_fail;
    }

    /**
     * Encryption move with no device comparison: each item is copied with diffDevCopy and then,
     * when isCopySuccess is true afterwards, deleted with diffDevDelete. isCopySuccess is
     * reassigned per item, so the result is the last item's outcome, forced to false when
     * cancelled. commitFiles drops an item when isCopySuccess is false after its copy. The
     * remaining items are reported through onFilesEncrypted with the total item count and then
     * used to clear old MediaStore rows, also after a cancel.
     */
    private static boolean secretCommitCut(Context context, File destFile,
            List<File> cutFiles, SecretFileTask task) {
        Log.d(TAG, "secretCommitCut.");
        boolean isSuccess = false;
        sShowProgressDialog = false;
        int[] progress = new int[2];
        progress[0] = 0;
        progress[1] = cutFiles.size();
        boolean isCopySuccess = false;
        boolean isCancelled = false;
        // Only show ProgressDialog for moving/cutting the first time
        if (!sShowProgressDialog) {
            task.onUpateProgessBar(0, null, null, EditUtility.SHOW_PROGRESS_DIALOG);
            sShowProgressDialog = true;
        }

        Map<File, Boolean> commitFiles = new HashMap<File, Boolean>();
        Map<File, Long> fileSizeMap = new HashMap<File, Long>();

        boolean canPaste = isSufficientMemory(task, destFile, cutFiles, fileSizeMap);
        Log.d(TAG, "can paste: " + canPaste);
        if (canPaste) {
            for (File file : cutFiles) {
                long[] fileSize = new long[2];
                fileSize[0] = 0;
                // isSufficientMemory filled the map for every item because it returned true.
                fileSize[1] = fileSizeMap.get(file);
                if (task.isCancelled()) {
                    Log.d(TAG, "Paste(cut) cancelled; " 
                            + "break for loop thread id: "
                            + Thread.currentThread().getId());
                    isCancelled = true;
                    break;
                }
                progress[0]++;
                try {
                    if (file.isDirectory()) {
                        commitFiles.put(file, true);
                    } else {
                        commitFiles.put(file, false);
                    }
                    
                    isCopySuccess = EditUtility.diffDevCopy(context, file, destFile, progress,
                            fileSize, task);
                } catch (IOException e) {
                    Log.e(TAG, "Fn-commitCut(): " + e.toString() + "thread id: "
                            + Thread.currentThread().getId(), e);
                }
                if (isCopySuccess) {
                    isCopySuccess = EditUtility.diffDevDelete(context, file, progress, task);
                } else {
                    commitFiles.remove(file);
                }
            }
            // A cancelled run is reported as a failure
            if (!isCancelled) {
                isSuccess = isCopySuccess;
            }
            fileSizeMap.clear();

            task.onFilesEncrypted(commitFiles.keySet(), progress[1]);
        } else {
            // The free space is not enough, cannot paste
            task.onUpateProgessBar(0, null, null, EditUtility.INSUFFICIENT_MEMORY);
            return false;
        }
        updateMediaStore(context, commitFiles);
        return isSuccess;
    }
    
    /**
     * Performs the deletion staged by the two-argument delete. Writable items go through
     * deleteFile. The returned list holds the items now gone: those deleted, plus built-in
     * resources and files that no longer exist, which are dropped without a message. Any other
     * unwritable item gets DELETE_DENY. Each item ends with a 100 percent report, cancellation
     * stops the loop and returns what was removed so far, and the caller's list is not changed.
     */
    public static List<FileInfo> delete(Context context,
            List<FileInfo> deleteFiles, FileTask task) {
        Log.d(TAG, "action delete.");
        List<FileInfo> removeFiles = new ArrayList<FileInfo>();
        task.onUpateProgessBar(0, null, null,
                EditUtility.SHOW_PROGRESS_DIALOG);
        int[] progress = new int[2];
        progress[0] = 0;
        progress[1] = deleteFiles.size();
        // Delete files recursively and update ProgressDialog
        for (int i = 0; i < deleteFiles.size(); i++) {
            if (deleteFiles.get(i)==null) {
                Log.e(TAG, "delete error:" + (deleteFiles.get(i)==null));
            } else {
                File file = new File(deleteFiles.get(i).filePath);

                if (file.canWrite()) {
                    if (task.isCancelled()) {
                        Log.e(TAG, "Delete cancelled; break for loop, thread id: "
                                + Thread.currentThread().getId());
                        break;
                    }
                    // progress[0] counts only items actually attempted: with five items of which
                    // the second is unwritable, the last one shows "4/5".
                    progress[0]++;
                    boolean isDelete =
                            deleteFile(context, file,
                                    progress, task);

                    if (isDelete) {
                        removeFiles.add(deleteFiles.get(i));
                        task.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE, file.getName(),
                                Integer.toString(progress[0]) + '/' 
                                        + Integer.toString(progress[1]),
                                EditUtility.OPERATION_SUCCESS);
                    } else {
                        Log.e(TAG, "Failed to delete: " + file.getName() + 
                                ", thread id: " + Thread.currentThread().getId() + 
                                ", reason aaa.");
                        task.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE,
                                file.getName(),
                                Integer.toString(progress[0]) + '/' 
                                        + Integer.toString(progress[1]),
                                EditUtility.DELETE_FAIL);
                    }
                } else {
                    if(isBuiltInResource(file.getAbsolutePath())) {
                        removeFiles.add(deleteFiles.get(i));
                        continue; // 不提示删除预置资源
                    }
                    if(!file.exists()) {
                        removeFiles.add(deleteFiles.get(i));
                        continue;
                    }
                    Log.e(TAG, "Failed to delete: " + file.getName() + 
                            ", thread id: " + Thread.currentThread().getId() + 
                            ", reason: file[" + file.getAbsolutePath() + 
                            "] canWrite " + file.canWrite());
                    task.onUpateProgessBar(OPERATION_COMPLETE_PERCENTAGE,
                            file.getName(),
                            Integer.toString(progress[0]) + '/' 
                                    + Integer.toString(progress[1]),
                            EditUtility.DELETE_DENY);
                }
            }

        }
        return removeFiles;
    }

    /**
     * Returns a string resource id, and resets sShowProgressDialog so commitCopy requests the
     * dialog once. A staged cut is committed only when the first item's parent differs, ignoring
     * case, from the target; otherwise nothing moves and copy_success is returned. A copy checks
     * space, then target writability, then copies each item.
     */
    public static int paste(Context context, String newFile,
            FileTask task) {
        Log.d(TAG, "Paste, targetDir: " + newFile +
                ", thread id: " + Thread.currentThread().getId());
        sShowProgressDialog = false;
        if (Clipboard.getInstance().getContents() == null) {
            Log.e(TAG, "Clipboard.getContents() == null.");
            return EditUtility.sLastOperation == EditUtility.CUT ?
                    R.string.cut_fail : R.string.copy_fail;
        } else {
            List<File> cutFiles = Clipboard.getInstance().getContents();
            File destFile = new File(newFile);
            if (sLastOperation == EditUtility.CUT) {
                Log.d(TAG, "Paste previous cut files, thread id: " +
                        Thread.currentThread().getId());
                String parent = cutFiles.get(0).getParent();
                Log.d(TAG, "parent: " + parent);
                if (parent != null && !parent.equalsIgnoreCase(newFile)) {
                    boolean isSuccess = EditUtility.commitCut(context, destFile, cutFiles, task);
                    return isSuccess ? R.string.cut_success : R.string.cut_fail;
                }
            } else {
                LogUtil.d(TAG, "Paste previous copied files" +
                        ", thread id: " + Thread.currentThread().getId());
                long[] fileSize = new long[2];
                fileSize[0] = 0;
                int[] progress = new int[2];
                progress[0] = 0;
                progress[1] = cutFiles.size();
                Map<File, Long> fileSizeMap = new HashMap<File, Long>();
                // The space check runs, and may show the waiting dialog, before the writability
                // test below.
                boolean canPaste = isSufficientMemory(task, destFile, cutFiles, fileSizeMap);
                Log.d(TAG, "if has free space, canPaste: " + canPaste);
                boolean canDestCopy = destFile.canWrite(); // 目标文件夹是否可写，可写为true
                if (!canDestCopy) {
                    Log.e(TAG, "paste(): no permission to write to target, target canWrite: "
                                    + canDestCopy);
                    task.onUpateProgessBar(0, null, null, EditUtility.PASTE_FAIL);
                    return R.string.paste_fail;
                } else if (canPaste) {
                    ArrayList<File> srcFileList = new ArrayList<File>();
                    ArrayList<File> targetDirList = new ArrayList<File>();

                    for (File file : cutFiles) {
                        // Both queues are re-seeded with one pair per top-level item because
                        // commitCopy empties them as it walks. fileSize restarts as well, so the
                        // bar runs 0 to 100 for each item.
                        srcFileList.clear();
                        srcFileList.add(file);
                        targetDirList.clear();
                        targetDirList.add(destFile);
                        fileSize[0] = 0;
                        fileSize[1] = fileSizeMap.get(file);
                        LogUtil.d(TAG, "Paste total file size: " + fileSize[1] +
                                "thread id: " + Thread.currentThread().getId());

                        if (task.isCancelled()) {
                            Log.d(TAG, "Paste cancelled; break for loop"
                                    + ", thread id: " + Thread.currentThread().getId());
                            break;
                        }
                        progress[0]++;

                        try {
                            String fileName = file.getName();
                            EditUtility.commitCopy(context, srcFileList, targetDirList,
                                    progress, fileSize, fileName, task);
                        } catch (Exception e) {
                            Log.e(TAG, "Fn-paste(): " + e.toString() + 
                                    ", thread id: " + Thread.currentThread().getId(), e);
                        }
                    }
                    fileSizeMap.clear();
                    srcFileList.clear();
                    targetDirList.clear();
                    if (task.isCancelled()) {
                        return R.string.copy_fail;
                    }
                } else {
                    Log.e(TAG, "insufficient memory.");
                    task.onUpateProgessBar(0, null, null,
                            EditUtility.INSUFFICIENT_MEMORY);
                    return R.string.copy_fail;
                }
            }
        }
        return R.string.copy_success;
    }
    
    /**
     * Adds to a caller-supplied pair: [0] counts folders, rootdir included, and [1] counts
     * everything else. A root holding a, sub/ and sub/b gives [0] = 2 and [1] = 2. A folder that
     * cannot be listed counts as one folder with nothing inside. The array needs two slots, and
     * the diffDevDelete callers start both at zero.
     */
    public static void countDirFiles(File rootdir, int[] filesCounter) {
        if (rootdir.isDirectory()) {
            filesCounter[0] += 1;
            File[] listFiles = rootdir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    EditUtility.countDirFiles(file, filesCounter);
                }
            }
        } else {
            filesCounter[1] += 1;
        }
    }

    /**
     * Finds one MIME type for several files in folderPath; when DRM is enabled, DRM content is
     * first resolved to its original type through drmClient. The first null or "unknown..." type,
     * or the first type that differs from the one before, gives "application/unknown". So a.jpg
     * and b.jpg give "image/jpeg", a.jpg and b.png give "application/unknown", and an empty list
     * returns null.
     */
    public static String getShareMultipleMimeType(Context context,
            DrmManagerClient drmClient, String folderPath,
            List<String> fileNameList) {
        String destMimeType = null;
        String prefMimeType = null;
        for (String fileName : fileNameList) {
            destMimeType = EditUtility.getMimeTypeForFile(context, 
                    new File(folderPath + "/" + fileName));
            LogUtil.d(TAG, "Get multiple files mimetype: " + destMimeType);
            if ("true".equals(
                    SystemProperties.get("drm.service.enabled", "false"))) {
                if (destMimeType
                        .equalsIgnoreCase("application/vnd.oma.drm.content")) {
                    destMimeType = 
                            drmClient.getOriginalMimeType(folderPath + "/" + fileName);
                }
            }
            if (destMimeType == null || (destMimeType.startsWith("unknown"))
                    || (prefMimeType != null && !prefMimeType.equals(destMimeType))) {
                destMimeType = "application/unknown";
                break;
            }
            prefMimeType = destMimeType;
        }
        LogUtil.d(TAG, "Multiple files' mimetype is "
                + destMimeType);
        return destMimeType;

    }

    /**
     * Returns the public external storage folder for the given type name, or an empty string if
     * the lookup throws; isBuiltInResource ignores empty results.
     */
    private static String getBuiltInResourceDir(String type) {
        String result = "";
        try {
            result = Environment
                    .getExternalStoragePublicDirectory(type)
                    .getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "getBuiltInResourceDir, type: " + type + ", dir: "
                + result);
        return result;
    }

    /** Builds a free "name(n)" path next to a conflicting file or folder. */
    public static String autoGenerateName(File srcFile) {
        LogUtil.d(TAG, "autoGenerateName, conflictFile: " +
                srcFile.getAbsolutePath());
        // The parent's listing is read once. A missing parent or a failed listing leaves files
        // null, and then only the conflicting name's own suffix counts.
        String currentPath = srcFile.getParent();
        String name = srcFile.getName();
        File[] files = null;
        if (currentPath != null) {
            File parentFile = new File(currentPath);
            files = parentFile.listFiles();
        }
        int currentSeq = 0;
        // For a folder the whole name is the base. If it already ends in "(digits)", the suffix is
        // stripped and its number becomes the start; every sibling named base + "(digits)",
        // compared ignoring case, raises the number to the largest seen, and one is added. So
        // "Photos" beside "Photos(1)" and "photos(3)" gives "Photos(4)", and "Photos(2)" beside
        // "Photos(5)" gives "Photos(6)".
        if (srcFile.isDirectory()) {
            int left = name.lastIndexOf("(");

            if (name.endsWith(")") && left != -1) {
                String number = name.substring(left + 1, name.length() - 1);
                if (number.matches("[0-9]+")) {
                    LogUtil.d(TAG, "Conflict folder name already contains (): "
                            + name
                            + "thread id: " + Thread.currentThread().getId());
                    currentSeq = EditUtility.findSuffixNumber(name, 0);
                    name = name.substring(0, left);
                }
            }
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(")")) {
                        int leftIndex = fileName.lastIndexOf("(");
                        if (leftIndex != -1
                                && fileName.substring(0, leftIndex)
                                        .equalsIgnoreCase(name)) {
                            String seq = fileName.substring(leftIndex + 1,
                                    fileName.length() - 1);
                            if (seq.matches("[0-9]+")) {
                                LogUtil.d(TAG, "File name contains () match: "
                                        + fileName + "thread id: "
                                        + Thread.currentThread().getId());
                                currentSeq =
                                        EditUtility.findSuffixNumber(fileName,
                                                currentSeq);
                            }
                        }
                    }
                }
            }
            currentSeq += 1;
            return currentPath + "/" + name + "("
                    + Integer.toString(currentSeq) + ")";
        } else {
            // For a file, the extension from the last dot, dot included, is kept aside and the
            // number goes before it. Siblings that end in ")" + extension, whose text before their
            // last "(" equals the base ignoring case and with digits between, raise the number.
            // "report.txt" beside "report(1).txt" and "Report(4).txt" gives "report(5).txt", and
            // "notes" with no siblings gives "notes(1)".
            String startName;
            String extName;
            int extIndex = name.lastIndexOf(".");
            if (extIndex != -1) {
                extName = name.substring(extIndex);
            } else {
                extIndex = name.length();
                extName = "";
            }
            startName = name.substring(0, extIndex);

            if (startName.endsWith(")")) {
                int startIndex = startName.lastIndexOf("(");
                String number;
                if (startIndex != -1) {
                    number = startName.substring(startIndex + 1,
                            startName.length() - 1);
                    if (number.matches("[0-9]+")) {
                        LogUtil.d(TAG,
                                "Conflict file name already contains (): "
                                        + name
                                        + "thread id: "
                                        + Thread.currentThread().getId());
                        currentSeq = EditUtility.findSuffixNumber(name, currentSeq);
                    }
                }
            }
            // When the name contains "(", the base stops at its last one, so "report(2).txt" gets
            // the base "report" and, from the check above, the start number 2.
            int leftIndex = name.lastIndexOf("(");
            if (leftIndex == -1) {
                startName = name.substring(0, extIndex);
            } else {
                startName = name.substring(0, leftIndex);
            }

            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(")" + extName)) {
                        leftIndex = fileName.lastIndexOf("(");
                        int rightIndex = fileName.lastIndexOf(")");
                        if (leftIndex != -1
                                && fileName.substring(0, leftIndex)
                                        .equalsIgnoreCase(startName)) {
                            String seq = fileName.substring(leftIndex + 1, rightIndex);
                            if (seq.matches("[0-9]+")) {
                                LogUtil.d(TAG, "file name contains () match: " +
                                        fileName + "thread id: "
                                        + Thread.currentThread().getId());
                                currentSeq = EditUtility.findSuffixNumber(fileName,
                                                        currentSeq);
                            }
                        }
                    }
                }
            }
            currentSeq += 1;
            return currentPath + "/" + startName + "("
                    + Integer.toString(currentSeq) + ")" + extName;
        }
    }

    // 获取文件后缀
    public static String getFileExtension(String fileName) {
        String ext = null;
        int sepPos = fileName.lastIndexOf('.');
        if (sepPos >= 0 && sepPos < fileName.length() - 1) {
            ext = fileName.substring(sepPos + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Parses the text between the last "(" and the last ")" and returns the larger of that number
     * and seq: ("x(7)", 3) gives 7 and ("x(2)", 5) gives 5. Non-numeric text falls back to seq,
     * and so does a digit run too large for an int, such as "x(99999999999)".
     */
    private static int findSuffixNumber(String fileName, int seq) {
        LogUtil.d(TAG, "findSuffixNumber.");
        String numberStr =
                fileName.substring(fileName.lastIndexOf("(") + 1, fileName
                        .lastIndexOf(")"));
        try {
            int currentSeq = Integer.parseInt(numberStr);
            if (currentSeq > seq) {
                return currentSeq;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "Fn-findSuffixNumber(): " + e.toString()); 
        }
        return seq;
    }

    /**
     * Batches media-scan requests over one MediaScannerConnection. scanPath scans at once when
     * connected; otherwise it queues the path and starts a single connection attempt guarded by
     * mConnecting, and onMediaScannerConnected flushes the queue. mScanningFileNumber counts
     * requests not yet reported back by onScanCompleted, and waitForScanningCompleted polls it
     * with a timeout. Every method except waitForScanningCompleted is synchronized on the client.
     */
    public static final class ScannerClient implements
            MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection mScannerConnection;
        ArrayList<String> mPaths = new ArrayList<String>();
        boolean mConnecting = false;
        private int mScanningFileNumber = 0;
        private long mScanFilesWatingTimeStart = 0;

        public ScannerClient(Context context) {
            // Only creates the connection; nothing is scanned until connect or scanPath is called.
            mScannerConnection = new MediaScannerConnection(context, this);
        }

        /**
         * A second call while an attempt is pending does nothing, so connect is not requested
         * twice before onMediaScannerConnected or disconnect clears the flag.
         */
        public synchronized void connect() {
            if (mScannerConnection.isConnected()) {

                return;
            } else {
                if (!mConnecting) {
                    mConnecting = true;
                    mScannerConnection.connect();
                }
            }
        }

        /**
         * Forgets the queued paths and the outstanding count, so a later waitForScanningCompleted
         * returns true at once.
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
            Log.i(TAG, "onMediaScannerConnected(), thread id: " +
                    Thread.currentThread().getId());
            mConnecting = false;
            if (!mPaths.isEmpty()) {
                for (String path : mPaths) {
                    mScannerConnection.scanFile(path, null);
                }
                mPaths.clear();
            }
        }

        @Override
        public synchronized void onScanCompleted(String path, Uri uri) {
            Log.i(TAG, "onScanCompleted(), thread id: " +
                    Thread.currentThread().getId());
            Log.i(TAG, "uri: " + uri);
            // Each completed scan balances one scanPath increment.
            mScanningFileNumber--;
        }

        public synchronized void scanPath(String path) {
            Log.i(TAG, "scanPath() thread id: " +
                    Thread.currentThread().getId() + ", path: " + path);
            mScanningFileNumber++;
            // Reset on every request, so the three-second limit in waitForScanningCompleted counts
            // from the latest scanPath call.
            mScanFilesWatingTimeStart = System.currentTimeMillis();
            if (mScannerConnection.isConnected()) {
                mScannerConnection.scanFile(path, null);
            } else {
                mPaths.add(path);
                connect();
            }
        }

        /**
         * One poll step, meant to be called in a loop. It returns true when no scans are
         * outstanding or 3000 ms have passed since the last scanPath; otherwise it sleeps 300 ms
         * and returns false.
         */
        public boolean waitForScanningCompleted() {
            Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
            Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);
            if (mScanningFileNumber == 0) {
                return true;
            }

            if (System.currentTimeMillis() - mScanFilesWatingTimeStart >= 3000) {
                Log.i(TAG,
                        "Query MediaStore waiting overtime: "
                                + (System.currentTimeMillis() - mScanFilesWatingTimeStart));
                return true;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
