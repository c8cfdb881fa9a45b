/*
 * Handles copy, move and compress actions started from a category detail list. Each action first
 * stores its selection and operation in shared state through EditUtility, Clipboard or
 * CompressedFileManager. It then starts a file-explorer activity with CLEAR_TOP, which can read
 * that state. Compress first asks for an archive name in a text-input dialog, and stores its state
 * only after the user confirms.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.TextInputDialogCreater;
import com.vivo.wingman.lwsv.model.IFileOperationService;

import java.util.List;

public class CategoryDetailMenuCallback extends ActionModeMenuCallbackImpl {

    private static final String TAG = "FileManager_CategoryDetailMenuCallback";

    /**
     * Kept as an AmigoActivity to start activities, read strings and act as the dialog's context.
     */
    private AmigoActivity mSubActivity;

    public CategoryDetailMenuCallback(AmigoActivity activity, IFileOperationService iFileOperationService) {
        super(activity, iFileOperationService);
        mSubActivity= activity;
    }

    @Override
    public void copyFiles(List<FileInfo> fileInfoList) {
        if (fileInfoList == null) {
            Log.e(TAG , "file list to delete is null.");
            return;
        }
        EditUtility.copy(mSubActivity, fileInfoList);
        // Copy records operation code 0 and opens FileExplorerTabActivity; move records code 2 and
        // opens FileExplorerActivity instead.
        EditUtility.setLastOperation(0);
        Intent intent = new Intent(mSubActivity, FileExplorerTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }

    @Override
    public void moveFiles(List<FileInfo> fileInfoList) {
        if (fileInfoList == null) {
            Log.e(TAG , "file list to delete is null.");
            return;
        }
        EditUtility.cut(mSubActivity, fileInfoList);
        // The clipboard is checked after cut, and if its contents are empty the move stops here,
        // with no operation recorded and no activity started.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "content is empty.");
            return;
        }
        EditUtility.setLastOperation(2);
        Intent intent = new Intent(mSubActivity, FileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mSubActivity.startActivity(intent);
    }

    @Override
    public void compressFiles(List<FileInfo> fileInfoList) {
        Log.d(TAG, "onOperationCompress."  + (fileInfoList != null ? fileInfoList.size() : "selectedFiles is null"));
        // A null or empty selection stops before any dialog is built.
        if (fileInfoList == null || fileInfoList.size() <= 0) {
            Log.e(TAG, "compressFiles error.");
            return;
        }
        String defaultName = getDialogDefaultFileName(fileInfoList);
        String title = mSubActivity.getString(R.string.dialog_compress_title);
        displayCompressDialog(defaultName, title,fileInfoList);
        // The input method is raised after the dialog is shown, so the name field can be edited at
        // once.
        showInputMethod();
    }

    private void displayCompressDialog(String defaultName, String title, final List<FileInfo> selectedFileList) {
        TextInputDialogCreater textInputDialogCreater = new TextInputDialogCreater(mSubActivity,title, defaultName, 2 ,new TextInputDialogCreater.OnFinishListener() {
            @Override
            public boolean onFinish(String input) {
                    // All three compress values are stored in the CompressedFileManager singleton
                    // before the activity starts, so they are in place when it opens.
                    CompressedFileManager.getInstance().setmIsCompressFileState(true);
                    CompressedFileManager.getInstance().setmCompressFileName(input);
                    CompressedFileManager.getInstance().setmCompressFileList(selectedFileList);
                    Intent intent = new Intent(mSubActivity, FileExplorerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mSubActivity.startActivity(intent);
                return false;
            }

            @Override
            public boolean onNegativeButtonClick() {
                return true;
            }
        }, null);
        Dialog dlg = textInputDialogCreater.getDialog();
        dlg.show();
        textInputDialogCreater.setTextChangedCallbackForInputDlg();
    }

}
