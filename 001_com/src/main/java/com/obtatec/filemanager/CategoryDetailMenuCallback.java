/*
 * Handles the action-mode menu for a category detail screen by passing compress, copy and move on
 * to explorer screens. Compress first asks for an archive name in a text-input dialog and then
 * stores the name, the selection and a compress flag in the CompressedFileManager singleton. Copy
 * and move store the selection in the shared Clipboard through EditUtility and record the last
 * operation. Each path ends by starting an explorer activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.utils.TextInputDialogCreater;

import java.util.List;

public class CategoryDetailMenuCallback extends ActionModeMenuCallbackImpl {

    private final static String TAG = "FileManager_CategoryDetailMenuCallback";
    private AmigoActivity mSubActivity;

    public CategoryDetailMenuCallback(AmigoActivity activity,
            IFileOperationService service) {
        super(activity, service);
        mSubActivity = activity;
    }
    
    @Override
    public void compressFiles(final List<FileInfo> fileList) {
        Log.d(TAG, "onOperationCompress." + ((fileList != null) ? fileList.size() : "selectedFiles is null"));
        if (fileList != null && (fileList.size() > 0)) {
            String dialogTitle = mSubActivity
                    .getString(R.string.dialog_compress_title);
            String defaultFileName = getDialogDefaultFileName(fileList);
            displayCompressDialog(defaultFileName, dialogTitle, fileList);
            showInputMethod();
        } else {
            Log.e(TAG, "compressFiles error.");
        }
    }

    /**
     * When the name is confirmed, the flag, the name and the file list are all set on
     * CompressedFileManager before FileExplorerActivity starts, so that state is in place when the
     * activity runs.
     */
    private void displayCompressDialog(String defaultFileName, String title, final List<FileInfo> selectedFiles) {
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(
                mSubActivity, title, defaultFileName, 2,
                new TextInputDialogCreater.OnFinishListener() {

                    @Override
                    public boolean onFinish(String newName) {
                        CompressedFileManager.getInstance()
                                .setmIsCompressFileState(true);
                        CompressedFileManager.getInstance().setmCompressFileName(
                                newName);
                        CompressedFileManager.getInstance()
                                .setmCompressFileList(selectedFiles);
                        Intent intent = new Intent(mSubActivity,
                                FileExplorerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mSubActivity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }, null);
        Dialog dialog = dialogCreater.getDialog();
        dialog.show();
        // The text-changed callback is attached only after the dialog has been shown.
        dialogCreater.setTextChangedCallbackForInputDlg();
    }
    
    @Override
    public void copyFiles(List<FileInfo> filesToCopy) {
        if (filesToCopy == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        EditUtility.copy(mSubActivity, filesToCopy);
        EditUtility.setLastOperation(EditUtility.COPY);
        Intent intent = new Intent(mSubActivity, FileExplorerTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }

    @Override
    public void moveFiles(List<FileInfo> filesToCopy) {
        if (filesToCopy == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        EditUtility.cut(mSubActivity, filesToCopy);
        // If the cut left the clipboard empty, nothing is recorded and no navigation happens; CUT
        // is set as the last operation only for a non-empty clipboard.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "content is empty.");
            return;
        }
        EditUtility.setLastOperation(EditUtility.CUT);
        Intent intent = new Intent(mSubActivity, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }
    
}
