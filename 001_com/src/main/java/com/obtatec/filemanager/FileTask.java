/*
 * Runs a paste or a delete on a background thread and shows its progress in a horizontal progress
 * dialog. onPreExecute builds the dialog for those two tasks. During the work, onUpateProgessBar
 * publishes four values (percent, source name, a "done/total" count and an action code), and
 * onProgressUpdate dispatches on the action code to show dialogs or toasts. When the work ends or
 * is cancelled, updateUIAndClearScene closes the dialog, rescans media after a paste, broadcasts a
 * refresh for the current directory and posts a completion Message to the handler given through
 * setmHandler. The current directory path is static and shared by all tasks, so it and the handler
 * must be set before a task finishes.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.model.ScanStausModel;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.WakeLockUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.List;

/**
 * The work takes no parameters because its input comes from the constructor; progress values are
 * Objects of mixed types, and the Integer result is a status code.
 */
public class FileTask extends AsyncTask<Void, Object, Integer> {
    private static final String TAG = "FileManager_FileTask";

    private Context mContext;
    /**
     * For a paste, its toString() is handed to EditUtility.paste; for a delete, only its nullness
     * matters, because the files come from the clipboard's delete storage.
     */
    private final Object mInfo;
    /**
     * Compared with EditUtility.PASTE and EditUtility.DELETE; any other value does no work but
     * still runs the finish steps.
     */
    private final int mTask;

    private static final int INDEX_RETURNED_ACTION = 3;
    private Handler mHandler;
    /**
     * Static, so the last value set applies to every task; it is the path scanned after a paste
     * and the data of the refresh broadcast.
     */
    private static String mCurrentDirPath;

    private FileProgressDialog mDialog;
    private ProgressBar mProgressBar = null;
    private TextView mProgressText = null;
    private TextView mProgressPercentage = null;
    private TextView mProgressCount = null;
    private AmigoProgressDialog mCanceledDialog;
    /**
     * The result of EditUtility.delete, passed to the handler as the message object when a delete
     * finishes.
     */
    private List<FileInfo> mDeletedFilesInfo = null;
    private AmigoProgressDialog mWaitingDialog = null;

    /**
     * Names at least this long are cut to their first 15 characters plus "...", so a 20-character
     * name keeps 15 and even an exactly 15-character name gains the ellipsis.
     */
    private static final int TAG_MAX_LENGTH = 15;

    /**
     * Action codes carried as the fourth progress value: 7 and 8 drive the dialogs, 0 is a normal
     * progress step, and the rest select a failure toast.
     */
    protected static final int OPERATION_SUCCESS = 0;
    protected static final int SHOW_PROGRESS_DIALOG = 7;
    protected static final int SHOW_WAITING_DIALOG = 8;
    protected static final int DELETE_FAIL = 1;
    protected static final int DELETE_DENY = 2;
    protected static final int CUT_FAIL = 3;
    protected static final int PASTE_FAIL = 4;
    protected static final int PASTE_SAME_FOLDER = 5;
    protected static final int INSUFFICIENT_MEMORY = 6;

    FileTask(Context context, Object info, int task) {
        mContext = context;
        mInfo = info;
        mTask = task;
    }

    /**
     * Failures to dismiss are only logged, so a dialog whose window is already gone does not stop
     * the finish steps that follow.
     */
    private void dismissDialog() {
        if (mDialog != null) {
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

    public static void setmCurrentDirPath(String currentDirPath) {
        mCurrentDirPath = currentDirPath;
    }

    /**
     * The handler's message depends on the task: a delete sends DELETE_COMPLETED_FLAG with the
     * deleted files; a paste sends OPERATION_SUCCESS with the earlier last operation in arg1. For
     * both, arg2 is 1 when called from cancellation and 0 otherwise.
     */
    private void updateUIAndClearScene(boolean isFromCancel) {
        Message msg = new Message();
        // task 1: delete
        if (mTask == EditUtility.DELETE) {
            dismissDialog();
            msg.what = FileViewInteractionHub.DELETE_COMPLETED_FLAG;
            msg.obj = mDeletedFilesInfo;
            EditUtility.setLastOperation(EditUtility.DELETE);
        }
        // task 4: paste
        if (mTask == EditUtility.PASTE) {
            Log.d(TAG, "mCurrentDirPath: " + mCurrentDirPath);
            // Marks a scan as running before the asynchronous scanFile starts; the listener clears
            // it in onScanCompleted.
            ScanStausModel.getInstance().startScanFile();

            // When Paste operation, refresh DB
            MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance().getApplicationContext(),
                    new String[] {
                        mCurrentDirPath
                    }, null, new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ScanStausModel.getInstance().onScanFileComplete();
                        }
                    });

            dismissDialog();
            msg.what = OPERATION_SUCCESS;
            // Read before setLastOperation overwrites it, so arg1 carries the operation recorded
            // before this paste.
            msg.arg1 = EditUtility.getLastOperation();
            EditUtility.setLastOperation(EditUtility.PASTE);
        }
        // Sent for every task, cancelled or not; mCurrentDirPath must be non-null here because
        // File rejects a null path.
        mContext.sendBroadcast(new Intent("com.obtatec.filemanager.ACTION_REFRESH").setData(Uri
                .fromFile(new File(mCurrentDirPath))));

        if (isFromCancel) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }

        // mHandler must have been set through setmHandler before the task ends.
        mHandler.sendMessage(msg);
    }

    /**
     * Each dialog is dismissed and cleared only if it is showing, so a hidden dialog keeps its
     * reference.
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

    public String getmCurrentDirPath() {
        return mCurrentDirPath;
    }

    /**
     * After cancel(true), AsyncTask calls this instead of onPostExecute, so the finish steps run
     * once and carry the cancel flag; the cancelling dialog from the Cancel button is closed
     * afterwards.
     */
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled file task: " + mTask);
        updateUIAndClearScene(true);
        cancelAllDialog();
    }

    /**
     * Only creates the dialog; it appears when the worker publishes SHOW_PROGRESS_DIALOG.
     */
    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute: ", String.valueOf(mTask));
        if (mTask == EditUtility.PASTE || mTask == EditUtility.DELETE) {
            mDialog = new FileProgressDialog(mContext);
            // horizontal progress style
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The paste title is set first and replaced below for a delete.
            mDialog.setTitle(mContext.getString(R.string.operation_paste));
            mDialog.setProgress(0);
            mDialog.setMax(100);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // stop the task
                    cancel(true);

                    // cancel(true) interrupts the worker thread; the cancelling dialog stays up
                    // until cancelAllDialog in onCancelled closes it.
                    String cancelStr = mContext.getString(R.string.private_crypt_cancel);
                    mCanceledDialog = AmigoProgressDialog.show(mContext, cancelStr, cancelStr + "...");
                    mCanceledDialog.setCancelable(false);
                }
            });

            if (mTask == EditUtility.DELETE) {
                mDialog.setTitle(mContext.getString(R.string.operation_delete));
            }

            // The back key cannot close it, so only the Cancel button or the end of the task does.
            mDialog.setCancelable(false);
        }
    }

    /**
     * Index 0 is the percent, 1 the source text, 2 a "done/total" string and 3 the action code,
     * which is checked against each constant in turn.
     */
    @Override
    protected void onProgressUpdate(Object... values) {

        if (mTask == EditUtility.PASTE || mTask == EditUtility.DELETE) {
            String toastString = null;
            if (values[1] != null) {
                toastString = values[1].toString();
                if (toastString.length() >= TAG_MAX_LENGTH) {
                    toastString = toastString.substring(0, TAG_MAX_LENGTH) + "...";
                }
            }
            LogUtil.d(TAG, "On progress update action: " + (Integer) (values[3]));

            // values[3] equals SHOW_WAITING_DIALOG
            // Show waiting dialog
            if (((Integer) (values[3])).intValue() == SHOW_WAITING_DIALOG) {
                // Any other action closes a waiting dialog that is still up, so the waiting dialog
                // lasts until the next update.
                mWaitingDialog = AmigoProgressDialog.show(mContext, "", mContext.getString(R.string.wait) + "...", true);
                mWaitingDialog.show();
            } else if (mWaitingDialog != null) {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                mWaitingDialog = null;
            }

            // values[3] equals SHOW_PROGRESS_DIALOG
            // Show paste dialog
            if (((Integer) (values[3])).intValue() == SHOW_PROGRESS_DIALOG) {
                mDialog.show();
            } else if (((Integer) (values[3])).intValue() == INSUFFICIENT_MEMORY) {
                Toast.makeText(mContext, mContext.getString(R.string.insufficient_memory), Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == DELETE_FAIL) {
                String failString;
                // The delete-failure code also reports decryption failures while the secret
                // manager is in encrypt or decrypt state.
                if (SecretManager.getInstance().isEncryptOrDecryptState()) {
                    failString = mContext.getString(R.string.msg_decrypt_fail);
                } else {
                    failString = mContext.getString(R.string.delete_fail);
                }
                Toast.makeText(mContext, toastString != null ? failString + " " + toastString : failString,
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == DELETE_DENY) {
                String failString = mContext.getString(R.string.delete_deny);
                Toast.makeText(mContext, toastString != null ? failString + " " + toastString : failString,
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == CUT_FAIL) {
                String failString = mContext.getString(R.string.cut_fail);
                Toast.makeText(mContext, toastString != null ? failString + " " + toastString : failString,
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == PASTE_FAIL) {
                String failString = mContext.getString(R.string.paste_fail);
                Toast.makeText(mContext, toastString != null ? failString + " " + toastString : failString,
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == PASTE_SAME_FOLDER) {
                mContext.getString(R.string.paste_same_folder);
                // Here the shortened name is formatted into the string resource instead of
                // appended after it.
                Toast.makeText(mContext, mContext.getString(R.string.paste_same_folder, toastString),
                        Toast.LENGTH_SHORT).show();
            } else if (((Integer) (values[3])).intValue() == OPERATION_SUCCESS) {
                // On a normal step, the percent sets the bar and the source becomes the message;
                // the count is split on "/", so "3/10" shows 3 done of 10.
                mDialog.setProgress(((Integer) (values[0])).intValue());
                mDialog.setMessage(values[1].toString());

                String str = values[2].toString();
                String[] strCount = str.split("/");
                mDialog.setProgressNumber(Integer.valueOf(strCount[0]), Integer.valueOf(strCount[1]));
            }
        }
    }

    /**
     * Called on the worker thread during the operation; the argument order matches the indexes
     * read in onProgressUpdate.
     */
    public void onUpateProgessBar(int progress, String source, String count, int id) {
        publishProgress(progress, source, count, id);
    }

    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.i(TAG, "doInBackground.");
        if (mTask == EditUtility.PASTE) {
            // Keeps the device awake for the paste and is released as soon as paste returns.
            WakeLockUtil.acquireWakeLock(mContext);
            EditUtility.paste(mContext, mInfo.toString(), this);
            WakeLockUtil.releaseWakeLock();
        } else if (mTask == EditUtility.DELETE) {
            if (mInfo != null) {
                // The files to delete come from the clipboard's delete storage, not from mInfo.
                mDeletedFilesInfo = EditUtility.delete(mContext, Clipboard.getInstance().getsDelStorage(), this);
            }
        }
        LogUtil.i(TAG, "Fn-doInBackground() is done: " + mTask);
        // OPERATION_SUCCESS is returned after either branch; failures reach the user through the
        // action codes in progress updates.
        return OPERATION_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(TAG, "onPostExecute file task: ", String.valueOf(mTask));
        if (result.intValue() != OPERATION_SUCCESS && mContext != null && mContext.getApplicationContext() != null) {
            // A non-success result is used as a string resource id for the toast text.
            Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(result.intValue()), Toast.LENGTH_SHORT).show();
        }
        updateUIAndClearScene(false);
    }

}
