package com.obtatec.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertTrue;

/** The video and document screens add an online tab that shows the info stream its content names. */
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
}
