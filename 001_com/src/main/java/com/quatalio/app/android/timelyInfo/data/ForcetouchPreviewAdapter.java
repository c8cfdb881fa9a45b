/*
 * Binds FileInfo entries to rows of the file_browser_item layout for a preview list. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, so the child lookups happen only
 * when a row is first inflated. FileListItem.setupFileListItemInfo then fills the row from the
 * item and the shared FileIconHelper.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileListItem;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ForcetouchPreviewAdapter extends ArrayAdapter<FileInfo> {
    /**
     * Holds the same list object given to the ArrayAdapter superclass, so changes the caller makes
     * to that list show here after notifyDataSetChanged.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private static final String TAG = "FileManager_ForcetouchPreviewAdapter";
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    private Context mContext;

    public ForcetouchPreviewAdapter(Context context, int textViewResourceId, List<FileInfo> objects,
            FileIconHelper fileIcon) {
        super(context, textViewResourceId, objects);
        mDatas = objects;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view carries the holder set below, because every view this adapter creates
        // gets one before it is returned.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.file_browser_item, parent, false);
            holder = new ViewHolder();
            holder.mFileName = (AmigoTextView) convertView.findViewById(R.id.file_name);

            holder.mFileCount = (AmigoTextView) convertView.findViewById(R.id.file_count);

            holder.mModifiedTime = (AmigoTextView) convertView.findViewById(R.id.modified_time);

            holder.mFileSize = (AmigoTextView) convertView.findViewById(R.id.file_size);

            holder.mFileAppName = (AmigoTextView) convertView.findViewById(R.id.file_app_name);

            holder.mFileImage = (ImageView) convertView.findViewById(R.id.file_image);
            holder.mFileImageFrame = (ImageView) convertView.findViewById(R.id.file_image_frame);
            holder.mFavoriteImage = (ImageView) convertView.findViewById(R.id.iv_favorite);
            holder.mFileImageCover = (ImageView) convertView.findViewById(R.id.file_image_cover);
            convertView.setTag(holder);
        }
        FileInfo item = mDatas.get(position);
        // A null entry leaves the row as it was inflated or recycled, without binding.
        if (item == null) {
            return convertView;
        }
        FileListItem.setupFileListItemInfo(mContext, holder, item,
                mFileIcon, null);
        return convertView;
    }

}
