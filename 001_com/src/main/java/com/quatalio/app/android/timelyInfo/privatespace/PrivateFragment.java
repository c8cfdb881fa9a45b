/*
 * Base for private-space pages, giving the activity one set of calls for encryption, deletion,
 * navigation and refresh, plus back-press handling.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

import android.app.Fragment;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.FileExplorerActivity;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivateFragment extends Fragment implements
        FileExplorerActivity.IBackPressedListener {

    private static final String TAG = "FileManager_PrivateFragment";

    public abstract void cancelEncrypt();

    public abstract void clearSecretTmpDir();

    public abstract void deleteEncryptedFiles(ArrayList<FileInfo> list);

    public abstract void doEncrypt(final List<FileInfo> fileInfos);

    public abstract void finishActionMode();

    /**
     * Default only logs; subclasses that navigate override it.
     */
    public void goToChildDir(String dirPath) {
        Log.d(TAG, "goToChildDir" + dirPath);
    }

    public abstract boolean isExit();

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        // Returns true, meaning the back press is handled, exactly when isExit says the page
        // should not exit.
        return isExit() ? false : true;
    }

    public abstract void refreshUI();

    public abstract void update();
}
