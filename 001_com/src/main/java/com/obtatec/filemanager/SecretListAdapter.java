/*
 * Binds the secret folder's FileInfo entries to secret_item rows and runs the multi-choice action
 * mode over them. The entries are SecretList's own mSecretList, passed in through the constructor,
 * so checked item ids are used as indices into that list. Starting the action mode turns off
 * SecretList's force-touch callbacks, and ending it turns them back on. A chosen action is
 * forwarded to SecretList's decrypt or delete together with the checked positions. setItemDatas is
 * public because SecretList also uses it to fill a force-touch preview row.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SecretListAdapter extends AmigoMultiChoiceArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_SecretListAdapter";

    private Context mContext;
    private FileIconHelper mFileIcon;
    private LayoutInflater mInflater;
    /**
     * Back-reference used to hand action results to SecretList and to switch its force-touch
     * callbacks off and on.
     */
    private SecretList mList;

    public SecretListAdapter(Bundle savedInstanceState, Context context,
            int resource, List<FileInfo> objects,
            FileIconHelper fileIconHelper, SecretList secretList) {
        super(savedInstanceState, context, resource, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIconHelper;
        this.mList = secretList;
    }

    @Override
    public View getViewImpl(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.secret_item, parent, false);
        }
        final FileInfo lFileInfo = getItem(position);
        if (null == lFileInfo) {
            Log.d(TAG, "getViewImpl null == lFileInfo ");
            return convertView;
        }

        setItemDatas(position, convertView, lFileInfo);
        return convertView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.");
        // Checked ids are narrowed to int positions and copied out before finishActionMode runs,
        // so the chosen indices are captured before the mode closes. Any action item returns true.
        Set<Long> s = getCheckedItems();
        ArrayList<Integer> selectedIndexList = new ArrayList<Integer>();
        for (long index : s) {
            selectedIndexList.add((int) index);
        }
        finishActionMode();
        if (item.getItemId() == R.id.action_decrypt) {
            mList.decryptSecretItemSelected(selectedIndexList);
        } else if (item.getItemId() == R.id.action_delete) {
            mList.deleteSecretItemSelected(selectedIndexList);
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onCreateActionMode.");
        Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
        mList.cancelForcetouchListener();

        // Records a statistics event, disables force touch while selecting, and inflates the
        // decrypt menu, which also supplies the delete item checked in onPrepareActionMode.
        int res = R.menu.menu_decrypt;
        MenuInflater inflater = ((Activity) mContext).getMenuInflater();
        inflater.inflate(res, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Force touch is restored before the base class tears the mode down.
        mList.setForcetouchListener();

        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogUtil.d(TAG, "onPrepareActionMode.");

        // Both actions are enabled only when at least one row is checked; with 0 checked, both are
        // disabled. The action bar update afterwards requires mContext to be an AmigoActivity.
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

    /**
     * The name is always set, and the modified time is shown only when modifiedDate is above 0.
     * Folders show their count followed by the directory-count string, and files show their size
     * as formatted by convertStorage. The icon view's tag stays the row position for folders but
     * ends up as the file path for files.
     */
    public void setItemDatas(int position, View convertView, FileInfo lFileInfo) {
        Util.setText(convertView, R.id.file_name, lFileInfo.fileName);

        if (lFileInfo.modifiedDate > 0) {
            Util.setText(convertView, R.id.modified_time,
                    Util.formatDateString(mContext, lFileInfo.modifiedDate));
            convertView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }

        convertView.findViewById(R.id.modified_time).setVisibility(
                lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        if (lFileInfo.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
            convertView.findViewById(R.id.file_count).setVisibility(
                    View.VISIBLE);
            Util.setText(convertView, R.id.file_count,
                    lFileInfo.count + mContext.getString(R.string.file_directory_count));
        } else {
            convertView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.file_count).setVisibility(View.GONE);
            Util.setText(convertView, R.id.file_size,
                    Util.convertStorage(lFileInfo.fileSize));
        }

        // setImage
        ImageView img = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView frame = (ImageView) convertView.findViewById(R.id.file_image_frame);

        img.setTag(position);
        if (lFileInfo.isDir) {
            frame.setVisibility(View.GONE);
            img.setImageResource(R.drawable.folder_light);
        } else {
            mFileIcon.setIcon(lFileInfo, img, frame, mContext);
            img.setTag(lFileInfo.filePath);
        }
    }
}
