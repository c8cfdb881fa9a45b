/*
 * Backs the favorites list by reading favorite entries from FavoriteDatabaseHelper on a background
 * thread and dropping entries whose path no longer gives file info. The result goes into
 * mFavoriteList, which FavoriteListAdapter renders. The constructor registers this object as the
 * database listener, so a database change runs update() and then forwards the change to the outer
 * listener once the rows are refreshed. A row click either opens a folder in the hosting
 * FileExplorerActivity, offers an extract dialog for a supported archive, or views another file by
 * intent, and a path that no longer exists raises a warning dialog. Click and warning code casts
 * mContext to FileExplorerActivity, so the context passed in must be one.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class FavoriteList implements FavoriteDatabaseHelper.FavoriteDatabaseListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_FavoriteList";
    /**
     * Handed to the adapter as its backing list and only changed in place by clear and addAll,
     * never reassigned, so the adapter always sees the same instance.
     */
    private ArrayList<FavoriteItem> mFavoriteList = new ArrayList<FavoriteItem>();
    private FavoriteListAdapter mFavoriteListAdapter;
    private FavoriteDatabaseHelper mFavoriteDatabase;
    private AmigoListView mListView;
    private Context mContext;
    /**
     * Outer listener told about a database change only after the change has been reloaded into
     * mFavoriteList.
     */
    private FavoriteDatabaseHelper.FavoriteDatabaseListener mListener;
    private IFavoriteForceTouchListener mForceTouchListener;

    /**
     * Implemented by the host. FavoriteList only forwards these calls, which lets the adapter
     * reach them through its FavoriteList reference.
     */
    public interface IFavoriteForceTouchListener {
        public FavoriteList getFavoriteList();
        public void cancelForcetouchListener();
        public void setForcetouchListener();
    }
    public FavoriteList(Bundle savedInstanceState, Context context, AmigoListView listView,
            FavoriteDatabaseHelper.FavoriteDatabaseListener listener,
            IFavoriteForceTouchListener forceTouchListener,
            FileIconHelper fileicon) {
        this.mContext = context;
        
        // Passing this makes onFavoriteDatabaseChanged the callback for every change the helper
        // reports.
        mFavoriteDatabase = new FavoriteDatabaseHelper(context, this);
        // The adapter gets mFavoriteList itself, so each later update of that list is what it
        // displays.
        mFavoriteListAdapter = new FavoriteListAdapter(savedInstanceState, context, R.layout.favorite_item,
        		mFavoriteList, fileicon, this);

        // Has to run after the adapter is created, because it wires the adapter to the list view.
        setupFavoriteListView(listView);
        this.mListener = listener;
        this.mForceTouchListener = forceTouchListener;
    }

    public void onFavoriteListItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onFavoriteListItemClick, position: " + position + ", id: " + id);
        doItemCLick(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onFavoriteListItemClick(parent, view, position, id);
    }

    @Override
    public void onFavoriteDatabaseChanged() {
        // The reload happens first and the outer listener is called from the completion callback,
        // so the listener sees the refreshed rows.
        update(new ListUpdateListener() {
            @Override
            public void onFavouriteListUpdate() {            
                mListener.onFavoriteDatabaseChanged();
            }
        });
    }

    private void setupFavoriteListView(AmigoListView listView) {
        LogUtil.d(TAG, "setupFavoriteListView.");
        mListView = listView;
        // Clicks are dispatched by the adapter, which receives this object as its click listener
        // and ends up in onItemClick.
        mFavoriteListAdapter.setOnItemClickListener(this);
        mFavoriteListAdapter.setAdapterView(mListView);
        mListView.setLongClickable(true);
    }

    public void setForcetouchListener() {
        mForceTouchListener.setForcetouchListener();
    }

    public void cancelForcetouchListener() {
        mForceTouchListener.cancelForcetouchListener();
    }

    public void closeDatabase() {
        if(null != mFavoriteDatabase) {
            mFavoriteDatabase.close();
        }
    }

    /**
     * The position indexes mFavoriteList directly, so it must be in range. A folder is checked at
     * favorite.location, while a file is checked at fileInfo.filePath. When the path is gone in
     * either case, showWarning is shown instead of opening anything.
     */
    public void doItemCLick(int position) {
        FavoriteItem favorite = mFavoriteList.get(position);
        if (favorite == null || favorite.fileInfo == null) {
            Log.e(TAG, "favorite == null || favorite.fileInfo == null.");
            return;
        }
        if (favorite.fileInfo.isDir) {
            if (new File(favorite.location).exists()) {
                FileExplorerActivity activity = (FileExplorerActivity) mContext;
                // A failure inside setPath is only logged, and the action bar still switches to
                // navigation item 1 below.
                try {
                    ((FileExplorerActivity) mContext).getFileViewActivity().setPath(favorite.location);
                } catch (Exception e) {
                    Log.e(TAG, "doItemCLick, getFileViewActivity() setPath exceptin.", e);
                }
                activity.getAmigoActionBar().setSelectedNavigationItem(1);
            } else {
                showWarning();
            }
        } else {
            try {
                if (new File(favorite.fileInfo.filePath).exists()) {
                    // The path must look compressed and the file name's type must be supported. If
                    // either check fails, the file goes to the generic viewer.
                    if (CompressedUtility.isCompressedFile(favorite.fileInfo.filePath)
                            && CompressedUtility.isSupportCompressionType(favorite.fileInfo.fileName)) {
                        openCompressedFile(favorite); // Open compressed file
                    } else {
                        IntentBuilder.viewFile(mContext, favorite.fileInfo.filePath, false,
                                new GalleryParams(GalleryParams.GALLERY_TYPE_IMAGE, null, GalleryParams.GALLERY_ALL_MEDIAS_SINGLE, GalleryParams.GALLERY_SORT_DATE));
                    }
                } else {
                    showWarning();
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "fail to view file: " + e.toString());
            }
        }
    }

    public FavoriteListAdapter getArrayAdapter() {
        return mFavoriteListAdapter;
    }

    public long getCount() {
        return mFavoriteList.size();
    }

    public FavoriteItem getItem(int position) {
        return mFavoriteList.get(position);
    }

    public FavoriteDatabaseHelper getmFavoriteDatabase() {
        return mFavoriteDatabase;
    }

    public ArrayList<FavoriteItem> getmFavoriteList() {
        return mFavoriteList;
    }

    public FavoriteDatabaseHelper.FavoriteDatabaseListener getmListener() {
        return mListener;
    }

    /**
     * Choosing the single dialog item marks the manager as extracting and moves a current
     * FileCategoryActivity to its SD card tab. It then points the file view at
     * CompressedUtility.getPathScrollTo().
     */
    private void handleCompressedFile(final FileInfo fileInfo) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(fileInfo.fileName);
        builder.setItems(new CharSequence[] { mContext.getString(R.string.dialog_item_text) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CompressedFileManager.getInstance().setmIsExtractFileState(true);
                        Fragment currentFragment = ((FileExplorerActivity) mContext).getCurrentFragment();
						if (currentFragment instanceof FileCategoryActivity) {
                            FileCategoryActivity activity = (FileCategoryActivity) currentFragment;
                            activity.scrollToSDcardTab();
                        }

                        try {
                            ((FileExplorerActivity) mContext).getFileViewActivity()
                                    .setPath(CompressedUtility.getPathScrollTo());
                        } catch (Exception e) {
                            Log.e(TAG, "handleCompressedFile, getFileViewActivity() setPath exception.", e);
                        }
                    }
                });
        builder.show();
    }

    private void openCompressedFile(FavoriteItem favorite) {
        // The archive path is stored in the singleton before the dialog opens, so the extract flow
        // reads it from there.
        CompressedFileManager.getInstance().setmCompressedFilePath(favorite.fileInfo.filePath);
        handleCompressedFile(favorite.fileInfo);
    }

    public synchronized void initList() {
        initList(null);
    }

    /**
     * Returns without touching the list when no storage is mounted. The method is synchronized on
     * this object, but the reload itself finishes later on another thread. updateListener may be
     * null.
     */
    public synchronized void initList(ListUpdateListener updateListener) {
        LogUtil.d(TAG, "initList.");

        int mountedStorgeCount = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "MountedStorgeCount: " + mountedStorgeCount);

        if (mountedStorgeCount <= 0) {
            return;
        }
        // Because the list is cleared before the asynchronous reload, it shows empty until update
        // posts the new rows.
        mFavoriteList.clear();
        mFavoriteListAdapter.notifyDataSetChanged();
        // Default favorites are inserted only when the helper reports a first creation, so they
        // are seeded once rather than on every init.
        if (mFavoriteDatabase.isFirstCreate()) {
            ArrayList<FavoriteItem> defaultFavorites = Util.getDefaultFavorites(mContext);
            for (FavoriteItem defaultFavorite : defaultFavorites) {
                mFavoriteDatabase.insert(defaultFavorite.title, defaultFavorite.location);
            }
        }
        update(updateListener);
    }

    /**
     * Called from the background query loop, so the delete runs off the UI thread.
     */
    private void deleteFavoriteRubbishData(final FavoriteItem favoriteItem) {
        mFavoriteDatabase.deleteById(favoriteItem.id);
    }

    public void show(boolean show) {
        mListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showWarning() {
        LogUtil.d(TAG, "showWarning.");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder((FileExplorerActivity) mContext);
        builder.setTitle(R.string.str_file_not_exist_title);
        builder.setMessage(R.string.str_file_not_exist);
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }

    /**
     * Every call starts its own thread. Each result is applied on the UI thread in the order its
     * post runs: the list contents are swapped, then the options menu and adapter are refreshed,
     * and finally listener is called if it is not null.
     */
    public void update(final ListUpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FavoriteItem> favoriteList = queryFileList();
                final ListUpdateListener listUpdateListener = listener;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is rebuilt only here on the UI thread, after the query
                        // has fully finished on the worker.
                        mFavoriteList.clear();
                        mFavoriteList.addAll(favoriteList);
                        ((Activity) mContext).invalidateOptionsMenu();
                        mFavoriteListAdapter.notifyDataSetChanged();
                        if (listUpdateListener != null) {
                            listUpdateListener.onFavouriteListUpdate();
                        }
                    }
                });
            }

            // Columns are read by index: 0 is the id, and 1 and 2 are the next two FavoriteItem
            // constructor arguments. A row whose location makes Util.GetFileInfo return null is
            // deleted instead of returned, so three rows with one missing path give a two-item
            // list and one delete. Any exception is logged and the rows gathered so far are
            // returned.
            private ArrayList<FavoriteItem> queryFileList() {
                LogUtil.d(TAG, "update.");
                Cursor cursor = null;
                ArrayList<FavoriteItem> favoriteListNew = new ArrayList<FavoriteItem>();
                try {
                    cursor = mFavoriteDatabase.query();

                    if (cursor != null) {
                        LogUtil.d(TAG, "count: " + cursor.getCount());
                        while (cursor.moveToNext()) {
                            FavoriteItem favoriteItem = new FavoriteItem(cursor.getLong(0), cursor
                                    .getString(1), cursor.getString(2));
                            favoriteItem.fileInfo = Util.GetFileInfo(favoriteItem.location);
                            Log.d(TAG, "item: " + favoriteItem.toString());
                            if (favoriteItem.fileInfo != null) {
                                favoriteListNew.add(favoriteItem);
                            } else {
                                deleteFavoriteRubbishData(favoriteItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "update: exception = " + e, e);
                } finally {
                    // The cursor is closed whether the loop finished or threw.
                    if (cursor != null)
                        cursor.close();
                }
                return favoriteListNew;
            }
        }).start();
    }

    /**
     * Runs on the UI thread after update has put the new rows in place.
     */
    interface ListUpdateListener {
        void onFavouriteListUpdate();
    }
}
