/*
 * Shows the contents of the secret directory as a list. The user can walk into subfolders, open
 * files, preview entries by force touch, and delete or decrypt selected entries. A stack of paths
 * holds the folder on screen: the constructor pushes the root, goToChildDir pushes and
 * goToParentDir pops. Every refresh goes through update, which lists the top folder on a
 * background task and then replaces the shared mSecretList, sorts it and notifies the adapter.
 * Force-touch callbacks are installed only when the list view has the preview-callback method, and
 * they are removed while the adapter's multi-choice action mode is open. Callers must call init
 * after construction to load the first listing.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoAlertDialog;
import amigoui.forcetouch.AmigoForceTouchListView;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quatalio.app.android.timelyInfo.data.ForcetouchSecretPreviewAsyncTask;
import com.quatalio.app.android.timelyInfo.utils.ImageUtil;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ReflectionUtils;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class SecretList implements AdapterView.OnItemClickListener {

    private static final String TAG = "FileManager_SecretList";
    /**
     * Bottom of the path stack. isRootPath compares the top against it with equals, so backward
     * navigation stops here.
     */
    private static final String ROOT_PATH = SecretManager.SECRET_DIR;

    /**
     * Message code that mRefreshHandler treats as a finished delete; it answers by reloading the
     * current folder.
     */
    private static final int DELETE_COMPLETED_FLAG = 1;
    
    private Context mContext;
    /**
     * Backing list shared by reference with the adapter. Positions from taps, menus and selections
     * index into it, and only onPostExecute changes it, by clearing and refilling it on the main
     * thread.
     */
    private ArrayList<FileInfo> mSecretList = new ArrayList<FileInfo>();
    private SecretListAdapter mSecretListAdapter;
    /**
     * Folder history whose top is the folder on screen. goToParentDir never pops while the top
     * equals ROOT_PATH, so the root stays at the bottom.
     */
    private Stack<String> mPathStack = new Stack<String>();
    private FileIconHelper mFileIconHelper;
    
    private AmigoListView mListView;

    /**
     * Builds the adapter over mSecretList so both see the same data, wires the list view and
     * pushes the root path. Nothing is listed until init is called.
     */
    public SecretList(Bundle savedInstanceState, Context context, AmigoListView listView,
            FileIconHelper fileIcon) {
        mContext = context;
        mFileIconHelper = fileIcon;
        mSecretListAdapter = new SecretListAdapter(savedInstanceState, context,
                R.layout.secret_item, mSecretList, mFileIconHelper, this);
        setupSecretListView(listView);
        mPathStack.push(ROOT_PATH);
    }

    private void setupSecretListView(AmigoListView listView) {
        LogUtil.d(TAG, "setupSecretListView.");
        mListView = listView;
        mSecretListAdapter.setOnItemClickListener(this);
        mSecretListAdapter.setAdapterView(mListView);
        mListView.setLongClickable(true);
        setForcetouchListener();
    }

    /**
     * Installs the preview and menu callbacks only when reflection finds
     * setForceTouchPreviewCallback on AmigoListView. The adapter calls this again when its action
     * mode ends.
     */
    public void setForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            setupForceTouchPreviewListener();
            setupForceTouchMenuListener();
        }
    }
    
    /**
     * Clears both callbacks behind the same reflection check. The adapter calls this when
     * multi-choice mode starts.
     */
    public void cancelForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mListView.setForceTouchMenuCallback(null);
            mListView.setForceTouchPreviewCallback(null);
        }
    }

    private void setupForceTouchPreviewListener() {
        mListView.setForceTouchPreviewCallback(new AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback() {

            @Override
            public void onClickPreviewView(int position) {
                Log.d(TAG, "setForceTouchPreviewCallback-onClickPreviewView");
                doItemClick(position);
            }

            // Builds the peek view by entry kind. A folder gets the secret main layout, filled
            // asynchronously by ForcetouchSecretPreviewAsyncTask from the folder path. An image
            // gets an ImageView with a thumbnail. Any other file gets a row view bound by the
            // adapter's setItemDatas. If no view was built, null is returned and only logged.
            @Override
            public View onCreatePreviewView(int position) {
                Log.d(TAG, "onCreatePreviewView-position: " + position);
                View view = null;
                FileInfo item = mSecretList.get(position);
                if (null != item) {
                    
                    if (item.isDir) {
                        Statistics.onEvent(mContext, "压感预览文件夹");
                        view = LayoutInflater.from(mContext).inflate(
                                R.layout.secret_main_layout, null, false);
                        ForcetouchSecretPreviewAsyncTask task = new ForcetouchSecretPreviewAsyncTask(mContext, mFileIconHelper, view);
                        task.execute(item.filePath);
                    } else {
                        if (Util.isImage(item.filePath)) {
                            
                            // Image and non-image file previews both record a statistics event
                            // carrying the file extension.
                            uploadYoujuData(item);
                            ImageView imageView = new ImageView(mContext);
                            view = imageView;
                            Bitmap bitmap = ImageUtil.getAThumbnail(item.filePath);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            
                            uploadYoujuData(item);
                            view = LayoutInflater.from(mContext).inflate(R.layout.secret_item,
                                    null, false);
                            mSecretListAdapter.setItemDatas(position, view, item);
                        }
                    }
                    
                } else {
                    Log.d(TAG, "null == item");
                }
                if (null == view) {
                    Log.e(TAG, "null == view");
                }

                return view;
            }

        });
    }

    /**
     * Sends a preview statistics event whose single attribute is the extension taken from the file
     * name.
     */
    private void uploadYoujuData(FileInfo item) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("文件扩展名", Util.getExtFromFilename(item.fileName));
        Statistics.onEvent(mContext, "压感预览文件", null, map);
    }

    

    private void setupForceTouchMenuListener() {
        mListView.setForceTouchMenuCallback(new AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback() {

            // Inflates the secret force-touch menu unless the entry at this position is null.
            @Override
            public void onCreateMenu(int position, Menu menu) {
                Log.d(TAG, "onCreateMenu-position: " + position);
                FileInfo item = mSecretList.get(position);
                if (null == item) {
                    Log.d(TAG, "null == item");
                    return;
                }
                ((Activity) mContext).getMenuInflater().inflate(R.menu.menu_forcetouch_of_secret, menu);
            }

            @Override
            public void onForceTouchMenuItemClick(int position, MenuItem menuItem) {
                Log.d(TAG, "onForceTouchMenuItemClick-position: " + position);
                doForceTouchMenuItemClick(position, menuItem);
            }

            @Override
            public int onForceTouchMenuType(int position) {
                Log.d(TAG, "onForceTouchMenuType-position: " + position);
                return doForceTouchMenuType(position);
            }

            @Override
            public void onPrepareMenu(int position, Menu menu) {
                Log.d(TAG, "onPrepareMenu-position: " + position);
            }
        });
    }

    // Plain files get menu type 1; folders, images and missing items get type 2.
    private int doForceTouchMenuType(int position) {
        FileInfo item = mSecretList.get(position);
        if (null != item) {
            if(item.isDir || Util.isImage(item.filePath)) {
                return 2;
            } else {
                return 1;
            }
        }
        return 2;
    }

    private void doForceTouchMenuItemClick(int position, MenuItem menuItem) {
        List<Integer> operationList = new ArrayList<Integer>();
        operationList.add(position);

        menuItem.getItemId();
    }

    /**
     * Folders are pushed on the path stack and reloaded; files go to viewFile. The list lookup
     * sits before the try, so only errors raised while opening are caught and logged.
     */
    private void doItemClick(int position) {
        FileInfo item = mSecretList.get(position);
        String filePath = item.filePath;
        Log.d(TAG, "filePath: " + filePath);
        try {
            if (item.isDir) {
                goToChildDir(filePath);
            } else {
                viewFile(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception." + e.getMessage(), e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onSecretListItemClick(parent, view, position, id);
    }

    /**
     * Public entry for list taps; onItemClick, which the adapter is given as its click listener,
     * forwards here.
     */
    public void onSecretListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onSecretListItemClick, position: " + position + ", id: " + id);
        doItemClick(position);
    }

    /**
     * Compressed files get a not-supported toast instead of being opened. Other files go to
     * IntentBuilder.viewFile with the flag set to true.
     */
    private void viewFile(FileInfo item) {
        if (CompressedUtility.isCompressedFile(item.filePath)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.msg_secret_not_support));
        } else {
            IntentBuilder.viewFile(mContext, item.filePath, true);
        }
    }

    /**
     * Pushing before update keeps the stack top equal to the folder being loaded. Later refreshes
     * and the delete task read that top.
     */
    private void goToChildDir(String filePath) {
        mPathStack.push(filePath);
        update(filePath);
    }

    /**
     * Lists one folder off the main thread, then swaps the result into mSecretList on the main
     * thread, so the background thread never touches the adapter's data.
     */
    private class ExecuteUpdateAsyncTask extends AsyncTask<String, Integer, ArrayList<FileInfo>> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ExecuteUpdateAsyncTask, onPreExecute.");
        }

        @Override
        protected ArrayList<FileInfo> doInBackground(String... params) {
            String filePath = params[0];
            Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);
            ArrayList<FileInfo> resultList = new ArrayList<FileInfo>();
            File f = new File(filePath);
            // listFiles returns null when the path cannot be listed as a directory. An empty
            // result is returned instead, so the list is cleared and the empty view shown.
            File[] files = f.listFiles();
            if (files == null) {
                Log.e(TAG, "listFiles == null.");
                return resultList;
            }
            for (File file : files) {
                // Each entry becomes a FileInfo built by Util.GetFileInfo with the current
                // show-hidden-files setting.
                FileInfo lFileInfo = Util.GetFileInfo(file, null, Settings.instance()
                        .getShowDotAndHiddenFiles());
                Log.d(TAG, "file info: " + lFileInfo.toString());
                resultList.add(lFileInfo);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> result) {
            Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");
            if (null == result) {
                Log.e(TAG, "resultList == null;");
                return;
            }
            Log.d(TAG, "size: " + result.size());
            mSecretList.clear();
            mSecretList.addAll(result);
            // Folders come first, then names in Chinese-locale collation order. For example, file
            // a, folder b, folder c becomes b, c, a.
            Collections.sort(mSecretList, comparatorByName);
            // Notifies the adapter, rebuilds the options menu and tells SecretActivity whether to
            // show its empty view, so mContext must be a SecretActivity.
            mSecretListAdapter.notifyDataSetChanged();
            ((Activity) mContext).invalidateOptionsMenu();
            ((SecretActivity) mContext).showEmptyView(mSecretList.size() == 0);
        }

    };

    private void update(String filePath) {
        new ExecuteUpdateAsyncTask().execute(filePath);
    }

    public SecretListAdapter getArrayAdapter() {
        return mSecretListAdapter;
    }

    public long getCount() {
        return mSecretList.size();
    }

    /**
     * True when the stack top equals ROOT_PATH. Right after init, with only the root pushed, this
     * is true and goToParentDir does nothing.
     */
    public boolean isRootPath() {
        String currentPath = mPathStack.peek();
        Log.d(TAG, "top item: " + currentPath);
        return ROOT_PATH.equals(currentPath);
    }

    /**
     * Pops one level and reloads the new top. At the root it only logs an error, which keeps the
     * root on the stack.
     */
    public void goToParentDir() {
        if (isRootPath()) {
            Log.e(TAG, "is root path now.");
        } else {
            mPathStack.pop();
            String currentPath = mPathStack.peek();
            Log.d(TAG, "current path: " + currentPath);
            update(currentPath);
        }

    }

    /**
     * Loads the folder on top of the stack. Call it after construction, because the constructor
     * only pushes the path.
     */
    public void init() {
        String currentPath = mPathStack.peek();
        update(currentPath);
    }

    public void show(boolean visibility) {
        mListView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts folders before files regardless of name, and leaves ties within the same kind to
     * doCompare.
     */
    private abstract class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo object1, FileInfo object2) {
            if (object1.isDir == object2.isDir) {
                return doCompare(object1, object2);
            }

            return object1.isDir ? -1 : 1;
        }

        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }

    private Comparator comparatorByName = new FileComparator() {
        @Override
        protected int doCompare(FileInfo object1, FileInfo object2) {
            // Compares names with a Chinese-locale Collator, fetched anew for each comparison.
            return Collator.getInstance(Locale.CHINA).compare(object1.fileName, object2.fileName);
        }
    };
    
    /**
     * Collects the entries at the given positions, passes them to EditUtility.delete and clears
     * the flags of the removed list. If any were collected, it then asks for confirmation. An
     * exception while collecting stops the loop but keeps the entries gathered so far.
     */
    public void deleteSecretItemSelected(ArrayList<Integer> positions) {
        Log.d(TAG, "delete secret item selected.");

        List<FileInfo> deleteList = new ArrayList<FileInfo>();
        try {
            for (int i = 0; i < positions.size(); i++) {
                FileInfo item = mSecretList.get(positions.get(i));
                Log.d(TAG, "file path: " + item.filePath);
                deleteList.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "delete file exceptin." + e);
        }
        
        EditUtility.delete(mContext, deleteList);
        clearRemovedFiles();
        if (deleteList.size() > 0) {
            doOperationDelete(deleteList);
        }
    }
    
    /**
     * Shows a toast and returns while SecretManager already reports an encrypt or decrypt in
     * progress. Otherwise it sets that state, places the chosen entries in EditUtility's cut list
     * with last operation 2, and finishes SecretActivity.
     */
    public void decryptSecretItemSelected(ArrayList<Integer> positions) { 
        boolean isEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
        if (isEncryptOrDecryptState) {
            ToastUtil.showToast(mContext, "is in EncryptOrDecryptState.");
            return;
        }

        SecretManager.getInstance().setEncryptOrDecryptState(true);
        ArrayList<FileInfo> copyList = new ArrayList<FileInfo>();
        for (int i = 0; i < positions.size(); i++) {
            FileInfo item = mSecretList.get(positions.get(i));
            Log.d(TAG, "file path: " + item.filePath);
            copyList.add(item);
        }
        EditUtility.cut(mContext, copyList);
        EditUtility.setLastOperation(2);
        ((SecretActivity) mContext).finish();
    }
    
    private void doOperationDelete(final List<FileInfo> selectedFileList) {
        Log.d(TAG, "doOperationDelete.");
        // The copy gives the dialog a fixed snapshot to act on. The single-item message is used
        // when exactly one file is chosen.
        final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>(selectedFileList);
        final String message = selectedFileList.size() == 1 ? mContext.getString(R.string.operation_delete_single_confirm_message) : mContext
                .getString(R.string.operation_delete_confirm_message);

        Dialog dlg = new AmigoAlertDialog.Builder(mContext, 0)
                .setMessage(message)
                .setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "delete encrypt file, onclick confirm.");
                        // On confirm, sets FileTask's static current directory to the stack top,
                        // starts a FileTask with code 1 that reports to mRefreshHandler, then
                        // clears the removed-file flags.
                        FileTask.setmCurrentDirPath(mPathStack.peek());
                        FileTask task = new FileTask(mContext, selectedFiles, 1);
                        task.setmHandler(mRefreshHandler);
                        task.execute();
                        clearRemovedFiles();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "delete encrypt file, onclick cancel.");
                        // On cancel, reloads the current folder so the list matches the files on
                        // disk.
                        update(mPathStack.peek());
                    }
                }).create();

        dlg.show();
    }

    /**
     * Bound to the Looper of the thread that builds SecretList. When FileTask sends
     * DELETE_COMPLETED_FLAG it reloads the current folder; other codes are only logged.
     */
    private Handler mRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                    update(mPathStack.peek()); // 刷新
                    Object nodeList = msg.obj;
                    break;
                default:
                    LogUtil.d(TAG, "DEFAULT_FLAG.");
                    break;
            }
        }
    };
    
    
    /**
     * Sets selected to false on every non-null entry of EditUtility's removed list and empties
     * that list, so those entries are not carried into later operations.
     */
    private void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        ArrayList<FileInfo> removedList = EditUtility.getmRemovedList();
        if (null != removedList && removedList.size() > 0) {
            for (FileInfo fileInfo : removedList) {
                if (null == fileInfo) {
                    continue;
                }
                fileInfo.selected = false;
            }
            removedList.clear();
        }
    }
    
    private void showWarning() {
        ToastUtil.showToast(mContext, "file not exists.");
    }
}
