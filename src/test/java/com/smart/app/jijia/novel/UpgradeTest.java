package com.smart.app.jijia.novel;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.server.NovelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.smart.app.jijia.novel.NovelTestSupport.agreeUserAuth;
import static com.smart.app.jijia.novel.NovelTestSupport.waitForThread;
import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-version check at start, against the upgrade answer of the novel stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class UpgradeTest {
    private static final byte[] APK = "the next version".getBytes(StandardCharsets.UTF_8);
    private NovelServer server;
    private int installed;

    @Before
    public void setUp() throws Exception {
        server = NovelTestSupport.startServer();
        agreeUserAuth(MyApplication.getInstance());
        MyApplication app = MyApplication.getInstance();
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @After
    public void tearDown() {
        NovelTestSupport.stopServer(server);
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedOnUpdate() throws Exception {
        server.putUpgrade(installed + 1, "9.9", "更快更稳", APK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 9.9", shadowOf(dialog).getTitle().toString());
        assertEquals("更快更稳", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.requests().contains("upgrade.apk"));
        waitForThread("AppUpgradeDownload");
        File apk = new File(main.getCacheDir(), "upgrade/" + main.getPackageName() + "-9.9.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        server.putUpgrade(installed, "1.0", "", APK);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> server.requests().stream().anyMatch(path -> path.startsWith("upgrade?")));
        waitForThread("AppUpgradeCheck");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
