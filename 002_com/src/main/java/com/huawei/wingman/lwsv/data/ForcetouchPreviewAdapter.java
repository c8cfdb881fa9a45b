/*
 * Array adapter that shows FileInfo entries in a list using the file_browser_item row layout.
 * getView reuses a recycled row and its ViewHolder when one is passed in. Otherwise it inflates a
 * new row and caches its child views in a ViewHolder stored as the view's tag. It then hands the
 * row to FileListItem.setupFileListItemInfo to fill in its content.
 */
package com.huawei.wingman.lwsv.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileListItem;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ForcetouchPreviewAdapter extends ArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_ForcetouchPreviewAdapter";
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    /**
     * This is the same list given to the ArrayAdapter constructor, and getView reads from it by
     * position. Changes the caller makes to that list show up after notifyDataSetChanged.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private Context mContext;

    public ForcetouchPreviewAdapter(Context context, int resource, List<FileInfo> datas,
            FileIconHelper fileIcon) {
        super(context, resource, datas);
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // Recycled rows were inflated in the branch below, so their tag holds the ViewHolder set
        // there.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.file_browser_item, parent, false);
            holder = new ViewHolder();
            holder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
            holder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
            holder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
            holder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
            holder.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
            holder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
            holder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
            holder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
            holder.mFileImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
            view.setTag(holder);
        }
        final FileInfo lFileInfo = mDatas.get(position);
        // A null entry returns the row as it is, still showing a recycled row's old content or a
        // blank new row.
        if (lFileInfo == null) {
            return view;
        }
        // All row content is set by this shared helper, using the icon helper given at
        // construction.
        FileListItem.setupFileListItemInfo(mContext, holder, lFileInfo, mFileIcon, null);
        return view;
    }
}
