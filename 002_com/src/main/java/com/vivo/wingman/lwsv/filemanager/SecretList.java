/*
 * Shows the contents of the secret directory tree in a list and lets the user enter folders, open
 * files, preview entries with force touch, and delete or decrypt selected entries. A stack of
 * paths holds the navigation state. The constructor seeds it with the root, entering a folder
 * pushes, going up pops, and each refresh lists the path on top. Refreshes run in
 * ExecuteUpdateAsyncTask, which lists the directory off the UI thread and then refills the shared
 * mSecretList in place, sorted folders-first by name, before notifying the adapter that reads the
 * same list object. Deletion asks for confirmation in a dialog, runs a FileTask, and refreshes
 * again when mRefreshHandler receives the completion message.
 */
package com.vivo.wingman.lwsv.filemanager;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.huawei.wingman.lwsv.data.ForcetouchSecretPreviewAsyncTask;
import com.oppo.wingman.lwsv.ad.utils.ImageUtil;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ReflectionUtils;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;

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

/**
 * Also acts as the item click listener that setupSecretListView registers on the adapter, so row
 * taps arrive through onItemClick and end in doItemClick.
 */
public class SecretList implements AdapterView.OnItemClickListener {
    private static final String TAG = "FileManager_SecretList";
    private AmigoListView mListView;
    private Context mContext;
    private FileIconHelper mFileIconHelper;
    private SecretListAdapter mSecretListAdapter;
    /**
     * Backing list handed by reference to SecretListAdapter. It is only changed in place (clear,
     * addAll, sort), so the adapter keeps seeing the same object. Positions from the list view and
     * the force-touch callbacks index straight into it.
     */
    private ArrayList<FileInfo> mSecretList = new ArrayList<FileInfo>();

    /**
     * Navigation stack of directory paths. The root is pushed in the constructor, and
     * goToParentDir refuses to pop while the root is on top, which keeps peek() from reaching an
     * empty stack.
     */
    private Stack<String> mPathStack = new Stack<String>();
    private static final String ROOT_PATH = SecretManager.SECRET_DIR;

    /**
     * Message what-code that mRefreshHandler treats as a finished delete, triggering a reload of
     * the current directory.
     */
    private static final int DELETE_COMPLETED_FLAG = 1;

    /**
     * The adapter must exist before setupSecretListView runs, because that method registers
     * listeners on it. Nothing is loaded here; init() must be called to show the first listing.
     */
    public SecretList(Bundle savedInstanceState, Context context, AmigoListView lv, FileIconHelper fileIcon) {
        mContext = context;
        mFileIconHelper = fileIcon;
        mSecretListAdapter = new SecretListAdapter(savedInstanceState, context, R.layout.secret_item,
                mSecretList, fileIcon, this);
        setupSecretListView(lv);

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
     * Registers both force-touch callbacks only when reflection finds setForceTouchPreviewCallback
     * on the list view class; otherwise nothing is registered. The adapter calls this again when
     * multi-choice mode ends.
     */
    public void setForcetouchListener() {        
        boolean exist = ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback");
        if (exist) {
            setupForceTouchPreviewListener();
            setupForceTouchMenuListener();
        }
    }
    
    /**
     * Removes both callbacks under the same reflection check. The adapter calls this when
     * multi-choice mode starts, so force touch stays off while rows are being selected.
     */
    public void cancelForcetouchListener() {        
        boolean exist = ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback");
        if (exist) {
            mListView.setForceTouchMenuCallback(null);
            mListView.setForceTouchPreviewCallback(null);
        }
    }

    private void setupForceTouchMenuListener() {
        mListView.setForceTouchMenuCallback(new AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback() {
            @Override
            public void onCreateMenu(int position, Menu menu) {
                Log.d(TAG, "onCreateMenu-position: " + position);

                // The position must lie within mSecretList or get throws. The menu is inflated
                // only for a non-null entry.
                FileInfo item = mSecretList.get(position);
                if (null == item) {
                    Log.d(TAG, "null == item");
                    return;
                }

                MenuInflater m = ((Activity)mContext).getMenuInflater();
                m.inflate(R.menu.menu_forcetouch_of_secret, menu);
            }

            @Override
            public void onPrepareMenu(int position, Menu menu) {
                Log.d(TAG, "onPrepareMenu-position: " + position);
                
            }
            
            @Override
            public void onForceTouchMenuItemClick(
                    int position,
                    MenuItem menuItem) {
                Log.d(TAG, "onForceTouchMenuItemClick-position: " + position);
                
                doForceTouchMenuItemClick(position, menuItem);
            }

            @Override
            public int onForceTouchMenuType(int position) {
                // Returns 1 for plain files and 2 for folders and images, as decided by
                // doForceTouchMenuType.
                Log.d(TAG, "onForceTouchMenuType-position: " + position);
                
                int type = doForceTouchMenuType(position);

                return type;
            }
            
        });
    }

    private void setupForceTouchPreviewListener() {
        mListView.setForceTouchPreviewCallback(new AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback() {

            @Override
            public View onCreatePreviewView(int position) {
                Log.d(TAG, "onCreatePreviewView-position: " + position);
                
                View view = null;
                // Builds a different preview for each kind of entry. Folders get a
                // secret_main_layout view handed to ForcetouchSecretPreviewAsyncTask, images get a
                // thumbnail, and any other file gets a list row bound like the real one.
                FileInfo item = mSecretList.get(position);
                if (null != item) {
                    if (item.isDir) {
                        Statistics.onEvent(mContext, "压感预览文件夹");
                        
                        view = LayoutInflater.from(mContext).inflate(R.layout.secret_main_layout, null, false);
                        ForcetouchSecretPreviewAsyncTask fastRemarkAsyncTask = new ForcetouchSecretPreviewAsyncTask(mContext, mFileIconHelper, view);
                        // The task takes its path as a varargs String array holding the single
                        // folder path.
                        String[] dirs = new String[1];
                        dirs[0] = item.filePath;
                        fastRemarkAsyncTask.execute(dirs);
                        
                    } else if (Util.isImage(item.filePath)) {
                        uploadYoujuData(item);
                        ImageView imageView = new ImageView(mContext);
                        String imagePath = item.filePath;
                        Bitmap bitmap = ImageUtil.getAThumbnail(imagePath);
                        imageView.setImageBitmap(bitmap);
                        
                        view = imageView;
                    
                    } else {
                        uploadYoujuData(item);

                        view = LayoutInflater.from(mContext).inflate(R.layout.secret_item, null, false);
                        // Reuses the adapter's row binding, so the preview shows the same name,
                        // date, size and icon as the row.
                        mSecretListAdapter.setItemDatas(position, view, item);
                    }
                } else {
                    Log.d(TAG, "null == item");
                }
                
                // A null view is still returned after logging; this happens only when the entry
                // itself is null.
                if (null == view) {
                    Log.e(TAG, "null == view");
                }
                
                return view;
            }

            @Override
            public void onClickPreviewView(int position) {
                Log.d(TAG, "setForceTouchPreviewCallback-onClickPreviewView");
                
                // Tapping the preview acts like tapping the row: folders are entered and files are
                // opened.
                doItemClick(position);
            }

        });
    }

    /**
     * Reports a preview statistics event whose only attribute is the file extension. It is used
     * for non-folder previews.
     */
    private void uploadYoujuData(FileInfo item) {
        Map<String, Object> youjuMap = new HashMap<String, Object>();
        youjuMap.put("文件扩展名", Util.getExtFromFilename(item.fileName));
        Statistics.onEvent(mContext, "压感预览文件", null, youjuMap);
    }
    
    public void onSecretListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onSecretListItemClick, position: " + position + ", id: " + id);
        
        doItemClick(position);
    }

    /**
     * Shared by row taps and preview taps. A folder is pushed onto the path stack and loaded; any
     * other entry is opened. Exceptions from navigating or opening are caught and logged, but the
     * list lookup before the try can still throw for a bad position.
     */
    private void doItemClick(int position) {
        FileInfo secretItem = mSecretList.get(position);
        String filePath = secretItem.filePath;
        Log.d(TAG, "filePath: " + filePath);

        try {
            if (secretItem.isDir == true) {
                goToChildDir(filePath);
            } else {
                viewFile(secretItem);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "exception." + e.getMessage(), e);
        }
    }

    private void viewFile(FileInfo secretItem) {
        // Compressed archives are not opened from the secret area, and a toast is shown instead.
        // Any other file goes to IntentBuilder.viewFile with its boolean argument set to true.
        if (CompressedUtility.isCompressedFile(secretItem.filePath)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.msg_secret_not_support));
        } else {
            IntentBuilder.viewFile(mContext, secretItem.filePath, true);
        }
    }
    
    private void showWarning() {
        ToastUtil.showToast(mContext, "file not exists.");
    }
    
    /**
     * Loads the listing for the current top of the path stack, which is the root right after
     * construction.
     */
    public void init() {
        update(mPathStack.peek());
    }

    private void update(String path) {
        // Each call starts a fresh task. When refreshes overlap, each one refills mSecretList as
        // it finishes, so the last to finish decides what is shown.
        new ExecuteUpdateAsyncTask().execute(path);
    }
    
    public long getCount() {
        return mSecretList.size();
    }

    public void show(boolean show) {
        mListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Turns adapter positions into FileInfo entries, passes them to EditUtility.delete, resets the
     * removed list, and then asks for confirmation before the real deletion. For example,
     * selection [0, 2] picks the first and third entries of the sorted list. If a lookup throws
     * partway, the entries gathered so far are still used. With no entries, no dialog is shown.
     */
    public void deleteSecretItemSelected(ArrayList<Integer> selectionItems) {
        Log.d(TAG, "delete secret item selected.");

        List<FileInfo> selectedFileList = new ArrayList<FileInfo>();

        try {
            // Get all the select file, and add into list to delete it
            for (int i = 0; i < selectionItems.size(); ++i) {
                FileInfo fileInfo = mSecretList.get(selectionItems.get(i));
                Log.d(TAG, "file path: " + fileInfo.filePath);
                selectedFileList.add(fileInfo);
            }

        } catch (Exception e) {
            Log.e(TAG, "delete file exceptin." + e);
        }
        
        EditUtility.delete(mContext, selectedFileList);
        
        clearRemovedFiles();

        if (selectedFileList.size() > 0) {
            doOperationDelete(selectedFileList);
        }
    }
    
    /**
     * Unselects each non-null entry in EditUtility's removed list and then empties that list. It
     * runs right after EditUtility.delete and again once the confirmed delete task has started.
     */
    private void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        
        ArrayList<FileInfo> files = EditUtility.getmRemovedList();
        if (files != null && files.size() > 0) {
            for (FileInfo f : files) {
                if (f == null) {
                    continue;
                }
                f.selected = false;
            }
            files.clear();
        }
    }

    private void doOperationDelete(List<FileInfo> selectedFileList) {
        Log.d(TAG, "doOperationDelete.");

        // Copied so the dialog callback keeps its own list of entries to delete.
        final ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>(selectedFileList);
        String ms = null;
        // Exactly one entry uses the singular confirmation text; any other count uses the plural
        // one.
        if (selectedFileList.size() == 1) {
            ms = mContext.getString(R.string.operation_delete_single_confirm_message);
        } else {
            ms = mContext.getString(R.string.operation_delete_confirm_message);
        }
        
        int theme = 0;
        Dialog dialog = new AmigoAlertDialog.Builder(mContext, theme).setMessage(ms)
                .setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d(TAG, "delete encrypt file, onclick confirm.");
                        // The current directory is set statically on FileTask before the task is
                        // built, and the task gets mRefreshHandler to report back through.
                        FileTask.setmCurrentDirPath(mPathStack.peek());
                        FileTask task = new FileTask(mContext, selectedFiles, 1);
                        task.setmHandler(mRefreshHandler);
                        task.execute();
                        
                        clearRemovedFiles();
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "delete encrypt file, onclick cancel.");
                        
                        // Cancelling still reloads the current directory.
                        update(mPathStack.peek());
                    }

                }).create();
        dialog.show();
    }

    /**
     * Created with no looper argument, so it is bound to the thread that constructs SecretList,
     * and update() runs on that thread.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_COMPLETED_FLAG:
                    LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                    
                    // After a finished delete, the directory on top of the path stack is listed
                    // again.
                    update(mPathStack.peek());
                    
                    if (msg.obj != null) {
                    }
                    break;
                default:
                    LogUtil.d(TAG, "DEFAULT_FLAG.");
                    break;
            }
        }
    };
    
    /**
     * Only one encrypt or decrypt run may happen at a time. If SecretManager reports one in
     * progress, a toast is shown and nothing else happens; otherwise the flag is set before any
     * work starts. The chosen entries go onto EditUtility's cut list, the last operation is set to
     * 2, and the hosting activity is finished, so mContext must be a SecretActivity.
     */
    public void decryptSecretItemSelected(ArrayList<Integer> selectionItems) {
        boolean isEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
        
        if(isEncryptOrDecryptState) {
            ToastUtil.showToast(mContext, "is in EncryptOrDecryptState.");
            return;
        }
        
        SecretManager.getInstance().setEncryptOrDecryptState(true);

        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        // Get all the selected files to decrypt
        for (int i = 0; i < selectionItems.size(); ++i) {
            FileInfo fileInfo = mSecretList.get(selectionItems.get(i));
            Log.d(TAG, "file path: " + fileInfo.filePath);
            list.add(fileInfo);
        }

        EditUtility.cut(mContext, list);
        EditUtility.setLastOperation(2);
        
        ((SecretActivity)mContext).finish();
    }
    
    public SecretListAdapter getArrayAdapter() {
        return mSecretListAdapter;
    }

    /* ----- sort ----- */

    abstract private class FileComparator implements Comparator<FileInfo> {
        /**
         * Folders always sort before files, and only entries of the same kind reach doCompare. A
         * folder compared with a file gives -1, so the folder comes first.
         */
        public int compare(FileInfo object1, FileInfo object2) {
            if (object1.isDir == object2.isDir) {
                return doCompare(object1, object2);
            } else {
                return object1.isDir ? -1 : 1;
            }
        }

        abstract protected int doCompare(FileInfo object1, FileInfo object2);
    }

    /**
     * Orders names with a Collator for the China locale, fetched on each comparison, so names
     * follow that locale's collation rules rather than raw char order.
     */
    private Comparator comparatorByName = new FileComparator() {
        @Override
        protected int doCompare(FileInfo object1, FileInfo object2) {
            Collator comparator = Collator.getInstance(Locale.CHINA);
            return comparator.compare(object1.fileName, object2.fileName);
        }
    };
    
    /**
     * True only when the path on top of the stack equals the secret root.
     */
    public boolean isRootPath() {
        boolean isRootPath = false;
        
        String topItem = mPathStack.peek();
        Log.d(TAG, "top item: " + topItem);
        
        if (ROOT_PATH.equals(topItem)) {
            isRootPath = true;
        }
        
        return isRootPath;
    }
    
    private void goToChildDir(String path) {
        mPathStack.push(path);

        update(path);
    }

    /**
     * Pops one level and reloads the new top. At the root nothing is popped and only an error is
     * logged.
     */
    public void goToParentDir() {
        if (!isRootPath()) {
            mPathStack.pop();
            String current = mPathStack.peek();
            Log.d(TAG, "current path: " + current);
            update(current);
            
        } else {
            Log.e(TAG, "is root path now.");
        }
    }
    
    /**
     * Lists one directory in the background and publishes the result on the UI thread.
     */
    private class ExecuteUpdateAsyncTask extends AsyncTask<String, Integer, ArrayList<FileInfo>> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ExecuteUpdateAsyncTask, onPreExecute.");
        }

        @Override
        protected ArrayList<FileInfo> doInBackground(String... parm1) {
            String filePath = parm1[0];

            Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);

            ArrayList<FileInfo> resultList = new ArrayList<FileInfo>();

            File file = new File(filePath);
            // listFiles returns null when the path cannot be listed as a directory. An empty list
            // is returned then, which clears the view and shows the empty state.
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                Log.e(TAG, "listFiles == null.");
                return resultList;
            }

            FileInfo lFileInfo = null;
            for (File child : listFiles) {
                // Each child is converted with the current show-dot-and-hidden setting.
                lFileInfo = Util.GetFileInfo(child, null, Settings.instance().getShowDotAndHiddenFiles());
                Log.d(TAG, "file info: " + lFileInfo.toString());
                resultList.add(lFileInfo);
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> resultList) {
            
            Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");

            if (resultList == null) {
                Log.e(TAG, "resultList == null;");
                return;
            }

            Log.d(TAG, "size: " + resultList.size());
            // Refilled in place instead of replaced, because the adapter holds this same list
            // object.
            mSecretList.clear();
            mSecretList.addAll(resultList);
            // Sorted before the adapter is notified, so the positions used by clicks match what is
            // displayed.
            Collections.sort(mSecretList, comparatorByName);
            
            // After the data change, the options menu is invalidated and the empty view toggled;
            // both casts require mContext to be a SecretActivity.
            mSecretListAdapter.notifyDataSetChanged();
            ((Activity)mContext).invalidateOptionsMenu();
            
            ((SecretActivity)mContext).showEmptyView(mSecretList.size() == 0);
        }
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Adapter item clicks are routed into the same handling as onSecretListItemClick.
        onSecretListItemClick(parent, view, position, id);
    }
    
    private void doForceTouchMenuItemClick(int position, MenuItem menuItem) {
        final ArrayList<Integer> selectionItems = new ArrayList<Integer>();
        selectionItems.add(position);
        
        int itemId = menuItem.getItemId();
    }
    
    /**
     * The default of 2 covers null entries, folders and files that Util.isImage recognizes; only
     * other files get 1. For example, a photo yields 2 and a text file yields 1.
     */
    private int doForceTouchMenuType(int position) {
        int type = 2;
        
        FileInfo item = mSecretList.get(position);
        if (null != item) {
            if (item.isDir) {
                type = 2;
            } else if (Util.isImage(item.filePath)) {
                type = 2;
            } else {
                type = 1;
            }
        }

        return type;
    }

} /* ----- end of class ----- */
