/*
 * Binds FileInfo entries to rows of the file_browser_item layout for the force-touch preview list.
 * A new row has its child views looked up once and stored in a ViewHolder in the view's tag, and a
 * recycled row reuses that holder. All field filling is delegated to
 * FileListItem.setupFileListItemInfo together with the shared icon helper. The caller's list is
 * kept by reference, so ForcetouchPreviewAsyncTask can change it in place and call
 * notifyDataSetChanged.
 */
package com.obtatec.filemanager.data;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileListItem;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ForcetouchPreviewAdapter extends ArrayAdapter<FileInfo> {
    private static final String TAG = "FileManager_ForcetouchPreviewAdapter";
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;
    private Context mContext;
    /**
     * This is the same list handed to ArrayAdapter, so getView reading from it by position stays
     * in step with the count the adapter reports.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();

    public ForcetouchPreviewAdapter(Context context, int textViewResourceId, List<FileInfo> objects,
                                    FileIconHelper fileIcon) {
        super(context, textViewResourceId, objects);
        mDatas = objects;
        mInflater = LayoutInflater.from(context);
        this.mFileIcon = fileIcon;
        mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A recycled view already carries the holder set when it was first inflated, so its
        // children are not looked up again.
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
        FileInfo fileInfo = mDatas.get(position);
        // For a null entry the view is returned unchanged, so a recycled row keeps showing the
        // previous item's contents.
        if (fileInfo == null) {
            return view;
        } else {
            FileListItem.setupFileListItemInfo(mContext, holder, fileInfo, mFileIcon, null);
        }
        return view;
    }
}
