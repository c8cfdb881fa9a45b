/*
 * Shows a mixed list of video category rows and video file rows built from a list of
 * VideoCategoryItem, and drives the multi-select action mode over it. An item whose type is 1
 * becomes a non-checkable category row. Any other type becomes a file row, but getFileInfo yields
 * a FileInfo only for type 2. getViewImpl reuses one holder class per row type and loads
 * thumbnails with Glide. onCreateActionMode stores the menu and opens the favorites database, and
 * the menu helpers rely on both. onPrepareActionMode enables menu items by how many rows are
 * checked, and onActionItemClicked collects the checked files, ends the mode and dispatches the
 * chosen action.
 */
package com.obtatec.filemanager.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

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
import com.obtatec.filemanager.BaseFragment;
import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FavoriteDatabaseHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IActionModeMenuCallback;
import com.obtatec.filemanager.MimeUtils;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;
import com.obtatec.filemanager.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VideoLocalAdapter extends AmigoMultiChoiceBaseAdapter {
    private static final String TAG = "FileManager_VideoLocalAdapter";
    private AmigoActivity mActivity;
    private List<VideoCategoryItem> mDatas;
    private LayoutInflater mInflater;
    private IActionModeMenuCallback mActionModeMenuCallback;
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * Paths that updateFileInfoFavoriteState treats as favorites; it starts empty and is only read
     * in this class.
     */
    private ArrayList<String> mFavoriteList;
	/**
	 * Both holder fields are overwritten on every getViewImpl call, so they only hold the holder
	 * of the row bound last.
	 */
	private VideoCategoryViewHolder videoCategoryViewHolder;//视频分类Holder
	private VideoFileViewHolder videoFileViewHolder;//视频文件Holder
    /**
     * Fragments to refresh when action mode ends; the list is cleared there, so each registration
     * lasts for one action mode.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
    /**
     * True from onCreateActionMode to onDestroyActionMode; while it is set, file rows hide their
     * arrow.
     */
    private boolean mInActionMode;
    /**
     * Captured in onCreateActionMode; the private menu helpers dereference it, so they must only
     * run after that call.
     */
    private Menu mMenu;
	private static final int TYPE_CATEGORY=0;//分类TAG
    private static final int TYPE_FILE=1;//文件TAG
    /**
     * Must match the number of distinct values getItemViewType returns, so ListView recycles a
     * convertView only into a row of the same type.
     */
    private static final int TYPE_COUNT=2;//TAG总数字
    
    private static class VideoCategoryViewHolder{
		ImageView mImage;
		AmigoTextView mTitle;
		AmigoTextView mCount;
	}
    private static class VideoFileViewHolder{
		ImageView mFileImage;
		ImageView mImageFavorite;
		ImageView mImageCover;
		AmigoTextView mFileName;
		AmigoTextView mModifyTime;
		AmigoTextView mFileSize;
		ImageView mCategoryArrow;	   
	}
    public VideoLocalAdapter(Bundle savedInstanceState,AmigoActivity activity,List<VideoCategoryItem> datas,
            IActionModeMenuCallback mCallback) {
        super(savedInstanceState);
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(mActivity);
        mActionModeMenuCallback = mCallback;
        mFavoriteList = new ArrayList<String>();
    }

	@Override
	public int getCount() {
		// A null list is shown as zero rows rather than failing.
		if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields a fresh empty item instead of null, so getFileInfo can
		// still cast and query it.
		if(position>=0&&position<mDatas.size()){
			return mDatas.get(position);
		}
		return new VideoCategoryItem();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the checked ids from the base class are positions and
		// are cast back to int before lookup.
		return position;
	}
	@Override
    public int getViewTypeCount() {
		return TYPE_COUNT;
    }
	@Override
    public int getItemViewType(int position) {
			// Only type 1 marks a category; every other value, including 2 for files, is drawn as
			// a file row.
			if(!mDatas.isEmpty()&&mDatas.get(position).getType() == 1){
			return TYPE_CATEGORY;
		}
		return TYPE_FILE;
    }
    
    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
    	int type = getItemViewType(position);    	
        if(type == TYPE_CATEGORY) {
            // A recycled convertView already carries the matching holder in its tag, because
            // recycling is split by view type.
            if (convertView == null) {
            	videoCategoryViewHolder = new VideoCategoryViewHolder();
                convertView = mInflater.inflate(R.layout.picture_category_adaper_item,null);
                videoCategoryViewHolder.mImage = (ImageView) convertView.findViewById(R.id.iv_icon);
                videoCategoryViewHolder.mTitle = (AmigoTextView) convertView.findViewById(R.id.tv_title);
                videoCategoryViewHolder.mCount = (AmigoTextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(videoCategoryViewHolder);
            } else {
            	videoCategoryViewHolder = (VideoCategoryViewHolder) convertView.getTag();
            }
            // The category row shows its thumbnail path center-cropped, plus its title and count
            // text.
            CategoryItem item = mDatas.get(position).getcItem();    
            Log.d(TAG, "item.getmCategoryThumbPic():"+item.getmCategoryThumbPic());
        	Glide.with(mActivity)
        	.load(item.getmCategoryThumbPic())
        	.apply(new RequestOptions().centerCrop())
        	.into(videoCategoryViewHolder.mImage);
        	videoCategoryViewHolder.mTitle.setText(item.getCategory());
        	videoCategoryViewHolder.mCount.setText(item.getmCount());
        }else if(TYPE_FILE == type) {
            if (convertView == null) {
            	videoFileViewHolder = new VideoFileViewHolder();
                convertView = mInflater.inflate(R.layout.cateogry_video_file_item,null);
                videoFileViewHolder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
                videoFileViewHolder.mImageFavorite = (ImageView) convertView.findViewById(R.id.iv_favorite);
                videoFileViewHolder.mImageCover = (ImageView)convertView.findViewById(R.id.file_image_cover);
                videoFileViewHolder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);
                videoFileViewHolder.mModifyTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);
                videoFileViewHolder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);
                videoFileViewHolder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
                convertView.setTag(videoFileViewHolder);
            } else {
            	videoFileViewHolder = (VideoFileViewHolder) convertView.getTag();
            }
            // Resetting to the generic icon first keeps a recycled row from showing the previous
            // file's thumbnail until Glide replaces it.
            videoFileViewHolder.mFileImage.setImageResource(R.drawable.picture_icon);
            FileInfo info = mDatas.get(position).getfInfo();
            // Glide loads a frame from the file path and falls back to the video icon while
            // loading or on error.
            Glide.with(mActivity)
        	.load(info.filePath)
        	.apply(new RequestOptions().centerCrop().placeholder(R.drawable.private_file_icon_video_light).error(R.drawable.private_file_icon_video_light))
        	.into(videoFileViewHolder.mFileImage); 
            videoFileViewHolder.mFileName.setText(info.fileName);
            videoFileViewHolder.mModifyTime.setText(Util.formatDateString(mActivity, info.modifiedDate));
            videoFileViewHolder.mFileSize.setText(Util.convertStorage(info.fileSize));
            videoFileViewHolder.mImageCover.setVisibility(View.VISIBLE);   
            // The star follows the FileInfo flag, not the favorites database.
            updateFavoriteInfo(videoFileViewHolder,info);
            if(mInActionMode) {
            	videoFileViewHolder.mCategoryArrow.setVisibility(View.GONE);
            }else {           	
            	videoFileViewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
            }         
        } else {
            // getItemViewType only returns the two types above, so this branch only logs and
            // returns convertView unchanged.
            Log.d(TAG, "getViewImpl exception.");
        }
        return convertView;
    }
    private void updateFavoriteInfo(VideoFileViewHolder fHolder, FileInfo info) {
    	if(info.isFavorite()) {
    		fHolder.mImageFavorite.setVisibility(View.VISIBLE);
    	}else {
    		fHolder.mImageFavorite.setVisibility(View.GONE);
    	}    	    	
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");

        // Records a statistics event each time selection mode opens.
        Statistics.onEvent(mActivity, "批量界面");        	
        mInActionMode = true;
    	setupActionbarOneline(true);
    	mMenu = menu; 
        mActivity.getMenuInflater().inflate(R.menu.operation_menu_light, menu);
        // A new helper is opened on each action mode; onPrepareActionMode and prepareMenuFavorite
        // query it, and closeDatabase closes the latest one.
        databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
        return true;
    }
    public boolean ismInActionMode() {
		return mInActionMode;
	}
	@Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Three cases follow: nothing checked, exactly one checked, and several checked.
        int checkedItemsCount = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "Selected number: " + checkedItemsCount + " [" + checkedItems + "]");
        // With no selection every action is disabled and the ringtone and set-as items are hidden.
        if (checkedItemsCount == 0) {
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
        } else if (checkedItemsCount == 1) {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
	    	menu.findItem(R.id.action_favorite).setEnabled(true);
	    	menu.findItem(R.id.action_info).setEnabled(true);
	    	
            FileInfo file = null;
            // With one checked id the loop leaves that item's file; it stays null if the row is a
            // category or any type other than 2.
            for (Long checkedId : checkedItems) {
                file = getFileInfo((int) checkedId.longValue());
            }
            if (null != file) {
                // Example: a checked file whose path is in the favorites database gets the
                // unfavorite title, any other file gets the favorite title.
                boolean isFavorited = databaseHelper.isFavorite(file.filePath);
                int favoriteResId = isFavorited ? R.string.operation_unfavorite
                        : R.string.operation_favorite;
                menu.findItem(R.id.action_favorite).setTitle(favoriteResId);
            } else {
                Log.d(TAG, "null == file");
            }
            prepareMenuItemSend(checkedItems);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            // These helpers accept a null file and then hide or disable their items.
            prepareMenuItemRingtone(file);
            prepareMenuItemRename(file);
            prepareMenuItemSetPicture(file);
        } else {
            // With several checked rows, rename and info are disabled and the favorite title is
            // decided over the whole selection.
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
    	AmigoActionBar mActionBar = mActivity.getAmigoActionBar();
    	// Asks the action bar to redraw the action mode with the updated menu state.
    	mActionBar.updateActionMode();
    	
    	return true;
    }

    private void initEncryptMenuItem(boolean enable) {
        // Encrypt is shown only when security is supported; otherwise it is hidden whatever enable
        // says.
        if (SecretManager.getInstance().isSupportSecurity()) {
        	mMenu.findItem(R.id.action_encrypt).setVisible(true);
        	mMenu.findItem(R.id.action_encrypt).setEnabled(enable);
        } else {
        	mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }
    
    private void initCompressedMenuItem(boolean enable) {
        mMenu.findItem(R.id.action_compress).setEnabled(enable);
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        Long[] itemIds = checkedItems.toArray(new Long[checkedItems.size()]);
        // Sorting makes fileList follow list order: checked ids {5, 2, 3} give files at positions
        // 2, 3 and 5.
        Arrays.sort(itemIds);

        for (Long checkedId : itemIds) {
            FileInfo fileInfo = getFileInfo(checkedId.intValue());
            // Rows with no FileInfo are skipped, so fileList can be shorter than the selection.
            if (null != fileInfo) {
                fileList.add(fileInfo);
            } else {
                Log.e(TAG, "fileInfo is null.");
            }
        }
        // The files were gathered from the checked ids before the mode ends, so the dispatch uses
        // the selection as it stood.
        finishActionMode();
        // Passes the clicked menu id and the collected files, with the constructor's callback, to
        // the shared dispatcher.
        CategoryCursorAdapter.dispatch(mActionModeMenuCallback, item.getItemId(), fileList);
        return true;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        Log.d(TAG, "onDestroyActionMode");
        // Undoes the embedded-tabs setting and rebuilds the normal options menu.
        setupActionbarOneline(false);
        mActivity.invalidateOptionsMenu(); 
        mInActionMode = false;
        // Each watcher refreshes once, then the list is emptied, so fragments must re-register for
        // the next action mode.
        for(BaseFragment f:watcherList){//should refreshUI when ActionMode destroy
            f.refreshUI();
        }
        watcherList.clear();
        super.onDestroyActionMode(actionMode);
    }

    private void prepareMenuItemSend(Set<Long> checkedItems) {
        // Send is disabled as soon as any checked file is a directory: checked files {a.mp4,
        // folder} disable it; rows without a FileInfo are ignored.
        for (Long checkedId : checkedItems) {
            FileInfo fileInfo = getFileInfo(checkedId.intValue());
            if (null != fileInfo && fileInfo.isDir) {
            	mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    private FileInfo getFileInfo(int position) {
    	VideoCategoryItem item = (VideoCategoryItem) getItem(position);
        // Only type 2 items carry a file; categories and other types give null.
        if(item.getType() == 2){
        	return item.getfInfo();
        }    	
        return null;
    }    
    
    private void prepareMenuItemRingtone(FileInfo fileInfo) {
        // The MIME type is derived from the path; only an audio type shows the ringtone items.
        if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)) {
            String type = MimeUtils.getMimeType(fileInfo.filePath);
            if (type.startsWith("audio/")) {
            	mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            	mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
                return;
            }
        }
        mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
        mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
    }

    private void prepareMenuFavorite() {
    	mMenu.findItem(R.id.action_favorite).setEnabled(true);

        Set<Long> checkedItems = getCheckedItems();
        int favoriteCount = 0;
        // Rows without a file or path count toward the checked total but never as favorites.
        for (Long checkedId : checkedItems) {
            FileInfo fileInfo = getFileInfo(checkedId.intValue());
            if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)
                    && databaseHelper.isFavorite(fileInfo.filePath)) {
                ++favoriteCount;
            }
        }
        Log.d(TAG, "FileListCursorAdapter, checked items count: " + checkedItems.size()
                + ", favorite items count: " + favoriteCount);
        // The title offers favorite unless every checked row is a favorite: 3 checked with 2
        // favorites shows favorite, 3 with 3 shows unfavorite.
        if (favoriteCount < checkedItems.size()) {
        	mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
        	mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }
    
    private void prepareMenuItemRename(FileInfo fileInfo) {
    	// With no file, rename stays visible but disabled; built-in resources hide it entirely.
    	if (null == fileInfo) {
    		mMenu.findItem(R.id.action_rename).setVisible(true);
    		mMenu.findItem(R.id.action_rename).setEnabled(false);
    	} else if (EditUtility.isBuiltInResource(fileInfo.filePath)) {
    		mMenu.findItem(R.id.action_rename).setVisible(false);
    	} else {
    		mMenu.findItem(R.id.action_rename).setVisible(true);
    		mMenu.findItem(R.id.action_rename).setEnabled(true);
    	}
    }	

    private void prepareMenuItemSetPicture(FileInfo fileInfo) {
        if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)) {
            String type = MimeUtils.getMimeType(fileInfo.filePath);

            // Set-as is offered only for a single file whose MIME type is an image type.
            if (type.startsWith("image/")) {
            	mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
                return;
            }
        }
        mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
    }
    
    protected void updateFileInfoFavoriteState(FileInfo fInfo) {
        // Only ever sets the flag to true; a path absent from the list leaves the current flag
        // unchanged.
        if (mFavoriteList.contains(fInfo.filePath)) {
            fInfo.setFavorite(true);
        }
    }

    
    @Override
    public boolean isItemCheckable(int position) {
        // Category rows cannot be selected in action mode; file rows defer to the base class.
        if(getItemViewType(position) == TYPE_CATEGORY){
            return false;
        }
        return super.isItemCheckable(position);
    }

    public void addWatcher(BaseFragment f){
        watcherList.add(f);
    }
    
    public void removeWatcher(BaseFragment f){
        watcherList.remove(f);
    }
    
    /**
     * Does nothing if action mode was never created, since the helper is only made there.
     */
    public void closeDatabase() {
        if (null != databaseHelper) {
            databaseHelper.close();
        }
    }
    public void leaveActionMode() {
		// Finishes action mode only when it is active, so calling this outside selection is
		// harmless.
		if(mInActionMode){
			finishActionMode();
		}
  }
    
    private void setupActionbarOneline(boolean setting){
          AmigoActionBar mActionBar = mActivity.getAmigoActionBar(); 
          // getDeclaredMethod finds setHasEmbeddedTabs only if it is declared on the runtime class
          // itself; any failure is logged and the action bar is left as it is.
          try {
              Class cls = mActionBar.getClass();
              Method m = cls.getDeclaredMethod(
                      "setHasEmbeddedTabs", boolean.class);
              m.setAccessible(true);
              m.invoke(mActionBar, setting);
          } catch (Exception e) {
              Log.e(TAG, "Exception.", e);
          }
    }
}
