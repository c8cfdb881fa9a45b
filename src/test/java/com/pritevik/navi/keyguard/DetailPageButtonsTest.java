package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.obtatec.filemanager.TestStorage;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.details.DetailActivity;
import com.pritevik.navi.keyguard.details.DetailFragment;
import com.pritevik.navi.keyguard.details.DetailPage;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import starts.JvmDateFormat;
import storylocker.server.StoryLockerServer;

/**
 * The detail page's buttons, as a wallpaper's link opens the page: close ends it, a tap on the
 * failed page loads it again, share hands the page to the channel picked, shortcut pins it on the
 * launcher, and the app bar's button downloads the wallpaper's app and then installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35,
        shadows = {JvmDateFormat.class, DetailFavouriteTest.ShadowActivityManagerNative.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailPageButtonsTest {
    private static final String LINK = "http://127.0.0.1/detail/7";
    private StoryLockerServer server;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(Global.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        TestStorage.forgetFileProviderRoots();
    }

    private static DetailActivity openDetail(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtras(extras);
        intent.putExtra("detail_link", LINK);
        intent.putExtra("load_link", LINK);
        intent.putExtra("wallpaper_id", 7L);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void closeEndsThePage() throws Exception {
        DetailActivity detail = openDetail(new Intent());
        detail.findViewById(R.id.close).performClick();
        idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void turningTheDeviceKeepsOneDetailPageThatCloseEnds() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("detail_link", LINK);
        intent.putExtra("load_link", LINK);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        controller.recreate();
        idle();
        DetailActivity detail = controller.get();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.detail)).getChildCount());
        detail.findViewById(R.id.close).performClick();
        idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappingTheFailedPageLoadsItAgain() throws Exception {
        DetailActivity detail = openDetail(new Intent());
        WebView web = ((DetailPage) detail.findViewById(R.id.detailPageLayout)).getWebView();
        String next = "http://127.0.0.1/detail/8";
        // The page follows a link, whose load fails.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, next, null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", next);
        View failed = detail.findViewById(R.id.load_fail_container);
        assertEquals(View.VISIBLE, failed.getVisibility());

        failed.performClick();
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aTapOnTheImageOpenedFullScreenBringsThePageBack() throws Exception {
        DetailActivity detail = openDetail(new Intent());
        Field page = DetailActivity.class.getDeclaredField("fragment");
        page.setAccessible(true);
        DetailFragment fragment = (DetailFragment) page.get(detail);
        Field listener = DetailFragment.class.getDeclaredField("callback");
        listener.setAccessible(true);
        // The page tells its activity that one of its images was tapped: it opens full screen.
        ((DetailFragment.OnDetailPageListener) listener.get(fragment)).onImageClicked(0, new Rect());
        idle();
        View image = detail.findViewById(R.id.detail_clicked_image_view);
        assertTrue(image.isShown());
        assertFalse(fragment.isVisible());

        image.performClick();
        idle();
        assertFalse(image.isShown());
        assertTrue(fragment.isVisible());
    }

    @Test
    public void shareToMoreOpensTheSystemShareSheetWithThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TestHKActivity.class).setup();
        idle();
        DetailActivity detail = openDetail(new Intent());
        detail.findViewById(R.id.share_btn).performClick();
        ListView channels = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(6, channels.getAdapter().getCount());
        channels.performItemClick(null, 5, 5);
        idle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void shortcutPinsThePageOnTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailActivity detail = openDetail(new Intent());
        detail.findViewById(R.id.shortcut_btn).performClick();
        idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(LINK, pinned.get(0).getId());
        Intent opens = pinned.get(0).getIntent();
        assertEquals(BrowserActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(LINK, opens.getStringExtra("load_link"));
    }

    @Test
    public void theAppBarsButtonDownloadsTheAppThenInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The presenter is one for the process: this test starts with its own.
        Field instance = DownloadPresenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        server.putFile("reader.apk", new byte[20_000]);
        String url = server.fileUrl("reader.apk");
        KeyguardWork.onWifi(app);

        // A caption link of URL type 3 opens the page with its app (source type 3: the app bar).
        Intent extras = new Intent();
        extras.putExtra("source_type", 3);
        extras.putExtra("app_info", AppInfoStrAnalyzeUtil.analyzeAppInfo("{\"packageName\":\"com.example.reader\","
                + "\"appName\":\"Reader\",\"url\":\"" + url + "\",\"appIconUrl\":\"" + server.fileUrl("reader.png") + "\"}"));
        DetailActivity detail = openDetail(extras);
        View bar = detail.findViewById(R.id.detailDownloadAppBar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.findViewById(R.id.detailDownloadProgressBtn).performClick();
        DownloadPresenter presenter = DownloadPresenter.getInstance(app);
        for (int i = 0; i < 500 && presenter.getDownloadState(url) != ApkState.DOWNLOAD_FINISH; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(ApkState.DOWNLOAD_FINISH, presenter.getDownloadState(url));

        bar.findViewById(R.id.detailDownloadProgressBtn).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file, served to the installer by the keyguard's file provider.
        try (Cursor served = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(new File(AppDownloadConstant.getDownloadAppCache(), StoreManager.constructValidFileNameByUrl(url)).getName(),
                    served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(20_000, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
