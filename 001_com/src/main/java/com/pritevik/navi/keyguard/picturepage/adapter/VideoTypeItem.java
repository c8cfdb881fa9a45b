/*
 * Builds a VideoImageView that fills its parent for one wallpaper and stands between that view and
 * an outer listener. The view reports play, completion and sound events to this item, which
 * forwards them to the listener given by setOnVideoPlayListener. Display size and image loader are
 * applied only when getView creates the view, so set them first. bindData reaches only the view
 * built by the most recent getView call.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.navi.keyguard.picturepage.view.VideoImageView;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.entity.Wallpaper;

public class VideoTypeItem extends BaseTypeItem<Wallpaper> implements OnVideoPlayListener{

	private VideoImageView videoView;

    private int width;
    private int height;
    private ImageLoaderManager imageLoader;

	private OnVideoPlayListener listener;

	public VideoTypeItem(Context context, Wallpaper wallpaper) {
		super(context, wallpaper);
	}

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }
	
	public View getView() {
		videoView = new VideoImageView(mContext);
		// The view is registered with this item, not the outer listener, and the listener field is
		// read at event time. So the listener can be set or changed later without touching the
		// view.
		videoView.setOnVideoPlayListener(this);
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(layoutParams);
        videoView.setLoadFailedResource(width, height);
        videoView.setImageLoader(imageLoader);
		return videoView;
	}

	@Override
	public void bindData(Wallpaper wallpaper) {
		videoView.bindWallpaper(wallpaper);
	}

	@Override
	public void onPlayCompletion(View playView) {
		if (listener != null) {
			listener.onPlayCompletion(playView);
		}
	}

	@Override
	public void onPlayStateChanged(View playView, boolean isPlaying) {
		if (listener != null) {
			listener.onPlayStateChanged(playView,isPlaying);
		}
	}

	@Override
	public void onSoundStateChanged(View playView, boolean isVolumeOn) {
		if (listener != null) {
			listener.onSoundStateChanged(playView,isVolumeOn);
		}		
	}

    public void setImageLoader(ImageLoaderManager imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		this.listener = listener;
	}

}
