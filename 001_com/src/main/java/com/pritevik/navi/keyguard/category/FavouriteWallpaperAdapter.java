/*
 * Backs the favourites list: each non-null wallpaper is wrapped in a WallpaperItem carrying a
 * selected flag, and views are recycled through a FavouriteViewHolder whose previews are drawn by
 * a BitmapDisplayManager reading the favourite folder. Touch, click and long-click listeners on
 * each preview drive the selection state: a long press enters selection mode, after which clicks
 * toggle items, while outside that mode a click opens the item through the listener. Selection
 * mode is left only through clearSelection, and removeSelectedItems takes the selected items out
 * for the owner.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.listimageloader.BitmapDisplayManager;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavouriteWallpaperAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private FavouriteItemListener listener;
	private List<WallpaperItem> items;
	private boolean selectionMode = false;
	private BitmapDisplayManager bitmapManager;
	
	public FavouriteWallpaperAdapter(Context context, List<Wallpaper> list) {
		super();
		items = new ArrayList<WallpaperItem>();
		inflater = LayoutInflater.from(context);
		// setItems needs the list created just above; null entries are skipped, and a null list
		// throws NullPointerException from the for-each.
		setItems(list);
		bitmapManager = new BitmapDisplayManager(context, Global.getFavoriteFolder());
	}

	private void setItems(List<Wallpaper> list) {
		items.clear();
		for (Wallpaper wallpaper : list) {
			if(wallpaper != null){
				items.add(new WallpaperItem(wallpaper));
			}
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow an item after removeSelectedItems
		// shifts the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavouriteViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new FavouriteViewHolder();
			view = inflater.inflate(R.layout.fragment_favourite_item, null);
			holder.preview = (FavouriteItemBitmapDisplayView) view.findViewById(R.id.imageview_preview_img_text);
			holder.videoLogo = (ImageView) view.findViewById(R.id.imageview_video_logo);
			holder.fyuseLogo = (ImageView) view.findViewById(R.id.imageview_fyuse3d_logo);
			holder.selectedBackground = view.findViewById(R.id.selected_backgorund);
			holder.selectedIcon = (ImageView) view.findViewById(R.id.selected);
			view.setTag(holder);
		} else {
			holder = (FavouriteViewHolder) view.getTag();
		}
		holder.position = position;
		WallpaperItem item = (WallpaperItem) getItem(position);
		updateIcons(holder, item);
		bindPreview(holder, item);
		updateSelectionView(holder, item);
		// All listeners are rebound on every call because each captures this position and item; a
		// recycled view would otherwise act on the item it showed before.
		setTouchListener(holder, item);
		setLongClickListener(position, holder, item);
		setClickListener(position, holder, item);
		return view;
	}

	private void setClickListener(final int position, final FavouriteViewHolder holder, final WallpaperItem item) {
		holder.preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick(position, holder, item);
			}
		});
	}

	private void bindPreview(FavouriteViewHolder holder, WallpaperItem item) {
		Wallpaper wallpaper = item.getWallpaper();
		bitmapManager.displayBitmap(holder.preview, wallpaper.getCollectionBitmapFileName(), false);
	}

	private void updateIcons(FavouriteViewHolder holder, WallpaperItem item) {
		int type = item.getWallpaper().getImageType();
		int videoIconVisibility = View.GONE;
		int fuyseIconVisibility = View.GONE;
		// Types 3 and 5 show the video logo, 7 shows the fyuse logo, and any other type hides
		// both.
		if (type == 3 || type == 5) {
			videoIconVisibility = View.VISIBLE;
		}else if(type ==7){
			fuyseIconVisibility = View.VISIBLE;
		}
		//优化一下setVisibility的调用
		if (holder.videoLogo.getVisibility() != videoIconVisibility) {
            holder.videoLogo.setVisibility(videoIconVisibility);
       }
		if(holder.fyuseLogo.getVisibility()!=fuyseIconVisibility){
			holder.fyuseLogo.setVisibility(fuyseIconVisibility);
		}
	}
	
	/**
	 * Returning true consumes the long press, so no click follows. The first long press turns
	 * selection mode on, selects the pressed item and calls onSelectionCleared; later long presses
	 * toggle the item just as a click does.
	 */
	private boolean onItemLongClick(int position, FavouriteViewHolder holder, WallpaperItem item) {
		if (isSelectionMode()) {
			if(item.selected) {
				deselectItem(holder, item);
			} else {
				selectItem(holder, item);
			}
		} else {
			setSelectionMode(true);
			selectItem(holder, item);
			if (listener != null) {
				listener.onSelectionCleared();
			}
		}
		return true;
	}

	/**
	 * Only paints the overlay and returns false, so click and long-click handling still run.
	 * Example in selection mode on an unselected item: DOWN paints 0x66000000, UP leaves it, then
	 * selectItem from onItemClick paints 0x66FFFFFF. Outside selection mode UP clears it to 0;
	 * CANCEL restores 0x66FFFFFF for a selected item in selection mode and 0 otherwise. Other
	 * actions change nothing.
	 */
	private boolean onItemTouch(View view, MotionEvent event, WallpaperItem item, FavouriteViewHolder holder) {
		boolean selected = item.selected;
		int action = event.getAction();
		int color = 0xFFFFFFFF;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			color = 0x66000000;
			holder.selectedBackground.setBackgroundColor(color);
			break;
		case MotionEvent.ACTION_UP:
			if(!isSelectionMode()) {
				color = 0;
				holder.selectedBackground.setBackgroundColor(color);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			color = (isSelectionMode() && selected ? 0x66FFFFFF : 0);
			holder.selectedBackground.setBackgroundColor(color);
			break;
		}
		return false;
	}

	private void setTouchListener(final FavouriteViewHolder holder, final WallpaperItem item) {
		holder.preview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onItemTouch(view, event, item, holder);
			}
		});
	}

	private void setLongClickListener(final int position, final FavouriteViewHolder holder, final WallpaperItem item) {
		holder.preview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return onItemLongClick(position, holder, item);
			}
		});
	}

	/**
	 * Sets both the icon and the overlay in every branch, so a recycled view never keeps the state
	 * of its previous item.
	 */
	private void updateSelectionView(FavouriteViewHolder holder, WallpaperItem item) {
		if (isSelectionMode()) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
			if (item.selected) {
				holder.selectedIcon.setSelected(true);
				holder.selectedBackground.setBackgroundColor(0x66FFFFFF);
			} else {
				holder.selectedIcon.setSelected(false);
				holder.selectedBackground.setBackgroundColor(0);
			}
		} else {
			holder.selectedIcon.setVisibility(View.GONE);
			holder.selectedIcon.setSelected(false);
			holder.selectedBackground.setBackgroundColor(0);
		}
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * 释放所有ImageView内存
	 */
	void releaseBitmaps(){
		if(bitmapManager != null){
			bitmapManager.release();
		}
	}

	/**
	 * In selection mode a click toggles the item; otherwise the listener, if set, receives the
	 * wallpaper, the cached preview bitmap and the preview's window bounds.
	 */
	private void onItemClick(int position, FavouriteViewHolder holder, WallpaperItem item) {
		if (isSelectionMode()) {
			if (item.selected) {
				deselectItem(holder, item);
			} else {
				selectItem(holder, item);
			}
		} else {
			if (listener != null) {
				Wallpaper wallpaper = item.getWallpaper();
				Rect bounds = ViewUtils2.getWindowBounds(holder.preview);
				Bitmap preview = bitmapManager.getBitmapFromCache(item.getWallpaper()
						.getCollectionBitmapFileName());
				listener.onItemOpened(wallpaper, preview, bounds);
			}
		}
	}

	/**
	 * selectItem and deselectItem change the item flag, the cell's views and the listener
	 * together, so the three stay in step without a full refresh.
	 */
	private void selectItem(FavouriteViewHolder holder, WallpaperItem item) {
		item.selected = true;
		holder.selectedIcon.setVisibility(View.VISIBLE);
		holder.selectedIcon.setSelected(true);
		holder.selectedBackground.setBackgroundColor(0x66FFFFFF);
		if (listener != null) {
			listener.onItemSelected(item.getWallpaper());
		}
	}

	private void deselectItem(FavouriteViewHolder holder, WallpaperItem item) {
		item.selected = false;
		holder.selectedIcon.setVisibility(View.GONE);
		holder.selectedIcon.setSelected(false);
		holder.selectedBackground.setBackgroundColor(0);
		if (listener != null) {
			listener.onItemDeselected(item.getWallpaper());
		}
	}
	
	public void setListener(FavouriteItemListener listener) {
		this.listener = listener;
	}

	private void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show up in the adapter.
	 */
	public List<WallpaperItem> getItems() {
		return items;
	}

	/**
	 * Takes the selected items out of the list and returns their wallpapers.
	 */
	List<Wallpaper> removeSelectedItems() {
		List<Wallpaper> removed = new ArrayList<Wallpaper>();
		// Iterator.remove avoids a ConcurrentModificationException. Neither notifyDataSetChanged
		// nor leaving selection mode happens here, so the caller must refresh, for example through
		// clearSelection.
		for (Iterator<WallpaperItem> it = items.iterator(); it.hasNext();) {
			WallpaperItem item = it.next();
			if (item.selected) {
				removed.add(item.getWallpaper());
				it.remove();
			}
		}
		return removed;
	}

	/**
	 * notifyDataSetChanged rebinds every visible cell, and updateSelectionView then hides their
	 * selection icons.
	 */
	public void clearSelection() {
		setSelectionMode(false);
		for (WallpaperItem item : items) {
			item.selected = false;
		}
		notifyDataSetChanged();
	}

	static final class FavouriteViewHolder {
		public FavouriteItemBitmapDisplayView preview;
		public ImageView videoLogo;
		public ImageView fyuseLogo;
		public View selectedBackground;
		public ImageView selectedIcon;
		public int position;
	}

	/**
	 * The outer class reads and writes the private selected flag directly, which Java allows for
	 * nested classes.
	 */
	static final class WallpaperItem {
		private Wallpaper wallpaper;
		private boolean selected;

		public WallpaperItem(Wallpaper wallpaper) {
			this.wallpaper = wallpaper;
		}

		public Wallpaper getWallpaper() {
			return wallpaper;
		}
	}

	/**
	 * Every call to this listener is guarded by a null check, so without one, clicks and long
	 * presses only change the selection state.
	 */
	interface FavouriteItemListener {

		void onItemOpened(Wallpaper wallpaper, Bitmap preview, Rect cellOnScreen);

		void onSelectionCleared();

		void onItemSelected(Wallpaper wallpaper);

		void onItemDeselected(Wallpaper wallpaper);
	}
}
