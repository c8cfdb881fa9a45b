/*
 * Runs a paste or delete operation on a background thread while showing a horizontal progress
 * dialog, and reports the outcome to a handler. The caller sets the shared static directory path
 * and the handler, then calls execute once. doInBackground passes this task to EditUtility.
 * onUpateProgessBar packs four values that onProgressUpdate reads on the UI thread as percentage,
 * item name, count and an action code. When the work ends or is cancelled, updateUIAndClearScene
 * dismisses the dialog, starts a media scan after a paste, broadcasts a refresh for the directory
 * and sends a result message to the handler.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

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

import com.quatalio.app.android.timelyInfo.model.ScanStausModel;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.WakeLockUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.List;

/**
 * Takes no execute arguments, publishes untyped progress arrays built by onUpateProgessBar, and
 * returns an integer result code.
 */
public class FileTask extends AsyncTask<Void, Object, Integer> {

    private static final String TAG = "FileManager_FileTask";

    /**
     * Codes 0 to 6 double as action codes in progress updates, and 0 and 1 also serve as
     * Message.what values sent to the handler; 7 and 8 only switch dialogs in onProgressUpdate.
     */
    protected static final int OPERATION_SUCCESS = 0;
    protected static final int DELETE_FAIL = 1;
    protected static final int DELETE_DENY = 2;
    protected static final int CUT_FAIL = 3;
    protected static final int PASTE_FAIL = 4;
    protected static final int PASTE_SAME_FOLDER = 5;
    protected static final int INSUFFICIENT_MEMORY = 6;
    protected static final int SHOW_PROGRESS_DIALOG = 7;
    protected static final int SHOW_WAITING_DIALOG = 8;

    /**
     * Position of the action code in the progress array; index 0 is the percentage, 1 the item
     * name and 2 the "done/total" count.
     */
    private static final int INDEX_RETURNED_ACTION = 3;
    /**
     * Item names of this length or longer are cut to this many characters plus an ellipsis before
     * they are shown in toasts.
     */
    private static final int TAG_MAX_LENGTH = 15;

    /** Task id for paste. */
    private static final int TASK_PASTE = 4;
    /** Task id for delete. */
    private static final int TASK_DELETE = 1;

    private Context mContext;
    private final Object mInfo;
    private final int mTask;
    private ProgressBar mProgressBar = null;
    private TextView mProgressText = null;
    private TextView mProgressPercentage = null;
    private TextView mProgressCount = null;
    /**
     * Result of the delete call, handed to the handler as the message object when the task ends;
     * it stays null when mInfo was null.
     */
    private List<FileInfo> mDeletedFilesInfo = null;
    private Handler mHandler;
    /**
     * Static, so one value is shared by every FileTask; it is the path scanned and broadcast on
     * completion and must be non-null by then, since new File(null) throws.
     */
    private static String mCurrentDirPath;

    /**
     * Built in onPreExecute for paste and delete only, and set to null once dismissed.
     */
    private FileProgressDialog mDialog;
    /**
     * Indeterminate wait dialog shown on SHOW_WAITING_DIALOG and dropped by the next update that
     * carries any other action.
     */
    private AmigoProgressDialog mWaitingDialog = null;
    /**
     * Non-cancelable notice shown after the cancel button is pressed; cancelAllDialog removes it
     * in onCancelled.
     */
    private AmigoProgressDialog mCanceledDialog;

    /**
     * Constructor for FileTask, each instance of this class can only be used
     * once, after construction, the execute() method should be invoked only, to
     * assure the task can be executed in one-by-one sequence.
     *
     * @param c The context.
     * @param info The parameters to execute the task.
     * @param task The task id.
     */
    FileTask(Context c, Object info, int task) {
        mContext = c;
        mInfo = info;
        mTask = task;
    }

    /**
     * Dismiss the task dialog after the task is finished.
     */
    private void dismissDialog() {
        // Any exception from dismiss is logged rather than thrown, and the field is cleared
        // whether or not the dialog was showing, so a second call does nothing.
        if (null != mDialog) {
            if (mDialog.isShowing() && null != mContext) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    LogUtil.e(TAG, "dialog dismiss exception.", e);
                }
            }
            mDialog = null;
        }
    }

    /**
     * Add a member for remembering the source file path.
     *
     * @param filePath the field is the file resource path.
     */
    public static void setmCurrentDirPath(String filePath) {
        mCurrentDirPath = filePath;
    }

    /**
     * Clean the scene after task is finished.
     *
     * @param isCanceled the flag is used for handling the task is canceled
     *            before finished.
     */
    private void updateUIAndClearScene(boolean isCanceled) {
        // For a task id other than paste or delete, what keeps its default of 0 and the message is
        // still sent.
        Message msg = new Message();
        if (mTask == TASK_DELETE) {
            dismissDialog();
            // A finished delete reports DELETE_FAIL with the list returned by EditUtility.delete,
            // and records 1, the same value as TASK_DELETE, as the last operation.
            msg.what = DELETE_FAIL;
            msg.obj = mDeletedFilesInfo;
            EditUtility.setLastOperation(1);
        }

        if (mTask == TASK_PASTE) {
            Log.d(TAG, "mCurrentDirPath: " + mCurrentDirPath);
            // Marks a scan as running; the listener below marks it complete when the media scanner
            // calls back for the directory.
            ScanStausModel.getInstance().startScanFile();
            MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance().getApplicationContext(),
                    new String[] {mCurrentDirPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ScanStausModel.getInstance().onScanFileComplete();
                        }
                    });
            dismissDialog();
            msg.what = OPERATION_SUCCESS;
            // arg1 carries the operation recorded before this paste; it is read before being
            // overwritten with 4, the same value as TASK_PASTE.
            msg.arg1 = EditUtility.getLastOperation();
            EditUtility.setLastOperation(4);
        }

        // Sent for every task, cancelled or not, with the current directory as the intent data.
        Intent updateIntent = new Intent("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH");
        updateIntent.setData(Uri.fromFile(new File(mCurrentDirPath)));
        mContext.sendBroadcast(updateIntent);

        // arg2 tells the handler whether the task was cancelled (1) or ran to completion (0).
        if (isCanceled) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        // mHandler must have been set through setmHandler by this point.
        mHandler.sendMessage(msg);
    }

    /**
     * This method is used for clearing all the shown dialog when task is cancels.
     */
    public void cancelAllDialog() {
        // Each dialog is dismissed only while showing; a dialog that is not showing keeps its
        // reference.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if ((null != mWaitingDialog) && (mWaitingDialog.isShowing())) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
        if ((null != mCanceledDialog) && (mCanceledDialog.isShowing())) {
            mCanceledDialog.dismiss();
            mCanceledDialog = null;
        }
    }

    public String getmCurrentDirPath() {
        return mCurrentDirPath;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled file task: " + mTask);
        // Cleanup runs first, so the progress dialog is already dismissed and nulled when
        // cancelAllDialog runs, which then removes the wait and cancelling dialogs.
        updateUIAndClearScene(true);
        cancelAllDialog();
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute: ", String.valueOf(mTask));
        // Other task ids get no dialog; the UI code that touches mDialog checks the same two ids
        // or tests for null first.
        if (mTask == TASK_PASTE || mTask == TASK_DELETE) {
            mDialog = new FileProgressDialog(mContext);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Paste title by default, replaced below for delete; the bar runs from 0 to 100, so
            // progress values are percentages.
            mDialog.setTitle(mContext.getString(R.string.operation_paste));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            // cancel button in paste and delete
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    mContext.getString(R.string.operation_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) may interrupt the worker; onCancelled then runs on the
                            // UI thread and closes the cancelling dialog shown here.
                            FileTask.this.cancel(true);
                            String mesg = mContext.getString(R.string.private_crypt_cancel);
                            mCanceledDialog = AmigoProgressDialog.show(
                                    mContext, mesg, mesg + "...");
                            mCanceledDialog.setCancelable(false);
                        }
                    });

            if (mTask == TASK_DELETE) {
                mDialog.setTitle(mContext.getString(R.string.operation_delete));
            }
            // The back key cannot close the dialog, which leaves the cancel button as the only way
            // to stop it from the dialog.
            mDialog.setCancelable(false);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (mTask == TASK_PASTE || mTask == TASK_DELETE) {
            String desOnTop = null;
            // Truncation example: a 20-character name becomes its first 15 characters plus "...",
            // while a 14-character name is kept whole.
            if (values[1] != null) {
                String dTop = values[1].toString();
                if (dTop.length() >= TAG_MAX_LENGTH) {
                    desOnTop = dTop.substring(0, TAG_MAX_LENGTH) + "...";
                } else {
                    desOnTop = dTop;
                }
            }
            LogUtil.d(TAG, "On progress update action: " + (Integer) values[INDEX_RETURNED_ACTION]);
            // Any action other than SHOW_WAITING_DIALOG closes a wait dialog left over from an
            // earlier update.
            if (((Integer) values[INDEX_RETURNED_ACTION]) == SHOW_WAITING_DIALOG) {
                mWaitingDialog = AmigoProgressDialog.show(mContext, "",
                        mContext.getString(R.string.wait) + "...", true);
                mWaitingDialog.show();
            } else if (mWaitingDialog != null) {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                mWaitingDialog = null;
            }
            if (((Integer) values[INDEX_RETURNED_ACTION]) == SHOW_PROGRESS_DIALOG) {
                // Shows the dialog built in onPreExecute; updates made before this one change the
                // dialog without making it visible.
                mDialog.show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.INSUFFICIENT_MEMORY) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.insufficient_memory), Toast.LENGTH_SHORT)
                        .show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.DELETE_FAIL) {
                String mess = null;
                // While an encrypt or decrypt is in progress, the failure is reported as a decrypt
                // failure instead of a delete failure.
                if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                    mess = mContext.getString(R.string.msg_decrypt_fail);
                } else {
                    mess = mContext.getString(R.string.delete_fail);
                }
                if (desOnTop != null) {
                    mess = mess + " " + desOnTop;
                }
                Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.DELETE_DENY) {
                String mess = mContext.getString(R.string.delete_deny);
                if (desOnTop != null) {
                    mess = mess + " " + desOnTop;
                }
                Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.CUT_FAIL) {
                String mess = mContext.getString(R.string.cut_fail);
                if (desOnTop != null) {
                    mess = mess + " " + desOnTop;
                }
                Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.PASTE_FAIL) {
                String mess = mContext.getString(R.string.paste_fail);
                if (desOnTop != null) {
                    mess = mess + " " + desOnTop;
                }
                Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.PASTE_SAME_FOLDER) {
                String mess = mContext.getString(R.string.paste_same_folder);
                // The item name is inserted into the resource text as a format argument instead of
                // being appended.
                mess = mContext.getString(R.string.paste_same_folder, desOnTop);
                Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
            } else if (((Integer) values[INDEX_RETURNED_ACTION]) == FileTask.OPERATION_SUCCESS) {
                // Only this branch moves the bar; index 1 must be non-null here and index 2 must
                // look like "3/10", which sets the count to 3 of 10.
                int progress = (Integer) values[0];
                String totalItemString = values[2].toString();
                mDialog.setProgress(progress);
                mDialog.setMessage(values[1].toString());
                String[] totalItems = totalItemString.split("/");
                mDialog.setProgressNumber(Integer.valueOf(totalItems[0]), Integer
                        .valueOf(totalItems[1]));
            }
        }
    }

    /**
     * Runs on the worker thread; the four arguments become values[0] to values[3] in
     * onProgressUpdate, in this order.
     */
    public void onUpateProgessBar(int progressInt, String desOnTop, String totalItemString,
            int unPrivateHelperInt) {
        publishProgress(progressInt, desOnTop, totalItemString, unPrivateHelperInt);
    }

    public void setmHandler(Handler h) {
        mHandler = h;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.i(TAG, "doInBackground.");

        // The wake lock is held for the length of the paste, and the string form of mInfo is
        // passed as the paste argument.
        if (mTask == TASK_PASTE) {
            WakeLockUtil.acquireWakeLock(mContext);
            EditUtility.paste(mContext, mInfo.toString(), this);
            WakeLockUtil.releaseWakeLock();
        } else if (mTask == TASK_DELETE) {
            // mInfo only gates the delete; the files removed come from the clipboard's delete
            // storage.
            if (mInfo != null) {
                mDeletedFilesInfo = EditUtility.delete(mContext, Clipboard
                        .getInstance().getsDelStorage(), this);
            }
        }
        LogUtil.i(TAG, "Fn-doInBackground() is done: " + mTask);

        // Always returns OPERATION_SUCCESS, whatever the operation did.
        return OPERATION_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(TAG, "onPostExecute file task: ", String.valueOf(mTask));
        // A non-zero result is used as a string resource id for a toast.
        if (result != 0) {
            if (null != mContext && null != mContext.getApplicationContext()) {
                Toast.makeText(mContext.getApplicationContext(),
                        mContext.getApplicationContext().getString(result),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // AsyncTask calls either this method or onCancelled, so the cleanup runs once per task.
        updateUIAndClearScene(false);
    }
}
