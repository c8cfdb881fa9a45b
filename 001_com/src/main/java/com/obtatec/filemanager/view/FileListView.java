/*
 * Shows a list of files and storage roots for a selection activity and keeps it in step with a
 * single shared FileInfo list. Storage roots are loaded straight into that list by initData or
 * updateData. A directory listing is loaded by executeTask, which reads the folder on a background
 * thread and then replaces the list on the UI thread. The adapter is built on the same list
 * instance, so every change is made in place and followed by notifyDataSetChanged. Selection state
 * is kept only in each FileInfo's selected flag, which the adapter toggles. Check box and item
 * clicks are passed on to the listeners given to the constructor.
 */
package com.obtatec.filemanager.view;

import amigoui.widget.AmigoListView;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.storage.StorageItem;
import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileSelectedActivity;
import com.obtatec.filemanager.FileSortHelper;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileListView implements FileSelectListAdapter.OnCheckBoxClickListener{
    private static final String TAG = "FileManager_FileListView";
    public interface OnListViewItemClickListener {
        public void onListViewItemClick(int position);
    }
    public interface OnDataChangedListener {
        public void onDataChanged();
    }
    private FileSelectedActivity                                   mActivity;
    private AmigoListView                                          mListViewFileList;
    private FileSelectListAdapter                                  mFileSelectListAdapter;
    private FileSelectListAdapter.OnCheckBoxClickListener          mCheckBoxClickListener;
    private OnListViewItemClickListener                            mListViewItemClickListener;
    private OnDataChangedListener                                  mDataChangedListener;
    private LinearLayout                                           mEmptyView;
    private LinearLayout                                           mLoadingView;
    /**
     * This is the same list instance handed to the adapter in initView, and every refresh clears
     * and refills it in place; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<FileInfo>                                         mData;
    /**
     * A single-thread executor runs the loads queued by executeTask one after another in the order
     * they were submitted, so after two quick calls for paths A then B, B's listing is the one
     * left in mData.
     */
    private Executor                                               mExecutor;

    public FileListView(FileSelectedActivity activity, FileSelectListAdapter.OnCheckBoxClickListener checkBoxListener, OnListViewItemClickListener itemClickListener, OnDataChangedListener dataChangedListener) {
        init(activity, checkBoxListener, itemClickListener, dataChangedListener);
        initView();
    }

    private void init(FileSelectedActivity activity, FileSelectListAdapter.OnCheckBoxClickListener checkBoxListener, OnListViewItemClickListener itemClickListener, OnDataChangedListener dataChangedListener) {
        mActivity = activity;
        mData = new ArrayList<>();
        mCheckBoxClickListener = checkBoxListener;
        mListViewItemClickListener = itemClickListener;
        mDataChangedListener = dataChangedListener;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The activity's content view must already contain empty_view, lv_file_list and loading_view,
     * because the constructor calls this and a missing view makes the following calls throw.
     */
    private void initView() {
        mEmptyView = (LinearLayout) mActivity.findViewById(R.id.empty_view);
        FileIconHelper fileIconHelper = new FileIconHelper();
        mFileSelectListAdapter = new FileSelectListAdapter(mActivity, mData, fileIconHelper, this);
        mListViewFileList = (AmigoListView) mActivity.findViewById(R.id.lv_file_list);

        mListViewFileList.setDividerPaddingStart((int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left));

        mListViewFileList.setAdapter(mFileSelectListAdapter);
        mListViewFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "click item position: " + position);
                // The item-click listener from the constructor is called without a null check, so
                // it must be non-null.
                mListViewItemClickListener.onListViewItemClick(position);
            }
        });

        mLoadingView = (LinearLayout) mActivity.findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCheckBoxClick(int position) {
        Log.d(TAG, "onCheckBoxStateChanged, position: " + position);
        mCheckBoxClickListener.onCheckBoxClick(position);
    }

    public void notifyDataSetChanged() {
        mFileSelectListAdapter.notifyDataSetChanged();
    }

    public void showEmptyView(boolean isShow) {
        mEmptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends one entry per mounted storage root, without clearing the list or notifying the
     * adapter, so it fits only the first fill of an empty list; a second call would list every
     * root twice.
     */
    public void initData() {
        List<StorageItem> listStorage = DefaultStorageManager.getInstance().getMountedStorageListOnSort();
        for (StorageItem item : listStorage) {
            mData.add(FileInfo.newInstance(item.getPath()));
        }
    }

    /**
     * Unlike initData, this clears the list first and then refreshes the adapter, so it can be
     * called repeatedly. It always hides the empty view.
     */
    public void updateData() {
        List<StorageItem> listStorage = DefaultStorageManager.getInstance().getMountedStorageListOnSort();
        synchronized (this) {
            mData.clear();
            for (StorageItem item : listStorage) {
                mData.add(FileInfo.newInstance(item.getPath()));
            }
        }
        notifyDataSetChanged();
        showEmptyView(false);
    }

    public int getItemsCount() {
        return mData.size();
    }

    /**
     * Reads through the adapter, which indexes the same mData, so a position outside 0..size-1
     * throws.
     */
    public FileInfo getItem(int position) {
        return (FileInfo) mFileSelectListAdapter.getItem(position);
    }

    public int getSelectedItemsCount() {
        int selectedCount = 0;
        for (FileInfo fileInfo : mData) {
            if (fileInfo.selected) selectedCount++;
        }
        return selectedCount;
    }

    /**
     * Only the model flags change here; the caller must call notifyDataSetChanged to redraw the
     * check boxes.
     */
    public void selectAllItems() {
        for (FileInfo fileInfo : mData) {
            if (!fileInfo.selected) {
                fileInfo.selected = true;
            }
        }
    }

    public void unSelectAllItems() {
        for (FileInfo fileInfo : mData) {
            fileInfo.selected = false;
        }
    }

    public void executeTask(String filePath) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new DataLoadAsyncTask().executeOnExecutor(mExecutor, filePath);
    }

    public ArrayList<FileInfo> getSelectedList() {
        ArrayList<FileInfo> itemSelectedList = new ArrayList<>();
        for (FileInfo fileInfo : mData) {
            if (fileInfo.selected) itemSelectedList.add(fileInfo);
        }
        return itemSelectedList;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on
     * mExecutor's thread; the only shared state is mData, and it is touched only in onPostExecute.
     */
    class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute.");
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FileInfo> doInBackground(String... params) {
            String filePath = params[0];
            Log.d(TAG, "doInBackground, filePath: " + filePath);
            List<FileInfo> fileInfoList = new ArrayList<>();
            // A null or empty path yields an empty list, which onPostExecute turns into a visible
            // empty view.
            if (TextUtils.isEmpty(filePath)) {
                return fileInfoList;
            }
            File file = new File(filePath);
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is handled like an empty folder.
            File[] files = file.listFiles();
            if (files == null) {
                return fileInfoList;
            }
            for (File f : files) {
                String fileName = f.getAbsolutePath();
                // Keeps only the entries that both Util checks accept. listFiles gives no fixed
                // order, so the result is sorted later on the UI thread.
                if (Util.isNormalFile(fileName) && Util.shouldShowFile(fileName)) {
                    FileInfo fileInfo = FileInfo.newInstance(fileName);
                    fileInfoList.add(fileInfo);
                }
            }
            return fileInfoList;
        }

        @Override
        protected void onPostExecute(List<FileInfo> result) {
            Log.d(TAG, "onPostExecute, file list size: " + result.size());
            mLoadingView.setVisibility(View.GONE);
            synchronized (this) {
                mData.clear();
                mData.addAll(result);
            }
            // The sort is applied to mData after the copy, so the adapter always sees the
            // FileSortHelper order rather than the raw listFiles order.
            Collections.sort(mData, new FileSortHelper().getComparator());
            notifyDataSetChanged();
            // For example, a folder whose entries are all filtered out gives a size of 0, so the
            // empty view is shown over the cleared list.
            showEmptyView(result.size() == 0);
            if (mDataChangedListener != null) {
                mDataChangedListener.onDataChanged();
            }
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled.");
        }
    }
}
