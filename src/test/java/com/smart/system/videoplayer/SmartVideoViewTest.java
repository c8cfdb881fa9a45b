package com.smart.system.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

/** The player as the info stream's video cards drive it: one video at a time, events to the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartVideoViewTest {

    private static class Recorder extends AbsSmartVideoEventListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onVideoPlayerRealStart() {
            events.add("start");
        }

        @Override
        public void onVideoPlayerPaused() {
            events.add("paused");
        }

        @Override
        public void onVideoPlayerReset(boolean isFullscreen, long playedPosition) {
            events.add("reset fullscreen=" + isFullscreen);
        }

        @Override
        public void onVideoPlayerAutoComplete(boolean isFullscreen, long duration) {
            events.add("complete " + duration);
        }

        @Override
        public void onPlayerWindowChanged(int windowMode) {
            events.add("window " + windowMode);
        }
    }

    @After
    public void releaseAll() {
        SmartVideoView.releaseAllVideos();
    }

    private static SmartVideoView newPlayer(Activity activity, FrameLayout parent, Recorder recorder) {
        SmartVideoView view = new SmartVideoView(activity);
        parent.addView(view);
        view.setUp(new SmartDataSource("file:///sdcard/a.mp4", "title", false, 60000));
        view.setOnSmartVideoEventListener(recorder);
        return view;
    }

    private static void prepared(SmartVideoView view) {
        ShadowVideoView shadow = Shadows.shadowOf(view.mVideoView);
        shadow.setDuration(60000);
        shadow.getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void startingAVideoStopsTheOneThatPlays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        SmartVideoView a = newPlayer(activity, parent, first);
        SmartVideoView b = newPlayer(activity, parent, second);

        a.performClickStart();
        assertEquals(SmartAbsVideoView.STATE_PREPARING, a.getState());
        prepared(a);
        assertEquals(SmartAbsVideoView.STATE_PLAYING, a.getState());
        assertSame(a, SmartVideoView.getCurrentSmartAbsVideoView());

        b.autoPlayIfNeed();
        assertEquals(SmartAbsVideoView.STATE_NORMAL, a.getState());
        assertEquals(SmartAbsVideoView.STATE_PREPARING, b.getState());
        assertSame(b, SmartVideoView.getCurrentSmartAbsVideoView());
        assertEquals(List.of("start", "reset fullscreen=false"), first.events);

        prepared(b);
        b.performClickStart();
        assertEquals(SmartAbsVideoView.STATE_PAUSE, b.getState());
        b.performClickStart();
        assertEquals(SmartAbsVideoView.STATE_PLAYING, b.getState());
        Shadows.shadowOf(b.mVideoView).getOnCompletionListener().onCompletion(null);
        assertEquals(SmartAbsVideoView.STATE_AUTO_COMPLETE, b.getState());
        assertEquals(List.of("start", "paused", "complete 60000"), second.events);
    }

    @Test
    public void backLeavesFullscreenAndReleaseStopsThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Recorder recorder = new Recorder();
        SmartVideoView view = newPlayer(activity, parent, recorder);
        view.performClickStart();
        prepared(view);

        view.getFullscreenButton().performClick();
        assertTrue(view.isFullscreen());
        assertFalse(parent.indexOfChild(view) >= 0);

        assertTrue(SmartVideoView.backPress());
        assertFalse(view.isFullscreen());
        assertSame(parent, view.getParent());
        assertFalse("a second back is the activity's", SmartVideoView.backPress());

        view.gotoScreenFullscreen();
        SmartVideoView.releaseVideo(view);
        assertSame(parent, view.getParent());
        assertNull(SmartVideoView.getCurrentSmartAbsVideoView());
        assertEquals(List.of("start", "window 1", "window 0", "window 1", "window 0", "reset fullscreen=true"),
                recorder.events);
    }
}
