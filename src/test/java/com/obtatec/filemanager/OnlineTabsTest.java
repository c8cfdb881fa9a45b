package com.obtatec.filemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obtatec.filemanager.apk.AppOnlineFragment;
import com.obtatec.filemanager.apk.InstalledAppActivity;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video, document and music screens add an online tab: the info stream its content names, or the configured page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnlineTabsTest {

    private static void assertShowsTheInfoStream(Fragment tab) {
        ViewGroup layout = (ViewGroup) tab.getView();
        assertTrue(String.valueOf(layout.getChildAt(0)), layout.getChildAt(0) instanceof NewsCardPagerView);
    }

    @Test
    public void theOnlineVideoAndBookTabsShowTheInfoStream() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        SharedPreferencesUtil.setOnlineVideoSwitch(context, true);
        SharedPreferencesUtil.setOnlineVideoContent(context, "videos");
        SharedPreferencesUtil.setOnlineBookSwitch(context, true);
        SharedPreferencesUtil.setOnlineBookContent(context, "books");

        Activity videos = ShownScreen.show(VideoActivity.class, new Intent(context, VideoActivity.class));
        assertShowsTheInfoStream(ShownScreen.page(videos, VideoOnlineFragment.class));

        Activity docs = ShownScreen.show(DocActivity.class, new Intent(context, DocActivity.class));
        assertShowsTheInfoStream(ShownScreen.page(docs, BookOnlineFragment.class));
    }

    @Test
    public void theServersRedDotMarksTheOnlineVideoTabUntilItIsOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        SharedPreferencesUtil.setOnlineVideoSwitch(context, true);
        SharedPreferencesUtil.setOnlineVideoContent(context, "videos");
        // as the file manager's configuration from the server turns it on
        SharedPreferencesUtil.setOnlineVideoRedDotFlag(context, "1");

        VideoActivity videos = ShownScreen.show(VideoActivity.class, new Intent(context, VideoActivity.class));
        TextView tab = videos.findRedDotView(videos.getWindow().getDecorView());
        assertNotNull("the red dot", tab.getCompoundDrawables()[2]);

        videos.getAmigoActionBar().setSelectedNavigationItem(1);
        assertNull(tab.getCompoundDrawables()[2]);
        assertFalse(SharedPreferencesUtil.isShowVideoRedDot(context));
    }

    @Test
    public void theRingtoneLibraryTabLoadsTheConfiguredPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        try (FileOutputStream out = context.openFileOutput("filemanager_configuration", Context.MODE_PRIVATE)) {
            out.write(("{\"configs\":[{\"name\":\"music\",\"tabs\":[{\"id\":\"online_music\",\"show\":true,"
                    + "\"url\":\"http://127.0.0.1/ringtones\"}]}]}").getBytes(StandardCharsets.UTF_8));
        }
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        MusicActivity music = ShownScreen.show(MusicActivity.class, new Intent(context, MusicActivity.class));
        music.getAmigoActionBar().setSelectedNavigationItem(1);
        FileManagerScreen.settle();
        WebView page = (WebView) ((ViewGroup) ShownScreen.page(music, MusicLibraryFragment.class).getView()).getChildAt(0);
        assertTrue(page.isShown());
        assertEquals("http://127.0.0.1/ringtones", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOnTheRingtonePageOpensInTheBrowser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        try (FileOutputStream out = context.openFileOutput("filemanager_configuration", Context.MODE_PRIVATE)) {
            out.write(("{\"configs\":[{\"name\":\"music\",\"tabs\":[{\"id\":\"online_music\",\"show\":true,"
                    + "\"url\":\"http://127.0.0.1/ringtones\"}]}]}").getBytes(StandardCharsets.UTF_8));
        }

        MusicActivity music = ShownScreen.show(MusicActivity.class, new Intent(context, MusicActivity.class));
        music.getAmigoActionBar().setSelectedNavigationItem(1);
        FileManagerScreen.settle();
        WebView page = (WebView) ((ViewGroup) ShownScreen.page(music, MusicLibraryFragment.class).getView()).getChildAt(0);
        WebViewClient links = shadowOf(page).getWebViewClient();
        assertFalse(links.shouldOverrideUrlLoading(page, "http://127.0.0.1/ringtones/top"));
        assertTrue(links.shouldOverrideUrlLoading(page, "http://example.com/news"));
        Intent browser = shadowOf(music).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
    }

    @Test
    public void leavingThePicturesScreenDestroysItsOnlinePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        SharedPreferencesUtil.setOnlinePictureSwitch(context, true);
        SharedPreferencesUtil.setOnlinePictureContent(context, "http://127.0.0.1/pictures");

        ActivityController<PictureActivity> pictures = ShownScreen.showController(PictureActivity.class,
                new Intent(context, PictureActivity.class));
        WebView page = (WebView) ((ViewGroup) ShownScreen.page(pictures.get(), PictureOnlineFragment.class).getView()).getChildAt(0);

        pictures.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void leavingTheInstalledAppsScreenDestroysItsOnlinePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.setOnlineAppSwitch(context, true);
        SharedPreferencesUtil.setOnlineAppContent(context, "http://127.0.0.1/apps");

        ActivityController<InstalledAppActivity> apps = ShownScreen.showController(InstalledAppActivity.class,
                new Intent(context, InstalledAppActivity.class));
        WebView page = (WebView) ((ViewGroup) ShownScreen.page(apps.get(), AppOnlineFragment.class).getView()).getChildAt(0);

        apps.pause().stop().destroy();
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void theOnlineBookPageOpenedOfflineLoadsWhenTheNetworkIsBackOnReturn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        TestStorage.mountPrimary();
        SharedPreferencesUtil.setOnlineBookSwitch(context, true);
        SharedPreferencesUtil.setOnlineBookContent(context, "http://127.0.0.1/books");
        opensOfflineAndLoadsWhenTheNetworkIsBackOnReturn(DocActivity.class, BookOnlineFragment.class,
                "http://127.0.0.1/books");
    }

    @Test
    public void theOnlineAppsPageOpenedOfflineLoadsWhenTheNetworkIsBackOnReturn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtil.setOnlineAppSwitch(context, true);
        SharedPreferencesUtil.setOnlineAppContent(context, "http://127.0.0.1/apps");
        opensOfflineAndLoadsWhenTheNetworkIsBackOnReturn(InstalledAppActivity.class, AppOnlineFragment.class,
                "http://127.0.0.1/apps");
    }

    /** Opens the screen offline (its online tab loads nothing), then the user turns the network on and comes back. */
    private static void opensOfflineAndLoadsWhenTheNetworkIsBackOnReturn(Class<? extends Activity> screen,
            Class<? extends Fragment> tab, String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityController<? extends Activity> shown = ShownScreen.showController(screen, new Intent(context, screen));
        WebView page = (WebView) ((ViewGroup) ShownScreen.page(shown.get(), tab).getView()).getChildAt(0);
        assertNull(shadowOf(page).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shown.pause().stop().restart().start().resume();
        FileManagerScreen.settle();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
