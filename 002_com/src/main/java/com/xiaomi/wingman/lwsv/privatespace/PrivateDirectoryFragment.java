/*
 * Lists the private directory tree as a sorted list with breadcrumb navigation, and runs
 * encryption, decryption, file opening and deletion through a secret service whose callbacks it
 * implements. onAttach sets the current path to the secret root. onCreateView then builds the
 * views, creates the service and creates the adapter, which shares one file list and the service
 * with its item-click listener. onResume and every navigation step call getDataByFilePath, and the
 * service answers through onDataLoadBegin and onDataLoadEnd, which refill the shared list and
 * refresh the adapter. Each long operation shows a dialog from its Begin callback, and
 * dismissDialog closes it when the end, cancel or exception callback arrives.
 */
package com.xiaomi.wingman.lwsv.privatespace;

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

import com.baidu.wingman.lwsv.ad.view.BreadCrumbs;
import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.filemanager.Clipboard;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.SecretManager;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CategoryInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretCallback;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateDirectoryFragment extends PrivateFragment implements SecretCallback
        , BreadCrumbs.OnBreadCrumbsViewClickListener
        , PrivateOnlyOkDialog.IPrivateOnlyOkDialog
        , PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog
{
    private static final String TAG = "FileManager_PrivateDirectoryFragment";
    private AmigoActivity mActivity;
    protected View mContentView;
    private ProgressBar mLoadingProgressBar;
    private BreadCrumbs mBreadCrumbNavigation;
    private LinearLayout mEmptyView;
    private AmigoTextView mEmptyTextView;
    private AmigoListView mDirectoryListView;
    private PrivateListDataAdapter mListAdapter;
    /**
     * Same list object is handed to the adapter and the item-click listener in initAdapter, so
     * onDataLoadEnd refills it in place instead of assigning a new one.
     */
    private ArrayList<FileInfo> mList;
    /**
     * Directory last requested from the service; starts at the secret root in onAttach and then
     * follows the breadcrumbs.
     */
    private String mCurrentPath;

    private ISecretService mSecretService;

    /**
     * Indeterminate dialog used while opening or deleting files; dismissDialog sets it back to
     * null after closing it.
     */
    private Dialog mDialog;
    /**
     * Percentage dialog used while encrypting or decrypting; onCrypting skips its updates once
     * dismissDialog has nulled it.
     */
    private FileProgressDialog mProgressDialog;

    private ProgressBar mProgressBar;
    private TextView mProgressPercentage;
    private TextView mProgressCount;

    /**
     * Copied from setUserVisibleHint; onPrepareOptionsMenu only reveals the private-space menu
     * items while it is true.
     */
    private boolean mIsVisibleToUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before onCreateView, so initViews can seed the breadcrumb stack with the
        // secret root.
        mCurrentPath = SecretManager.SECRET_DIR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity) getActivity();
        setHasOptionsMenu(true);
        mContentView = inflater.inflate(R.layout.private_directory_layout, container, false);
        // Order matters: initViews must run before initAdapter, which attaches mDirectoryListView,
        // and initSecretService must run before initAdapter, which passes mSecretService to the
        // adapter and the listener.
        initViews();
        initSecretService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        // Reloads the current directory on every resume; the sorted result arrives later through
        // onDataLoadEnd.
        initDatas();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // setUserVisibleHint can be called before onCreateView sets mActivity, hence the null
        // check before rebuilding the options menu.
        if (isVisibleToUser && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    private void initDatas() {
        mSecretService.getDataByFilePath(mCurrentPath);
    }

    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    private void initAdapter(Bundle savedInstanceState) {
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState, mActivity, mList, this, mSecretService);
        PrivateOnItemClickListener privateOnItemClickListener = new PrivateOnItemClickListener();
        // The listener works on the same list and service as the adapter, so clicks act on
        // whatever onDataLoadEnd last loaded.
        privateOnItemClickListener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(privateOnItemClickListener);
        mListAdapter.setAdapterView(mDirectoryListView);
    }

    private void initViews() {
        mDirectoryListView = (AmigoListView) mContentView.findViewById(R.id.private_listview);
        mDirectoryListView.setDividerPaddingStart((int) mActivity.getResources()
                .getDimension(R.dimen.listview_diretory_margin_left));
        mLoadingProgressBar = (ProgressBar) mContentView.findViewById(R.id.loading_progressbar);
        mEmptyView = (LinearLayout) mContentView.findViewById(R.id.private_empty_view);
        mEmptyTextView = (AmigoTextView) mContentView.findViewById(R.id.private_empty_tv);
        mBreadCrumbNavigation = (BreadCrumbs) mContentView.findViewById(R.id.private_breadcrumbs);
        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);
        mBreadCrumbNavigation.initPathStack(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab();
    }

    @Override
    public boolean isExit() {
        // Returning true lets the host leave the fragment; returning false means this back press
        // was used to climb one directory.
        if (mBreadCrumbNavigation == null) return true;
        boolean isRootPath = mBreadCrumbNavigation.isPrivateRootPath();
        if (isRootPath) {
            return true;
        } else {
            // Example: while showing root/a/b, a back press moves the breadcrumbs to root/a,
            // reloads root/a and returns false; once the breadcrumbs report the private root, the
            // next press returns true.
            mBreadCrumbNavigation.goToParentDir();
            mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
            mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
            mSecretService.getDataByFilePath(mCurrentPath);
        }
        return false;
    }

    @Override
    public void onDataLoadBegin() {
        Log.d(TAG, "onDataLoadBegin.");
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");
    }

    @Override
    public void onDataLoadEnd(List<FileInfo> fileInfoList) {
        Log.d(TAG, "onDataLoadEnd.");
        mLoadingProgressBar.setVisibility(View.GONE);
        FileSortHelper sortHelper = new FileSortHelper();
        // Sorting happens before copying into mList, so the adapter only ever sees the
        // comparator's order.
        Collections.sort(fileInfoList, sortHelper.getComparator());
        // Cleared and refilled rather than replaced, because the adapter and the click listener
        // hold references to this exact list.
        mList.clear();
        mList.addAll(fileInfoList);
        // An empty directory shows the empty view with the no-file text instead of a blank list.
        showEmptyView(0 == mList.size());
        mListAdapter.notifyDataSetChanged();
    }

    private void showEmptyView(boolean b) {
        if (b) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.no_file);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo acatinfo) {

    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> fileInfoList) {

    }

    @Override
    public void onCryptBegin(final boolean type) {
        showDialog(type);
    }

    /**
     * type true means encryption and false means decryption; it picks both the title and which
     * cancel call the button makes.
     */
    private void showDialog(final boolean type) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_encypting));
        } else if (false == type) {
            mProgressDialog.setTitle(mActivity.getString(R.string.private_decypting));
        }
        // The bar runs from 0 to 100, matching the percentage that onCrypting passes from
        // ResultInfo.
        mProgressDialog.setProgress(0);
        mProgressDialog
                .setMax(100);

        // The cancel button only asks the service to stop; the service reports how far it got
        // through onCryptCancelled.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.private_crypt_cancel));
                if (true == type) {
                    mSecretService.cancelEncryptFiles();
                } else if (false == type) {
                    mSecretService.cancelDecryptFiles();
                }
            }
        });
        // Back key and outside touches cannot close it, so it disappears only through the button
        // or dismissDialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onCrypting(final ResultInfo info) {
        Log.d(TAG, "onCrypting.");
        // Progress updates touch dialog views, so they are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mProgressDialog may already have been dismissed and nulled by dismissDialog when
                // this runnable runs.
                if (null != mProgressDialog) {
                    mProgressDialog.setProgress(info.getPercentage());
                    String count = info.getCount();
                    // getCount is expected as "done/total"; for example "3/10" splits into
                    // {"3","10"} and sets the counter to 3 of 10.
                    String[] strs = count.split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]));
                    logProgress(strs);
                }
            }

            private void logProgress(String[] strs) {
                // Logs only at 0 or below, from 31 to 49, and at 100 or above, so a single
                // operation writes just a few log lines.
                if (info.getPercentage() <= 0
                        || (info.getPercentage() > 30 && info.getPercentage() < 50)
                        || info.getPercentage() >= 100) {
                    Log.d(TAG, "crypt fragment, srcPath" + "："
                            + info.getFileName()
                            + ", progress: "
                            + info.getPercentage()
                            + ", counter: "
                            + strs[0]
                            + ", "
                            + strs[1]);
                }
            }
        });
    }

    @Override
    public void onCryptEnd(final boolean type, final List<String> sourceResult,
            final List<String> targetResult, final int totalFiles, int builtInResourceNum) {
        // Closes the progress dialog first; the result toast and activity refresh are then posted
        // to the UI thread.
        dismissDialog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(targetResult, totalFiles, type);
                ((PrivateActivity) mActivity).refreshUI();
            }
        });
    }

    private void showToast(final List<String> result, final int totalFiles, final boolean type) {
        // success is the number of target entries returned; it is compared with totalFiles to pick
        // one of three toasts.
        int success = result.size();
        Log.d(TAG, "total: " + totalFiles + "success:" + success);
        // Example: totalFiles 5 with 5 targets gives the success toast, 0 targets gives the fail
        // toast, and 3 targets gives the partial toast with 3 succeeded and 2 failed; totalFiles 0
        // with no targets also counts as success.
        if (totalFiles == success) {
            ToastUtil.showToast(mActivity,
                    type ? mActivity.getString(R.string.private_encrypt_success)
                            : mActivity.getString(R.string.private_decrypt_success));
        } else if (success == 0) {
            ToastUtil.showToast(mActivity,
                    type ? mActivity.getString(R.string.private_encrypt_fail)
                            : mActivity.getString(R.string.private_decrypt_fail));
        } else {
            ToastUtil.showToast(
                    mActivity,
                    type ? mActivity.getString(
                            R.string.private_encrypt_fail_num, success,
                            totalFiles - success > 0 ? totalFiles - success : 0
                    ) :
                            mActivity.getString(
                                    R.string.private_decrypt_fail_num, success,
                                    totalFiles - success > 0 ? totalFiles - success : 0
                            )
                    );
        }
    }

    @Override
    public void onCryptCancelled(final boolean type, final List<String> result,
            final int totalFiles) {
        Log.d(TAG, "onCryptCancelled.");
        // No dialog is shown when the activity is finishing or destroyed or the fragment is
        // detached; that case is only logged.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed() && !isDetached()) {
            dismissDialog();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    String info = "";
                    if (true == type) {
                        title = mActivity.getString(R.string.private_encrypt_interrupt_title);
                        info =
                                mActivity
                                        .getString(R.string.private_encrypt_interrupt_message2,
                                                totalFiles, result.size());
                    } else if (false == type) {
                        title = mActivity.getString(R.string.private_decrypt_interrupt_title);
                        info =
                                mActivity
                                        .getString(R.string.private_decrypt_interrupt_message2,
                                                totalFiles, result.size());
                    }

                    // Pressing OK calls onOnlyOkDialogClick, which asks the activity to refresh.
                    PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity, title, info, PrivateDirectoryFragment.this);
                    dialog.getDialog().show();
                }
            });
        } else {
            Log.e(TAG, "isFinishing.");
        }
    }

    @Override
    public void onCryptException(boolean type, Exception e, int eType) {
        dismissDialog();
        // Closes any open dialog, then PrivateUtil picks the tip from the operation type and the
        // exception type code.
        PrivateUtil.showTip(mActivity, type, eType);
    }

    @Override
    public void onOpenFileBegin() {
        String title = mActivity.getString(R.string.private_view_file_waiting);
        // The same waiting text is used as both the dialog title and its message.
        mDialog = AmigoProgressDialog.show(mActivity, title, title);
        // Not cancelable, so it stays open until onOpenFileEnd calls dismissDialog.
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        dismissDialog();
    }

    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String title = mActivity.getString(R.string.operation_deleting);
        mDialog = AmigoProgressDialog.show(mActivity, title, title);
        mDialog.setCancelable(false);
    }

    @Override
    public void onDeletingFile(ResultInfo info) {
    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> deletedList) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity) mActivity).refreshUI();
    }

    /**
     * Closes whichever dialogs are showing and nulls each one it closed, so later callbacks and
     * onCrypting see no dialog; a dialog that exists but is not showing keeps its reference.
     */
    private void dismissDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.d(TAG, "mDialog state: " +
                    (mDialog == null ? "null" : mDialog.isShowing()));
        }
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onBreadCrumbsViewClick() {
        // Leaves selection mode before loading, since the breadcrumbs have already switched to the
        // clicked directory and the old selection belongs to the previous one.
        finishActionMode();
        mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
        Log.d(TAG, "onBreadCrumbsViewClick.current path:" + mCurrentPath);
        mSecretService.getDataByFilePath(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
    }

    @Override
    public void goToChildDir(String path) {
        Log.d(TAG, "goToChildDir" + path);
        // Only moves the path and breadcrumbs; it requests no data itself.
        mCurrentPath = path;
        mBreadCrumbNavigation.goToChildDir(path);
        mBreadCrumbNavigation.showNavigationPathTab(path);
    }

    @Override
    public void update() {
        // update can arrive after the fragment has been removed, so data is only reloaded while
        // the fragment is added.
        if(isAdded()){
            initDatas();
        }
    }

    @Override
    public void doEncrypt(List<FileInfo> selectionItems) {
        Log.d(TAG, "doEncrypt.");
        try {
            // Encrypted files go into the directory the breadcrumbs currently show.
            mSecretService.encryptFiles(selectionItems, mBreadCrumbNavigation.getCurrentPath());
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            // Retried only when the service itself is missing: a new service is created and the
            // files go to a fixed directory; an exception from any other cause is only logged.
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(selectionItems, "/data/misc/acme/secret/");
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
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        mSecretService.cancelEncryptFiles();
    }

    @Override
    public void refreshUI() {
        if(isAdded()){
            // Reloads the current directory only while the fragment is attached to its activity.
            mSecretService.getDataByFilePath(mCurrentPath);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // The service is released before any open dialog is dismissed and the fragment is
        // destroyed.
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> selectionItems) {
        // Only asks for confirmation; on OK, onOKAndCancelDialogClickOk deletes the entries held
        // by the shared Clipboard, not a list passed in here.
        String title = mActivity.getString(R.string.operation_delete);
        String info = mActivity.getString(R.string.operation_delete_confirm_message);
        PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(mActivity, title, info, this);
        dialog.getDialog().show();
    }

    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance().getContentsFileInfo());
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {

    }

    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void clearSecretTmpDir() {
        // Without a service there is nothing to clear, so it only logs and returns.
        if(mSecretService == null){
            Log.e(TAG, "clearSecretTmpDir, mSecretService == null " +
                    (mSecretService == null));
            return;
        }
        // The temporary directory is cleared first, then the service is released; no loading or
        // crypt call should follow on this fragment.
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> deletedList) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        // Items are only made visible while this page is shown to the user; otherwise their
        // visibility is left as it is.
        if (mIsVisibleToUser) {
            MenuItem itemCallPrivateSpace = menu.findItem(R.id.menu_call_private_space);
            MenuItem itemAddSecret = menu.findItem(R.id.menu_add_secret);
            itemCallPrivateSpace.setVisible(true);
            itemAddSecret.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }
}
