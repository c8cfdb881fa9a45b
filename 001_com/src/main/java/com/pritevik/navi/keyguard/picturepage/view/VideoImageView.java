/*
 * Plays a wallpaper's video in the content container, which is visible from construction. The
 * VideoView either arrives as a loader result or is built in loadAndPlay from the wallpaper's
 * extra info and then cached in the loader. Player callbacks go to one listener with this view as
 * the source, and progress reports drive ad monitor uploads. Detaching empties the container and
 * drops the player and its listeners.
 */
package com.pritevik.navi.keyguard.picturepage.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorHelper;
import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.OnPlayProgressListener;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.dynamic.video.VideoView;

public class VideoImageView extends StoryImageView implements OnPlayProgressListener, OnVideoPlayListener{

	private VideoView videoView;
	private OnVideoPlayListener playListener;

	public VideoImageView(Context context) {
		super(context);
		// Field initializers, including the null one below, run before this body, so this
		// assignment is the value kept.
		adMonitorHelper = new AdMonitorHelper(context);
		
		contentContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showContent(Object loadResult) {
		super.showContent(loadResult);
		if(loadResult instanceof VideoView){
			videoView = (VideoView) loadResult;
			if(videoView.getParent() == null){
				contentContainer.removeAllViews();
				contentContainer.addView(videoView);
			}else if(videoView.getParent() != contentContainer){
				contentContainer.removeAllViews();
				((ViewGroup)videoView.getParent()).removeView(videoView);
				contentContainer.addView(videoView);
			}
			
			videoView.setOnPlayProgressListener(this);
			videoView.setOnVideoPlayListener(this);
		}
		updatePlayState();
	}
	
	@Override
	public void onWallpaperShown() {
		super.onWallpaperShown();
		DebugLogUtil.d("VideoImageView", "onWallpaperShown");
		updatePlayState();
	}

	@Override
	public void onWallpaperNotShown() {
		super.onWallpaperNotShown();
		DebugLogUtil.d("VideoImageView", "onWallpaperNotShown");
		// The player is released but the reference is kept, so a later loadAndPlay takes the else
		// branch on the same instance.
		if(videoView != null){
			videoView.release();
		}
	}

	public boolean isPlaying(){
		if(videoView != null){
			return videoView.isPlaying();
		}
		return false;
	}
	
	public boolean isSilent(){
		if(videoView != null){
			return videoView.isSilent();
		}
		return true;
	}

	public void pause(){
		if(videoView != null){
			videoView.pause();
		}
	}
	
	/**
	 * Builds a player only when the wallpaper's extra info is a Video; otherwise nothing happens.
	 * The cache key joins URL, "_zip" and this view's hash, for example "a.jpg" and 123 give
	 * "a.jpg_zip123", so each view instance gets its own entry.
	 */
	public void loadAndPlay(){
		if(videoView == null){
			Object extraObj = wallpaper.getExtraInfo();
			if(extraObj != null && extraObj instanceof Video){
				videoView = new VideoView(mContext);
				videoView.load((Video)extraObj, wallpaper.getImgId());
				videoView.play(true);
				mImageLoader.putCache(wallpaper.getImgUrl() + "_zip" + this.hashCode(), videoView);
				showContent(videoView);
			}
		}else {
			videoView.play(true);
		}
	}
	
	/**
	 * Listeners are cleared before the reference is dropped, so the old player stops calling back
	 * into this view.
	 */
	public void releaseVideo(){
		contentContainer.removeAllViews();
		
		if(videoView != null){
			videoView.setOnVideoPlayListener(null);
			videoView.setOnPlayProgressListener(null);
			videoView = null;
		}
	}

	/**************************************
	 * 播放状态更新
	 **************************************/
	protected void updatePlayState() {
		
		if(videoView != null){
			videoView.play(false);
		}
		
	}


	@Override
	public void onDetachViewFromParent() {
		super.onDetachViewFromParent();
		releaseVideo();
	}
	/**************************************
	 * OnVideoPlayListener 的实现
	 **************************************/

	@Override
	public void onPlayCompletion(View playView) {
		if(playListener != null){
			playListener.onPlayCompletion(this);
		}
	}

	// 上报pv检测
	private AdMonitorHelper adMonitorHelper = null;

	/**
	 * Returns early when the wallpaper has no monitor info or no entries; otherwise each key
	 * falling in the same second as played is uploaded.
	 */
	public void onPlayProgress(int total, int played) {

		AdMonitorInfo adMonitorInfo = wallpaper.getAdMonitorInfo();
		if(adMonitorInfo == null){ return ; }

		SparseArray<String> pvAdInfoList = adMonitorInfo.getPvAdInfo();
		DebugLogUtil.d("VideoImageView", "onPlayProgress -> mPvAdInfoList = "+pvAdInfoList);
		if(pvAdInfoList != null && pvAdInfoList.size() > 0){
			
			int size = pvAdInfoList.size();
			int key;
			for(int i=0; i<size; i++){
				key = pvAdInfoList.keyAt(i);
				// Keys and the played time (ms) are compared in whole seconds. For example, keys
				// 15000 and 15999 both match a played time of 15000 to 15999.
				if(key/1000 == played/1000){
					adMonitorHelper.uploadPvMonitor(adMonitorInfo, key);
				}
			}
			
		}
	}

	
	@Override
	public void onPlayStateChanged(View playView, boolean isPlaying) {
		if(playListener != null){
			playListener.onPlayStateChanged(this, isPlaying);
		}
	}

	
	@Override
	public void onSoundStateChanged(View playView, boolean isSilent) {
		if(playListener != null){
			playListener.onSoundStateChanged(this, isSilent);
		}
	}
	
	/**
	 * Holds a single listener; a new one replaces the old, and null stops forwarding.
	 */
	public void setOnVideoPlayListener(OnVideoPlayListener listener){
		this.playListener = listener;
	}

	/**
	 * 设置 视频播放 静音模式
	 */
	public void setSilentMode(boolean silentMode){
		if(videoView != null){
			videoView.setSilentMode(silentMode);
		}
	}
}
