/*
 * Base for private-space fragments: the host activity drives them through these abstract
 * operations, and back presses are routed through isExit.
 */
package com.obtatec.filemanager.privatespace;

import android.app.Fragment;
import android.util.Log;

import com.obtatec.filemanager.FileExplorerActivity;
import com.obtatec.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivateFragment extends Fragment implements FileExplorerActivity.IBackPressedListener {
    private static final String TAG = "FileManager_PrivateFragment";

    public abstract void cancelEncrypt();
    public abstract void clearSecretTmpDir();
    public abstract void deleteEncryptedFiles(ArrayList<FileInfo> arrayList);
    public abstract void doEncrypt(List<FileInfo> list);
    public abstract void finishActionMode();
    public abstract boolean isExit();
    public abstract void refreshUI();
    public abstract void update();
    /**
     * The default only logs; PrivateDirectoryFragment overrides it to move into the folder.
     */
    public void goToChildDir(String path) {
        Log.d(TAG, "goToChildDir" + path);
    }

    @Override
    public boolean onBack() {
        Log.d(TAG, "onBack.");
        if (isExit()) {
            return false;
        } else {
            return true;
        }
    }
}
