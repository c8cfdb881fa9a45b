/*
 * Screen that lets the user browse mounted storage, tick files and return the choice to the
 * caller. The activity listens to its three views: HeadOperationBarView raises OK, cancel and
 * select-all clicks, NavigationView keeps the path stack and its tabs, and FileListView lists
 * entries and reports checkbox, row and data changes. Each later navigation step clears the
 * selection, refreshes the list and redraws the head bar. It then either reloads the storage list
 * at ROOT_PATH or runs executeTask for the new directory. OK returns the selected FileInfo list
 * through the Clipboard singleton and as the "dataList" extra with RESULT_OK, while back at the
 * root or cancel ends with RESULT_CANCELED.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.baidu.wingman.lwsv.ad.storage.StorageItem;
import com.baidu.wingman.lwsv.ad.view.FileListView;
import com.baidu.wingman.lwsv.ad.view.FileSelectListAdapter;
import com.baidu.wingman.lwsv.ad.view.HeadOperationBarView;
import com.baidu.wingman.lwsv.ad.view.NavigationView;
import com.oppo.wingman.lwsv.ad.utils.Statistics;

import java.util.ArrayList;

public class FileSelectedActivity extends AmigoActivity
        implements FileSelectListAdapter.OnCheckBoxClickListener, NavigationView.OnNavigationViewClickListener,
        HeadOperationBarView.OnHeadOperationClickListener, FileListView.OnListViewItemClickListener,
        FileListView.OnDataChangedListener {

    private static final String TAG = "FileManager_FileSelectedActivity";

    /**
     * Virtual root above the storages, read once in init; the path stack starts here, and reaching
     * it again reloads the storage list instead of a directory listing.
     */
    private String ROOT_PATH;

    private Context mContext;

    /**
     * Protected so the color subclasses can restyle the bar once onCreate has built it.
     */
    protected HeadOperationBarView mHeadOperationBarView;
    private NavigationView mNavigationView;
    private FileListView mFileListView;

    /**
     * The order matters: init sets mContext and ROOT_PATH before NavigationView is built with
     * mContext, and initData needs both views to exist. updateHeadOperationViews runs last so the
     * bar reflects the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");

        setContentView(R.layout.activity_file_selected_layout);

        init();

        initHeadOperationBarView();
        initNavigationView();
        initFileListView();

        initData();

        updateHeadOperationViews();
    }

    private void init() {
        mContext = this;
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        Log.d(TAG, "init, ROOT_PATH: " + ROOT_PATH);
    }

    private void initHeadOperationBarView() {
        Log.d(TAG, "initHeadOperationBarView.");
        mHeadOperationBarView = new HeadOperationBarView(this, this);
    }

    private void initNavigationView() {
        Log.d(TAG, "initNavigationView.");
        mNavigationView = new NavigationView(mContext, this);
    }

    private void initFileListView() {
        Log.d(TAG, "initFileListView.");
        mFileListView = new FileListView(
                this, this, this, this);
    }

    private void initData() {
        Log.d(TAG, "initData.");

        mNavigationView.initPathStack(ROOT_PATH);

        int mountedCount = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "mountedCount: " + mountedCount);
        // With nothing mounted the screen closes; finish() only schedules the close, so the method
        // still runs on to showNavigationPathTab.
        if (0 == mountedCount) {
            finish();
        } else if (1 == mountedCount) {
            // A single mounted storage is opened directly.
            StorageItem item = (StorageItem) DefaultStorageManager.getInstance()
                    .getMountedStorageList().get(0);
            // The mount path is pushed onto the stack before its contents load, so the tabs match
            // the listed folder and back from here returns to ROOT_PATH.
            String mountPath = item.getPath();
            mNavigationView.goToChildDir(mountPath);
            mFileListView.executeTask(mountPath);
        } else {
            // With two or more storages, the list at ROOT_PATH shows the storages themselves.
            mFileListView.initData();
        }

        mNavigationView.showNavigationPathTab();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");

        // At the root, back leaves with RESULT_CANCELED; deeper down, it pops one level instead.
        boolean isRootPath = mNavigationView.isRootPath();

        if (isRootPath) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            String currentPath = mNavigationView.goToParentDir();
            // A null parent path leaves the screen as it is, neither navigating nor closing.
            if (null != currentPath) {
                mNavigationView.showNavigationPathTab(currentPath);

                unSelectAllItems();
                mFileListView.notifyDataSetChanged();
                updateHeadOperationViews();

                // Returning to ROOT_PATH reloads the storage list through updateData instead of
                // running a directory task.
                if (currentPath.equals(ROOT_PATH)) {
                    mFileListView.updateData();
                    mNavigationView.pathStackInfo();
                } else {
                    mFileListView.executeTask(currentPath);
                }
            }
        }
    }

    public boolean isRootPath() {
        return mNavigationView.isRootPath();
    }

    public int getItemsCount() {
        return mFileListView.getItemsCount();
    }

    public int getSelectedItemsCount() {
        return mFileListView.getSelectedItemsCount();
    }

    public void selectAllItems() {
        mFileListView.selectAllItems();
    }

    public void unSelectAllItems() {
        mFileListView.unSelectAllItems();
    }

    /**
     * The null check lets the callbacks run without failing whenever the bar is absent.
     */
    public void updateHeadOperationViews() {
        if (null != mHeadOperationBarView) {
            mHeadOperationBarView.updateViews();
        }
    }

    @Override
    public void onCheckBoxClick(int position) {
        Log.d(TAG, "onCheckBoxStateChanged, position: " + position);
        updateHeadOperationViews();
    }

    @Override
    public void onNavigationViewClick() {
        Log.d(TAG, "onNavigationViewClick.");
        unSelectAllItems();
        mFileListView.notifyDataSetChanged();
        updateHeadOperationViews();

        String current = mNavigationView.getCurrentPath();
        if (null != ROOT_PATH && ROOT_PATH.equals(current)) {
            mFileListView.updateData();
        } else {
            mFileListView.executeTask(current);
        }

        mNavigationView.pathStackInfo();
    }

    @Override
    public void onButtonOkClick() {
        // Records a statistics event under a fixed label before building the result.
        Statistics.onEvent(mContext, "内部加密");
        ArrayList<FileInfo> itemSelectedList = mFileListView.getSelectedList();
        // The same list object goes to the Clipboard singleton and, serialized, into the result
        // extras; the log below prints its size, or a marker when getSelectedList returned null.
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(itemSelectedList);

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("dataList", itemSelectedList);

        Log.d(TAG,
                "click btn ok."
                        + (null == itemSelectedList ? "itemSelectedList==null"
                        : itemSelectedList.size()));

        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onButtonCancelClick() {
        Log.d(TAG, "click btn cancel.");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onButtonSelectAllClick() {
        Log.d(TAG, "click btn btn select all.");
        // Acts as a toggle: with 3 of 3 items selected it clears them all, and with 2 of 3 it
        // selects all. An empty list counts as 0 of 0 and takes the clearing path.
        if (getSelectedItemsCount() == mFileListView.getItemsCount()) {
            unSelectAllItems();
        } else {
            selectAllItems();
        }
        mFileListView.notifyDataSetChanged();
        updateHeadOperationViews();
    }

    @Override
    public void onListViewItemClick(int position) {
        FileInfo fileInfo = mFileListView.getItem(position);
        // Only directory rows navigate; clicks on file rows do nothing here, and selection changes
        // arrive through onCheckBoxClick.
        if (fileInfo.isDir) {
            mNavigationView.goToChildDir(fileInfo.filePath);
            mNavigationView.showNavigationPathTab();
            unSelectAllItems();
            mFileListView.notifyDataSetChanged();
            updateHeadOperationViews();
            mFileListView.executeTask(fileInfo.filePath);
        }
    }

    @Override
    public void onDataChanged() {
        updateHeadOperationViews();
    }

    /**
     * These lifecycle overrides only log and defer to the parent class.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart.");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume.");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop.");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
    }

    private void release() {
        mContext = null;
        mHeadOperationBarView = null;
        mNavigationView = null;
        mFileListView = null;
    }
}
