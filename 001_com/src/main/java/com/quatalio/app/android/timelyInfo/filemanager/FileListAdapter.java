/*
 * Adapts a list of FileInfo entries to file browser rows and runs the multi-select action mode
 * over them. Rows are built with a cached view holder and filled by FileListItem. Item data comes
 * from the FileViewInteractionHub by position, not from the adapter's own list. onCreateActionMode
 * stores the Menu and opens the favorites database helper, and every menu helper relies on both,
 * so it must run first. onPrepareActionMode then enables, hides or retitles menu items by how many
 * rows are checked. onActionItemClicked copies the checked entries, in ascending position order,
 * into the hub's selection list and the Clipboard.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.CategoryCache;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FileListAdapter extends AmigoMultiChoiceArrayAdapter<FileInfo> {

    private static final String TAG = "FileManager_FileListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; getViewImpl hides each
     * row's arrow while it is true, and leaveActionMode acts only when it is set.
     */
    private boolean mIsInActionMode = false;
    /**
     * Stays null until action mode first starts, which is why closeDatabase checks for null; the
     * single-item branch of onPrepareActionMode reads it without a check.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * The action-mode menu stored by onCreateActionMode; every menu helper below reads it and
     * would fail with a null reference if called before action mode was created.
     */
    private Menu mMenu;
    private FileViewInteractionHub mFileViewInteractionHub;


    /**
     * The saved state, context, row layout id and list go to the superclass; the hub supplies
     * items by position and the icon helper is handed on to FileListItem when rows are filled.
     */
    public FileListAdapter(Context context, Bundle savedInstanceState, int textViewResourceId,
                           List<FileInfo> objects, FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {
        super(savedInstanceState, context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mContext = context;
    }

    /**
     * Only the enabled state changes; the compress item stays visible in every case.
     */
    private void initCompressedMenuItem(boolean enable) {
        mMenu.findItem(R.id.action_compress).setEnabled(enable);
    }

    /**
     * Without security support the item is hidden and the enable flag is ignored; with it the item
     * is shown and takes the flag.
     */
    private void initEncryptMenuItem(boolean enable) {
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(enable);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /**
     * Counts how many checked paths appear in the cached favorite path list. The title offers
     * "favorite" unless every checked item is already one. Entries with a null FileInfo or empty
     * path are logged and not counted. A missing cache list leaves the count at 0.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);

        Set<Long> checkedItems = getCheckedItems();

        @SuppressWarnings("unchecked")
        List<String> favoriteList = (List<String>) CategoryCache.getInstance().getInfo("favorite_db_data");
        int favoriteItemCount = 0;
        if (null != favoriteList) {
            for (long id : checkedItems) {
                FileInfo fileInfo = mFileViewInteractionHub.getItem((int) id);
                if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)) {
                    if (favoriteList.contains(fileInfo.filePath)) {
                        favoriteItemCount++;
                    }
                } else {
                    Log.e(TAG, "prepareMenuFavorite-fileInfo == null");
                }
            }
        } else {
            Log.e(TAG, "null == favoriteList");
        }
        Log.d(TAG, "FileListAdapter, checked items count: " + checkedItems.size()
                + ", favorite items count: " + favoriteItemCount);
        // Example: 3 checked with 2 favorites gives 2 < 3, so the favorite title; 3 of 3 gives the
        // unfavorite title.
        if (favoriteItemCount < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }

    /**
     * Both ringtone items show only when the file's MIME type, derived from its path, starts with
     * "audio/"; a null file or empty path hides them.
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if (null != file && !TextUtils.isEmpty(file.filePath)) {
            String mimeType = MimeUtils.getMimeType(file.filePath);
            if (mimeType.startsWith("audio/")) {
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
     * Send is disabled as soon as any checked entry is a directory; null entries are skipped, and
     * if none is a directory send is enabled.
     */
    private void prepareMenuItemSend(Set<Long> checkedItems) {
        // Directories cannot be sent
        FileInfo fileInfo;
        for (long id : checkedItems) {
            fileInfo = mFileViewInteractionHub.getItem((int)id);
            if (fileInfo != null && fileInfo.isDir) {
                mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    /**
     * The set-as-picture item shows only for paths whose MIME type starts with "image/"; a null
     * file or empty path hides it.
     */
    private void prepareMenuItemSetPicture(FileInfo file) {
        if (null != file && !TextUtils.isEmpty(file.filePath)) {
            String mimeType = MimeUtils.getMimeType(file.filePath);
            if (mimeType.startsWith("image/")) {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            }
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }
    /**
     * The cast requires mContext to be a FileExplorerActivity. The category-page flag is set
     * before switching the action bar to navigation index 1, and nothing happens when that index
     * is already selected.
     */
    private void scrollToSDcardTab() {
        AmigoActionBar amigoActionBar = ((FileExplorerActivity) mContext).getAmigoActionBar();
        if (amigoActionBar.getSelectedNavigationIndex() != 1) {
            Util.setmIsCategoryPage(true);
            amigoActionBar.setSelectedNavigationItem(1);
        }
    }
    /**
     * Delegates to the hub's clearSelection; the adapter's own checked set is not changed here.
     */
    void cleanUp() {
        LogUtil.d(TAG, "cleanUp.");
        mFileViewInteractionHub.clearSelection();
    }

    public void closeDatabase() {
        if (null != databaseHelper) {
            databaseHelper.close();
        }
    }

    /**
     * A recycled row reuses the holder stored in its tag; a new row is inflated once and its child
     * views are cached, so findViewById runs only for fresh rows.
     */
    @Override
    protected View getViewImpl(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = mInflater.inflate(R.layout.file_browser_item, parent,
                    false);
            viewHolder = new ViewHolder();

            viewHolder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);
            viewHolder.mFileCount = (AmigoTextView) convertView.findViewById(R.id.file_count);
            viewHolder.mModifiedTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);
            viewHolder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);
            viewHolder.mFileAppName = (AmigoTextView) convertView.findViewById(R.id.file_app_name);
            viewHolder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            viewHolder.mFileImageFrame =
                    (ImageView) convertView.findViewById(R.id.file_image_frame);
            viewHolder.mFavoriteImage =
                    (ImageView) convertView.findViewById(R.id.iv_favorite);
            viewHolder.mFileImageCover =
                    (ImageView) convertView.findViewById(R.id.file_image_cover);
            viewHolder.mCategoryArrow =
                    (ImageView) convertView.findViewById(R.id.category_arrow);
            convertView.setTag(viewHolder);
        }

        // This is set before the null item check, so the arrow follows the current mode even when
        // the row is returned unfilled.
        if (mIsInActionMode) {
            viewHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            viewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

        // Data comes from the hub by position; when it has no entry the row is returned without
        // filling it.
        FileInfo fileInfo = mFileViewInteractionHub.getItem(pos);
        if (null == fileInfo) {
            return convertView;
        }
        FileListItem.setupFileListItemInfo(mContext, viewHolder, fileInfo, mFileIcon, mFileViewInteractionHub);
        return convertView;
    }

    public boolean isInActionMode() {
        return mIsInActionMode;
    }

    /**
     * A row cannot be checked during a cut or copy, at the storage root or any root path, when
     * called from outside, or while compressing or extracting. In all other cases the superclass
     * decides.
     */
    @Override
    public boolean isItemCheckable(int position) {
        if (mFileViewInteractionHub.isCutOrCopyState()) {
            return false;
        }

        if (mFileViewInteractionHub.getCurrentPath().equals(DefaultStorageManager.getInstance().getROOT_PATH())
                || DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath())) {
            return false;
        }
        //从外面调用进来不能批量操作
        if (FileViewInteractionHub.isCalledFromOutside((Activity) mContext)) {
            return false;
        }

        if (CompressedFileManager.getInstance().isCompressOrExtractState()) {
            return false;
        }

        return super.isItemCheckable(position);
    }

    /**
     * Outside action mode this does nothing, so it is harmless to call repeatedly.
     */
    public void leaveActionMode() {
        if (mIsInActionMode) {
            finishActionMode();
        }
    }

    /**
     * Rebuilds the hub's selection from the checked ids on every menu click, before the click
     * itself is handled elsewhere; returning false reports the click as not consumed here.
     */
    @Override
    public boolean onActionItemClicked(android.view.ActionMode actionMode,
                                       android.view.MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked, item: " + item.getTitle());

        // Clear the list first.
        mFileViewInteractionHub.getSelectedFileList().clear();

        Set<Long> checkedItems = getCheckedItems();

        // A Set has no guaranteed order, so the ids are sorted to keep the selection in list
        // order: checked ids {7, 2, 5} are added as 2, 5, 7.
        Long[] checkedItemsList = checkedItems.toArray(new Long[checkedItems.size()]);
        Arrays.sort(checkedItemsList);
        FileInfo fileInfo;
        Log.d(TAG, "onActionItemClicked-checkedItems : " + checkedItems);
        for (Long id : checkedItemsList) {
            fileInfo = mFileViewInteractionHub.getItem(id.intValue());
            if (null != fileInfo) {
                // The selected flag is set on each entry as it is added to the hub's list.
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else {
                Log.d(TAG, "onActionItemClicked-fileInfo is null");
            }
        }
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(mFileViewInteractionHub.getSelectedFileList());
        return false;
    }

    /**
     * Returning true lets the mode start. Long clicks are turned off and the mode is registered
     * with the activity for as long as it lasts.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        mIsInActionMode = true;

        Statistics.onEvent(mContext,"批量界面");
        // disable long click
        mFileViewInteractionHub.cancelForcetouchListener();

        ((FileExplorerActivity) mContext).setActionMode(actionMode);
        // A fresh helper is made each time action mode starts; closeDatabase closes the current
        // one.
        databaseHelper = new FavoriteDatabaseHelper(mContext, null);

        MenuInflater inflater = ((Activity) mContext).getMenuInflater();

        mMenu = menu;
        inflater.inflate(R.menu.operation_menu_light, mMenu);

        SecretManager.getInstance().setInActionMode(true);

        return true;
    }

    /**
     * Reverses the setup of onCreateActionMode: security flag off, force-touch listener back,
     * activity mode cleared and the flag reset, all before the superclass runs.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SecretManager.getInstance().setInActionMode(false);
        // long click again
        mFileViewInteractionHub.setForcetouchListener();

        ((FileExplorerActivity) mContext).setActionMode(null);
        mIsInActionMode = false;

        super.onDestroyActionMode(mode);
    }

    /**
     * Menu state is chosen by checked count: none, exactly one, or several. Returning true tells
     * the framework the menu was updated.
     */
    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode,
                                       android.view.Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        int itemCount = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "list.size(): " +itemCount);
        // With nothing checked every action is disabled and the type-specific items are hidden.
        if (0 == itemCount) {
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
        } else if (1 == itemCount) {
            mMenu.findItem(R.id.action_delete).setEnabled(true);
            mMenu.findItem(R.id.action_copy).setEnabled(true);
            mMenu.findItem(R.id.action_move).setEnabled(true);
            prepareMenuItemSend(checkedItems);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
            mMenu.findItem(R.id.action_favorite).setEnabled(true);
            mMenu.findItem(R.id.action_info).setEnabled(true);

            FileInfo file = null;
            Log.d(TAG, "onPrepareActionMode-checkedItems : " + checkedItems);
            // With exactly one id in the set, the loop leaves file holding that single entry.
            for (long id : checkedItems) {
                file = mFileViewInteractionHub.getItem((int) id);
            }

            if(file != null) {
                // This branch asks the database for favorite state, while the multi-item branch
                // uses the cached favorite list.
                int resId = databaseHelper.isFavorite(file.filePath) ?
                        R.string.operation_unfavorite : R.string.operation_favorite;
                mMenu.findItem(R.id.action_favorite).setTitle(resId);
            } else {
                Log.d(TAG, "onPrepareActionMode, file is null.");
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

        ((FileExplorerActivity) mContext).getAmigoActionBar().updateActionMode();
        return true;
    }

}
