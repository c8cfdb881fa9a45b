/*
 * Renders favorite rows and drives the multi-select action mode for them. Each row shows the
 * title, or the file name when the title is null. It shows the modification time only when it is
 * positive, a size only for files, and a folder icon or a FileIconHelper icon. While action mode
 * is active, the arrows are hidden, the host's swipe listener is cancelled and the activity and
 * SecretManager are told about the mode. Unfavorite deletes the checked rows' ids and reloads
 * through FavoriteList, and fragments added by addWatcher are refreshed once when the mode ends.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceArrayAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends AmigoMultiChoiceArrayAdapter<FavoriteItem> {

    private static final String TAG = "FileManager_FavoriteListAdapter";
    private Context mContext;   
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    private FavoriteList mFavoriteList;
    private boolean isInActionMode;
    /**
     * Fragments waiting for action mode to end. The list is cleared after they are notified, so
     * each registration fires once.
     */
    private List<AmigoFragment> watcherList = new ArrayList<AmigoFragment>();;
    
	public FavoriteListAdapter(Bundle savedInstanceState, Context context, int textViewResourceId,
	        List<FavoriteItem> list, FileIconHelper fileIcon, FavoriteList favoriteList) {
		super(savedInstanceState, context, textViewResourceId, list);
		mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mFavoriteList = favoriteList;
	}
	
	public void addWatcher(AmigoFragment watcher) {
	    watcherList.add(watcher);
	}
	
	/**
	 * Positions are mapped to database ids through getItem, so they must refer to the list before
	 * the reload. For example, positions [0, 2] become the ids of rows 0 and 2. If a lookup
	 * throws, the ids gathered so far are still deleted.
	 */
	public void deleteMutiFavorite(ArrayList<Integer> selectList){
		List<Long> deleteItemList = new ArrayList<Long>();
		try {
		    for(int i = 0; i < selectList.size(); i++){
		        FavoriteItem item = getItem(selectList.get(i));        
		        deleteItemList.add(item.id);	        
		    }
		} catch (Exception e) {
		    Log.e(TAG, "deleteMutiFavorite exception.", e);
		}
        mFavoriteList.getmFavoriteDatabase().deleteByIds(deleteItemList, true);		
		// The outer database listener is told only after the reload. If initList returns early
		// because no storage is mounted, the listener is not called.
		mFavoriteList.initList(new FavoriteList.ListUpdateListener(){
            @Override
            public void onFavouriteListUpdate() {
                mFavoriteList.getmListener().onFavoriteDatabaseChanged();        
            }		    
		});
	}

    @Override
    public View getViewImpl(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled convertView is reused, and favorite_item is inflated only for a new row.
        if (convertView == null) {
            itemView = mInflater.inflate(R.layout.favorite_item, parent, false);
        }
        final FavoriteItem favorite = getItem(position);
        final FileInfo fileInfo = favorite.fileInfo;
        // A row without file info is returned without binding any of its fields.
        if(null == fileInfo){
            return itemView;
        } 
        String title = favorite.title==null ? fileInfo.fileName : favorite.title;
        Util.setText(itemView, R.id.file_name , title);
		if(fileInfo.modifiedDate > 0) {
	        Util.setText(itemView, R.id.modified_time, Util.formatDateString(mContext, fileInfo.modifiedDate));
            itemView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.modified_time).setVisibility(View.GONE);
		}
        itemView.findViewById(R.id.modified_time).setVisibility((fileInfo.modifiedDate > 0) ? View.VISIBLE : View.GONE);
        
        if(fileInfo.isDir){
            itemView.findViewById(R.id.file_size).setVisibility(View.GONE);           
        }else{
            itemView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            Util.setText(itemView, R.id.file_size, Util.convertStorage(fileInfo.fileSize));
        }
        
        // for icon
        ImageView img = (ImageView) itemView.findViewById(R.id.file_image);
        ImageView imgFrame = (ImageView) itemView.findViewById(R.id.file_image_frame);
        ImageView arrow = (ImageView) itemView.findViewById(R.id.category_arrow);
		
        // The tag holds the position here. For files it is replaced below by the file path.
        img.setTag(Integer.valueOf(position));
        // The arrow follows isInActionMode as it stands when this row is bound.
        if (isInActionMode) {
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }

        if (fileInfo.isDir) {
            imgFrame.setVisibility(View.GONE);
            img.setImageResource(R.drawable.folder_fav_light);
		}        
        else {            
            mFileIcon.setIcon(fileInfo, img, imgFrame,mContext);
			img.setTag(favorite.fileInfo.filePath);
        }
        return itemView;
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        // Set before anything else so that rows bound from now on hide their arrow.
        isInActionMode = true;
        Statistics.onEvent(mContext, "批量界面");

        // Disable swipe gesture while ActionMode are displayed
        mFavoriteList.cancelForcetouchListener();

        FileExplorerActivity activity = (FileExplorerActivity) mContext;

        // The activity keeps the mode until onDestroyActionMode clears it.
        activity.setActionMode(mode);
        int favoriteMenuID = R.menu.unfavorite_menu_light;
        ((Activity) mContext).getMenuInflater().inflate(favoriteMenuID, menu);

        // disable app secret box icon when action mode create
        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked.");
        ArrayList<Integer> positions = new ArrayList<Integer>();
        // getCheckedItems gives Long values used as row positions, which are narrowed to int for
        // deleteMutiFavorite.
        for (Long id : getCheckedItems()) {
            positions.add(id.intValue());
        }
        // The mode is finished before the delete. True is returned for any item, but only
        // action_unfavorite deletes anything.
        finishActionMode();
        if (item.getItemId() == R.id.action_unfavorite) {
            deleteMutiFavorite(positions);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        SecretManager.getInstance().setInActionMode(false);
        
        // enable swipe gesture while ActionMode not display
        mFavoriteList.setForcetouchListener();

        FileExplorerActivity activity = (FileExplorerActivity) mContext;
        activity.setActionMode(null);
        // Reset before the watchers run, so they refresh against the normal state.
        isInActionMode = false;

        for (AmigoFragment fragment : watcherList) {
            fragment.refreshUIAfterExitActionMode();
        }
        // Watchers must register again for the next action mode.
        watcherList.clear();
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        // Unfavorite stays disabled while no row is checked.
        if(getCheckedItemCount() == 0) {
            menu.findItem(R.id.action_unfavorite).setEnabled(false);
        } else {
            menu.findItem(R.id.action_unfavorite).setEnabled(true);
        }
        
        ((AmigoActivity)mContext).getAmigoActionBar().updateActionMode();

        return true;
    }
    
    public boolean isInActionMode() {
        return isInActionMode;
    }
}
