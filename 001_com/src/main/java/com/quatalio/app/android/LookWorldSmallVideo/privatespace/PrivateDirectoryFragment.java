/*
 * Lists the contents of a private directory, keeps a breadcrumb trail in step with it, and passes
 * user actions to a secret service that loads listings, encrypts, decrypts and deletes files. The
 * fragment is also that service's callback: load, crypt and delete events update the loading bar,
 * the progress dialogs, the toasts and the list. mCurrentPath is the shared state. It starts at
 * the secret root, changes on breadcrumb clicks, on child navigation and on back presses, and
 * every reload asks the service for it. onCreateView builds the views, then the service, then the
 * adapter, and data is first requested in onResume.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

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

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Clipboard;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileSortHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.SecretManager;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.CategoryInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ISecretService;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.SecretCallback;
import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.SecretServiceImpl;
import com.quatalio.app.android.LookWorldSmallVideo.utils.ToastUtil;
import com.quatalio.app.android.LookWorldSmallVideo.view.BreadCrumbs;
import com.quatalio.app.android.LookWorldSmallVideo.view.FileProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateDirectoryFragment extends PrivateFragment implements
        SecretCallback, BreadCrumbs.OnBreadCrumbsViewClickListener,
        PrivateOnlyOkDialog.IPrivateOnlyOkDialog, PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {
    private static final String TAG = "FileManager_PrivateDirectoryFragment";
    private PrivateListDataAdapter mListAdapter;
    /**
     * Backing list shared by reference with the adapter and the item click listener. onDataLoadEnd
     * clears and refills it in place, so both see the new data without being rebuilt.
     */
    private ArrayList<FileInfo> mList;
    protected View mContentView;
    private AmigoListView mDirectoryListView;
    private FileProgressDialog mProgressDialog;
    private LinearLayout mEmptyView;
    private AmigoTextView mEmptyTextView;
    private ProgressBar mLoadingProgressBar;
    private ProgressBar mProgressBar;
    private TextView mProgressCount;
    private TextView mProgressPercentage;
    private BreadCrumbs mBreadCrumbNavigation;
    private ISecretService mSecretService;
    /**
     * Indeterminate wait dialog for opening or deleting files. It is separate from
     * mProgressDialog, which shows crypt percentage, and dismissDialog closes both.
     */
    private Dialog mDialog;
    /**
     * Set to the secret root in onAttach, before onCreateView seeds the breadcrumbs from it.
     */
    private String mCurrentPath;
    private AmigoActivity mActivity;
    /**
     * Last value passed to setUserVisibleHint. onPrepareOptionsMenu reads it to decide whether to
     * show the private-space menu items.
     */
    private boolean mIsVisibleToUser;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This must happen here rather than in onCreateView, because initViews builds the
        // breadcrumb stack from this path.
        mCurrentPath = SecretManager.SECRET_DIR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView.");
        mActivity = (AmigoActivity)getActivity();
        setHasOptionsMenu(true);
        mContentView = inflater.inflate(R.layout.private_directory_layout,
                container, false);
        // The order matters. initViews reads mCurrentPath into the breadcrumbs, and the adapter
        // and click listener are handed mSecretService, so the service has to exist before
        // initAdapter runs.
        initViews();
        initSecretService();
        initAdapter(savedInstanceState);
        return mContentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume.");
        // Reloads the current directory on every resume, so changes made while the fragment was
        // paused show up.
        initDatas();
        super.onResume();
    }

    @Override
    public void onBreadCrumbsViewClick() {
        // Leaves selection mode before switching directory, so selected items are not kept across
        // the move.
        finishActionMode();
        // Takes the path the breadcrumb view reports after the click, requests that listing, and
        // redraws the path tab for it.
        mCurrentPath = mBreadCrumbNavigation.getCurrentPath();
        Log.d(TAG, "onBreadCrumbsViewClick." + "current path:"+ mCurrentPath);
        mSecretService.getDataByFilePath(mCurrentPath);//此处会更新ui还需要对mBreadCrumbNavigation 进行更新
        mBreadCrumbNavigation.showNavigationPathTab(mCurrentPath);
    }

    @Override
    public void cancelEncrypt() {
        Log.d(TAG, "cancelEncrypt.");
        mSecretService.cancelEncryptFiles();
    }

    @Override
    public void doEncrypt(List<FileInfo> list) {
        Log.d(TAG, "doEncrypt.");
        // The first attempt encrypts into the breadcrumb's current directory. If a
        // NullPointerException occurs and the service is null, a new service is built and the call
        // is retried once with a fixed target directory. If the service is not null, the exception
        // is only logged.
        try {
            mSecretService.encryptFiles(list,
                    mBreadCrumbNavigation.getCurrentPath());
        } catch (NullPointerException e) {
            Log.e(TAG, "doEncrypt NullPointerException, retry.", e);
            if (mSecretService == null) {
                initSecretService();
                mSecretService.encryptFiles(list, "/data/misc/gionee/secret/");
            }
        } catch (Exception e) {
            Log.e(TAG, "doEncrypt exception.", e);
        }
    }

    @Override
    public void onOpenFileBegin() {
        String msg = mActivity.getString(R.string.private_view_file_waiting);
        // This dialog cannot be cancelled and is kept in mDialog, so onOpenFileEnd can close it
        // through dismissDialog.
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);
    }

    @Override
    public void onOpenFileEnd() {
        dismissDialog();
    }

    @Override
    public void deleteEncryptedFiles(ArrayList<FileInfo> list) {
        String title = mActivity.getString(R.string.operation_delete);
        String msg = mActivity
                .getString(R.string.operation_delete_confirm_message);
        PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(
                mActivity, title, msg, this);
        // Only asks for confirmation. If the user taps OK, onOKAndCancelDialogClickOk deletes
        // whatever the Clipboard singleton currently holds.
        dialog.getDialog().show();
    }

    @Override
    public void finishActionMode() {
        if (mListAdapter != null) {
            mListAdapter.leaveActionMode();
        }
    }

    @Override
    public void goToChildDir(String path) {
        // Updates only the path and the breadcrumb trail; it does not request a listing itself.
        Log.d(TAG, "goToChildDir" + path);
        mCurrentPath = path;
        mBreadCrumbNavigation.goToChildDir(path);
        mBreadCrumbNavigation.showNavigationPathTab(path);
    }

    @Override
    public boolean isExit() {
        if (mBreadCrumbNavigation == null) {
            return true;
        } else if (mBreadCrumbNavigation.isPrivateRootPath()) {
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
    public void refreshUI() {
        // Skips the reload when the fragment is not attached to an activity.
        if(isAdded()){
            mSecretService.getDataByFilePath(mCurrentPath);
        }
    }

    @Override
    public void update() {
        // PrivateExecuteCommandAsyncTask calls this when its command finishes. It reloads only
        // while the fragment is attached.
        if (isAdded()) {
            initDatas();
        }
    }

    private void initAdapter(Bundle savedInstanceState) {
        // Creates the empty backing list and hands the same instance, together with the service,
        // to both the adapter and the item click listener. It then binds the adapter to the list
        // view.
        mList = new ArrayList<FileInfo>();
        mListAdapter = new PrivateListDataAdapter(savedInstanceState,
                mActivity, mList, this, mSecretService);
        PrivateOnItemClickListener listener = new PrivateOnItemClickListener();
        listener.init(mSecretService, mList, this);
        mListAdapter.setOnItemClickListener(listener);
        mListAdapter.setAdapterView(mDirectoryListView);
    }

    private void initDatas() {
        mSecretService.getDataByFilePath(mCurrentPath);
    }

    private void initSecretService() {
        mSecretService = new SecretServiceImpl(mActivity, this);
    }

    private void initViews() {
        mDirectoryListView = (AmigoListView) mContentView
                .findViewById(R.id.private_listview);
        mDirectoryListView.setDividerPaddingStart((int) mActivity.getResources().getDimension(R.dimen.listview_diretory_margin_left));
        mLoadingProgressBar = (ProgressBar) mContentView
                .findViewById(R.id.loading_progressbar);
        mEmptyView = (LinearLayout) mContentView
                .findViewById(R.id.private_empty_view);
        mEmptyTextView = (AmigoTextView) mContentView
                .findViewById(R.id.private_empty_tv);
        mBreadCrumbNavigation = ((BreadCrumbs) mContentView
                .findViewById(R.id.private_breadcrumbs));
        mBreadCrumbNavigation.setOnBreadCrumbsViewClickListener(this);
        // Seeds the breadcrumb stack with mCurrentPath, which onAttach set to the secret root.
        mBreadCrumbNavigation.initPathStack(mCurrentPath);
        mBreadCrumbNavigation.showNavigationPathTab();
    }

    /**
     * type true means encrypting and false means decrypting. It chooses both the dialog title and
     * which cancel call the negative button makes. The bar runs from 0 to 100, matching the
     * percentages set in onCrypting.
     */
    private void showDialog(final boolean type) {
        mProgressDialog = new FileProgressDialog(mActivity);
        mProgressDialog.setNeedChangeColor(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true == type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_encypting));
        } else if (!type) {
            mProgressDialog.setTitle(mActivity
                    .getString(R.string.private_decypting));
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        // The cancel button shows a toast, then asks the service to stop the encryption or
        // decryption named by type.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showToast(mActivity, mActivity
                                .getString(R.string.private_crypt_cancel));
                        if (true == type) {
                            mSecretService.cancelEncryptFiles();
                        } else if (!type) {
                            mSecretService.cancelDecryptFiles();
                        }
                    }
                });
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText(R.string.no_file);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void showToast(List<String> result, int total, boolean type) {
        // success is the size of result. If every file succeeded, the success message is shown; if
        // none did, the fail message; otherwise a count message. For example, total 5 with 3
        // entries in result gives 3 succeeded and 2 failed. The failed count is clamped to 0 if
        // result has more entries than total.
        int success = result.size();
        Log.d(TAG, "total: " + total + "success:" + success);
        String toastContent;
        if (total == success) {
            toastContent = mActivity
                    .getString(type ? R.string.private_encrypt_success
                            : R.string.private_decrypt_success);
            ToastUtil.showToast(mActivity, toastContent);
        } else if (success == 0) {
            toastContent = mActivity
                    .getString(type ? R.string.private_encrypt_fail
                            : R.string.private_decrypt_fail);
            ToastUtil.showToast(mActivity, toastContent);
        } else {
            toastContent = type ? mActivity.getString(
                    R.string.private_encrypt_fail_num, success,
                    (total - success) > 0 ? total - success : 0)
                    : mActivity.getString(
                            R.string.private_decrypt_fail_num, success,
                            (total - success) > 0 ? total - success : 0);
            ToastUtil.showToast(mActivity, toastContent);
        }
    }

    private void dismissDialog() {
        // A dialog is dismissed and its reference cleared only if it is showing. A dialog that
        // exists but is hidden keeps its reference.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.d(TAG,"mDialog state: " + (mDialog == null ? "null" : mDialog.isShowing()));
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onCryptBegin(boolean type) {
        // type has the same meaning as in showDialog.
        showDialog(type);
    }

    @Override
    public void onCryptCancelled(final boolean type,
            final List<String> result, final int totalFiles) {
        Log.d(TAG, "onCryptCancelled.");
        // Returns without touching the UI if the activity is finishing or destroyed, or the
        // fragment is detached, because the interrupt dialog needs a live activity.
        if (mActivity.isFinishing() || mActivity.isDestroyed() || isDetached()) {
            Log.e(TAG, "isFinishing.");
            return;
        }
        dismissDialog();
        // Builds a one-button dialog reporting the total file count and how many finished (the
        // size of result). Tapping OK comes back through onOnlyOkDialogClick, which refreshes the
        // activity.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String title = "";
                String msg = "";
                if (true == type) {
                    title = mActivity
                            .getString(R.string.private_encrypt_interrupt_title);
                    msg = mActivity.getString(
                            R.string.private_encrypt_interrupt_message2,
                            totalFiles, result.size());
                } else if (!type) {
                    title = mActivity
                            .getString(R.string.private_decrypt_interrupt_title);
                    msg = mActivity.getString(
                            R.string.private_decrypt_interrupt_message2,
                            totalFiles, result.size());
                }
                PrivateOnlyOkDialog dialog = new PrivateOnlyOkDialog(mActivity,
                        title, msg, PrivateDirectoryFragment.this);
                dialog.getDialog().show();
            }
        };
        // runOnUiThread runs the runnable at once if called on the UI thread, and queues it
        // otherwise.
        mActivity.runOnUiThread(runnable);
    }

    @Override
    public void onCryptEnd(final boolean type, List<String> resultList,
            final List<String> targetResult, final int totalFiles,
            final int successFiles) {
        dismissDialog();
        // The toast counts successes from targetResult against totalFiles. After it, the
        // activity's refreshUI reloads the view.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showToast(targetResult, totalFiles, type);
                ((PrivateActivity) mActivity).refreshUI();
            }
        };
        mActivity.runOnUiThread(runnable);
    }

    @Override
    public void onCryptException(boolean type, Exception exception, int error) {
        dismissDialog();
        // Closes any dialog first, then shows a tip chosen from the operation type and the error
        // code.
        PrivateUtil.showTip(mActivity, type, error);
    }

    @Override
    public void onCrypting(final ResultInfo info) {
        Log.d(TAG, "onCrypting.");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Progress updates that arrive when no progress dialog exists are dropped.
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(info.getPercentage());
                    // getCount must be in the form "done/total". For example, "3/10" is split on
                    // "/" and gives setProgressNumber(3, 10).
                    String[] num = info.getCount().split("/");
                    mProgressDialog.setProgressNumber(Integer.valueOf(num[0]), Integer.valueOf(num[1]));
                    logProgress(num);

                }
            }

            private void logProgress(String[] num) {
                // Logs only at 0 or below, strictly between 30 and 50, and at 100 or above, so a
                // run produces a few log lines rather than one per update. && binds tighter than
                // ||, so the middle test is the 30 to 50 range.
                if(info.getPercentage() <= 0
                        || info.getPercentage() > 30 && info.getPercentage() < 50
                        || info.getPercentage() >= 100){
                    Log.d(TAG, "crypt fragment, srcPath" + "：" + info.getFileName() + ", progress: " + info.getPercentage()
                            +", counter: " + num[0] + ", " + num[1]);
                }
            }
        };

        mActivity.runOnUiThread(runnable);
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
        // Sorts the incoming list with the file comparator, then replaces mList's contents in
        // place. Because the adapter holds the same list, notifyDataSetChanged is enough. An empty
        // result switches on the empty view.
        Collections.sort(list, new FileSortHelper().getComparator());
        mList.clear();
        mList.addAll(list);
        showEmptyView(mList.size() == 0);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoading() {
        Log.d(TAG, "onDataLoading.");
    }

    @Override
    public void onDataLoadCancelled() {
        Log.d(TAG, "onDataLoadCancelled.");
        // Hides the loading bar and leaves the current list unchanged.
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteFileBegin() {
        Log.d(TAG, "onDeleteEncryptedFileBegin.");
        String msg = mActivity.getString(R.string.operation_deleting);
        // Uses the same non-cancelable mDialog as onOpenFileBegin. onDeleteFileEnd closes it and
        // has the activity refresh.
        mDialog = AmigoProgressDialog.show(mActivity, msg, msg);
        mDialog.setCancelable(false);

    }

    @Override
    public void onDeleteFileEnd(List<FileInfo> list) {
        Log.d(TAG, "onDeleteEncryptedFileEnd.");
        dismissDialog();
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void onDeletingFile(ResultInfo info) {

    }

    @Override
    public void onDeleteFileCanceled(List<FileInfo> list) {

    }

    @Override
    public void onOKAndCancelDialogClickOk() {
        Log.d(TAG, "onOKAndCancelDialogClickOk.");
        // Deletes the FileInfo list held by the Clipboard singleton, not a list kept by this
        // fragment.
        mSecretService.deleteEncryptedFiles(Clipboard.getInstance()
                .getContentsFileInfo());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy.");
        // Releases the service and closes any open dialog before the base class teardown.
        mSecretService.release();
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onOnlyOkDialogClick() {
        ((PrivateActivity) mActivity).refreshUI();
    }

    @Override
    public void onOKAndCancelDialogClickCancel() {

    }

    @Override
    public void clearSecretTmpDir() {
        // Logs and returns if the service was never created. Otherwise it clears the temporary
        // directory and then releases the service.
        if (mSecretService == null) {
            Log.e(TAG,
                    "clearSecretTmpDir, mSecretService == null "
                            + (mSecretService == null));
            return;
        }
        mSecretService.clearSecretTmpDir();
        mSecretService.release();
    }

    @Override
    public void onCategoryInfoQueryComplete(CategoryInfo categoryInfo) {

    }

    @Override
    public void onCategoryDataQueryComplete(List<FileInfo> list) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");
        // Only makes the two items visible while this page is visible; it never hides them.
        if (mIsVisibleToUser) {
            MenuItem itemPrivateSpace = menu.findItem(R.id.menu_call_private_space);
            MenuItem itemAddSecret = menu.findItem(R.id.menu_add_secret);
            itemPrivateSpace.setVisible(true);
            itemAddSecret.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records visibility and, once the activity is known, asks it to rebuild the menu so
        // onPrepareOptionsMenu sees the new value. Before onCreateView sets mActivity, no rebuild
        // is requested.
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser && mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

}
