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

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.vo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The installed apps screen lists the apps the package manager holds, the user's apps apart. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {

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
        install("org.example.settings", "Settings", true);

        ActivityController<InstalledAppActivity> controller =
                Robolectric.buildActivity(InstalledAppActivity.class).setup();
        InstalledAppActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.apk_external_listview);
        List<String> labels = new ArrayList<String>();
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            if (adapter != null && adapter.getCount() >= 3) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    labels.add(((AppInfo) adapter.getItem(i)).getLabel());
                }
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(labels.toString(), labels.contains("Notes"));
        assertTrue(labels.toString(), labels.contains("Camera"));
        // System apps are not among the user's apps
        assertFalse(labels.toString(), labels.contains("Settings"));
        controller.pause().stop().destroy();
    }
}
