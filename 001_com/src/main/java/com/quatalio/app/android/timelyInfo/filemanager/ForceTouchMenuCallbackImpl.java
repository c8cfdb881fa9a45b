/*
 * Supplies force-touch menus for a list of files or a list of favorites. Each callback first
 * resolves the pressed position to a FileInfo through the listener that matches the type: type 0
 * uses the file interaction listener and type 1 the favorite listener. onForceTouchMenuType picks
 * a simple menu or a peek-and-pop preview, onCreateMenu inflates a menu chosen by list type and
 * item kind, and onPrepareMenu sets the favorite title and the encrypt visibility. An item click
 * rebuilds the hub's selection from the pressed entry.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.forcetouch.AmigoForceTouchListView;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;

import java.util.ArrayList;
import java.util.List;

public class ForceTouchMenuCallbackImpl implements AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback {
    private static final String TAG = "FileManager_ForceTouchMenuCallbackImpl";

    private IFileInteractionListener mFileInteractionListener;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FavoriteList.IFavoriteForceTouchListener mFavoriteForceTouchListener;
    private AmigoActivity mActivity;

    /**
     * 0 for the file list and 1 for favorites; the first constructor leaves it at 0.
     */
    private int mType = 0;

    public ForceTouchMenuCallbackImpl(AmigoActivity acf, IFileInteractionListener fileInteractionListener,
                                           FileViewInteractionHub fileViewInteractionHub) {
        mActivity = acf;
        mFileInteractionListener = fileInteractionListener;
        mFileViewInteractionHub = fileViewInteractionHub;
    }

    public ForceTouchMenuCallbackImpl(AmigoActivity acf, FavoriteList.IFavoriteForceTouchListener favoriteForceTouchListener,
                                                  FileViewInteractionHub fileViewInteractionHub, int type) {
        mActivity = acf;
        mFavoriteForceTouchListener = favoriteForceTouchListener;
        mFileViewInteractionHub = fileViewInteractionHub;
        mType = type;
    }

    /**
     * Type 0 relies on the listener set by the first constructor and type 1 on the favorite
     * listener; any other type logs and returns null.
     */
    private FileInfo getItemData(int position) {
        FileInfo item = null;
        if (mType == 0) {
            item = mFileInteractionListener.getItem(position);
        } else if (1 == mType) {
            item = mFavoriteForceTouchListener.getFavoriteList().getItem(position).fileInfo;
        } else {
            Log.e(TAG, "mType error : " + position);
        }

        return item;
    }

    @Override
    public void onCreateMenu(int position, Menu menu) {
        Log.d(TAG, "onCreateMenu-position: " + position);
        FileInfo item = getItemData(position);
        // No menu is inflated for a missing item, a storage root path or the choose-path state, so
        // the menu stays empty.
        if (null == item) {
            Log.d(TAG, "null == item");
            return;
        }

        if (DefaultStorageManager.getInstance().isStorage(item.filePath)) {
            Log.d(TAG, "onCreateMenu-path : " + item.filePath);
            return;
        }

        if (ForceTouchManager.getInstance().isInChoosePathState()) {
            Log.d(TAG, "isInChoosePathState");
            return;
        } else {
            // Favorites use their own menu whatever the item; in the file list, folders get the
            // folder menu and every other file gets the image menu.
            if (1 == mType) {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_favorite, menu);
            } else if (item.isDir) {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_folder, menu);
            } else {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_image, menu);
            }
        }
        return;
    }

    @Override
    public void onForceTouchMenuItemClick(int position, MenuItem menuItem) {

        Log.d(TAG, "onForceTouchMenuItemClick-position: " + position);

        // Clearing first means the selected list holds at most the pressed item afterwards.
        mFileViewInteractionHub.getSelectedFileList().clear();
        FileInfo item = null;
        List<Integer> mList = new ArrayList();

        // For favorites the position is recorded and no file is selected.
        if (mType == 0) {
            item = mFileViewInteractionHub.getItem(position);
        } else if (1 == mType) {
            mList.add(position);
            item= null;
        }

        if (item != null) {
            item.selected = true;
            mFileViewInteractionHub.getSelectedFileList().add(item);
        }

        int id = menuItem.getItemId();
    }

    @Override
    public int onForceTouchMenuType(int position) {
        Log.d(TAG, "onForceTouchMenuType-position: " + position);
        FileInfo item = getItemData(position);
        // 1: simple menu, 2: peek and pop
        if(item == null) {
            return 1;
        }
        if (item.isDir || Util.isImage(item.filePath)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onPrepareMenu(int position, Menu menu) {

        MenuItem favoriteItem = menu.findItem(R.id.action_forcetouch_common_favorite);
        if (null != favoriteItem) {
            // A helper is opened and closed on each call; getItemData must return an item here,
            // since its path is read directly.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            favoriteItem.setTitle(dbHelper.isFavorite(getItemData(position).filePath) ? R.string.operation_unfavorite : R.string.operation_favorite);
            dbHelper.close();
        }

        MenuItem encrypt = menu.findItem(R.id.action_forcetouch_common_encrypt);
        // Menus without an encrypt entry stop here.
        if (null == encrypt) {
            return;
        }

        // The encrypt entry is shown only when security is supported.
        if (SecretManager.getInstance().isSupportSecurity()) {
            encrypt.setVisible(true);
        } else {
            encrypt.setVisible(false);
        }
    }
}
