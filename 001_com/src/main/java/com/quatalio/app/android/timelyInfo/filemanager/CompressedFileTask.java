/*
 * Runs one compress or extract job on a background thread while a horizontal progress dialog shows
 * on the UI thread. Which constructor was used and mTaskType decide the fields the job reads.
 * onPreExecute builds the dialog. doInBackground records the output path and hands the job to
 * CompressedUtility, passing this object as the progress callback. Progress arrives through
 * setPercentDone and publishProgress and is drawn in onProgressUpdate. onPostExecute or
 * onCancelled then closes the dialog, shows a toast for the result, broadcasts a refresh, starts a
 * media scan of the output and records in CompressedFileManager whether to locate it.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress values are an Integer percent followed by a "done/total" String. The result is a
 * CompressResult or DeCompressResult, or null when mTaskType matches neither type.
 */
public class CompressedFileTask extends AsyncTask<Void, Object, Object> implements ProgressCallback {
    private static final String TAG = "FileManager_CompressedFileTask";
    private static final String SUFFIX_ZIP = ".zip";
    private String mCompressFilename;
    /**
     * COMPRESS reads mSrcPathList, mCompressFilename and mDestPath. EXTRACT reads mSourceDir,
     * mPassword and mDestPath. Each constructor fills only its own set.
     */
    private final int mTaskType;
    private String mSourceDir;
    private List<String> mSrcPathList;
    private String mDestPath;
    private Context mContext;
    private FileProgressDialog mDialog;
    private String mPassword;
    /**
     * Written on the worker thread in doInBackground and read afterwards on the UI thread by
     * updateUIAndClearScene. It stays null if doInBackground never ran.
     */
    private String mLocationFilePath;

    /**
     * Compress constructor: the FileInfo list is turned into plain paths at once, so changes to
     * the list made later have no effect.
     */
    CompressedFileTask(Context context, List<FileInfo> srcPathList, String compressFilename,
                       String destPath, int taskType) {
        this.mContext = context;
        this.mSrcPathList = getSrcPathList(srcPathList);
        this.mDestPath = destPath;
        this.mCompressFilename = compressFilename;
        this.mTaskType = taskType;
    }

    CompressedFileTask(Context context, String sourceDir, String destPath,
                        String password, int taskType) {
        this.mContext = context;
        this.mSourceDir = sourceDir;
        this.mDestPath = destPath;
        this.mPassword = password;
        this.mTaskType = taskType;
    }

    private void dismissDialog() {
        if (null != mDialog) {
            if (mDialog.isShowing() && null != mContext) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    LogUtil.e(TAG, "dialog dismiss exception.", e);
                }
            }
            // Cleared even when the dialog was not showing, so later onProgressUpdate calls return
            // early.
            mDialog = null;
        }
    }

    private String getCompressFilePath() {
        // Example: mDestPath "/sdcard/out" and name "photos" give "/sdcard/out/photos.zip".
        return mDestPath + File.separator + mCompressFilename + SUFFIX_ZIP;
    }

    private String getExtractFilePath() {
        String extractPath = null;
        File f = new File(mSourceDir);
        String name = f.getName();
        // Drops the last extension only. Example: "/sdcard/a.tar.zip" becomes folder "a.tar" under
        // mDestPath.
        String folderName = name.substring(0,name.lastIndexOf("."));
        extractPath = mDestPath + File.separator + folderName;
        return extractPath;
    }

    private void updateUI(boolean isCompressNeedLocation) {
        updateUIAndClearScene();
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(isCompressNeedLocation);
    }

    private void updateUIAndClearScene() {
        Log.d(TAG, "updateUIAndClearScene mLocationFilePath :" + mLocationFilePath);
        // Cancelling before doInBackground starts leaves no output path, so no broadcast or scan
        // is made.
        if(mLocationFilePath == null) {
            Log.e(TAG, "mLocationFilePath == null, return.");
            return;
        }

        Intent intent = new Intent("com.quatalio.app.android.timelyInfo.filemanager.ACTION_REFRESH");
        intent.setData(Uri.fromFile(new File(mLocationFilePath)));
        mContext.sendBroadcast(intent);

        // Let the media scanner index the result.
        String[] fileName = {mLocationFilePath};
        // The application context is used here instead of mContext. The completion listener does
        // nothing.
        MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance()
                .getApplicationContext(), fileName, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            public void onScanCompleted(String path, Uri uri)
                            {
                            }
                        });
    }

    public List<String> getSrcPathList(List<FileInfo> fileInfoList) {
        List<String> srcPathList = new ArrayList<String>();
        for (FileInfo fileInfo : fileInfoList) {
            srcPathList.add(fileInfo.filePath);
        }
       return srcPathList;
    }

    /**
     * Runs in place of onPostExecute after the Cancel button's cancel(true). No toast is shown and
     * the locate flag is cleared.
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
        // The result is matched against both enums. Only the two Success values call updateUI,
        // which sends the refresh and scan. Every failure only shows a toast, and an unmatched or
        // null result is just logged.
        if (Constants.DeCompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.msg_extract_success));
            updateUI(true);
        } else if (Constants.DeCompressResult.FailedReasonIsDiskFull.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_disk_full));
        } else if (Constants.DeCompressResult.FailedReasonIsNotSupport.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_not_support));
        } else if (Constants.DeCompressResult.FailedReasonIsOther.equals(result)
                    ) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_other));
        } else if (Constants.DeCompressResult.FailedReasonIsSourceFileNotExist.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_sourcefile_not_exist));
        } else if (Constants.DeCompressResult.FailedReasonIsSourceFileWrong.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_sourcefile_wrong));
        } else if (Constants.DeCompressResult.FailedReasonIsTargetFileExist.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_targetfile_exist));
        } else if (Constants.DeCompressResult.FailedReasonIsWrongPassword.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_password_is_wrong));

        } else if (Constants.CompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.msg_compress_success));
            updateUI(true);
        } else if (Constants.CompressResult.FailedReasonIsOther.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_compress_other));
        } else if (Constants.CompressResult.FailedReasonIsZipFileExist.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_compress_targetfile_exist));
        } else if (Constants.CompressResult.FailedReasonIsDiskFull.equals(result)) {
            ToastUtil.showToast(mContext,
                    mContext.getString(R.string.errmsg_compress_disk_full));
        } else {

            Log.d(TAG, "onPostExecute end");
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
        mDialog.setButton(Dialog.BUTTON_NEGATIVE, mContext.getString(R.string.operation_cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CompressedFileTask.this.cancel(true);
            }
        });
        // The dialog cannot be dismissed with Back. Only its Cancel button ends the task.
        mDialog.setCancelable(false);
        // If the host Activity is finishing or destroyed, the dialog is not shown here. It still
        // exists, so the first progress update shows it.
        if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
            Log.e(TAG, "onPreExecute" + "-" + "exception");
        } else {
            mDialog.show();
            super.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (null == mDialog) {
            Log.e(TAG, "null == mDialog");
            return;
        }
        int percentSofar = (Integer) values[0];
        String progressCount = (String)values[1];
        Log.d(TAG, "onProgressUpdate: " + percentSofar + " progressCount:" + progressCount);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        mDialog.setProgress((Integer)values[0]);
        // Example: "3/10" gives setProgressNumber(3, 10). The string must contain a slash with
        // integers on both sides.
        String progressValue[] = progressCount.split("/");
        mDialog.setProgressNumber(Integer.valueOf(progressValue[0]), Integer.valueOf(progressValue[1]));
    }

    @Override
    public void setPercentDone(float percent, String progressCount) {
        if(TextUtils.isEmpty(progressCount)){
            progressCount = "0/0";
        }
        if (percent > 1.0) {
            Log.d(TAG, "percent error: " + percent);
            percent = 1;
        }
        int percentSofar = (int) (percent * 100);
        publishProgress(percentSofar,progressCount);
    }

    @Override
    protected Object doInBackground(Void... params) {
        Log.d(TAG, "doInBackground...mSourceDir : " + mSourceDir
                + " mSrcPathList: " + mSrcPathList + " mDestPath : " + mDestPath);
        // The output path is set before the work starts so that onPostExecute and onCancelled can
        // refresh it. Passing this object twice gives the engine both the progress callback and
        // the task.
        Object result = null;
        if (mTaskType == CompressedFileManager.EXTRACT) {
            mLocationFilePath = getExtractFilePath();
            result = CompressedUtility.extract(mSourceDir, mDestPath,
                    mPassword, this, this);
        } else if (mTaskType == CompressedFileManager.COMPRESS) {
            mLocationFilePath = getCompressFilePath();
            result = CompressedUtility.compress(mSrcPathList, mCompressFilename,
                    mDestPath, this, this);
        }
        return result;
    }
}
