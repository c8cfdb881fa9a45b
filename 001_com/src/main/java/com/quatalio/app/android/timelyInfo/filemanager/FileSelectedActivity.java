/*
 * Activity that lets the user browse mounted storage, check files or folders, and return the
 * checked FileInfo list to its caller. NavigationView keeps the path stack and path tabs,
 * FileListView loads the entries and holds their check state, and HeadOperationBarView shows the
 * cancel, OK and select-all controls; the activity listens to all three and relays between them.
 * Navigation steps clear the selection, refresh the list and header, and load the target
 * directory; back and path-tab navigation call updateData instead of a load task when the target
 * is ROOT_PATH.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.storage.StorageItem;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.view.FileListView;
import com.quatalio.app.android.timelyInfo.view.FileSelectListAdapter;
import com.quatalio.app.android.timelyInfo.view.HeadOperationBarView;
import com.quatalio.app.android.timelyInfo.view.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the interface that you can choose files or folders.
 *
 * The chosen file or folder will be returned to the caller in 
 * the parameter named as "dataList" loaded in the extras of the
 * result intent.
 *
 */
public class FileSelectedActivity extends AmigoActivity implements
		FileSelectListAdapter.OnCheckBoxClickListener, NavigationView.OnNavigationViewClickListener,
		HeadOperationBarView.OnHeadOperationClickListener, FileListView.OnListViewItemClickListener,
		FileListView.OnDataChangedListener {

    private static final String TAG = "FileManager_FileSelectedActivity";
    
    private Context mContext;
    protected HeadOperationBarView mHeadOperationBarView;
    private NavigationView mNavigationView;
    private FileListView mFileListView;

    /**
     * Top of the browsable tree, read from DefaultStorageManager in init(); paths are compared
     * with it to choose between updateData and a directory load.
     */
    private String ROOT_PATH; 
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart.");
    }

    
    /**
     * FileListView calls this when its data changes, so the header bar is redrawn against the new
     * list.
     */
    @Override
    public void onDataChanged() {
    	updateHeadOperationViews();
    }
    
    @Override
    public void onCheckBoxClick(int position) {
    	Log.d(TAG, "onCheckBoxStateChanged, position: " + position);
    	updateHeadOperationViews();
    }
    
	@Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        super.onDestroy();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
       
        setContentView(R.layout.activity_file_selected_layout);

        // init must come first because initData reads ROOT_PATH, and all three views must exist
        // before initData and updateHeadOperationViews use them.
        init();
        initHeadOperationBarView();
        initNavigationView();
        initFileListView();

        initData();
        updateHeadOperationViews();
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

	private void init() {
        mContext = this;

        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        
        Log.d(TAG, "init, ROOT_PATH: " + ROOT_PATH);
    }

	private void release() {
        mContext = null;
        mHeadOperationBarView = null;
        mNavigationView = null;
        mFileListView = null;
    }

	public void updateHeadOperationViews() {
        // The null check covers any call made while the header bar has not been created or has
        // been set to null.
        if (null != mHeadOperationBarView) {
            mHeadOperationBarView.updateViews();
        }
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
        mFileListView = new FileListView(this, this, this, this);
    }

	/**
     * @brief 根据相应条件初始化数据
     *
     * 具体的初始化数据由 NavigationView 的 initPathStack 负责
     */
    private void initData() {
        Log.d(TAG, "initData.");
        mNavigationView.initPathStack(ROOT_PATH);
        int mountedCount = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "mountedCount: " + mountedCount);
        // Branches on the mounted storage count: with 0 the activity finishes without calling
        // setResult, with exactly 1 it skips the storage list and opens that volume's path
        // directly, and with 2 or more it leaves the list to FileListView.initData.
        if (mountedCount == 0) {
        	finish();
        } else if (mountedCount == 1){
        	List<StorageItem> items = DefaultStorageManager.getInstance().getMountedStorageList();
        	String path = items.get(0).getPath();
        	mNavigationView.goToChildDir(path);
        	mFileListView.executeTask(path);
        } else {
        	mFileListView.initData();
        }
        // 导航栏的显示由 path 的不同，作相应的显示处理
        mNavigationView.showNavigationPathTab();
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
    
	public boolean isRootPath() {
        return mNavigationView.isRootPath();
    }
    
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        // At the ROOT_PATH level back leaves the activity with RESULT_CANCELED; below it, back
        // climbs one directory instead of closing.
        if (mNavigationView.isRootPath()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            String parentPath = mNavigationView.goToParentDir();
            // A null parent from goToParentDir leaves the screen unchanged, so the press has no
            // effect.
            if (parentPath != null) {
                mNavigationView.showNavigationPathTab(parentPath);

                unSelectAllItems();
                mFileListView.notifyDataSetChanged();
                updateHeadOperationViews();

                // Returning to ROOT_PATH refreshes the list with updateData and calls
                // pathStackInfo instead of running a directory task on the root.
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
    public void onNavigationViewClick() {
        Log.d(TAG, "onNavigationViewClick.");
        // 清除所有选择的item
        unSelectAllItems();
        // 通知item刷新
        mFileListView.notifyDataSetChanged();
        updateHeadOperationViews();


        String currentPath = mNavigationView.getCurrentPath();

        // ROOT_PATH is null-checked, so when it is missing every tab click loads the current path
        // with executeTask.
        if (ROOT_PATH != null && ROOT_PATH.equals(currentPath)) {
            mFileListView.updateData();
        } else {
            mFileListView.executeTask(currentPath);
        }

        mNavigationView.pathStackInfo();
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
        ArrayList<FileInfo> itemSelectedList = mFileListView.getSelectedList();
        
        // The clipboard is set to null before it takes the selection; the same list is also put
        // into the result under "dataList", where the caller reads it.
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(itemSelectedList);
        
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("dataList", itemSelectedList);
        Log.d(TAG, "click btn ok." + ((itemSelectedList == null) ? "itemSelectedList==null" :  itemSelectedList.size()));
        result.putExtras(b);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onButtonSelectAllClick() {
        Log.d(TAG, "click btn btn select all.");

        // Works as a toggle: when the selected count equals the item count everything is cleared,
        // otherwise everything is checked; with an empty list 0 equals 0, so it clears.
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
		FileInfo info =  mFileListView.getItem(position);
		// Only directories navigate; a click on a file does nothing here, and files are checked
		// through onCheckBoxClick instead.
		if (info.isDir) {
            mNavigationView.goToChildDir(info.filePath);
            mNavigationView.showNavigationPathTab();

            unSelectAllItems();
            mFileListView.notifyDataSetChanged();
            updateHeadOperationViews();
            // get dir children
            mFileListView.executeTask(info.filePath);
        }
	}
}
