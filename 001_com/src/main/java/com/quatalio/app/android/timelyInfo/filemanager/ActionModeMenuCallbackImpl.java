/*
 * Carries out the file actions picked from a selection menu, working for the activity and file
 * operation service given to the constructor. Copy and move hand the selection to EditUtility. If
 * the shared Clipboard then holds contents, they record an operation code and finish the activity.
 * Delete and category delete show a confirm dialog, and its OK callback reads the targets back
 * from Clipboard and passes them to the service. Rename and compress open text input dialogs, and
 * a Handler toggles the soft keyboard after a short delay. The remaining actions pass the list
 * straight to the service.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOkAndCancelDialog;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.TextInputDialogCreater;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class ActionModeMenuCallbackImpl implements IActionModeMenuCallback {
    private static final String TAG = "FileManager_ActionModeMenuCallbackImpl";
    /**
     * Message code that mHandler reacts to. The rename dialog's cancel listener also uses it to
     * remove a pending toggle.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 0;
    /**
     * Delay in milliseconds between showing an input dialog and toggling the keyboard.
     */
    private static final int DELAY_MILLIS = 300;
    private AmigoActivity mActivity;
    private IFileOperationService mFileOperationService;
    /**
     * Starts true and is changed only through setActivityisFront. deleteFiles checks it before
     * showing its confirm dialog.
     */
    private boolean mActivityisFront = true;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this object. toggleSoftInput flips the keyboard's current state rather than
     * forcing it to show.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_INPUT_METHOD) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    public ActionModeMenuCallbackImpl(AmigoActivity activity, IFileOperationService controler) {
        mActivity = activity;
        mFileOperationService = controler;
    }

    @Override
    public void copyFiles(List<FileInfo> selectedFiles) {
        if(selectedFiles == null){
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.copy(mActivity, selectedFiles);
        Clipboard sharedClipboard = Clipboard.getInstance();
        // If the shared Clipboard is still empty after EditUtility.copy, the method returns
        // without recording an operation, and the activity stays open.
        if (sharedClipboard.getContents().isEmpty()) {
            Log.e(TAG, "copyFiles-content is empty.");
            return;
        }
        // Operation code 0 marks a copy, while moveFiles records 2.
        EditUtility.setLastOperation(0);
        mActivity.finish();
    }

    @Override
    public void deleteFiles(List<FileInfo> selectedFiles) {
        if(selectedFiles == null){
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        // EditUtility.delete runs before any dialog is shown. The confirm callback later takes its
        // targets from Clipboard.getsDelStorage, not from this list.
        EditUtility.delete(mActivity, selectedFiles);
        if (selectedFiles.size() > 0) {
            // When the activity is not in front, no dialog appears, so the service's deleteFiles
            // is never reached from here.
            if (!mActivityisFront) {
                return;
            }

            // A single selected file gets the singular message, and two or more get the plural
            // one. An empty list shows no dialog at all.
            String strMessage = selectedFiles.size() == 1 ? mActivity.getString(R.string
                    .operation_delete_single_confirm_message) : mActivity.getString(R
                    .string.operation_delete_confirm_message);
            String strTitle = mActivity.getString(R.string.operation_delete);
            PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(mActivity,
                    strTitle, strMessage, new ActionModeMenuCallbackImpl
                    .DeleteFileDialogCallback());
            dialog.getDialog().show();
        }
    }

    @Override
    public void moveFiles(List<FileInfo> selectedFiles) {
        if(selectedFiles == null){
            Log.e(TAG, "file list to delete is null.");
            return;
        }

        EditUtility.cut(mActivity, selectedFiles);
        Clipboard sharedClipboard = Clipboard.getInstance();
        if (sharedClipboard.getContents().isEmpty()) {
            Log.e(TAG, "moveFiles-content is empty.");
            return;
        }

        // Operation code 2 marks a cut, which keeps it apart from copy's 0.
        EditUtility.setLastOperation(2);
        mActivity.finish();
    }

    @Override
    public void favoriteFiles(List<FileInfo> selectedFiles) {
        mFileOperationService.favoriteFiles(selectedFiles);
    }

    @Override
    public void encryptFiles(List<FileInfo> selectedFiles) {
        Log.d(TAG, "encryptFiles.");
        mFileOperationService.encryptFiles(selectedFiles);
    }

    @Override
    public void renameFile(final List<FileInfo> selectedFiles) {
        // An empty list only logs an error. Otherwise only the first selected file is renamed.
        if (selectedFiles.size() == 0) {
            Log.e(TAG, "renameFile error.");
            return;
        }
        final FileInfo fileInfo = selectedFiles.get(0);
        TextInputDialogCreater dialog = new TextInputDialogCreater(mActivity,
                mActivity.getString(R.string.operation_rename), fileInfo.fileName,
                new TextInputDialogCreater.OnFinishListener() {
            @Override
            public boolean onFinish(String inputText) {
                // Every check below, and the rename itself, uses the trimmed name.
                inputText = inputText.trim();
                String _oldExt = EditUtility.getFileExtension(fileInfo.fileName);
                String _newExt = EditUtility.getFileExtension(inputText);
                boolean isFile = new File(fileInfo.filePath).isFile();
                // For a regular file, the warning appears when the extensions EditUtility reports
                // for the old and new names differ, and also when only one of them is null.
                // Directories skip this check and are renamed directly.
                if (isFile && ((_oldExt == null && _newExt != null)
                        || (_oldExt != null && _newExt == null)
                        || (_oldExt != null && _newExt != null && !_newExt.equals(_oldExt)))) {

                    alertRenameExtensionDialog(fileInfo, inputText).show();
                    // While the warning is shown, the rename is put off and runs only if the user
                    // presses OK there.
                    return true;
                } else {
                    // The service's result becomes onFinish's return value.
                    return mFileOperationService.renameFile(fileInfo, inputText);
                }
            }

            @Override
            public boolean onNegativeButtonClick() {
                return true;
            }
        });
        Dialog dialog1 = dialog.getDialog();
        // Cancelling the dialog removes the queued keyboard toggle, so it does not fire after the
        // dialog has gone.
        dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
            }
        });
        dialog1.show();
        dialog.setTextChangedCallbackForInputDlg();
        // The toggle is queued only after show() and uses the shared message code, which lets the
        // cancel listener above find and remove it.
        Message msg = mHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    @Override
    public void showFileDetail(List<FileInfo> selectedFiles) {
        mFileOperationService.showFileDetail(selectedFiles);
    }

    @Override
    public void shareFiles(List<FileInfo> selectedFiles) {
        mFileOperationService.shareFiles(selectedFiles);
    }

    @Override
    public void compressFiles(final List<FileInfo> selectedFiles) {
        Log.d(TAG, "onOperationCompress." + (selectedFiles != null ?
                selectedFiles.size() : "selectedFiles is null"));
        // A null or empty selection only logs an error. Otherwise the name dialog opens, prefilled
        // from the first file, and showInputMethod queues the keyboard toggle.
        if(selectedFiles != null && selectedFiles.size() > 0) {
        displayCompressDialog(getDialogDefaultFileName(selectedFiles), mActivity
                .getString(R.string.dialog_compress_title), selectedFiles);
        showInputMethod();
        }else{
            Log.e(TAG, "compressFiles error.");
        }
    }

    @Override
    public void deleteCategory(List<CategoryItem> selectedFiles) {
        // The categories are stored on the shared Clipboard because DeleteCategoryDialogCallback
        // reads them from there when OK is pressed.
        Clipboard.getInstance().setContentsCategoryItem(selectedFiles);
        String strTitle = mActivity.getString(R.string.delete_picture_category);
        String strMessage = mActivity.getString(R.string.delete_dialog_info);
        PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(mActivity,
                strTitle, strMessage, new ActionModeMenuCallbackImpl.DeleteCategoryDialogCallback());
        dialog.getDialog().show();
    }

    @Override
    public void setMessageRingTone(List<FileInfo> selectedFiles) {
        mFileOperationService.setMessageRingTone(selectedFiles);
    }

    @Override
    public void setIncomingCallRingTone(List<FileInfo> selectedFiles) {
        mFileOperationService.setIncomingCallRingTone(selectedFiles);
    }

    @Override
    public void setPictureAs(List<FileInfo> selectedFiles) {
        mFileOperationService.setPictureAs(selectedFiles);
    }




    private void displayCompressDialog(String defaultFileName, String title, final List<FileInfo> selectedFiles) {
        TextInputDialogCreater dialog = new TextInputDialogCreater(mActivity,
                title, defaultFileName, 2,
                new TextInputDialogCreater.OnFinishListener() {
                    @Override
                    public boolean onFinish(String inputText) {
                        // On confirm, the name and files are stored on the CompressedFileManager
                        // singleton with its compress flag set, and then the activity finishes. No
                        // compression starts in this class.
                        CompressedFileManager.getInstance().setmIsCompressFileState(true);
                        CompressedFileManager.getInstance().setmCompressFileName(inputText);
                        CompressedFileManager.getInstance().setmCompressFileList(selectedFiles);
                        mActivity.finish();
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }, null);
        dialog.getDialog().show();
        dialog.setTextChangedCallbackForInputDlg();
    }

    protected String getDialogDefaultFileName(List<FileInfo> fileList) {
        // Only the first file decides the default name.
        String fileName = fileList.get(0).fileName;
        // For a regular file whose last dot comes after the first character and whose text after
        // that dot is under 5 characters long, the suffix is removed. For example, report.txt
        // gives report, while archive.backup (6-character suffix) and .profile (dot at index 0)
        // stay whole. Directories always keep their full name.
        fileName = new File(fileList.get(0).filePath).isFile() ? fileName.contains(".") ? (
                fileName.lastIndexOf(".") > 0)
                ? (fileName.substring(fileName.lastIndexOf(".") + 1).length() < 5 ?
                fileName.substring(0, fileName.lastIndexOf(".")) : fileName) : fileName
                : fileName : fileName;
        // Names longer than 60 characters are cut to their first 60, with a toast telling the
        // user. For example, a 75-character name keeps characters 0 to 59.
        if (fileName.length() > 60) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.filename_maximum_prompt));
            fileName = fileName.substring(0, 60);
        }
        return fileName;
    }

    /**
     * Builds but does not show a warning dialog. OK renames through the service using the already
     * trimmed name, and Cancel does nothing, so the file keeps its old name.
     */
    private AmigoAlertDialog alertRenameExtensionDialog(final FileInfo fileInfo, final String inputText){
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        String message = mActivity.getString(R.string.msg_rename_ext);
        builder.setTitle(R.string.warning).setMessage(message)
                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFileOperationService.renameFile(fileInfo, inputText);
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();

    }

    /**
     * Queues the same delayed toggle that renameFile uses, but no cancel listener is set up here
     * to remove it.
     */
    protected void showInputMethod() {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_INPUT_METHOD;
        mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    public void setActivityisFront(boolean activityisFront) {
        mActivityisFront = activityisFront;
    }

    /**
     * OK passes Clipboard's delete storage to the service, and Cancel only logs.
     */
    private class DeleteFileDialogCallback implements PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {

        @Override
        public void onOKAndCancelDialogClickOk() {
            Log.d(TAG, "onOKAndCancelDialogClickOk.");
            mFileOperationService.deleteFiles(Clipboard.getInstance().getsDelStorage());
        }

        @Override
        public void onOKAndCancelDialogClickCancel() {
            Log.d(TAG, "onOKAndCancelDialogClickCancel.");
        }
    }

    /**
     * OK reports a statistics event and deletes the categories that deleteCategory placed on
     * Clipboard. Cancel only reports an event.
     */
    private class DeleteCategoryDialogCallback implements PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {

        @Override
        public void onOKAndCancelDialogClickOk() {
            Statistics.onEvent(mActivity, "确认删除分类");
            mFileOperationService.deleteCategory(Clipboard.getInstance().getContentsCategoryItem());
        }

        @Override
        public void onOKAndCancelDialogClickCancel() {
            Statistics.onEvent(mActivity, "取消删除分类");
        }
    }

}
