/*
 * Lists the contents of a private-space directory and drives encryption, decryption, deletion and
 * file opening through an ISecretService, reacting to its SecretCallback events. onCreateView
 * builds the views, then the service, then an adapter and click listener that share one mList.
 * Each load the service reports in onDataLoadEnd is sorted into that list in place. mCurrentPath
 * and the BreadCrumbs stack move together on child navigation, crumb taps and back presses, and
 * crumb taps and back presses ask the service to reload. Crypt callbacks open a horizontal
 * progress dialog, update it from ResultInfo, then close it and report the outcome by toast or
 * dialog.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoProgressDialog;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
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

import com.quatalio.app.android.timelyInfo.filemanager.Clipboard;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.SecretManager;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CategoryInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretCallback;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.SecretServiceImpl;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.view.BreadCrumbs;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateDirectoryFragment extends PrivateFragment implements
        SecretCallback, BreadCrumbs.OnBreadCrumbsViewClickListener,
        PrivateOnlyOkDialog.IPrivateOnlyOkDialog,
        PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {
    private static final String TAG = "FileManager_PrivateDirectoryFragment";
    private AmigoActivity mActivity;
    protected View mContentView;

    private AmigoListView mDirectoryListView;
    private ProgressBar mLoadingProgressBar;
    /**
     * Backing list shared with the adapter and the item click listener; onDataLoadEnd refills it
     * in place rather than replacing it, so both keep seeing the current rows.
     */
    private ArrayList<FileInfo> mList;
    private BreadCrumbs mBreadCrumbNavigation;
    /**
     * Directory now listed; onAttach sets it to SecretManager.SECRET_DIR, and it is changed
     * together with the breadcrumb stack.
     */
    private String mCurrentPath;
    private PrivateListDataAdapter mListAdapter;
    /**
     * Wait dialog for delete and open operations; mProgressDialog is the separate dialog for
     * encryption and decryption.
     */
    private Dialog mDialog;

    private ISecretService mSecretService;

    private LinearLayout mEmptyView;
    private AmigoTextView mEmptyTextView;
    private ProgressBar mProgressBar;
    private TextView mProgressPercentage;
    private TextView mProgressCount;
    private FileProgressDialog mProgressDialog;

    /**
     * Last value from setUserVisibleHint; onPrepareOptionsMenu shows the private-space menu items
     * only while it is true.
     */
    private boolean mIsVisibleToUser;

    /**
     * Dismisses both dialogs and drops their references, so a second call does nothing; if mDialog
     * exists but is not showing, its state is only logged and the reference is kept.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.d(TAG,
                    "mDialog state: "
                            + (mDialog == null ? "null" : mDialog.isShowing()));
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Needs mDirectoryListView and mSecretService, so onCreateView calls it after initViews and
     * initSecretService; the listener gets the same mList and service as the adapter.
     */
    private void initAdapter(Bundle savedInstanceState) {
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState, mActivity,
                mList, this, mSecretService);

        PrivateOnItemClickListener listener = new PrivateOnItemClickListener();
        listener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(listener);
       
        mListAdapter.setAdapterView(mDirectoryListView);
    }

    /**
     * Asks the service to list mCurrentPath; results come back through onDataLoadBegin and
     * onDataLoadEnd.
     */
    private void initDatas() {
        mSecretService.getDataByFilePath(mCurrentPath);
    }

    private void initSecretService() {
        // The fragment registers itself as the SecretCallback, so every service event returns to
        // the callback methods below.
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    private void initViews() {
        mDirectoryListView = (AmigoListView) mContentView
                .findViewById(R.id.private_listview);
        mDirectoryListView.setDividerPaddingStart((int) mActivity
                .getResources().getDimension(R.dimen.listview_diretory_margin_left));

        mLoadingProgressBar = (ProgressBar) mContentView
                .findViewById(R.id.loading_progressbar);

        mEmptyView = (LinearLayout) mContentView
                .findViewById(R.id.private_empty_view);

        mEmptyTextView = (AmigoTextView) mContentView
                .findViewById(R.id.private_empty_tv);

        mBreadCrumbNavigation = (BreadCrumbs) mContentView
                .findViewById(R.id.private_breadcrumbs);
        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);
        
        // Seeds the crumb stack with mCurrentPath, which onAttach has already set to the secret
        // root.
        mBreadCrumbNavigation.initPathStack(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab();
    }

    /**
     * type true means encryption and false decryption; the same flag picks the title and which
     * cancel call the Cancel button makes. Progress runs 0 to 100, matching the percentages passed
     * in onCrypting.
     */
    private void showDialog(final boolean type) {

        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        // horizontal progress style
        mProgressDialog.setProgressStyle(1);
        if (true == type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ToastUtil
                                .showToast(
                                        mActivity,
                                        mActivity
                                                .getString(R.string.private_crypt_cancel));
                        if (true == type) {
                            mSecretService.cancelEncryptFiles();
                        } else if (false == type) {
                            mSecretService.cancelDecryptFiles();
                        }
                    }
                });
        // Not cancelable by back or outside touch, so the Cancel button is the only way to stop
        // the operation from this dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void showEmptyView(boolean isShown) {
        if (isShown) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.no_file);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * targetResult holds the files that succeeded. With 5 total, 3 done gives the partial message
     * with 3 and 2, 5 done gives the success text and 0 done the failure text.
     */
    private void showToast(List<String> targetResult, int totalFiles,
            boolean type) {
        int successFiles = targetResult.size();
        Log.d(TAG, "total: " + totalFiles + "success:" + successFiles);

        if (totalFiles == successFiles) {
            ToastUtil.showToast(mActivity, mActivity
                    .getString(type ? R.string.private_encrypt_success
                            : R.string.private_decrypt_success));

        } else {
            if (successFiles == 0) {
                ToastUtil.showToast(mActivity, mActivity
                        .getString(type ? R.string.private_encrypt_fail
                                : R.string.private_decrypt_fail));
            } else {
                // The failed count is clamped at 0 in case more results than totalFiles come back.
                ToastUtil.showToast(
                        mActivity,
                        type ? mActivity.getString(
                                R.string.private_encrypt_fail_num,
                                successFiles, totalFiles - successFiles > 0 ? totalFiles
                                        - successFiles : 0)
                                : mActivity.getString(
                                        R.string.private_decrypt_fail_num,
                                        successFiles,
                                        totalFiles - successFiles > 0 ? totalFiles
                                                - successFiles : 0));
            }
        }
    }

    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        mSecretService.cancelEncryptFiles();
    }

    @Override
    public void clearSecretTmpDir() {
        // The service exists only after onCreateView, so a call before that just logs and returns.
        if (null == mSecretService) {
            Log.e(TAG, "clearSecretTmpDir, mSecretService == null "
                    + (mSecretService == null));
            return;
        }
        // Temporary files are cleared before release is called on the service.
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> list) {
        // Only asks for confirmation; the OK handler, onOKAndCancelDialogClickOk, deletes whatever
        // the shared Clipboard holds.
        String title = mActivity.getString(R.string.operation_delete);
        String messageDetail = mActivity
                .getString(R.string.operation_delete_confirm_message);
        Dialog okAndCancelDialog = new PrivateOkAndCancelDialog(mActivity,
                title, messageDetail, this).getDialog();
        okAndCancelDialog.show();
    }

    @Override
    public void doEncrypt(List<FileInfo> files) {
        Log.d(TAG, "doEncrypt.");
        try {
            // Encrypts into the directory the breadcrumbs currently show.
            mSecretService.encryptFiles(files,
                    mBreadCrumbNavigation.getCurrentPath());
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            // service was lost: recreate it and encrypt into the default secret dir
            if (null == mSecretService) {
                initSecretService();
                mSecretService.encryptFiles(files,
                        "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }

    }

    @Override
    public void finishActionMode() {
        if (mListAdapter != null) {
            mListAdapter.leaveActionMode();
        }
    }

    @Override
    public void goToChildDir(String dirPath) {
        Log.d(TAG, "goToChildDir" + dirPath);
        // Updates the path and crumbs only; no load is requested here.
        mCurrentPath = dirPath;
        mBreadCrumbNavigation.goToChildDir(dirPath);
        mBreadCrumbNavigation.showNavigationPathTab(dirPath);
    }

    @Override
    public boolean isExit() {
        if (null == mBreadCrumbNavigation) {
            return true;
        } else if (!mBreadCrumbNavigation.isPrivateRootPath()) {
            mBreadCrumbNavigation.goToParentDir();
            mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
            mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
            mSecretService.getDataByFilePath(mCurrentPath);
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreateView so initViews can seed the breadcrumbs with the root.
        mCurrentPath = SecretManager.SECRET_DIR;
    }

    @Override
    public void onBreadCrumbsViewClick() {
        // Leaves any selection mode first, so no selection carries over into the newly loaded
        // directory.
        finishActionMode();
        // The breadcrumb view has already moved to the tapped level; the fragment copies its path
        // and reloads.
        mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
        Log.d(TAG, "onBreadCrumbsViewClick.current path:" + mCurrentPath);
        mSecretService.getDataByFilePath(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);

        mContentView = inflater.inflate(R.layout.private_directory_layout,
                container, false);
        // Order matters: initAdapter reads the list view from initViews and the service from
        // initSecretService.
        initViews();
        initSecretService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onCryptBegin(final boolean type) {
        showDialog(type);
    }

    @Override
    public void onCryptCancelled(final boolean type,
            final List<String> targetResult, final int totalFiles) {
        Log.d(TAG, "onCryptCancelled.");
        // Skips all UI work once the activity is finishing or destroyed or the fragment is
        // detached, so no dialog is shown on a dead window.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()
                && !isDetached()) {
            dismissDialog();
        } else {
            Log.e(TAG, "isFinishing.");
            return;
        }
        // The result dialog is built on the UI thread; pressing OK runs onOnlyOkDialogClick, which
        // refreshes the host activity.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String title = "";
                String message = "";

                if (true == type) {
                    title = mActivity
                            .getString(R.string.private_encrypt_interrupt_title);
                    // The message reports totalFiles and the number completed, taken from
                    // targetResult.
                    message = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2,
                            totalFiles, targetResult.size());
                } else if (false == type) {
                    title = mActivity
                            .getString(R.string.private_decrypt_interrupt_title);
                    message = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2,
                            totalFiles, targetResult.size());
                }

                Dialog onlyOkDialog = new PrivateOnlyOkDialog(mActivity, title,
                        message, PrivateDirectoryFragment.this).getDialog();
                onlyOkDialog.show();

            }
        });
    }

    @Override
    public void onCryptEnd(final boolean type,
            final List<String> successFiles,
            final List<String> targetResult, final int totalFiles,
            int orientation) {
        // Closed before the toast is posted; the toast reports the counts and the host is then
        // cast to PrivateActivity and refreshed, so this fragment must be hosted by
        // PrivateActivity.
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(targetResult, totalFiles, type);
                ((PrivateActivity) mActivity).refreshUI();
            }
        });

    }

    @Override
    public void onCryptException(boolean type, Exception e, int resId) {
        dismissDialog();
        // Shows a tip for resId through PrivateUtil after closing any progress or wait dialog.
        PrivateUtil.showTip(mActivity, type, resId);
    }

    @Override
    public void onCrypting(final ResultInfo info) {
        Log.d(TAG, "onCrypting.");
        mActivity.runOnUiThread(new Runnable() {
            private void logProgress(String[] countStringArray) {
                // Logs only at 0 or below, strictly between 30 and 50, and at 100 or above.
                if (info.getPercentage() <= 0
                        || (info.getPercentage() > 30 && info
                                .getPercentage() < 50)
                        || (info.getPercentage() >= 100)) {
                    Log.d(TAG, "crypt fragment, srcPath：" + info.getFileName()
                            + ", progress: " + info.getPercentage()
                            + ", counter: " + countStringArray[0] + ", "
                            + countStringArray[1]);
                }
            }

            @Override
            public void run() {
                // Once dismissDialog has cleared mProgressDialog, late progress events are
                // ignored.
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String count = info.getCount();
                    // getCount is a done/total string; for example 3/10 splits into 3 and 10 for
                    // the dialog's file counter.
                    String[] countStringArray = count.split("/");
                    mProgressDialog.setProgressNumber(
                            Integer.valueOf(countStringArray[0]),
                            Integer.valueOf(countStringArray[1]));
                    logProgress(countStringArray);
                }
            }
        });

    }

    @Override
    public void onDataLoadBegin() {
        Log.d(TAG, "onDataLoadBegin.");
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> list) {
        Log.d(TAG, "onDataLoadEnd.");
        mLoadingProgressBar.setVisibility(View.GONE);
        // Sorts the given list in place with FileSortHelper's comparator, then copies it into the
        // shared mList so the adapter shows the new rows on notify.
        Collections.sort(list, new FileSortHelper().getComparator());
        mList.clear();
        mList.addAll(list);
        // An empty result shows the no_file message instead of rows.
        showEmptyView(mList.size() == 0);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");
    }

    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String waitString = mActivity.getString(R.string.operation_deleting);
        // Kept in mDialog so onDeleteFileEnd can close it through dismissDialog.
        mDialog = AmigoProgressDialog.show(mActivity, waitString, waitString);
        mDialog.setCancelable(false);
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> list) {

    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> files) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        // Refresh is delegated to the host activity instead of reloading here.
        PrivateActivity privateActivity = (PrivateActivity) mActivity;
        privateActivity.refreshUI();
    }

    @Override
    public void onDeletingFile(ResultInfo info) {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // The service is released before dialogs are closed and the fragment is torn down.
        mSecretService.release();
        dismissDialog();
        super.onDestroy();

    }

    @Override
    public void onOKAndCancelDialogClickCancel() {

    }

    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        Clipboard clipboard = Clipboard.getInstance();
        // Deletes the files in the shared Clipboard, not a list passed to deleteEncryptedFiles.
        mSecretService.deleteEncryptedFiles(clipboard.getContentsFileInfo());
    }

    @Override
    public void onOnlyOkDialogClick() {
        PrivateActivity privateActivity = (PrivateActivity) mActivity;
        privateActivity.refreshUI();
    }

    @Override
    public void onOpenFileBegin() {
        String waitString = mActivity
                .getString(R.string.private_view_file_waiting);
        // Non-cancelable wait dialog, closed by onOpenFileEnd.
        mDialog = AmigoProgressDialog.show(mActivity, waitString, waitString);
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        dismissDialog();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        // Only makes the two items visible while this page is shown; it never hides them.
        if (mIsVisibleToUser) {
            MenuItem menuItem_call = menu
                    .findItem(R.id.menu_call_private_space);
            MenuItem menuItem_add = menu.findItem(R.id.menu_add_secret);
            menuItem_call.setVisible(true);
            menuItem_add.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        // Reloads on every resume, so changes made while the fragment was hidden appear.
        initDatas();
        super.onResume();
    }

    @Override
    public void refreshUI() {
        // isAdded skips calls that arrive while the fragment is not attached, when mSecretService
        // may not exist yet.
        if (isAdded()) {
            mSecretService.getDataByFilePath(mCurrentPath);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && mActivity != null) {
            // Forces onPrepareOptionsMenu to run again with the new flag; mActivity stays null
            // until onCreateView.
            mActivity.invalidateOptionsMenu();
        }

    }

    @Override
    public void update() {
        // PrivateExecuteCommandAsyncTask calls this on its observers after its command finishes;
        // it reloads the current directory.
        if (isAdded()) {
            initDatas();
        }
    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> files) {

    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo info) {

    }

}
