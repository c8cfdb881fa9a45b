/*
 * Turns a cursor of file rows into list items and runs the multi-choice action mode over them.
 * Column 0 is read as the database id, 1 as the path, 2 as the size and 3 as the modified date.
 * Rows become FileInfo objects on demand and are cached by cursor position in mFileNameList, which
 * changeCursor and each action click empty again. Favorite paths are reloaded from the favorite
 * database on every cursor change and used to mark items while binding. Action mode is expected to
 * run create, then prepare, then item click, then destroy. Create opens the favorite helper that
 * prepare reads, prepare sets the menu from the checked count, a click copies the checked rows
 * into the hub's selection and the clipboard, and destroy refreshes the registered watchers.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceCursorAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FileListCursorAdapter extends AmigoMultiChoiceCursorAdapter {

    private FileIconHelper mFileIcon;

    private final LayoutInflater mFactory;

    private Context mContext;

    private FileViewInteractionHub mFileViewInteractionHub;

    private boolean mIsInActionMode;

    private Menu mMenu;
    
    /**
     * Cache of FileInfo keyed by cursor position, filled lazily by getFileItem and getAllFiles. It
     * is emptied whenever the cursor changes or an action item is clicked, so a position never
     * maps to a row of an older cursor.
     */
    private HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();

    private static final String TAG = "FileManager_FileListCursorAdapter";

    /**
     * Fragments to notify when action mode ends. onDestroyActionMode refreshes each one and then
     * clears the list, so a watcher must be added again for the next session.
     */
    private List<AmigoFragment> watcherList = new ArrayList<AmigoFragment>();

    /**
     * Background check that decides whether send is enabled. prepareMenuItemSend cancels a running
     * one before starting another, and AsyncTask skips onPostExecute for a cancelled task, so an
     * older selection's result cannot overwrite a newer one.
     */
    private AsyncTask<Set<Long>, Void, Boolean> mSendAsyncTask;
    
    /**
     * Favorite paths loaded by getAllFavoriteFromDB; bindViewImpl matches them against
     * FileInfo.filePath by exact string equality.
     */
    private List<String> mFavoriteList;
    /**
     * Opened in onCreateActionMode and queried by the prepare steps for favorite state;
     * closeDatabase closes it.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * Holder of the row view most recently created or bound; newViewImpl and bindViewImpl
     * overwrite it on every call.
     */
    private ViewHolder mHolder;

    public FileListCursorAdapter(Bundle savedInstanceState, Context context, Cursor c,
            FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {
        super(savedInstanceState, context, c, false);
        mFactory = LayoutInflater.from(context);
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mContext = context;
        mFavoriteList = new ArrayList<String>();
    }

    /**
     * Builds a FileInfo only from the cursor columns, without resolving the path, so it still
     * works for a row whose file lookup returns null. If a read throws, the fields read before the
     * failure are kept and the rest stay at their defaults.
     */
    private FileInfo createFakeFileInfo(int position) {
        Cursor c = (Cursor) getItem(position);
        FileInfo fileInfo = new FileInfo();

        try {
            fileInfo.dbId = c.getLong(0);
            fileInfo.filePath = c.getString(1);
            fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = c.getLong(2);
            fileInfo.modifiedDate = c.getLong(3);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return fileInfo;
    }

    /**
     * Binds one row. It uses the cached or freshly resolved FileInfo and falls back to the raw
     * cursor columns when getFileItem returns null. The category arrow is hidden while in action
     * mode. Favorite state is applied before the shared FileListItem setup, because that setup
     * draws the favorite badge from it.
     */
    public void bindViewImpl(View view, final Context context, Cursor cursor) {
        mHolder = (ViewHolder) view.getTag();
        FileInfo fileInfo = getFileItem(cursor.getPosition());
        if (fileInfo == null) {
            fileInfo = new FileInfo();

            try {
                fileInfo.dbId = cursor.getLong(0);
                fileInfo.filePath = cursor.getString(1);
                fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.modifiedDate = cursor.getLong(3);
            } catch (Exception ex) {
                Log.e(TAG, "bindView: exception = " + ex);
            }
        }

        if (mIsInActionMode) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

        // This only ever sets favorite to true; a FileInfo whose path is not in mFavoriteList
        // keeps whatever flag it already had.
        updateFileInfoFavoriteState(fileInfo);
        FileListItem.setupFileListItemInfo(mContext, mHolder, fileInfo, mFileIcon, mFileViewInteractionHub);
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        // The cache is cleared before the swap because it is keyed by position, and entries from
        // the old cursor would otherwise be shown on the new cursor's rows.
        mFileNameList.clear();
        super.changeCursor(cursor);
        // Favorites are reloaded after the new cursor is in place, so the next bind sees the
        // current favorite state.
        getAllFavoriteFromDB();
    }

    void cleanUp() {
        LogUtil.d(TAG, "cleanUp.");
        mFileViewInteractionHub.clearSelection();
    }

    public void clearFileNameList() {
        mFileNameList.clear();
    }

    public void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Returns a FileInfo for each row, building the uncached ones by walking the whole cursor.
     * Rows for which getFileInfo returns null never enter the map, so the result can be smaller
     * than getCount() and such a cursor is walked again on every call. The returned collection is
     * the HashMap's live values view.
     */
    public Collection<FileInfo> getAllFiles() {
        if (mFileNameList.size() == getCount()) {
            return mFileNameList.values();
        }

        Cursor cursor = getCursor();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Integer position = cursor.getPosition();

                    if (!mFileNameList.containsKey(position)) {
                        FileInfo fileInfo = getFileInfo(cursor);
                        if (fileInfo != null) {
                            mFileNameList.put(position, fileInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception ends the walk early, and the rows already cached are still returned.
            Log.e(TAG, "getAllFiles: exception = " + e);
        }

        return mFileNameList.values();
    }

    /**
     * Arrays.asList over a copied array gives a fixed-size list detached from the cache. Its order
     * is the HashMap's iteration order, which is not tied to row order.
     */
    public List<Object> getAllFilesOfList() {
        return Arrays.asList(getAllFiles().toArray());
    }

    /**
     * Resolves the path in column 1 through Util.GetFileInfo and then stamps the id from column 0.
     * It returns null for a null or empty cursor, when GetFileInfo returns null, or when a read
     * throws.
     */
    private FileInfo getFileInfo(Cursor c) {
        FileInfo lFileInfo = null;

        try {
            if (c == null || c.getCount() == 0) {
            } else {
                String filePath = c.getString(1);
                lFileInfo = Util.GetFileInfo(filePath);
            }

            if (lFileInfo != null) {
                lFileInfo.dbId = c.getLong(0);
            }
        } catch (Exception ex) {
            Log.e("FileListCursorAdapter", "Bad things happen: " + ex.getMessage());
        }

        return lFileInfo;
    }

    /**
     * Checks the cache first. On a miss it fetches the row, resolves it through getFileInfo and
     * caches the result. A null result is not cached, so every later call for that position
     * repeats the lookup.
     */
    public FileInfo getFileItem(int position) {
        Integer pos = Integer.valueOf(position);

        if (mFileNameList.containsKey(pos)) {
            return mFileNameList.get(pos);
        } else {
            Cursor cursor = (Cursor) getItem(position);

            FileInfo fileInfo = getFileInfo(cursor);
            if (fileInfo == null) {
                Log.e(TAG, "getFileItem: fileInfo is null");
                return null;
            }

            try {
                fileInfo.dbId = cursor.getLong(0);
            } catch (Exception e) {
                Log.e(TAG, "getFileItem: exception = " + e);
            }

            mFileNameList.put(pos, fileInfo);

            return fileInfo;
        }
    }

    /**
     * Rebuilds mFavoriteList from column 2 of the favorite table, using its own short-lived helper
     * rather than databaseHelper. The cursor and the helper are closed in finally even when a read
     * fails, which can leave a partial list.
     */
    private void getAllFavoriteFromDB() {
        mFavoriteList.clear();

        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor = helper.query();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(2);
                    mFavoriteList.add(filePath);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /**
     * Checking is refused while a cut or copy is pending, while the current path is the storage
     * root, or when the activity was started from outside. mContext must be an Activity for this
     * cast.
     */
    @Override
    public boolean isItemCheckable(int position) {
        if (mFileViewInteractionHub.isCutOrCopyState()
                || mFileViewInteractionHub.getCurrentPath()
                        .equals(DefaultStorageManager.getInstance().getROOT_PATH())
                || DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath())
                || FileViewInteractionHub.isCalledFromOutside((Activity) mContext)) {
            return false;
        } else {
            return super.isItemCheckable(position);
        }
    }

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }
    
    /**
     * Inflates a row and keeps its child views in a ViewHolder on the view's tag, which
     * bindViewImpl reads back.
     */
    public View newViewImpl(Context context, Cursor c, ViewGroup parent) {
        View convertView = mFactory.inflate(R.layout.category_file_browser_item, parent, false);
        mHolder = new ViewHolder();
        mHolder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);
        mHolder.mFileCount = (AmigoTextView) convertView.findViewById(R.id.file_count);
        mHolder.mModifiedTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);
        mHolder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);
        mHolder.mFileAppName = (AmigoTextView) convertView.findViewById(R.id.file_app_name);
        mHolder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
        mHolder.mFileImageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
        mHolder.mFavoriteImage = (ImageView) convertView.findViewById(R.id.iv_favorite);
        mHolder.mFileImageCover = (ImageView) convertView.findViewById(R.id.file_image_cover);
        mHolder.mCategoryArrow = (ImageView) convertView.findViewById(R.id.category_arrow);
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * Rebuilds the hub's selected list from the checked positions. The cache is cleared first, so
     * each FileInfo is resolved again from the current files. Positions are sorted so the
     * selection follows row order: checked {5, 2} adds row 2 and then row 5.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked, item: " + item.getTitle());
        mFileViewInteractionHub.getSelectedFileList().clear();
        clearFileNameList();
        
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        Long[] checkedItemIds = checkedItems.toArray(new Long[checkedItems.size()]);
        Arrays.sort(checkedItemIds);

        for (Long position : checkedItemIds) {
            FileInfo fileInfo = getFileItem(position.intValue());
            if (fileInfo != null) {
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else if (item.getItemId() == R.id.action_delete) {
                // not operate on IO, append a file to the total list.
                fileInfo = createFakeFileInfo(position.intValue());
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else {
                Log.e(TAG, "fileInfo == null.");
            }
        }
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(mFileViewInteractionHub.getSelectedFileList());
        // Action mode ends after every click, so each session performs one batch action.
        finishActionMode();
        return false;
    }

    /**
     * Marks the adapter as in action mode, pauses force-touch handling and registers the mode with
     * the activity, which must be a FileExplorerActivity. It then opens databaseHelper and
     * inflates the operation menu. mMenu is kept so the prepare steps and the send task can reach
     * the items.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        mIsInActionMode = true;
        Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
        
        mFileViewInteractionHub.cancelForcetouchListener();
        ((FileExplorerActivity) mContext).setActionMode(mode);
        // The prepare steps read favorite state through this helper, so it has to exist before
        // onPrepareActionMode runs.
        databaseHelper = new FavoriteDatabaseHelper(mContext, null);

        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        mMenu = menu;
        inflater.inflate(R.menu.operation_menu_light, mMenu);
        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SecretManager.getInstance().setInActionMode(false);
        mFileViewInteractionHub.setForcetouchListener();
        ((FileExplorerActivity) mContext).setActionMode(null);
        // The flag is cleared before the watchers refresh, so rows they redraw show the category
        // arrow again.
        mIsInActionMode = false;
        for (AmigoFragment watcher : watcherList) {
            watcher.refreshUIAfterExitActionMode();
        }
        watcherList.clear();
        super.onDestroyActionMode(mode);
    }

    /**
     * Sets the menu from the checked count. With none, the actions are disabled and the ringtone
     * and picture items are hidden. With one, actions specific to that file are set up: favorite
     * title, rename, ringtone and set-picture. With more, group actions are enabled and rename and
     * info are disabled. Send is only disabled here; when anything is checked, the background
     * check enables or disables it later.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        int size = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();

        Log.d(TAG, "list.size(): " + size);
        if (size == 0) {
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
        } else if (size == 1) {
            mMenu.findItem(R.id.action_delete).setEnabled(true);
            mMenu.findItem(R.id.action_copy).setEnabled(true);
            mMenu.findItem(R.id.action_move).setEnabled(true);
            mMenu.findItem(R.id.action_favorite).setEnabled(true);
            mMenu.findItem(R.id.action_info).setEnabled(true);

            FileInfo fileInfo = null;
            
            Log.d(TAG, "checkedItems : " + checkedItems);
            // The set holds exactly one element in this branch, so the loop just picks the single
            // checked row.
            for (Long singleItem : checkedItems) {
                fileInfo = getFileInfo((Cursor) getItem(singleItem.intValue()));
            }
            
            int name = R.string.operation_favorite;
            if (fileInfo != null) {
                // This needs databaseHelper from onCreateActionMode; the title changes to
                // unfavorite when the file is already a favorite.
                if (databaseHelper.isFavorite(fileInfo.filePath)) {
                    name = R.string.operation_unfavorite;
                }
                
                mMenu.findItem(R.id.action_favorite).setTitle(name);
            } else {
                Log.d(TAG, "null == file");
            }

            prepareMenuItemSend(checkedItems);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            prepareMenuItemRingtone(fileInfo);
            prepareMenuItemRename(fileInfo);
            prepareMenuItemSetPicture(fileInfo);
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
    
    private void initCompressedMenuItem(boolean isHasData) {
        mMenu.findItem(R.id.action_compress).setEnabled(isHasData);
    }

    /**
     * Encrypt is shown only when the secret manager supports security, and then it is enabled only
     * when something is checked.
     */
    private void initEncryptMenuItem(boolean isHasData) {
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(isHasData);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /**
     * The title stays favorite unless every checked item is already a favorite: 3 checked with 2
     * favorites gives favorite, 3 of 3 gives unfavorite. Items are looked up through the hub
     * rather than this adapter's cursor, and an item with a null or empty path counts as not a
     * favorite.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        
        Set<Long> checkedItems = getCheckedItems();
        int favoriteCount = 0;
        for (Long singleItem : checkedItems) {
            FileInfo fileInfo = mFileViewInteractionHub.getItem(singleItem.intValue());
            if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)) {
                if (databaseHelper.isFavorite(fileInfo.filePath)) {
                    favoriteCount++;
                }
            }
        }
        
        Log.d(TAG, "FileListCursorAdapter, checked items count: " + checkedItems.size() + ", favorite items count: " + favoriteCount);
        if (favoriteCount < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }

    /**
     * With no file, rename is shown but disabled; for a built-in resource it is hidden; otherwise
     * it is shown and enabled.
     */
    private void prepareMenuItemRename(FileInfo file) {
        if (file == null) {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
        } else if (EditUtility.isBuiltInResource(file.filePath)) {
            mMenu.findItem(R.id.action_rename).setVisible(false);
        } else {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
        }
    }

    /**
     * The ringtone items appear only when the MIME type derived from the path starts with audio/;
     * a null file or an empty path hides them.
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if ((file == null) || TextUtils.isEmpty(file.filePath)) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);

            return;
        }

        if (MimeUtils.getMimeType(file.filePath).startsWith("audio/")) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    /**
     * Collects the paths from column 1 of the checked rows on the calling thread, skipping null or
     * empty cursors. It then checks them on the pool executor, which enables send only when no
     * path is a directory.
     */
    private void prepareMenuItemSend(Set<Long> selected) {
        if (mSendAsyncTask != null && mSendAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSendAsyncTask.cancel(true);
            mSendAsyncTask = null;
        }

        List<String> paths = new ArrayList<String>();
        for (Long position : selected) {
            Cursor c = (Cursor) getItem(position.intValue());
            try {
                if (c != null && c.getCount() != 0) {
                    paths.add(c.getString(1));
                }
            } catch (Exception ex) {
                Log.e(TAG, "prepareMenuItemSend: exception = " + ex);
            }
        }

        mSendAsyncTask = (AsyncTask<Set<Long>, Void, Boolean>) new SendAsyncTask(paths).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, selected);
    }

    private void prepareMenuItemSetPicture(FileInfo file) {
        if ((file == null) || TextUtils.isEmpty(file.filePath)) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);

            return;
        }

        if (MimeUtils.getMimeType(file.filePath).startsWith("image/")) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }
    
    /**
     * Stops at the first directory and returns FALSE. A path that GetFileInfo cannot resolve, or
     * that throws, does not count as a directory. A cancelled run breaks out of the loop, but its
     * result is not delivered through onPostExecute.
     */
    private class SendAsyncTask extends AsyncTask<Set<Long>, Void, Boolean> {
        private final List<String> mPaths;

        SendAsyncTask(List<String> paths) {
            mPaths = paths;
        }

        @Override
        protected Boolean doInBackground(Set<Long>... params) {
            Log.d(TAG, "doInBackground");
            for (String filePath : mPaths) {
                if (isCancelled()) {
                    Log.e(TAG, "canceled.");
                    break;
                }
                FileInfo fileInfo = null;
                try {
                    fileInfo = Util.GetFileInfo(filePath);
                } catch (Exception ex) {
                    Log.e(TAG, "doInBackground: exception = " + ex);
                }
                if (fileInfo != null && fileInfo.isDir) {
                    return Boolean.FALSE;
                }
            }

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute");
            mMenu.findItem(R.id.action_send).setEnabled(result);
            ((AmigoActivity)mContext).getAmigoActionBar().updateActionMode();
            super.onPostExecute(result);
        }
    }

    public void addWatcher(AmigoFragment watcher) {
        watcherList.add(watcher);
    }
    
    private void scrollToSDcardTab(){
        AmigoActionBar actionBar = ((FileExplorerActivity) mContext).getAmigoActionBar();
        if(actionBar.getSelectedNavigationIndex() != 1){
            Util.setmIsCategoryPage(true);
            actionBar.setSelectedNavigationItem(1);
        }
    }
    
    /**
     * This sets the flag only when the path is listed; it never clears it.
     */
    private void updateFileInfoFavoriteState(FileInfo fileInfo) {
        if (mFavoriteList.contains(fileInfo.filePath)) {
            fileInfo.setFavorite(true);
        }
    }
}
