/*
 * Fills rows of the secret_item layout from FileInfo entries held by the ArrayAdapter superclass.
 * No view holder is used, so each getView call looks up the child views again by id and sets the
 * name, date, size or entry count, and icon.
 */
package com.quatalio.app.android.timelyInfo.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;

import java.util.List;

public class ForcetouchSecretListAdapter extends ArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_ForcetouchSecretListAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private FileIconHelper mFileIconHelper;

    public ForcetouchSecretListAdapter(Context context, int textViewResourceId,
            List<FileInfo> objects, FileIconHelper fileIcon) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIcon;
    }

    /**
     * A recycled view is reused as is; every field it shows is set again below, so no value from
     * its previous item stays visible. A null item returns the view untouched.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.secret_item, parent, false);
        }
        FileInfo lFileInfo = getItem(position);
        if (null == lFileInfo) {
            Log.d(TAG, "getViewImpl null == lFileInfo ");
            return convertView;
        }
        Util.setText(convertView, R.id.file_name, lFileInfo.fileName);
        // A modifiedDate of zero or less hides the time view instead of showing a formatted date.
        if (lFileInfo.modifiedDate > 0) {
            Util.setText(convertView, R.id.modified_time,
                    Util.formatDateString(mContext, lFileInfo.modifiedDate));
            convertView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.modified_time)
                .setVisibility(lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);
        if (lFileInfo.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
            convertView.findViewById(R.id.file_count).setVisibility(View.VISIBLE);
            // A directory shows its count followed by the directory-count string; a file shows its
            // size as formatted by Util.convertStorage.
            Util.setText(convertView, R.id.file_count,
                    lFileInfo.count + mContext.getString(R.string.file_directory_count));
        } else {
            convertView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.file_count).setVisibility(View.GONE);
            Util.setText(convertView, R.id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }
        ImageView mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView mFileImageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
        // The image tag starts as the position. For files it is replaced by the file path after
        // the icon request, so only directories keep the position.
        mFileImage.setTag(position);
        if (lFileInfo.isDir) {
            mFileImageFrame.setVisibility(View.GONE);
            mFileImage.setImageResource(R.drawable.folder_light);
        } else {
             mFileIconHelper.setIcon(lFileInfo, mFileImage, mFileImageFrame, mContext);
             mFileImage.setTag(lFileInfo.filePath);
        }
        return convertView;
    }
}
