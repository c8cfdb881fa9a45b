/*
 * Backs a two-row-type video list: category rows show a thumbnail, title and count, and file rows
 * show a thumbnail, name, date, size, favorite mark and an arrow. Rows are drawn by getViewImpl,
 * which picks a layout through getItemViewType. The multi-choice callbacks manage batch selection.
 * onCreateActionMode must run first, because it stores the menu in mMenu and opens the favorites
 * database that onPrepareActionMode and its helper methods use. Fragments registered as watchers
 * are refreshed once when the action mode ends, and closeDatabase releases the database helper
 * afterwards.
 */
package com.huawei.wingman.lwsv.data;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.huawei.wingman.lwsv.domain.VideoCategoryItem;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.filemanager.BaseFragment;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FavoriteDatabaseHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.vivo.wingman.lwsv.filemanager.MimeUtils;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.SecretManager;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VideoLocalAdapter extends AmigoMultiChoiceBaseAdapter {

    /**
     * Log tag shared by every Log call in this adapter.
     */
    private static final String TAG = "FileManager_VideoLocalAdapter";
    /**
     * Backing rows in display order; positions from the list view, including checked-item ids,
     * index straight into this list.
     */
    private List<VideoCategoryItem> mDatas;
    private AmigoActivity mActivity;
    private LayoutInflater mInflater;
    private IActionModeMenuCallback mActionModeMenuCallback;
    /**
     * True between onCreateActionMode and onDestroyActionMode; getViewImpl hides the file-row
     * arrow while it is set.
     */
    private boolean mInActionMode;
    /**
     * Must match the number of distinct values getItemViewType can return, so that the list only
     * hands back a recycled view of the same row type.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_FILE = 1;
    /**
     * Fragments to refresh when the action mode ends; the list is emptied after each refresh, so a
     * fragment must register again to be notified next time.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
    /**
     * Created in onCreateActionMode and left null until then, so the favorite lookups in
     * onPrepareActionMode depend on that call having happened.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * The action-mode menu saved in onCreateActionMode; all the prepareMenu helpers and init
     * helpers write to this menu rather than to a menu parameter.
     */
    private Menu mMenu;
    /** 收藏列表 */
    private ArrayList<String> mFavoriteList;
    /**
     * Keeps the given row list and callback, and starts with an empty favorite-path cache; the
     * saved state is passed up to the multi-choice base class.
     */
    public VideoLocalAdapter(Bundle savedInstanceState, AmigoActivity activity, List<VideoCategoryItem> datas,
                             IActionModeMenuCallback callback) {
        super(savedInstanceState);
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(mActivity);
        mActionModeMenuCallback = callback;
        mFavoriteList = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // A null list is treated as zero rows rather than failing.
        if (mDatas != null) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields a new, empty item instead of throwing, so getFileInfo
        // sees that item's type rather than an index error.
        if (position < 0 || position >= mDatas.size()) {
            return new VideoCategoryItem();
        } else {
            VideoCategoryItem vcItem = (VideoCategoryItem) mDatas
                    .get(position);
            return vcItem;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which is why the checked-item ids below can be cast back
        // to row indexes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //类型为1的数据项显示为分类项，其余显示为文件
        if(!mDatas.isEmpty() && mDatas.get(position).getType() == 1){
            return TYPE_CATEGORY;
        }else{
            return TYPE_FILE;
        }
    }

    @Override
    public int getViewTypeCount() {
        /**
         * 需要视频分类和视频文件两种Item
         * 种类数量为2
         */
        return TYPE_COUNT;
    }

    /**
     * Uses the view-holder pattern: a new view is inflated only when convertView is null, and
     * otherwise the holder stored in its tag is reused. This relies on the list recycling views by
     * row type, so a category holder is never cast from a file row.
     */
    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        VideoCategoryViewHolder videoCategoryViewHolder = null;
        VideoFileViewHolder videoFileViewHolder = null;
        View view = null;
        View categoryView = null;
        int currentType = this.getItemViewType(position);
        if(TYPE_CATEGORY == currentType){
            if (convertView == null) {
                videoCategoryViewHolder = new VideoCategoryViewHolder();
                // Inflated without a parent, so the root layout params from the XML are not
                // applied against the list.
                categoryView = mInflater.inflate(
                        R.layout.picture_category_adaper_item, null);
                videoCategoryViewHolder.mImage = (ImageView) categoryView.findViewById(R.id.iv_icon);
                videoCategoryViewHolder.mTitle = (AmigoTextView) categoryView
                    .findViewById(R.id.tv_title);
                videoCategoryViewHolder.mCount = (AmigoTextView) categoryView
                    .findViewById(R.id.tv_count);
                categoryView.setTag(videoCategoryViewHolder);
                convertView = categoryView;
            } else {
                videoCategoryViewHolder = (VideoCategoryViewHolder) convertView.getTag();
            }
            // Category rows take their thumbnail path, title and count from the nested
            // CategoryItem.
            CategoryItem item = ((VideoCategoryItem) mDatas.get(position)).getcItem();
            Log.d(TAG, "item.getmCategoryThumbPic():"+item.getmCategoryThumbPic());
            // Glide loads the thumbnail asynchronously into the reused ImageView; centerCrop fills
            // the square icon.
            Glide.with(mActivity)
                .load(item.getmCategoryThumbPic())
                .apply(new RequestOptions().centerCrop())
                .into(videoCategoryViewHolder.mImage);
            videoCategoryViewHolder.mTitle.setText(item.getCategory());
            videoCategoryViewHolder.mCount.setText(item.getmCount());
        }else if (TYPE_FILE == currentType){
            if (convertView == null) {
                videoFileViewHolder = new VideoFileViewHolder();
                view = mInflater.inflate(R.layout.cateogry_video_file_item,
                        null);
                videoFileViewHolder.mFileImage = (ImageView)view.findViewById(R.id.file_image);
                videoFileViewHolder.mImageFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
                videoFileViewHolder.mImageCover = (ImageView)view.findViewById(R.id.file_image_cover);
                videoFileViewHolder.mFileName = (AmigoTextView) view
                    .findViewById(R.id.file_name);
                videoFileViewHolder.mModifyTime = (AmigoTextView) view
                    .findViewById(R.id.modified_time);
                videoFileViewHolder.mFileSize = (AmigoTextView) view
                    .findViewById(R.id.file_size);
                videoFileViewHolder.mCategoryArrow = (ImageView) view
                    .findViewById(R.id.category_arrow);
                view.setTag(videoFileViewHolder);
                convertView = view;
            } else {
                videoFileViewHolder = (VideoFileViewHolder) convertView.getTag();
            }
            // Sets a default icon first so that a recycled row does not briefly show the previous
            // row's image; Glide's placeholder and error image then take over.
            videoFileViewHolder.mFileImage.setImageResource(R.drawable.picture_icon);
            FileInfo fileInfo = ((VideoCategoryItem) mDatas.get(position)).getfInfo();
            Glide.with(mActivity)
                .load(fileInfo.filePath)
                .apply(new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.private_file_icon_video_light)
                .error(R.drawable.private_file_icon_video_light))
                .into(videoFileViewHolder.mFileImage);
            videoFileViewHolder.mFileName.setText(fileInfo.fileName);
            // Date and size are turned into display strings by Util helpers from the raw
            // modifiedDate and fileSize values.
            videoFileViewHolder.mModifyTime.setText(Util.formatDateString(mActivity,fileInfo.modifiedDate));
            videoFileViewHolder.mFileSize.setText(Util.convertStorage(fileInfo.fileSize));
            videoFileViewHolder.mImageCover.setVisibility(View.VISIBLE);
            /**更新收藏标记*/
            updateFavoriteInfo(videoFileViewHolder, fileInfo);
            if(mInActionMode){
                videoFileViewHolder.mCategoryArrow.setVisibility(View.GONE);
            }else{
                videoFileViewHolder.mCategoryArrow.setVisibility(View.VISIBLE);
            }
        }else{
            Log.d(TAG, "getViewImpl exception.");
        }
        return convertView;
    }
    /**
     * Shows the star for favorite files and uses GONE, not INVISIBLE, otherwise, so a non-favorite
     * row leaves no empty space.
     */
    private void updateFavoriteInfo(VideoFileViewHolder videoFileViewHolder,FileInfo fileInfo){
        if (fileInfo.isFavorite()) {
            videoFileViewHolder.mImageFavorite.setVisibility(View.VISIBLE);
        } else {
            videoFileViewHolder.mImageFavorite.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isItemCheckable(int position) {
        // Category rows can never be checked; file rows defer to the base class rule.
        int type = getItemViewType(position);
        if(type == TYPE_CATEGORY){
            /**分类项不能被多选*/
            return false;
        }else{
            return super.isItemCheckable(position);
        }
    }

    private static class VideoFileViewHolder {
        /** 文件(图片 or 文件夹)图标 */
        ImageView mFileImage;
        /** 是否被收藏图标 */
        ImageView mImageFavorite;
        /** 图片覆盖层 */
        ImageView mImageCover;
        /** 文件名称 */
        AmigoTextView mFileName;
        /** 文件修改时间 */
        AmigoTextView mModifyTime;
        /** 文件大小 */
        AmigoTextView mFileSize;
        /** 箭头图标*/
        ImageView mCategoryArrow;
    }
    private static class VideoCategoryViewHolder {
        ImageView mImage;
        AmigoTextView mTitle;
        AmigoTextView mCount;
    }

    /**
     * Enters batch mode: it sets the flag read by getViewImpl, collapses the action bar tabs,
     * keeps the menu for the helpers and inflates the shared operation menu. The database helper
     * opened here stays open until closeDatabase is called.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");
        Statistics.onEvent(mActivity, "批量界面");
        mInActionMode = true;
        setupActionbarOneline(true);
        mMenu = menu;
        MenuInflater inflater = ((Activity) mActivity).getMenuInflater();
        inflater.inflate(R.menu.operation_menu_light , menu);
        databaseHelper = new FavoriteDatabaseHelper(mActivity, null);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());

        // Collects the FileInfo of each checked file row. The ids are sorted first so the list
        // follows on-screen order, for example checked {5, 2, 9} gives rows 2, 5, 9. Category rows
        // return null from getFileInfo and are logged and skipped.
        ArrayList<FileInfo> selectionItems = new ArrayList<FileInfo>();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "checkedItems : " + checkedItems);
        Long[] array = checkedItems.toArray(new Long[checkedItems.size()]);
        Arrays.sort(array);
        FileInfo fileInfo = null;
        for (Long pos : array) {
            fileInfo = getFileInfo(pos.intValue());
            if (null != fileInfo) {
                selectionItems.add(fileInfo);
            } else {
                Log.e(TAG, "fileInfo is null.");
            }
        }
        // Every clicked action ends the batch mode, and that in turn triggers onDestroyActionMode
        // and the watcher refresh.
        finishActionMode();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Chooses the menu state by selection size: with none, every operation is disabled and the
        // ringtone and set-picture items are hidden. With one item, the file can be inspected
        // (rename, info, favorite title, MIME-based items). With two or more, only the bulk
        // operations stay enabled.
        int cnt = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "Selected number: " + cnt + " [" + checkedItems + "]");
        VideoCategoryItem vcItem = null;
        FileInfo file = null;
        if (cnt == 0) {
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
        } else if (cnt == 1) {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            menu.findItem(R.id.action_favorite).setEnabled(true);
            menu.findItem(R.id.action_info).setEnabled(true);
            // With exactly one checked id the loop runs once, so file ends up as that row's
            // FileInfo, or null when the row is not a type-2 item.
            for (long id : checkedItems) {
                file = getFileInfo((int) id);
            }
            if( null != file){
                int favoriteOpStrId;
                 /**从数据库中查该文件是否是收藏文件*/
                if (databaseHelper.isFavorite(file.filePath)) {
                    favoriteOpStrId = R.string.operation_unfavorite;
                } else {
                    favoriteOpStrId = R.string.operation_favorite;
                }
                menu.findItem(R.id.action_favorite).setTitle(favoriteOpStrId);
            }else{
                Log.d(TAG, "null == file");
            }

            // The remaining helpers write to mMenu. This is the same menu object passed in here
            // only because onCreateActionMode stored it.
            prepareMenuItemSend(checkedItems);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            prepareMenuItemRingtone(file);
            prepareMenuItemRename(file);
            prepareMenuItemSetPicture(file);
        } else {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            prepareMenuItemSend(checkedItems);
            menu.findItem(R.id.action_rename).setEnabled(false);
            // For several items the favorite title depends on whether all of them are already
            // favorites.
            prepareMenuFavorite();
            menu.findItem(R.id.action_info).setEnabled(false);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            menu.findItem(R.id.action_set_message_bell).setVisible(false);
            menu.findItem(R.id.action_set_picture_as).setVisible(false);
        }

        // Forces the action bar to redraw the action mode so the enabled, visible and title
        // changes show at once.
        mActivity.getAmigoActionBar().updateActionMode();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        setupActionbarOneline(false);
        mActivity.invalidateOptionsMenu();
        mInActionMode = false;
        for (BaseFragment watcher : watcherList) {
            watcher.refreshUI();
        }
        watcherList.clear();
        super.onDestroyActionMode(mode);
    }
    /**
     * Toggles the action bar's embedded tabs through reflection.
     */
    private void setupActionbarOneline(boolean isOneline) {
        // The tab switch is reached by reflection. getDeclaredMethod only finds a method declared
        // on the runtime class itself, and any failure is logged and ignored, leaving the tabs
        // unchanged.
        AmigoActionBar actionBar = mActivity.getAmigoActionBar();
        try {
            Method setHasEmbeddedTabsMethod = actionBar.getClass()
                    .getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(actionBar, isOneline);
        } catch (Exception nse) {
            Log.e(TAG, "Exception.", nse);
        }
    }

    /**
     * Prepare the send share menu; if any folder include, disable the
     * menu
     */
    private void prepareMenuItemSend(Set<Long> checkedItems) {
        /** Prepare the send share menu */
        FileInfo file = null;
        // Sharing is disabled as soon as one checked row is a directory. For example, ids {1, 4}
        // where row 4 is a folder disable send. Rows with no FileInfo do not block sharing.
        for (Long pos : checkedItems) {
            file = getFileInfo(pos.intValue());
            if (null != file && file.isDir) {
                mMenu.findItem(R.id.action_send).setEnabled(false);
                return;
            }
        }
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }
    private void prepareMenuItemSetPicture(FileInfo file) {
        /** Prepare the set picture button */
        if ((file != null) && !TextUtils.isEmpty(file.filePath)) {
            // The set-as-picture item is shown only when the MIME type looked up for the path
            // starts with "image/"; a null file or empty path hides it.
            String stmp = MimeUtils.getMimeType(file.filePath);
            if (stmp.startsWith("image/")) {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            }
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void initCompressedMenuItem(boolean b) {
        // Compression only changes its enabled state and is never hidden.
        mMenu.findItem(R.id.action_compress).setEnabled(b);
        return;
    }

    private void initEncryptMenuItem(boolean b) {
        // The encrypt item is hidden entirely when the SecretManager instance reports no security
        // support, and in that case the enabled flag is ignored.
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(b);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }
    /**
     * Prepare the ringtone menu
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        // The two ringtone items are shown together only for an "audio/" MIME type, and hidden for
        // a null file or an empty path.
        if ((file != null) && !TextUtils.isEmpty(file.filePath)) {
            String stmp = MimeUtils.getMimeType(file.filePath);
            if (stmp.startsWith("audio/")) {
                mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
                mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
            } else {
                mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
                mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            }
        } else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    /**
     * Enables favorite and counts how many checked files the database marks as favorite. If every
     * checked row is a favorite, the title becomes unfavorite; otherwise it stays favorite. For
     * example, 3 checked with 2 favorites gives "favorite", and 3 of 3 gives "unfavorite". Rows
     * without a FileInfo or a path never add to the count but still count as checked.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> checkedItems = getCheckedItems();
        FileInfo fileInfo = null;
        boolean isFavorite = false;
        int count = 0;
        for (Long pos : checkedItems) {
            fileInfo = getFileInfo(pos.intValue());
            if (null != fileInfo && !TextUtils.isEmpty(fileInfo.filePath)) {
                // 从数据库中查询是否为收藏文件
                isFavorite = databaseHelper.isFavorite(fileInfo.filePath);
                if (isFavorite) {
                    count++;
                }
            }
        }
        Log.d(TAG, "FileListCursorAdapter, checked items count: "
                + checkedItems.size() + ", favorite items count: " + count);
        if (count < checkedItems.size()) {
            mMenu.findItem(R.id.action_favorite).setTitle(
                    R.string.operation_favorite);
        } else {
            mMenu.findItem(R.id.action_favorite).setTitle(
                    R.string.operation_unfavorite);
        }
    }
    /**
     * Marks the file as favorite if its path is in the cached favorite list.
     *
     * @param fileInfo
     *            the file informations
     */
    protected void updateFileInfoFavoriteState(FileInfo fileInfo) {
        // Only ever sets the flag to true, so a file already marked favorite is never cleared
        // here. The lookup uses an exact path match against mFavoriteList.
        if (mFavoriteList.contains(fileInfo.filePath)) {
            fileInfo.setFavorite(true);
        }
    }
    /**
     * Prepare the rename menu; hide it for built-in resources
     */
    private void prepareMenuItemRename(FileInfo file) {
        // With no file, rename stays visible but disabled. Built-in resources hide the item, and
        // any other file shows and enables it.
        if (file == null) {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
        } else {
            if (EditUtility.isBuiltInResource(file.filePath)) {
                mMenu.findItem(R.id.action_rename).setVisible(false);
            } else {
                mMenu.findItem(R.id.action_rename).setVisible(true);
                mMenu.findItem(R.id.action_rename).setEnabled(true);
            }
        }
    }
    /**
     * Only items of type 2 carry a FileInfo. Type 1 (category rows) and any other type return
     * null, which every caller checks for before use.
     */
    private FileInfo getFileInfo(int pos) {
        VideoCategoryItem vcItem = (VideoCategoryItem) getItem(pos);
        if(vcItem.getType() == 2){
            /**如果是视频文件,则返回视频文件的FileInfo*/
            return vcItem.getfInfo();
        }else{
            /**如果是分类文件则返回为空*/
            return null;
        }
    }
    public boolean ismInActionMode() {
        return mInActionMode;
    }

    /**
     * Ends the batch mode only when it is active, so calling it outside batch mode does nothing.
     */
    public void leaveActionMode() {
        if (mInActionMode) {
            finishActionMode();
        }
    }

    /**
     * Registered watchers receive refreshUI once, in onDestroyActionMode, and are then dropped
     * from the list.
     */
    public void addWatcher(BaseFragment watcher) {
        watcherList.add(watcher);
    }

    public void removeWatcher(BaseFragment watcher) {
        watcherList.remove(watcher);
    }

    /**
     * Closes the helper opened in onCreateActionMode; before any action mode has started, the
     * helper is null and nothing happens.
     */
    public void closeDatabase(){
        if(null != databaseHelper){
            databaseHelper.close();
        }
    }
}
