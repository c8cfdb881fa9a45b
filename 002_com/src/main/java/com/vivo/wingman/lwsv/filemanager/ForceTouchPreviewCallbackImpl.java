/*
 * Builds the view shown when a list item is force-pressed and handles a tap on that preview, for
 * either the regular list (type 0) or favorites (type 1). A folder gets a layout filled by
 * ForcetouchPreviewAsyncTask, an image file gets a thumbnail, and any other file gets a copy of
 * its list row built through FileListItem. Preview events are recorded through Statistics. A tap
 * on the preview is passed on as an ordinary item click to the favorites list or the interaction
 * hub.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.forcetouch.AmigoForceTouchListView;
import amigoui.widget.AmigoTextView;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.huawei.wingman.lwsv.data.ForcetouchPreviewAsyncTask;
import com.oppo.wingman.lwsv.ad.utils.ImageUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ForceTouchPreviewCallbackImpl implements AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback {
    private final static String TAG = "FileManager_ForceTouchPreviewCallbackImpl";

    private IFileInteractionListener listener;
    private FavoriteList.IFavoriteForceTouchListener favoriteListener;
    private FileIconHelper mFileIconHelper;
    private FileViewInteractionHub mFileViewInteractionHub;
    private FileCategoryHelper mFileCagetoryHelper;
    private String mFileType;
    private AmigoActivity mActivity;
    /**
     * Only the favorites constructor changes this. Whichever listener that constructor does not
     * set stays null.
     */
    private int mType = 0;// 0:normal, 1:favorite

    public ForceTouchPreviewCallbackImpl(AmigoActivity activity, FileCategoryHelper fileCagetoryHelper
            , FileViewInteractionHub fileViewInteractionHub, String fileType, IFileInteractionListener listener, FileIconHelper iconHelper) {
        mActivity = activity;
        mFileViewInteractionHub = fileViewInteractionHub;
        this.listener = listener;
        mFileIconHelper = iconHelper;
        mFileCagetoryHelper = fileCagetoryHelper;
        mFileType = fileType;
    }

    public ForceTouchPreviewCallbackImpl(AmigoActivity activity, FileCategoryHelper fileCagetoryHelper
            , FileViewInteractionHub fileViewInteractionHub, String fileType, FavoriteList.IFavoriteForceTouchListener listener, FileIconHelper iconHelper, int Type) {
        mActivity = activity;
        mFileViewInteractionHub = fileViewInteractionHub;
        this.favoriteListener = listener;
        mFileIconHelper = iconHelper;
        mFileCagetoryHelper = fileCagetoryHelper;
        mFileType = fileType;
        mType = Type;
    }

    @Override
    public View onCreatePreviewView(int position) {
        Log.d(TAG, "onCreatePreviewView-position: " + position);
        View view = null;

        FileInfo item = null;
        // The item is looked up the same way as in the menu callback: from the list listener for
        // type 0, or from the favorites list for type 1.
        if (0 == mType) {// common type
            item = listener.getItem(position);
        } else if (1 == mType) {// favorite type
            item = favoriteListener.getFavoriteList().getItem(position).fileInfo;
        } else {
            Log.e(TAG, "mType error : " + position);
        }

        if (ForceTouchManager.getInstance().isInChoosePathState()) {
            // only folders are previewed while choosing a path
            if (!item.isDir) {
                Log.d(TAG, "isInChoosePathState-item is not Dir");
                return null;
            }
        }

        if (null != item) {
            // A folder preview returns at once with an empty layout. The async task fills it later
            // from the category helper, hub, file type and folder path.
            if (item.isDir) {
                Statistics.onEvent(mActivity, "压感预览文件夹");
                ForcetouchPreviewAsyncTask mForcetouchPreviewAsyncTask;
                view = LayoutInflater.from(mActivity).inflate(R.layout.forcetouch_preview_layout, null, false);
                mForcetouchPreviewAsyncTask = new ForcetouchPreviewAsyncTask(mActivity, view);
                mForcetouchPreviewAsyncTask.execute(mFileCagetoryHelper, mFileViewInteractionHub, mFileType, item.filePath);
            } else {
                if (Util.isImage(item.filePath)) {

                    uploadYoujuData(item);

                    // File.length gives 0 for an empty or missing file. In that case no image view
                    // is built and null is returned.
                    File imgFile = new File(item.filePath);
                    long imgFileLength = imgFile.length();
                    Log.d(TAG, "image file length: " + imgFileLength);
                    if (imgFileLength > 0) {
                        ImageView imageView = new ImageView(mActivity);
                        Bitmap oBm = ImageUtil.getAThumbnail(item.filePath);
                        imageView.setImageBitmap(oBm);
                        view = imageView;
                    }
                } else {
                    uploadYoujuData(item);

                    // A non-image file reuses the file_browser_item row layout and its ViewHolder,
                    // so the preview looks like the list entry, favorite icon included.
                    view = LayoutInflater.from(mActivity).inflate(R.layout.file_browser_item, null, false);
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
                    FileListItem.setupFileListItemInfo(mActivity, viewHolder, item, mFileIconHelper, null);
                }
            }
        }
        // Null is returned when no item was found or no view could be built, and that case is
        // logged.
        if (null == view) {
            Log.e(TAG, "null == view");
        }
        return view;
    }

    /**
     * Records a file-preview event whose only attribute is the extension taken from the file name.
     */
    private void uploadYoujuData(FileInfo item) {
        Map<String, Object> map = new HashMap<String, Object>();
        String extName = Util.getExtFromFilename(item.fileName);
        map.put("文件扩展名", extName);
        Statistics.onEvent(mActivity, "压感预览文件", null, map);
    }

    @Override
    public void onClickPreviewView(int position) {
        Log.d(TAG, "setForceTouchPreviewCallback-onClickPreviewView");
        // Sends the tap to the same click handling as tapping the row itself: the favorites list
        // or the hub, depending on mType.
        if (1 == mType) {// favorite type
            favoriteListener.getFavoriteList().doItemCLick(position);
        } else {
            mFileViewInteractionHub.doItemClick(position);
        }
    }

}
