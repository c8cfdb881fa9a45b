package com.pritevik.storylocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.network.utils.NetWorkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings the lock screen keeps: locking rules, counters, user id and download switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StoryTestSupport.freshApp();
    }

    @Test
    public void lockingRulesAreReadBackAsNumbersAndABadRuleAsNone() {
        AppPreferencesBase.setNetworkLockedRule(app, "3, 0,5");
        assertArrayEquals(new int[] {3, 0, 5}, AppPreferencesBase.getNetworkLockedRule(app));
        AppPreferencesBase.setLocalLockedRule(app, "3,x");
        assertNull(AppPreferencesBase.getLocalLockedRule(app));
        assertNull("never set", AppPreferencesBase.getThemeLockedRule(app));
    }

    @Test
    public void anEmptyUserIdFromTheServerIsForgottenButARealOneStays() {
        assertTrue(DataCacheBase.isEmptyUserId(DataCacheBase.getUserId(app)));
        DataCacheBase.setUserId(app, "0");
        assertTrue(DataCacheBase.isEmptyUserId(DataCacheBase.getUserId(app)));
        DataCacheBase.resetEmptyUserId(app);
        assertEquals("", DataCacheBase.getUserId(app));
        DataCacheBase.setUserId(app, "u42");
        DataCacheBase.resetEmptyUserId(app);
        assertEquals("u42", DataCacheBase.getUserId(app));
        assertFalse(DataCacheBase.isEmptyUserId("u42"));
    }

    @Test
    public void wallpapersDownloadOverWifiButNotMobileDataByDefault() {
        assertTrue(NetWorkUtils.getWifiSwitchState(app));
        assertFalse(NetWorkUtils.getMobileSwitchState(app));
    }
}
