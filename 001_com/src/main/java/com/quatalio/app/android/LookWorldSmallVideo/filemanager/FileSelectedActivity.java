/*
 * Lets the user browse mounted storage and tick files, then hands the selected FileInfo list back
 * to the caller. onCreate builds the head bar, navigation view and list view, and initData picks
 * the starting directory from how many storages are mounted. Every directory change follows the
 * same steps: move the NavigationView path stack, clear the selection, refresh the head bar, then
 * reload the list. The list is reloaded with updateData() at ROOT_PATH and with executeTask(path)
 * anywhere else. OK returns the selection through both the result Intent and Clipboard, while
 * Cancel or Back at the root returns RESULT_CANCELED.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.app.AmigoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.R;
import com.quatalio.app.android.LookWorldSmallVideo.storage.DefaultStorageManager;
import com.quatalio.app.android.LookWorldSmallVideo.storage.StorageItem;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;
import com.quatalio.app.android.LookWorldSmallVideo.view.FileListView;
import com.quatalio.app.android.LookWorldSmallVideo.view.FileSelectListAdapter;
import com.quatalio.app.android.LookWorldSmallVideo.view.HeadOperationBarView;
import com.quatalio.app.android.LookWorldSmallVideo.view.NavigationView;

import java.util.ArrayList;

public class FileSelectedActivity extends AmigoActivity
		implements FileSelectListAdapter.OnCheckBoxClickListener,
        NavigationView.OnNavigationViewClickListener,
        HeadOperationBarView.OnHeadOperationClickListener,
        FileListView.OnListViewItemClickListener,
        FileListView.OnDataChangedListener {

	private static final String TAG = "FileManager_FileSelectedActivity";

	/**
	 * Read once in init(). Comparisons against it decide whether the list is refreshed at root
	 * level or scanned from a directory.
	 */
	private String ROOT_PATH;

    private Context mContext;
	protected HeadOperationBarView mHeadOperationBarView;
	private NavigationView mNavigationView;
	private FileListView mFileListView;

    /**
     * Must run first, because initNavigationView passes mContext and initData seeds the path stack
     * with ROOT_PATH.
     */
    private void init() {
        mContext = this;
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        Log.d(TAG, "init, ROOT_PATH: " + ROOT_PATH);
    }

    private void initData() {
        Log.d(TAG, "initData.");
        mNavigationView.initPathStack(ROOT_PATH);
        int mountedCount = DefaultStorageManager.getInstance().getStorageMountedCount();
        Log.d(TAG, "mountedCount: " + mountedCount);

        // Zero mounted storages ends the activity; the tab refresh at the end of this method still
        // runs. With exactly one storage, the stack becomes ROOT_PATH then that storage's path,
        // and its contents load at once, skipping the root level.
        if (mountedCount == 0) { // no storage mounted
            finish();
        } else if (mountedCount == 1) { // single storage: open it directly
            StorageItem item = DefaultStorageManager.getInstance().getMountedStorageList().get(0);
            String path = item.getPath();
            mNavigationView.goToChildDir(path);
            mFileListView.executeTask(path);
        } else {
            // normal scan
            mFileListView.initData();
        }
        mNavigationView.showNavigationPathTab();
    }

    private void initFileListView() {
        Log.d(TAG, "initFileListView.");
        mFileListView = new FileListView(this, this, this, this);
    }

    private void initHeadOperationBarView() {
        Log.d(TAG, "initHeadOperationBarView.");
        mHeadOperationBarView = new HeadOperationBarView(this, this);
    }

    private void initNavigationView() {
        Log.d(TAG, "initNavigationView.");
        mNavigationView = new NavigationView(mContext, this);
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

    /**
     * Back at the root cancels the activity. Otherwise it pops one level, and a null parent means
     * nothing is refreshed.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        if (mNavigationView.isRootPath()) {
            setResult(Activity.RESULT_CANCELED);
	        super.onBackPressed();
        } else {
            String parentPath = mNavigationView.goToParentDir();
            if (parentPath != null) {
                mNavigationView.showNavigationPathTab(parentPath);
                // The selection is cleared before reloading, so checked items from the left
                // directory don't linger in the head bar counts.
                unSelectAllItems();
                mFileListView.notifyDataSetChanged();
	            updateHeadOperationViews();

                if (parentPath.equals(ROOT_PATH)) {
                    mFileListView.updateData();
                    mNavigationView.pathStackInfo();
                } else {
                    mFileListView.executeTask(parentPath);
                }
            }
        }
    }

	public void onButtonCancelClick() {
		Log.d(TAG, "click btn cancel.");
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * The same ArrayList goes to Clipboard and, as a Serializable, into the result bundle under
	 * "dataList". Clipboard is set to null first so earlier contents are cleared before the new
	 * selection is stored.
	 */
	public void onButtonOkClick() {
        Statistics.onEvent(mContext, "内部加密");
		ArrayList<FileInfo> itemSelectedList = mFileListView.getSelectedList();
        Clipboard.getInstance().setContentsFileInfo(null);
        Clipboard.getInstance().setContentsFileInfo(itemSelectedList);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dataList", itemSelectedList);
		Log.d(TAG, "click btn ok." + (itemSelectedList != null ? itemSelectedList.size() : "itemSelectedList==null"));
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);

        finish();
	}

    public void onButtonSelectAllClick() {
        Log.d(TAG, "click btn btn select all.");

        // Toggles the selection. With 5 items and 5 selected it clears all; with 3 of 5 selected
        // it selects all 5. An empty list gives 0 == 0, so it clears.
        if (getSelectedItemsCount() == mFileListView.getItemsCount()) {
	        unSelectAllItems();
        } else {
	        selectAllItems();
        }
	    mFileListView.notifyDataSetChanged();
	    updateHeadOperationViews();
    }

    /**
     * Reloads whatever path NavigationView now reports as current, after dropping the selection.
     */
    public void onNavigationViewClick() {
        Log.d(TAG, "onNavigationViewClick.");

	    unSelectAllItems();
	    mFileListView.notifyDataSetChanged();
	    updateHeadOperationViews();

        {
            String path = mNavigationView.getCurrentPath();
            // ROOT_PATH is null-checked, so with no root known every path is scanned with
            // executeTask.
            if (ROOT_PATH != null && ROOT_PATH.equals(path)) {
		        mFileListView.updateData();
            } else {
                mFileListView.executeTask(path);
            }
        }

        mNavigationView.pathStackInfo();
    }

	public void onCheckBoxClick(int position) {
		Log.d(TAG, "onCheckBoxStateChanged, position: " + position);
		updateHeadOperationViews();
	}

    /**
     * Only directory taps navigate. Taps on files do nothing here, and selection changes arrive
     * through onCheckBoxClick instead.
     */
    @Override
    public void onListViewItemClick(int position) {
        FileInfo item = mFileListView.getItem(position);
        if (item.isDir) {
            // The path is pushed before executeTask, so the stack and the listed directory stay in
            // step.
            mNavigationView.goToChildDir(item.filePath);
            mNavigationView.showNavigationPathTab();
            unSelectAllItems();
            mFileListView.notifyDataSetChanged();
            updateHeadOperationViews();
            mFileListView.executeTask(item.filePath);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		// The layout is set before the helper views are built. The init calls must keep this
		// order, because initData uses both mNavigationView and mFileListView.
		setContentView(R.layout.activity_file_selected_layout);
        init();
        initHeadOperationBarView();
        initNavigationView();
        initFileListView();
        initData();
		// A final refresh makes the head bar reflect the starting selection.
		updateHeadOperationViews();  
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy.");
		super.onDestroy();
	}

	public void selectAllItems() {
        mFileListView.selectAllItems();
	}

	public void unSelectAllItems() {
        mFileListView.unSelectAllItems();
	}

	public void updateHeadOperationViews() {
		// Guarded because the field is null before initHeadOperationBarView and after release().
		if (mHeadOperationBarView != null) {
			mHeadOperationBarView.updateViews();
		}
	}

    @Override
    public void onDataChanged() {
        updateHeadOperationViews();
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
	protected void onStop() {
		Log.d(TAG, "onStop.");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume.");
		super.onResume();
	}

}
