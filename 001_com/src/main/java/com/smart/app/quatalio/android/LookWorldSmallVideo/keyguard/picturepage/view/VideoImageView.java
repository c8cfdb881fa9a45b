/*
 * Shows a video wallpaper by placing the VideoView delivered by the image loader into the
 * always-visible media container. It starts playback when the page is shown or when media arrives,
 * and releases the player when the page is hidden. Playing and silent queries fall back to
 * defaults (not playing, silent) while no VideoView is held. releaseVideo detaches the view and
 * its listeners so a later load can supply a new one.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.OnPlayProgressListener;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.dynamic.video.VideoView;

public class VideoImageView extends StoryImageView implements
		OnPlayProgressListener, OnVideoPlayListener {

	private VideoView videoView;

	private OnVideoPlayListener videoPlayListener;

	private AdMonitorHelper adMonitorHelper=null;
	public VideoImageView(Context context) {
		super(context);
		adMonitorHelper = new AdMonitorHelper(context);
		// Unlike the base class, the media container is visible from the start, ready for the
		// VideoView.
		super.mediaContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWallpaperShown() {
		super.onWallpaperShown();
		DebugLogUtil.d("VideoImageView", "onWallpaperShown");
		startPlayback();

	}

	@Override
	public void onWallpaperHidden() {
		super.onWallpaperHidden();
		DebugLogUtil.d("VideoImageView", "onWallpaperNotShown");
		// Releases the player but keeps the reference, so a later onWallpaperShown calls play on
		// the same view.
		if (videoView != null) {
			videoView.release();
		}
	}

	public boolean isPlaying() {
		if (videoView != null) {
			return videoView.isPlaying();
		}
		return false;
	}

	public boolean isSilent() {
		if (videoView != null) {
			return videoView.isSilent();
		}
		return true;
	}

	public void releaseVideo() {
		// Clears the container and unregisters both listeners before dropping the reference.
		super.mediaContainer.removeAllViews();
		if (videoView != null) {
			videoView.setOnVideoPlayListener(null);
			videoView.setOnPlayProgressListener(null);
			videoView = null;
		}
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		this.videoPlayListener = listener;
	}

	protected void startPlayback() {
		if (videoView != null) {
			videoView.play(false);
		}
	}

	public void setSilentMode(boolean mute) {
		if (videoView != null) {
			videoView.setSilentMode(mute);
		}
	}

	@Override
	protected void showImage(Object data) {
		super.showImage(data);
		if (data instanceof VideoView) {
			videoView = (VideoView) data;
			// A view can have only one parent, so a VideoView attached elsewhere is removed from
			// that parent before being added here. One already in mediaContainer is left in place.
			if (videoView.getParent() == null) {
				super.mediaContainer.removeAllViews();
				super.mediaContainer.addView(videoView);
			} else if (videoView.getParent() != super.mediaContainer) {
				super.mediaContainer.removeAllViews();
				((ViewGroup) videoView.getParent()).removeView(videoView);
				super.mediaContainer.addView(videoView);
			}
			videoView.setOnPlayProgressListener(this);
			videoView.setOnVideoPlayListener(this);
		}
		// Runs for every data type, so a bitmap delivery still resumes any VideoView held from
		// earlier.
		startPlayback();
	}

}
