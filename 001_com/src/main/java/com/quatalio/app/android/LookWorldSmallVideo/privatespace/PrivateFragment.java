/*
 * Base class for private-space pages: it declares the operations the host calls on each page and
 * routes the activity's back-press hook to isExit. onBack returns the inverse of isExit, so a page
 * that moved up a level reports true and a page at its root reports false.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

import android.app.Fragment;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileExplorerActivity;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivateFragment extends Fragment implements FileExplorerActivity.IBackPressedListener {
    private static final String TAG = "FileManager_PrivateFragment";

    public abstract void refreshUI();
    public abstract void cancelEncrypt();
    public abstract void clearSecretTmpDir();
    public abstract void deleteEncryptedFiles(ArrayList<FileInfo> fileList);
    public abstract void doEncrypt(List<FileInfo> list);
    public abstract void finishActionMode();
    public abstract boolean isExit();
    public abstract void update();

    /**
     * The default only logs. PrivateDirectoryFragment overrides it to move its breadcrumbs.
     */
    public void goToChildDir(String path) {
        Log.d(TAG, "goToChildDir" + path);
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        return !isExit();
    }
}
