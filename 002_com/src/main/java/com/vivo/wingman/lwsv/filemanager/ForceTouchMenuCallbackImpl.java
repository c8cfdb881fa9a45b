/*
 * Supplies the force-touch context menu for items in either a regular file list (type 0) or the
 * favorites list (type 1). onCreateMenu and onPrepareMenu look up the pressed item through
 * getItemData. They pick a menu resource, then set the favorite entry's title and the encrypt
 * entry's visibility. onForceTouchMenuItemClick makes the pressed file the hub's only selection,
 * and onForceTouchMenuType tells the list view which menu style to use.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.forcetouch.AmigoForceTouchListView;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;

import java.util.ArrayList;

public class ForceTouchMenuCallbackImpl implements AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback {
    private final static String TAG = "FileManager_ForceTouchMenuCallbackImpl";
    private IFileInteractionListener mFileInteractionListener;
    private FavoriteList.IFavoriteForceTouchListener mFavoriteForceTouchListener;
    private FileViewInteractionHub mFileViewInteractionHub;
    private AmigoActivity mActivity;
    /**
     * Selects which listener getItemData reads from. Only the second constructor changes it, and
     * passing 1 selects favorites.
     */
    private int mType = 0;// 0:normal, 1:favorite

    /**
     * Constructor for the regular list: the favorite listener stays null and mType stays 0.
     */
    public ForceTouchMenuCallbackImpl(AmigoActivity activity, IFileInteractionListener fileInteractionListener, FileViewInteractionHub fileViewInteractionHub) {
        mActivity = activity;
        mFileInteractionListener = fileInteractionListener;
        mFileViewInteractionHub = fileViewInteractionHub;
    }

    public ForceTouchMenuCallbackImpl(AmigoActivity activity, FavoriteList.IFavoriteForceTouchListener fileInteractionListener,
                                      FileViewInteractionHub fileViewInteractionHub, int Type) {
        mActivity = activity;
        mFavoriteForceTouchListener = fileInteractionListener;
        mFileViewInteractionHub = fileViewInteractionHub;
        mType = Type;
    }

    @Override
    public void onCreateMenu(int position, Menu menu) {
        Log.d(TAG, "onCreateMenu-position: " + position);

        FileInfo item = getItemData(position);
        if (null == item) {
            Log.d(TAG, "null == item");
            return;
        }

        // No menu is inflated for a storage root or while a path is being chosen, so the menu
        // stays empty.
        if (DefaultStorageManager.getInstance().isStorage(item.filePath)) {
            Log.d(TAG, "onCreateMenu-path : " + item.filePath);
            return;
        }
        if (ForceTouchManager.getInstance().isInChoosePathState()) {
            Log.d(TAG, "isInChoosePathState");
            return;
        }
        // Favorites share one menu. Elsewhere folders get the folder menu, and every other file
        // gets the image menu.
        if (1 == mType) {// favorite type
            mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_favorite, menu);
        } else {
            if (item.isDir) {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_folder, menu);
            } else {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_image, menu);
            }
        }
    }

    /**
     * Logs and returns null for any mType other than 0 or 1.
     */
    private FileInfo getItemData(int position) {
        FileInfo item = null;
        if (0 == mType) {// common type
            item = mFileInteractionListener.getItem(position);
        } else if (1 == mType) {// favorite type
            item = mFavoriteForceTouchListener.getFavoriteList().getItem(position).fileInfo;
        } else {
            Log.e(TAG, "mType error : " + position);
        }
        return item;
    }

    @Override
    public void onPrepareMenu(int position, Menu menu) {
        //收藏
        MenuItem itemFavorite = menu.findItem(R.id.action_forcetouch_common_favorite);
        // The favorite title toggles on a database lookup: a path already stored shows
        // "unfavorite". The helper is opened on each call and closed afterwards.
        if (null != itemFavorite) {
            FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mActivity, null);

            FileInfo item = getItemData(position);

            int titleId = favoriteDatabaseHelper.isFavorite(item.filePath)
                    ? R.string.operation_unfavorite
                    : R.string.operation_favorite;
            itemFavorite.setTitle(titleId);

            favoriteDatabaseHelper.close();
        }

        //加密
        MenuItem itemEncrypt = menu.findItem(R.id.action_forcetouch_common_encrypt);
        if (null == itemEncrypt) {
            return;
        }
        // The encrypt entry is visible only when SecretManager reports that security is supported.
        if (SecretManager.getInstance().isSupportSecurity()) {
            itemEncrypt.setVisible(true);
        } else {
            itemEncrypt.setVisible(false);
        }
    }

    @Override
    public void onForceTouchMenuItemClick(int position, MenuItem menuItem) {
        Log.d(TAG, "onForceTouchMenuItemClick-position: " + position);
        // The selection is cleared first, so the chosen action applies to the pressed item alone.
        mFileViewInteractionHub.getSelectedFileList().clear();
        FileInfo fileInfo = null;
        ArrayList<Integer> favoriteList = new ArrayList<>();

        if (0 == mType) {// common type
            fileInfo = mFileViewInteractionHub.getItem(position);
        } else if (1 == mType) {// favorite type
            favoriteList.add(position);
        }

        // In favorites mode fileInfo stays null, so the hub's selection is left empty.
        if (null != fileInfo) {
            fileInfo.selected = true;
            mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
        }

        menuItem.getItemId();
    }

    /**
     * Returns type 2 for folders and images, and type 1 for other files or a position with no
     * item. For example, a folder gives 2 and a text file gives 1.
     */
    @Override
    public int onForceTouchMenuType(int position) {
        Log.d(TAG, "onForceTouchMenuType-position: " + position);
        int menuType;
        FileInfo item = getItemData(position);

        if (null == item) {
            menuType = 1;
        } else {
            if (item.isDir) {
                menuType = 2;
            } else {
                if (Util.isImage(item.filePath)) {
                    menuType = 2;
                } else {
                    menuType = 1;
                }
            }
        }

        return menuType;
    }

}
