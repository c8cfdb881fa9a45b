/*
 * Keeps a process-wide table of storage volumes (internal, SD card, USB) with their mount paths
 * and states, rebuilt in the background and read synchronously by the rest of the app. Each
 * updateMountPointList call starts a StorageAsyncTask that builds a fresh map on a worker thread
 * from the platform StorageManager. On API 24 and up it classifies volumes by id; below that it
 * classifies them by description text and then runs a VolumeInfo disk-id pass for USB. On the main
 * thread the task swaps that map into mMountPointMap, derives parent directories of mounted
 * volumes into mRootPathList, notifies the one registered listener and broadcasts a refresh
 * intent. The static StorageManager is set by the first update call, so listener registration
 * depends on an update having been started first.
 */
package com.obtatec.filemanager.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Eager singleton: sInstance is built when the class loads and the constructor is private, so all
 * callers share one map and one root path list.
 */
public class DefaultStorageManager {
    private static final String TAG = "FileManager_DefaultStorageManager";

    /**
     * Matched against getVolumeState in updateMountList; a volume reporting this state is skipped
     * before classification.
     */
    private static final String NOT_PRESENT = "not_present";

    /**
     * These type codes are the keys of mMountPointMap, so each type holds at most one StorageItem;
     * a second volume of the same type updates that entry in place.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_INTERNAL = 1;
    public static final int TYPE_SDCARD = 2;
    public static final int TYPE_USB = 3;

    /**
     * Label stored as the name of each StorageItem, paired one-to-one with the TYPE_ code of the
     * same kind.
     */
    public static final String STR_OTHER = "otherStorage";
    public static final String STR_INTERNAL = "internalStorage";
    public static final String STR_SDCARD = "sdCard";
    public static final String STR_USB = "UsbStorage";

    private static DefaultStorageManager sInstance = new DefaultStorageManager();

    /**
     * switchState maps platform state strings onto these codes, and the VolumeInfo listener and
     * initUsb(VolumeInfo) compare or store VolumeInfo integer states against them directly; query
     * methods treat only STATE_MOUNTED as usable.
     */
    public static final int STATE_UNMOUNTED = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_MOUNTED = 2;
    public static final int STATE_MOUNTED_READ_ONLY = 3;
    public static final int STATE_FORMATTING = 4;
    public static final int STATE_EJECTING = 5;
    public static final int STATE_UNMOUNTABLE = 6;
    public static final int STATE_REMOVED = 7;
    public static final int STATE_BAD_REMOVAL = 8;
    public static final int STATE_DEFAULT_VALUE = -1;


    /**
     * Cache for getROOT_PATH; each call recomputes it from mRootPathList, and it keeps its
     * previous value when that list is empty.
     */
    private String ROOT_PATH;
    /**
     * Static and lazily set by initStorageManager; it stays null until an update runs, and every
     * query of the platform goes through it.
     */
    private static StorageManager mStorageManager = null;
    /**
     * Guards iteration over mRootPathList; this is a different monitor from the one the
     * synchronized methods use for mMountPointMap, so the two structures are locked independently.
     */
    private Object mLock = new Object();
    /**
     * Only one listener is held; a later registerUsbEventListener call replaces the earlier one.
     */
    private onUsbStateChangedListener mUsbStateChangedListener;

    private DefaultStorageManager() {
    }

    public interface onUsbStateChangedListener {
        /**
         * Receives the state that triggered the refresh, or STATE_DEFAULT_VALUE when the refresh
         * was started without one.
         */
        void onUsbStateChanged(final int volumeState);
    }

    private void dumpRootPath() {
       synchronized (mLock) {
           for (String rootPathItem : mRootPathList) {
               Log.d(TAG, "root path item: " + rootPathItem.toString());
           }
       }
    }

    private synchronized void dumpStorage() {
        for (Map.Entry<Integer, StorageItem> curMountPointMap : mMountPointMap
                .entrySet()) {
            StorageItem storageItem = curMountPointMap.getValue();
            Log.d(TAG, "mount itm: " + storageItem.toString());
        }
    }

    /**
     * Creates the SD card entry or overwrites the existing object's fields; the state is the
     * getVolumeState string run through switchState, so an unrecognised string is stored as
     * STATE_DEFAULT_VALUE and the card counts as not mounted.
     */
    private void initExternal(StorageVolume volume,
                              Map<Integer, StorageItem> mountPointMap) {
        StorageItem storageItem = mountPointMap.get(TYPE_SDCARD);
        if (storageItem == null) {
            mountPointMap.put(
                    TYPE_SDCARD,
                    new StorageItem(
                            TYPE_SDCARD,
                            STR_SDCARD,
                            volume.getPath(),
                            switchState(mStorageManager.getVolumeState(volume
                                    .getPath()))));
        } else {
            storageItem.update(
                    TYPE_SDCARD,
                    STR_SDCARD,
                    volume.getPath(),
                    switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Same insert-or-update pattern as initExternal, keyed by TYPE_INTERNAL.
     */
    private void initInternal(StorageVolume volume,
                              Map<Integer, StorageItem> mountPointMap) {
        StorageItem storageItem = mountPointMap.get(TYPE_INTERNAL);
        if (storageItem == null) {
            mountPointMap.put(
                    TYPE_INTERNAL,
                    new StorageItem(
                            TYPE_INTERNAL,
                            STR_INTERNAL,
                            volume.getPath(),
                            switchState(mStorageManager.getVolumeState(volume
                                    .getPath()))));
        } else {
            storageItem.update(
                    TYPE_INTERNAL,
                    STR_INTERNAL,
                    volume.getPath(),
                    switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Only the first call that gets a service sets the field; if getSystemService throws, the
     * error is logged and the field stays null.
     */
    private void initStorageManager(Context context) {
        try {
            if (mStorageManager == null) {
                mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            }
        } catch (Exception e) {
            Log.e(TAG, "init storage manager exception.", e);
        }
    }

    /**
     * Same insert-or-update pattern, keyed by TYPE_USB, for a StorageVolume found by description
     * or id.
     */
    private void initUsb(StorageVolume volume,
                         Map<Integer, StorageItem> mountPointMap) {
        StorageItem storageItem = mountPointMap.get(TYPE_USB);
        if (storageItem == null) {
            mountPointMap.put(
                    TYPE_USB,
                    new StorageItem(
                            TYPE_USB,
                            STR_USB,
                            volume.getPath(),
                            switchState(mStorageManager.getVolumeState(volume
                                    .getPath()))));
        } else {
            storageItem.update(
                    TYPE_USB,
                    STR_USB,
                    volume.getPath(),
                    switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Spaces are removed from the description before the substring test, so a description "A B" is
     * tested as "AB"; a null or empty description returns false.
     */
    private boolean isExternalStorage(Context context, StorageVolume volume) {
        String desc = volume.getDescription(context);
        if (TextUtils.isEmpty(desc)) {
            return false;
        }

        if (desc.replaceAll(" ", "").contains(
                context.getString(R.string.description_external))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires an exact match against either of two resource strings, with no space stripping,
     * unlike isExternalStorage.
     */
    private boolean isInternalStorage(Context context, StorageVolume volume) {
        return context.getString(R.string.description_internal).equals(
                volume.getDescription(context))
                || context.getString(R.string.description_storage_internal)
                .equals(volume.getDescription(context));
    }

    /**
     * True only when the disk id splits on ':' into exactly two parts and the second begins with
     * "8,"; for example "disk:8,0" gives ["disk", "8,0"] and matches, while a null id or an id
     * without a colon returns false.
     */
    private boolean isUsbOtg(VolumeInfo volume) {
        final String diskId = volume.getDiskId();
        Log.d(TAG, "diskId: " + diskId);
        if (diskId != null) {
            final String result[] = diskId.split(":");
            if (result != null && result.length == 2 && result[1].startsWith("8,")) {
                Log.d(TAG, "this is a usb otg");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Exact match against either of two USB description resources.
     */
    private boolean isUsbStorage(Context context, StorageVolume volume) {
        return context.getString(R.string.description_usbotg).equals(
                volume.getDescription(context))
                || context.getString(R.string.description_storage_usb).equals(
                volume.getDescription(context));
    }

    /**
     * Classification path before API 24: walks getVolumeList and tests internal, then external,
     * then USB, so a description matching more than one test lands in the first. A null or empty
     * volume list leaves mountPointMap untouched.
     */
    private void updateMountList(Context context,
                                 Map<Integer, StorageItem> mountPointMap) {

        StorageVolume mStorageVolume[] = mStorageManager.getVolumeList();
        if (mStorageVolume == null || mStorageVolume.length <= 0) {
            Log.e(TAG, "initMountList, storage vol list == null or length <= 0.");
            return;
        }

        for (int i = 0; i < mStorageVolume.length; i++) {
            StorageVolume volume = mStorageVolume[i];
            if (NOT_PRESENT.equals(mStorageManager.getVolumeState(volume.getPath()))) {
                Log.d(TAG, "path: " + volume.getPath() + " state is not_present");
                continue;
            } else {
                Log.d(TAG, "storage desc: " + volume.getDescription(context));
            }
            if (isInternalStorage(context, volume)) {
                initInternal(volume, mountPointMap);
            } else if (isExternalStorage(context, volume)) {
                initExternal(volume, mountPointMap);
            } else if (isUsbStorage(context, volume)) {
                initUsb(volume, mountPointMap);
            }
        }
    }


    /**
     * Clear and putAll run under the instance monitor, so the other synchronized readers never see
     * a half-filled map; a volume absent from the new map drops out instead of showing as
     * unmounted.
     */
    private synchronized void updateMountPointMap(
            Map<Integer, StorageItem> mountPointMap) {
        mMountPointMap.clear();
        mMountPointMap.putAll(mountPointMap);
    }

    /**
     * Does nothing when no volume is mounted, which leaves the previous root paths in place.
     * Otherwise each mounted path loses its last segment: "/storage/emulated/0" has last segment
     * "0" at index 18, giving "/storage/emulated". The cut is taken at the first occurrence of the
     * segment's text, and two volumes with the same parent add that parent twice.
     */
    private void updateRootPathList() {

        if (getStorageMountedCount() <= 0) {
            return;
        }

        synchronized (mLock) {
            mRootPathList.clear();

            List<StorageItem> storageItems = getMountedStorageList();
            List<String> rootPaths = new ArrayList<String>();
            for (StorageItem storageItem : storageItems) {
                final String[] splitStr = storageItem.getPath().split("/");
                final String lastString = splitStr[splitStr.length - 1];

                // root path is the mount path without its last segment
                rootPaths.add(storageItem.getPath().substring(0,
                        storageItem.getPath().indexOf(lastString) - 1));
            }
            mRootPathList.addAll(rootPaths);
        }

    }

    /**
     * Returns the single instance created at class load.
     */
    public static DefaultStorageManager getInstance() {
        return sInstance;
    }

    /**
     * Replaced wholesale by updateMountPointMap after each background scan; readers in this class
     * access it inside synchronized methods.
     */
    private Map<Integer, StorageItem> mMountPointMap = new ConcurrentHashMap<Integer, StorageItem>();
    /**
     * Platform callback that starts a fresh scan; it uses the application instance as the context,
     * so the resulting refresh broadcast is sent from the application context.
     */
    private final StorageEventListener mUsbEventListener = new StorageEventListener() {
        @Override
        public void onVolumeStateChanged(VolumeInfo volumeInfo,
                                         int oldState, int newState) {
            Log.d(TAG, "onVolumeStateChanged, volumeInfo: " + volumeInfo.toString());

            final int state = volumeInfo.getState();
            Log.d(TAG, "state: " + state);

            // Only mounted, removed and bad-removal states trigger a rescan; intermediate states
            // such as checking or ejecting are ignored.
            switch (volumeInfo.getState()) {
                case STATE_MOUNTED:
                case STATE_REMOVED:
                case STATE_BAD_REMOVAL:
                updateMountPointList(AmigoFileManagerApp.getInstance(), state);
                break;
                default: break;
            }

        }
    };

    /**
     * Copy-on-write list returned live by getRootPathList, so callers iterating it are not
     * disturbed when updateRootPathList clears and refills it.
     */
    private List<String> mRootPathList = new CopyOnWriteArrayList<String>();

    /**
     * Expects params[0] to be a Context and params[1] a boxed int; the state is not used in the
     * scan and is only passed through to the listener in onPostExecute.
     */
    private class StorageAsyncTask extends
            AsyncTask<Object, Integer, Map<Integer, StorageItem>> {
        private Context context;
        private int state = -1;

        @Override
        protected Map<Integer, StorageItem> doInBackground(Object... params) {
            Log.d(TAG, "doInBackground.");
            context = (Context) params[0];
            // The unboxing cast needs an Integer; any other type throws before the try block, so
            // no map is produced.
            state = (int) params[1];

            Map<Integer, StorageItem> mountPointMap = new HashMap<Integer, StorageItem>();
            int mSdkVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "doInBackground, sdk version: " + mSdkVersion);

            // Any exception is logged and the partly filled map is still returned and applied, so
            // a failure mid-scan yields a smaller table rather than an unchanged one.
            try {
                // From API 24 the id-based StorageVolume checks are used; earlier versions fall
                // back to descriptions plus the VolumeInfo disk-id pass.
                if (mSdkVersion >= 24) {
                    // 7.0的处理方案
                    updateStorageVolumes(mountPointMap);
                } else {
                    // 7.0以前的逻辑处理
                    updateMountList(context, mountPointMap);
                    // 处理一下usb otg
                    updateUsbOtg(mountPointMap);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return mountPointMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, StorageItem> result) {
            Log.d(TAG, "onPostExecute.");
            // Order matters: the map is swapped in first because updateRootPathList reads mounted
            // items from it, and the listener and broadcast follow so receivers see both updated.
            updateMountPointMap(result);
            dumpStorage();
            updateRootPathList();
            dumpRootPath();

            if (mUsbStateChangedListener != null) {
                mUsbStateChangedListener.onUsbStateChanged(state);
            }
            if (context != null) {
                // Because the intent carries a file: Uri, a receiver's filter needs a matching
                // data scheme as well as this action.
                context.sendBroadcast(new Intent("com.obtatec.filemanager.ACTION_REFRESH", Uri.parse("file://")));
            }
        }
    }

    /**
     * On API 24 and up, the primary volume is the one classified as internal.
     */
    private boolean isInternalStorage(StorageVolume volume) {
        return volume.isPrimary();
    }

    private boolean isExternalStorage(StorageVolume volume) {
        // Tests the part of the id after the colon; an id with no colon throws, which ends the
        // whole scan in doInBackground's catch.
        return volume.getId().split(":")[1].startsWith("179,");
    }

    private boolean isUsbStorage(StorageVolume volume) {
        // Same id test as isExternalStorage, with the "8," prefix.
        return volume.getId().split(":")[1].startsWith("8,");
    }

    /**
     * Order follows the map's iteration order; use getMountedStorageArrayOnSort for a fixed order.
     */
    public File[] getMountedStorageArray() {
        List<StorageItem> mountedStorageList = getMountedStorageList();
        final int size = mountedStorageList.size();
        File[] fileArray = new File[size];
        for (int i = 0; i < size; i++) {
            fileArray[i] = new File(mountedStorageList.get(i).getPath());
        }
        return fileArray;
    }

    /**
     * Builds the array in the fixed order internal, SD card, USB, skipping mounted entries whose
     * path is empty or null; each lookup takes the lock separately, so the checks can straddle an
     * update.
     */
    public File[] getMountedStorageArrayOnSort() {
        List<File> fileList = new ArrayList<File>();

        if (isStorageMounted(TYPE_INTERNAL)) {
            String internalPath = getStorageMountPath(TYPE_INTERNAL);
            if (TextUtils.isEmpty(internalPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, internalPath is empty.");
            } else {
                fileList.add(new File(internalPath));
            }
        }

        if (isStorageMounted(TYPE_SDCARD)) {
            String sdCardPath = getStorageMountPath(TYPE_SDCARD);
            if (TextUtils.isEmpty(sdCardPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, sdCardPath is empty.");
            } else {
                fileList.add(new File(sdCardPath));
            }
        }

        if (isStorageMounted(TYPE_USB)) {
            String usbPath = getStorageMountPath(TYPE_USB);
            if (TextUtils.isEmpty(usbPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, usbPath is empty.");
            } else {
                fileList.add(new File(usbPath));
            }
        }

        return fileList.toArray(new File[0]);
    }

    /**
     * Returns a new list, but the StorageItem objects are the shared ones that initX methods
     * update in place.
     */
    public synchronized List<StorageItem> getMountedStorageList() {
        List<StorageItem> list = new ArrayList<StorageItem>();
        for (StorageItem curMountPointMap : mMountPointMap.values()) {
            if (curMountPointMap.getState() == STATE_MOUNTED) {
                list.add(curMountPointMap);
            }
        }

        return list;
    }

    /**
     * Same filter as getMountedStorageList, but in the fixed order internal, SD card, USB.
     */
    public synchronized List<StorageItem> getMountedStorageListOnSort() {
        List<StorageItem> list = new ArrayList<StorageItem>();

        StorageItem internal = mMountPointMap.get(TYPE_INTERNAL);
        if (internal != null && internal.getState() == STATE_MOUNTED) {
            list.add(internal);
        }

        StorageItem sdCard = mMountPointMap.get(TYPE_SDCARD);
        if (sdCard != null && sdCard.getState() == STATE_MOUNTED) {
            list.add(sdCard);
        }

        StorageItem otg = mMountPointMap.get(TYPE_USB);
        if (otg != null && otg.getState() == STATE_MOUNTED) {
            list.add(otg);
        }

        return list;
    }

    /**
     * Takes the first path segment of each root path, and the last entry wins; "/storage/emulated"
     * splits to ["", "storage", "emulated"] and gives "/storage". An exception such as a
     * single-segment split returns "/storage" without caching, and an empty list with no earlier
     * value also yields "/storage".
     */
    public String getROOT_PATH() {
        try {

            synchronized (mLock) {
                for (String rootPathItem : mRootPathList) {
                    final String[] simpleRandomPath = rootPathItem.split("/");
                    if (simpleRandomPath != null && simpleRandomPath.length > 0) {
                        ROOT_PATH = "/" + simpleRandomPath[1];
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isRootPath exception.", e);
            return "/storage";
        }

        if (ROOT_PATH == null) {
            ROOT_PATH = "/storage";
        }
        return ROOT_PATH;
    }

    /**
     * Returns the length of the first root path that is a string prefix of currentPath, else 1;
     * for "/storage/emulated/0/DCIM" with root "/storage/emulated" it returns 17. A null
     * currentPath throws as soon as a root path is checked.
     */
    public int getRootPathLength(String currentPath) {
        Log.d(TAG, "getRootLength, path: " + currentPath);

        synchronized (mLock) {
            for (String rootPathItem : mRootPathList) {
                if (currentPath.startsWith(rootPathItem)) {
                    return rootPathItem.length();
                }
            }
            return 1;
        }
    }

    /**
     * Returns the live list, not a copy, so later updates show through.
     */
    public List<String> getRootPathList() {
        return mRootPathList;
    }

    /**
     * Includes entries in any state; null values are logged and skipped.
     */
    public synchronized List<StorageItem> getStorageList() {
        List<StorageItem> list = new ArrayList<StorageItem>();
        for (StorageItem curMountPointMap : mMountPointMap.values()) {
            if (curMountPointMap != null) {
                list.add(curMountPointMap);
            } else {
                Log.e(TAG, "getStorageList, StorageItem is null.");
            }
        }

        return list;
    }

    public synchronized String getStorageMountPath(int type) {
        String path = null;
        try {
            if (mMountPointMap.get(type) != null) {
                // A null result means no volume of that type is in the current map; a non-null
                // path is returned whatever the entry's state is.
                path = new String(mMountPointMap.get(type).getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "getStorageMountPath exception for type: " + type, e);
        }

        return path;
    }

    public synchronized boolean isStorageMounted(int type) {

        // Both lookups run under the instance monitor, so the entry cannot be swapped out between
        // the null check and the state read.
        return mMountPointMap.get(type) != null
                && mMountPointMap.get(type).getState() == DefaultStorageManager.STATE_MOUNTED;
    }

    /**
     * updateRootPathList uses this count to decide whether to rebuild root paths.
     */
    public synchronized int getStorageMountedCount() {
        int count = 0;
        for (StorageItem curMountPointMap : mMountPointMap.values()) {
            if (curMountPointMap.getState() == STATE_MOUNTED) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Exact path match against any known volume, mounted or not.
     */
    public synchronized boolean isStorage(String path) {
        for (StorageItem curMountPointMap : mMountPointMap.values()) {
            if (curMountPointMap.getPath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact string match only; a path with a trailing slash does not match.
     */
    public boolean isRootPath(String currentPath) {

        LogUtil.d(TAG, "isRootPath, path: " + currentPath);
        synchronized (mLock) {
            for (String rootPathItem : mRootPathList) {
                if (rootPathItem.equals(currentPath)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Works on a snapshot from getStorageList, so it is true only for an exact path match whose
     * state was STATE_MOUNTED at the snapshot.
     */
    public boolean isStorageMounted(String path) {
        Log.d(TAG, "isStorageMounted, path: " + path);
        List<StorageItem> list = getStorageList();
        for (StorageItem storageItem : list) {
            if (storageItem.getPath().equals(path)) {
                if (storageItem.getState() == STATE_MOUNTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dereferences the static StorageManager, so updateMountPointList must have been called
     * earlier with a context that yielded the service.
     */
    public void registerUsbEventListener(onUsbStateChangedListener listener) {
        mUsbStateChangedListener = listener;
        mStorageManager.registerListener(mUsbEventListener);
    }

    /**
     * Accepts both platform state strings and media intent action names, for example
     * Intent.ACTION_MEDIA_MOUNTED gives STATE_MOUNTED; null or any other string gives
     * STATE_DEFAULT_VALUE, and STATE_FORMATTING and STATE_EJECTING are never returned.
     */
    public int switchState(String state) {
        Log.d(TAG, "switch state: " + state);

        if ("unmounted".equals(state) || Intent.ACTION_MEDIA_UNMOUNTED.equals(state)) {
            return STATE_UNMOUNTED;
        } else if ("checking".equals(state)) {
            return STATE_CHECKING;
        } else if ("mounted".equals(state) || Intent.ACTION_MEDIA_MOUNTED.equals(state)) {
            return STATE_MOUNTED;
        } else if ("mounted_ro".equals(state)) {
            return STATE_MOUNTED_READ_ONLY;
        } else if ("unmountable".equals(state)) {
            return STATE_UNMOUNTABLE;
        } else if ("removed".equals(state) || Intent.ACTION_MEDIA_EJECT.equals(state)) {
            return STATE_REMOVED;
        } else if ("bad_removal".equals(state)) {
            return STATE_BAD_REMOVAL;
        }

        return STATE_DEFAULT_VALUE;
    }

    /**
     * Inverse of switchState's plain-string cases; STATE_FORMATTING, STATE_EJECTING and
     * STATE_DEFAULT_VALUE return null.
     */
    public String switchStateToString(int state) {
        Log.d(TAG, "switchStateToString, state: " + state);

        if (state == STATE_UNMOUNTED) {
            return "unmounted";
        } else if (state == STATE_CHECKING) {
            return "checking";
        } else if (state == STATE_MOUNTED) {
            return "mounted";
        } else if (state == STATE_MOUNTED_READ_ONLY) {
            return "mounted_ro";
        } else if (state == STATE_UNMOUNTABLE) {
            return "unmountable";
        } else if (state == STATE_REMOVED) {
            return "removed";
        } else if (state == STATE_BAD_REMOVAL) {
            return "bad_removal";
        }

        return null;
    }

    /**
     * Like registration, this needs the StorageManager to have been set by an earlier update.
     */
    public void unregisterUsbEventListener() {
        if (mUsbEventListener != null) {
            mStorageManager.unregisterListener(mUsbEventListener);
        }
    }

    /**
     * Refresh without a triggering state; the listener receives STATE_DEFAULT_VALUE.
     */
    public void updateMountPointList(Context context) {
        updateMountPointList(context, STATE_DEFAULT_VALUE);
    }

    /**
     * Each call starts its own task on the shared thread pool, so overlapping scans can finish out
     * of order and the last onPostExecute to run sets the table.
     */
    public void updateMountPointList(Context context, int state) {
        initStorageManager(context);
        new StorageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, state);
    }

    /**
     * The string is mapped by switchState before the task starts, so an unknown string reaches the
     * listener as STATE_DEFAULT_VALUE.
     */
    public void updateMountPointList(Context context, String state) {
        initStorageManager(context);
        new StorageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context,
                switchState(state));
    }

    /**
     * Tests internal, then SD card, then USB, and the first match takes the volume; volumes
     * matching none are left out, so they drop out of the table.
     */
    private void updateStorageVolumes(Map<Integer, StorageItem> mountPointMap) {
        List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
        for (StorageVolume storageVolume : volumes) {
            Log.d(TAG, "storage volume, " + "id: " + storageVolume.getId() + ", mStorageUuid: " +
                    storageVolume.getStorageUuid() + ", path: " + storageVolume.getPath() +
                    ", mPrimary: " + storageVolume.isPrimary() + ", mEmulated: " +
                    storageVolume.isEmulated() + ", mFsUuid: " + storageVolume.getUuid() +
                    ", state: " + storageVolume.getState());

            if (isInternalStorage(storageVolume)) {
                initInternal(storageVolume, mountPointMap);
                continue;
            }

            if (isExternalStorage(storageVolume)) {
                initExternal(storageVolume, mountPointMap);
                continue;
            }

            if (isUsbStorage(storageVolume)) {
                initUsb(storageVolume, mountPointMap);
                continue;
            }
        }
    }

    /**
     * Runs after updateMountList on API 23, so a disk found here updates the USB entry in place
     * and its values replace any USB volume matched by description.
     */
    private void updateUsbOtg(Map<Integer, StorageItem> mountPointMap) {
        final int mSdkVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "updateUsbOtg, sdk version: " + mSdkVersion);

        if (mSdkVersion >= 23) {

            try {
                List<VolumeInfo> fols = mStorageManager.getVolumes();
                if (fols == null) {
                    Log.e(TAG, "fols == null.");
                } else {
                    for (VolumeInfo volume : fols) {
                        if (isUsbOtg(volume)) {
                            initUsb(volume, mountPointMap);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateUsbOtg exception.", e);
            }
        }
    }

    /**
     * Stores the VolumeInfo integer state unconverted, unlike the StorageVolume overload that goes
     * through switchState; a volume with no path is skipped.
     */
    private void initUsb(VolumeInfo volume, Map<Integer, StorageItem> mountPointMap) {
        if (volume == null || volume.getPath() == null) {
            Log.e(TAG, "volume == null || volume.getPath() == null.");
            return;
        }

        StorageItem storageItem = mountPointMap.get(TYPE_USB);
        if (storageItem == null) {
            final StorageItem item = new StorageItem(
                    TYPE_USB, STR_USB,
                    volume.getPath().getAbsolutePath(), volume.getState());
            mountPointMap.put(TYPE_USB, item);
        } else {
            storageItem.update(TYPE_USB, STR_USB, volume.getPath().getAbsolutePath(), volume.getState());
        }
    }

}
