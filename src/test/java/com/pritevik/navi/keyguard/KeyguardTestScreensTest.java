package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertNotNull;

import com.pritevik.navi.keyguard.carousel.test.TestWEActivity;
import com.pritevik.navi.keyguard.webviewtest.TestWVActivity;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import starts.JvmDateFormat;

/** The keyguard's test screens open with their views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
public class KeyguardTestScreensTest {

    @Test
    public void theTestScreensOpen() {
        TestWVActivity wv = Robolectric.buildActivity(TestWVActivity.class).setup().get();
        assertNotNull(wv.findViewById(R.id.webview_webviewtest));
        TestWEActivity we = Robolectric.buildActivity(TestWEActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(we.findViewById(R.id.listview_carouseltest));
    }
}
