/*
 * Base class for private-space fragments, giving them back-key handling through isExit and the
 * operations the activity and background tasks call on each page. onBack reports the back press as
 * handled whenever isExit returns false, which is how a page consumes back for its own navigation,
 * such as moving to a parent directory.
 */
package com.xiaomi.wingman.lwsv.privatespace;

import android.app.Fragment;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.FileExplorerActivity;
import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivateFragment extends Fragment implements FileExplorerActivity.IBackPressedListener {
    private static final String TAG = "FileManager_PrivateFragment";

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        if (isExit()) {
            return false;
        } else {
            return true;
        }
    }

    public abstract boolean isExit();

    /**
     * Default only logs; subclasses that navigate directories override it.
     */
    public void goToChildDir(String path) {
        Log.d(TAG, "goToChildDir" + path);
    }

    public abstract void update();

    public abstract void doEncrypt(List<FileInfo> mCopiedList);

    public abstract void finishActionMode();

    public abstract void refreshUI();

    public abstract void deleteEncryptedFiles(ArrayList<FileInfo> selectionItems);

    public abstract void clearSecretTmpDir();

    public abstract void cancelEncrypt();
}
