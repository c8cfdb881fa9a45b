/*
 * Adapter that binds favorite entries to list rows and runs the multi-choice selection mode over
 * them. Each row shows the entry's title or file name, plus a date, size and icon that depend on
 * the file's data. Entering selection mode sets a flag, hides each row's arrow, detaches the
 * force-touch listener and inflates the unfavorite menu. Leaving the mode undoes those steps in
 * reverse and tells each registered fragment to refresh. deleteMutiFavorite turns selected
 * positions into database ids, deletes them, then reloads the list and reports the change.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceArrayAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends AmigoMultiChoiceArrayAdapter<FavoriteItem> {

    private static final String TAG = "FileManager_FavoriteListAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private FileIconHelper mFileIcon;
    private FavoriteList mFavoriteList;
    /**
     * Set between onCreateActionMode and onDestroyActionMode; getViewImpl reads it to decide
     * whether rows show the category arrow.
     */
    private boolean isInActionMode;
    /**
     * Fragments registered through addWatcher; they are notified and dropped when the action mode
     * ends, so each must register again for the next one.
     */
    private List<AmigoFragment> watcherList = new ArrayList<>();

    public FavoriteListAdapter(Bundle instanceState, Context context, int textViewResourceId, List<FavoriteItem> objects, FileIconHelper icon,
            FavoriteList favoriteList) {
        super(instanceState, context, textViewResourceId, objects);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mFileIcon = icon;
        this.mFavoriteList = favoriteList;
    }

    @Override
    public View getViewImpl(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
           view = convertView;
        } else {
            view = mInflater.inflate(R.layout.favorite_item, parent, false);
        }
        FavoriteItem item = getItem(position);
        FileInfo lFileInfo = item.fileInfo;
        // With no file info, a recycled view is returned with its old contents, while a new view
        // keeps the layout's defaults.
        if (null == lFileInfo) {
            return view;
        }
        // A non-null title wins over the file name, even if the title is empty.
        Util.setText(view,R.id.file_name, item.title ==  null ? lFileInfo.fileName : item.title);
        if (lFileInfo.modifiedDate > 0) {
            Util.setText(view,R.id.modified_time, Util.formatDateString(mContext, lFileInfo.modifiedDate));
            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }

        view.findViewById(R.id.modified_time).setVisibility(lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);
        if (lFileInfo.isDir) {
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            Util.setText(view,R.id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }
        ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
        ImageView lFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
        ImageView categoryArrow = (ImageView) view.findViewById(R.id.category_arrow);

        // Directory rows keep this position tag, but file rows overwrite it at the end with the
        // file path.
        lFileImage.setTag(Integer.valueOf(position));
        // the arrow is hidden while items are being selected
        if (isInActionMode) {
            categoryArrow.setVisibility(View.GONE);
        } else {
            categoryArrow.setVisibility(View.VISIBLE);
        }
        if(lFileInfo.isDir) {
            lFileImageFrame.setVisibility(View.GONE);
            lFileImage.setImageResource(R.drawable.folder_fav_light);
        } else {
            mFileIcon.setIcon(lFileInfo, lFileImage, lFileImageFrame, mContext);
            lFileImage.setTag(item.fileInfo.filePath);
        }
        return view;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        isInActionMode = true;
        Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
        // The force-touch listener stays detached until onDestroyActionMode restores it.
        mFavoriteList.cancelForcetouchListener();
        ((FileExplorerActivity) mContext).setActionMode(mode);
        int menuResId = R.menu.unfavorite_menu_light;
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        inflater.inflate(menuResId, menu);
        SecretManager.getInstance().setInActionMode(true);
        return true;
    }

   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        // The unfavorite action is only enabled while at least one row is checked, so it cannot
        // run on an empty selection.
        if (getCheckedItemCount() == 0) {
            menu.findItem(R.id.action_unfavorite).setEnabled(false);
        } else {
            menu.findItem(R.id.action_unfavorite).setEnabled(true);
        }
        ((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
        return true;
    }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked.");
        // Every menu item just closes the action mode; no favorites are removed in this method.
        finishActionMode();
        return true;
   }

    /**
     * Each entry in selectionItems is an adapter position. If a lookup throws, the loop stops but
     * the ids already collected are still deleted, so a partial list is possible.
     */
    public void deleteMutiFavorite(ArrayList<Integer> selectionItems) {
        List<Long> idList = new ArrayList<>();
        try {
            for (int i = 0; i < selectionItems.size(); i++) {
                FavoriteItem favorite = getItem(selectionItems.get(i));
                idList.add(favorite.id);
            }
        }catch (Exception e){
            Log.e(TAG, "deleteMutiFavorite exception.", e);
        }

        mFavoriteList.getmFavoriteDatabase().deleteByIds(idList, true);
        // Reloading the list runs asynchronously to this call; the database-changed listener only
        // fires from the callback, after the reload has finished.
        mFavoriteList.initList(new FavoriteList.ListUpdateListener() {
            @Override
            public void onFavouriteListUpdate() {
                mFavoriteList.getmListener().onFavoriteDatabaseChanged();
            }
        });
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
        SecretManager.getInstance().setInActionMode(false);
        mFavoriteList.setForcetouchListener();
        ((FileExplorerActivity) mContext).setActionMode(null);
        isInActionMode = false;
        // Fragments are notified only after the flag is cleared, so any rows they redraw show
        // their arrows again.
        for (AmigoFragment fragment : watcherList){
            fragment.refreshUIAfterExitActionMode();
        }
        watcherList.clear();
        // The superclass call comes last, after this class has restored its own state.
        super.onDestroyActionMode(mode);
   }

    public void addWatcher(AmigoFragment fragment){
        watcherList.add(fragment);
    }
}
