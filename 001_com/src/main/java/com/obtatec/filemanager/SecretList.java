/*
 * Shows the contents of the secret directory as a list, lets the user step into subfolders and
 * back out, and runs delete and decrypt on chosen entries. mPathStack holds the folder being shown
 * on top, with the secret root always at the bottom. Each move pushes or pops a path and then
 * calls update. update starts an ExecuteUpdateAsyncTask that lists the folder off the main thread,
 * then refills the shared mSecretList, sorts it and notifies the adapter. Positions coming from
 * taps, force-touch callbacks and the adapter's multi-choice mode all index into that last loaded
 * list. A delete goes through a confirm dialog and a FileTask, and the FileTask reports back
 * through mRefreshHandler, which reloads the current folder.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoAlertDialog;
import amigoui.forcetouch.AmigoForceTouchListView;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.obtatec.filemanager.data.ForcetouchSecretPreviewAsyncTask;
import com.obtatec.filemanager.utils.ImageUtil;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ReflectionUtils;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;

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
    /**
     * Message code that mRefreshHandler takes as a finished delete and answers by reloading the
     * folder on top of mPathStack.
     */
    private static final int DELETE_COMPLETED_FLAG = 1;
    /**
     * Bottom entry of mPathStack; isRootPath compares the top against it, and goToParentDir will
     * not pop past it.
     */
    private static final String ROOT_PATH = SecretManager.SECRET_DIR;
    private static final String TAG = "FileManager_SecretList";

    private Context mContext;
    private AmigoListView mListView;
    /**
     * The same list object is handed to SecretListAdapter in the constructor, so it is cleared and
     * refilled in place; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<FileInfo> mSecretList = new ArrayList<FileInfo>();
    private SecretListAdapter mSecretListAdapter;
    /**
     * The top is the folder on screen; the entries beneath it are the folders to return to,
     * innermost first.
     */
    private Stack<String> mPathStack = new Stack<String>();  // path stack
    private FileIconHelper mFileIconHelper;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * reload it triggers starts on that thread.
     */
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case DELETE_COMPLETED_FLAG:
                LogUtil.d(TAG, "DELETE_COMPLETED_FLAG.");
                // refresh SecretList
                update(mPathStack.peek());
                Object filePath = msg.obj;
                break;

            default:
                LogUtil.d(TAG, "DEFAULT_FLAG.");
                break;
            }
        }
    };

    /**
     * Within each group of folders or files, names are ordered by a collator for Locale.CHINA, so
     * the order follows that locale's collation rules rather than raw character codes.
     */
    private Comparator comparatorByName = new FileComparator() {
        @Override
        public int doCompare(FileInfo lhs, FileInfo rhs) {
            return Collator.getInstance(Locale.CHINA).compare(lhs.fileName, rhs.fileName);
        }
    };

    /**
     * Places folders before files, and only calls doCompare when both entries are the same kind;
     * for example, a folder named "z" against a file named "a" gives -1, so the folder is listed
     * first.
     */
    private abstract class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            if (lhs.isDir == rhs.isDir) {
                return doCompare(lhs, rhs);
            } else {
                return lhs.isDir ? -1 : 1;
            }
        }

        protected abstract int doCompare(FileInfo lhs, FileInfo rhs);
    }

    /**
     * Lists one folder's entries on a background thread and publishes them into mSecretList on the
     * main thread.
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

            ArrayList<FileInfo> arrayList = new ArrayList<FileInfo>();
            // listFiles gives null when the path is not a readable directory; an empty list is
            // returned then, and onPostExecute shows it as an empty folder.
            File[] fileArray = new File(filePath).listFiles();
            if (null == fileArray) {
                Log.e(TAG, "listFiles == null.");
                return arrayList;
            }

            for (File file : fileArray) {
                // Each entry becomes a FileInfo built with the current show-dot-and-hidden setting
                // passed along.
                FileInfo fileInfo = Util.GetFileInfo(file, null, Settings.instance()
                        .getShowDotAndHiddenFiles());
                Log.d(TAG, "file info: " + fileInfo.toString());
                arrayList.add(fileInfo);
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> resultList) {
            Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");
            if (null == resultList) {
                Log.e(TAG, "resultList == null;");
                return;
            }

            Log.d(TAG, "size: " + resultList.size());
            // The list is refilled and sorted before notifyDataSetChanged, so the adapter only
            // draws the sorted result. The casts below require mContext to be a SecretActivity.
            // The options menu is rebuilt, and the empty view is shown when the folder has no
            // entries.
            mSecretList.clear();
            mSecretList.addAll(resultList);
            Collections.sort(mSecretList, comparatorByName);
            mSecretListAdapter.notifyDataSetChanged();
            ((Activity)mContext).invalidateOptionsMenu();

            ((SecretActivity) mContext).showEmptyView(mSecretList.size() == 0);
        }
    }

    /**
     * Builds the adapter over mSecretList and wires the list view, but loads nothing; init must be
     * called to show the root folder pushed here.
     */
    public SecretList(Bundle savedInstanceState, Context context,
            AmigoListView listView, FileIconHelper fileIconHelper) {
        this.mContext = context;
        this.mFileIconHelper = fileIconHelper;
        mSecretListAdapter = new SecretListAdapter(savedInstanceState,
                context, R.layout.secret_item, mSecretList, fileIconHelper, this);
        setupSecretListView(listView);

        // default is secret dir.
        mPathStack.push(ROOT_PATH);
    }

    /**
     * Unmarks every non-null FileInfo in EditUtility's removed list and then empties that list; a
     * null or empty list is left untouched.
     */
    private void clearRemovedFiles() {
        LogUtil.d(TAG, "clearRemovedFiles.");
        ArrayList<FileInfo> removedList = EditUtility.getmRemovedList();
        if (null != removedList && 0 < removedList.size()) {
            for (FileInfo fileInfo : removedList) {
                if (null == fileInfo) {
                    continue;
                }
                fileInfo.selected = false;
            }
            removedList.clear();
        }
    }

    private void doForceTouchMenuItemClick(int position, MenuItem menuItem) {
        List<Integer> selectedIndexList = new ArrayList<Integer>();
        selectedIndexList.add(position);
        menuItem.getItemId();
    }

    /**
     * The position comes straight from the force-touch callback, so it must lie inside the current
     * mSecretList.
     */
    private int doForceTouchMenuType(int position) {
        FileInfo item = mSecretList.get(position);
        // plain files get menu type 1, folders, images and missing items type 2
        if (item != null && !item.isDir && !Util.isImage(item.filePath)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Folders open in place by pushing onto mPathStack, and any other entry goes to viewFile. An
     * exception is logged and swallowed, so a failed open leaves the list as it was.
     */
    private void doItemClick(int position) {
        FileInfo fileInfo = mSecretList.get(position);
        String e_file_path = fileInfo.filePath;
        Log.d(TAG, "filePath: " + e_file_path);
        try {
            if (fileInfo.isDir) {
                goToChildDir(e_file_path);
            } else {
                viewFile(fileInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception." + e.getMessage(), e);
        }
    }

    /**
     * The files are copied into a list of the dialog's own, so later changes to the caller's list
     * do not change what is deleted. Exactly one file picks the singular message; two or more pick
     * the plural one.
     */
    private void doOperationDelete(final List<FileInfo> selectedFiles) {
        Log.d(TAG, "doOperationDelete.");
        final ArrayList<FileInfo> selectedFileList = new ArrayList<FileInfo>(
                selectedFiles);
        int resId = (selectedFileList.size() == 1) ? R.string.operation_delete_single_confirm_message
                : R.string.operation_delete_confirm_message;

        String deleteMsg = mContext.getString(resId);

        Dialog dialog;
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext, 0);

        dialog = builder.setMessage(deleteMsg).setTitle(R.string.operation_delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "delete encrypt file, onclick confirm.");
                        // The folder on top of the stack is handed to FileTask before the task
                        // runs, and mRefreshHandler is attached so the task's completion message
                        // can reload the list.
                        FileTask.setmCurrentDirPath(mPathStack.peek());
                        FileTask task = new FileTask(mContext,
                                selectedFileList,
                                EditUtility.DELETE);
                        task.setmHandler(mRefreshHandler);
                        task.execute();
                        clearRemovedFiles();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "delete encrypt file, onclick cancel.");
                        // Cancel also reloads the current folder, so the list is redrawn from disk
                        // even though nothing was deleted.
                        update(mPathStack.peek());
                    }
                }).create();

        dialog.show();
    }

    /**
     * The path is pushed before loading starts, so isRootPath and a delete see the new folder as
     * current even while its listing is still loading.
     */
    private void goToChildDir(String childPath) {
        mPathStack.push(childPath);
        update(childPath);
    }

    /**
     * The adapter is given the list view, and item taps are routed back to onItemClick here.
     */
    private void setupSecretListView(AmigoListView listView) {
        LogUtil.d(TAG, "setupSecretListView.");
        this.mListView = listView;
        mSecretListAdapter.setOnItemClickListener(this);
        mSecretListAdapter.setAdapterView(mListView);
        mListView.setLongClickable(true);

        setForcetouchListener();
    }

    private void setupForceTouchMenuListener() {
        // Positions in these callbacks index mSecretList. Every non-null entry gets the same
        // secret force-touch menu.
        mListView.setForceTouchMenuCallback(new AmigoForceTouchListView.AmigoListViewForceTouchMenuCallback(){

            @Override
            public void onCreateMenu(int position, Menu menu) {
                Log.d(TAG, "onCreateMenu-position: " + position);
                FileInfo item = mSecretList.get(position);
                if (null == item) {
                    Log.d(TAG, "null == item");
                    return;
                }

                MenuInflater inflater = ((Activity) mContext).getMenuInflater();
                inflater.inflate(R.menu.menu_forcetouch_of_secret, menu);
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

    /**
     * Folders are previewed with a secret_main_layout that ForcetouchSecretPreviewAsyncTask fills
     * in the background. Images are previewed as a thumbnail in an ImageView. Other files get a
     * secret_item row filled by the adapter's setItemDatas. Tapping the preview acts like a normal
     * tap on the row.
     */
    private void setupForceTouchPreviewListener() {
        mListView.setForceTouchPreviewCallback(
                new AmigoForceTouchListView.AmigoListViewForceTouchPreviewCallback(){
            @Override
            public View onCreatePreviewView(int position) {
                Log.d(TAG, "onCreatePreviewView-position: " + position);
                View view = null;
                FileInfo item = mSecretList.get(position);

                if (null == item) {
                    Log.d(TAG, "null == item");
                    Log.e(TAG, "null == view");
                    return null;
                }

                if (item.isDir) {
                    Statistics.onEvent(mContext, "\u538b\u611f\u9884\u89c8\u6587\u4ef6\u5939");
                    LayoutInflater viewinflate = LayoutInflater.from(mContext);
                    view = viewinflate.inflate(
                            R.layout.secret_main_layout,
                            null,
                            false);

                    new ForcetouchSecretPreviewAsyncTask(mContext, mFileIconHelper, view).
                        execute(item.filePath);
                } else {
                    if (Util.isImage(item.filePath)) {
                        // Records a statistics event carrying the file's extension before the
                        // preview is built.
                        uploadYoujuData(item);

                        ImageView imageView = new ImageView(mContext);
                        view = imageView;
                        imageView.setImageBitmap(ImageUtil.getAThumbnail(item.filePath));
                    } else {
                        uploadYoujuData(item);

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        view = inflater.inflate(
                                R.layout.secret_item,
                                null,
                                false);
                        mSecretListAdapter.setItemDatas(position, view, item);
                    }
                }

                if (null == view) {
                    Log.e(TAG, "null == view");
                }

                return view;
            }

            @Override
            public void onClickPreviewView(int position) {
                Log.d(TAG, "setForceTouchPreviewCallback-onClickPreviewView");
                doItemClick(position);
            }
        });
    }

    private void showWarning() {
        ToastUtil.showToast(mContext, "file not exists.");
    }

    /**
     * Starts a fresh ExecuteUpdateAsyncTask for the given folder; mSecretList only changes when
     * that task's onPostExecute runs.
     */
    private void update(String filePath) {
        ExecuteUpdateAsyncTask update = new ExecuteUpdateAsyncTask();
        update.execute(filePath);
    }

    /**
     * The event map holds a single entry whose value is the extension taken from the file name.
     */
    private void uploadYoujuData(FileInfo fileInfo) {
        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put("\u6587\u4ef6\u6269\u5c55\u540d",
                Util.getExtFromFilename(fileInfo.fileName));
        Statistics.onEvent(mContext, "\u538b\u611f\u9884\u89c8\u6587\u4ef6", null, eventMap);
    }

    /**
     * Compressed files are refused with a toast; any other file is opened through
     * IntentBuilder.viewFile.
     */
    private void viewFile(FileInfo fileInfo) {
        // compressed files are not supported here
        if (CompressedUtility.isCompressedFile(fileInfo.filePath)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.msg_secret_not_support));
            return;
        }
        IntentBuilder.viewFile(mContext, fileInfo.filePath, true);
    }

    /**
     * Uses the same reflection check as setForcetouchListener, so list views without the
     * force-touch API are not touched; the adapter calls this when its action mode starts.
     */
    public void cancelForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            mListView.setForceTouchMenuCallback(null);
            mListView.setForceTouchPreviewCallback(null);
        }
    }

    /**
     * SecretManager's encrypt-or-decrypt flag lets only one such operation run: if the flag is
     * set, the user gets a toast. Otherwise the flag is set, the entries at the given indices are
     * placed in EditUtility as a cut, CUT is recorded as the last operation, and the activity
     * finishes.
     */
    public void decryptSecretItemSelected(ArrayList<Integer> selectedIndexArray) {
        boolean isSecretBeingEncryptOrDecrypt = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isSecretBeingEncryptOrDecrypt);
        if (isSecretBeingEncryptOrDecrypt) {
            ToastUtil.showToast(mContext, "is in" + " EncryptOrDecryptState.");
        } else {
            SecretManager.getInstance().setEncryptOrDecryptState(true);
            ArrayList<FileInfo> selectedFileArray = new ArrayList<FileInfo>();
            FileInfo fileInfo;
            for (int i = 0; i < selectedIndexArray.size(); i++) {
                fileInfo = mSecretList.get(selectedIndexArray.get(i));
                String e_file_path = fileInfo.filePath;
                Log.d(TAG, "file path: " + e_file_path);
                selectedFileArray.add(fileInfo);
            }
            EditUtility.cut(mContext, selectedFileArray);
            EditUtility.setLastOperation(EditUtility.CUT);
            ((SecretActivity)mContext).finish();
        }
    }

    /**
     * If an index is out of range, the exception ends the loop, and only the entries gathered
     * before it are used. The confirm dialog opens only when at least one file was gathered.
     */
    public void deleteSecretItemSelected(ArrayList<Integer> positionList) {
        Log.d(TAG, "delete secret item selected.");

        List<FileInfo> selectedFiles = new ArrayList<FileInfo>();
        try {
            FileInfo fileInfo;
            for (int i = 0; i < positionList.size(); i++) {
                fileInfo = mSecretList.get(positionList.get(i));
                String e_file_path = fileInfo.filePath;
                Log.d(TAG, "file path: " + e_file_path);
                selectedFiles.add(fileInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "delete file exceptin." + e);
        }

        EditUtility.delete(mContext, selectedFiles);
        // clear the removed list so those items are not shown as selected
        // on the next multi choice
        clearRemovedFiles();
        if (selectedFiles.size() > 0) {
            doOperationDelete(selectedFiles);
        }
    }

    public SecretListAdapter getArrayAdapter() {
        return mSecretListAdapter;
    }

    public long getCount() {
        return mSecretList.size();
    }

    /**
     * Pops only when the top is not the root, so the root always stays on the stack and peek never
     * meets an empty stack; for example, a stack of root, root/a, root/a/b pops to root/a and
     * reloads it.
     */
    public void goToParentDir() {
        boolean isRootDir = isRootPath();
        if (!isRootDir) {
            mPathStack.pop();
            String parentPath = mPathStack.peek();
            Log.d(TAG, "current path: " + parentPath);
            update(parentPath);
        } else {
            Log.e(TAG, "is root path now.");
        }
    }

    /**
     * Loads whatever folder is on top of mPathStack; right after construction that is the secret
     * root.
     */
    public void init() {
        update(mPathStack.peek());
    }

    /**
     * The check is an exact string comparison, so a path spelled differently from SECRET_DIR is
     * not treated as root even if it names the same folder.
     */
    public boolean isRootPath() {
        String topItem = mPathStack.peek();
        Log.d(TAG, "top item: " + topItem);
        return ROOT_PATH.equals(topItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onSecretListItemClick(parent, view, position, id);
    }

    public void onSecretListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onSecretListItemClick, position: " + position + ", id: " + id);
        doItemClick(position);
    }

    /**
     * Installs the preview and menu callbacks only when AmigoListView has
     * setForceTouchPreviewCallback; this is called during setup and again when the adapter's
     * action mode ends.
     */
    public void setForcetouchListener() {
        if (ReflectionUtils.isMethodExist("amigoui.widget.AmigoListView", "setForceTouchPreviewCallback")) {
            setupForceTouchPreviewListener();
            setupForceTouchMenuListener();
        }
    }

    /**
     * Hidden uses GONE, so the list also gives up its layout space.
     */
    public void show(boolean visible) {
        mListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
