/*
 * Handles the action-mode menu of a file-manager activity: each action receives the selected
 * FileInfo list and either hands it straight to the IFileOperationService or first shows a dialog.
 * Delete and category-delete confirm through a PrivateOkAndCancelDialog, and its OK callback reads
 * the items back out of the Clipboard singleton before calling the service. Copy and cut only fill
 * the clipboard through EditUtility, record the last operation and finish the activity; compress
 * likewise stores a name and list in CompressedFileManager and finishes. Rename and compress open
 * text-input dialogs and then post a delayed message to mHandler, which toggles the soft keyboard.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.model.IFileOperationService;
import com.obtatec.filemanager.privatespace.PrivateOkAndCancelDialog;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.TextInputDialogCreater;
import com.obtatec.filemanager.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class ActionModeMenuCallbackImpl implements IActionModeMenuCallback {
    private static final String TAG = "FileManager_ActionModeMenuCallbackImpl";
    private AmigoActivity mActivity;
    private IFileOperationService mFileOperationService;
    /**
     * MSG_SHOW_INPUT_METHOD is the only message mHandler acts on; DELAY_MILLIS posts it 300 ms
     * after the dialog's show() call.
     */
    private static final int MSG_SHOW_INPUT_METHOD = 0;
    private static final int DELAY_MILLIS = 300;
    /**
     * toggleSoftInput flips the keyboard's current visibility instead of forcing it on; renameFile
     * removes a pending message if its dialog is cancelled before the 300 ms pass.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SHOW_INPUT_METHOD) {
                InputMethodManager service = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                service.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
	/**
	 * Starts true; when the owning activity sets it false, deleteFiles stops right after
	 * EditUtility.delete and shows no confirmation.
	 */
	private boolean mActivityisFront = true;

    public ActionModeMenuCallbackImpl(AmigoActivity activity, IFileOperationService fileOperationService) {
        mActivity = activity;
        mFileOperationService = fileOperationService;
    }

    public void setActivityisFront(boolean activityisFront) {
		mActivityisFront = activityisFront;
	}

	/**
     * dialog for making sure operation delete, when click 'Ok' button
     * do delete action, or cancel then close the dialog.
     */
    @Override
    public void deleteFiles(List<FileInfo> fileInfoList) {
        // A null list returns before EditUtility is touched; an empty list still reaches
        // EditUtility.delete, but no dialog is shown.
        if(fileInfoList == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.delete(mActivity, fileInfoList);
        if (fileInfoList.size() > 0) {
        	if ( !mActivityisFront ) 
        	{
        		return;
        	}
            // Exactly one selected file picks the single-item message, and two or more pick the
            // plural one.
            final String message = fileInfoList.size() == 1 ? mActivity
                    .getString(R.string.operation_delete_single_confirm_message)
                    : mActivity.getString(R.string.operation_delete_confirm_message);
            final String title = mActivity.getString(R.string.operation_delete);
            new PrivateOkAndCancelDialog(mActivity, title, message, new DeleteFileDialogCallback()).getDialog().show();
        }
    }

    /**
     * OK deletes whatever Clipboard's delete storage holds when the button is clicked, not the
     * list passed to deleteFiles; Cancel only logs.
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
     * Select the operation is cut / move
     */
    @Override
    public void moveFiles(List<FileInfo> fileInfoList) {
        if(fileInfoList == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.cut(mActivity, fileInfoList);
        // If Clipboard holds nothing after EditUtility.cut, the activity stays open and the last
        // operation is left unchanged.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "moveFiles-content is empty.");
            return;
        }
        // Marks CUT as the last operation, then closes the activity with the clipboard still
        // filled.
        EditUtility.setLastOperation(EditUtility.CUT);
        mActivity.finish();
    }

    /**
     * Select the operation is copy
     */
    @Override
    public void copyFiles(List<FileInfo> fileInfoList) {
        if(fileInfoList == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.copy(mActivity, fileInfoList);
        // Same guard as moveFiles: an empty clipboard after EditUtility.copy keeps the activity
        // open and leaves the last operation as it was.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "copyFiles-content is empty.");
            return;
        }
        EditUtility.setLastOperation(EditUtility.COPY);
        mActivity.finish();
    }

    /**
     * This and the following pass-through actions do no null or empty check, and the service
     * receives the list as given.
     */
    @Override
    public void shareFiles(List<FileInfo> fileInfoList) {
        mFileOperationService.shareFiles(fileInfoList);
    }

    @Override
    public void showFileDetail(List<FileInfo> fileInfoList) {
        mFileOperationService.showFileDetail(fileInfoList);
    }

    @Override
    public void setPictureAs(List<FileInfo> fileInfoList) {
        mFileOperationService.setPictureAs(fileInfoList);
    }

    @Override
    public void setMessageRingTone(List<FileInfo> fileInfoList) {
        mFileOperationService.setMessageRingTone(fileInfoList);
    }

    @Override
    public void setIncomingCallRingTone(List<FileInfo> fileInfoList) {
        mFileOperationService.setIncomingCallRingTone(fileInfoList);
    }

    @Override
    public void encryptFiles(List<FileInfo> fileInfoList) {
    	Log.d(TAG, "encryptFiles.");
        mFileOperationService.encryptFiles(fileInfoList);
    }

    @Override
    public void deleteCategory(List<CategoryItem> cis) {
    	// The categories go into Clipboard so that the OK callback can read them back once the
    	// user confirms; no null or empty check is made here.
    	Clipboard.getInstance().setContentsCategoryItem(cis);
        final String title = mActivity.getString(R.string.delete_picture_category);
        final String message = mActivity.getString(R.string.delete_dialog_info);
        new PrivateOkAndCancelDialog(mActivity, title, message, new DeleteCategoryDialogCallback()).getDialog().show();    
    }
    
    /**
     * Both buttons log a statistics event, and only OK deletes, using the categories in Clipboard
     * at click time.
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

    @Override
    public void renameFile(List<FileInfo> fileInfoList) {
        // Expects a non-null list; an empty one logs and returns, and when several files are
        // selected only the first is renamed.
        if(fileInfoList.size() == 0){
            Log.e(TAG, "renameFile error.");
            return;
        }
        final FileInfo f = fileInfoList.get(0);

        TextInputDialogCreater creater = new TextInputDialogCreater(mActivity, mActivity.getString(R.string.operation_rename), f.fileName, new TextInputDialogCreater.OnFinishListener() {

            @Override
            public boolean onFinish(String ediText) {
                // The typed name is trimmed before the extensions are compared and before it is
                // passed on for renaming.
                ediText = ediText.trim();
                String oldExtension = EditUtility.getFileExtension(f.fileName);
                String newExtension = EditUtility.getFileExtension(ediText);

                File file = new File(f.filePath);
                // Only for a regular file whose extension, as getFileExtension reports it, differs
                // between the old and new names (including one side being null): the warning
                // dialog is shown instead of renaming, and its OK button performs the rename.
                // Directories skip this check.
                if(file.isFile() && (oldExtension == null && newExtension != null
                        || oldExtension != null && newExtension == null
                        || oldExtension != null && newExtension != null && !newExtension.equals(oldExtension))) {
                    alertRenameExtensionDialog(f, ediText).show();
                    return true;
                }
                // Otherwise the service's result is returned as onFinish's result.
                return mFileOperationService.renameFile(f, ediText);
            }

            @Override
            public boolean onNegativeButtonClick() {
                return true;
            }
        });
        Dialog dialog = creater.getDialog();

        // Cancelling removes a keyboard message that is still pending, so the toggle does not fire
        // after the dialog has gone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.removeMessages(MSG_SHOW_INPUT_METHOD);                
            }});
        dialog.show();
        creater.setTextChangedCallbackForInputDlg();
        
        // Queues the keyboard toggle 300 ms after show(); see the cancel listener above.
        Message message = mHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mHandler.sendMessageDelayed(message, DELAY_MILLIS);
    }

    @Override
    public void favoriteFiles(List<FileInfo> fileInfoList) {
        mFileOperationService.favoriteFiles(fileInfoList);
    }

    @Override
    public void compressFiles(List<FileInfo> selectedFiles) {
        Log.d(TAG, "onOperationCompress." + ((selectedFiles != null)?selectedFiles.size():"selectedFiles is null"));
        // A null or empty selection only logs an error and shows no dialog.
        if(selectedFiles != null && selectedFiles.size() > 0) {
            displayCompressDialog(this.getDialogDefaultFileName(selectedFiles),
                    mActivity.getString(R.string.dialog_compress_title), selectedFiles);
            // Posts the same delayed keyboard toggle as renameFile, through showInputMethod.
            showInputMethod();
        } else {
            Log.e(TAG, "compressFiles error.");
        }
    }
    
    /**
     * Builds the message with Message.obtain() and sets what by hand; it is protected, so
     * subclasses can call it.
     */
    protected void showInputMethod() {
        Message message = Message.obtain();
        message.what = MSG_SHOW_INPUT_METHOD;
        mHandler.sendMessageDelayed(message, DELAY_MILLIS);
    }

    private void displayCompressDialog(String oldFileName, String title,
            final List<FileInfo> selectedFiles) {
        TextInputDialogCreater dialog =
                new TextInputDialogCreater(mActivity, title, oldFileName, 2, new TextInputDialogCreater.OnFinishListener() {

                    @Override
                    public boolean onFinish(String ediText) {
                        // Confirming only stores the flag, name and list in the
                        // CompressedFileManager singleton and closes the activity; no archive is
                        // written here. Unlike the other listeners it returns false.
                        CompressedFileManager.getInstance().setmIsCompressFileState(true);
                        CompressedFileManager.getInstance().setmCompressFileName(ediText);
                        CompressedFileManager.getInstance().setmCompressFileList(selectedFiles);
                        mActivity.finish();
                        return false;
                    }

                    @Override
                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                }, null);
        Dialog ret = dialog.getDialog();
        ret.show();
        dialog.setTextChangedCallbackForInputDlg();
    }
    
    /**
     * get File name
     */
    protected String getDialogDefaultFileName(List<FileInfo> selectedFiles) {
        // Uses only the first selected entry. For a regular file, a suffix after the last dot that
        // is shorter than five characters is removed: "photo.jpeg" gives "photo", while
        // "archive.backup" (six characters) and ".hidden" (dot at index 0) stay whole.
        String fileName = selectedFiles.get(0).fileName;

        File file = new File(selectedFiles.get(0).filePath);
        if (file.isFile()) {
            if (fileName.contains(".") && fileName.lastIndexOf(".") > 0 &&
                    fileName.substring(fileName.lastIndexOf(".") + 1).length() < 5) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }

        // Names longer than 60 characters are cut to their first 60 and a toast is shown, so a
        // 75-character name returns its first 60.
        if (fileName.length() > 60) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.filename_maximum_prompt));
            fileName = fileName.substring(0, 60);
        }
        return fileName;
    }

    /**
     * whether rename file and whether change file extension.
     * @param fileInfo
     * @param fileName
     */
    private AmigoAlertDialog alertRenameExtensionDialog(final FileInfo fileInfo, final String fileName) {
        // Builds the dialog but leaves it unshown, and the caller shows it. OK renames to the
        // already trimmed name, while Cancel does nothing and the service is never called.
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        String meg = mActivity.getString(R.string.msg_rename_ext);
        builder.setTitle(R.string.warning).setMessage(meg)
                .setPositiveButton(mActivity.getString(R.string.ok),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mFileOperationService.renameFile(fileInfo, fileName);
                            }
                        })
                .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
         return builder.create();
    }
}
