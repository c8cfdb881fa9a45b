package com.obtatec.filemanager.apk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtatec.filemanager.FileManagerScreen;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.task.UninstallAsyncTask;
import com.obtatec.filemanager.apk.vo.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The installed apps screen lists the apps the package manager holds, the user's apps apart, and uninstalls them. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {

    /** The app's start-up thread (its storage scan posts to the main thread) ends within the test. */
    @After
    public void letTheAppStartUp() throws InterruptedException {
        FileManagerScreen.settle();
    }

    private static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsTheUsersInstalledApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        install("org.example.notes", "Notes", false);
        install("org.example.camera", "Camera", false);
        // U+4E44 is a Han character that the pinyin table gives no reading
        install("org.example.game", "\u4e44Game", false);
        install("org.example.settings", "Settings", true);

        ActivityController<InstalledAppActivity> controller =
                Robolectric.buildActivity(InstalledAppActivity.class).setup();
        InstalledAppActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.apk_external_listview);
        List<String> labels = new ArrayList<String>();
        long deadline = System.currentTimeMillis() + 30000;
        while (!labels.containsAll(Arrays.asList("Notes", "Camera", "\u4e44Game")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            labels.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // The list may end with a spacer row that has no item
                if (adapter.getItem(i) instanceof AppInfo) {
                    labels.add(((AppInfo) adapter.getItem(i)).getLabel());
                }
            }
        }
        assertTrue(labels.toString(), labels.contains("Notes"));
        assertTrue(labels.toString(), labels.contains("Camera"));
        assertTrue(labels.toString(), labels.contains("\u4e44Game"));
        // System apps are not among the user's apps
        assertFalse(labels.toString(), labels.contains("Settings"));
        controller.pause().stop().destroy();
    }

    @Test
    public void asksThePackageManagerToUninstallTheChosenApps() throws Exception {
        install("org.example.notes", "Notes", false);
        install("org.example.camera", "Camera", false);
        final boolean[] completed = {false};
        UninstallAsyncTask task = new UninstallAsyncTask(new UninstallAsyncTask.OnUninstallCompletedListener() {
            @Override
            public void onUninstallCompleted() {
                completed[0] = true;
            }
        });
        task.execute("org.example.notes", "org.example.camera");
        task.get(10, TimeUnit.SECONDS);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The end is reported once the package manager has reported both removals
        assertFalse(completed[0]);
        packageManager.doPendingUninstallCallbacks();
        assertTrue(completed[0]);
    }
}
