/*
 * Turns the compress, copy and move actions of a category detail selection into state that the
 * file explorer screens pick up. compressFiles asks for an archive name. On confirm, it stores a
 * compress flag, the name and the selection in the CompressedFileManager singleton, then opens
 * FileExplorerActivity. copyFiles and moveFiles put the selection on the clipboard through
 * EditUtility and record an operation code. They then bring the matching explorer activity
 * forward.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;

import android.content.Intent;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.utils.TextInputDialogCreater;

import java.util.List;

public class CategoryDetailMenuCallback extends ActionModeMenuCallbackImpl {
    private static final String TAG = "FileManager_CategoryDetailMenuCallback";

    private AmigoActivity mSubActivity;

    public CategoryDetailMenuCallback(AmigoActivity activity, IFileOperationService service) {
        super(activity, service);
        mSubActivity = activity;
    }

    /* display dialog for inputting compress file name */
    private void displayCompressDialog(final String defaultfilename,
            final String title, final List<FileInfo> selectedFiles) {
        // On confirm, the entered name, the selected files and the compress flag go into the
        // CompressedFileManager singleton before FileExplorerActivity opens.
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(
                mSubActivity, title, defaultfilename,
                2,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String result) {
                        CompressedFileManager.getInstance()
                                .setmIsCompressFileState(true);
                        CompressedFileManager.getInstance()
                                .setmCompressFileName(result);
                        CompressedFileManager.getInstance().setmCompressFileList(
                                selectedFiles);
                        Intent intent = new Intent(mSubActivity, FileExplorerActivity.class);
                        // CLEAR_TOP: if the explorer activity is already in the task, the
                        // activities above it are finished and it comes to the front.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mSubActivity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }

                }, null
        );
        // The text-changed callback is attached only after the dialog is shown.
        dialogCreater.getDialog().show();
        dialogCreater.setTextChangedCallbackForInputDlg();
    }
    
    @Override
    public void compressFiles(List<FileInfo> selectedFiles) {
        Log.d(TAG, "onOperationCompress." + 
                  (selectedFiles != null ? selectedFiles.size(): "selectedFiles is null"));
       
        // A null or empty selection only logs an error; no dialog appears.
        if (selectedFiles != null && selectedFiles.size() > 0) {
            displayCompressDialog(getDialogDefaultFileName(selectedFiles),
                                    mSubActivity.getString(R.string.dialog_compress_title),
                                    selectedFiles);
            showInputMethod();
        } else {
            Log.e(TAG, "compressFiles error.");
        }

    }

    @Override
    public void copyFiles(List<FileInfo> selectedFiles) {
        // Only a null list returns early; an empty list still goes on to copy and navigate.
        if (selectedFiles == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        EditUtility.copy(mSubActivity, selectedFiles);
        // Records operation code 0 after a copy; moveFiles records 2.
        EditUtility.setLastOperation(0);
        // Copy returns to FileExplorerTabActivity, while move and compress open
        // FileExplorerActivity.
        Intent intent = new Intent(mSubActivity, FileExplorerTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }

    @Override
    public void moveFiles(List<FileInfo> selectedFiles) {
        if (selectedFiles == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        EditUtility.cut(mSubActivity, selectedFiles);
        // If the cut left no files on the clipboard, no operation code is recorded and no screen
        // opens.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "content is empty.");
            return;
        }

        EditUtility.setLastOperation(2);
        Intent intent = new Intent(mSubActivity, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }
}
