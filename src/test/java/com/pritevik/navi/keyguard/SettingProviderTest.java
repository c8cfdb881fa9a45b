package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import starts.JvmDateFormat;

/**
 * The keyguard's settings travel through its own content provider, and files it shares go out
 * through its file provider, both as the manifest registers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
public class SettingProviderTest {

    @Test
    public void aSwitchSetThroughTheProviderReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("on until set", SettingHelper.isJrttEnabled(app));
        SettingHelper.setJrttEnabled(app, false);
        assertFalse(SettingHelper.isJrttEnabled(app));
        SettingHelper.setJrttEnabled(app, true);
        assertTrue(SettingHelper.isJrttEnabled(app));
    }

    @Test
    public void aSharedFileGetsAContentUriOfTheKeyguardsFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.share_fileprovider_authorities);
        Uri uri = FileProvider.getUriForFile(app, authority, new File(app.getFilesDir(), "share/w1.jpg"));
        assertEquals("content", uri.getScheme());
        assertEquals(authority, uri.getAuthority());
    }
}
