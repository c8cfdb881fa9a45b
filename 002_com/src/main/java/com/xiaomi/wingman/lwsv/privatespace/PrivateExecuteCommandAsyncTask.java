/*
 * Runs one shell command on a background thread, but only when CryptUtil reports the private space
 * as unsupported, and then calls update on every registered private fragment. Callers register
 * fragments with addObservers before execute, and fragments that are not PrivateFragment are
 * skipped. Observers are updated even when the command was skipped, but not when the task is
 * cancelled.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.CommandOperations;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivateExecuteCommandAsyncTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "FileManager_PrivateExecuteCommandAsyncTask";
    private List<PrivateFragment> mObservers = new ArrayList<PrivateFragment>();
    @Override
    protected String doInBackground(String... params) {
        if (!CryptUtil.isPrivateSpaceSupport()) {
            // Only the first parameter is used as the command.
            String command = params[0];
            Log.d(TAG, "doInBackground, command: " + command);
            CommandOperations.execCommand(command, true);
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled.");
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute.");

        // Runs on the main thread after doInBackground, so each fragment can reload its data
        // directly.
        for (PrivateFragment fragment : mObservers) {
            fragment.update();
        }
    }

    public void addObservers(List<Fragment> fragments) {
        Log.d(TAG, "addObservers.");
        for (Fragment fragment : fragments) {
            if (fragment instanceof PrivateFragment) {
                mObservers.add((PrivateFragment) fragment);
            }
        }
    }

    public void removeObservers() {
        Log.d(TAG, "removeObservers.");
        mObservers.clear();
    }
}
