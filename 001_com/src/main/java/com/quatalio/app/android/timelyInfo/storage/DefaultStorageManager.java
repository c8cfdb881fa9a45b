/*
 * Keeps a table of the device's storage volumes (internal, SD card, USB), each a StorageItem keyed
 * by its TYPE_ constant, and derives from the mounted ones a list of parent "root" paths. A
 * refresh runs in StorageAsyncTask. doInBackground builds a fresh map from StorageManager, using
 * getStorageVolumes on SDK 24 and above, or the description-based volume list plus a VolumeInfo
 * scan below that. onPostExecute swaps that map into mMountPointMap, rebuilds mRootPathList, calls
 * the optional USB listener and sends a refresh broadcast. mStorageManager is only set through
 * updateMountPointList, so that must run before registerUsbEventListener or
 * unregisterUsbEventListener.
 */
package com.quatalio.app.android.timelyInfo.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single instance is created eagerly and reached through getInstance; the constructor is
 * private.
 */
public class DefaultStorageManager {
    private static final String TAG = "FileManager_DefaultStorageManager";

    // 内部存储
    public static final int TYPE_INTERNAL = 1;
    /**
     * The STR_ labels are stored as the name of the StorageItem built for the matching TYPE_
     * value.
     */
    public static final String STR_INTERNAL = "internalStorage";
    // sdcard
    public static final int TYPE_SDCARD = 2;
    public static final String STR_SDCARD = "sdCard";
    // usb
    public static final int TYPE_USB = 3;
    public static final String STR_USB = "UsbStorage";
    // other storage
    public static final int TYPE_OTHER = 0;
    public static final String STR_OTHER = "otherStorage";
    // default value.
    public static final int STATE_DEFAULT_VALUE = -1;
    /**
     * Only STATE_MOUNTED counts as mounted in every query below; items in any other state stay in
     * the map but are filtered out.
     */
    public static final int STATE_MOUNTED = 2;
    public static final int STATE_UNMOUNTED = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_MOUNTED_READ_ONLY = 3;
    public static final int STATE_FORMATTING = 4;
    public static final int STATE_EJECTING = 5;
    public static final int STATE_UNMOUNTABLE = 6;
    public static final int STATE_REMOVED = 7;
    public static final int STATE_BAD_REMOVAL = 8;
    /**
     * Compared with the raw getVolumeState string so that volumes reported as absent are skipped
     * before classification.
     */
    private static final String NOT_PRESENT = "not_present";

    private static DefaultStorageManager sInstance = new DefaultStorageManager();
    /**
     * Keyed by TYPE_ constant, so it holds at most one item per storage type. All reads go through
     * synchronized methods, matching the synchronized swap in updateMountPointMap.
     */
    private Map<Integer /** type of storage */, StorageItem> mMountPointMap;
    /**
     * Holds the parent directory of each mounted storage path. It is rebuilt after every refresh
     * and read under mLock.
     */
    private List<String> mRootPathList;
    /**
     * Static and fetched lazily by initStorageManager; it stays null if that was never called or
     * failed.
     */
    private static StorageManager mStorageManager = null;
    /**
     * Caches the last value computed by getROOT_PATH and keeps it even if the root list later
     * empties.
     */
    private String ROOT_PATH;
    private Object mLock = new Object();

    /**
     * Only one listener is kept; each registerUsbEventListener call replaces it, and onPostExecute
     * calls it after every refresh.
     */
    private onUsbStateChangedListener mUsbStateChangedListener;

    /**
     * Only the mounted, removed and bad-removal cases start a refresh. The raw VolumeInfo state is
     * passed through unchanged, and it reaches the listener as the task's state value.
     */
    private final StorageEventListener mUsbEventListener = new StorageEventListener() {
        @Override
        public void onVolumeStateChanged(VolumeInfo volumeInfo, int oldState, int newState) {
            Log.d(TAG, "onVolumeStateChanged, volumeInfo: " + volumeInfo.toString());

            int state = volumeInfo.getState();
            Log.d(TAG, "state: " + state);

            switch (volumeInfo.getState()) {
                case 2: // mounted
                case 7: // removed
                case 8: // bad_removal
                    updateMountPointList(AmigoFileManagerApp.getInstance(), state);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The concurrent collections let the main thread and worker threads read them without
     * ConcurrentModificationException.
     */
    private DefaultStorageManager() {
        mMountPointMap = new ConcurrentHashMap<Integer, StorageItem>();
        mRootPathList = new CopyOnWriteArrayList<String>();
    }

    // for test or debug.
    private void dumpRootPath() {
        synchronized (mLock) {
            Iterator<String> iter = mRootPathList.iterator();
            while (iter.hasNext()) {
                Log.d(TAG, "root path item: " + iter.next().toString());
            }
        }
    }

    private synchronized void dumpStorage() {
        Iterator<Map.Entry<Integer, StorageItem>> iter = mMountPointMap.entrySet().iterator();
        while (iter.hasNext()) {
            Log.d(TAG, "mount itm: " + iter.next().getValue().toString());
        }
    }

    public static DefaultStorageManager getInstance() {
        return sInstance;
    }

    /**
     * Each refresh passes a fresh map, so an existing SD entry here means an earlier volume in the
     * same pass was also classed as SD card. The later volume overwrites its path and state. The
     * state goes through switchState, so an unknown string becomes STATE_DEFAULT_VALUE.
     */
    private void initExternal(StorageVolume volume, Map<Integer, StorageItem> mountPointMap) {
        StorageItem item = mountPointMap.get(TYPE_SDCARD);

        if (item == null) {
            item = new StorageItem(TYPE_SDCARD, STR_SDCARD, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
            mountPointMap.put(TYPE_SDCARD, item);
        } else {
            item.update(TYPE_SDCARD, STR_SDCARD, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Works like initExternal but for the TYPE_INTERNAL slot; the last matching volume in a pass
     * wins.
     */
    private void initInternal(StorageVolume volume, Map<Integer, StorageItem> mountPointMap) {
        StorageItem item = mountPointMap.get(TYPE_INTERNAL);

        if (item == null) {
            item = new StorageItem(TYPE_INTERNAL, STR_INTERNAL, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
            mountPointMap.put(TYPE_INTERNAL, item);
        } else {
            item.update(TYPE_INTERNAL, STR_INTERNAL, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Only the first successful call fetches the service. An exception is logged and leaves the
     * field null.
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

    private void initUsb(StorageVolume volume, Map<Integer, StorageItem> mountPointMap) {
        StorageItem item = mountPointMap.get(TYPE_USB);

        if (item == null) {
            item = new StorageItem(TYPE_USB, STR_USB, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
            mountPointMap.put(TYPE_USB, item);
        } else {
            item.update(TYPE_USB, STR_USB, volume.getPath(), switchState(mStorageManager.getVolumeState(volume.getPath())));
        }
    }

    /**
     * Spaces are removed from the description, and it then only needs to contain the external
     * resource string, unlike the exact matches used for internal and USB.
     */
    private boolean isExternalStorage(Context context, StorageVolume volume) {
        String desc = volume.getDescription(context);
        if (TextUtils.isEmpty(desc)) {
            return false;
        }
        desc = desc.replaceAll(" ", "");
        if (desc.contains(context.getString(R.string.description_external))) {
            return true;
        }
        return false;
    }

    /**
     * Requires the description to equal one of two resource strings exactly.
     */
    private boolean isInternalStorage(Context context, StorageVolume volume) {
        if (context.getString(R.string.description_internal).equals(volume.getDescription(context)) || context.getString(R.string.description_storage_internal).equals(volume.getDescription(context))) {
            return true;
        }
        return false;
    }

    /**
     * The disk id must split on ':' into exactly two parts, the second starting with "8,". For
     * example, "disk:8,0" gives ["disk", "8,0"] and matches, while "disk:179,0" or an id without
     * ':' does not.
     */
    private boolean isUsbOtg(VolumeInfo volume) {
        String diskId = volume.getDiskId();

        Log.d(TAG, "diskId: " + diskId);

        if (diskId != null) {
            String[] diskIds = diskId.split(":");
            if (diskIds != null && diskIds.length == 2 && diskIds[1].startsWith("8,")) {
                Log.d(TAG, "this is a usb otg");

                return true;
            }
        }

        return false;
    }

    private boolean isUsbStorage(Context context, StorageVolume volume) {
        if (context.getString(R.string.description_usbotg).equals(volume.getDescription(context)) || context.getString(R.string.description_storage_usb).equals(volume.getDescription(context))) {
            return true;
        }
        return false;
    }

    /**
     * Used below SDK 24. Each present volume is tested as internal, then external, then USB, and
     * the first match wins. A volume matching none is ignored. An empty or null list leaves the
     * map empty.
     */
    private void updateMountList(Context context, Map<Integer, StorageItem> mountPointMap) {
        StorageVolume[] vols = mStorageManager.getVolumeList();

        if (vols == null || vols.length <= 0) {
            Log.e(TAG, "initMountList, storage vol list == null or length <= 0.");
            return;
        }
        for (int i = 0; i < vols.length; i++) {
            StorageVolume vol = vols[i];

            // The raw state string is checked here before switchState turns it into a code.
            if (NOT_PRESENT.equals(mStorageManager.getVolumeState(vol.getPath()))) {
                Log.d(TAG, "path: " + vol.getPath() + " state is not_present");
                continue;
            }

            Log.d(TAG, "storage desc: " + vol.getDescription(context));

            if (isInternalStorage(context, vol)) {
                initInternal(vol, mountPointMap);
                continue;
            }

            if (isExternalStorage(context, vol)) {
                initExternal(vol, mountPointMap);
                continue;
            }

            if (isUsbStorage(context, vol)) {
                initUsb(vol, mountPointMap);
                continue;
            }
        }
    }

    /**
     * clear and putAll run under the instance monitor, so the synchronized getters never see the
     * emptied in-between map.
     */
    private synchronized void updateMountPointMap(Map<Integer, StorageItem> mountPointMap) {
        mMountPointMap.clear();
        mMountPointMap.putAll(mountPointMap);
    }

    /**
     * When nothing is mounted the method returns early and the previous root paths are kept. For
     * "/storage/emulated/0", the last segment is "0" at index 18, and the substring up to index 17
     * gives "/storage/emulated".
     */
    private void updateRootPathList() {
        if (getStorageMountedCount() <= 0) {
            return;
        }

        synchronized (mLock) {
            mRootPathList.clear();
            List<StorageItem> mSL = getMountedStorageList();
            List<String> pathList = new ArrayList<String>();
            for (StorageItem si : mSL) {
                String[] pathP = si.getPath().split("/");
                String end = pathP[pathP.length - 1];
                pathList.add(si.getPath().substring(0, si.getPath().indexOf(end) - 1));
            }
            mRootPathList.addAll(pathList);
        }
    }

    /**
     * Used on SDK 24 and above. A primary volume is internal; otherwise the id's second
     * ':'-separated part starting with "179," means SD card and "8," means USB. The first test
     * that matches decides.
     */
    private void updateStorageVolumes(Map<Integer, StorageItem> mountPointMap) {
        for (StorageVolume vol : mStorageManager.getStorageVolumes()) {
            Log.d(TAG, "storage volume, id: " + vol.getId() + ", mStorageId: " + vol.getStorageId() + ", path: " + vol.getPath() + ", mPrimary: " + vol.isPrimary() + ", mEmulated: " + vol.isEmulated() + ", mFsUuid: " + vol.getUuid() + ", state: " + vol.getState());

            if (isInternalStorage(vol)) {
                initInternal(vol, mountPointMap);
                continue;
            }

            if (isExternalStorage(vol)) {
                initExternal(vol, mountPointMap);
                continue;
            }

            if (isUsbStorage(vol)) {
                initUsb(vol, mountPointMap);
                continue;
            }
        }
    }

    /**
     * Runs after updateMountList, so a VolumeInfo that passes isUsbOtg overwrites any
     * description-based USB entry. An exception is logged and ends the scan, but entries already
     * written stay.
     */
    private void updateUsbOtg(Map<Integer, StorageItem> mountPointMap) {
        int sdkVersion = Build.VERSION.SDK_INT;

        Log.d(TAG, "updateUsbOtg, sdk version: " + sdkVersion);

        if (sdkVersion >= 23) {
            try {
                List<VolumeInfo> fols = mStorageManager.getVolumes();

                if (fols == null) {
                    Log.e(TAG, "fols == null.");
                    return;
                }

                for (VolumeInfo vi : fols) {
                    if (isUsbOtg(vi)) {
                        initUsb(vi, mountPointMap);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateUsbOtg exception.", e);
            }
        }
    }

    /**
     * Order follows the map's iteration order; use getMountedStorageArrayOnSort for a fixed order.
     */
    public File[] getMountedStorageArray() {
        List<StorageItem> siList = getMountedStorageList();
        File[] createdFileList = new File[siList.size()];
        for (int i = 0; i < createdFileList.length; i++) {
            createdFileList[i] = new File(siList.get(i).getPath());
        }
        return createdFileList;
    }

    /**
     * Builds the array in the order internal, SD card, USB, and skips a type whose path is empty.
     * Each lookup takes the lock separately, so a refresh landing between calls can mix old and
     * new state.
     */
    public File[] getMountedStorageArrayOnSort() {
        List<File> mMountedStorageList = new ArrayList<File>();

        if (isStorageMounted(TYPE_INTERNAL)) {
            // add internal storage in mounted storage list.
            String internalPath = getStorageMountPath(TYPE_INTERNAL);
            if (TextUtils.isEmpty(internalPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, internalPath is empty.");
            } else {
                File internalFile = new File(internalPath);
                mMountedStorageList.add(internalFile);
            }
        }

        if (isStorageMounted(TYPE_SDCARD)) {
            // add sdcard storage in mounted storage list.
            String sdCardPath = getStorageMountPath(TYPE_SDCARD);
            if (TextUtils.isEmpty(sdCardPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, sdCardPath is empty.");
            } else {
                File sdcardFile = new File(sdCardPath);
                mMountedStorageList.add(sdcardFile);
            }
        }

        if (isStorageMounted(TYPE_USB)) {
            // add usb otg storage in mounted storage list.
            String usbPath = getStorageMountPath(TYPE_USB);
            if (TextUtils.isEmpty(usbPath)) {
                Log.e(TAG, "getMountedStorageArrayOnSort, usbPath is empty.");
            } else {
                File usbFile = new File(usbPath);
                mMountedStorageList.add(usbFile);
            }
        }

        return mMountedStorageList.toArray(new File[0]);
    }

    /**
     * Returns a new list, so callers can change it without touching the map.
     */
    public synchronized List<StorageItem> getMountedStorageList() {
        List<StorageItem> mountedList = new ArrayList<StorageItem>();
        Iterator<Map.Entry<Integer, StorageItem>> iter = mMountPointMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Integer, StorageItem> entry = iter.next();
            StorageItem item = entry.getValue();
            if (item.getState() == STATE_MOUNTED) {
                mountedList.add(item);
            }
        }
        return mountedList;
    }

    /**
     * Same filter as getMountedStorageList but in the fixed order internal, SD card, USB.
     */
    public synchronized List<StorageItem> getMountedStorageListOnSort() {
        List<StorageItem> siList = new ArrayList<StorageItem>();

        StorageItem siTmp = mMountPointMap.get(TYPE_INTERNAL);
        if (siTmp != null && siTmp.getState() == STATE_MOUNTED) {
            siList.add(siTmp);
        }

        siTmp = mMountPointMap.get(TYPE_SDCARD);
        if (siTmp != null && siTmp.getState() == STATE_MOUNTED) {
            siList.add(siTmp);
        }

        siTmp = mMountPointMap.get(TYPE_USB);
        if (siTmp != null && siTmp.getState() == STATE_MOUNTED) {
            siList.add(siTmp);
        }

        return siList;
    }

    /**
     * Each root path is split on '/', and "/" plus its first segment is stored, so the last root
     * in the list wins. For example, "/storage/emulated" gives ["", "storage", "emulated"] and
     * then "/storage". On an exception "/storage" is returned without updating the field.
     */
    public String getROOT_PATH() {
        synchronized (mLock) {
            try {
                String last = null;
                for (String rPath : mRootPathList) {
                    last = rPath;
                    String[] test = last.split("/");
                    if (test != null && test.length > 0) {
                        ROOT_PATH = "/" + test[1];
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "isRootPath exception.", e);
                return "/storage";
            }
        }

        // If no root was ever computed, "/storage" is stored and returned.
        if (ROOT_PATH == null) {
            ROOT_PATH = "/storage";
        }
        return ROOT_PATH;
    }

    /**
     * Returns the length of the first root that is a plain string prefix of rPath, or 1 when none
     * is. For example, "/storage/emulated/0/DCIM" with root "/storage/emulated" gives 17.
     */
    public int getRootPathLength(String rPath) {
        Log.d(TAG, "getRootLength, path: " + rPath);
        synchronized (mLock) {
            for (String mRoot : mRootPathList) {
                if (rPath.startsWith(mRoot)) {
                    return mRoot.length();
                }
            }
        }

        return 1;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later refreshes.
     */
    public List<String> getRootPathList() {
        return mRootPathList;
    }

    /**
     * Copies every item whatever its state into a new list.
     */
    public synchronized List<StorageItem> getStorageList() {
        List<StorageItem> storageList = new ArrayList<StorageItem>();
        Iterator<StorageItem> iter = mMountPointMap.values().iterator();

        while (iter.hasNext()) {
            StorageItem item = iter.next();
            if (item != null) {
                storageList.add(item);
            } else {
                Log.e(TAG, "getStorageList, StorageItem is null.");
            }
        }

        return storageList;
    }

    /**
     * Returns null when the type has no entry; otherwise it returns a new String built from the
     * stored path.
     */
    public synchronized String getStorageMountPath(int storageType) {
        String path = null;

        try {
            if (mMountPointMap.get(storageType) != null) {
                path = new String(mMountPointMap.get(storageType).getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "getStorageMountPath exception for type: " + storageType, e);
        }
        return path;
    }

    /**
     * getStorageMountedCount: Counts only the items in STATE_MOUNTED.
     */
    public synchronized int getStorageMountedCount() {
        int count = 0;
        Iterator<StorageItem> iter = mMountPointMap.values().iterator();
        while (iter.hasNext()) {
            StorageItem item = iter.next();
            if (item.getState() == STATE_MOUNTED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs an exact match with a stored root; a subpath of a root returns false.
     */
    public boolean isRootPath(String rg) {
        LogUtil.d(TAG, "isRootPath, path: " + rg);

        synchronized (mLock) {
            for (String mRoot : mRootPathList) {
                if (mRoot.equals(rg)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares paths exactly and ignores state, so an unmounted item still counts.
     */
    public synchronized boolean isStorage(String path) {
        Iterator<StorageItem> iter = mMountPointMap.values().iterator();
        while (iter.hasNext()) {
            StorageItem item = iter.next();
            if (item.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False both when the type has no entry and when its state is anything but STATE_MOUNTED.
     */
    public synchronized boolean isStorageMounted(int mountPoint) {
        if (mMountPointMap.get(mountPoint) != null) {
            if (mMountPointMap.get(mountPoint).getState() == STATE_MOUNTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs an exact path match with a stored item that is also in STATE_MOUNTED.
     */
    public boolean isStorageMounted(String path) {
        Log.d(TAG, "isStorageMounted, path: " + path);
        List<StorageItem> mStorageList = getStorageList();
        Iterator<StorageItem> iter = mStorageList.iterator();
        while (iter.hasNext()) {
            StorageItem si = iter.next();
            if (si.getPath().equals(path)) {
                if (si.getState() == STATE_MOUNTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * mStorageManager must already be set by updateMountPointList, and the new listener replaces
     * any earlier one.
     */
    public void registerUsbEventListener(onUsbStateChangedListener listener) {
        mUsbStateChangedListener = listener;
        mStorageManager.registerListener(mUsbEventListener);
    }

    /**
     * Accepts both Environment media state strings and some Intent action names. Any other string,
     * including null and "not_present", gives STATE_DEFAULT_VALUE.
     */
    public int switchState(String state) {
        Log.d(TAG, "switch state: " + state);

        if (Environment.MEDIA_UNMOUNTED.equals(state) || Intent.ACTION_MEDIA_UNMOUNTED.equals(state)) {
            return STATE_UNMOUNTED;
        } else if (Environment.MEDIA_CHECKING.equals(state)) {
            return STATE_CHECKING;
        } else if (Environment.MEDIA_MOUNTED.equals(state) || Intent.ACTION_MEDIA_MOUNTED.equals(state)) {
            return STATE_MOUNTED;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return STATE_MOUNTED_READ_ONLY;
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(state)) {
            return STATE_UNMOUNTABLE;
        } else if (Environment.MEDIA_REMOVED.equals(state) || Intent.ACTION_MEDIA_EJECT.equals(state)) {
            return STATE_REMOVED;
        } else if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
            return STATE_BAD_REMOVAL;
        } else {
            return STATE_DEFAULT_VALUE;
        }
    }

    /**
     * Maps the codes back to Environment strings; STATE_DEFAULT_VALUE and codes without a branch
     * give null.
     */
    public String switchStateToString(int state) {
        Log.d(TAG, "switchStateToString, state: " + state);

        if (state == STATE_UNMOUNTED) {
            return Environment.MEDIA_UNMOUNTED;
        } else if (state == STATE_CHECKING) {
            return Environment.MEDIA_CHECKING;
        } else if (state == STATE_MOUNTED) {
            return Environment.MEDIA_MOUNTED;
        } else if (state == STATE_MOUNTED_READ_ONLY) {
            return Environment.MEDIA_MOUNTED_READ_ONLY;
        } else if (state == STATE_UNMOUNTABLE) {
            return Environment.MEDIA_UNMOUNTABLE;
        } else if (state == STATE_REMOVED) {
            return Environment.MEDIA_REMOVED;
        } else if (state == STATE_BAD_REMOVAL) {
            return Environment.MEDIA_BAD_REMOVAL;
        } else {
            return null;
        }
    }

    public void unregisterUsbEventListener() {
        if (mUsbEventListener != null) {
            mStorageManager.unregisterListener(mUsbEventListener);
        }
    }

    /**
     * Refresh that is not tied to a volume event, so the listener receives STATE_DEFAULT_VALUE.
     */
    public void updateMountPointList(Context context) {
        updateMountPointList(context, STATE_DEFAULT_VALUE);
    }

    /**
     * context and state are saved in doInBackground so that onPostExecute can use them on the main
     * thread.
     */
    private class StorageAsyncTask extends AsyncTask<Object, Integer, Map<Integer, StorageItem>> {
        private Context context;

        private int state = STATE_DEFAULT_VALUE;

        @Override
        protected Map<Integer, StorageItem> doInBackground(Object... params) {
            Log.d(TAG, "doInBackground.");

            context = (Context) params[0];
            // Callers must pass the Context first and the Integer state second.
            state = (Integer) params[1];

            // Built from scratch each time, so a volume that has gone away simply has no entry
            // afterwards.
            Map<Integer, StorageItem> newMap = new HashMap<Integer, StorageItem>();

            int sdkVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "doInBackground, sdk version: " + sdkVersion);

            // An exception stops classification partway, and the partial map is still returned and
            // installed.
            try {
                // 7.0 & above
                if (sdkVersion >= 24) {
                    updateStorageVolumes(newMap);
                }
                // below 7.0
                else {
                    updateMountList(context, newMap);
                    updateUsbOtg(newMap);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return newMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, StorageItem> result) {
            Log.d(TAG, "onPostExecute.");
            // The map must be installed first, because updateRootPathList reads the mounted items
            // from it.
            updateMountPointMap(result);
            dumpStorage();
            updateRootPathList();
            dumpRootPath();

            if (mUsbStateChangedListener != null) {
                mUsbStateChangedListener.onUsbStateChanged(state);
            }

            if (context != null) {
                Intent intent = new Intent("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH", Uri.parse("file://"));
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * The primary volume is treated as internal storage.
     */
    private boolean isInternalStorage(StorageVolume volume) {
        return volume.isPrimary();
    }

    /**
     * Matches when the second ':'-separated part of the volume id starts with "8,".
     */
    private boolean isUsbStorage(StorageVolume volume) {
        String id = volume.getId();
        String[] ids = id.split(":");
        return ids[1].startsWith("8,");
    }

    /**
     * 刷新mount point列表，新工作线程完成。
     */
    public void updateMountPointList(Context context, int state) {
        // Sets the StorageManager before the task uses it. With the thread-pool executor,
        // refreshes can overlap, and the result from whichever finishes last stays installed.
        initStorageManager(context);

        /** update mount list. */
        new StorageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, state);
    }

    /**
     * Same as the int version, but the state string is first converted with switchState.
     */
    public void updateMountPointList(Context context, String state) {
        initStorageManager(context);

        /** update mount list. */
        new StorageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, switchState(state));
    }

    /**
     * Callback run on the main thread after each refresh, with the state that started it.
     */
    public interface onUsbStateChangedListener {
        public void onUsbStateChanged(int state);
    }

    /**
     * Skips a volume with no path. It stores VolumeInfo's own integer state without switchState,
     * so the item counts as mounted only when that integer equals STATE_MOUNTED (2).
     */
    private void initUsb(VolumeInfo volume, Map<Integer, StorageItem> mountPointMap) {
        if (volume == null || volume.getPath() == null) {
            Log.e(TAG, "volume == null || volume.getPath() == null.");
            return;
        }

        StorageItem item = mountPointMap.get(TYPE_USB);

        if (item == null) {
            item = new StorageItem(TYPE_USB, STR_USB, volume.getPath().getAbsolutePath(), volume.getState());
            mountPointMap.put(TYPE_USB, item);
        } else {
            item.update(TYPE_USB, STR_USB, volume.getPath().getAbsolutePath(), volume.getState());
        }
    }

    /**
     * Matches when the second ':'-separated part of the volume id starts with "179,".
     */
    private boolean isExternalStorage(StorageVolume volume) {
        String id = volume.getId();
        String[] ids = id.split(":");
        return ids[1].startsWith("179,");
    }
}
