/*
 * Adapts a WallpaperList for a horizontal list, using each wallpaper's image type as its view type
 * and building a matching type item in getTypeItem. Image, video, Zookingsoft and Fyuse3d items
 * share one ImageLoaderManager. Through setDisplaySize they also receive the id of a drawable
 * looked up by name and the position field. Video items report to this adapter, which relays their
 * play, completion and sound events to the listener set through setOnVideoPlayListener.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.imageloader.ImageLoaderManager;
import com.pritevik.storylocker.adapter.BaseTypeAdapter;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

public class HorizontalAdapter extends  BaseTypeAdapter implements OnVideoPlayListener{

	protected Context context;
	private WallpaperList wallpaperList = new WallpaperList();
    private ImageLoaderManager imageLoader = null;
    private int loadingResId;
    private int position;

	private OnVideoPlayListener listener;
	
	public HorizontalAdapter(Context context, WallpaperList wallpaperList, ImageLoaderManager imageLoader) {
		super();
		this.context = context;
		updateDataList(wallpaperList);
        this.imageLoader = imageLoader;
        // getIdentifier returns 0 when this package has no drawable with that name, and that 0 is
        // then passed on to the items.
        loadingResId = context.getResources().getIdentifier("storyjar_loading", "drawable", context.getPackageName());
        // position starts at 0 and is passed to items as the second setDisplaySize value.
        position = 0;
	}

	/**
	 * Replaces the list reference and does not notify observers here; a null list throws in the
	 * log call before the assignment.
	 */
	public void updateDataList(WallpaperList wallpaperList){
		DebugLogUtil.d("HorizontalAdapter", "updateDataList wallpaperList size:"+wallpaperList.size());
		this.wallpaperList = wallpaperList;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns image types directly, and the list-view contract needs each view
		// type to lie in 0..7. Type 7 is the highest case handled in getTypeItem.
		return 8;
	}

	@Override
	public int getCount() {
		return wallpaperList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return wallpaperList.get(position).getImageType();
	}

	@Override
	public Wallpaper getItem(int position) {
		return wallpaperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call builds a new item without creating its view, so callers still need getView and
	 * then bindData on the result.
	 */
	public BaseTypeItem getTypeItem(int position) {
		BaseTypeItem typeItem = null;
		
		DebugLogUtil.d("HorizontalAdapter", "getTypeItem type:"+getItemViewType(position));

		// view types are the wallpaper image types; unknown types yield no item
		switch (getItemViewType(position)) {

		case 0:
			typeItem = new StoryImageTypeItem(context, getItem(position));
            ((StoryImageTypeItem)typeItem).setImageLoader(imageLoader);
            ((StoryImageTypeItem)typeItem).setDisplaySize(loadingResId, this.position);
			break;
			
		case 2:
			typeItem = new ReactiveGuideTypeItem(context, getItem(position));
			break;
			
		case 5:
			VideoTypeItem videoTypeItem = new VideoTypeItem(context, getItem(position));
			// The adapter registers itself so that video events pass through it to its own
			// listener.
			videoTypeItem.setOnVideoPlayListener(this);
            videoTypeItem.setImageLoader(imageLoader);
            videoTypeItem.setDisplaySize(loadingResId, this.position);
            typeItem = videoTypeItem;
			break;
			
		case 3:
			ZookingsoftTypeItem zookingsoftTypeItem = new ZookingsoftTypeItem(context, getItem(position));
            zookingsoftTypeItem.setImageLoader(imageLoader);
            zookingsoftTypeItem.setDisplaySize(loadingResId, this.position);
            typeItem = zookingsoftTypeItem;
			break;
		case 6:
			typeItem = new AppTypeItem(context, getItem(position));
			break;
        case 7:
            Fyuse3dTypeItem fyuse3dTypeItem = new Fyuse3dTypeItem(context, getItem(position));
            fyuse3dTypeItem.setImageLoader(imageLoader);
            fyuse3dTypeItem.setDisplaySize(loadingResId, this.position);
            typeItem = fyuse3dTypeItem;
            break;
		default:
			break;
		}
		
		return typeItem;
	}

	/**
	 * Events are forwarded only while a listener is set; events before setOnVideoPlayListener are
	 * dropped.
	 */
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

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		this.listener = listener;
	}
	
}
