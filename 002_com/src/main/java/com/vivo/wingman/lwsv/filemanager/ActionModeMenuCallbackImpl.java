/*
 * Carries out the file-selection action menu commands. Copy and cut go through EditUtility and the
 * Clipboard singleton, then finish the activity. Delete and category delete show a confirmation
 * dialog whose OK handler reads its list back from Clipboard and passes it to
 * IFileOperationService. Compress and rename open text-input dialogs, and the remaining commands
 * go straight to the service. A Handler toggles the soft keyboard 300 ms after an input dialog
 * opens.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.TextInputDialogCreater;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOkAndCancelDialog;

import java.io.File;
import java.util.List;

public class ActionModeMenuCallbackImpl implements IActionModeMenuCallback {
    private static final String TAG = "FileManager_ActionModeMenuCallbackImpl";
    private AmigoActivity mActivity;

    // 文件操作服务
    private IFileOperationService mFileOperationService;

    private static final int MSG_SHOW_INPUT_METHOD = 0;
    private static final int DELAY_MILLIS = 300;


    /**
     * When false, deleteFiles skips its confirmation dialog; it is set from outside through
     * setActivityisFront.
     */
    private boolean mActivityisFront = true;
    public ActionModeMenuCallbackImpl(AmigoActivity activity, IFileOperationService fileOperationService) {
        mActivity = activity;
        mFileOperationService = fileOperationService;
    }

    public void setActivityisFront(boolean activityisFront)
    {
        mActivityisFront = activityisFront;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this object. The only handled message toggles the soft keyboard for the input dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_INPUT_METHOD:
                    InputMethodManager imm = (InputMethodManager) mActivity
                            .getSystemService(mActivity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void deleteFiles(List<FileInfo> selectedFiles) {
        if (selectedFiles == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        // Runs for every non-null list, including an empty one, and also when the activity is not
        // in front and no dialog follows.
        EditUtility.delete(mActivity, selectedFiles);

        if (selectedFiles.size() > 0) {

            if(!mActivityisFront)
                return;

            // One file picks the single-item message; two or more pick the plural one.
            String info = null;
            if (selectedFiles.size() == 1)
                info = mActivity.getString(R.string.operation_delete_single_confirm_message);
            else
                info = mActivity.getString(R.string.operation_delete_confirm_message);
            String title = mActivity.getString(R.string.operation_delete);

            // Confirming does not use selectedFiles: DeleteFileDialogCallback deletes whatever
            // Clipboard.getsDelStorage() holds when OK is pressed.
            new PrivateOkAndCancelDialog(mActivity, title, info, new DeleteFileDialogCallback()).getDialog().show();

        }
    }

    @Override
    public void copyFiles(List<FileInfo> selectedFiles) {
        if (selectedFiles == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.copy(mActivity, selectedFiles);
        // If the clipboard is empty after copying, the activity stays open and no last operation
        // is recorded.
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "copyFiles-content is empty.");
            return;
        }
        // The copy path records 0; moveFiles records 2 through the same call.
        EditUtility.setLastOperation(0);
        mActivity.finish();
    }

    @Override
    public void moveFiles(List<FileInfo> selectedFiles) {
        if (selectedFiles == null) {
            Log.e(TAG, "file list to delete is null.");
            return;
        }
        EditUtility.cut(mActivity, selectedFiles);
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "moveFiles-content is empty.");
            return;
        }
        EditUtility.setLastOperation(2);
        mActivity.finish();
    }

    @Override
    public void shareFiles(List<FileInfo> selectedFiles) {
        // Forwards directly; this and the other delegating methods below do no null or size check
        // of their own.
        mFileOperationService.shareFiles(selectedFiles);
    }

    @Override
    public void compressFiles(List<FileInfo> selectedFiles) {
        // A null or empty selection only logs. Otherwise the dialog opens prefilled with a name
        // taken from the first selected file, and the keyboard is toggled after the delay.
        Log.d(TAG, "onOperationCompress." + ((selectedFiles != null) ? selectedFiles.size() : "selectedFiles is null"));
        if (selectedFiles != null && selectedFiles.size() > 0){
            String fileName = getDialogDefaultFileName(selectedFiles);
            String title = mActivity.getString(R.string.dialog_compress_title);
            displayCompressDialog(fileName ,title, selectedFiles);
            showInputMethod();
        }else {
            Log.e(TAG,"compressFiles error.");
        }
    }

    protected void showInputMethod() {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_INPUT_METHOD;
        mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * Needs a non-empty list and reads only the first entry. A regular file loses an extension
     * shorter than five characters: report.pdf becomes report, while archive.backup and .bashrc
     * (dot at index 0) stay whole. Directory names are never trimmed. Names longer than 60
     * characters are cut to 60 with a toast.
     */
    protected String getDialogDefaultFileName(List<FileInfo> selectedFiles){
        String fileName = selectedFiles.get(0).fileName;
        File file = new File(selectedFiles.get(0).filePath);
        // 文件后缀名长度小于5时才去除后缀
        if (file.isFile() && fileName.contains(".") && fileName.lastIndexOf(".") > 0
                && fileName.substring((fileName.lastIndexOf(".") + 1)).length() < 5) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        if(fileName.length() > 60){
            ToastUtil.showToast(mActivity,mActivity.getString(R.string.filename_maximum_prompt));
            fileName = fileName.substring(0,60);
        }
        return fileName;
    }

    private void displayCompressDialog(String fileName ,String title, final List<FileInfo> selectedFiles) {
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(mActivity, title, fileName, 2, new TextInputDialogCreater.OnFinishListener() {

            @Override
            public boolean onFinish(String text) {
                // Only records the chosen name and the selected files in CompressedFileManager and
                // finishes the activity; no compression runs in this class.
                CompressedFileManager.getInstance().setmIsCompressFileState(true);
                CompressedFileManager.getInstance().setmCompressFileName(text);
                CompressedFileManager.getInstance().setmCompressFileList(selectedFiles);
                mActivity.finish();
                return false;
            }

            @Override
            public boolean onNegativeButtonClick() {
                return true;
            }
        }, null);

        Dialog dialog = dialogCreater.getDialog();
        dialog.show();
        dialogCreater.setTextChangedCallbackForInputDlg();
    }

    @Override
    public void renameFile(List<FileInfo> selectedFiles) {
        // Only the first selected file is renamed; a list of any size above zero is accepted.
        if (selectedFiles.size() == 0) {
            Log.e(TAG, "renameFile error.");
            return;
        }
        final FileInfo f = selectedFiles.get(0);
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(mActivity, mActivity.getString(R.string.operation_rename), f.fileName, new TextInputDialogCreater.OnFinishListener() {
            @Override
            public boolean onFinish(String text) {
                // For a regular file, gaining, losing or changing an extension opens a warning
                // instead of renaming, e.g. a.txt to a.jpg, or a.txt to a. Directories skip this
                // check.
                text = text.trim();
                // 文件修改的时候，新旧文件扩展名不同的时候弹出确认对话框
                String origFileExtension = EditUtility.getFileExtension(f.fileName);
                String newFileExtension = EditUtility.getFileExtension(text);

                File file = new File(f.filePath);
                if(file.isFile() && ((null == origFileExtension && null != newFileExtension)
                        || (null != origFileExtension && null == newFileExtension)
                        || (null != origFileExtension && null != newFileExtension
                        && !newFileExtension.equals(origFileExtension)))) {
                    alertRenameExtensionDialog(f, text).show();
                } else {
                    // Returns the service's result only when no warning is needed; after showing
                    // the warning it returns true.
                    return mFileOperationService.renameFile(f, text);
                }
                return true;
            }

            @Override
            public boolean onNegativeButtonClick() {
                return true;
            }
        });

        Dialog dialog = dialogCreater.getDialog();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Drops a pending keyboard toggle so it does not fire after the dialog was
                // cancelled within the 300 ms delay.
                mHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
            }
        });
        dialog.show();
        dialogCreater.setTextChangedCallbackForInputDlg();

        // Same delayed toggle as showInputMethod. The cancel listener above removes it by its what
        // value if the dialog closes first.
        Message msg = mHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
        mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    private AmigoAlertDialog alertRenameExtensionDialog(final FileInfo fileInfo, final String text) {
        LogUtil.d(TAG, "Show alertRenameExtensionDialog");
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mActivity);
        String alertMsg = mActivity.getString(R.string.msg_rename_ext);

        builder.setTitle(R.string.warning)
                .setMessage(alertMsg)
                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The rename result is ignored here, unlike the direct path in onFinish;
                        // Cancel just closes the warning.
                        mFileOperationService.renameFile(fileInfo, text);
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    @Override
    public void favoriteFiles(List<FileInfo> selectedFiles) {
        mFileOperationService.favoriteFiles(selectedFiles);
    }

    @Override
    public void showFileDetail(List<FileInfo> selectedFiles) {
        mFileOperationService.showFileDetail(selectedFiles);
    }

    @Override
    public void encryptFiles(List<FileInfo> selectedFiles) {
        Log.d(TAG, "encryptFiles.");
        mFileOperationService.encryptFiles(selectedFiles);
    }

    @Override
    public void setIncomingCallRingTone(List<FileInfo> selectedFiles) {
        mFileOperationService.setIncomingCallRingTone(selectedFiles);
    }

    @Override
    public void setMessageRingTone(List<FileInfo> selectedFiles) {
        mFileOperationService.setMessageRingTone(selectedFiles);
    }

    @Override
    public void setPictureAs(List<FileInfo> selectedFiles) {
        mFileOperationService.setPictureAs(selectedFiles);
    }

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

    @Override
    public void deleteCategory(List<CategoryItem> items) {
        // Stores the items in Clipboard so that DeleteCategoryDialogCallback's OK handler can read
        // them back.
        Clipboard.getInstance().setContentsCategoryItem(items);
        String title = mActivity.getString(R.string.delete_picture_category);
        String info = mActivity.getString(R.string.delete_dialog_info);

        new PrivateOkAndCancelDialog(mActivity, title,info, new DeleteCategoryDialogCallback()).getDialog().show();
    }

    private class DeleteCategoryDialogCallback implements PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {

        @Override
        public void onOKAndCancelDialogClickOk() {
            // Both buttons send a statistics event; only OK calls the service.
            Statistics.onEvent(mActivity, "确认删除分类");
            mFileOperationService.deleteCategory(Clipboard.getInstance().getContentsCategoryItem());
        }

        @Override
        public void onOKAndCancelDialogClickCancel() {
            Statistics.onEvent(mActivity, "取消删除分类");
        }
    }
}
