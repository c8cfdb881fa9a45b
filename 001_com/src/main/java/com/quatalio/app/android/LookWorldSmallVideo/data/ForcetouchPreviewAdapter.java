/*
 * Shows a list of FileInfo entries with the file_browser_item row layout for the force-touch
 * preview list. Each row is bound through FileListItem.setupFileListItemInfo, which gets the
 * cached ViewHolder, the entry and the shared FileIconHelper. mDatas is the caller's own list, so
 * the caller fills or changes that list and then calls notifyDataSetChanged to refresh the rows.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileListItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ForcetouchPreviewAdapter extends ArrayAdapter<FileInfo>{
    private FileIconHelper mFileIcon;
    /**
     * Always replaced in the constructor by the same list object that is passed to the superclass,
     * so later changes to that list show up after notifyDataSetChanged.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private LayoutInflater mInflater;
    private Context mContext;
    
    private static final String TAG = "FileManager_ForcetouchPreviewAdapter";


    public ForcetouchPreviewAdapter(Context context, int resource, List<FileInfo> objects,
            FileIconHelper FileIcon) {
        super(context, resource, objects);
        mDatas = objects;
        mInflater = LayoutInflater.from(context);
        mFileIcon = FileIcon;
        mContext = context;
    }

    /**
     * Inflates a row only when there is no view to recycle and looks up its child views once,
     * storing them in a ViewHolder kept in the view's tag. Recycled views reuse that holder, so
     * every row view given back here must have been created by this method. A null entry returns
     * the view without binding it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItem = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R$layout.file_browser_item, parent, false);
            listItem = new ViewHolder();
            listItem.mFileName = (AmigoTextView) convertView
                    .findViewById(R$id.file_name);
            listItem.mFileCount = (AmigoTextView) convertView
                    .findViewById(R$id.file_count);
            listItem.mModifiedTime = (AmigoTextView) convertView
                    .findViewById(R$id.modified_time);
            listItem.mFileSize = (AmigoTextView) convertView
                    .findViewById(R$id.file_size);
            listItem.mFileAppName = (AmigoTextView) convertView
                    .findViewById(R$id.file_app_name);
            listItem.mFileImage = (ImageView) convertView
                    .findViewById(R$id.file_image);
            listItem.mFileImageFrame = (ImageView) convertView
                    .findViewById(R$id.file_image_frame);
            listItem.mFileImageCover = (ImageView) convertView
                    .findViewById(R$id.file_image_cover);
            listItem.mFavoriteImage = (ImageView) convertView
                    .findViewById(R$id.iv_favorite);

            convertView.setTag(listItem);
        } else {
            listItem = (ViewHolder) convertView.getTag();
        }
        // Reads the backing list directly instead of through getItem; both refer to the same list
        // object.
        FileInfo lFileInfo = mDatas.get(position);
        if (null == lFileInfo) {
            return convertView;
        }

        FileListItem.setupFileListItemInfo(mContext, listItem,
                lFileInfo, mFileIcon, null);

        return convertView;
    }
    
}
