/*
 * Lets the user browse mounted storage, check files and return the checked list to the launching
 * activity. onCreate builds the head operation bar, the navigation path view and the file list,
 * each using this activity as its listener, and initData then picks the first folder from the
 * number of mounted storages. Folder taps, path tab taps and back presses follow one pattern:
 * clear the selection, redraw the list and head bar, then load either the root data through
 * updateData or a folder through executeTask. OK places the selection on the Clipboard and returns
 * it with RESULT_OK; cancel, or back at the root, returns RESULT_CANCELED.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.storage.StorageItem;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.view.FileListView;
import com.obtatec.filemanager.view.FileSelectListAdapter;
import com.obtatec.filemanager.view.HeadOperationBarView;
import com.obtatec.filemanager.view.NavigationView;

import java.util.ArrayList;

public class FileSelectedActivity extends AmigoActivity implements FileSelectListAdapter.OnCheckBoxClickListener, NavigationView.OnNavigationViewClickListener,
                	HeadOperationBarView.OnHeadOperationClickListener, FileListView.OnListViewItemClickListener, FileListView.OnDataChangedListener{
    
    private static final String TAG = "FileManager_" + FileSelectedActivity.class.getSimpleName();
    
    private Context mContext;
    
    protected HeadOperationBarView mHeadOperationBarView;
    
    private NavigationView mNavigationView;
    
    private FileListView mFileListView;
    
    /**
     * The storage root from DefaultStorageManager; paths are compared with it to choose between
     * reloading the root data and listing a folder.
     */
    private String ROOT_PATH;
        
    private void init() {
        mContext = this;
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        Log.d(TAG, "init, ROOT_PATH: " + ROOT_PATH);
    }
    
    /**
     * Must run after init and the three view builders, because it uses ROOT_PATH, mNavigationView
     * and mFileListView.
     */
    private void initData() {
        Log.d(TAG, "initData.");
        
        mNavigationView.initPathStack(ROOT_PATH);
        
        int count = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "mountedCount: " + count);
        // With no storage mounted the activity closes at once. With one, its folder is pushed onto
        // the path stack and listed, which skips the root level. With two or more, the list loads
        // its root data.
        if (count == 0) {
            finish();
        } else if (count == 1) {
            StorageItem item = DefaultStorageManager.getInstance().getMountedStorageList().get(0);
            String dir = item.getPath();           
            mNavigationView.goToChildDir(dir);
            mFileListView.executeTask(dir);
        } else {
            mFileListView.initData();
        }
        
        mNavigationView.showNavigationPathTab();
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
        // This activity is passed in all four argument positions.
        mFileListView = new FileListView(this , this,this, this);
    }
    
    private void release() {
        mContext = null;
        mHeadOperationBarView = null;
        mNavigationView = null;
        mFileListView = null;
    }
    
    public int getItemsCount() {
        return mFileListView.getItemsCount();
    }
    
    public int getSelectedItemsCount() {
        return mFileListView.getSelectedItemsCount();
    }
    
    public boolean isRootPath() {
        return mNavigationView.isRootPath();
    }
    
    @Override
    public void onBackPressed() {        
        Log.d(TAG, "onBackPressed.");
        // At the root, back cancels the pick and leaves; anywhere else it moves up one level and
        // the activity stays open.
        if (mNavigationView.isRootPath()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            String parentPath = mNavigationView.goToParentDir();           
            // A null parent leaves the path, list and selection unchanged.
            if (parentPath != null) {
                mNavigationView.showNavigationPathTab(parentPath);
                // The selection is cleared first, so nothing checked in the folder being left
                // stays selected.
                mFileListView.unSelectAllItems();
            	mFileListView.notifyDataSetChanged();
                updateHeadOperationViews();
                // Returning to the root reloads the root data; any other parent folder is listed
                // through executeTask.
                if (parentPath.equals(ROOT_PATH)) {
                    mFileListView.updateData();
                    mNavigationView.pathStackInfo();
                } else {
                    mFileListView.executeTask(parentPath); 
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        
        // The steps run in this order: layout, init for ROOT_PATH, the three views, then initData
        // and a head bar refresh, because initData uses ROOT_PATH and both views.
        setContentView(R.layout.activity_file_selected_layout);
        
        init();
        
        initHeadOperationBarView();
        initNavigationView();
        initFileListView();
        
        initData();
        updateHeadOperationViews();
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause.");
        super.onPause();
    }
    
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
    protected void onStop() {
        Log.d(TAG, "onStop.");
        super.onStop();
    }
    
    @Override
    public void onButtonCancelClick() {
        Log.d(TAG, "click btn cancel.");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onButtonOkClick() {
		Statistics.onEvent(mContext, "内部加密");
        ArrayList<FileInfo> itemSelectedList =  mFileListView.getSelectedList();
        // The Clipboard contents are set to null and then to the selected list, and the same list
        // goes into the result Bundle under "dataList" as a Serializable.
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(itemSelectedList);
        Intent data = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("dataList", itemSelectedList);
        Log.d(TAG, "click btn ok." + (itemSelectedList != null ? itemSelectedList.size() : "itemSelectedList==null")
        );
        data.putExtras(b);
        setResult(RESULT_OK, data);
        finish();
    }
    
    @Override
    public void onButtonSelectAllClick() {
        Log.d(TAG, "click btn btn select all.");
        // A toggle: if every item is selected, the click clears them all; otherwise it selects all
        // of them. With 3 of 5 selected, all 5 become selected; with 5 of 5, all are cleared.
        if (getSelectedItemsCount() == mFileListView.getItemsCount()) {
            unSelectAllItems();
        } else {
            selectAllItems();
        }
        mFileListView.notifyDataSetChanged();
        updateHeadOperationViews();
    }

    public void selectAllItems() {
        mFileListView.selectAllItems();
    }
    
    public void unSelectAllItems() {
        mFileListView.unSelectAllItems();
    }
    
    public void updateHeadOperationViews() {
        // The update is skipped while the head bar is null, for example after release.
        if (mHeadOperationBarView != null) {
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
        mFileListView.unSelectAllItems();
        mFileListView.notifyDataSetChanged();
        updateHeadOperationViews();
        
        // The list follows the path the navigation view now holds, using updateData for ROOT_PATH
        // and executeTask for any other folder.
        String dir = mNavigationView.getCurrentPath();        
        if (ROOT_PATH != null && ROOT_PATH.equals(dir)) {
            mFileListView.updateData();
        } else {
            mFileListView.executeTask(dir);
        }
        
        mNavigationView.pathStackInfo();
        
    }

    @Override
    public void onListViewItemClick(int position) {
        FileInfo item = mFileListView.getItem(position);
        // Only folders change the view; a tap on a file does nothing in this method.
        if (item.isDir) {
            mNavigationView.goToChildDir(item.filePath);
            mNavigationView.showNavigationPathTab();
            
            mFileListView.unSelectAllItems();
            mFileListView.notifyDataSetChanged();
            updateHeadOperationViews();
            
            mFileListView.executeTask(item.filePath);

        }
        
    }

    @Override
    public void onDataChanged() {
        // Redraws the head bar whenever the list reports that its data changed.
        updateHeadOperationViews();
    }
}
