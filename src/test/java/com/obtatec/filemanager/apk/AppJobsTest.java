package com.obtatec.filemanager.apk;

import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtatec.filemanager.FileCategoryActivity;
import com.obtatec.filemanager.FileManagerScreen;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.ShownScreen;
import com.obtatec.filemanager.apk.db.DownloadDao;
import com.obtatec.filemanager.apk.net.vo.AppPicEntity;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The Apps tile's screen and its recommended apps from the server (ending in the "no more" footer), the app details' similar apps, freezing and uninstalling from the app details and the batch menu. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private FileManagerServer server;
    private Application app;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = new FileManagerServer(60);
        System.setProperty("filemanager.server", server.url());
        install("org.example.notes", "Notes");
        install("org.example.camera", "Camera");
    }

    @After
    public void stopServer() throws InterruptedException {
        FileManagerScreen.settle();
        System.clearProperty("filemanager.server");
        server.close();
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited in vain", done.call());
    }

    /** The configuration file from the server shows the recommended apps; the device is on Wi-Fi. */
    private void showRecommendedApps() throws Exception {
        try (FileOutputStream out = app.openFileOutput("filemanager_configuration", Context.MODE_PRIVATE)) {
            out.write("{\"configs\":[{\"name\":\"application\",\"tabs\":[{\"id\":\"recommendApp\",\"show\":true}]}]}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static int row(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppInfo && label.equals(((AppInfo) adapter.getItem(i)).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /** The labels of the rows that the list shows within its height, the screen laid out at phone size. */
    private static List<String> shownLabels(InstalledAppActivity screen, ViewGroup list) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.label) != null && row.getBottom() <= list.getHeight()) {
                labels.add(((TextView) row.findViewById(R.id.label)).getText().toString());
            }
        }
        return labels;
    }

    @Test
    public void theAppsTileShowsTheInstalledAppsAndTheServersRecommendedOnes() throws Exception {
        server.addApp("31", "Maps", "org.example.maps", "3.1", new byte[] {7, 8, 9});
        server.addApp("32", "Radio", "org.example.radio", "1.0", new byte[] {1, 2});
        showRecommendedApps();
        FileManagerScreen screen = FileManagerScreen.open();
        System.setProperty("filemanager.server", server.url());
        ((FileCategoryActivity) screen.activity.getFragment(0)).getView().findViewById(R.id.category_app_program).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InstalledAppActivity.class.getName(), opened.getComponent().getClassName());

        final InstalledAppActivity installedApps = ShownScreen.show(InstalledAppActivity.class, opened);
        final ViewGroup installed = (ViewGroup) installedApps.findViewById(R.id.apk_external_listview);
        waitFor(() -> shownLabels(installedApps, installed).containsAll(Arrays.asList("Notes", "Camera")));

        installedApps.getAmigoActionBar().setSelectedNavigationItem(1);
        final ViewGroup recommended = (ViewGroup) ShownScreen.page(installedApps, HotAppFragment.class).getView()
                .findViewById(R.id.apk_hot_base_recyclerview);
        // each app a row of its own size, both on the screen
        waitFor(() -> shownLabels(installedApps, recommended).equals(Arrays.asList("Maps", "Radio")));
        // the server's one page is its last: the list ends in the "no more" footer
        TextView footer = (TextView) recommended.getChildAt(recommended.getChildCount() - 1).findViewById(R.id.loading);
        assertEquals("No more apps", footer.getText().toString());
    }

    @Test
    public void theFreezeButtonDisablesTheApp() throws Exception {
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("pkg", "org.example.notes");
        ActivityController<AppDetailsActivity> details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        final View freeze = details.get().findViewById(R.id.freeze);
        waitFor(freeze::isEnabled);
        freeze.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                app.getPackageManager().getApplicationEnabledSetting("org.example.notes"));
        details.pause().stop().destroy();
    }

    @Test
    public void aSimilarAppOnTheDetailsScreenOpensItsDetails() throws Exception {
        server.addApp("31", "Maps", "org.example.maps", "3.1", new byte[] {7, 8, 9});
        showRecommendedApps();
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("pkg", "org.example.notes");
        ActivityController<AppDetailsActivity> details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        final GridLayout similar = (GridLayout) details.get().findViewById(R.id.similar);
        waitFor(() -> similar.getChildCount() == 1);
        assertTrue(similar.isShown());

        similar.getChildAt(0).performClick();
        Intent opened = shadowOf(details.get()).getNextStartedActivity();
        // the server lists one screenshot of the app
        NetAppEntity entity = (NetAppEntity) opened.getSerializableExtra("NetAppDetailApp");
        AppPicEntity screenshot = new AppPicEntity();
        screenshot.setPic(server.url() + "/apk/31.png");
        entity.setPics(new ArrayList<AppPicEntity>(Collections.singletonList(screenshot)));
        opened.putExtra("NetAppDetailApp", entity);
        ActivityController<NetAppDetailsActivity> maps = ShownScreen.showController(NetAppDetailsActivity.class, opened);
        assertEquals("Maps", ((TextView) maps.get().findViewById(R.id.name)).getText().toString());
        assertEquals(1, ((Gallery) maps.get().findViewById(R.id.gallery)).getChildCount());
        maps.pause().stop().destroy();
        details.pause().stop().destroy();
    }

    @Test
    public void theDetailsAndTheBatchMenuUninstallTheChosenApps() throws Exception {
        Intent intent = new Intent(app, AppDetailsActivity.class).putExtra("pkg", "org.example.notes");
        ActivityController<AppDetailsActivity> details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup();
        final View uninstall = details.get().findViewById(R.id.uninstall);
        waitFor(uninstall::isEnabled);
        uninstall.performClick();
        Intent delete = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:org.example.notes"), delete.getData());
        details.pause().stop().destroy();

        ActivityController<InstalledAppActivity> installedApps = Robolectric.buildActivity(InstalledAppActivity.class).setup();
        final ListView list = (ListView) installedApps.get().findViewById(R.id.apk_external_listview);
        waitFor(() -> row(list, "Camera") >= 0);
        longPressAndChoose(list, row(list, "Camera"), R.id.menu_multi_uninstall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FileManagerScreen.settle();
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        assertEquals(Collections.singleton("org.example.camera"), shadowOf(app.getPackageManager()).getDeletedPackages());
        installedApps.pause().stop().destroy();
    }

    @Test
    public void theRecommendedAppsTabListsTheServersAppsDownloadsOneAndOpensTheInstaller() throws Exception {
        server.addApp("31", "Maps", "org.example.maps", "3.1", new byte[] {7, 8, 9});
        showRecommendedApps();
        Environment.getExternalStorageDirectory().mkdirs();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();

        InstalledAppActivity installedApps = ShownScreen.show(InstalledAppActivity.class, new Intent(app, InstalledAppActivity.class));
        installedApps.getAmigoActionBar().setSelectedNavigationItem(1);
        final RecyclerView apps = (RecyclerView) ShownScreen.page(installedApps, HotAppFragment.class).getView()
                .findViewById(R.id.apk_hot_base_recyclerview);
        waitFor(() -> {
            apps.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            apps.layout(0, 0, 720, 1280);
            return apps.getChildCount() > 0 && apps.getAdapter().getItemCount() > 1;
        });
        View maps = apps.getChildAt(0);
        assertEquals("Maps", ((TextView) maps.findViewById(R.id.label)).getText().toString());

        maps.findViewById(R.id.button).performClick();
        String apkUrl = server.url() + "/apk/31.apk";
        long id = DownloadDao.getInstance(app).queryDownloadIdByUrl(apkUrl);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(id);
        assertEquals(Uri.parse(apkUrl), shadowOf(request).getUri());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                new File(shadowOf(request).getDestination().getPath()).getParent());

        // the download manager finishes the download and tells its observers
        shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(installedApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        service.destroy();
    }
}
