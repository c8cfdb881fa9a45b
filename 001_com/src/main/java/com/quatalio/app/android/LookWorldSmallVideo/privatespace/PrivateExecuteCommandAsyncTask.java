/*
 * Runs one shell command on a background thread when private space is not supported natively, then
 * calls update on every registered PrivateFragment in onPostExecute. addObservers keeps only the
 * PrivateFragment entries of a general fragment list, and it has to be called before the task
 * finishes. removeObservers empties the list, so a later completion notifies no one.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.CommandOperations;

import java.util.ArrayList;
import java.util.List;

public class PrivateExecuteCommandAsyncTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "FileManager_PrivateExecuteCommandAsyncTask";
    private List<PrivateFragment> mObservers = new ArrayList<PrivateFragment>();

    public void addObservers(List<Fragment> observers) {
        Log.d(TAG, "addObservers.");
        for(Fragment fragment : observers) {
            if(fragment instanceof PrivateFragment) {
                mObservers.add((PrivateFragment)fragment);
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
    protected String doInBackground(String... params) {
        // Only params[0] is used. When private space is supported nothing is executed, but the
        // task still completes and observers are still updated.
        if(!CryptUtil.isPrivateSpaceSupport()) {
            String command = params[0];
            Log.d(TAG, "doInBackground, command: " + command);
            CommandOperations.execCommand(command, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute.");
        for(PrivateFragment fragment : mObservers) {
            fragment.update();
        }
    }
}
