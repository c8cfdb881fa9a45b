/*
 * Carries out the menu actions for a multi-selection of files or categories. Copy and move stage
 * the list through EditUtility and the Clipboard singleton, record a last-operation code and
 * finish the activity. Compress stores its choices in CompressedFileManager and finishes the same
 * way. Delete actions open a confirm dialog whose OK callback reads the staged list back from
 * Clipboard, so staging must happen before the dialog is shown. Rename and compress open a
 * text-input dialog and toggle the soft keyboard after a delay through a Handler. The remaining
 * actions pass the list straight to IFileOperationService.
 */
package lwsv.app.f.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;

import lwsv.app.f.domain.CategoryItem;
import lwsv.app.f.model.IFileOperationService;
import lwsv.app.f.privatespace.PrivateOkAndCancelDialog;
import lwsv.app.f.utils.LogUtil;
import lwsv.app.f.utils.Statistics;
import lwsv.app.f.utils.TextInputDialogCreater;
import lwsv.app.f.utils.ToastUtil;

public class ActionModeMenuCallbackImpl implements IActionModeMenuCallback {
	private static final String TAG = "FileManager_"
			+ ActionModeMenuCallbackImpl.class.getSimpleName();

	/**
	 * Message code used only for the delayed keyboard toggle; a cancelled rename dialog removes
	 * pending messages with this code.
	 */
	private static final int MSG_SHOW_INPUT_METHOD = 0;
	/**
	 * Wait of 300 ms before the toggle runs, so it happens after the caller's dialog.show() has
	 * returned.
	 */
	private static final int DELAY_MILLIS = 300;

	private AmigoActivity mActivity;
	private IFileOperationService mFileOperationService;

	/**
	 * Built with no Looper argument, so it runs on the thread that created this object.
	 * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so two
	 * pending requests would cancel each other out.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_INPUT_METHOD) {
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	/**
	 * Starts true. While the owner has it set to false, deleteFiles still stages the list but
	 * shows no confirm dialog.
	 */
	private boolean mActivityisFront = true;

	public ActionModeMenuCallbackImpl(AmigoActivity activity,
			IFileOperationService fileOperationService) {
		mActivity = activity;
		mFileOperationService = fileOperationService;
	}

	/**
	 * Schedules the toggle instead of running it now; each caller shows its dialog first.
	 */
	protected void showInputMethod() {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_INPUT_METHOD;
		mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
	}

	/**
	 * Warning shown before a rename that changes the extension. OK performs the same rename
	 * through the service, and Cancel does nothing.
	 */
	private AmigoAlertDialog alertRenameExtensionDialog(final FileInfo f,
			final String edit) {
		LogUtil.d(TAG, "Show alertRenameExtensionDialog");
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mActivity);
		String msgText = mActivity.getString(R.string.msg_rename_ext);
		builder.setTitle(R.string.warning)
				.setMessage(msgText)
				.setPositiveButton(mActivity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mFileOperationService.renameFile(f, edit);
							}
						})
				.setNegativeButton(mActivity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		return builder.create();
	}

	@Override
	public void compressFiles(final List<FileInfo> selectedFiles)// 压缩文件
	{
		// Logs the list size, or a note that the list is null.
		Log.d(TAG,
				"onOperationCompress."
						+ (selectedFiles != null ? selectedFiles.size()
								: "selectedFiles is null"));
		// A null or empty list only logs. Otherwise the default name comes from the first file,
		// and the dialog is shown before the keyboard toggle is scheduled.
		if (selectedFiles != null && selectedFiles.size() > 0) {
			String filenameDefault = getDialogDefaultFileName(selectedFiles);
			String title = mActivity
					.getString(R.string.dialog_compress_title);
			displayCompressDialog(filenameDefault, title, selectedFiles);
			showInputMethod();
		} else {
			Log.e(TAG, "compressFiles error.");
		}

	}

	private void displayCompressDialog(String filenameDefault, String title,
			final List<FileInfo> selectedFiles) {
		TextInputDialogCreater imeCreater = new TextInputDialogCreater(
				mActivity, title, filenameDefault,
				2,
				new TextInputDialogCreater.OnFinishListener() {

					@Override
					public boolean onFinish(String filename) {
						// On confirm, the typed name and the selected list go into the
						// CompressedFileManager singleton and the activity closes; no compression
						// starts in this method.
						CompressedFileManager.getInstance()
								.setmIsCompressFileState(true);
						CompressedFileManager.getInstance()
								.setmCompressFileName(filename);
						CompressedFileManager.getInstance()
								.setmCompressFileList(selectedFiles);
						mActivity.finish();
						return false;
					}

					@Override
					public boolean onNegativeButtonClick() {
						return true;
					}
				}, null);
		Dialog dialog = imeCreater.getDialog();
		dialog.show();
		imeCreater.setTextChangedCallbackForInputDlg();
	}

	/**
	 * The default name is built only from the first selected file. For a regular file, an
	 * extension of at most four characters after the last dot is dropped. Examples: "report.docx"
	 * becomes "report"; "archive.backup" keeps its name because "backup" has six characters;
	 * ".hidden" stays because its dot is at index 0; a folder named "v1.2" is never trimmed.
	 */
	protected String getDialogDefaultFileName(List<FileInfo> selectedFiles) {
		String filenameDefault = selectedFiles.get(0).fileName;// 该项目可以选择多个文件压缩，但是填写的文件名以第一个文件命名
		File selectFile = new File(selectedFiles.get(0).filePath);
		// 如果是文件，则去除后缀名
		if (selectFile.isFile() && filenameDefault.contains(".")
				&& filenameDefault.lastIndexOf(".") > 0) {
			String ext = filenameDefault.substring(filenameDefault
					.lastIndexOf(".") + 1);
			if (ext.length() < 5) {
				filenameDefault = filenameDefault.substring(0,
						filenameDefault.lastIndexOf("."));
			}
		}
		// 文件名最长为60
		if (filenameDefault.length() > 60) {
			// Keeps only the first 60 characters, so a 75-character name loses its last 15, and
			// the user is told by a toast.
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.filename_maximum_prompt));
			filenameDefault = filenameDefault.substring(0, 60);
		}
		return filenameDefault;
	}

	@Override
	public void copyFiles(List<FileInfo> selectedFiles) {
		if (selectedFiles == null){
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// Staging happens first; if the Clipboard is still empty afterwards, the method returns
		// without recording an operation and the activity stays open.
		EditUtility.copy(mActivity, selectedFiles);
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "copyFiles-content is empty.");
            return;
        }
		// Records code 0 for copy; moveFiles records 2 for the same follow-up path.
		EditUtility.setLastOperation(0);
		mActivity.finish();
	}

	@Override
	public void deleteCategory(List<CategoryItem> categotyList) {
		// The categories are staged here because the OK callback reads them back from Clipboard,
		// not from this parameter.
		Clipboard.getInstance().setContentsCategoryItem(categotyList);
		String title = mActivity.getString(R.string.delete_picture_category);
		String message = mActivity.getString(R.string.delete_dialog_info);
		new PrivateOkAndCancelDialog(mActivity, title, message,
                new DeleteCategoryDialogCallback()).getDialog().show();
	}

	@Override
	public void deleteFiles(List<FileInfo> selectedFiles) {
		if (selectedFiles == null){
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// EditUtility.delete runs before the dialog, and the OK callback deletes the list from
		// Clipboard's getsDelStorage. Keep this call ahead of the dialog.
		EditUtility.delete(mActivity, selectedFiles);
		int size = selectedFiles.size();
        // An empty list, or an activity marked as not in front, ends the method without a dialog.
        if (size > 0) {
            if (!mActivityisFront)
                return;
            // One file selects the single-item message; any larger count selects the plural one.
            String message = size == 1 ? mActivity
                    .getString(R.string.operation_delete_single_confirm_message)
                    : mActivity
                    .getString(R.string.operation_delete_confirm_message);
            String title = mActivity.getString(R.string.operation_delete);
            new PrivateOkAndCancelDialog(mActivity, title, message,
                    new DeleteFileDialogCallback()).getDialog()
                    .show();
        }
	}

	@Override
	public void encryptFiles(List<FileInfo> selectedFiles) {
		Log.d(TAG, "encryptFiles.");
		mFileOperationService.encryptFiles(selectedFiles);
	}

	@Override
	public void favoriteFiles(List<FileInfo> selectedFiles) {
		mFileOperationService.favoriteFiles(selectedFiles);
	}

	@Override
	public void moveFiles(List<FileInfo> selectedFiles) {
		if (selectedFiles == null){
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// Works like copyFiles, but stages with cut and records operation code 2.
		EditUtility.cut(mActivity, selectedFiles);
        if (Clipboard.getInstance().getContents().isEmpty()) {
            Log.e(TAG, "moveFiles-content is empty.");
            return;
        }
		EditUtility.setLastOperation(2);
		mActivity.finish();
	}

	@Override
	public void renameFile(List<FileInfo> selectedFiles) {
		// An empty selection only logs. With several files selected, only the first is renamed.
		if (selectedFiles.size() == 0) {
			Log.e(TAG, "renameFile error.");
			return;
		}

		final FileInfo f = selectedFiles.get(0);
		TextInputDialogCreater imeCreater = new TextInputDialogCreater(
				mActivity, mActivity.getString(R.string.operation_rename),
				f.fileName, new TextInputDialogCreater.OnFinishListener() {

					@Override
					public boolean onFinish(String edit) {
						// The input is trimmed before the extensions are compared, so surrounding
						// spaces never count as a change.
						edit = edit.trim();
						String oldExtension = EditUtility.getFileExtension(f.fileName);
						String newExtension = EditUtility.getFileExtension(edit);
						// For a regular file, an extension that is added, removed or changed opens
						// the warning dialog instead, and true is returned. For example, "a.txt"
						// to "a.log" warns, while "a.txt" to "b.txt" goes straight to the service.
						// Folders never warn.
						if ((new File(f.filePath).isFile())
								&& (((oldExtension == null)
										&& (newExtension != null)) || ((oldExtension != null)
										&& (newExtension == null)) || ((oldExtension != null)
										&& (newExtension != null) && (!newExtension
										.equals(oldExtension))))) {
							alertRenameExtensionDialog(f, edit).show();
							return true;
						}
						return mFileOperationService.renameFile(f, edit);
					}

					@Override
					public boolean onNegativeButtonClick() {
						return true;
					}
				});
		final Dialog dialog = imeCreater.getDialog();
		// Cancelling removes any pending keyboard toggle, so it cannot fire after the dialog is
		// gone.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				mHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
			}
		});
		dialog.show();
		imeCreater.setTextChangedCallbackForInputDlg();
		// Scheduled after show(), matching the order in compressFiles.
		showInputMethod();
	}

	@Override
	public void setIncomingCallRingTone(List<FileInfo> selectedFiles) {
		// This method and the four pass-throughs below hand the list unchanged to
		// IFileOperationService.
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

	@Override
	public void shareFiles(List<FileInfo> selectedFiles) {
		mFileOperationService.shareFiles(selectedFiles);
	}

	@Override
	public void showFileDetail(List<FileInfo> selectedFiles) {
		mFileOperationService.showFileDetail(selectedFiles);
	}

	/**
	 * Confirm-dialog callback for categories: both buttons log a statistics event, and OK deletes
	 * the categories staged in Clipboard.
	 */
	private class DeleteCategoryDialogCallback implements
			PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {

		@Override
		public void onOKAndCancelDialogClickCancel() {
			Statistics.onEvent(mActivity, "取消删除分类");
		}

		@Override
		public void onOKAndCancelDialogClickOk() {
			Statistics.onEvent(mActivity, "确认删除分类");
			mFileOperationService.deleteCategory(Clipboard.getInstance()
					.getContentsCategoryItem());
		}
	}

	/**
	 * OK deletes the list read from Clipboard's getsDelStorage, staged before the dialog opened;
	 * Cancel only logs.
	 */
	private class DeleteFileDialogCallback implements PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {

		@Override
		public void onOKAndCancelDialogClickCancel() {
			Log.d(TAG, "onOKAndCancelDialogClickCancel.");
		}

		@Override
		public void onOKAndCancelDialogClickOk() {
			Log.d(TAG, "onOKAndCancelDialogClickOk.");
			mFileOperationService.deleteFiles(Clipboard.getInstance()
					.getsDelStorage());
		}
	}

	/**
	 * Set by the owner to track whether the activity is in front; only deleteFiles reads it.
	 */
	public void setActivityisFront(boolean isFront) {
		mActivityisFront = isFront;
	}
}
