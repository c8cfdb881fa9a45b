/*
 * Runs one shell command off the main thread when CryptUtil reports no private-space support, then
 * tells each registered PrivateFragment to reload. Observers are added before execution, and
 * onPostExecute calls update() on each on the main thread.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.utils.CommandOperations;

import java.util.ArrayList;
import java.util.List;

public class PrivateExecuteCommandAsyncTask extends
        AsyncTask<String, Integer, String> {
    private static final String TAG = "FileManager_PrivateExecuteCommandAsyncTask";
    private List<PrivateFragment> mObservers;

    public PrivateExecuteCommandAsyncTask() {
        super();
        mObservers = new ArrayList<PrivateFragment>();
    }

    /**
     * Keeps only PrivateFragment instances; other fragments in the list are skipped.
     */
    public void addObservers(List<Fragment> observers) {
        Log.d(TAG, "addObservers.");
        for (Fragment f : observers) {
            if (f instanceof PrivateFragment) {
                mObservers.add((PrivateFragment) f);
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled.");
        super.onCancelled();
    }

    /**
     * After clearing, a later completion notifies nobody.
     */
    public void removeObservers() {
        Log.d(TAG, "removeObservers.");
        mObservers.clear();
    }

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
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute.");

        for (PrivateFragment f : mObservers) {
            f.update();
        }
    }
}
