/*
 * Backs a list that mixes category rows and video file rows, and drives the batch-selection action
 * mode over the file rows. getItemViewType splits rows by each data item's type, getViewImpl binds
 * the matching holder with Glide thumbnails, and isItemCheckable keeps category rows out of
 * selection. onCreateActionMode must run before the menu helpers, since it stores the menu and
 * opens the favorite database they read; onPrepareActionMode then enables, hides or retitles items
 * by how many rows are checked. Because getItemId returns the position, checked ids are list
 * positions and map straight back through getFileInfo. When the mode ends, each registered
 * fragment is refreshed and the watcher list is emptied.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceBaseAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.domain.VideoCategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.BaseFragment;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.EditUtility;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.MimeUtils;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.SecretManager;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VideoLocalAdapter extends AmigoMultiChoiceBaseAdapter {
    private static final String TAG = "FileManager_VideoLocalAdapter";
    /**
     * Must equal the number of distinct values getItemViewType can return: TYPE_CATEGORY and
     * TYPE_FILE.
     */
    private static final int TYPE_COUNT = 2;

    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_FILE = 1;

    private AmigoActivity mActivity;
    private LayoutInflater mInflater;
    private List<VideoCategoryItem> mDatas;

    /**
     * Set by onCreateActionMode and cleared by onDestroyActionMode; file rows hide their arrow
     * while it is true.
     */
    private boolean mInActionMode;
    private IActionModeMenuCallback mActionModeMenuCallback;

    /**
     * Stored in onCreateActionMode; the prepare and init menu helpers dereference it, so they can
     * only run once action mode has been created.
     */
    private Menu mMenu;

    /**
     * Created in onCreateActionMode and used to look up favorite paths; it stays null until then,
     * which is why closeDatabase checks it.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * Paths consulted by updateFileInfoFavoriteState; starts empty.
     */
    private ArrayList<String> mFavoriteList;

    /**
     * Fragments refreshed once when action mode ends; the list is cleared afterwards, so each
     * fragment must register again for the next mode.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();

    public VideoLocalAdapter(Bundle bundle, AmigoActivity activity, List<VideoCategoryItem> datas,
                             IActionModeMenuCallback callback) {
        super(bundle);
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(mActivity);
        mActionModeMenuCallback = callback;
        mFavoriteList = new ArrayList<String>();
    }

    /**
     * Callers pass checked ids, which are positions because getItemId returns the position.
     * Category rows, and any item whose type is not 2, yield null, so callers must skip nulls.
     */
    private FileInfo getFileInfo(int pos) {
        VideoCategoryItem videoCategoryItem = (VideoCategoryItem)getItem(pos);
        // item type 2 holds a file
        if (videoCategoryItem.getType() == 2) {
            return videoCategoryItem.getfInfo();
        }
        return null;
    }

    public void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    private void initCompressedMenuItem(boolean pEnabled) {
        mMenu.findItem(R.id.action_compress).setEnabled(pEnabled);
    }

    private void initEncryptMenuItem(boolean pEnabled) {
        // The encrypt item is shown only when security is supported; otherwise it is hidden and
        // pEnabled has no effect.
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(pEnabled);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /**
     * Prepare the menu item favorite.
     */
    private void prepareMenuFavorite() {
        // refresh the favorite menu state;
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        // Counts checked files whose path is stored as a favorite; category positions give null
        // from getFileInfo and are skipped.
        Set<Long> set1 = getCheckedItems();
        int sum = 0;
        for (Long item : set1) {
            FileInfo file = getFileInfo(item.intValue());
            if (file != null && !TextUtils.isEmpty(file.filePath) &&
                    databaseHelper.isFavorite(file.filePath)) {
                sum++;
            }
        }
        Log.d(TAG, "FileListCursorAdapter, checked items count: " + set1.size()
                + ", favorite items count: " + sum);
        // The title switches to unfavorite only when every checked item is a favorite: 3 checked
        // with 2 favorites gives 2 < 3, so it shows favorite. An empty set would give 0 == 0 and
        // unfavorite, but onPrepareActionMode calls this only for two or more checked items.
        if (sum < set1.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
        }
    }

    private void prepareMenuItemRename(FileInfo file) {
        // With no file the item stays visible but disabled; a built-in resource hides it entirely,
        // leaving its enabled state untouched.
        if (file == null) {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
        } else if (EditUtility.isBuiltInResource(file.filePath)) {
            mMenu.findItem(R.id.action_rename).setVisible(false);
        } else {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
        }
    }

    private void prepareMenuItemRingtone(FileInfo file) {
        if (file == null || TextUtils.isEmpty(file.filePath)) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            return;
        }
        // Both bell items appear only when the path's MIME type starts with audio/; any other
        // type, a null file or an empty path hides them.
        String mimeType = MimeUtils.getMimeType(file.filePath);
        if (mimeType.startsWith("audio/")) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }

    }

    private void prepareMenuItemSend(Set<Long> set1) {

        // One directory among the checked items disables send for the whole selection; nulls from
        // non-file positions do not count against it.
        for (Long item : set1) {
            FileInfo file = getFileInfo(item.intValue());
            if (file != null && file.isDir) {
                mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);

    }

    private void prepareMenuItemSetPicture(FileInfo file) {
        if (file == null || TextUtils.isEmpty(file.filePath)) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            return;
        }
        String mimeType = MimeUtils.getMimeType(file.filePath);
        // Only image MIME types show the set-picture item.
        if (mimeType.startsWith("image/")) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void setupActionbarOneline(boolean oneLine) {
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();
        try {
            // getDeclaredMethod searches only the bar's own class, not its superclasses, and
            // setAccessible lets a non-public method be called. Any exception is logged and the
            // bar is left as it was.
            Class<?> targetClass = actionBar.getClass();
            Method targetMethod = targetClass.getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);
            targetMethod.setAccessible(true);
            targetMethod.invoke(actionBar, oneLine);
        } catch (Exception err) {
            Log.e(TAG, "Exception.", err);
        }

    }

    @Override
    protected View getViewImpl(int position, View contentView, ViewGroup parent) {
        View view = contentView;
        int type = getItemViewType(position);

        // The holder fields are shared across calls and reassigned on each bind, so they hold the
        // current row's holder only during this call.
        if (type == TYPE_CATEGORY) {
            if (view == null) {
                videoCategoryViewHolder = new VideoCategoryViewHolder();
                // Inflated without a parent; a recycled view is rebound through the holder kept in
                // its tag instead of looking the children up again.
                view = mInflater.inflate(R.layout.picture_category_adaper_item,null);
                videoCategoryViewHolder.mImage = (ImageView)view.findViewById(R.id.iv_icon);
                videoCategoryViewHolder.mTitle = (AmigoTextView)view.findViewById(R.id.tv_title);
                videoCategoryViewHolder.mCount = (AmigoTextView)view.findViewById(R.id.tv_count);
                view.setTag(videoCategoryViewHolder);
            } else {
                videoCategoryViewHolder = (VideoCategoryViewHolder) view.getTag();
            }
            CategoryItem category = mDatas.get(position).getcItem();
            Log.d(TAG,"item.getmCategoryThumbPic():"+category.getmCategoryThumbPic());
            // The category thumbnail is center-cropped into the row icon.
            Glide.with(mActivity).load(category.getmCategoryThumbPic()).apply(new RequestOptions().centerCrop())
            .into(videoCategoryViewHolder.mImage);
            videoCategoryViewHolder.mTitle.setText(category.getCategory());
            videoCategoryViewHolder.mCount.setText(category.getmCount());
        } else if (TYPE_FILE == type) {
            if (view == null) {
                videoFileViewHolder = new VideoFileViewHolder();
                view = mInflater.inflate(R.layout.cateogry_video_file_item, null);
                videoFileViewHolder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
                videoFileViewHolder.mImageFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
                videoFileViewHolder.mImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
                videoFileViewHolder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
                videoFileViewHolder.mModifyTime = (AmigoTextView) view.findViewById(R.id.modified_time);
                videoFileViewHolder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
                videoFileViewHolder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
                view.setTag(videoFileViewHolder);
            } else {
                videoFileViewHolder = (VideoFileViewHolder) view.getTag();
            }
            videoFileViewHolder.mFileImage.setImageResource(R.drawable.picture_icon);
            FileInfo file = mDatas.get(position).getfInfo();
            // Glide loads from the file path, center-cropped, with the video icon shown while
            // loading and on failure.
            Glide.with(mActivity).load(file.filePath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.private_file_icon_video_light)
            .error(R.drawable.private_file_icon_video_light))
                    .into(videoFileViewHolder.mFileImage);
            videoFileViewHolder.mFileName.setText(file.fileName);
            videoFileViewHolder.mModifyTime.setText(Util.formatDateString(mActivity,
                    file.modifiedDate));
            videoFileViewHolder.mFileSize.setText(Util.convertStorage(file.fileSize));
            videoFileViewHolder.mImageCover.setVisibility(View.VISIBLE);
            // The favorite badge follows the FileInfo flag, not the database.
            updateFavoriteInfo(videoFileViewHolder, file);
            // The arrow is hidden during batch selection and shown otherwise.
            if (mInActionMode) {
                videoFileViewHolder.mCategoryArrow.setVisibility(View.GONE);
            } else {
                videoFileViewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "getViewImpl exception.");
        }
        return view;
    }


    @Override
    public boolean isItemCheckable(int position) {
        // Category rows are never checkable; other rows defer to the base adapter.
        int typeCategory = getItemViewType(position);
        if (typeCategory == TYPE_CATEGORY)
            return false;
        return super.isItemCheckable(position);
    }

    public boolean ismInActionMode() {
        return mInActionMode;
    }

    protected void updateFileInfoFavoriteState(FileInfo file) {
        // Only ever sets the flag: a path missing from the list leaves an existing true flag
        // unchanged.
        if (mFavoriteList.contains(file.filePath)) {
            file.setFavorite(true);
        }
    }

    private void updateFavoriteInfo(VideoFileViewHolder videoFileViewHolder, FileInfo fileInfo) {
        boolean bChecked = fileInfo.isFavorite();
        if (bChecked) {
            videoFileViewHolder.mImageFavorite.setVisibility(View.VISIBLE);

        } else {
            videoFileViewHolder.mImageFavorite.setVisibility(View.GONE);

        }
    }

    public void leaveActionMode() {
        // Guards against finishing an action mode that is not active.
        if (mInActionMode) {
            finishActionMode();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());
        ArrayList<FileInfo> filelist = new ArrayList<FileInfo>();

        final Set<Long> checked = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checked);
        // Checked ids are positions, so sorting puts the files in display order.
        Long[] pos = checked.toArray(new Long[checked.size()]);
        Arrays.sort(pos);

        for (Long item1 : pos) {
            FileInfo fInfo = getFileInfo(item1.intValue());
            if (fInfo != null) {
                filelist.add(fInfo);
            } else {
                Log.e(TAG, "fileInfo is null.");
            }
        }
        // Every click ends action mode, whichever item was chosen.
        finishActionMode();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");
        // Records a statistics event on entering batch mode.
        Statistics.onEvent(mActivity, "批量界面");

        // The flag, the menu and the database helper are all set here, before onPrepareActionMode
        // and the menu helpers read them.
        mInActionMode = true;
        setupActionbarOneline(true);
        this.mMenu = menu;
        ((Activity)mActivity).getMenuInflater().inflate(R.menu.operation_menu_light, menu);
        // A new helper is made on each entry into action mode.
        databaseHelper = new FavoriteDatabaseHelper(mActivity, null);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        // Restores the action bar layout changed on entry and rebuilds the options menu.
        setupActionbarOneline(false);
        mActivity.invalidateOptionsMenu();

        mInActionMode = false;
        // Runs after mInActionMode is cleared, so any row rebound during a refresh shows its arrow
        // again.
        for (BaseFragment watcher : watcherList) {
            watcher.refreshUI();
        }
        watcherList.clear();
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The checked count picks one of three menu layouts: none checked, exactly one, or
        // several.
        int count = getCheckedItemCount();
        final Set<Long> set = getCheckedItems();
        Log.d(TAG, "Selected number: " + count + " [" + set + "]");

        if (count == 0) {
            menu.findItem(R.id.action_delete).setEnabled(false);
            menu.findItem(R.id.action_copy).setEnabled(false);
            menu.findItem(R.id.action_move).setEnabled(false);
            menu.findItem(R.id.action_send).setEnabled(false);
            menu.findItem(R.id.action_rename).setEnabled(false);
            menu.findItem(R.id.action_favorite).setEnabled(false);
            menu.findItem(R.id.action_info).setEnabled(false);
            initEncryptMenuItem(false);
            initCompressedMenuItem(false);
            menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            menu.findItem(R.id.action_set_message_bell).setVisible(false);
            menu.findItem(R.id.action_set_picture_as).setVisible(false);
        } else if (count == 1) {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            menu.findItem(R.id.action_favorite).setEnabled(true);
            menu.findItem(R.id.action_info).setEnabled(true);
            FileInfo file = null;
            // With a single checked id this loop leaves file set to that row's FileInfo, or null
            // if the position is not a file row.
            for (Long item : set) {
                file = getFileInfo(item.intValue());
            }
            if (null != file) {
                int id;
                // The title reflects whether this one path is stored as a favorite.
                if (databaseHelper.isFavorite(file.filePath)) {
                    id = R.string.operation_unfavorite;
                } else {
                    id = R.string.operation_favorite;
                }
                menu.findItem(R.id.action_favorite).setTitle(id);

            } else {
                Log.d(TAG, "null == file");
            }

            // Send depends on whether the file is a directory; rename and the per-type items
            // depend on the file itself.
            prepareMenuItemSend(set);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            prepareMenuItemRingtone(file);
            prepareMenuItemRename(file);
            prepareMenuItemSetPicture(file);

        } else {
            // For several items rename and info are disabled and the per-type items hidden, while
            // prepareMenuFavorite retitles favorite from all checked paths.
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            prepareMenuItemSend(set);
            menu.findItem(R.id.action_rename).setEnabled(false);
            prepareMenuFavorite();
            menu.findItem(R.id.action_info).setEnabled(false);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            menu.findItem(R.id.action_set_message_bell).setVisible(false);
            menu.findItem(R.id.action_set_picture_as).setVisible(false);
        }

        // Pushes the menu changes to the action bar.
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which the checked-item set and getFileInfo rely on.
        return position;
    }

    public void removeWatcher(BaseFragment fragment) {
        watcherList.remove(fragment);
    }

    public void addWatcher(BaseFragment fragment) {
        watcherList.add(fragment);
    }

    private static class VideoCategoryViewHolder {
        ImageView mImage;
        AmigoTextView mTitle;
        AmigoTextView mCount;
    }

    private static class VideoFileViewHolder {
        ImageView mFileImage;
        ImageView mImageFavorite;
        ImageView mImageCover;
        ImageView mCategoryArrow;
        AmigoTextView mFileName;
        AmigoTextView mModifyTime;
        AmigoTextView mFileSize;
    }

    private VideoFileViewHolder videoFileViewHolder;
    private VideoCategoryViewHolder videoCategoryViewHolder;


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // item type 1 is a category row
        if (!mDatas.isEmpty() && mDatas.get(position).getType() == 1)
            return TYPE_CATEGORY;

        return TYPE_FILE;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return a fresh empty item instead of null, so callers such as
        // getFileInfo can call getType without a null check.
        if(position>= 0 && position < mDatas.size()) {
            return mDatas.get(position);
        } else {
            return new VideoCategoryItem();
        }
    }
}
