package com.obtatec.filemanager;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.core.content.FileProvider;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.server.FileManagerServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Mounts the device's external storage as the primary (internal) volume, as a phone reports it. */
public final class TestStorage {
    private TestStorage() {
    }

    /**
     * FileProvider keeps the roots (external storage, files, cache) it found for each authority for
     * the process, while each test has its own: a test that hands out a content URI (an install, a
     * share) forgets them, so that the next test finds its own anew.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The primary volume's root; DefaultStorageManager knows it once this returns, the app
     * holds the storage and phone permissions it asks for at start, and its server addresses point
     * at a stand-in server on loopback (the launcher asks the config server at start).
     */
    public static File mountPrimary() throws InterruptedException {
        // The app's start-up thread scans the volumes too: it ends first, so that its scan cannot
        // come in after this one.
        FileManagerScreen.settle();
        try {
            System.setProperty("filemanager.server", new FileManagerServer(60).url());
            // ToastUtil drops a message that repeats within 2 s, and its state outlives a test's
            // application: each test starts with no toast shown.
            for (String name : new String[] {"sToast", "sOldMsg"}) {
                Field field = ToastUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            forgetFileProviderRoots();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        awaitMount(root, DefaultStorageManager.TYPE_INTERNAL);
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
        awaitMount(dir, DefaultStorageManager.TYPE_SDCARD);
        return dir;
    }

    /** Runs the main looper until DefaultStorageManager reports dir as the volume of type (at most 30 s). */
    private static void awaitMount(File dir, int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!dir.getPath().equals(DefaultStorageManager.getInstance().getStorageMountPath(type))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("storage manager never reported " + dir);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
