/*
 * Carries out action-mode menu commands on selected FileInfo or CategoryItem lists for an
 * AmigoActivity. Share, favorite, encrypt, detail, ringtone and picture actions pass straight to
 * the IFileOperationService. Copy and move fill the Clipboard through EditUtility and then finish
 * the activity. Delete, rename and compress first show a dialog, and its callback does the work.
 * Delete confirmations act on what Clipboard holds when OK is pressed, not on the argument passed
 * in. A Handler raises the soft keyboard after a delay, once a text-input dialog is up.
 */
package com.quatalio.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.quatalio.wingman.lwsv.domain.CategoryItem;
import com.quatalio.wingman.lwsv.model.IFileOperationService;
import com.quatalio.wingman.lwsv.privatespace.PrivateOkAndCancelDialog;
import com.quatalio.wingman.lwsv.utils.LogUtil;
import com.quatalio.wingman.lwsv.utils.Statistics;
import com.quatalio.wingman.lwsv.utils.TextInputDialogCreater;
import com.quatalio.wingman.lwsv.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class ActionModeMenuCallbackImpl implements IActionModeMenuCallback {
	private static final String TAG = "FileManager_ActionModeMenuCallbackImpl";
	private AmigoActivity mActivity;
	private IFileOperationService mFileOperationService;
	/**
	 * Starts true and changes only through setActivityisFront. While it is false, deleteFiles
	 * still passes the files to EditUtility but shows no confirmation dialog.
	 */
	private boolean mActivityisFront = true;
	
	private static final int MSG_SHOW_INPUT_METHOD = 0;
	private static final int DELAY_MILLIS = 300; 
	/**
	 * Handles only MSG_SHOW_INPUT_METHOD by toggling the soft keyboard. It is built with the
	 * no-argument Handler constructor, so it runs on the looper of the thread that creates this
	 * object.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_INPUT_METHOD) {
				((InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	public ActionModeMenuCallbackImpl(AmigoActivity amigoActivity, IFileOperationService fileOperationService) {
		mActivity = amigoActivity;
		mFileOperationService = fileOperationService;
	}

	/**
	 * Builds, but does not show, the warning dialog used when a rename changes a file's extension.
	 * OK performs the rename with the already trimmed name, and Cancel only dismisses.
	 */
	private AmigoAlertDialog alertRenameExtensionDialog(final FileInfo f,
			final String fileName) {
		LogUtil.d(TAG, "Show alertRenameExtensionDialog");
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mActivity);
		String renameExtString = mActivity
				.getString(R.string.msg_rename_ext);
		builder.setTitle(R.string.warning)
				.setMessage(renameExtString)
				.setPositiveButton(mActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mFileOperationService.renameFile(f, fileName);
						}
				})
				.setNegativeButton(mActivity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		AmigoAlertDialog dlg = builder.create();
		return dlg;
	}

	/**
	 * 显示压缩文件对话框
	 * 
	 * @param defaultName
	 *            默认文件名
	 * @param title
	 *            标题
	 */
	private void displayCompressDialog(String defaultName, String title,
			final List<FileInfo> selectedFiles) {
		// onFinish does not compress here. It stores the typed name, the selection and a compress
		// flag in the CompressedFileManager singleton and finishes the activity, so the
		// compression happens wherever that state is read.
		TextInputDialogCreater creater = new TextInputDialogCreater(mActivity,
				title, defaultName,
				2,
				new TextInputDialogCreater.OnFinishListener() {
					public boolean onFinish(String text) {
						CompressedFileManager.getInstance()
								.setmIsCompressFileState(true);
						CompressedFileManager.getInstance().setmCompressFileName(text);
						CompressedFileManager.getInstance().setmCompressFileList(
								selectedFiles);
						mActivity.finish();
						return false;
					}

					@Override
					public boolean onNegativeButtonClick() {
						return true;
					}
				}, null);

		creater.getDialog().show();
		creater.setTextChangedCallbackForInputDlg();
	}

	@Override
	public void compressFiles(List<FileInfo> selectedFiles) {
		Log.d(TAG, "onOperationCompress."
				+ ((selectedFiles != null) ? selectedFiles.size()
						: "selectedFiles is null"));

		// A null or empty selection only logs an error. Otherwise the first file supplies the
		// default name, and the keyboard is raised DELAY_MILLIS later.
		if (selectedFiles != null && selectedFiles.size() > 0) {
			displayCompressDialog(getDialogDefaultFileName(selectedFiles),
					mActivity.getString(R.string.dialog_compress_title), selectedFiles);
			showInputMethod();
		} else {
			Log.e(TAG, "compressFiles error.");
		}
	}

	@Override
	public void copyFiles(List<FileInfo> fileInfos) {
		if (fileInfos == null) {
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// If Clipboard is still empty after EditUtility.copy, the method returns without recording
		// the operation or finishing the activity.
		EditUtility.copy(mActivity, fileInfos);
		if (Clipboard.getInstance().getContents().isEmpty()) {
			Log.e(TAG, "copyFiles-content is empty.");
			return;
		}
		// Records 0 as the last operation for a copy, where moveFiles records 2, then closes the
		// activity.
		EditUtility.setLastOperation(0);
		mActivity.finish();
	}

	@Override
	public void deleteCategory(List<CategoryItem> categoryItems) {
		// The categories are staged on Clipboard because the OK callback reads them from there,
		// not from this argument.
		Clipboard.getInstance().setContentsCategoryItem(categoryItems);
		String title = mActivity.getString(R.string.delete_picture_category);
		String desc = mActivity.getString(R.string.delete_dialog_info);
		PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(
				mActivity, title, desc, new DeleteCategoryDialogCallback());
		dialog.getDialog().show();
	}

	@Override
	public void deleteFiles(List<FileInfo> fileInfos) {
		if (fileInfos == null) {
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// Runs before the foreground check, so the files reach EditUtility even when no dialog is
		// shown.
		EditUtility.delete(mActivity, fileInfos);
		if (fileInfos.size() > 0) {
			if(!mActivityisFront) {
				//如果activity不在最前，则不弹出对话框
				return;
			}
			String dlg_msg, dlg_title;
			// One selected file gets the single-item confirmation text, and two or more get the
			// plural text.
			dlg_msg = (fileInfos.size() == 1) ? mActivity
							.getString(R.string.operation_delete_single_confirm_message)
					: mActivity
							.getString(R.string.operation_delete_confirm_message);
			dlg_title = mActivity.getString(R.string.operation_delete);
			PrivateOkAndCancelDialog dialog = new PrivateOkAndCancelDialog(
					mActivity, dlg_title, dlg_msg,
					new DeleteFileDialogCallback());
			dialog.getDialog().show();
		}
	}

	@Override
	public void encryptFiles(List<FileInfo> fileInfos) {
		Log.d(TAG, "encryptFiles.");
		mFileOperationService.encryptFiles(fileInfos);
	}

	@Override
	public void favoriteFiles(List<FileInfo> fileInfos) {
		mFileOperationService.favoriteFiles(fileInfos);
	}

	/**
	 * Builds the compress dialog's default name from the first selected file, so the list must not
	 * be empty. For a regular file whose name has a dot after the first character and an extension
	 * under five characters, the extension is dropped. For example, "report.docx" gives "report",
	 * while ".profile" and "data.backup" stay whole. Names longer than 60 characters are cut to
	 * 60, and a toast is shown.
	 */
	protected String getDialogDefaultFileName(List<FileInfo> selectedFiles) {
		String defaultName = selectedFiles.get(0).fileName;
		if (new File(selectedFiles.get(0).filePath).isFile()
				&& defaultName.contains(".")
				&& defaultName.lastIndexOf(".") > 0
				&& defaultName
						.substring(defaultName.lastIndexOf(".") + 1)
						.length() < 5) {
			defaultName = defaultName.substring(0,
					defaultName.lastIndexOf("."));
		}
		int length = defaultName.length();
		if (length > 60) {
			ToastUtil.showToast(mActivity,
					mActivity.getString(R.string.filename_maximum_prompt));
			defaultName = defaultName.substring(0,
					60);
		}
		return defaultName;
	}

	@Override
	public void moveFiles(List<FileInfo> fileInfos) {
		if (fileInfos == null) {
			Log.e(TAG, "file list to delete is null.");
			return;
		}
		// Same flow as copyFiles but uses EditUtility.cut and records 2 as the last operation. An
		// empty Clipboard leaves the activity open.
		EditUtility.cut(mActivity, fileInfos);
		if (Clipboard.getInstance().getContents().isEmpty()) {
			Log.e(TAG, "moveFiles-content is empty.");
			return;
		}
		EditUtility.setLastOperation(2);
		mActivity.finish();
	}

	@Override
	public void renameFile(List<FileInfo> fileInfos) {
		// Only the first file in the list is renamed. An empty list just logs an error.
		if (fileInfos.size() == 0) {
			Log.e(TAG, "renameFile error.");
			return;
		}

		final FileInfo f = fileInfos.get(0);
		TextInputDialogCreater creater = new TextInputDialogCreater(
				mActivity, mActivity.getString(R.string.operation_rename), f.fileName,
				new TextInputDialogCreater.OnFinishListener() {
					@Override
					public boolean onFinish(final String text) {
						final String fileName = text.trim();
						String oldFileExt = EditUtility
								.getFileExtension(f.fileName);
						String newFileExt = EditUtility
								.getFileExtension(fileName);
						// For a regular file, adding, removing or changing the extension opens the
						// warning dialog and returns true without renaming. Directories and names
						// with an unchanged extension are renamed at once, and the service's
						// result is returned. For example, "a.txt" to "a.pdf" warns, but "a.txt"
						// to "b.txt" does not.
						if ((new File(f.filePath)).isFile()
								&& (((oldFileExt == null && newFileExt != null)
										|| (oldFileExt != null && newFileExt == null) || (oldFileExt != null
										&& newFileExt != null && !newFileExt
											.equals(oldFileExt))))) {
							alertRenameExtensionDialog(f, fileName).show();
							return true;
						} else {
							return mFileOperationService.renameFile(f, fileName);
						}
					}

					@Override
					public boolean onNegativeButtonClick() {
						return true;
					} 
				});
		Dialog dg = creater.getDialog();
		// Cancelling the dialog drops any pending keyboard message, so it cannot fire after the
		// dialog is gone.
		dg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler.removeMessages(MSG_SHOW_INPUT_METHOD);
			}
		});
		dg.show();
		creater.setTextChangedCallbackForInputDlg();
		// Queued after show(), so the keyboard toggles only once the input dialog is on screen.
		Message msg = mHandler.obtainMessage(MSG_SHOW_INPUT_METHOD);
		mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
	}

	@Override
	public void setIncomingCallRingTone(List<FileInfo> fileInfos) {
		mFileOperationService.setIncomingCallRingTone(fileInfos);
	}

	@Override
	public void setMessageRingTone(List<FileInfo> fileInfos) {
		mFileOperationService.setMessageRingTone(fileInfos);
	}

	@Override
	public void setPictureAs(List<FileInfo> fileInfos) {
		mFileOperationService.setPictureAs(fileInfos);
	}

	@Override
	public void shareFiles(List<FileInfo> fileInfos) {
		mFileOperationService.shareFiles(fileInfos);
	}

	@Override
	public void showFileDetail(List<FileInfo> fileInfos) {
		mFileOperationService.showFileDetail(fileInfos);
	}
	
	protected void showInputMethod(){
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_INPUT_METHOD;
		mHandler.sendMessageDelayed(msg, DELAY_MILLIS);
	}
	
	
	/**
	 * Confirms category deletion. Both buttons log a statistics event, and OK deletes whatever
	 * categories Clipboard holds at that moment.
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
			mFileOperationService.deleteCategory(Clipboard.getInstance().getContentsCategoryItem());
		}
	}
	
	/**
	 * Confirms file deletion. OK deletes the list held in Clipboard's delete storage, and Cancel
	 * only logs.
	 */
	private class DeleteFileDialogCallback implements PrivateOkAndCancelDialog.IPrivateOkAndCancelDialog {
		@Override
		public void onOKAndCancelDialogClickCancel() {
			Log.d(TAG, "onOKAndCancelDialogClickCancel.");
		}

		@Override
		public void onOKAndCancelDialogClickOk() {
			Log.d(TAG, "onOKAndCancelDialogClickOk.");
			mFileOperationService.deleteFiles(Clipboard.getInstance().getsDelStorage());
		}
	}

	public void setActivityisFront(boolean mActivityisFront) {
		this.mActivityisFront = mActivityisFront;
	}
}
