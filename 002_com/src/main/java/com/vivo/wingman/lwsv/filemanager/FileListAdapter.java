/*
 * Shows a list of FileInfo entries as checkable rows and runs the contextual action mode used for
 * batch file operations. getViewImpl builds or reuses each row and hands the filling to
 * FileListItem, hiding the category arrow while the action mode is active. onCreateActionMode sets
 * the mode flag, inflates the operation menu into mMenu and opens a favorites database helper;
 * onPrepareActionMode then enables, hides and retitles menu items by how many rows are checked, so
 * it depends on both being set by creation first. onActionItemClicked copies the checked entries,
 * in position order, into the hub's selected list and the clipboard, and onDestroyActionMode
 * undoes what creation set up.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoMultiChoiceArrayAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FileListAdapter  extends AmigoMultiChoiceArrayAdapter<FileInfo>
{
	private static final String TAG = "FileManager_FileListAdapter";
    private LayoutInflater mInflater;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIcon;
    /**
     * True between onCreateActionMode and onDestroyActionMode; getViewImpl reads it to hide row
     * arrows and leaveActionMode reads it to decide whether there is a mode to finish.
     */
    private boolean mIsInActionMode;
    private Context mContext;
    /**
     * Null until the first action mode; a new helper is made on each onCreateActionMode and is
     * used only for the single-selection favorite title and by closeDatabase.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * Menu captured in onCreateActionMode; every prepare helper writes to it, so they must not run
     * before an action mode has been created.
     */
    private Menu mMenu;
    
    public FileListAdapter( Context context, Bundle savedInstanceState,int resource, List<FileInfo> objects, FileViewInteractionHub f, FileIconHelper fileIcon )
    {
        super(savedInstanceState,context, resource, objects);
        mInflater = LayoutInflater.from(context);
        mFileViewInteractionHub = f;
        mFileIcon = fileIcon;
        mContext = context;
    }

    /**
     * Recycled rows carry their ViewHolder in the view tag, so findViewById runs only for newly
     * inflated rows.
     */
    protected View getViewImpl(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        View view = null;
        if( convertView != null )
        {
            view = convertView;
            holder = ( ViewHolder )view.getTag();
        }
        else
        {
        	view = mInflater.inflate( R.layout.file_browser_item, parent, false );

        	holder = new ViewHolder();
        	holder.mFileName = (AmigoTextView)view.findViewById( R.id.file_name );
        	holder.mFileCount = (AmigoTextView)view.findViewById( R.id.file_count );
        	holder.mModifiedTime = (AmigoTextView)view.findViewById( R.id.modified_time );
        	holder.mFileSize = (AmigoTextView)view.findViewById( R.id.file_size );
        	holder.mFileAppName = (AmigoTextView)view.findViewById( R.id.file_app_name);
        	holder.mFileImage = (ImageView)view.findViewById( R.id.file_image );
        	holder.mFileImageFrame = (ImageView) view.findViewById( R.id.file_image_frame );
        	holder.mFavoriteImage = (ImageView)view.findViewById( R.id.iv_favorite);
            holder.mFileImageCover = (ImageView)view.findViewById( R.id.file_image_cover );
            holder.mCategoryArrow  = (ImageView)view.findViewById( R.id.category_arrow );
        	view.setTag( holder );
        }
        
        // Set on every bind, not only on inflation, because a recycled row keeps whatever
        // visibility its previous binding left.
        if (mIsInActionMode) {
			holder.mCategoryArrow.setVisibility(View.GONE);
		} else {
			holder.mCategoryArrow.setVisibility(View.VISIBLE);
		}
        
        // Items come from the hub rather than this adapter's own list; when it yields null the row
        // is returned with only the arrow updated, so a recycled row keeps its old text and icons.
        FileInfo lFileInfo = mFileViewInteractionHub.getItem( position );
        if( lFileInfo == null )
        {
            return view;
        }
        
     	FileListItem.setupFileListItemInfo( mContext, holder, lFileInfo, mFileIcon, mFileViewInteractionHub );
        return view;

    }

    /**
     * AmigoMultiChoiceArrayAdapter override function.
     * 
     * @param position The position on the list.
     * @return whether the item at this position can be checked
     */
    @Override
    public boolean isItemCheckable(final int position) {
        // Checking is refused while a cut or copy is pending, at the storage root (tested both by
        // equality and by isRootPath), when the activity was started from outside, or during
        // compress or extract; otherwise the base class decides. The cast requires the context to
        // be an Activity.
        if (mFileViewInteractionHub.isCutOrCopyState()
        		|| mFileViewInteractionHub.getCurrentPath().equals(DefaultStorageManager.getInstance().getROOT_PATH())
                || DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath())
                || FileViewInteractionHub.isCalledFromOutside((Activity) mContext)
				|| CompressedFileManager.getInstance().isCompressOrExtractState()) {
            return false;
        } else {
            return super.isItemCheckable(position);
        }
    }
  
    //ActionMode Method
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    	LogUtil.d(TAG, "onCreateActionMode.");
        // The force-touch listener cancelled and the mode registered with the activity here are
        // restored and cleared again in onDestroyActionMode.
        mIsInActionMode = true;
        Statistics.onEvent(mContext, "批量界面");
        mFileViewInteractionHub.cancelForcetouchListener();
        FileExplorerActivity.setActionMode(mode);
        databaseHelper = new FavoriteDatabaseHelper(mContext, null);
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        mMenu = menu;
        inflater.inflate(R.menu.operation_menu_light, mMenu);
        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

    /**
     * Three cases by checked count: with 0, every operation is disabled and the ringtone and
     * picture items are hidden; with 1, all are enabled and the favorite title and the ringtone
     * and picture items follow that one file; with 2 or more, rename and info are disabled and the
     * favorite title comes from the cached favorite list.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    	LogUtil.d(TAG, "onPrepareActionMode.");

        int cnt = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d("FileManager_FileListAdapter", "list.size(): " + cnt);
        FileInfo file = null;
        
        if (0 == cnt) {
            mMenu.findItem(R.id.action_delete).setEnabled(false);
            mMenu.findItem(R.id.action_copy).setEnabled(false);
            mMenu.findItem(R.id.action_move).setEnabled(false);
            mMenu.findItem(R.id.action_send).setEnabled(false);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
            mMenu.findItem(R.id.action_favorite).setEnabled(false);
            mMenu.findItem(R.id.action_info).setEnabled(false);
            initEncryptMenuItem(false);
            initCompressedMenuItem(false);
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        } else {
            if (1 == cnt) {
                mMenu.findItem(R.id.action_delete).setEnabled(true);
                mMenu.findItem(R.id.action_copy).setEnabled(true);
                mMenu.findItem(R.id.action_move).setEnabled(true);
                prepareMenuItemSend(checkedItems);
                mMenu.findItem(R.id.action_rename).setEnabled(true);
                mMenu.findItem(R.id.action_favorite).setEnabled(true);
                mMenu.findItem(R.id.action_info).setEnabled(true);
                Log.d("FileManager_FileListAdapter", "onPrepareActionMode-checkedItems : " + checkedItems);
                // With exactly one checked position the loop leaves file as that single entry;
                // positions are narrowed from long to int for the hub lookup.
                for (Long currentItem: checkedItems) {
                	file = mFileViewInteractionHub.getItem( (int) (long) currentItem);
                }
                if (null != file) {
                    int favoriteItemTitleId = 0;
                    // Single selection asks the database directly, while multiple selection uses
                    // the cached list in prepareMenuFavorite.
                    if (databaseHelper.isFavorite(file.filePath)) {
                    	favoriteItemTitleId = R.string.operation_unfavorite;
                    } else {
                    	favoriteItemTitleId =R.string.operation_favorite;
                    }
                    mMenu.findItem(R.id.action_favorite).setTitle(favoriteItemTitleId);
                } else {
                    Log.d("FileManager_FileListAdapter", "onPrepareActionMode, file is null.");
                }
                initEncryptMenuItem(true);
                initCompressedMenuItem(true);
                prepareMenuItemRingtone(file);
                prepareMenuItemSetPicture(file);
            } else {
                mMenu.findItem(R.id.action_delete).setEnabled(true);
                mMenu.findItem(R.id.action_copy).setEnabled(true);
                mMenu.findItem(R.id.action_move).setEnabled(true);
                prepareMenuItemSend(checkedItems);
                mMenu.findItem(R.id.action_rename).setEnabled(false);
                prepareMenuFavorite();
                mMenu.findItem(R.id.action_info).setEnabled(false);
                initEncryptMenuItem(true);
                initCompressedMenuItem(true);
                mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
                mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
                mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            }
        }
        ((FileExplorerActivity) mContext).getAmigoActionBar().updateActionMode();
        
        return true;
    }

    /**
     * Send stays enabled only if no checked entry is a directory; null entries are skipped. For
     * example two files and one folder checked leaves send disabled, returning at the folder.
     */
    private void prepareMenuItemSend(Set<Long> checkedItems) {
        FileInfo file = null;        
        for (Long currentItem: checkedItems) {
            file = mFileViewInteractionHub.getItem( (int) (long) currentItem);
            if (file != null && file.isDir) {
                mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);        
    }

    /**
     * Shown only when the path's MIME type starts with "image/"; the check relies on getMimeType
     * returning a non-null string.
     */
    private void prepareMenuItemSetPicture(FileInfo file) {
        if (file != null && !TextUtils.isEmpty(file.filePath)) {
            String type = MimeUtils.getMimeType(file.filePath);
            if (type.startsWith("image/")) {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            }
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void initCompressedMenuItem(boolean isEnabled) {
        mMenu.findItem(R.id.action_compress).setEnabled(isEnabled);
    }

    /**
     * When security is unsupported the encrypt item is hidden and the enabled flag is ignored.
     */
    private void initEncryptMenuItem(boolean isEnabled) {
		if (SecretManager.getInstance().isSupportSecurity()) {
			mMenu.findItem(R.id.action_encrypt).setVisible(true);
			mMenu.findItem(R.id.action_encrypt).setEnabled(isEnabled);
		} else {
			mMenu.findItem(R.id.action_encrypt).setVisible(false);
		}
    }

    /**
     * The selected list is rebuilt from scratch on every click; sorting the positions makes its
     * order follow the list rather than the set's iteration order. Returning false reports the
     * click as not handled, so this method only stages the selection.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    	LogUtil.d(TAG, "onActionItemClicked, item: " + item.getTitle());
        mFileViewInteractionHub.getSelectedFileList().clear();
        Set<Long> checkedItems = getCheckedItems();
        Long[] checkedItemsArray = new Long[checkedItems.size()];
        checkedItemsArray = checkedItems.toArray(checkedItemsArray);
        Arrays.sort(checkedItemsArray);
        FileInfo fileInfo = null;
        Log.d("FileManager_FileListAdapter", "onActionItemClicked-checkedItems : " + checkedItems);
        for (int i = 0; i < checkedItemsArray.length; i++) {
            Long currentItem = checkedItemsArray[i];
            fileInfo = mFileViewInteractionHub.getItem(currentItem.intValue());
            if (null != fileInfo) {
                // Marks the entry itself as selected in addition to adding it to the hub's list.
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else {
                Log.d("FileManager_FileListAdapter", "onActionItemClicked-fileInfo is null");
            }
        }
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(mFileViewInteractionHub.getSelectedFileList());
        return false;
    }

    /**
     * Delegates to the hub, which owns the selection state.
     */
    void cleanUp() {
    	LogUtil.d(TAG, "cleanUp.");
        mFileViewInteractionHub.clearSelection();
    }

    /**
     * Switches the action bar to navigation index 1 only if it is not already there, setting the
     * category-page flag before the switch.
     */
    private void scrollToSDcardTab() {
        AmigoActionBar amigoActionBar = ((FileExplorerActivity) mContext).getAmigoActionBar();
        if (amigoActionBar.getSelectedNavigationIndex() != 1) {
        	Util.setmIsCategoryPage(true);
        	amigoActionBar.setSelectedNavigationItem(1);
        }

    }
    
    @Override
    public void onDestroyActionMode( ActionMode mode ) {
        SecretManager.getInstance().setInActionMode(false);
        mFileViewInteractionHub.setForcetouchListener();
        FileExplorerActivity.setActionMode(null);
        mIsInActionMode = false;
        super.onDestroyActionMode(mode);
    }
    
    public boolean isInActionMode() {
    	return mIsInActionMode;
    }
    
    /**
     * The flag guard makes calls outside an action mode do nothing.
     */
    public void leaveActionMode() {
    	if (mIsInActionMode) {
    		finishActionMode();
    	}
    }

    /**
     * Both bell items share one rule: visible only when the path's MIME type starts with "audio/",
     * hidden for null entries or empty paths.
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if (file != null && !TextUtils.isEmpty(file.filePath)) {
            String type = MimeUtils.getMimeType(file.filePath);
            if (type.startsWith("audio/")) {
                mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
                mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
                mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            }
        } else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    /**
     * Counts checked entries whose path is in the cached favorite list; the title reads unfavorite
     * only when every checked entry is a favorite. For example 3 checked with 2 favorites gives 2
     * < 3, so the favorite title. A missing cache or a null entry leaves the count short, which
     * also gives the favorite title.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> checkedItems = getCheckedItems();
        FileInfo fileInfo = null;
        boolean isFavorite;
        int favoriteItemsCount = 0;
        List<String> favoriteList = (List<String>) CategoryCache.getInstance().getInfo("favorite_db_data");
        if (null != favoriteList) {
            for (Iterator<Long> it = checkedItems.iterator(); it.hasNext();) {
                Long checkedId = it.next();
                fileInfo = mFileViewInteractionHub.getItem((int) (long) checkedId);
                if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)) {
                    isFavorite = favoriteList.contains(fileInfo.filePath);
                    if (isFavorite) {
                        favoriteItemsCount++;
                    }
                } else {
                    Log.e("FileManager_FileListAdapter", "prepareMenuFavorite-fileInfo == null");
                }
            }
        } else {
            Log.e("FileManager_FileListAdapter", "null == favoriteList");
        }

        Log.d("FileManager_FileListAdapter", "FileListAdapter, checked items count: " + checkedItems.size() + ", favorite items count: " + favoriteItemsCount);
        if (favoriteItemsCount < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }

    /**
     * Closes only the helper from the latest action mode and does nothing if no action mode has
     * been created yet.
     */
    public void closeDatabase() {
    	if (null != databaseHelper) {
            databaseHelper.close();
    	}
    }
}
