package com.obtatec.filemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obtatec.filemanager.utils.WakeLockUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Moves the files cut to the clipboard into the secret folder (task 4) the way FileTask runs a
 * paste; the result is the string id of the prompt shown at the end, and the end message carries
 * the set of files moved. Other tasks run as in FileTask.
 */
public class SecretFileTask extends FileTask {
    private final Context mContext;
    private final String mTargetDir;
    private final int mTask;
    private Set<File> mEncryptedFiles = new HashSet<File>();

    public SecretFileTask(Context context, String targetDir, int task) {
        super(context, targetDir, task);
        mContext = context;
        mTargetDir = targetDir;
        mTask = task;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (mTask != EditUtility.PASTE) {
            return super.doInBackground(params);
        }
        WakeLockUtil.acquireWakeLock(mContext);
        try {
            return EditUtility.secretPaste(mContext, mTargetDir, this);
        } finally {
            WakeLockUtil.releaseWakeLock();
        }
    }

    /** Called by EditUtility with the files moved into the secret folder, of total chosen items. */
    public void onFilesEncrypted(Set<File> files, int total) {
        Log.d("FileManager_SecretFileTask", "onFilesEncrypted: " + files.size() + " of " + total);
        mEncryptedFiles = new HashSet<File>(files);
    }

    /** The end message (what 0) reaches the handler with the set of files moved as its obj. */
    @Override
    public void setmHandler(final Handler handler) {
        super.setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message forward = Message.obtain(msg);
                if (msg.what == OPERATION_SUCCESS) {
                    forward.obj = mEncryptedFiles;
                }
                handler.sendMessage(forward);
            }
        });
    }
}
