/*
 * Adapts a file cursor into list rows and runs a multi-select action mode whose menu follows the
 * checked files. newViewImpl and bindViewImpl build rows from FileInfo objects cached per cursor
 * position in mFileNameList. The cache is cleared whenever the cursor changes, and favorite paths
 * are then reloaded from the favorite database. onCreateActionMode inflates the menu and opens
 * databaseHelper, and onPrepareActionMode enables and retitles items by checked count, with the
 * send item settled later by a background task. onActionItemClicked copies the checked files into
 * the hub's selected list and the clipboard, and onDestroyActionMode resets state and notifies
 * registered fragments. Cursor columns are read by index: 0 id, 1 path, 2 size, 3 modified date.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FileListCursorAdapter extends AmigoMultiChoiceCursorAdapter {

    private final static String TAG = "FileManager_FileListCursorAdapter";

    private FileViewInteractionHub mFileViewInteractionHub;
    private final LayoutInflater mFactory;
    /**
     * Cache from cursor position to FileInfo, filled lazily by getFileItem and getAllFiles. It is
     * cleared by changeCursor, clearFileNameList and onActionItemClicked, because positions no
     * longer match rows once the cursor or its contents change.
     */
    private HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();
    private FileIconHelper mFileIcon;
    /**
     * Fragments registered through addWatcher; each is told to refresh once when action mode ends,
     * then the list is emptied, so a fragment has to register again for every action mode.
     */
    private List<AmigoFragment> watcherList;
    private ViewHolder mHolder;
    /**
     * Created anew in each onCreateActionMode, queried by onPrepareActionMode and
     * prepareMenuFavorite, and closed only through closeDatabase.
     */
    private FavoriteDatabaseHelper databaseHelper;
    private Context mContext;
    private Menu mMenu;
    private boolean mIsInActionMode;
    /**
     * Paths of favorite files, reloaded on every changeCursor and consulted per row in
     * bindViewImpl.
     */
    private List<String> mFavoriteList;
    /**
     * Most recent send-check task; prepareMenuItemSend cancels it while running, and a cancelled
     * AsyncTask does not reach onPostExecute, so an older result cannot overwrite the send item.
     */
    private AsyncTask<Set<Long>, Void, Boolean> mSendAsyncTask;

    public FileListCursorAdapter(Bundle bundle, Context context, Cursor c,
            FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {
        super(bundle, context, c, false);
        watcherList = new ArrayList<AmigoFragment>();
        mFactory = LayoutInflater.from(context);
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mContext = context;
        mFavoriteList = new ArrayList<String>();
    }

    /**
     * Uses the cached or freshly built FileInfo for the row; when getFileItem yields null, a
     * fallback is filled straight from cursor columns, and it may be partly filled if a read
     * throws midway.
     */
    public void bindViewImpl(View view, Context context, Cursor cursor) {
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
            } catch (Exception e) {
                Log.e(TAG, "bindView: exception = " + e);
            }
        }

        // The category arrow is hidden while selecting so the row does not suggest navigation;
        // rows rebound after action mode ends show it again.
        if(mIsInActionMode) {
            mHolder.mCategoryArrow.setVisibility(View.GONE);
        } else {
            mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
        }

        // Only ever sets the favorite flag to true, so a cached FileInfo keeps a true flag until
        // the cache is cleared.
        updateFileInfoFavoriteState(fileInfo);
        FileListItem.setupFileListItemInfo(mContext, mHolder, fileInfo, mFileIcon, mFileViewInteractionHub);
    }

    /**
     * Creates the row and its holder once; the holder is stored as the view tag so bindViewImpl
     * can reuse the looked-up child views instead of searching again.
     */
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        View view = mFactory.inflate(R.layout.category_file_browser_item, parent, false);
        mHolder = new ViewHolder();
        mHolder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
        mHolder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
        mHolder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
        mHolder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
        mHolder.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
        mHolder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
        mHolder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
        mHolder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
        mHolder.mFileImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
        mHolder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
        view.setTag(mHolder);
        return view;
    }

    /**
     * The cache is cleared before the new cursor is installed so no binding can pair an old
     * position's FileInfo with a new row; the favorites are then reloaded synchronously on the
     * calling thread.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        mFileNameList.clear();
        super.changeCursor(cursor);
        getAllFavoriteFromDB();
    }

    /**
     * Returns the cache directly when it already holds one entry per row; otherwise it walks the
     * whole cursor and fills only the missing positions. Rows whose FileInfo is null are never
     * stored, so the size stays below getCount and every later call walks again. The values come
     * in HashMap order, not cursor order, and an exception stops the walk but still returns what
     * was gathered.
     */
    public Collection<FileInfo> getAllFiles() {
        if (mFileNameList.size() == getCount()) {
            return mFileNameList.values();
        }

        Cursor cursor = getCursor();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Integer position = Integer.valueOf(cursor.getPosition());
                    if (!mFileNameList.containsKey(position)) {
                        FileInfo fileInfo = getFileInfo(cursor);
                        if (fileInfo != null) {
                            mFileNameList.put(position, fileInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllFiles: exception = " + e);
        }

        return mFileNameList.values();
    }

    /**
     * The result is a fixed-size list backed by an array snapshot of the values, so add or remove
     * on it throws UnsupportedOperationException.
     */
    public List<Object> getAllFilesOfList(){
        Collection<FileInfo> allImages = getAllFiles();
        List<Object> data = Arrays.asList(allImages.toArray());
        return data;
    }

    /**
     * On a cache miss, builds the FileInfo from the cursor returned by getItem(pos) and caches it;
     * a null result is not cached, so the same position is retried on each call.
     */
    public FileInfo getFileItem(int pos) {
        Integer position = Integer.valueOf(pos);
        if (mFileNameList.containsKey(position)) {
            return mFileNameList.get(position);
        } else {
            Cursor cursor = (Cursor) getItem(pos);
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
            mFileNameList.put(position, fileInfo);
            return fileInfo;
        }
    }

    /**
     * Yields null for a null or empty cursor, when Util.GetFileInfo returns null for the path in
     * column 1, or when any read throws; otherwise it also sets the id from column 0.
     */
    private FileInfo getFileInfo(Cursor cursor) {
        FileInfo fi = null;
        try {
            fi = cursor == null || cursor.getCount() == 0 ? null : Util.GetFileInfo(cursor.getString(1));
            if (fi != null) {
                fi.dbId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("FileListCursorAdapter", "Bad things happen: " + e.getMessage());
        }
        return fi;
    }

    public void clearFileNameList() {
        mFileNameList.clear();
    }

    /**
     * No row can be checked during cut or copy, at a storage root (matched either by equality with
     * ROOT_PATH or by isRootPath), or when the activity was started from outside; mContext must be
     * an Activity for the cast.
     */
    @Override
    public boolean isItemCheckable(int position) {
        if (mFileViewInteractionHub.isCutOrCopyState()
                || mFileViewInteractionHub.getCurrentPath().equals(
                        DefaultStorageManager.getInstance().getROOT_PATH())
                || DefaultStorageManager.getInstance().isRootPath(
                        mFileViewInteractionHub.getCurrentPath())
                || mFileViewInteractionHub
                        .isCalledFromOutside((Activity) mContext)) {
            return false;
        } else {
            return super.isItemCheckable(position);
        }
    }

    /**
     * Enters selection: it sets the action-mode flag, logs a statistics event, suspends the
     * force-touch listener until onDestroyActionMode restores it, and registers the mode with the
     * activity. It keeps the inflated menu in mMenu for the later prepare and send calls. mContext
     * must be a FileExplorerActivity.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        mIsInActionMode = true;
        Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
        mFileViewInteractionHub.cancelForcetouchListener();
        ((FileExplorerActivity)mContext).setActionMode(mode);
        databaseHelper = new FavoriteDatabaseHelper(mContext,null);
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        mMenu = menu;
        inflater.inflate(R.menu.operation_menu_light, mMenu);
        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

    /**
     * Sets menu state in three cases by checked count. With 0 everything is disabled and the
     * ringtone and picture items are hidden. With 1, the single file decides the favorite title,
     * ringtone, rename and picture items. With several, rename and info are disabled and the
     * favorite title comes from prepareMenuFavorite. For any nonzero count, the send item is
     * decided later by SendAsyncTask.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");

        int cnt = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "list.size(): " + cnt);
        //根据选择的文件数不同设置友好菜单
        FileInfo file = null;
        if (cnt == 0) {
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
        } else if (cnt == 1) {
            mMenu.findItem(R.id.action_delete).setEnabled(true);
            mMenu.findItem(R.id.action_copy).setEnabled(true);
            mMenu.findItem(R.id.action_move).setEnabled(true);
            mMenu.findItem(R.id.action_favorite).setEnabled(true);
            mMenu.findItem(R.id.action_info).setEnabled(true);

            Log.d(TAG, "checkedItems : " + checkedItems);
            // With exactly one checked id the loop runs once, so file ends up as that item's
            // FileInfo, or null if it could not be built.
            for (Long id : checkedItems) {
                file = getFileInfo((Cursor) getItem(id.intValue()));
            }
            if (null != file) {
                // For example, if the single checked path is already stored in the favorite
                // database, the item reads as unfavorite.
                int stringId = databaseHelper.isFavorite(file.filePath) ? R.string.operation_unfavorite
                        : R.string.operation_favorite;
                mMenu.findItem(R.id.action_favorite).setTitle(stringId);
            } else {
                Log.d(TAG, "null == file");
            }
            prepareMenuItemSend(checkedItems);

            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            //判断是否是音频文件
            prepareMenuItemRingtone(file);
            //判断非内置资源
            prepareMenuItemRename(file);
            //判断是否是图片文件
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

    /**
     * Collects the checked rows' paths from column 1 on the calling thread, so the background task
     * works only on path strings and never touches the cursor; rows with an empty cursor or a
     * failed read are skipped.
     */
    private void prepareMenuItemSend(Set<Long> checkedItems){
        if(mSendAsyncTask != null && mSendAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            mSendAsyncTask.cancel(true);
            mSendAsyncTask = null;
        }
        List<String> filePaths = new ArrayList<String>();
        for (Long id : checkedItems) {
            Cursor cursor = (Cursor) getItem(id.intValue());
            try {
                if (cursor != null && cursor.getCount() != 0) {
                    filePaths.add(cursor.getString(1));
                }
            } catch (Exception e) {
                Log.e(TAG, "prepareMenuItemSend: exception = " + e);
            }
        }
        // THREAD_POOL_EXECUTOR lets the check run alongside other tasks instead of queueing on
        // AsyncTask's serial default; the checkedItems argument is passed but doInBackground reads
        // only mFilePaths.
        mSendAsyncTask = new SendAsyncTask(filePaths)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkedItems);
    }

    /**
     * Reports true when none of the paths is a directory and returns false at the first directory
     * found. Paths whose info cannot be read count as non-directories, and an empty list gives
     * true.
     */
    private class SendAsyncTask extends AsyncTask<Set<Long> , Void, Boolean>{

        private final List<String> mFilePaths;

        SendAsyncTask(List<String> filePaths) {
            mFilePaths = filePaths;
        }

        @Override
        protected Boolean doInBackground(Set<Long>... params) {
            Log.d(TAG, "doInBackground");
            FileInfo file = null;
            for (String path : mFilePaths) {
                if(isCancelled()){
                    Log.e(TAG, "canceled.");
                    break;
                }
                file = null;
                try {
                    file = Util.GetFileInfo(path);
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: exception = " + e);
                }
                if (null != file && file.isDir) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.d(TAG, "onPostExecute");
            mMenu.findItem(R.id.action_send).setEnabled(aBoolean);
            ((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * The picture item is shown only for a non-null file with a path whose MIME type from
     * MimeUtils starts with "image/".
     */
    private void prepareMenuItemSetPicture(FileInfo file) {
        if(file != null && !TextUtils.isEmpty(file.filePath)
                && MimeUtils.getMimeType(file.filePath).startsWith("image/")){
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        }else{
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void initCompressedMenuItem(boolean enable){
        mMenu.findItem(R.id.action_compress).setEnabled(enable);
    }
    /**
     * When security is unsupported the encrypt item is hidden whatever enable is, so callers need
     * no separate check.
     */
    private void initEncryptMenuItem(boolean enable){
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(enable);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /**
     * Rebuilds the selection from scratch: it clears the hub's list and the cache, then sorts the
     * checked ids ascending so files are added in list order, for example {5, 2} becomes [2, 5]. A
     * row whose FileInfo cannot be built is still added as a placeholder for delete, while other
     * actions skip it. The list is then stored in the clipboard and action mode ends; the method
     * returns false.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked, item: " + item.getTitle());
        mFileViewInteractionHub.getSelectedFileList().clear();
        clearFileNameList();

        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        Long[] cLong = (Long[]) checkedItems.toArray(new Long[checkedItems
                .size()]);
        Arrays.sort(cLong);
        for (Long c : cLong) {
            FileInfo fileInfo = getFileItem(c.intValue());
            if (fileInfo != null) {
                fileInfo.selected = true;
                mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
            } else {
                int id = item.getItemId();
                if (id == R.id.action_delete) {
                    // createFakeFileInfo never returns null, so setting selected right after is
                    // fine even when its cursor reads fail.
                    fileInfo = createFakeFileInfo(c.intValue());
                    fileInfo.selected = true;
                    mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
                } else {
                    Log.e(TAG, "fileInfo == null.");
                }
            }
        }

        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(
                mFileViewInteractionHub.getSelectedFileList());
        finishActionMode();
        return false;
    }

    /**
     * Only drops the hub's selection; the adapter's own state is reset in onDestroyActionMode.
     */
    void cleanUp() {
        LogUtil.d(TAG, "cleanUp.");

        mFileViewInteractionHub.clearSelection();
    }

    private void scrollToSDcardTab() {
        AmigoActionBar actionBar = ((FileExplorerActivity) mContext).getAmigoActionBar();
        if (actionBar.getSelectedNavigationIndex() != 1) {
            Util.setmIsCategoryPage(true);
            actionBar.setSelectedNavigationItem(1);
        }
    }

    /**
     * Undoes what onCreateActionMode set up, in the same areas: SecretManager, the force-touch
     * listener, the activity's mode and the flag. It then notifies each watcher and empties the
     * list before handing over to the superclass. databaseHelper stays open until closeDatabase.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SecretManager.getInstance().setInActionMode(false);

        mFileViewInteractionHub.setForcetouchListener();
        ((FileExplorerActivity)mContext).setActionMode(null);
        mIsInActionMode = false;

        for (AmigoFragment fg : watcherList) {
            fg.refreshUIAfterExitActionMode();
        }
        watcherList.clear();

        super.onDestroyActionMode(mode);
    }



    /**
     * Both bell items appear together, and only when the file's MIME type starts with "audio/";
     * otherwise both are hidden.
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if(file != null && !TextUtils.isEmpty(file.filePath)
                && MimeUtils.getMimeType(file.filePath).startsWith("audio/")){
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        }else{
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    /**
     * Counts how many checked items are favorites, looking each one up through the hub's getItem
     * rather than this adapter's cache; items that are null or have an empty path count as
     * non-favorite. The title is "favorite" unless every checked item is already a favorite: 3
     * checked with 2 favorites gives 2 < 3, so "favorite".
     */
    private void prepareMenuFavorite(){
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> checkedItems = getCheckedItems();
        FileInfo fileInfo = null;

        int count = 0;
        for (Long id : checkedItems) {
            fileInfo = mFileViewInteractionHub.getItem(id.intValue());
            if (fileInfo != null) {
                if (!TextUtils.isEmpty(fileInfo.filePath)) {
                    boolean isFavorite = databaseHelper.isFavorite(fileInfo.filePath);
                    if (isFavorite) {
                        count += 1;
                    }
                }
            }
        }
        Log.d(TAG, "FileListCursorAdapter, checked items count: "
                + checkedItems.size() + ", favorite items count: " + count);
        if (count < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }

    }

    /**
     * Reads column 2 of the favorite query as the path. It uses its own helper rather than
     * databaseHelper, so it works outside action mode, and the finally block closes both cursor
     * and helper even on the early return for a null cursor. An exception leaves the list partly
     * filled.
     */
    private void getAllFavoriteFromDB(){
        mFavoriteList.clear();
        FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext,null);
        Cursor cursor = dbHelper.query();
        try {
            if(cursor == null){
                Log.e(TAG, "cursor == null.");
                return;
            }
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(2);
                mFavoriteList.add(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Matches by exact path string against the list loaded in getAllFavoriteFromDB.
     */
    private void updateFileInfoFavoriteState(FileInfo fileInfo){
        if (mFavoriteList.contains(fileInfo.filePath)) {
            fileInfo.setFavorite(true);
        }
    }

    /**
     * A null file leaves rename shown but disabled; a built-in resource hides it and leaves its
     * enabled state unchanged; any other file shows and enables it.
     */
    private  void prepareMenuItemRename(FileInfo file) {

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
     * Builds a FileInfo from raw columns without Util.GetFileInfo, so it works when that lookup
     * fails; fields after a failed read keep their defaults, and the object is always returned.
     */
    private FileInfo createFakeFileInfo(int position) {
        Cursor cursor = (Cursor) getItem(position);
        FileInfo fileInfo = new FileInfo();
        try {
            fileInfo.dbId = cursor.getLong(0);
            fileInfo.filePath = cursor.getString(1);
            fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
            fileInfo.fileSize = cursor.getLong(2);
            fileInfo.modifiedDate = cursor.getLong(3);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return fileInfo;
    }

    /**
     * Watchers are held only until the next onDestroyActionMode, which clears the list.
     */
    public void addWatcher(AmigoFragment watcher) {
        watcherList.add(watcher);
    }
    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    /**
     * Closes only the helper made by the latest onCreateActionMode; it does nothing if action mode
     * never started.
     */
    public void closeDatabase() {
        if (null != databaseHelper) {
            databaseHelper.close();
        }
    }
}
