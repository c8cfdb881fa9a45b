/*
 * Runs one shell command in the background when private space is not supported, then tells each
 * registered PrivateFragment to reload. Callers register observers from a fragment list before
 * executing, and only PrivateFragment instances are kept. removeObservers empties the list so that
 * onPostExecute notifies nobody.
 */
package com.obtatec.filemanager.privatespace;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.utils.CommandOperations;

import java.util.ArrayList;
import java.util.List;

public class PrivateExecuteCommandAsyncTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "FileManager_PrivateExecuteCommandAsyncTask";
    private List<PrivateFragment> mObservers = new ArrayList<PrivateFragment>();

    public void addObservers(List<Fragment> fragments) {
        Log.d(TAG, "addObservers.");
        for (Fragment fragment : fragments) {
            if (fragment instanceof PrivateFragment) {
                mObservers.add((PrivateFragment) fragment);
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled.");
        super.onCancelled();
    }

    public void removeObservers() {
        Log.d(TAG, "removeObservers.");
        mObservers.clear();
    }

    @Override
    protected String doInBackground(String... commands) {
        // Only the first argument is run. With private space supported nothing runs, but observers
        // are still notified.
        if (!CryptUtil.isPrivateSpaceSupport()) {
            String command = commands[0];
            Log.d(TAG, "doInBackground, command: " + command);
            CommandOperations.execCommand(command, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute.");
        for (PrivateFragment fragment : mObservers) {
            fragment.update();
        }
    }
}
