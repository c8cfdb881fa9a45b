/*
 * Runs a paste or delete operation on a background thread while showing progress dialogs and
 * toasts, then tells the UI it has finished. onPreExecute builds the horizontal progress dialog,
 * and doInBackground hands the work to EditUtility, which reports back through onUpateProgessBar.
 * Those reports reach onProgressUpdate, where slot 3 of each progress array picks the action.
 * Whether the task ends normally or is cancelled, updateUIAndClearScene scans the static current
 * directory, broadcasts a refresh for it and sends a result Message to the handler. Both
 * setmHandler and setmCurrentDirPath must be called before the task ends, because that cleanup
 * uses both.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoProgressDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.WakeLockUtil;
import com.vivo.wingman.lwsv.model.ScanStausModel;

import java.io.File;
import java.util.List;

public class FileTask extends AsyncTask<Void, Object, Integer> {

    private final static String TAG = "FileManager_FileTask";
    /**
     * Each code does three jobs: it can be a doInBackground result, the action code in slot 3 of a
     * progress update, and the Message.what value sent to the handler.
     */
    protected final static int OPERATION_SUCCESS = 0;
    protected final static int DELETE_FAIL = 1;
    protected final static int DELETE_DENY = 2;
    protected final static int CUT_FAIL = 3;
    protected final static int PASTE_FAIL = 4;
    protected final static int PASTE_SAME_FOLDER = 5;
    protected final static int INSUFFICIENT_MEMORY = 6;
    protected final static int SHOW_PROGRESS_DIALOG = 7;
    protected final static int SHOW_WAITING_DIALOG = 8;
    /**
     * In progress toasts, a filename of this many characters or more is cut to this length and an
     * ellipsis is added.
     */
    private final static int TAG_MAX_LENGTH = 15;

    private final static int INDEX_RETURNED_ACTION = 3;
    private Handler mHandler;
    private FileProgressDialog mDialog;
    /**
     * Static, so every FileTask shares one setting. It is the path that is media-scanned and
     * broadcast for refresh when a task ends.
     */
    private static String mCurrentDirPath;
    private Context mContext;
    private final int mTask;
    private final Object mInfo;
    private ProgressBar mProgressBar = null;
    private TextView mProgressText = null;
    private TextView mProgressPercentage = null;
    private TextView mProgressCount = null;
    /**
     * Holds the result of EditUtility.delete, which is handed to the handler as Message.obj after
     * a delete.
     */
    private List<FileInfo> mDeletedFilesInfo = null;
    private AmigoProgressDialog mWaitingDialog = null;
    /**
     * Opened after the user presses cancel, and kept up until onCancelled calls cancelAllDialog.
     */
    private AmigoProgressDialog mCanceledDialog;

    /**
     * @param context
     * @param info    string or string list
     * @param task    task type: 4 paste, 1 delete
     */
    FileTask(Context context, Object info, int task) {
        mContext = context;
        mInfo = info;
        mTask = task;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute: ", String.valueOf(mTask));
        // Only paste (4) and delete (1) get a progress dialog; for any other task code mDialog
        // stays null. The dialog is built here but not shown; it appears when EditUtility
        // publishes SHOW_PROGRESS_DIALOG.
        if (mTask == 4 || mTask == 1) {
            mDialog = new FileProgressDialog(mContext);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setTitle(mContext.getString(R.string.operation_paste));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
                    .getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        // Passing true interrupts the worker thread. Once doInBackground returns,
                        // AsyncTask then calls onCancelled instead of onPostExecute.
                        public void onClick(DialogInterface dialog, int which) {
                            // need to cancel the move as well
                            FileTask.this.cancel(true);

                            // open another window tell user we can't finish
                            // copy operation until onCancelled
                            String title = mContext.getString(R.string.private_crypt_cancel);
                            mCanceledDialog = AmigoProgressDialog
                                    .show(mContext, title, title + "...");
                            // make the Dialog cannot be dismissed by back key
                            // and touch
                            mCanceledDialog.setCancelable(false);
                        }
                    });
            // The title starts as paste and is switched only for delete.
            if (mTask == 1) {
                mDialog.setTitle(mContext.getString(R.string.operation_delete));
            }
            // The dialog cannot be closed with the back key or an outside touch, so the negative
            // button is the only way to stop the task from it.
            mDialog.setCancelable(false);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.i(TAG, "doInBackground.");
        int result = OPERATION_SUCCESS;
        if (mTask == 4) {
            // The wake lock is held only around the paste, so the device stays awake during a long
            // copy.
            WakeLockUtil.acquireWakeLock(mContext);
            EditUtility.paste(mContext, mInfo.toString(), this);
            WakeLockUtil.releaseWakeLock();
        } else if (mTask == 1) {
            // mInfo is only checked for null here; the files to delete are taken from the
            // Clipboard's delete storage.
            if (mInfo != null) {
                mDeletedFilesInfo = EditUtility.delete(mContext, Clipboard.getInstance()
                        .getsDelStorage(), this);
            }
        }
        LogUtil.i(TAG, "Fn-doInBackground() is done: " + mTask);
        // Always returns OPERATION_SUCCESS; failures for single files are reported through
        // progress updates instead.
        return result;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        if (mTask == 4 || mTask == 1) {
            // progress[1] is the current filename. A long name is shortened, so
            // "summer_vacation_photo.jpg" becomes "summer_vacation...".
            String filename = null;
            if (progress[1] != null) {
                filename = progress[1].toString();
                if (filename.length() >= TAG_MAX_LENGTH) {
                    filename = filename.substring(0, TAG_MAX_LENGTH) + "...";
                }
            }

            LogUtil.d(TAG, "On progress update action: " + ((Integer) progress[3]));
            // SHOW_WAITING_DIALOG opens a waiting spinner, and any other action closes it. As a
            // result, the next update of any kind replaces the spinner.
            if (((Integer) progress[3]) == SHOW_WAITING_DIALOG) {
                mWaitingDialog = AmigoProgressDialog.show(mContext, "", mContext.getString(R.string.wait) + "...", true);
                mWaitingDialog.show();
            } else {
                if (mWaitingDialog != null) {
                    if (mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    mWaitingDialog = null;
                }
            }
            if (((Integer) progress[3]) == SHOW_PROGRESS_DIALOG) {
                mDialog.show();
            } else if (((Integer) progress[3]) == INSUFFICIENT_MEMORY) {
                Toast.makeText(mContext, mContext.getString(R.string.insufficient_memory),
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == DELETE_FAIL) {
                String sDis = "";
                // While SecretManager reports an encrypt or decrypt in progress, the failure is
                // reported as a decrypt failure instead of a delete failure.
                if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                    sDis = mContext.getString(R.string.msg_decrypt_fail);
                } else {
                    sDis = mContext.getString(R.string.delete_fail);
                }
                if (null != filename) {
                    sDis += (" " + filename);
                }
                Toast.makeText(mContext, sDis, Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == DELETE_DENY) {
                String sDis = mContext.getString(R.string.delete_deny);
                if (null != filename) {
                    sDis += (" " + filename);
                }
                Toast.makeText(mContext, sDis, Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == CUT_FAIL) {
                String sDis = mContext.getString(R.string.cut_fail);
                if (null != filename) {
                    sDis += (" " + filename);
                }
                Toast.makeText(mContext, sDis, Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == PASTE_FAIL) {
                String sDis = mContext.getString(R.string.paste_fail);
                if (null != filename) {
                    sDis += (" " + filename);
                }
                Toast.makeText(mContext, sDis, Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == PASTE_SAME_FOLDER) {
                String sDis = mContext.getString(R.string.paste_same_folder);
                // Here the filename is passed as a format argument into the paste_same_folder
                // string, not appended to it.
                Toast.makeText(mContext, mContext.getString(R.string.paste_same_folder, filename),
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) progress[3]) == OPERATION_SUCCESS) {
                // A normal progress tick. progress[0] is the percentage, progress[1] the current
                // file and progress[2] a count such as "3/10", which is split on "/" so the dialog
                // shows 3 of 10.
                mDialog.setProgress((Integer) progress[0]);
                mDialog.setMessage(progress[1].toString());
                String count = progress[2].toString();
                String[] strs = count.split("/");
                mDialog.setProgressNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]));
            }
        }
    }

    /**
     * Called by onPostExecute with false and by onCancelled with true. A delete closes the dialog
     * and builds a DELETE_FAIL message carrying the deleted-file list. A paste starts a media scan
     * of mCurrentDirPath, tracked through ScanStausModel, and builds an OPERATION_SUCCESS message.
     * Both cases then broadcast a refresh and send the message.
     */
    private void updateUIAndClearScene(boolean isCancelled) {
        Message msg = new Message();

        if (mTask == 1) {
            dismissDialog();
            msg.what = DELETE_FAIL;
            msg.obj = mDeletedFilesInfo;
            EditUtility.setLastOperation(1);
        }
        if (mTask == 4) {
            Log.d(TAG, "mCurrentDirPath: " + mCurrentDirPath);
            ScanStausModel.getInstance().startScanFile();
            MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance()
                            .getApplicationContext(),
                    new String[]{mCurrentDirPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ScanStausModel.getInstance().onScanFileComplete();
                        }
                    });
            dismissDialog();
            msg.what = OPERATION_SUCCESS;
            // arg1 carries the operation recorded before this paste; it is read before being
            // overwritten with 4.
            msg.arg1 = EditUtility.getLastOperation();

            EditUtility.setLastOperation(4);
        }

        // refresh UI
        mContext.sendBroadcast(new Intent("com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH").setData(Uri.fromFile(new File(
                mCurrentDirPath))));
        // arg2 tells the handler whether the task was cancelled (1) or finished normally (0).
        if (isCancelled) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        mHandler.sendMessage(msg);
    }

    public String getmCurrentDirPath() {
        return mCurrentDirPath;
    }

    public static void setmCurrentDirPath(String mmCurrentDirPath) {
        mCurrentDirPath = mmCurrentDirPath;
    }

    /**
     * Dismisses the dialog only if it is showing and a context exists. Any exception from dismiss
     * is logged, so cleanup carries on, and the reference is cleared whenever one was held.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing() && mContext != null) {
                try {
                    mDialog.dismiss();
                } catch (Exception ex) {
                    LogUtil.e(TAG, "dialog dismiss exception.", ex);
                }
            }
            mDialog = null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(TAG, "onPostExecute file task: ", String.valueOf(mTask));
        // A result other than OPERATION_SUCCESS is used as a string resource id for a toast shown
        // through the application context.
        if (result != OPERATION_SUCCESS && mContext != null && mContext.getApplicationContext() != null) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(result), Toast.LENGTH_SHORT).show();
        }
        updateUIAndClearScene(false);
    }

    /**
     * like publishes Progress. See {@link AsyncTask#publishProgress}
     *
     * @param percentage   progress in percent
     * @param fileName     current file name
     * @param count        progress count as "done/total"
     * @param showErrorMsg action code
     */
    public void onUpateProgessBar(int percentage, String fileName, String count, int showErrorMsg) {
        // publishProgress is protected in AsyncTask, so EditUtility, which is given this task,
        // calls this method from the worker thread instead. The four arguments arrive as
        // progress[0] to progress[3] in onProgressUpdate.
        publishProgress(percentage, fileName, count, showErrorMsg);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled file task: " + mTask);
        // Cleanup runs first, so the handler message and refresh broadcast go out before any
        // dialog closes. After that, the cancel-wait dialog opened by the negative button is
        // dismissed.
        updateUIAndClearScene(true);
        cancelAllDialog();
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Dismisses each of the three dialogs that is currently showing. A dialog that exists but is
     * not showing keeps its reference.
     */
    public void cancelAllDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
        if (mCanceledDialog != null && mCanceledDialog.isShowing()) {
            mCanceledDialog.dismiss();
            mCanceledDialog = null;
        }
    }
}
