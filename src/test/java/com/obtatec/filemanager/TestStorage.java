package com.obtatec.filemanager;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.obtatec.filemanager.storage.DefaultStorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Mounts the device's external storage as the primary (internal) volume, as a phone reports it. */
public final class TestStorage {
    private TestStorage() {
    }

    /**
     * The primary volume's root; DefaultStorageManager knows it once this returns, and the app
     * holds the storage and phone permissions it asks for at start.
     */
    public static File mountPrimary() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // 4 GB, half of it free (blocks of 4 KB)
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(new StorageVolume("emulated;0", root, root,
                "Internal storage", true, false, true, false, false, 0L, UserHandle.of(0), null,
                null, Environment.MEDIA_MOUNTED));
        DefaultStorageManager.getInstance().updateMountPointList(context);
        // The manager outlives a test: wait until it reports this test's volume.
        for (int i = 0; i < 100 && !root.getPath().equals(
                DefaultStorageManager.getInstance().getStorageMountPath(DefaultStorageManager.TYPE_INTERNAL)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return root;
    }

    /** Adds a mounted SD card (a removable volume of block device 179) at dir. */
    public static File mountSdCard(File dir) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        dir.mkdirs();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storageManager).addStorageVolume(new StorageVolume("public:179,1", dir, dir,
                "SD card", false, true, false, false, false, 0L, UserHandle.of(0), null,
                "ABCD-1234", Environment.MEDIA_MOUNTED));
        DefaultStorageManager.getInstance().updateMountPointList(context);
        for (int i = 0; i < 100 && !dir.getPath().equals(
                DefaultStorageManager.getInstance().getStorageMountPath(DefaultStorageManager.TYPE_SDCARD)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return dir;
    }
}
