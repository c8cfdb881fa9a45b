/*
 * Builds the force-touch preview view for a list item and handles a tap on it, for the normal list
 * (type 0) or the favorites list (type 1). Folders get a preview layout handed to a
 * ForcetouchPreviewAsyncTask, image files get a thumbnail, and other files get a single file-list
 * row. While a path is being chosen, files return no preview, so only folders open. A tap on the
 * preview goes to the favorite list's or the hub's item click, and each file or folder preview
 * records a statistics event.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.forcetouch.AmigoForceTouchListView;
import amigoui.widget.AmigoTextView;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obtatec.filemanager.data.ForcetouchPreviewAsyncTask;
import com.obtatec.filemanager.utils.ImageUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ForceTouchPreviewCallbackImpl implements AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback {

    private static final String TAG = "FileManager_ForceTouchPreviewCallbackImpl";
    
    private AmigoActivity mActivity;
    
    // type == 0 is show forcetouch preview of normal.
    // type == 1 is show forcetouch preview of favorites.
    private int mType = 0;
    
    private FileViewInteractionHub mFileViewInteractionHub;
    private IFileInteractionListener listener;
    private FavoriteList.IFavoriteForceTouchListener favoriteListener;
    private FileIconHelper mFileIconHelper;
    private FileCategoryHelper mFileCagetoryHelper;
    private String mFileType;
    
    
    public ForceTouchPreviewCallbackImpl(AmigoActivity activity, FileCategoryHelper helper,
            FileViewInteractionHub interactionHub, String type, IFileInteractionListener l,
            FileIconHelper fileIconHelper) {
        this.mActivity = activity;
        this.mFileViewInteractionHub = interactionHub;
        this.listener = l;
        this.mFileIconHelper = fileIconHelper;
        this.mFileCagetoryHelper = helper;
        this.mFileType = type;
    }
    
    public ForceTouchPreviewCallbackImpl(AmigoActivity activity, FileCategoryHelper helper,
            FileViewInteractionHub interactionHub, String type,
            FavoriteList.IFavoriteForceTouchListener l, FileIconHelper fileIconHelper, int ftype) {
        this.mActivity = activity;
        this.mFileViewInteractionHub = interactionHub;
        this.favoriteListener = l;
        this.mFileIconHelper = fileIconHelper;
        this.mFileCagetoryHelper = helper;
        this.mFileType = type;
        this.mType = ftype;
    }
    
    /**
     * Records a statistics event whose extra value is the file's extension from
     * Util.getExtFromFilename.
     */
    private void uploadYoujuData(FileInfo item) {
        Map<String, Object> extarsMap = new HashMap<String, Object>();
        extarsMap.put("文件扩展名", Util.getExtFromFilename(item.fileName));
        Statistics.onEvent(mActivity, "压感预览文件", null, extarsMap);
    }

    @Override
    public void onClickPreviewView(int position) {
        Log.d(TAG, "setForceTouchPreviewCallback-onClickPreviewView");

        // Type 1 goes to the favorite list; any other type goes to the hub.
        if (1 == mType) {
            favoriteListener.getFavoriteList().doItemCLick(position);
        } else {
            mFileViewInteractionHub.doItemClick(position);
        }
    }

    @Override
    public View onCreatePreviewView(int position) {
        Log.d(TAG, "onCreatePreviewView-position: " + position);

        FileInfo item = null;
        // The item stays null for a type other than 0 or 1, which leads to a null view below.
        if (0 == mType) {
            item = listener.getItem(position);
        } else if (1 == mType) {
            item = favoriteListener.getFavoriteList().getItem(position).fileInfo;
        } else {
            Log.e(TAG,"mType error : " + position);
        }

        if (ForceTouchManager.getInstance().isInChoosePathState() && item != null && !item.isDir) {
            Log.d(TAG, "isInChoosePathState-item is not Dir");
            return null;
        }

        View view = null;
        if (null != item) {
            if (item.isDir) {
                Statistics.onEvent(mActivity,"压感预览文件夹");
                view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.forcetouch_preview_layout, null, false);
                // The inflated layout is returned at once, while the task, given that view, runs
                // with the category helper, hub, file type and folder path.
                ForcetouchPreviewAsyncTask task = new ForcetouchPreviewAsyncTask(mActivity, view);
                task.execute(mFileCagetoryHelper, mFileViewInteractionHub, mFileType, item.filePath);
            } else {
                if (Util.isImage(item.filePath)){
                    uploadYoujuData(item);
                    long fileLen = new File(item.filePath).length();
                    Log.d(TAG, "image file length: " + fileLen);
                    // File.length() is 0 for both an empty file and a missing one, so either gets
                    // no view and the method returns null.
                    if (fileLen > 0) {
                        ImageView imageView = new ImageView(mActivity);
                        imageView.setImageBitmap(ImageUtil.getAThumbnail(item.filePath));
                        view = imageView;
                    }
                }else{
                    uploadYoujuData(item);
                    view = LayoutInflater.from(mActivity)
                            .inflate(R.layout.file_browser_item, null,false);
                    // Filled like a list row, so FileListItem.setupFileListItemInfo can populate
                    // the name, count, time, size and icon views.
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
                    viewHolder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
                    viewHolder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
                    viewHolder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
                    viewHolder.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
                    viewHolder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
                    viewHolder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
                    viewHolder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
                    view.setTag(viewHolder);
                    
                    FileListItem.setupFileListItemInfo(mActivity, viewHolder, item, mFileIconHelper,
                            null);
                }
                
            }
        }
        
        // Null is returned for an unknown type, a missing item, a file in choose-path state or an
        // empty image; it is only logged here.
        if (null == view) {
            Log.e(TAG, "null == view");
        }
        return view;
    }
}
