package com.obtatec.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import amigoui.app.AmigoActivity;

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamHost;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The online pictures tab shows the info stream when its content names a stream, not a page. */
@RunWith(RobolectricTestRunner.class)
public class PictureOnlineFragmentTest {

    /**
     * The info stream's singletons and its requests outlive this test's application: once the
     * app's start-up thread (which may start the stream too) has ended, they stop here.
     */
    @After
    public void stopTheInfoStream() throws Exception {
        FileManagerScreen.settle();
        InfoStreamHost.clearSingletons();
    }

    @Test
    public void showsTheInfoStream() {
        SharedPreferencesUtil.setOnlinePictureContent(RuntimeEnvironment.getApplication(), "pictures");
        ActivityController<AmigoActivity> controller = Robolectric.buildActivity(AmigoActivity.class).setup();
        AmigoActivity activity = controller.get();
        PictureOnlineFragment fragment = new PictureOnlineFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup layout = (ViewGroup) fragment.getView();
        assertTrue(layout.getChildAt(0) instanceof NewsCardPagerView);
        controller.pause().stop().destroy();
    }
}
