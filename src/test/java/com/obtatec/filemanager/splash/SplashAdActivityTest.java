package com.obtatec.filemanager.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obtatec.filemanager.FileExplorerActivity;
import com.obtatec.filemanager.FileManagerScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash asks the ad service for its ad and, with none to show, goes on to the file manager. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    /** The app's start-up thread (its storage scan posts to the main thread) ends within the test. */
    @After
    public void letTheAppStartUp() throws InterruptedException {
        FileManagerScreen.settle();
    }

    @Test
    public void goesOnToTheFileManager() {
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).setup();
        SplashAdActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
