package com.obtatec.filemanager;

import android.content.Context;

import com.obtatec.filemanager.utils.WakeLockUtil;

/**
 * Moves the files cut to the clipboard into the secret folder (task 4) the way FileTask runs a
 * paste; the result is the string id of the prompt shown at the end. Other tasks run as in
 * FileTask.
 */
public class SecretFileTask extends FileTask {
    private final Context mContext;
    private final String mTargetDir;
    private final int mTask;

    public SecretFileTask(Context context, String targetDir, int task) {
        super(context, targetDir, task);
        mContext = context;
        mTargetDir = targetDir;
        mTask = task;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (mTask != 4) {
            return super.doInBackground(params);
        }
        WakeLockUtil.acquireWakeLock(mContext);
        try {
            return EditUtility.secretPaste(mContext, mTargetDir, this);
        } finally {
            WakeLockUtil.releaseWakeLock();
        }
    }
}
