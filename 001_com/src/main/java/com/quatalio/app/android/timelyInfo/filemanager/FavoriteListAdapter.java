/*
 * Renders favorites in a multi-choice list and runs the batch mode used to remove them. Each row
 * shows the title or file name, the modified time and size when present, and a folder or file
 * icon; the arrow is hidden while in action mode. Entering action mode inflates the unfavorite
 * menu, cancels the force-touch listener and records the mode globally. Leaving it reverses these
 * steps, lets registered fragments refresh and then drops them. deleteMutiFavorite removes checked
 * rows from the database and reloads through FavoriteList.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter
		extends
			AmigoMultiChoiceArrayAdapter<FavoriteItem> {

	private static final String TAG = "FileManager_FavoriteListAdapter";

	private Context mContext;

	private FileIconHelper mFileIcon;

	private LayoutInflater mInflater;

	private FavoriteList mFavoriteList;

	/**
	 * Fragments that refresh once action mode ends; the list is emptied after each exit, so a
	 * fragment must register again for the next one.
	 */
	private List<AmigoFragment> watcherList = new ArrayList<AmigoFragment>();

	/**
	 * True between onCreateActionMode and onDestroyActionMode; getViewImpl reads it to hide row
	 * arrows.
	 */
	private boolean isInActionMode;

	public FavoriteListAdapter(Bundle savedInstanceState, Context context,
			int textViewResourceId, List<FavoriteItem> favoriteItems,
			FileIconHelper fileIcon, FavoriteList favoriteList) {
		super(savedInstanceState, context, textViewResourceId, favoriteItems);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileIcon = fileIcon;
		mFavoriteList = favoriteList;
	}

	public void addWatcher(AmigoFragment watcher) {
		watcherList.add(watcher);
	}

    /**
     * Positions are mapped to database ids first, and if a lookup throws, the ids collected before
     * it are still deleted. A full initList follows, and its callback tells the outer listener. If
     * no storage is mounted, initList returns early and that listener is not told.
     */
    public void deleteMutiFavorite(ArrayList<Integer> items) {
        List<Long> mutiFavoriteIds = new ArrayList<Long>();
        try {
            for (int index = 0; index < items.size(); index++) {
                FavoriteItem item = getItem(items.get(index));

                mutiFavoriteIds.add(item.id);

            }
        } catch (Exception E) {
            Log.e(TAG, "deleteMutiFavorite exception.", E);
        }

        mFavoriteList.getmFavoriteDatabase()
                .deleteByIds(mutiFavoriteIds, true);
        mFavoriteList.initList(new FavoriteList.ListUpdateListener() {
            public void onFavouriteListUpdate() {
                mFavoriteList.getmListener().onFavoriteDatabaseChanged();
            }
        });
    }

    public View getViewImpl(int position, View convertView,
                            ViewGroup parent) {
        // A recycled row is reused; when fileInfo is null it is returned as it was.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.favorite_item, parent,
                    false);
        }

        FavoriteItem item = getItem(position);
        FileInfo lFile = item.fileInfo;

        if (lFile == null) {
            return convertView;
        }

        // A null title falls back to the file name.
        Util.setText(convertView, R.id.file_name,
                item.title == null ? lFile.fileName : item.title);

        // A modifiedDate of 0 or less hides the time field instead of formatting it.
        if (lFile.modifiedDate > 0) {
            Util.setText(convertView, R.id.modified_time, Util.formatDateString(
                    mContext, lFile.modifiedDate));
            convertView.findViewById(R.id.modified_time)
                    .setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(
                    View.GONE);
        }
        convertView.findViewById(R.id.modified_time).setVisibility(
                lFile.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        // Size is shown only for files, formatted by Util.convertStorage.
        if (lFile.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.file_size)
                    .setVisibility(View.VISIBLE);
            Util.setText(convertView, R.id.file_size, Util
                    .convertStorage(lFile.fileSize));
        }

        ImageView lFileImage = (ImageView) convertView
                .findViewById(R.id.file_image);
        ImageView lFileImageFrame = (ImageView) convertView
                .findViewById(R.id.file_image_frame);
        ImageView lCategoryArrow = (ImageView) convertView
                .findViewById(R.id.category_arrow);

        // The image tag holds the position, but for files it is replaced with the file path after
        // setIcon.
        lFileImage.setTag(position);

        if (isInActionMode) {
            lCategoryArrow.setVisibility(View.GONE);
        } else {
            lCategoryArrow.setVisibility(View.VISIBLE);
        }

        // Folders hide the frame and use a fixed icon; files leave icon and frame to
        // FileIconHelper.
        if (lFile.isDir) {
            lFileImageFrame.setVisibility(View.GONE);
            lFileImage.setImageResource(R.drawable.folder_fav_light);
        } else {
            mFileIcon.setIcon(lFile, lFileImage, lFileImageFrame, mContext);
            lFileImage.setTag(item.fileInfo.filePath);
        }

        return convertView;
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }

    /**
     * Any action item click just finishes action mode and reports the click as handled.
     */
    public boolean onActionItemClicked(ActionMode mode,
                                       MenuItem item) {
        LogUtil.d(TAG, "onActionItemClicked.");
        finishActionMode();
        return true;
    }

    /**
     * Marks action mode on, cancels force touch, records the mode globally and inflates the
     * unfavorite menu; returning true lets the mode start.
     */
    public boolean onCreateActionMode(ActionMode mode,
                                      Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        isInActionMode = true;
        Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
        mFavoriteList.cancelForcetouchListener();
        FileExplorerActivity.setActionMode(mode);

        int id = R.menu.unfavorite_menu_light;

        ((Activity) mContext).getMenuInflater().inflate(id, menu);

        SecretManager.getInstance().setInActionMode(true);

        return true;
	}

	/**
	 * Reverses onCreateActionMode. Watchers refresh only after isInActionMode is false, then the
	 * list is cleared, and the superclass runs last.
	 */
	@Override
	public void onDestroyActionMode(ActionMode arg0) {
		SecretManager.getInstance().setInActionMode(false);
		mFavoriteList.setForcetouchListener();
		FileExplorerActivity.setActionMode(null);
		isInActionMode = false;
		for (AmigoFragment watcher : watcherList) {
			watcher.refreshUIAfterExitActionMode();
		}
		watcherList.clear();
		super.onDestroyActionMode(arg0);
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		LogUtil.d(TAG, "onPrepareActionMode.");
		// The unfavorite action is enabled only while at least one row is checked, and the action
		// bar is then asked to redraw the mode.
		if (getCheckedItemCount() == 0) {
			menu.findItem(R.id.action_unfavorite).setEnabled(false);
		} else {
			menu.findItem(R.id.action_unfavorite).setEnabled(true);
		}
		((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
		return true;
	}

}
