/*
 * Shows FileInfo entries in rows of the secret_item layout, reusing the row view the list passes
 * back and looking up its children on every bind. Each row gets the name and the modified time
 * when one is known. A directory then shows its child count, and a file shows its formatted size.
 * The icon is a fixed folder drawable for directories; for files, FileIconHelper sets the icon and
 * frame. Items come from ArrayAdapter's own list through getItem.
 */
package com.obtatec.filemanager.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;

import java.util.List;

/**
 * Adapter that shows a list of {@link FileInfo} entries using the secret item layout.
 */
public class ForcetouchSecretListAdapter extends ArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_ForcetouchSecretListAdapter";
    private LayoutInflater mInflater;
    private FileIconHelper mFileIconHelper;
    private Context mContext;

    public ForcetouchSecretListAdapter(Context context, int textViewResourceId,
                                       List<FileInfo> fileInfoList, FileIconHelper fileIconHelper) {
        super(context, textViewResourceId, fileInfoList);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFileIconHelper = fileIconHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getViewImpl");
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.secret_item, parent, false);
        }
        FileInfo lFileInfo = getItem(position);
        if (lFileInfo == null) {
            Log.d(TAG, "getViewImpl null == lFileInfo ");
            return convertView;
        }

        Util.setText(convertView, R.id.file_name, lFileInfo.fileName);

        // A modifiedDate of 0 or less is treated as unknown, and the time view is hidden.
        if (lFileInfo.modifiedDate > 0) {
            String timeString = Util.formatDateString(mContext, lFileInfo.modifiedDate);
            Util.setText(convertView, R.id.modified_time, timeString);
            convertView.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }

        convertView.findViewById(R.id.modified_time).setVisibility(
                lFileInfo.modifiedDate > 0 ? View.VISIBLE : View.GONE);

        if (lFileInfo.isDir) {
            convertView.findViewById(R.id.file_size).setVisibility(View.GONE);
            convertView.findViewById(R.id.file_count).setVisibility(View.VISIBLE);
            // The child count is joined to a localized suffix string; for example, 5 is followed
            // by the text of file_directory_count.
            Util.setText(convertView, R.id.file_count, lFileInfo.count + mContext.getString(R.string.file_directory_count));
        } else {
            convertView.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.file_count).setVisibility(View.GONE);
            // The byte size is turned into readable text by Util.convertStorage.
            Util.setText(convertView, R.id.file_size, Util.convertStorage(lFileInfo.fileSize));
        }
        ImageView lFileImage = (ImageView) convertView.findViewById(R.id.file_image);
        ImageView file_image_frame = (ImageView) convertView.findViewById(R.id.file_image_frame);

        // The image tag is rewritten on every bind, so a recycled view never keeps the previous
        // row's value. Directories keep this position tag, and files replace it with their path
        // below.
        lFileImage.setTag(Integer.valueOf(position));

        if (lFileInfo.isDir) {
            // Directories hide the frame, which a recycled file row may have left visible.
            file_image_frame.setVisibility(View.GONE);
            lFileImage.setImageResource(R.drawable.folder_light);
        } else {
            mFileIconHelper.setIcon(lFileInfo, lFileImage, file_image_frame, mContext);
            lFileImage.setTag(lFileInfo.filePath);
        }

        return convertView;
    }
}
