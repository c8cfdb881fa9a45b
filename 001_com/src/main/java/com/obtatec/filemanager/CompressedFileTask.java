/*
 * Runs one zip compression or one archive extraction off the UI thread and reports on it through a
 * progress dialog and toasts. The constructor chosen sets the mode: the list form with a file name
 * serves COMPRESS, and the single-source form with a password serves EXTRACT; taskType must match
 * it, since onPreExecute and doInBackground branch only on that code. doInBackground records the
 * output path and calls CompressedUtility, passing the task as both progress callback and task.
 * The library calls setPercentDone, which publishes to onProgressUpdate on the UI thread.
 * onPostExecute maps the result enum to a toast; success, like a cancel, then broadcasts a refresh
 * for the output path and asks the media scanner to scan it.
 */
package com.obtatec.filemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressedFileTask extends AsyncTask<Void, Object, Object> implements ProgressCallback {
    private static final String TAG = "FileManager_CompressedFileTask";

    private static final String SUFFIX_ZIP = ".zip";

    /**
     * Either CompressedFileManager.COMPRESS or EXTRACT; any other value makes doInBackground
     * return null, so onPostExecute shows nothing.
     */
    private final int mTaskType;

    private Context mContext;

    /**
     * Archive to extract; only the extract constructor sets it.
     */
    private String mSourceDir;

    /**
     * Paths to compress; only the compress constructor sets it.
     */
    private List<String> mSrcPathList;

    private String mDestPath;

    private FileProgressDialog mDialog;

    private String mPassword;

    private String mCompressFilename;

    /**
     * Written in doInBackground and read on the UI thread in updateUIAndClearScene; it stays null
     * if the task is cancelled before doInBackground runs, which skips the refresh.
     */
    private String mLocationFilePath;

    /**
     * Copies the filePath of each FileInfo in list order; an empty input gives an empty list.
     */
    public List<String> getSrcPathList(List<FileInfo> srcList) {
        List<String> srcPathList = new ArrayList<String>();
        for (FileInfo fileInfo : srcList) {
            srcPathList.add(fileInfo.filePath);
        }
        return srcPathList;
    }

    CompressedFileTask(Context context, List<FileInfo> srcList, String compressFilename,
            String destPath, int taskType) {
        mContext = context;
        mSrcPathList = getSrcPathList(srcList);
        mDestPath = destPath;
        mCompressFilename = compressFilename;
        mTaskType = taskType;
    }

    CompressedFileTask(Context context, String srcFile, String destPath, String password,
            int taskType) {
        mContext = context;
        mSourceDir = srcFile;
        mDestPath = destPath;
        mPassword = password;
        mTaskType = taskType;
    }

    /**
     * Drops the reference even when the dialog was not showing, so onProgressUpdate returns early
     * once the task has finished.
     */
    private void dismissDialog() {
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                if (null != mContext) {
                    try {
                        mDialog.dismiss();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "dialog dismiss exception.", e);
                    }
                }
            }
            mDialog = null;
        }

    }

    /**
     * For example, a destPath of "/sdcard/Download" and a file name of "photos" give
     * "/sdcard/Download/photos.zip".
     */
    private String getCompressFilePath() {
        return mDestPath + File.separator + mCompressFilename + SUFFIX_ZIP;
    }

    private String getExtractFilePath() {
        String file_name = new File(mSourceDir).getName();
        // Cuts at the last dot, so "/sdcard/a/backup.tar.zip" gives "backup.tar" and the path
        // destPath + "/backup.tar".
        String dirName = file_name.substring(0, file_name.lastIndexOf("."));
        return mDestPath + File.separator + dirName;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the needs-location flag is
     * set to false here.
     */
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled. ");
        dismissDialog();
        updateUI(false);
    }

    @Override
    protected void onPostExecute(Object result) {
        Log.d(TAG, "onPostExecute result: " + result);
        dismissDialog();
        // The result may belong to either result enum; equals lets a null result fall through to
        // the final else.
        if (Constants.DeCompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.msg_extract_success));
            // Only the two Success branches refresh the listing and set the needs-location flag;
            // failure branches just show a toast.
            updateUI(true);
        } else if (Constants.DeCompressResult.FailedReasonIsDiskFull.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_disk_full));
        } else if (Constants.DeCompressResult.FailedReasonIsNotSupport.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_not_support));
        } else if (Constants.DeCompressResult.FailedReasonIsOther.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_other));
        } else if (Constants.DeCompressResult.FailedReasonIsSourceFileNotExist.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_sourcefile_not_exist));
        } else if (Constants.DeCompressResult.FailedReasonIsSourceFileWrong.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_sourcefile_wrong));
        } else if (Constants.DeCompressResult.FailedReasonIsTargetFileExist.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_targetfile_exist));
        } else if (Constants.DeCompressResult.FailedReasonIsWrongPassword.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_password_is_wrong));
        } else if (Constants.CompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.msg_compress_success));
            updateUI(true);
        } else if (Constants.CompressResult.FailedReasonIsOther.equals(result)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_compress_other));
        } else if (Constants.CompressResult.FailedReasonIsZipFileExist.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_compress_targetfile_exist));
        } else if (Constants.CompressResult.FailedReasonIsDiskFull.equals(result)) {

            ToastUtil.showToast(mContext, mContext.getString(R.string.errmsg_compress_disk_full));
        } else {
            Log.d(TAG, "onPostExecute end");
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        mDialog = new FileProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (mTaskType == CompressedFileManager.EXTRACT) {
            mDialog.setTitle(R.string.msg_progress_extract);
        } else if (mTaskType == CompressedFileManager.COMPRESS) {
            mDialog.setTitle(R.string.msg_progress_compress);
        }
        mDialog.setProgress(0);
        mDialog.setMax(100);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CompressedFileTask.this.cancel(true);
                    }
                });
        // Back-key dismissal is turned off, so the negative button, whose cancel(true) interrupts
        // the worker thread, is the only way to stop the task from the dialog.
        mDialog.setCancelable(false);
        if (null != mContext && mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                // The dialog is built but not shown here; onProgressUpdate shows it later if the
                // activity is still alive by then.
                Log.e(TAG, "onPreExecute-exception");
                return;
            }
        }
        mDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (null == mDialog) {
            Log.e(TAG, "null == mDialog");
            return;
        }
        // The values are the Integer percent and the "done/total" string that setPercentDone
        // passes to publishProgress.
        int processValue = (Integer) values[0];
        String progressCount = (String) values[1];
        Log.d(TAG, "onProgressUpdate: " + processValue + " progressCount:" + progressCount);
        // Shows the dialog on the first update if it is not yet visible and the activity is alive.
        if (!mDialog.isShowing() && !(mContext instanceof Activity
                && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()))) {
            mDialog.show();
        }
        mDialog.setProgress((Integer) values[0]);
        // progressCount has the form "done/total"
        String[] temp = progressCount.split("/");
        // For example, "12/40" sets the progress number to 12 of 40.
        mDialog.setProgressNumber(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]));
    }

    private void updateUI(boolean doRefresh) {
        // The refresh runs before the flag is set, so the flag changes even when no output path
        // was recorded.
        updateUIAndClearScene();
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(doRefresh);
    }

    private void updateUIAndClearScene() {
        Log.d(TAG, "updateUIAndClearScene mLocationFilePath :" + mLocationFilePath);
        if (mLocationFilePath == null) {
            Log.e(TAG, "mLocationFilePath == null, return.");
            return;
        }

        // Sends the app's refresh action with the output file as data.
        mContext.sendBroadcast(new Intent("com.obtatec.filemanager.ACTION_REFRESH").setData(Uri
                .fromFile(new File(mLocationFilePath))));
        // Uses the application context for the scan; the completion listener does nothing.
        MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance()
                .getApplicationContext(), new String[] {
            mLocationFilePath
        }, null, new MediaScannerConnection.OnScanCompletedListener() {
            
        @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    protected Object doInBackground(Void... params) {
        Log.d(TAG, "doInBackground...mSourceDir : " + mSourceDir + " mSrcPathList: " + mSrcPathList
                + " mDestPath : " + mDestPath);
        // Stays null when mTaskType matches neither code.
        Enum<?> result = null;
        if (mTaskType == CompressedFileManager.EXTRACT) {
            mLocationFilePath = getExtractFilePath();
            // Passes the task both as progress callback and as the AsyncTask handle.
            result = CompressedUtility.extract(mSourceDir, mDestPath, mPassword, this, this);
        } else if (mTaskType == CompressedFileManager.COMPRESS) {
            mLocationFilePath = getCompressFilePath();
            result = CompressedUtility.compress(mSrcPathList, mCompressFilename, mDestPath,
                    CompressedFileTask.this, this);
        }
        return result;
    }

    // Receives the progress of the running compression or extraction
    @Override
    public void setPercentDone(float percentDone, String progressCount) {
        // An empty count becomes "0/0", so the split in onProgressUpdate always yields two
        // numbers.
        if (TextUtils.isEmpty(progressCount)) {
            progressCount = "0/0";
        }
        if (percentDone > 1)
            Log.d(TAG, "percent error: " + percentDone);
        // Values above 1 are clamped, so the bar never passes 100.
        if (percentDone > 1)
            percentDone = 1;
        // Truncates rather than rounds: 0.456 becomes 45.
        int persentValue = (int) (percentDone * 100);
        this.publishProgress(persentValue, progressCount);
    }
}
