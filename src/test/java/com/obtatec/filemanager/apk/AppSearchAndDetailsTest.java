package com.obtatec.filemanager.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import amigoui.widget.AmigoSearchView;

import com.obtatec.filemanager.FileManagerScreen;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.apk.vo.AppInfo;
import com.obtatec.server.FileManagerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching the user's apps by name opens the chosen one's details. */
@RunWith(RobolectricTestRunner.class)
public class AppSearchAndDetailsTest {
    private FileManagerServer server;
    private Application app;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The details screen may ask the server for similar apps
        server = new FileManagerServer(60);
        System.setProperty("filemanager.server", server.url());
        install("org.example.notes", "Notes", "1.2");
        install("org.example.news", "News", "2.0");
        install("org.example.camera", "Camera", "3.1");
    }

    @After
    public void stopServer() throws InterruptedException {
        FileManagerScreen.settle();
        System.clearProperty("filemanager.server");
        server.close();
    }

    private static void install(String packageName, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppInfo) {
                labels.add(((AppInfo) adapter.getItem(i)).getLabel());
            }
        }
        return labels;
    }

    @Test
    public void searchNarrowsTheAppsToTheTypedNameAndOpensTheChosenOne() throws Exception {
        // The installed apps screen loads the apps that the search looks through
        ActivityController<InstalledAppActivity> installed = Robolectric.buildActivity(InstalledAppActivity.class).setup();
        final ListView apps = (ListView) installed.get().findViewById(R.id.apk_external_listview);
        waitFor(() -> labels(apps).containsAll(Arrays.asList("Notes", "News", "Camera")));

        ActivityController<AppSearchActivity> search = Robolectric.buildActivity(AppSearchActivity.class,
                new Intent(installed.get(), AppSearchActivity.class)).setup();
        ListView results = (ListView) search.get().findViewById(R.id.search_result_list);
        assertTrue(labels(results).containsAll(Arrays.asList("Notes", "News", "Camera")));

        ((AmigoSearchView) search.get().findViewById(R.id.search_view)).setQuery("Ne", false);
        assertEquals(Arrays.asList("News"), labels(results));

        results.performItemClick(null, 0, 0);
        Intent details = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("org.example.news", details.getStringExtra("pkg"));
        assertTrue(search.get().isFinishing());
        installed.pause().stop().destroy();
    }

    @Test
    public void theDetailsScreenShowsTheAppsPackageAndVersion() throws Exception {
        // As the installed apps list opens an app
        Intent intent = new Intent(app, AppDetailsActivity.class);
        intent.putExtra("pkg", "org.example.notes");
        ActivityController<AppDetailsActivity> details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        final TextView version = (TextView) details.get().findViewById(R.id.version);
        waitFor(() -> version.getText().length() > 0);

        assertEquals(app.getString(R.string.app_details_version, "1.2"), version.getText().toString());
        assertEquals(app.getString(R.string.app_details_pkg, "org.example.notes"),
                ((TextView) details.get().findViewById(R.id.pkg)).getText().toString());
        assertTrue(details.get().findViewById(R.id.uninstall).isEnabled());
        details.pause().stop().destroy();
    }

    @Test
    public void anAppWithoutALaunchScreenCannotBeOpenedFromItsDetails() throws Exception {
        // org.example.notes has no launcher activity
        Intent intent = new Intent(app, AppDetailsActivity.class);
        intent.putExtra("pkg", "org.example.notes");
        ActivityController<AppDetailsActivity> details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        final View uninstall = details.get().findViewById(R.id.uninstall);
        waitFor(() -> uninstall.isEnabled());

        assertFalse(details.get().findViewById(R.id.open).isEnabled());
        details.pause().stop().destroy();
    }
}
