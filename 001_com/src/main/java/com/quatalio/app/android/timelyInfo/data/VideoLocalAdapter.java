/*
 * Feeds a list with video entries of two kinds, category rows and file rows, and drives a
 * multi-choice action mode over them. getViewImpl picks the row layout from getItemViewType and
 * binds it through a view holder stored in the row's tag, loading thumbnails with Glide.
 * onCreateActionMode stores the menu and opens the favorites database, and onPrepareActionMode and
 * its helpers rely on both to enable, hide and retitle menu items by how many rows are checked.
 * Leaving action mode restores the action bar, refreshes and then drops the registered fragments,
 * and closeDatabase releases the helper.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.domain.VideoCategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.BaseFragment;
import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.timelyInfo.filemanager.MimeUtils;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.SecretManager;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VideoLocalAdapter extends AmigoMultiChoiceBaseAdapter
{
	/**
	 * Log tag shared by every message in this adapter.
	 */
	private static final String TAG = "FileManager_" + VideoLocalAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	private AmigoActivity mActivity;
	/**
	 * Backing rows, used as given; getCount treats null as empty, but the other accessors index it
	 * directly.
	 */
	private List<VideoCategoryItem> mDatas;

	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_FILE = 1;

	/**
	 * Scratch references reassigned on each getViewImpl call; the holder that belongs to a row
	 * lives in that row's tag.
	 */
	private VideoCategoryViewHolder videoCategoryViewHolder;
	private VideoFileViewHolder videoFileViewHolder;

	/**
	 * Must match the two row kinds so a recycled view is only offered back for rows of the same
	 * kind.
	 */
	private static final int TYPE_COUNT = 2;
	/**
	 * Menu captured in onCreateActionMode; the private menu helpers use it and so need action mode
	 * to have been created first.
	 */
	private Menu mMenu;
	private boolean mInActionMode;
	private ArrayList<String> mFavoriteList;
	private IActionModeMenuCallback mActionModeMenuCallback;

	/**
	 * Created in onCreateActionMode; stays null before then, which is why closeDatabase checks for
	 * null.
	 */
	private FavoriteDatabaseHelper databaseHelper = null;

	/**
	 * Fragments told to refresh when action mode ends; the list is cleared afterwards, so each
	 * registration covers one action-mode session.
	 */
	private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();

	public VideoLocalAdapter(Bundle savedInstanceState, AmigoActivity activity, List<VideoCategoryItem> datas, IActionModeMenuCallback callback)
	{
		super(savedInstanceState);
		mActivity = activity;
		mDatas = datas;
		mInflater = LayoutInflater.from(activity);
		mActionModeMenuCallback = callback;
		mFavoriteList = new ArrayList<String>();
	}

	/**
	 * Duplicates are kept, so a fragment added twice gets refreshUI twice.
	 */
	public void addWatcher(BaseFragment fragment)
	{
		watcherList.add(fragment);
	}

	/**
	 * Safe to call before action mode ever started, since the helper is only closed when it
	 * exists.
	 */
	public void closeDatabase()
	{
		if(databaseHelper != null)
		{
			databaseHelper.close();
		}
	}

	/**
	 * getCount. return the size of data.
	 * 
	 * @return int.
	 */
	@Override
	public int getCount()
	{
		return mDatas != null ? mDatas.size() : 0;
	}

	/**
	 * getItem.
	 * 
	 * @param position
	 *            int.
	 * @return Object.
	 */
	@Override
	public Object getItem(int position)
	{
		// An out-of-range position yields a fresh empty item instead of null, so callers such as
		// getFileInfo can call getType on the result without a null check.
		return position >= 0 && position < mDatas.size() ? mDatas.get(position) : new VideoCategoryItem();
	}

	/**
	 * getItemId.
	 * 
	 * @param position
	 *            int.
	 * @return long.
	 */
	@Override
	public long getItemId(int position)
	{
		// The id is simply the position, so checked ids can be used as list indexes.
		return position;
	}

	/**
	 * An item whose getType() equals 1 (the value of TYPE_FILE) is given view type 0
	 * (TYPE_CATEGORY); any other type, or an empty list, gives view type 1 (TYPE_FILE).
	 */
	@Override
	public int getItemViewType(int position)
	{
		return !mDatas.isEmpty() && mDatas.get(position).getType() == TYPE_FILE ? TYPE_CATEGORY : TYPE_FILE;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}

	/**
	 * Builds the row view for the given position.
	 * 
	 * @param position
	 *            int
	 * @param convertView
	 *            View
	 * @param parent
	 *            ViewGroup
	 * @return View
	 */
	@Override
	protected View getViewImpl(int position, View convertView, ViewGroup parent)
	{
		// The same type decides both the layout to inflate and the holder class read back from a
		// recycled view's tag.
		int type = getItemViewType(position);

		if(type == TYPE_CATEGORY)
		{
			// Inflates and caches child views only for a new row; a recycled row reuses the holder
			// stored in its tag, avoiding repeated findViewById calls.
			if(convertView == null)
			{
				videoCategoryViewHolder = new VideoCategoryViewHolder();
				convertView = mInflater.inflate(R.layout.picture_category_adaper_item, null);
				videoCategoryViewHolder.mImage = (ImageView) convertView.findViewById(R.id.iv_icon);
				videoCategoryViewHolder.mTitle = (AmigoTextView) convertView.findViewById(R.id.tv_title);
				videoCategoryViewHolder.mCount = (AmigoTextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(videoCategoryViewHolder);
			}
			else
			{
				videoCategoryViewHolder = (VideoCategoryViewHolder) convertView.getTag();
			}
			// Category rows show the category's thumbnail (center-cropped), its name and its
			// count.
			CategoryItem item = mDatas.get(position).getcItem();
			Log.d(TAG, "item.getmCategoryThumbPic():"+item.getmCategoryThumbPic());
			Glide.with(mActivity).load(item.getmCategoryThumbPic()).apply(new RequestOptions().centerCrop())
					.into(videoCategoryViewHolder.mImage);
			videoCategoryViewHolder.mTitle.setText(item.getCategory());
			videoCategoryViewHolder.mCount.setText(item.getmCount());
		}
		else if(TYPE_FILE == type)
		{
			if(convertView == null)
			{
				videoFileViewHolder = new VideoFileViewHolder();
				convertView = mInflater.inflate(R.layout.cateogry_video_file_item, null);
				videoFileViewHolder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
				videoFileViewHolder.mImageFavorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
				videoFileViewHolder.mImageCover = (ImageView) convertView.findViewById(R.id.file_image_cover);
				videoFileViewHolder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);
				videoFileViewHolder.mModifyTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);
				videoFileViewHolder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);
				videoFileViewHolder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
				convertView.setTag(videoFileViewHolder);
			}
			else
			{
				videoFileViewHolder = (VideoFileViewHolder) convertView.getTag();
			}
			// Resets the image before Glide loads, so a recycled row does not keep showing the
			// previous file's picture; the video icon is used as placeholder and on load error.
			videoFileViewHolder.mFileImage.setImageResource(R.drawable.picture_icon);
			FileInfo info = mDatas.get(position).getfInfo();
			Glide.with(mActivity)
					.load(info.filePath)
					.apply( new RequestOptions().centerCrop() .placeholder(R.drawable.private_file_icon_video_light)
							.error(R.drawable.private_file_icon_video_light))
					.into(videoFileViewHolder.mFileImage);

			videoFileViewHolder.mFileName.setText(info.fileName);
			videoFileViewHolder.mModifyTime.setText(Util.formatDateString(mActivity, info.modifiedDate));
			videoFileViewHolder.mFileSize.setText(Util.convertStorage(info.fileSize));
			videoFileViewHolder.mImageCover.setVisibility(View.VISIBLE);
			// The star follows the FileInfo's own favorite flag; the shared favorite list is not
			// consulted here.
			updateFavoriteInfo(videoFileViewHolder, info);
			// The arrow is hidden while rows are selectable and shown otherwise, so a mode change
			// is reflected only when rows are rebound.
			if(mInActionMode)
			{
				videoFileViewHolder.mCategoryArrow.setVisibility(View.GONE);
			}
			else
			{
				videoFileViewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			Log.d(TAG, "getViewImpl exception.");
		}
		return convertView;
	}

	private static class VideoCategoryViewHolder
	{
		ImageView mImage;
		AmigoTextView mTitle;
		AmigoTextView mCount;
	}

	private static class VideoFileViewHolder
	{
		ImageView mFileImage;
		ImageView mImageCover;

		ImageView mImageFavorite;

		AmigoTextView mFileName;
		AmigoTextView mModifyTime;
		AmigoTextView mFileSize;
		ImageView mCategoryArrow;
	}

	@Override
	public boolean isItemCheckable(int position)
	{
		// Category rows can never be checked; file rows defer to the base adapter's rule.
		if(getItemViewType(position) == TYPE_CATEGORY)
		{
			return false;
		}

		return super.isItemCheckable(position);
	}

	public boolean ismInActionMode()
	{
		return mInActionMode;
	}

	/**
	 * Does nothing outside action mode, so it can be called at any time.
	 */
	public void leaveActionMode()
	{
		if(mInActionMode)
			finishActionMode();
	}

	/**
	 * Collects the FileInfo of each checked row in ascending position order, skipping and logging
	 * rows that have no file, then always ends action mode and reports the click as handled.
	 */
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
	{
		Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());

		ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

		Set<Long> temp = getCheckedItems();

		Log.d(TAG, "checkedItems : " + temp);

		// Sorting the ids gives positions in list order, since a Set has no defined order.
		Long[] checkedItems = temp.toArray(new Long[temp.size()]);
		Arrays.sort(checkedItems);

		for(Long pos : checkedItems)
		{
			FileInfo fileInfo = getFileInfo(pos.intValue());
			if(fileInfo != null)
				fileList.add(fileInfo);
			else
				Log.e(TAG, "fileInfo is null.");
		}

		finishActionMode();

		return true;
	}

	/**
	 * Returns null for any item whose type is not 2, including the empty item getItem returns for
	 * an out-of-range position.
	 */
	private FileInfo getFileInfo(int position)
	{
		FileInfo fileInfo = null;
		VideoCategoryItem item = (VideoCategoryItem) getItem(position);
		// item type 2 holds a file entry
		if(item.getType() == 2)
		{
			fileInfo = item.getfInfo();
		}
		return fileInfo;
	}

	/**
	 * onCreateActionMode.
	 * 
	 * @param mode
	 *            ActionMode
	 * @param menu
	 *            Menu
	 * @return boolean
	 */
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		Log.d(TAG, "onCreateActionMode");

		Statistics.onEvent(mActivity, "批量界面");

		// The flag is set before anything else so rows bound afterwards already hide their arrows.
		mInActionMode = true;
		setupActionbarOneline(true);
		mMenu = menu;
		((Activity) mActivity).getMenuInflater().inflate(R.menu.operation_menu_light, menu);

		// A new helper is opened on each entry into action mode; onPrepareActionMode and
		// prepareMenuFavorite use it for favorite lookups.
		databaseHelper = new FavoriteDatabaseHelper(mActivity, null);

		return true;
	}

	/**
	 * Calls the action bar's non-public setHasEmbeddedTabs by reflection; if the method is missing
	 * or the call fails, the error is only logged and the bar is left as it was.
	 */
	private void setupActionbarOneline(boolean enterActionMode)
	{
		AmigoActionBar ab = mActivity.getAmigoActionBar();
		try
		{
			Method setHasEmbeddedTabs = ab.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			setHasEmbeddedTabs.setAccessible(true);
			setHasEmbeddedTabs.invoke(ab, enterActionMode);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception.", e);
		}
	}

	/**
	 * onDestroyActionMode.
	 * 
	 * @param mode
	 *            ActionMode
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		Log.d(TAG, "onDestroyActionMode");
		setupActionbarOneline(false);
		// Rebuilds the options menu, then clears the flag, so rows bound from here on show their
		// arrows again.
		mActivity.invalidateOptionsMenu();
		mInActionMode = false;

		// Each watcher refreshes once and the list is emptied, so fragments must register again
		// for the next session.
		for(BaseFragment bf : watcherList)
		{
			bf.refreshUI();
		}
		watcherList.clear();

		super.onDestroyActionMode(mode);
	}

	/**
	 * Sets the menu for three cases: nothing checked (all actions disabled or hidden), one checked
	 * (actions tailored to that file), or several checked (bulk actions only; rename, info and the
	 * ringtone and picture actions off).
	 */
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		int numberOfSelectedItems = getCheckedItemCount();
		Set<Long> checkedItems = getCheckedItems();
		Log.d(TAG, "Selected number: " + numberOfSelectedItems + " [" + checkedItems + "]");

		if(numberOfSelectedItems == 0)
		{
			menu.findItem(R.id.action_delete).setEnabled(false);
			menu.findItem(R.id.action_copy).setEnabled(false);
			menu.findItem(R.id.action_move).setEnabled(false);
			menu.findItem(R.id.action_send).setEnabled(false);
			menu.findItem(R.id.action_rename).setEnabled(false);
			menu.findItem(R.id.action_favorite).setEnabled(false);
			menu.findItem(R.id.action_info).setEnabled(false);
			initEncryptMenuItem(false);
			initCompressedMenuItem(false);
			menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			menu.findItem(R.id.action_set_message_bell).setVisible(false);
			menu.findItem(R.id.action_set_picture_as).setVisible(false);
		}
		else if(numberOfSelectedItems == 1)
		{
			menu.findItem(R.id.action_delete).setEnabled(true);
			menu.findItem(R.id.action_copy).setEnabled(true);
			menu.findItem(R.id.action_move).setEnabled(true);
			menu.findItem(R.id.action_favorite).setEnabled(true);
			menu.findItem(R.id.action_info).setEnabled(true);
			FileInfo file = null;
			// With exactly one checked id, the loop leaves file pointing at that single row's
			// FileInfo, or at null when the row holds no file.
			for(Long item : checkedItems)
			{
				file = getFileInfo(item.intValue());
			}

			if(file != null)
			{
				// The title flips to "unfavorite" when the file is already stored as a favorite.
				int favoriteTittle = databaseHelper.isFavorite(file.filePath) ? R.string.operation_unfavorite
						: R.string.operation_favorite;
				menu.findItem(R.id.action_favorite).setTitle(favoriteTittle);
			}
			else
			{
				Log.d(TAG, "null == file");
			}

			prepareMenuItemSend(checkedItems);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);
			// These three helpers each accept a null file and then hide or disable their item.
			prepareMenuItemRingtone(file);
			prepareMenuItemRename(file);
			prepareMenuItemSetPicture(file);
		}
		else
		{
			menu.findItem(R.id.action_delete).setEnabled(true);
			menu.findItem(R.id.action_copy).setEnabled(true);
			menu.findItem(R.id.action_move).setEnabled(true);
			prepareMenuItemSend(checkedItems);
			menu.findItem(R.id.action_rename).setEnabled(false);
			prepareMenuFavorite();
			menu.findItem(R.id.action_info).setEnabled(false);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);
			menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			menu.findItem(R.id.action_set_message_bell).setVisible(false);
			menu.findItem(R.id.action_set_picture_as).setVisible(false);
		}

		// Asks the action bar to redraw the action mode so the changed items appear.
		mActivity.getAmigoActionBar().updateActionMode();
		return true;
	}

	public void removeWatcher(BaseFragment fragment)
	{
		watcherList.remove(fragment);
	}

	/**
	 * The encrypt item is visible only when security is supported; otherwise it stays hidden
	 * whatever enabled is.
	 */
	private void initEncryptMenuItem(boolean enabled)
	{
		if(SecretManager.getInstance().isSupportSecurity())
		{
			mMenu.findItem(R.id.action_encrypt).setVisible(true);
			mMenu.findItem(R.id.action_encrypt).setEnabled(enabled);
		}
		else
		{
			mMenu.findItem(R.id.action_encrypt).setVisible(false);
		}
	}

	private void initCompressedMenuItem(boolean enabled)
	{
		{
			mMenu.findItem(R.id.action_compress).setEnabled(enabled);
		}
	}

	/**
	 * The item is shown only for a non-empty path whose MIME type starts with "image/", e.g.
	 * "photo.jpg" mapped to "image/jpeg".
	 */
	private void prepareMenuItemSetPicture(FileInfo file)
	{
		if(file != null && !TextUtils.isEmpty(file.filePath)
				&& MimeUtils.getMimeType(file.filePath).startsWith("image/"))
		{
			mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
		}
		else
		{
			mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
		}
	}

	/**
	 * Only ever sets the flag to true; a file already marked stays marked even if its path is not
	 * in the list.
	 */
	protected void updateFileInfoFavoriteState(FileInfo file)
	{
		if(mFavoriteList.contains(file.filePath))
		{
			file.setFavorite(true);
		}
	}

	private void updateFavoriteInfo(VideoFileViewHolder holder, FileInfo info)
	{
		if(info.isFavorite())
		{
			holder.mImageFavorite.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mImageFavorite.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing file leaves rename visible but disabled, a built-in resource hides it, and any
	 * other file shows it enabled.
	 */
	private void prepareMenuItemRename(FileInfo file)
	{
		if(file == null)
		{
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(false);
		}
		else if(EditUtility.isBuiltInResource(file.filePath))
		{
			mMenu.findItem(R.id.action_rename).setVisible(false);
		}
		else
		{
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(true);
		}
	}

	/**
	 * Both ringtone items are shown only for a non-empty path whose MIME type starts with
	 * "audio/", and are hidden otherwise.
	 */
	private void prepareMenuItemRingtone(FileInfo file)
	{
		if(file == null || TextUtils.isEmpty(file.filePath)
				|| !MimeUtils.getMimeType(file.filePath).startsWith("audio/"))
		{
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
		}
		else
		{
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
		}
	}

	/**
	 * Rows without a file are skipped, so a selection made only of such rows leaves send enabled.
	 */
	private void prepareMenuItemSend(Set<Long> items)
	{
		// sending is disabled as soon as any selected entry is a directory
		for(Long item : items)
		{
			FileInfo info = getFileInfo(item.intValue());
			if(info != null && info.isDir)
			{
				mMenu.findItem(R.id.action_send).setEnabled(false);
				return;
			}
		}
		mMenu.findItem(R.id.action_send).setEnabled(true);
	}

	/**
	 * Counts the checked files that are stored as favorites to decide the shared title.
	 */
	private void prepareMenuFavorite()
	{
		mMenu.findItem(R.id.action_favorite).setEnabled(true);
		Set<Long> checkedItems = getCheckedItems();
		int favoriteCount = 0;
		for(Long item : checkedItems)
		{
			FileInfo info = getFileInfo(item.intValue());
			if(info != null && !TextUtils.isEmpty(info.filePath)
					&& databaseHelper.isFavorite(info.filePath))
			{
				++favoriteCount;
			}
		}
		Log.d(TAG, "FileListCursorAdapter, checked items count: " + checkedItems.size()
				+ ", favorite items count: " + favoriteCount);

		int favoriteTittle = R.string.operation_favorite;
		// "Favorite" is offered while at least one checked file is not yet a favorite; e.g. 3
		// checked with 2 favorites gives 2 < 3, so "favorite", while 3 of 3 gives "unfavorite".
		if(favoriteCount < checkedItems.size())
		{
			favoriteTittle = R.string.operation_favorite;
		}
		else
		{
			favoriteTittle = R.string.operation_unfavorite;
		}
		mMenu.findItem(R.id.action_favorite).setTitle(favoriteTittle);
	}
}
