/*
 * Backs the file browser list and its multi-select action mode. getViewImpl binds each row through
 * a ViewHolder and FileListItem, and uses the hub to turn a position into a FileInfo. The action
 * mode lifecycle runs in order. onCreateActionMode inflates the operation menu into mMenu and
 * opens a favorite database helper. onPrepareActionMode enables or shows items based on how many
 * rows are checked. onActionItemClicked copies the checked rows into the hub's selection and the
 * clipboard, finishes the mode and dispatches the operation. mMenu, databaseHelper and
 * mIsInActionMode are shared across these callbacks, so the prepare helpers depend on
 * onCreateActionMode having run first.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoMultiChoiceArrayAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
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

import com.obtatec.filemanager.model.DefaultRingToneSetHelper;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.CategoryCache;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FileListAdapter extends AmigoMultiChoiceArrayAdapter<FileInfo> {

    private static final String TAG = "FileManager_FileListAdapter";
    /**
     * Cast to FileExplorerActivity and to Activity in several methods, so it must be that
     * activity.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileIconHelper mFileIcon;
    /**
     * Set only in onCreateActionMode. Every init and prepare helper dereferences it, so they may
     * run only after an action mode has been created.
     */
    private Menu mMenu;
    /**
     * Null until the first action mode starts. A new helper is opened on each onCreateActionMode,
     * and it is queried only for single selections in onPrepareActionMode.
     */
    private FavoriteDatabaseHelper databaseHelper;

    /**
     * True from onCreateActionMode until onDestroyActionMode; getViewImpl reads it to hide the
     * category arrow on every row.
     */
    private boolean mIsInActionMode;

    public FileListAdapter(Context context, Bundle savedInstanceState, int layer,
            List<FileInfo> list, FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {
        super(savedInstanceState, context, layer, list);
        mInflater = LayoutInflater.from(context);
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mContext = context;
    }

    /**
     * Changes only the enabled state; the compress item's visibility is never changed here.
     */
    private void initCompressedMenuItem(boolean enable) {
        mMenu.findItem(R.id.action_compress).setEnabled(enable);
    }

    /**
     * When security is not supported, the item is hidden and the enable flag is ignored.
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
     * Chooses the favorite or unfavorite title by counting how many checked paths appear in the
     * cached favorite path list. For example, 3 checked with 2 favorites gives 2 < 3, so the title
     * is favorite; with all 3 favorites it is unfavorite. If the cache has no list, the count
     * stays 0, so any non-empty selection gets the favorite title.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> checkedItems = getCheckedItems();
        List<String> db_data = (List<String>) CategoryCache.getInstance().getInfo("favorite_db_data");
        int favoriteNum = 0;
        if (null != db_data) {
            // Checked ids are used directly as list positions through intValue.
            for (Long l : checkedItems) {
                FileInfo fileInfo = mFileViewInteractionHub.getItem(l.intValue());
                if ((fileInfo != null) && (!TextUtils.isEmpty(fileInfo.filePath))) {
                    if (db_data.contains(fileInfo.filePath)) {
                        favoriteNum++;
                    }
                } else {
                    Log.e(TAG, "prepareMenuFavorite-fileInfo == null");
                }
            }
        } else {
            Log.e(TAG, "null == favoriteList");
        }
        Log.d(TAG, "FileListAdapter, checked items count: " + checkedItems.size()
                + ", favorite items count: " + favoriteNum);
        // Items whose FileInfo is null or has an empty path never count as favorites, so they keep
        // the title at favorite.
        if (favoriteNum < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }

    /**
     * Both ringtone items are shown only for a file whose MIME type starts with audio/; a null
     * file or an empty path hides them.
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if ((file != null) && (!TextUtils.isEmpty(file.filePath))) {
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

    private void prepareMenuItemSend(Set<Long> checkedItems) {
        for (Long l : checkedItems) {
            FileInfo fileInfo = mFileViewInteractionHub.getItem(l.intValue());
            if (fileInfo != null && fileInfo.isDir) {
                mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    /**
     * Set picture as is shown only for image/ MIME types; a null file or an empty path hides it.
     */
    private void prepareMenuItemSetPicture(FileInfo file) {
        if ((file != null) && (!TextUtils.isEmpty(file.filePath))) {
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

    private void scrollToSDcardTab() {
        FileExplorerActivity activity = (FileExplorerActivity) mContext;
        AmigoActionBar actionBar = activity.getAmigoActionBar();
        if (actionBar.getSelectedNavigationIndex() != 1) {
            Util.setmIsCategoryPage(true);
            actionBar.setSelectedNavigationItem(1);
        }
    }

    /**
     * Only clears the hub's selection; it does not finish the action mode.
     */
    void cleanUp() {
        LogUtil.d(TAG, "cleanUp.");
        mFileViewInteractionHub.clearSelection();
    }

    /**
     * Does nothing when no action mode has created the helper yet.
     */
    public void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            // Inflated without attaching, since the list view adds the returned row itself.
            convertView = mInflater.inflate(R.layout.file_browser_item,
                    parent,
                    false);
            holder = new ViewHolder();
            holder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);
            holder.mFileCount = (AmigoTextView) convertView.findViewById(R.id.file_count);
            holder.mModifiedTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);
            holder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);
            holder.mFileAppName = (AmigoTextView) convertView.findViewById(R.id.file_app_name);
            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.mFileImageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
            holder.mFavoriteImage = (ImageView) convertView.findViewById(R.id.iv_favorite);
            holder.mFileImageCover = (ImageView) convertView
                    .findViewById(R.id.file_image_cover);
            holder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
            convertView.setTag(holder);
        }
        // Set on every bind, because a recycled row may still show the arrow state from before the
        // mode changed.
        if (mIsInActionMode) {
            holder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            holder.mCategoryArrow.setVisibility(View.VISIBLE);
        }
        FileInfo fileInfo = mFileViewInteractionHub.getItem(position);
        // With no FileInfo, the row is returned without binding any file data.
        if (fileInfo == null) {
            return convertView;
        }
        // FileListItem fills the holder's views from the FileInfo, using the icon helper and the
        // hub.
        FileListItem.setupFileListItemInfo(mContext, holder, fileInfo, mFileIcon,
                mFileViewInteractionHub);
        return convertView;
    }

    public boolean isInActionMode() {
        return mIsInActionMode;
    }

    @Override
    public boolean isItemCheckable(int position) {
        // No row can be checked while a cut or copy is pending, at the storage root or any root
        // path, when the activity was started from outside, or during compress or extract.
        // Otherwise the base adapter decides.
        if (mFileViewInteractionHub.isCutOrCopyState()
                || mFileViewInteractionHub.getCurrentPath().equals(
                        DefaultStorageManager.getInstance().getROOT_PATH())
                        || DefaultStorageManager.getInstance().isRootPath(
                                mFileViewInteractionHub.getCurrentPath())
                                || FileViewInteractionHub.isCalledFromOutside((Activity) mContext)
                                || CompressedFileManager.getInstance().isCompressOrExtractState()) {
            return false;
        }

        else {
            return super.isItemCheckable(position);
        }
    }

    public void leaveActionMode() {
        if (mIsInActionMode) {
            finishActionMode();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem itemStr) {
        LogUtil.d(TAG, "onActionItemClicked, item: " + itemStr.getTitle());
        // The hub's selection is rebuilt from scratch each time, so entries from earlier clicks do
        // not remain.
        mFileViewInteractionHub.getSelectedFileList().clear();
        Set<Long> selSet = getCheckedItems();

        Long[] selArray = selSet.toArray(new Long[selSet.size()]);
        // Sorting puts the selection in list order; for example, checked positions {5, 2, 9} are
        // added as 2, 5, 9.
        Arrays.sort(selArray);
        Log.d(TAG, "onActionItemClicked-checkedItems : " + selSet);
        for (Long i : selArray) {
            FileInfo fileInfo = mFileViewInteractionHub.getItem(i.intValue());
            if (fileInfo != null) {
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else {
                Log.d(TAG, "onActionItemClicked-fileInfo is null");
            }
        }
        // The clipboard is cleared first and then given the hub's selection list.
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(mFileViewInteractionHub.getSelectedFileList());
        // The selection is already stored in the hub before the mode is finished, so the
        // dispatched operation still has it after leaveActionMode.
        int id = itemStr.getItemId();
        leaveActionMode();
        dispatch(mFileViewInteractionHub, id);
        return true;
    }

    /** Runs the hub operation of a menu item of operation_menu_light on the hub's selection. */
    static void dispatch(FileViewInteractionHub hub, int id) {
        if (id == R.id.action_copy) {
            hub.onOperationCopy();
        } else if (id == R.id.action_move) {
            hub.onOperationMove();
        } else if (id == R.id.action_delete) {
            hub.onOperationDelete();
        } else if (id == R.id.action_send) {
            hub.onOperationMulShare();
        } else if (id == R.id.action_rename) {
            hub.onOperationRename();
        } else if (id == R.id.action_favorite) {
            // More than one selected file uses the multiple-favorite operation; otherwise the
            // single one is used.
            if (hub.getSelectedFileList().size() > 1) {
                hub.onOperationFavoriteMultiple();
            } else {
                hub.onOperationFavorite();
            }
        } else if (id == R.id.action_info) {
            hub.onOperationInfo();
        } else if (id == R.id.action_encrypt) {
            hub.onOperationEncrypt();
        } else if (id == R.id.action_compress) {
            hub.onOperationCompress();
        } else if (id == R.id.action_set_incoming_call_bell) {
            // The ring type constant decides whether the file becomes the call ringtone or the
            // message tone.
            hub.onOperationSetRingTone(DefaultRingToneSetHelper.RING_TYPE_VOICECALL);
        } else if (id == R.id.action_set_message_bell) {
            hub.onOperationSetRingTone(DefaultRingToneSetHelper.RING_TYPE_MMS);
        } else if (id == R.id.action_set_picture_as) {
            hub.onOperationSetPictureAs();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        // Set first, so rows bound from now on hide the category arrow.
        mIsInActionMode = true;
        Statistics.onEvent(mContext, "批量界面");

        // Force-touch handling is suspended for the whole mode and restored in
        // onDestroyActionMode.
        mFileViewInteractionHub.cancelForcetouchListener();
        FileExplorerActivity activity = (FileExplorerActivity)mContext;
        // The activity keeps a reference to the live mode, which is cleared to null on destroy.
        activity.setActionMode(mode);
        // A new helper is opened at the start of each action mode.
        databaseHelper = new FavoriteDatabaseHelper(mContext, null);

        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        mMenu = menu;
        // The menu is kept in mMenu because onPrepareActionMode and its helpers use the field
        // rather than their menu parameter.
        inflater.inflate(R.menu.operation_menu_light, mMenu);

        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        SecretManager.getInstance().setInActionMode(false);

        // Undoes each step of onCreateActionMode before the base class tears the mode down.
        mFileViewInteractionHub.setForcetouchListener();
        FileExplorerActivity activity = (FileExplorerActivity)mContext;
        activity.setActionMode(null);
        mIsInActionMode = false;
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        // The menu setup splits into three cases: nothing checked, exactly one checked, and
        // several checked.
        int selCount = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "list.size(): " + selCount);
        // With nothing checked, every operation is disabled and the ringtone and picture items are
        // hidden.
        if (selCount == 0) {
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
        } else if (selCount == 1) {
            mMenu.findItem(R.id.action_delete).setEnabled(true);
            mMenu.findItem(R.id.action_copy).setEnabled(true);
            mMenu.findItem(R.id.action_move).setEnabled(true);
            prepareMenuItemSend(checkedItems);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
            mMenu.findItem(R.id.action_favorite).setEnabled(true);
            mMenu.findItem(R.id.action_info).setEnabled(true);
            FileInfo file = null;
            Log.d(TAG, "onPrepareActionMode-checkedItems : " + checkedItems);
            // There is exactly one checked id, so after the loop file holds that item's FileInfo,
            // or null.
            for (Long l : checkedItems) {
                file = mFileViewInteractionHub.getItem(l.intValue());
            }
            if (file != null) {
                int title;
                // A single selection checks the favorite database directly, while several
                // selections use the cached list in prepareMenuFavorite.
                title = databaseHelper.isFavorite(file.filePath) ? R.string.operation_unfavorite
                        : R.string.operation_favorite;
                mMenu.findItem(R.id.action_favorite).setTitle(title);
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
            // Rename and info apply only to a single item, so they are disabled for several.
            mMenu.findItem(R.id.action_rename).setEnabled(false);
            prepareMenuFavorite();
            mMenu.findItem(R.id.action_info).setEnabled(false);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            // Ringtone and picture actions need exactly one file, so they are hidden for several.
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }

        ((FileExplorerActivity) mContext).getAmigoActionBar().updateActionMode();

        return true;
    }
}
