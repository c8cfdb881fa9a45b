/*
 * Runs one compress or extract on a background thread and reports through a progress dialog and
 * toasts. The first constructor prepares an extract (archive path, destination, password); the
 * second prepares a compress (selected files, archive name, destination). onPreExecute builds the
 * dialog, and doInBackground records the expected output path and then calls CompressedUtility,
 * passing this task as the progress callback. The library's setPercentDone calls publish progress,
 * which onProgressUpdate shows. onPostExecute maps the result to a toast, and on success refreshes
 * the list and media-scans the output. A cancel goes to onCancelled instead, which dismisses the
 * dialog and clears the location flag.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants.CompressResult;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants.DeCompressResult;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressedFileTask extends AsyncTask<Void, Object, Object> implements ProgressCallback {

    private static final String TAG = "FileManager_CompressedFileTask";
    private static final String SUFFIX_ZIP = ".zip";

    private Context mContext;
    private String mSourceDir;
    private String mDestPath;
    private List<String> mSrcPathList;
    private String mCompressFilename;
    private String mPassword;
    /**
     * CompressedFileManager.EXTRACT or COMPRESS; any other value leaves the dialog without a title
     * and makes doInBackground return null.
     */
    private final int mTaskType;
    private FileProgressDialog mDialog;
    /**
     * Expected output path. It is set before the work starts, so it is present after a failure
     * too, and null only when doInBackground chose neither branch.
     */
    private String mLocationFilePath;

    /**
     * Extract form: mSrcPathList and mCompressFilename stay null.
     */
    CompressedFileTask(Context context, String sourceDir, String destPath, String password,
                       int task) {
        super();
        mContext = context;
        mSourceDir = sourceDir;
        mDestPath = destPath;
        mPassword = password;
        mTaskType = task;
    }

    /**
     * Compress form: mSourceDir and mPassword stay null.
     */
    CompressedFileTask(Context context, List<FileInfo> srcPathList, String compressFilename,
                       String destPath, int task) {
        super();
        mContext = context;
        mSrcPathList = getSrcPathList(srcPathList);
        mDestPath = destPath;
        mCompressFilename = compressFilename;
        mTaskType = task;
    }

    /**
     * Keeps only each entry's filePath, in the same order; an empty list gives an empty list.
     */
    public List<String> getSrcPathList(List<FileInfo> srcPathList) {
        ArrayList<String> result = new ArrayList<String>();
        for (FileInfo fileInfo : srcPathList) {
            result.add(fileInfo.filePath);
        }
        return result;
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
                mContext.getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) may interrupt the worker thread, and AsyncTask then runs
                        // onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });

        // The back key cannot close the dialog; only the cancel button or the end of the task
        // removes it.
        mDialog.setCancelable(false);

        // Showing a dialog on a finishing or destroyed Activity throws, so it is skipped here.
        // onProgressUpdate shows it later if it is still not showing and the Activity is alive.
        if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
            Log.e(TAG, "onPreExecute-exception");
        } else {
            mDialog.show();
            super.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        Log.d(TAG, "doInBackground...mSourceDir : "
                + mSourceDir + " mSrcPathList: " + mSrcPathList + " mDestPath : " + mDestPath);
        Object result = null;
        if (mTaskType == CompressedFileManager.EXTRACT) {
            mLocationFilePath = getExtractFilePath();
            // This task is handed over both as the ProgressCallback, whose setPercentDone
            // publishes progress, and as the AsyncTask itself.
            result = CompressedUtility.extract(mSourceDir, mDestPath, mPassword, this, this);
        } else if (mTaskType == CompressedFileManager.COMPRESS) {
            mLocationFilePath = getCompressFilePath();
            result = CompressedUtility.compress(mSrcPathList, mCompressFilename, mDestPath, this, this);
        }
        return result;
    }

    private String getCompressFilePath() {
        // Example: destination "/sdcard/Download" and name "photos" give
        // "/sdcard/Download/photos.zip".
        return mDestPath + File.separator + mCompressFilename + SUFFIX_ZIP;
    }

    private String getExtractFilePath() {
        File sourceFile = new File(mSourceDir);
        String rarFileName = sourceFile.getName();
        // Only the last extension is cut off: "/sdcard/a.b.rar" with destination "/sdcard/out"
        // gives "/sdcard/out/a.b".
        rarFileName = rarFileName.substring(0, rarFileName.lastIndexOf("."));
        return mDestPath + File.separator + rarFileName;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        if (null == mDialog) {
            Log.e(TAG, "null == mDialog");
            return;
        }
        // The values arrive as setPercentDone published them: an Integer percent, then a
        // "done/total" string.
        int pro = (Integer) progress[0];
        String progressCount = (String) progress[1];
        Log.d(TAG, "onProgressUpdate: " + pro + " progressCount:" + progressCount);
        // Shows the dialog here when onPreExecute skipped it, provided the Activity is still
        // alive.
        if (!mDialog.isShowing() && !(mContext instanceof Activity
                && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()))) {
            mDialog.show();
        }
        mDialog.setProgress((Integer) progress[0]);
        // Example: "3/10" sets the count to 3 of 10; setPercentDone replaces an empty string with
        // "0/0".
        String[] strs = progressCount.split("/");
        mDialog.setProgressNumber(Integer.valueOf(strs[0]),
                Integer.valueOf(strs[1]));
    }

    @Override
    protected void onPostExecute(Object result) {
        Log.d(TAG, "onPostExecute result: " + result);
        dismissDialog();
        // The result is a DeCompressResult, a CompressResult or null, and one chain checks both
        // enums. Success of either kind calls updateUI(true); each failure only shows its toast,
        // and null or an unlisted value is just logged.
        if (DeCompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.msg_extract_success));
            updateUI(true);
        } else if (DeCompressResult.FailedReasonIsDiskFull.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_disk_full));
        } else if (DeCompressResult.FailedReasonIsNotSupport.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_not_support));
        } else if (DeCompressResult.FailedReasonIsOther.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_other));
        } else if (DeCompressResult.FailedReasonIsSourceFileNotExist
                .equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_sourcefile_not_exist));
        } else if (DeCompressResult.FailedReasonIsSourceFileWrong
                .equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_sourcefile_wrong));
        } else if (DeCompressResult.FailedReasonIsTargetFileExist
                .equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_targetfile_exist));
        } else if (DeCompressResult.FailedReasonIsWrongPassword
                .equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_password_is_wrong));
        } else if (CompressResult.Success.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.msg_compress_success));
            updateUI(true);
        } else if (CompressResult.FailedReasonIsOther.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_compress_other));
        } else if (CompressResult.FailedReasonIsZipFileExist.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_compress_targetfile_exist));
        } else if (CompressResult.FailedReasonIsDiskFull.equals(result)) {
            ToastUtil.showToast(mContext, mContext
                    .getString(R.string.errmsg_compress_disk_full));
        } else {
            Log.d(TAG, "onPostExecute end");
        }
    }

    /**
     * The refresh broadcast and media scan happen before the location flag is stored.
     */
    private void updateUI(boolean isNeedLocation) {
        updateUIAndClearScene();
        CompressedFileManager.getInstance().setmIsCompressNeedLocation(isNeedLocation);
    }

    private void updateUIAndClearScene() {
        Log.d(TAG, "updateUIAndClearScene mLocationFilePath :" + mLocationFilePath);
        // Null only when doInBackground never set it, for example after a cancel before the work
        // ran.
        if (mLocationFilePath == null) {
            Log.e(TAG, "mLocationFilePath == null, return.");
            return;
        }
        // The broadcast carries the output file's URI, and the scan result is ignored because the
        // listener is empty.
        mContext.sendBroadcast(new Intent(
                "com.vivo.wingman.lwsv.filemanager.ACTION_REFRESH").setData(Uri
                .fromFile(new File(mLocationFilePath))));
        MediaScannerConnection.scanFile(
                AmigoFileManagerApp.getInstance().getApplicationContext(),
                new String[]{mLocationFilePath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * mDialog is set to null whether or not it was showing, so any later onProgressUpdate returns
     * early. A failing dismiss is logged and does not stop the result handling.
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

    /**
     * Called by the library on the worker thread. Example: 0.457 gives 45 because the cast
     * truncates, and 1.2 is first clamped to 1, giving 100.
     */
    @Override
    public void setPercentDone(float percent, String progress) {
        if (TextUtils.isEmpty(progress)) {
            progress = "0/0";
        }
        if (percent > 1) {
            Log.d(TAG, "percent error: " + percent);
            percent = 1;
        }
        int intPercent = (int) (percent * 100);
        publishProgress(intPercent, progress);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled. ");
        dismissDialog();
        // The refresh and scan still run on whatever path mLocationFilePath holds, and only the
        // flag differs from the success case.
        updateUI(false);
    }

}
