/*
 * Renders FileInfo entries with the secret_item layout, reading each entry from the list held by
 * ArrayAdapter. Each getView call fills the name, modification time, size or child count, and icon
 * through findViewById and Util.setText, without a view holder. Directories get a fixed folder
 * image, while files get their icon from the shared FileIconHelper.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$drawable;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$string;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;

import java.util.List;

public class ForcetouchSecretListAdapter extends ArrayAdapter<FileInfo> {

    private LayoutInflater mInflater;
    private Context mContext;
    private FileIconHelper mFileIconHelper;

    private static final String TAG = "FileManager_ForcetouchSecretListAdapter";

    public ForcetouchSecretListAdapter(Context context, int resource, List<FileInfo> objects, FileIconHelper fileIconHelper) {
        super(context, resource, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
    }

    /**
     * Reuses convertView when one is given. Every field is set again on each call, so a recycled
     * row shows only the new entry's data. A null entry returns the view unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        View returnedView = null;
        if (convertView == null) {
            returnedView = mInflater.inflate(R$layout.secret_item, parent, false);
        } else {
            returnedView = convertView;
        }

        FileInfo lFileInfo = getItem(position);
        if (null == lFileInfo) {
            Log.d(TAG, "getViewImpl null == lFileInfo ");
            return returnedView;
        }

        // set file name
        Util.setText(returnedView, R$id.file_name, lFileInfo.fileName);

        //set file modified_time
        if (lFileInfo.modifiedDate > 0) {
            // A modifiedDate of 0 or less is treated as unknown, so the time view is hidden
            // instead of showing a formatted date.
            Util.setText(returnedView, R$id.modified_time, Util.formatDateString(mContext,
                    lFileInfo.modifiedDate));
            returnedView.findViewById(R$id.modified_time).setVisibility(View.VISIBLE);
        } else {
            returnedView.findViewById(R$id.modified_time).setVisibility(View.GONE);
        }
        returnedView.findViewById(R$id.modified_time).setVisibility(
                lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        // Directories show their entry count followed by the file_directory_count string, so count
        // 5 gives "5" followed by that text. Files show fileSize formatted by Util.convertStorage.
        // Only one of the two views is visible at a time.
        if (lFileInfo.isDir) {
            returnedView.findViewById(R$id.file_size).setVisibility(View.GONE);
            returnedView.findViewById(R$id.file_count).setVisibility(View.VISIBLE);
            Util.setText(returnedView, R$id.file_count,
                    lFileInfo.count + mContext.getString(R$string.file_directory_count));
        } else {
            returnedView.findViewById(R$id.file_size).setVisibility(View.VISIBLE);
            returnedView.findViewById(R$id.file_count).setVisibility(View.GONE);
            Util.setText(returnedView, R$id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }
        //set file image
        ImageView lImageView = (ImageView) returnedView.findViewById(R$id.file_image);
        ImageView lImageViewFrame = (ImageView) returnedView
                .findViewById(R$id.file_image_frame);

        // The image tag first holds the row position. For files it is then replaced by filePath
        // after setIcon, so a directory row's tag is its position and a file row's tag is its
        // path.
        lImageView.setTag(Integer.valueOf(position));
        if (lFileInfo.isDir) {
            lImageViewFrame.setVisibility(View.GONE);
            // Directories skip the icon helper and hide the frame view.
            lImageView.setImageResource(R$drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(lFileInfo, lImageView, lImageViewFrame, mContext);
            lImageView.setTag(lFileInfo.filePath);
        }

        return returnedView;
    }
}
