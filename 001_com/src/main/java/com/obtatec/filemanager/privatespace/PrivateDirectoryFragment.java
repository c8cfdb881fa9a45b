/*
 * Shows the private directory as a list, asking the secret service for each folder's entries and
 * redrawing the list when the service calls back. The current folder is kept both in mCurrentPath
 * and in the breadcrumb bar. Moving into a child folder, clicking a breadcrumb or pressing back
 * updates both and then reloads that folder. Service callbacks drive the UI: load callbacks toggle
 * the spinner and refill the shared mList, crypt callbacks show, advance and close a progress
 * dialog, and delete callbacks show and close a waiting dialog. onCreateView builds views, then
 * the service, then the adapter, because the adapter needs both.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtatec.filemanager.Clipboard;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileSortHelper;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.privatespace.crypt.CategoryInfo;
import com.obtatec.filemanager.privatespace.crypt.ISecretService;
import com.obtatec.filemanager.privatespace.crypt.ResultInfo;
import com.obtatec.filemanager.privatespace.crypt.SecretCallback;
import com.obtatec.filemanager.privatespace.crypt.SecretServiceImpl;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.view.BreadCrumbs;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the SecretCallback of its own SecretServiceImpl. It also listens for breadcrumb clicks
 * and for presses in the OK-only and OK/Cancel dialogs.
 */
public class PrivateDirectoryFragment extends PrivateFragment implements
        SecretCallback, BreadCrumbs.OnBreadCrumbsViewClickListener,
        PrivateOnlyOkDialog.IPrivateOnlyOkDialog,
        PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {
    private static final String TAG = "FileManager_PrivateDirectoryFragment";
    protected View mContentView;
    private AmigoListView mDirectoryListView;
    private PrivateListDataAdapter mListAdapter;
    private AmigoActivity mActivity;
    private ProgressBar mLoadingProgressBar;
    private LinearLayout mEmptyView;
    private AmigoTextView mEmptyTextView;
    private BreadCrumbs mBreadCrumbNavigation;
    private ProgressBar mProgressBar;
    private TextView mProgressPercentage;
    private TextView mProgressCount;
    private ISecretService mSecretService;
    /**
     * Folder whose entries are shown. It starts at SecretManager.SECRET_DIR on attach and
     * afterwards follows the breadcrumb bar.
     */
    private String mCurrentPath;
    /**
     * The same list instance is held by the adapter and the item-click listener, so it is cleared
     * and refilled in place, never replaced.
     */
    private ArrayList<FileInfo> mList;
    /**
     * Mirrors the last setUserVisibleHint value and gates the menu items in onPrepareOptionsMenu.
     */
    private boolean mIsVisibleToUser;
    /**
     * Horizontal progress dialog shown while encrypting or decrypting; it is null when none is
     * open.
     */
    private FileProgressDialog mProgressDialog;
    /**
     * Indeterminate waiting dialog used while opening or deleting files; dismissDialog closes it
     * and sets it to null.
     */
    private Dialog mDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before onCreateView, because initViews seeds the breadcrumb stack from this
        // path.
        mCurrentPath = SecretManager.SECRET_DIR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        this.mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        mContentView = inflater.inflate(R.layout.private_directory_layout,
                container, false);
        // Order matters: initViews finds the list view the adapter attaches to, and
        // initSecretService creates the service handed to the adapter and the click listener.
        initViews();
        initSecretService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    private void initAdapter(Bundle savedInstanceState) {
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState,
                mActivity, mList, this, mSecretService);
        PrivateOnItemClickListener listener = new PrivateOnItemClickListener();
        // The listener reads the same mList as the adapter, so a click maps to the entry currently
        // shown.
        listener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(listener);
        mListAdapter.setAdapterView(mDirectoryListView);
    }

    private void initViews() {
        mDirectoryListView = (AmigoListView) mContentView
                .findViewById(R.id.private_listview);
        mDirectoryListView.setDividerPaddingStart((int) mActivity
                .getResources().getDimension(
                        R.dimen.listview_diretory_margin_left));
        mLoadingProgressBar = (ProgressBar) mContentView
                .findViewById(R.id.loading_progressbar);
        mEmptyView = (LinearLayout) mContentView
                .findViewById(R.id.private_empty_view);
        mEmptyTextView = (AmigoTextView) mContentView
                .findViewById(R.id.private_empty_tv);
        mBreadCrumbNavigation = (BreadCrumbs) mContentView
                .findViewById(R.id.private_breadcrumbs);
        mBreadCrumbNavigation
                .setOnBreadCrumbsViewClickListener(PrivateDirectoryFragment.this);
        // The breadcrumb stack starts at the root folder, which is what isPrivateRootPath later
        // compares against when handling back.
        mBreadCrumbNavigation.initPathStack(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab();
    }

    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    private void initDatas() {
        // The call is asynchronous: results arrive through onDataLoadBegin and onDataLoadEnd, not
        // as a return value.
        mSecretService.getDataByFilePath(mCurrentPath);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        // Reloads on every resume so changes made while the fragment was hidden appear.
        initDatas();
        super.onResume();
    }

    @Override
    public void finishActionMode() {
        if (mListAdapter != null) {
            mListAdapter.leaveActionMode();
        }
    }

    @Override
    public void goToChildDir(String path) {
        Log.d(TAG, "goToChildDir" + path);
        mCurrentPath = path;
        // Pushes the child onto the breadcrumb stack so that back and breadcrumb clicks can return
        // to the parent.
        mBreadCrumbNavigation.goToChildDir(path);
        mBreadCrumbNavigation.showNavigationPathTab(path);
    }

    @Override
    public void refreshUI() {
        // isAdded skips the reload once the fragment is no longer attached to its activity.
        if (isAdded()) {
            mSecretService.getDataByFilePath(mCurrentPath);
        }
    }

    @Override
    public void update() {
        if (isAdded()) {
            initDatas();
        }
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");
    }

    @Override
    public void onDataLoadBegin() {
        Log.d(TAG, "onDataLoadBegin.");
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> list) {
        Log.d(TAG, "onDataLoadEnd.");
        mLoadingProgressBar.setVisibility(View.GONE);
        // Sorts the incoming list in place with FileSortHelper's comparator, then copies it into
        // mList. An empty result shows the empty view instead of the list.
        Collections.sort(list, new FileSortHelper().getComparator());
        mList.clear();
        mList.addAll(list);
        showEmptyView(mList.size() == 0);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> list) {

    }

    @Override
    public void onOpenFileBegin() {
        String msg = mActivity.getString(R.string.private_view_file_waiting);
        // The dialog is not cancelable, so it stays up until onOpenFileEnd closes it.
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        dismissDialog();
    }

    @Override
    public void onCryptBegin(boolean isEncrypt) {
        showDialog(isEncrypt);
    }

    @Override
    public void onCrypting(final ResultInfo result) {
        Log.d(TAG, "onCrypting.");
        // Progress is posted to the UI thread before touching the dialog. The null check skips
        // updates that arrive after dismissDialog has cleared it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(result.getPercentage());
                    // getCount is split on "/" into done and total; for example, "3/10" sets the
                    // number display to 3 of 10.
                    String[] strCounter = result.getCount().split("/");
                    mProgressDialog.setProgressNumber(
                            Integer.valueOf(strCounter[0]),
                            Integer.valueOf(strCounter[1]));
                    logProgress(strCounter);
                }
            }

            private void logProgress(String[] strCounter) {
                // Logs only at or below 0, strictly between 30 and 50, and at or above 100, which
                // keeps the log to a few lines per file.
                if (result.getPercentage() <= 0
                        || (result.getPercentage() > 30 && result
                                .getPercentage() < 50)
                        || result.getPercentage() >= 100) {
                    Log.d(TAG, "crypt fragment, srcPath：" + result.getFileName()
                        + ", progress: " + result.getPercentage()
                        + ", counter: " + strCounter[0] + ", " + strCounter[1]);
                }

            }
        });

    }

    @Override
    public void onCryptException(boolean isEncrypt, Exception e, int errorCode) {
        dismissDialog();
        PrivateUtil.showTip(mActivity, isEncrypt, errorCode);
    }

    @Override
    public void onCryptCancelled(final boolean isEncrypt,
            final List<String> success, final int total) {
        Log.d(TAG, "onCryptCancelled.");
        // Returns before dismissing dialogs or building the summary when the activity is finishing
        // or destroyed or the fragment is detached.
        if (mActivity.isFinishing() || mActivity.isDestroyed() || isDetached()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message receives the total and the success count as format arguments; for
                // example, 10 files with 4 done gives 10 and 4.
                String interruptTitle = "";
                String interruptMessage = "";
                if (true == isEncrypt) {
                    interruptTitle = mActivity
                            .getString(R.string.private_encrypt_interrupt_title);
                    interruptMessage = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2, total,
                            success.size());
                } else if (false == isEncrypt) {
                    interruptTitle = mActivity
                            .getString(R.string.private_decrypt_interrupt_title);
                    interruptMessage = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2, total,
                            success.size());
                }
                // Pressing OK calls onOnlyOkDialogClick, which refreshes the activity.
                PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity,
                        interruptTitle, interruptMessage,
                        PrivateDirectoryFragment.this);
                dialog.getDialog().show();
            }
        });

    }

    @Override
    public void onCryptEnd(final boolean isEncrypt,
            final List<String> sourceResult, final List<String> targetResult,
            final int totalFiles, final int successFiles) {
        // Dialogs are closed first; the result toast and the activity-wide refresh are then posted
        // to the UI thread.
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivateDirectoryFragment.this.showToast(targetResult,
                        totalFiles, isEncrypt);
                ((PrivateActivity) mActivity).refreshUI();
            }
        });
    }

    /**
     * Closes whichever of the two dialogs is showing and nulls its field, so onCrypting's null
     * check stops updating. A dialog that exists but is not showing keeps its field and is only
     * logged.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.d(TAG, "mDialog state: " + ((mDialog == null) ? "null" : mDialog.isShowing()));
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String msg = mActivity.getString(R.string.operation_deleting);
        // This blocking dialog stays up until onDeleteFileEnd calls dismissDialog.
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);
    }

    @Override
    public void onDeletingFile(ResultInfo result) {

    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> list) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> list) {

    }

    @Override
    public void doEncrypt(List<FileInfo> files) {
        Log.d(TAG, "doEncrypt.");
        try {
            // Files are encrypted into the folder the breadcrumb bar currently shows.
            mSecretService.encryptFiles(files,
                    mBreadCrumbNavigation.getCurrentPath());
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            // A new service is built and the call repeated only when the service itself was null,
            // with the fixed secret directory as target. A NullPointerException from any other
            // cause is only logged.
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(files, "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }
    }

    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        mSecretService.cancelEncryptFiles();
    }

    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> files) {
        // Deletion waits for confirmation; onOKAndCancelDialogClickOk then deletes the files held
        // in the Clipboard.
        String title = mActivity.getString(R.string.operation_delete);
        String msg = mActivity.getString(R.string.operation_delete_confirm_message);
        PrivateOkAndCancelDialog okAndCancelDialog = new PrivateOkAndCancelDialog(
                mActivity, title, msg, this);
        okAndCancelDialog.getDialog().show();
    }

    @Override
    public void clearSecretTmpDir() {
        if (mSecretService == null) {
            Log.e(TAG, "clearSecretTmpDir, mSecretService == null "
                    + (mSecretService == null));
            return;
        }

        // Clears the temporary directory first, then releases the service.
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        // The files to delete come from the Clipboard's current contents at the moment OK is
        // pressed.
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance()
                .getContentsFileInfo());
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {

    }

    @Override
    public boolean isExit() {
        // Without a breadcrumb bar there is no folder to back out of, so back exits.
        if (mBreadCrumbNavigation == null) {
            return true;
        }
        // At the private root, back leaves the fragment. Otherwise it moves up one folder, reloads
        // it and returns false, so PrivateFragment.onBack reports the press as handled.
        if (mBreadCrumbNavigation.isPrivateRootPath()) {
            return true;
        } else {
            mBreadCrumbNavigation.goToParentDir();
            mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
            mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
            mSecretService.getDataByFilePath(mCurrentPath);
            return false;
        }
    }

    @Override
    public void onBreadCrumbsViewClick() {
        // Ends action mode, reads the folder the user tapped from the breadcrumb bar, then reloads
        // that folder and redraws the path tab.
        finishActionMode();
        mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
        Log.d(TAG, "onBreadCrumbsViewClick.current path:" + mCurrentPath);
        mSecretService.getDataByFilePath(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // Releases the service and closes any open dialog before the fragment is destroyed.
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Builds the 0–100 horizontal dialog that onCrypting advances. Its Cancel button shows a toast
     * and cancels either encryption or decryption according to isEncrypt. setCancelable(false)
     * means back and outside touches do not close it.
     */
    private void showDialog(final boolean isEncrypt) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == isEncrypt) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == isEncrypt) {
            mProgressDialog
                    .setTitle(mActivity.getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil
                                .showToast(
                                        mActivity,
                                        mActivity
                                                .getString(R.string.private_crypt_cancel));
                        if (true == isEncrypt) {
                            mSecretService.cancelEncryptFiles();
                        } else if (false == isEncrypt) {
                            mSecretService.cancelDecryptFiles();
                        }
                    }
                });
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Picks one of three messages by comparing the number of targets produced with the total: all
     * succeeded, none succeeded, or a partial message. For example, 7 of 10 passes 7 and 3, and
     * the failed count is clamped at 0. Zero of zero counts as full success because equality is
     * tested first.
     */
    private void showToast(List<String> targetResult, int tatalFiles,
            boolean isEncrypt) {
        int successCount = targetResult.size();
        Log.d(TAG, "total: " + tatalFiles + "success:" + successCount);
        if (tatalFiles == successCount) {
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString((isEncrypt == true) ? R.string.private_encrypt_success
                            : R.string.private_decrypt_success));
        } else if (successCount == 0) {
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString((isEncrypt == true) ? R.string.private_encrypt_fail
                            : R.string.private_decrypt_fail));
        } else {
            ToastUtil.showToast(
                    mActivity,
                    mActivity.getString(
                            (isEncrypt == true) ? R.string.private_encrypt_fail_num
                                    : R.string.private_decrypt_fail_num,
                            successCount, tatalFiles - successCount > 0 ? tatalFiles
                                    - successCount : 0));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for onPrepareOptionsMenu; becoming visible rebuilds the menu so the items below
        // appear.
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo result) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        // Only the visible fragment turns on the private-space and add items; this method never
        // hides them.
        if (mIsVisibleToUser) {
            MenuItem enterPrivateSpaceItem = menu
                    .findItem(R.id.menu_call_private_space);
            MenuItem addItem = menu.findItem(R.id.menu_add_secret);
            enterPrivateSpaceItem.setVisible(true);
            addItem.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void showEmptyView(boolean isShow) {
        if (isShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.no_file);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
