/*
 * Supplies the force-touch menu for items in a normal file list (type 0) or in the favorites list
 * (type 1). Items are looked up through the file interaction listener or the favorite list,
 * depending on the type. Storage roots get no menu, and neither does any item while a path is
 * being chosen. Favorites get the favorite menu, folders the folder menu, and other files the
 * image menu. A click rebuilds the hub's selection from the pressed item, then runs the favorite
 * or encrypt operation through the hub.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.forcetouch.AmigoForceTouchListView;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.obtatec.filemanager.storage.DefaultStorageManager;

import java.util.ArrayList;
import java.util.List;

public class ForceTouchMenuCallbackImpl implements AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback {
    private static final String TAG = "FileManager_ForceTouchMenuCallbackImpl";
    
    private AmigoActivity mActivity;
    
    // type == 0 is show forcetouch menu of normal.
    // type == 1 is show forcetouch menu of favorites.
    private int mType = 0;
    
    private FileViewInteractionHub mFileViewInteractionHub;

    private FavoriteList.IFavoriteForceTouchListener mFavoriteForceTouchListener;
    private IFileInteractionListener mFileInteractionListener;
    
    /**
     * Constructor for a normal list: the type stays 0 and the favorite listener stays null.
     */
    public ForceTouchMenuCallbackImpl(AmigoActivity activity, IFileInteractionListener l,
            FileViewInteractionHub interactionHub) {
        this.mActivity = activity;
        this.mFileInteractionListener = l;
        this.mFileViewInteractionHub = interactionHub;
    }
    /**
     * Constructor for the favorites list: the type is stored as given, and only 0 and 1 select an
     * item source.
     */
    public ForceTouchMenuCallbackImpl(AmigoActivity activity, FavoriteList.IFavoriteForceTouchListener l,
            FileViewInteractionHub interactionHub, int type) {
        this.mActivity = activity;
        this.mFavoriteForceTouchListener = l;
        this.mFileViewInteractionHub = interactionHub;
        this.mType = type;
    }
    
    /**
     * Logs and returns null for a type other than 0 or 1; onCreateMenu and onForceTouchMenuType
     * then treat the item as absent.
     */
    private FileInfo getItemData(int position) {
        FileInfo item = null;
        if (0 == mType) {
            item = mFileInteractionListener.getItem(position);
        } else if (1 == mType) {
            item = mFavoriteForceTouchListener.getFavoriteList().getItem(position).fileInfo;
        } else {
            Log.e(TAG,"mType error : " + position);
        }
        return item;
    }
    
    @Override
    public void onCreateMenu(int position, Menu menu) {
        Log.d(TAG, "onCreateMenu-position: " + position);
        
        FileInfo item = getItemData(position);
        if (null == item) {
            Log.d(TAG, "null == item");
            return;
        }
        
        // Storage roots get no menu.
        if (DefaultStorageManager.getInstance().isStorage(item.filePath)) {
            Log.d(TAG, "onCreateMenu-path : " + item.filePath);
            return;
        }

        if (ForceTouchManager.getInstance().isInChoosePathState()) {
            Log.d(TAG, "isInChoosePathState");
            return;
        }
        
        if (1 == mType) {
            mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_favorite, menu);
        } else {
            if (item.isDir) {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_folder, menu);
            } else {
                mActivity.getMenuInflater().inflate(R.menu.menu_forcetouch_of_image, menu);
            }
        }
    }

    @Override
    public void onForceTouchMenuItemClick(int position, MenuItem item) {
        Log.d(TAG, "onForceTouchMenuItemClick-position: " + position);
        
        // Clearing the hub's selection first makes the operation act only on the pressed item.
        mFileViewInteractionHub.getSelectedFileList().clear();

        FileInfo fileInfo = null;
        List<Integer> positionList = new ArrayList<Integer>(); // add for
                                                               // favorites
        if (0 == mType) {
            // Type 0 takes the item from the hub; type 1 only records the position, because
            // favorites are deleted by position.
            fileInfo = mFileViewInteractionHub.getItem(position);
        } else if (1 == mType) {
            positionList.add(position);
        }
        
        if (null != fileInfo) {
            // select the pressed item
            fileInfo.selected = true;
            mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
        } 

        if (item.getItemId() == R.id.action_forcetouch_common_favorite) {
            if (1 == mType) {
                // every item of the favourites is a favourite: this removes it
                mFavoriteForceTouchListener.getFavoriteList().getArrayAdapter()
                        .deleteMutiFavorite(new ArrayList<Integer>(positionList));
            } else {
                mFileViewInteractionHub.onOperationFavorite();
            }
        } else if (item.getItemId() == R.id.action_forcetouch_common_encrypt) {
            if (1 == mType) {
                // Favorites were not added to the selection above, so the pressed favorite's file
                // is added here before encrypting.
                mFileViewInteractionHub.getSelectedFileList().add(getItemData(position));
            }
            mFileViewInteractionHub.onOperationEncrypt();
        }
    }

    @Override
    public int onForceTouchMenuType(int position) {
        Log.d(TAG, "onForceTouchMenuType-position: " + position);

        FileInfo item = getItemData(position);
        // 1: bottom menu, 2: pinned menu for folders and images
        if (null == item || (!item.isDir && !Util.isImage(item.filePath))) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onPrepareMenu(int position, Menu menu) {
        
        MenuItem favoriteItem = menu.findItem(R.id.action_forcetouch_common_favorite);
        if (favoriteItem != null){
            // Opens a database helper on each call to look up the favorite state, and closes it
            // after the title is set.
            FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mActivity, null);
            boolean isFavorite = dbHelper.isFavorite(getItemData(position).filePath);
            favoriteItem.setTitle(isFavorite ? R.string.operation_unfavorite : R.string.operation_favorite);
            dbHelper.close();
        }
        
        MenuItem menuItem = menu.findItem(R.id.action_forcetouch_common_encrypt);
        if (menuItem == null){
            return;
        }
        // The encrypt item is visible only when the secret manager supports security; a menu
        // without that item returns early.
        if(SecretManager.getInstance().isSupportSecurity()){
            menuItem.setVisible(true);
        }else{
            menuItem.setVisible(false);
        }
    }
}
