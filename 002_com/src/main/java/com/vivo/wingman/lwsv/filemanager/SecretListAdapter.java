/*
 * Binds FileInfo entries to secret list rows and drives the multi-choice action mode used for
 * batch delete and decrypt. The entry list is the one SecretList passes in, refilled by SecretList
 * after each listing. While the action mode is open, the owning SecretList's force-touch callbacks
 * are removed, and they are registered again when the mode closes.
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
import java.util.Set;

/* ----- class ----- */

public class SecretListAdapter extends AmigoMultiChoiceArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_SecretListAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    private SecretList mList;
    
    /**
     * objects goes straight to the superclass; SecretList passes its mSecretList here.
     */
    public SecretListAdapter(Bundle savedInstanceState, Context context, int textViewResourceId, List<FileInfo> objects, FileIconHelper fileIcon, SecretList list) {
        super(savedInstanceState, context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mList = list;
    }
    
    @Override
    public View getViewImpl(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        
        View view = null;
        // A recycled row is reused, and a new secret_item row is inflated only when none is given.
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(R.layout.secret_item, parent, false);
        }

        // Get Item Model
        FileInfo lFileInfo = getItem(position);
        // A null entry returns the row without binding any data.
        if(null == lFileInfo) {
            Log.d(TAG, "getViewImpl " + "null == lFileInfo ");
            return view;
        }
        
        setItemDatas(position, view, lFileInfo);

        return view;
    }

    /**
     * Fills each field of a row for one entry, and is also used by SecretList to build non-folder
     * force-touch previews. A modified date of zero or less hides the time field. Folders show an
     * item count and hide the size, and files do the reverse, so a recycled row never keeps the
     * wrong one.
     */
    public void setItemDatas(int position, View view, FileInfo lFileInfo) {
        // 名字
        Util.setText(view, R.id.file_name, lFileInfo.fileName);
        
        // 时间
        if (lFileInfo.modifiedDate > 0) {
            Util.setText(view, R.id.modified_time, Util.formatDateString(mContext, lFileInfo.modifiedDate));
            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        view.findViewById(R.id.modified_time).setVisibility(lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);
        
        // 数量
        if (lFileInfo.isDir) {
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
            view.findViewById(R.id.file_count).setVisibility(View.VISIBLE);
            Util.setText(view, R.id.file_count, lFileInfo.count + mContext.getString(R.string.file_directory_count));
        } else {
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            view.findViewById(R.id.file_count).setVisibility(View.GONE);
            Util.setText(view, R.id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }

        // 图片
        ImageView lFileImage = (ImageView) view.findViewById(R.id.file_image);
        ImageView lFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
        // The image tag starts as the position, and for files it is replaced by the file path
        // after FileIconHelper.setIcon has run.
        lFileImage.setTag(position);
        if (lFileInfo.isDir) {

            // 查看任意目录时，直接显示基本目录图标
            lFileImageFrame.setVisibility(View.GONE);
            lFileImage.setImageResource(R.drawable.folder_light);

        } else {
            mFileIcon.setIcon(lFileInfo, lFileImage, lFileImageFrame,mContext);
            lFileImage.setTag(lFileInfo.filePath);
        }
    }

    @Override
    public boolean onCreateActionMode(
            ActionMode mode,
            Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        
        Statistics.onEvent(mContext, "批量界面");
        
        // Force touch is turned off for the whole selection session, and onDestroyActionMode turns
        // it back on.
        mList.cancelForcetouchListener();
        
        int mActionMenuRes = R.menu.menu_decrypt;
        MenuInflater inflater = ((Activity)mContext).getMenuInflater();
        inflater.inflate(mActionMenuRes, menu);
        
        return true;
    }

    @Override
    public boolean onPrepareActionMode(
            ActionMode mode,
            Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");

        // Delete and decrypt are enabled only while at least one row is checked.
        if (getCheckedItemCount() == 0) {
            menu.findItem(R.id.action_delete).setEnabled(false);
            menu.findItem(R.id.action_decrypt).setEnabled(false);

        } else {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_decrypt).setEnabled(true);
        }
        
        ((AmigoActivity)mContext).getAmigoActionBar().updateActionMode();
        
        return true;
    }

    @Override
    public boolean onActionItemClicked(
            ActionMode mode,
            MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");

        final ArrayList<Integer> selectionItems = new ArrayList<Integer>();
        // Each checked id is narrowed with intValue, so ids are treated as row positions.
        Set<Long> checkedItems = getCheckedItems();

        for (Long checkedItem : checkedItems) {
            selectionItems.add(checkedItem.intValue());
        }
        
        finishActionMode();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The force-touch callbacks are restored before the superclass tears down the mode.
        mList.setForcetouchListener();
        
        super.onDestroyActionMode(mode);
    }

} /* ----- end of class ----- */
