/*
 * Keeps the favorites shown in a list view in step with a favorites database. initList seeds the
 * database with default entries the first time it is created, provided storage is mounted. update
 * then reloads the rows on a background thread and swaps them into the shared mFavoriteList on the
 * UI thread before notifying the adapter. During that reload, rows whose location yields no file
 * info are deleted from the database. Clicks reach doItemCLick, which opens folders in the file
 * view, hands supported archives to the compressed-file flow, views other files, or warns when the
 * path is gone.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class FavoriteList
		implements
			FavoriteDatabaseHelper.FavoriteDatabaseListener,
			AdapterView.OnItemClickListener {

	private static final String TAG = "FileManager_FavoriteList";

	/**
	 * The adapter is built over this same list instance, so changes made here show up in the list
	 * view once notifyDataSetChanged is called.
	 */
	private ArrayList<FavoriteItem> mFavoriteList = new ArrayList<FavoriteItem>();
	private FavoriteListAdapter mFavoriteListAdapter;
	private FavoriteDatabaseHelper mFavoriteDatabase;
	private Context mContext;

	// listener
	private FavoriteDatabaseHelper.FavoriteDatabaseListener mListener;
	/**
	 * Host object that set/cancelForcetouchListener forward to; the adapter cancels it while
	 * action mode is active.
	 */
	private IFavoriteForceTouchListener mForceTouchListener;

	// widget
	private AmigoListView mListView;

	public FavoriteList(Bundle savedInstanceState, Context context,
			AmigoListView listView,
			FavoriteDatabaseHelper.FavoriteDatabaseListener listener,
			IFavoriteForceTouchListener mForceTouchListener,
			FileIconHelper fileIcon) {
		// The context is later cast to FileExplorerActivity and Activity, so it has to be such an
		// activity.
		mContext = context;

		// The helper gets this object as its change listener, so database changes come back
		// through onFavoriteDatabaseChanged.
		mFavoriteDatabase = new FavoriteDatabaseHelper(context, this);
		mFavoriteListAdapter = new FavoriteListAdapter(savedInstanceState,
				context, R.layout.favorite_item, mFavoriteList, fileIcon, this);

		// The adapter is created first because setupFavoriteListView calls into it.
		setupFavoriteListView(listView);

		mListener = listener;

		this.mForceTouchListener = mForceTouchListener;

	}

	/**
	 * Called from the background query loop when a stored location yields no file info, removing
	 * that row by its id.
	 */
	private void deleteFavoriteRubbishData(FavoriteItem item) {
		mFavoriteDatabase.deleteById(item.id);
	}

	/**
	 * Shows a one-item dialog titled with the archive name. Picking the item puts
	 * CompressedFileManager into extract mode, moves a category fragment to its SD card tab, and
	 * points the file view at the path CompressedUtility reports.
	 */
	private void handleCompressedFile(FileInfo fileInfo) {
		final AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext);
		builder.setTitle(fileInfo.fileName);
		final CharSequence[] items = new CharSequence[1];
		items[0] = mContext.getString(R.string.dialog_item_text);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int whichButton) {

                CompressedFileManager.getInstance().setmIsExtractFileState(true);
                Fragment curFragment = ((FileExplorerActivity)mContext).getCurrentFragment();
                if(curFragment instanceof FileCategoryActivity){
                    ((FileCategoryActivity)curFragment).scrollToSDcardTab();
                }
                // A failure in getting the file view or setting its path is logged and not
                // rethrown.
                try{
                    ((FileExplorerActivity)mContext).getFileViewActivity().setPath(CompressedUtility.getPathScrollTo());
                }catch(Exception ignored){
                    Log.e(TAG, "handleCompressedFile, getFileViewActivity() setPath exception.", ignored);
                }
		
			}
        });
        builder.show();
    }

    private void openCompressedFile(FavoriteItem item) {
        // The archive path is recorded in the shared manager before the dialog is shown.
        CompressedFileManager.getInstance().setmCompressedFilePath(item.fileInfo.filePath);
        handleCompressedFile(item.fileInfo);
    }

    private void setupFavoriteListView(AmigoListView listView) {
        LogUtil.d(TAG, "setupFavoriteListView.");
        mListView = listView;
        // The adapter, not the list view, takes this object as its item click listener, and is
        // linked to the view here.
        mFavoriteListAdapter.setOnItemClickListener(this);
        mFavoriteListAdapter.setAdapterView(mListView);
        mListView.setLongClickable(true);
    }

    public void cancelForcetouchListener(){
        mForceTouchListener.cancelForcetouchListener();
    }

    public void closeDatabase() {
        // Does nothing if the helper is null.
        if (mFavoriteDatabase != null) {
            mFavoriteDatabase.close();
        }
    }

    /**
     * 条目被点击时调用的方法，当文件存在时，进行查看操作，否则弹出提示
     */
    public void doItemCLick(int position) {
        // Throws IndexOutOfBoundsException if position is outside the current list, for example
        // after a reload has shrunk it.
        FavoriteItem favorite = mFavoriteList.get(position);
        // 文件信息为null，直接返回
        if( null == favorite || null == favorite.fileInfo){
            Log.e(TAG, "favorite == null || favorite.fileInfo == null.");
            return;
        }
        // Folders are checked for existence by location, files by fileInfo.filePath.
        if( favorite.fileInfo.isDir ){
            if( new File(favorite.location).exists() ){

                FileExplorerActivity activity = (FileExplorerActivity)mContext;
                try{
                    ((FileExplorerActivity)mContext).getFileViewActivity().setPath(favorite.location);
                }catch(Exception ignored){
                    Log.e(TAG, "doItemCLick, getFileViewActivity() setPath exceptin.", ignored);
                }

                // After the file view is pointed at the folder, navigation item 1 is selected in
                // the action bar.
                activity.getAmigoActionBar().setSelectedNavigationItem(1);

            }else{
                showWarning();
                return;
            }
        } else {
            try {
                if( new File(favorite.fileInfo.filePath).exists() ){
                    // An archive opens in the app only if its path counts as compressed and its
                    // name has a supported type; any other file goes to IntentBuilder.viewFile.
                    if (CompressedUtility.isCompressedFile(favorite.fileInfo.filePath)
                            && CompressedUtility.isSupportCompressionType(favorite.fileInfo.fileName)) {
                        openCompressedFile(favorite);
                    } else {
                        IntentBuilder.viewFile(mContext,
                                favorite.fileInfo.filePath, false,
                                new GalleryParams(1,
                                        null, -1,
                                        3));
                    }
                }else{
                    showWarning();
                    return;
                }
            } catch (ActivityNotFoundException e) {
                // When no activity can view the file, the failure is only logged and no warning
                // dialog is shown.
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

    public synchronized void initList() {
        // Loads without a completion callback.
        initList(null);
    }

    /**
     * Called by the database helper on changes. The outer listener runs only after the reload has
     * reached the UI thread, so it sees the new list.
     */
    @Override
    public void onFavoriteDatabaseChanged() {
        update(new ListUpdateListener() {
            @Override
            public void onFavouriteListUpdate() {
                mListener.onFavoriteDatabaseChanged();
            }
        });
    }

    public void onFavoriteListItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onFavoriteListItemClick, position: " + position+ ", id: " + id);
        // onItemClick forwards here; parent, view and id are only logged, and only the position
        // selects the item.
        doItemCLick(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onFavoriteListItemClick(parent, view,position, id);
    }

    public void setForcetouchListener() {
        mForceTouchListener.setForcetouchListener();
    }

    public void show(boolean show) {
        // Hidden uses GONE, so the list takes no layout space.
        mListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showWarning() {
        LogUtil.d(TAG, "showWarning.");
        final AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder((FileExplorerActivity) mContext);
        builder.setTitle(R.string.str_file_not_exist_title);
        builder.setMessage(R.string.str_file_not_exist);
        builder.setPositiveButton(R.string.confirm, null);
        builder.show();
    }

	/**
	 * Each call starts its own thread, so the list shown is the one from whichever query reaches
	 * the UI thread last.
	 */
	public void update(final ListUpdateListener listener) {
		new Thread(new Runnable() {
			// Kept as a field of the runnable so the inner UI runnable can read the query result.
			ArrayList<FavoriteItem> list = null;

			@Override
			public void run() {
				list = queryFileList();
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The same list instance is cleared and refilled rather than replaced, so
						// the adapter stays bound to it.
						mFavoriteList.clear();
						mFavoriteList.addAll(list);
						((Activity) mContext).invalidateOptionsMenu();
						mFavoriteListAdapter.notifyDataSetChanged();
						// The callback runs on the UI thread after the adapter has been notified.
						if (listener != null)
							listener.onFavouriteListUpdate();
					}
				});

			}

			private ArrayList<FavoriteItem> queryFileList() {
				LogUtil.d(TAG, "update.");
				Cursor cursor = null;
				ArrayList<FavoriteItem> fileLists = new ArrayList<FavoriteItem>();

				try {
					cursor = mFavoriteDatabase.query();
					if (cursor != null) {
						LogUtil.d(TAG, "count: " + cursor.getCount());

						while (cursor.moveToNext()) {

							// Columns are read by position: column 0 as the id, columns 1 and 2 as
							// the two strings the constructor takes; item.location is then
							// resolved to file info.
							FavoriteItem item = new FavoriteItem(cursor
									.getLong(0), cursor.getString(1), cursor
									.getString(2));

							item.fileInfo = Util.GetFileInfo(item.location);
                            Log.d(TAG, "item: " + item.toString());

							if (item.fileInfo != null) {
								fileLists.add(item);
							} else {
								deleteFavoriteRubbishData(item);
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends the loop, and the items gathered up to that point are
					// still returned.
					Log.e(TAG, "update: exception = " + e, e);
				} finally {
					// The cursor is closed on every path, including after an exception.
					if (cursor != null) {
						cursor.close();
					}
				}

                return fileLists;

            }
        }).start();
    }

    /**
     * Returns at once while the mounted-storage count is 0 or less, leaving the list and the
     * callback untouched. Otherwise it empties the list right away, inserts the defaults only when
     * the helper reports it was first created, and then reloads asynchronously. The synchronized
     * lock covers only this synchronous part, not the reload thread.
     */
    public synchronized void initList(ListUpdateListener listener) {
        LogUtil.d(TAG, "initList.");
        int num = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "MountedStorgeCount: " + num);
        if (num <= 0)
            return;

        mFavoriteList.clear();
        mFavoriteListAdapter.notifyDataSetChanged();
        if (mFavoriteDatabase.isFirstCreate()) {
            ArrayList<FavoriteItem> list = Util.getDefaultFavorites(mContext);
            for (FavoriteItem favoriteItem : list) {
                mFavoriteDatabase.insert(favoriteItem.title,
                        favoriteItem.location);
            }
        }
        update(listener);
    }

    /**
     * Callback run on the UI thread once update has refilled the list.
     */
    interface ListUpdateListener {
        public void onFavouriteListUpdate();
    }

    /**
     * Implemented by the host: FavoriteList forwards its set and cancel calls to it, and the
     * adapter cancels it when action mode starts and sets it again when action mode ends.
     */
    public interface IFavoriteForceTouchListener {

        void setForcetouchListener();

        void cancelForcetouchListener();

        FavoriteList getFavoriteList();

    }

}
