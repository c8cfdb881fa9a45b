/*
 * Supplies secret_item rows for the secret list, inflating or reusing them and filling them from
 * FileInfo, and drives the multi-choice action mode inherited from AmigoMultiChoiceArrayAdapter.
 * Row binding lives in setItemDatas so SecretList can reuse it for force-touch previews. Starting
 * action mode removes SecretList's force-touch callbacks and ending it puts them back, through the
 * SecretList given to the constructor. The delete and decrypt actions are enabled only while at
 * least one row is checked.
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
import java.util.Set;

public class SecretListAdapter extends AmigoMultiChoiceArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_SecretListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    private SecretList mList;

    public SecretListAdapter(Bundle inState, Context context, int textViewResourceId,
            List<FileInfo> objs, FileIconHelper fileIcon, SecretList list) {

        super(inState, context, textViewResourceId, objs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mList = list;
    }

    /**
     * Reuses convertView when one is given. A null item returns the row unbound, so it may still
     * show a previous entry's data.
     */
    @Override
    public View getViewImpl(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        View view = null;
        FileInfo lFileInfo = null;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.secret_item, parent, false);
        } else {
            view = convertView;
        }

        lFileInfo = (FileInfo) getItem(position);
        if (null == lFileInfo) {
            Log.d(TAG, "getViewImpl null == lFileInfo ");
            return view;
        }

        setItemDatas(position, view, lFileInfo);
        return view;
    }

    /**
     * Always sets the name. The modified time shows only for dates above zero. Folders show their
     * entry count and hide the size; files show the formatted size and hide the count.
     */
    public void setItemDatas(int position, View view, FileInfo lFileInfo) {
        Util.setText(view, R.id.file_name, lFileInfo.fileName);
        if (lFileInfo.modifiedDate > 0) {
            Util.setText(view, R.id.modified_time,
                    Util.formatDateString(mContext, lFileInfo.modifiedDate));

            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        view.findViewById(R.id.modified_time).setVisibility(
                lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);
        if (lFileInfo.isDir) {
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
            view.findViewById(R.id.file_count).setVisibility(View.VISIBLE);
            Util.setText(view, R.id.file_count, lFileInfo.count
                    + mContext.getString(R.string.file_directory_count));
        } else {
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            view.findViewById(R.id.file_count).setVisibility(View.GONE);
            Util.setText(view, R.id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.file_image);
        ImageView imageViewbg = (ImageView) view.findViewById(R.id.file_image_frame);
        // The tag starts as the position. Files then overwrite it with their path after
        // FileIconHelper.setIcon. Folders keep the position and get the folder drawable with the
        // frame hidden.
        imageView.setTag(Integer.valueOf(position));
        if (lFileInfo.isDir) {
            imageViewbg.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.folder_light);
        } else {
            mFileIcon.setIcon(lFileInfo, imageView, imageViewbg, mContext);
            imageView.setTag(lFileInfo.filePath);
        }
    }

    /**
     * Converts each checked id to an int position, ends action mode and returns true for any item.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        ArrayList<Integer> selectedItemPositions = new ArrayList<Integer>();
        Set<Long> checkedItems = getCheckedItems();
        for (Long checkedItem : checkedItems) {
            selectedItemPositions.add(checkedItem.intValue());
        }
        finishActionMode();
        return true;
    }

    /**
     * Records a statistics event, removes SecretList's force-touch callbacks and inflates the
     * decrypt menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        Statistics.onEvent(mContext, "批量界面");
        mList.cancelForcetouchListener();
        int menuRes = R.menu.menu_decrypt;
        ((Activity) mContext).getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    /**
     * Restores the force-touch callbacks before the superclass tears the mode down.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mList.setForcetouchListener();
        super.onDestroyActionMode(mode);
    }

    /**
     * Enables delete and decrypt only when at least one item is checked, then asks the Amigo
     * action bar to refresh the mode.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");
        if (getCheckedItemCount() == 0) {
            menu.findItem(R.id.action_delete).setEnabled(false);
            menu.findItem(R.id.action_decrypt).setEnabled(false);
        } else {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_decrypt).setEnabled(true);
        }
        ((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
        return true;
    }
}
