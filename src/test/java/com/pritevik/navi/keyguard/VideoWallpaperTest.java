package com.pritevik.navi.keyguard;

import static com.pritevik.navi.keyguard.KeyguardWork.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pritevik.navi.keyguard.picturepage.view.VideoImageView;
import com.pritevik.storylocker.db.dynamic.VideoDBManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import starts.JvmDateFormat;

/**
 * A video wallpaper (image type 5) on the lock screen, as the system UI shows it, offers its play button,
 * which plays the video with its sound; its sound button's first tap then mutes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoWallpaperTest {

    @After
    public void tearDown() throws Exception {
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager != null) {
            KeyguardWork.set(manager, "keyguardShowing", false);
        }
        WallpaperDBManager.getInstance(RuntimeEnvironment.getApplication()).deleteWallpaperActualById(9501);
        // The lock screen's work ends with the test, so none of it reaches the library's provider later.
        KeyguardWork.awaitIdle();
    }

    @Test
    public void aVideoWallpaperOnTheLockScreenShowsItsPlayButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardWork.freshLockScreenData();
        Wallpaper video = KeyguardWork.wallpaperOfToday(9501, "http://127.0.0.1/v9501.png", "Waves");
        video.setImageType(5);
        WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(video));

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        await("the lock screen shows the wallpaper", () -> KeyguardWallpaperManager.getCurrentWallpaper() != null);
        KeyguardViewHostManager.getInstance().show(null);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.video_player_button).isShown());
    }

    @Test
    public void thePlayButtonPlaysTheVideoWithSoundAndTheSoundButtonMutesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardWork.freshLockScreenData();
        Field videos = VideoDBManager.class.getDeclaredField("sInstance");
        videos.setAccessible(true);
        videos.set(null, null);
        Wallpaper wallpaper = KeyguardWork.wallpaperOfToday(9501, "http://127.0.0.1/v9501.png", "Waves");
        wallpaper.setImageType(5);
        WallpaperDBManager.getInstance(app).insertWallpaper(KeyguardWork.downloaded(wallpaper));
        Video video = new Video();
        video.setPath(StoreManager.constructZipFilePathByUrl(wallpaper.getImgUrl()));
        video.setSrc("http://127.0.0.1/v9501.mp4");
        video.setSilent(false);
        VideoDBManager.getInstance(app).insertVideo(video);

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        await("the lock screen shows the wallpaper", () -> KeyguardWallpaperManager.getCurrentWallpaper() != null);
        KeyguardViewHostManager.getInstance().show(null);
        ShadowLooper.idleMainLooper();
        VideoImageView page = (VideoImageView) ((HorizontalListView) KeyguardViewHostManager.getInstance()
                .getKeyguardWallpaperManager().getListView()).getCurrentChild();

        activity.findViewById(R.id.video_player_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isPlaying());
        assertFalse(activity.findViewById(R.id.video_player_button).isShown());
        assertFalse(page.isSilent());

        activity.findViewById(R.id.video_sound_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isSilent());
        assertEquals(R.drawable.btn_silent_enable,
                shadowOf(activity.findViewById(R.id.video_sound_view).getBackground()).getCreatedFromResId());
    }
}
