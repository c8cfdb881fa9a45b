/*
 * Implements the file-operation service that screens call to browse, share, paste, encrypt,
 * rename, favorite and manage categories of files. Most operations first check the stored context.
 * They then start an AsyncTask, post a MediaStore query through the shared async query handler, or
 * open an activity or dialog. Results come back through the callback given to the constructor, and
 * that same callback is also handed to the query handler and the secret service. Running paste and
 * delete tasks are kept in fields so the cancel methods and release can stop them; once release
 * has nulled the context, most entry points log and return.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.huawei.wingman.lwsv.compressfunction.utils.Utils;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.onFileCategoryInfoChangedLisenter;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper.SortMethod;
import com.vivo.wingman.lwsv.model.CategoryAsyncTask;
import com.vivo.wingman.lwsv.model.CategoryDao;
import com.vivo.wingman.lwsv.model.DefaultRingToneSetHelper;
import com.vivo.wingman.lwsv.model.FileAsyncTask;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.vivo.wingman.lwsv.model.IFileOperationServiceCallback;
import com.vivo.wingman.lwsv.model.IRingToneSetHelper;
import com.vivo.wingman.lwsv.model.MediaProviderAsyncQueryHandler;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.PasteAsyncTask.PasteAsyncTaskType;
import com.vivo.wingman.lwsv.model.VideoDataService;
import com.xiaomi.wingman.lwsv.oversea.OverSeaHelper;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.DeleteAsyncTask;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ISecretService;
import com.xiaomi.wingman.lwsv.privatespace.crypt.SecretServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileOperationServiceImpl implements IFileOperationService,
		onFileCategoryInfoChangedLisenter {
	private static final String TAG = "FileManager_FileOperationServiceImpl";
	/**
	 * Receives all results. It is passed on to every task, query handler and helper created here,
	 * so nulling it in release also silences their later reports only where they read it through
	 * this class.
	 */
	private IFileOperationServiceCallback mCallback;
	private Context mContext;
	/**
	 * Shared handler for category-item MediaStore queries and for delete tasks; it is null after
	 * release, which deleteFiles and getDataByCategoryItem check.
	 */
	private MediaProviderAsyncQueryHandler mAsyncQueryHandler;
	/**
	 * Holds the most recent copy, cut or encrypt task, so cancelPasteFiles and release act on that
	 * task only.
	 */
	private PasteAsyncTask pasteAsyncTask;
	/**
	 * Loaded by each sort method before its dialog is built, because the dialog listeners write
	 * the chosen sort index back through this field.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Created anew by canShare on every share and then read by the share methods when they build
	 * the MIME type, so canShare must run first.
	 */
	private DrmManagerClient mDrmManagerClient;
	/**
	 * Handles private-space encryption; it is created in the constructor and released and nulled
	 * in release.
	 */
	private ISecretService mSecretServiceImpl;
	/**
	 * Holds the latest delete task so cancelDeleteFiles and release can cancel it.
	 */
	private DeleteAsyncTask mDeleteAsyncTask;
	/**
	 * Maximum total size of files to share, 100MB
	 */
	private static final long SHARE_MAX_SIZE = 100 * 1024 * 1024;

	/**
	 * The query handler is built on the application-wide content resolver rather than the passed
	 * context, so queries do not depend on the context's lifetime; the callback is passed to the
	 * handler and to the secret service so their results reach the caller directly.
	 */
	public FileOperationServiceImpl(Context context,
			IFileOperationServiceCallback callback) {
		mCallback = callback;
		mContext = context;
		mAsyncQueryHandler = new MediaProviderAsyncQueryHandler(
				AmigoFileManagerApp.getInstance().getContentResolver(), callback);
		mSecretServiceImpl = new SecretServiceImpl(mContext, mCallback);
	}

	@Override
	public void release() {
		// Nulling the context and callback makes later calls that check mContext return early, and
		// lets the owner's context be collected.
		mContext = null;
		mCallback = null;
		mAsyncQueryHandler = null;
		mDrmManagerClient = null;
		if (null != pasteAsyncTask) {
			// Paste and delete tasks are cancelled with interruption allowed, unlike
			// cancelPasteFiles, which lets a running step finish.
			pasteAsyncTask.cancel(true);
			pasteAsyncTask = null;
		}
		if (null != mSecretServiceImpl) {
			mSecretServiceImpl.release();
			mSecretServiceImpl = null;
		}
		if (null != mDeleteAsyncTask) {
			mDeleteAsyncTask.cancel(true);
			mDeleteAsyncTask = null;
		}
	}

	@Override
	public void getDataByFilePath(String mCurrentPath) {
	}

	@Override
	public void getDataByCategory(FileCategory fc) {
	}

	@Override
	public void getInfoByCategory(final FileCategory fc) {
	}

	@Override
	public void encryptFiles(List<FileInfo> mCheckedFileInfos, String mTargetPath) {
	}
	
	@Override
	public void cancelEncryptFiles() {
		if(null != mSecretServiceImpl){
			mSecretServiceImpl.cancelEncryptFiles();
		}
	}
	
	@Override
	public void decryptFiles(List<FileInfo> mCheckedFileInfos, String mTargetPath) {
	}

	@Override
	public void deleteEncryptedFiles(List<FileInfo> mFileInfos) {
	}

	@Override
	public void cancelDecryptFiles() {

	}

	@Override
	public void viewFile(FileInfo source) {
		Log.d(TAG, "viewFile, file info: "
				+ ((null == source) ? "null" : source.toString()));
		// The toast uses the application instance because mContext may already be null here after
		// release.
		if (null == source || null == mContext) {
			Log.e(TAG, "viewFile error.");
			ToastUtil.showToast(
					AmigoFileManagerApp.getInstance(),
					AmigoFileManagerApp.getInstance().getString(
							R.string.msg_file_not_exists));
			return;
		}
		IntentBuilder.viewFile(mContext, source.filePath, false);
	}

	@Override
	public void clearSecretTmpDir() {

	}

	@Override
	public void getDataByCategory(FileCategory fc,SortMethod sort) {
		// Runs the category load on the parallel thread pool so it does not queue behind tasks
		// started with the serial execute().
		Log.d(TAG, "getDataByCategory");

		FileAsyncTask fileTask = new FileAsyncTask(mCallback,sort,fc);
		fileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onFileCategoryInfoChanged(FileCategory fc) {
	}

	@Override
	public void onFileListQueryComplete(Cursor cursor) {
		// Hands the cursor straight to the callback, which then owns it and must close it.
		if (null != mCallback) {
			mCallback.onCategoryDataQueryComplete(cursor);
		}
	}

	@Override
	public void deleteFiles(List<FileInfo> sourceList) {
		// An empty or null list, or a handler already cleared by release, stops the delete before
		// any task is created.
		if (null == sourceList || sourceList.size() <= 0
				|| null == mAsyncQueryHandler) {
			Log.e(TAG, "source list ==null || size is 0.");
			return;
		}
		// The task reports progress through the callback and uses the query handler to update the
		// media database; execute() puts it on AsyncTask's default serial executor.
		mDeleteAsyncTask = new DeleteAsyncTask(mCallback, sourceList, mAsyncQueryHandler);
		mDeleteAsyncTask.execute();

	}

	@Override
	public void copyFiles(List<File> sourceList, String target) {
		if (null == mContext) {
			Log.e(TAG, "copyFiles mContext == null");
			return;
		}
		// Copy tasks run on the thread pool, so several copies can run at once; cancelPasteFiles
		// can reach only the last one stored.
		pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
				PasteAsyncTaskType.COPY);
		pasteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				sourceList, target);
	}

	@Override
	public void search() {
		if (null == mContext) {
			Log.e(TAG, "search mContext == null");
			return;
		}
		Intent intent = new Intent(mContext, SearchActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing search screen on the back stack instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	@Override
	public void sortByCategory(final FileCategory category) {
		if (null == mContext) {
			Log.e(TAG, "sortByCategory mContext == null");
			return;
		}
		// Reads the shared sort choice; the default 3 maps to date order in the dialog switch, so
		// date is preselected until the user picks another.
		mSharedPreferences = mContext.getSharedPreferences(
				"com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
		int sortType = mSharedPreferences.getInt(
				"sort_value", 3);
		Dialog dialog = alertSortDialog(sortType,category);
		dialog.show();
	}

	/**
	 * Builds a single-choice dialog whose item indexes 0 to 3 must match the order of
	 * R.array.sort_by: type, name, size, date. Choosing the current index only dismisses; any
	 * other index is saved with commit() and reloads the category in the new order.
	 */
	private AmigoAlertDialog alertSortDialog(final int sortType,final FileCategory category) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext);
		builder.setTitle(mContext.getString(R.string.menu_item_sort));
		builder.setSingleChoiceItems(R.array.sort_by, sortType,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (sortType != id) {
							// commit() writes synchronously, so the new index is stored before the
							// reload starts and every sort dialog then opens on it.
							mSharedPreferences
									.edit()
									.putInt(
											"sort_value",
											id).commit();
							dialog.dismiss();
							switch (id) {
							case 0:
								getDataByCategory(category,SortMethod.type);
								break;
							case 1:
								getDataByCategory(category,SortMethod.name);
								break;
							case 2:
								getDataByCategory(category,SortMethod.size);
								break;
							case 3:
								getDataByCategory(category,SortMethod.date);
								break;
							default:
								break;
							}
						}else{
							dialog.dismiss();
						}
					}
				});
		return builder.create();
	}

	@Override
	public void shareFiles(List<FileInfo> selectedFiles) {
		if (null == mContext) {
			Log.e(TAG, "shareFiles mContext == null");
			return;
		}
		// A null list is not checked here and would fail at isEmpty; callers pass an empty list to
		// get the nothing-to-share toast.
		if (selectedFiles.isEmpty()) {
			Toast.makeText(mContext,
					R.string.str_file_share_not_exist, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		List<String> files = new LinkedList<String>();
		// Any folder in the selection cancels the whole share with a toast, even if it comes after
		// regular files.
		for (FileInfo f : selectedFiles) {
			if (f.isDir) {
				Toast.makeText(mContext,
						R.string.error_info_cant_send_folder,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// indexOf uses equals, so this reads the first element equal to f; with distinct
			// entries that is f itself.
			files.add(selectedFiles.get(selectedFiles.indexOf(f)).filePath);
		}
		// Two or more paths go through ACTION_SEND_MULTIPLE; exactly one goes through ACTION_SEND.
		if (files.size() > 1) {
			shareMultiFiles(files);
		} else {
			shareSingleFiles(files);
		}

	}
	

	/**
	 * Sends one file by ACTION_SEND with a file URI. The size warning is only a toast, so the
	 * chooser still opens after it.
	 */
	private void shareSingleFiles(List<String> selection) {
		boolean canShare = canShare(selection);

		if (!canShare) {
			return;
		}

		if (isFileTooLarge(selection)) {
			String msg = mContext.getResources().getString(
					R.string.msg_share_max_alert);
			ToastUtil.showToast(mContext, msg);
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// For a single file the file's own path is passed as the first argument, while
		// shareMultiFiles passes the parent directory of the first file.
		String mimeType = EditUtility.getShareMultipleMimeType(mContext,
				mDrmManagerClient, selection.get(0), selection);
		intent.setType(mimeType);
		Uri uri = Uri.fromFile(new File(selection.get(0)));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		Log.d(TAG, "uri: " + uri.toString());
		try {
			Log.d(TAG, "shared intent info: " + intent.toString());
			mContext.startActivity(Intent.createChooser(intent,
					mContext.getString(R.string.send_file)));
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(TAG, "Cannot find any activity", ex);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * share multiple files through Intent.
	 */
	private void shareMultiFiles(List<String> selectedFileNames) {

		boolean canShare = canShare(selectedFileNames);
		if (!canShare) {
			return;
		}

		if (isFileTooLarge(selectedFileNames)) {
			String msg = mContext.getResources().getString(
					R.string.msg_share_max_alert);
			ToastUtil.showToast(mContext, msg);
		}
		// Each path becomes a file URI in a parcelable list, which ACTION_SEND_MULTIPLE requires
		// for EXTRA_STREAM.
		ArrayList<Parcelable> sendList = new ArrayList<Parcelable>();
		for (String s : selectedFileNames) {
			File file = new File(s);
			sendList.add(Uri.fromFile(file));
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		String mimeType = EditUtility.getShareMultipleMimeType(mContext,
				mDrmManagerClient, new File(selectedFileNames.get(0))
						.getParent(), selectedFileNames);
		intent.setType(mimeType);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList);
		Log.d(TAG, "sendList size: " + sendList.size());
		try {
			Log.d(TAG, "shared intent info: " + intent.toString());
			mContext.startActivity(Intent.createChooser(intent,
					mContext.getString(R.string.send_file)));
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(TAG, "Cannot find any activity", ex);
		} catch (Exception e) {
			Log.e(TAG, "shareMultiFiles exception: " + e.getMessage(), e);
		}
		return;
	}

	/**
	 * Sums File.length of every path and compares the total with SHARE_MAX_SIZE, 104,857,600
	 * bytes. For example, two files of 60 MB each give 125,829,120 bytes, so the result is true.
	 * File.length returns 0 for a missing file, so such entries add nothing.
	 */
	private boolean isFileTooLarge(List<String> selectedFileNames) {
		long fileTotalSize = 0;
		for (String s : selectedFileNames) {
			File file = new File(s);
			fileTotalSize = fileTotalSize + file.length();
		}
		if (fileTotalSize > SHARE_MAX_SIZE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false as soon as one DRM-typed file lacks valid transfer rights. When the system
	 * property drm.service.enabled is not exactly "true", every file is allowed. The client is
	 * created before that check, so the shared field is always set for the share methods that
	 * follow.
	 */
	private boolean canShare(List<String> selectedFileNames) {
		// get drm manager client
		boolean canShare = true;
		mDrmManagerClient = new DrmManagerClient(mContext);
		boolean bDrmEnabled = SystemProperties.get(
				"drm.service.enabled", "false").equals("true");
		if (!bDrmEnabled) {
			Log.e(TAG, "bDrmEnabled: " + bDrmEnabled);
			return canShare;
		}
		for (String s : selectedFileNames) {
			File file = new File(s);
			if (bDrmEnabled) {
				String mimeType = EditUtility.getMimeTypeForFile(
						mContext, file);
				// Only MIME types with the OMA DRM prefix are checked against the DRM rights
				// store; other files never block sharing.
				if (mimeType
						.startsWith("application/vnd.oma.drm")) {
					if (mDrmManagerClient.checkRightsStatus(file.getPath(),
							DrmStore.Action.TRANSFER) != DrmStore.RightsStatus.RIGHTS_VALID) {
						canShare = false;
						break;
					}
				}
			}
		}
		Log.d(TAG, "canShare: " + canShare);
		return canShare;
	}

	@Override
	public void cancelPasteFiles() {
		Log.i(TAG, "cancelPasteFiles");
		// Assumes a copy, cut or encrypt call has already stored a task. cancel(false) marks the
		// task cancelled without interrupting a running step.
		pasteAsyncTask.cancel(false);

	}

	@Override
	public void cutFiles(List<File> sourceList, String target) {
		if (null == mContext) {
			Log.e(TAG, "cutFiles mContext == null");
			return;
		}
		pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
				PasteAsyncTaskType.CUT);
		// Unlike copyFiles, cut uses execute(), so cut tasks run one after another on the serial
		// executor.
		pasteAsyncTask.execute(sourceList, target);

	}

	@Override
	public void encryptFiles(List<FileInfo> sourceList) {
		if (null == mContext) {
			Log.e(TAG, "encryptFiles mContext == null");
			return;
		}
		// Private-space devices take their own path: they encrypt through the secret service once
		// the dial code exists, and otherwise ask the callback to confirm a password with mode 1.
		// Other devices need security support and a set password; without a password the callback
		// is asked with mode 0.
		if (CryptUtil.isPrivateSpaceSupport()) {
			if (SecretManager.getInstance().isEncryptDialcodeExists(mContext)) {
				Log.d(TAG, "doEncrypt.isPrivateSpaceSupport.");
				doEncryptForPrivateSpace(sourceList, "/data/misc/gionee/secret/");
			} else {
				if (null != mCallback) {
					mCallback.confirmEncryptPassword(1, sourceList);
				}
			}
			return;
		}
		
		boolean isSupport = SecretManager.getInstance().isSupportSecurity();
		Log.d(TAG, "encryptFiles->isSupport: " + isSupport);
		if(!isSupport){
			ToastUtil.showToast(mContext, "do not support secret mode.");
			return;
		}
		boolean isSet = SecretManager.getInstance().isSetSecurityPassword(
				mContext);
		Log.d(TAG, "encryptFiles->isSet: " + isSet);
		if (isSet) {
			// 已经设置保密空间密码
			doEncrypt(sourceList);
		} else {
			if (null != mCallback) {
				mCallback.confirmEncryptPassword(0, sourceList);
			}
		}
	}

	/**
	 * Guards against overlapping work with a global encrypt-or-decrypt flag. The flag is set to
	 * true before the task starts, so further calls return early while it stays set.
	 */
	private void doEncrypt(List<FileInfo> sourceList) {

		boolean isEncryptOrDecryptState = SecretManager.getInstance()
				.isEncryptOrDecryptState();
		Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
		if (isEncryptOrDecryptState) {
			Log.e(TAG, "is in EncryptOrDecryptState.");
			return;
		}
		SecretManager.getInstance().setEncryptOrDecryptState(true);
		SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);

		// The selection is placed on the clipboard as a cut first, because the paste task below
		// takes its sources from the clipboard contents.
		EditUtility.cut(mContext, sourceList);
		EditUtility.setLastOperation(2);

		pasteAsyncTask = new PasteAsyncTask(mCallback, mContext,
				PasteAsyncTaskType.ENCRYPT);
		pasteAsyncTask.execute(Clipboard.getInstance().getContents(),
				"/data/misc/gionee/secret/");

	}
	
	private void doEncryptForPrivateSpace(List<FileInfo> sourceList, String mTargetPath){
		Log.d(TAG, "doEncryptForPrivateSpace.");
		// A null or empty list, or an empty target, stops before the secret service is called.
		if (null == sourceList || sourceList.size() <= 0) {
			Log.e(TAG, "sourceList == null || sourceList.size() <= 0.");
			return;
		}
		if (TextUtils.isEmpty(mTargetPath)) {
			Log.e(TAG, "target is empty.");
			return;
		}
		if(null != mSecretServiceImpl){
			mSecretServiceImpl.encryptFiles(sourceList, mTargetPath);
		}
	}

	@Override
	public boolean renameFile(FileInfo f, String newName) {
		if (null == mContext) {
			Log.e(TAG, "renameFile mContext == null");
			return false;
		}
		if (TextUtils.isEmpty(newName)) {
			return false;
		}
		String oldPath = f.filePath;
		String newPath = Util.makePath(Util.getPathFromFilepath(f.filePath),
				newName);
		File newFile = new File(newPath);
		if (newFile.exists()) {
			Toast.makeText(mContext, R.string.file_name_exist,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!f.fileName.equals(newName)) {
			if (!doRename(f, newName)) {
				Toast.makeText(mContext, R.string.fail_to_rename,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// The rename has succeeded here, and doRename has already moved f.filePath to the new
		// path; only the name field is still updated below.
		EditUtility.setLastOperation(5);
		f.fileName = newName;
		Log.d(TAG, "doRename, to delete, oldPath: " + oldPath);
		// Removes the MediaStore row for the old path, then scans the new path so the media
		// database gets a fresh row.
		int deletedNum = mContext
				.getContentResolver()
				.delete(MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + " = ? ",
						new String[] { oldPath });
		Log.d(TAG, "deletedNum: " + deletedNum + " new path:" + f.filePath);
		// The scan completes asynchronously, so renameEnd reaches the callback after this method
		// has already returned true.
		MediaScannerConnection.scanFile(mContext, new String[] { f.filePath },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.d(TAG, "onScanCompleted."+path+" uri:"+uri);
						if (null != mCallback) {
							mCallback.renameEnd();
						} else {
							Log.e(TAG, "renameFile error.");
						}
					}
				});
		// Moves any favorite entry from the old path to the new one so favorites follow the
		// renamed file.
		FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mContext, null);
		if (databaseHelper != null) {
			databaseHelper.updatePath(oldPath, f.fileName, f.filePath);
			databaseHelper.close();
		}
		return true;

	}

	/**
	 * Returns false for null arguments, an existing target, a failed File.renameTo or a
	 * SecurityException. Only on success is f.filePath replaced, so the caller can read the new
	 * path from f.
	 */
	private boolean doRename(FileInfo f, String newName) {
		if (f == null || newName == null) {
			Log.e(TAG, "Rename: null parameter");
			return false;
		}
		File file = new File(f.filePath);

		String newPath = Util.makePath(Util.getPathFromFilepath(f.filePath),
				newName);
		try {
			File newFile = new File(newPath);
			if (newFile.exists()) {
				return false;
			}

			boolean ret = file.renameTo(new File(newPath));
			if (ret) {
				f.filePath = newPath;
			}
			return ret;
		} catch (SecurityException e) {
			Log.e(TAG, "Fail to rename file," + e.toString());
		}
		return false;
	}

	@Override
	public void favoriteFiles(List<FileInfo> sourceList) {
		if (null == sourceList || sourceList.size() <= 0 || null == mContext) {
			Log.e(TAG, (null == sourceList) ? "sourceList == null"
					: "sourceList.size:" + sourceList.size());
			return;
		}
		new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sourceList);
	}

	/**
	 * Toggles favorites as a group. If any item is not yet a favorite, all items are inserted;
	 * only when every item is already a favorite are all removed. For example, with three files of
	 * which two are favorites, count is 2, which is less than 3, so all three are inserted.
	 */
	private class FavoriteTask extends AsyncTask<List<FileInfo>, Void, Void> {

		@Override
		protected Void doInBackground(List<FileInfo>... params) {

			List<FileInfo> sourceList = params[0];
			FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mContext, null);
			int count = 0;
			for (FileInfo item : sourceList) {
				boolean isFavorite = databaseHelper.isFavorite(item.filePath);
				if (isFavorite) {
					count++;
				}
			}

			if (count < sourceList.size()) {
				databaseHelper.insert(sourceList);
			} else {
				databaseHelper.delete(sourceList);
			}
			if (databaseHelper != null) {
				databaseHelper.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(null != mCallback){
				mCallback.favoriteEnd();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void setIncomingCallRingTone(List<FileInfo> sourceList) {
		if (null == mContext) {
			Log.e(TAG, "setIncomingCallRingTone mContext == null");
			return;
		}
		if (null == sourceList) {
			Log.e(TAG, "sourceList == null.");
			return;
		}
		if (sourceList.size() <= 0) {
			Log.e(TAG, "sourceList.size() <= 0.");
			return;
		}
		// Only the first selected file is used; the helper resolves its ringtone URI, which may be
		// null, and applies it with type code 100.
		FileInfo fileInfo = sourceList.get(0);
		Log.d(TAG, "audo file info: " + fileInfo.toString());
		IRingToneSetHelper helper = new DefaultRingToneSetHelper();
		Uri uri = helper.getRingtoneUri(mContext, fileInfo.filePath);
		Log.d(TAG, "audo file uri: "
				+ ((null == uri) ? "null" : uri.toString()));
		helper.setRingToneBeginning(mContext, 100, uri);

	}

	@Override
	public void showFileDetail(List<FileInfo> sourceList) {
		if (null == mContext) {
			Log.e(TAG, "showFileDetail mContext == null");
			return;
		}
		// A null list is not checked; an empty list returns quietly, and only the first item is
		// shown.
		if (sourceList.size() == 0) {
			return;
		}
		FileInfo file = sourceList.get(0);
		if (file == null)
			return;

		final InformationDialog dialog = new InformationDialog(mContext, file,
				getDisplayPath(file.filePath));
		dialog.show();
	}

	/**
	 * Turns an absolute path into a display path by replacing a known storage prefix with a label.
	 * Prefixes are tried in order: internal (1), external (2), OTG (3), then the root path, so the
	 * first match wins. For example, with internal mount /storage/emulated/0, the path
	 * /storage/emulated/0/DCIM/a.jpg becomes root label + "/" + internal label + "/DCIM/a.jpg".
	 * Built-in resources are returned unchanged, and any other path is cut at getRootPathLength.
	 */
	public String getDisplayPath(String path) {
		if (null == mContext) {
			Log.e(TAG, "getDisplayPath mContext == null");
			return "";
		}
		LogUtil.d(TAG, "getDisplayPath, path: " + path);
		if (path == null) {
			return "";
		}

		String sRes = "";
		String sAbsPath = Util.getAbsolutePath(path);
		if (null == sAbsPath) {
			return "";
		}
		String sInSDMountPt = DefaultStorageManager.getInstance()
				.getStorageMountPath(1);
		String sExSDMountPt = DefaultStorageManager.getInstance()
				.getStorageMountPath(2);
		String sOTGMountPt = DefaultStorageManager.getInstance()
				.getStorageMountPath(3);
		String ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();

		if (null != sInSDMountPt && sAbsPath.startsWith(sInSDMountPt)) {
			sRes = mContext.getString(R.string.root_view) + "/"
					+ mContext.getString(R.string.storage_internal)
					+ sAbsPath.substring(sInSDMountPt.length());
		} else if (null != sExSDMountPt && sAbsPath.startsWith(sExSDMountPt)) {
			sRes = mContext.getString(R.string.root_view) + "/"
					+ mContext.getString(R.string.storage_external)
					+ sAbsPath.substring(sExSDMountPt.length());
		} else if (null != sOTGMountPt && sAbsPath.startsWith(sOTGMountPt)) {
			sRes = mContext.getString(R.string.root_view) + "/"
					+ mContext.getString(R.string.storage_otg)
					+ sAbsPath.substring(sOTGMountPt.length());
		} else if (null != ROOT_PATH && sAbsPath.startsWith(ROOT_PATH)) {
			sRes = mContext.getString(R.string.root_view)
					+ sAbsPath.substring(ROOT_PATH.length());
		} else if (EditUtility.isBuiltInResource(sAbsPath)) {
			sRes = sAbsPath;
		} else {
			sRes = mContext.getString(R.string.root_view)
					+ sAbsPath.substring(DefaultStorageManager.getInstance()
							.getRootPathLength(sAbsPath));
		}
		return sRes;
	}

	@Override
	public void setPictureAs(List<FileInfo> sourceList) {
		if (null == mContext) {
			Log.e(TAG, "setPictureAs mContext == null");
			return;
		}
		if (null == sourceList) {
			Log.e(TAG, "setPictureAs, sourceList == null.");
			return;
		}
		if (sourceList.size() <= 0) {
			Log.e(TAG, "setPictureAs, sourceList.size <= 0.");
			return;
		}
		FileInfo fileInfo = sourceList.get(0);
		Log.d(TAG, "image file info: " + fileInfo.toString());
		String filetype = IntentBuilder.getMimeType(fileInfo.filePath);
		Log.d(TAG, "filetype: " + filetype);
		// Files whose MIME type is not an image are ignored without feedback.
		if (IntentBuilder.isImage(filetype)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_ATTACH_DATA);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// On products where OverSeaHelper reports true, a content URI from the file path is
			// used; otherwise the raw path is parsed as the URI.
			if (OverSeaHelper.isOverSeaProduct()) {
				intent.setDataAndType(
						UriParseUtil.getPicUriByFilePath(mContext,
								fileInfo.filePath), "image/*");
			} else {
				intent.setDataAndType(Uri.parse(fileInfo.filePath), "image/*");
			}
			try {
				Log.i(TAG, "startActivity.");
				mContext.startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				Log.e(TAG,
						"fail to start activity: " + intent.toString(), e);
			} catch (Exception e) {
				Log.e(TAG,
						"start activity exception.", e);
			}
		}
	}

	@Override
	public void setMessageRingTone(List<FileInfo> sourceList) {
		if (null == mContext) {
			Log.e(TAG, "setMessageRingTone mContext == null");
			return;
		}
		if (null == sourceList) {
			Log.e(TAG, "setMessageRingTone, sourceList == null.");
			return;
		}
		if (sourceList.size() <= 0) {
			Log.e(TAG, "setMessageRingTone, sourceList.size() <= 0.");
			return;
		}
		FileInfo fileInfo = sourceList.get(0);
		Log.d(TAG, "audo file info: " + fileInfo.toString());
		IRingToneSetHelper helper = new DefaultRingToneSetHelper();
		Uri uri = helper.getRingtoneUri(mContext, fileInfo.filePath);
		Log.d(TAG, "audo file uri: "
				+ ((null == uri) ? "null" : uri.toString()));
		// Same steps as the incoming-call case, but the helper is given type code 101.
		helper.setRingToneBeginning(mContext, 101, uri);
	}

	@Override
	public void getDataOfPictureCategory() {
		Log.d(TAG,
				"getDataOfPictureCategory.");
		if (null == mContext) {
			Log.e(TAG, "getDataOfPictureCategory mContext == null");
			return;
		}
		// Picture data is loaded through a task on the default serial executor, which reports
		// through the callback.
		CategoryAsyncTask task = new CategoryAsyncTask(mCallback, mContext,
				FileCategory.Picture);
		task.execute();
	}

	@Override
	public void getDataByCategoryItem(String mCurrentCategoryPath,
			FileCategory category, SortMethod sort) {
		if (null == mContext) {
			Log.e(TAG, "getDataByCategoryItem mContext == null");
			return;
		}
		// Categories without a content URI are dropped here, before any selection is built.
		Uri uri = FileCategoryHelper.getContentUriByCategory(category);
		if (uri == null) {
			Log.e(TAG,
					"invalid uri, uri == null.");
			return;
		}
		String sortOrder = FileCategoryHelper.buildSortOrder(sort);
		String selection = buildSelection(
				Utils.splitStringBycomma(mCurrentCategoryPath), category);
		Log.d(TAG, "getDataByCategoryItem-selection: "
				+ selection);
		
		// The projection depends on sort and category. Name sort adds TITLE except for video and
		// music; type sort for music uses audio columns; every other case adds DATE_TAKEN. All
		// three queries use token 1005 and pass the category as the cookie, so the handler can
		// route the result.
		if(sort == SortMethod.name){
			String[] columns;
            if(category == FileCategory.Video || category == FileCategory.Music){
            	columns = new String[] { 
						MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE,
						MediaStore.Files.FileColumns.DATE_MODIFIED,
						MediaStore.Files.FileColumns.DISPLAY_NAME};
            }else{
            	columns = new String[] { 
						MediaStore.Files.FileColumns._ID,
						MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE,
						MediaStore.Files.FileColumns.DATE_MODIFIED,
						MediaStore.Files.FileColumns.TITLE,
						MediaStore.Files.FileColumns.DISPLAY_NAME};
            }
			if (null != mAsyncQueryHandler) {
				mAsyncQueryHandler.startQuery(
						1005,
						category, uri, columns, selection, null, sortOrder);
			} else {
				Log.e(TAG, "mAsyncQueryHandler == null.");
			}
		}else if(sort == SortMethod.type && category == FileCategory.Music){
			String[] columns = new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.DISPLAY_NAME};
			
			if (null != mAsyncQueryHandler) {
				mAsyncQueryHandler.startQuery(
						1005,
						category, uri, columns, selection, null, sortOrder);
			} else {
				Log.e(TAG, "mAsyncQueryHandler == null.");
			}
			
		}else{
			String[] columns = new String[] {
					MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.SIZE,
					MediaStore.Files.FileColumns.DATE_MODIFIED,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Files.FileColumns.DISPLAY_NAME};

			if (null != mAsyncQueryHandler) {
				mAsyncQueryHandler.startQuery(
						1005,
						category, uri, columns, selection, null, sortOrder);

			} else {
				Log.e(TAG, "mAsyncQueryHandler == null.");
			}
		}

	}

	/**
	 * Builds an OR of LIKE prefix clauses on the DATA column, one per path, with single quotes
	 * doubled. For example, paths /a and /it's give: _data like '/a%' or _data like '/it''s%'. The
	 * trailing "or " is cut by removing the last three characters, so the array must hold at least
	 * one path. Pictures are wrapped in parentheses and limited to image MIME types, a non-empty
	 * size and the image media type.
	 */
	private String buildSelection(String[] mCurrentCategoryPath,
			FileCategory fileCategory) {
		String selection = null;
		StringBuilder sb = new StringBuilder();
		switch (fileCategory) {
		case Picture:
			sb.append("(");
			for (String path : mCurrentCategoryPath) {
				// single quotes are doubled so the path stays inside the SQL literal
				sb.append(MediaStore.Files.FileColumns.DATA + " like '"
						+ String.valueOf(path).replace("'", "''") + "%' or ");
			}
			String substring = sb.substring(0, (sb.length() - 3));
			Log.d(TAG, "substring: " + substring);

			selection = substring + ")" + " and "
					+ MediaStore.Images.Media.MIME_TYPE + " like 'image/%'"
					+ " and " + MediaStore.Images.Media.SIZE + "!= ''" + " and "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
			break;
		default:
			for (String path : mCurrentCategoryPath) {
				sb.append(MediaStore.Files.FileColumns.DATA + " like '"
						+ String.valueOf(path).replace("'", "''") + "%' or ");
			}
			 selection = sb.substring(0, (sb.length() - 3));

			break;
		}
		Log.d(TAG, "buildSelection-selection: "
				+ selection);
		return selection;
	}

	@Override
	public void sortInCategoryDetail(final String mCurrentCategoryPath, final FileCategory picture) {
		if (null == mContext) {
			Log.e(TAG, "sortInCategoryDetail mContext == null");
			return;
		}
		mSharedPreferences = mContext.getSharedPreferences(
				"com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
		int sortType = mSharedPreferences.getInt(
				"sort_value", 3);
		Dialog dialog = alertCategoryDetailSortDialog(mCurrentCategoryPath,sortType,picture);
		dialog.show();
	}

	/**
	 * Uses the same index order as alertSortDialog, but reloads the category item for the given
	 * path through getDataByCategoryItem.
	 */
	private AmigoAlertDialog alertCategoryDetailSortDialog(final String path,final int sortType,final FileCategory category) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext);
		builder.setTitle(mContext.getString(R.string.menu_item_sort));
		builder.setSingleChoiceItems(R.array.sort_by, sortType,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (sortType != id) {
							mSharedPreferences
									.edit()
									.putInt(
											"sort_value",
											id).commit();
							dialog.dismiss();
							switch (id) {
							case 0:
								getDataByCategoryItem(path, category, SortMethod.type);
								break;
							case 1:
								getDataByCategoryItem(path, category, SortMethod.name);
								break;
							case 2:
								getDataByCategoryItem(path, category, SortMethod.size);
								break;
							case 3:
								getDataByCategoryItem(path, category, SortMethod.date);
								break;
							default:
								break;
							}
						}else{
							dialog.dismiss();
						}
					}
				});
		return builder.create();
	}

	/**
	 * Outcome kinds reported to the callback by addCategory.
	 */
	public enum AddCategoryResultType {
		SUCCESS, IS_NOT_DIR, CATEGORY_DUPLICATE
	}

	/**
	 * Carries an outcome kind together with the folder list that goes with it.
	 */
	public static class AddCategoryResult {
		private AddCategoryResultType type;
		private List<FileInfo> result;

		public AddCategoryResult(AddCategoryResultType type,
				List<FileInfo> result) {
			this.type = type;
			this.result = result;
		}

		public AddCategoryResultType getType() {
			return type;
		}

		public List<FileInfo> getResult() {
			return result;
		}
	}

	@Override
	public void addCategory(List<FileInfo> categories) {
		if (null == mContext) {
			Log.e(TAG, "addCategory mContext == null");
			return;
		}
		// Keeps only folders; non-folder entries are reported but never stored.
		List<FileInfo> tempList = new ArrayList<FileInfo>();
		for (FileInfo fileInfo : categories) {
			if (fileInfo.isDir) {
				tempList.add(fileInfo);
			}
		}

		// When every entry is a non-folder, IS_NOT_DIR is sent with an empty list and nothing is
		// stored. An empty input skips this branch and reaches the database with nothing to
		// insert.
		if (tempList.isEmpty() && !categories.isEmpty()) {
			if (null != mCallback) {
				mCallback
						.addCategoryException(new AddCategoryResult(
								AddCategoryResultType.IS_NOT_DIR, tempList));
			}
			return;
		}

		// 存在“不是文件夹”异常
		if (tempList.size() < categories.size() && null != mCallback) {
			mCallback.addCategoryException(new AddCategoryResult(
					AddCategoryResultType.IS_NOT_DIR, tempList));
		}

		CategoryDao dao = new CategoryDao(mContext);
		// The list returned by insertBatch is what gets cached and reported below. If it is
		// shorter than the folders given, the call is reported as a duplicate. For example, three
		// folders with two returned gives CATEGORY_DUPLICATE with those two.
		List<FileInfo> insertBatchFailed = dao.insertBatch(tempList);
		dao.closeDatabase();
		List<CategoryItem> list = new ArrayList<CategoryItem>();
		for (FileInfo fileInfo : insertBatchFailed) {
			// New items are appended to the cached picture category list, which is created if
			// absent, so the UI can show them without reloading.
			CategoryItem item = new CategoryItem(null, fileInfo.fileName,
					fileInfo.filePath, true, true, "0", false);
			list.add(item);
		}
		List<CategoryItem> currentCategories = CategoryCache.getInstance().get(
				FileCategory.Picture);
		if (null == currentCategories) {
			CategoryCache.getInstance().put(FileCategory.Picture, list);
		} else {
			currentCategories.addAll(list);
		}

		// The database and cache are updated even when no callback is left.
		if (null == mCallback) {
			return;
		}

		// 存在“重复”异常
		if (insertBatchFailed.size() < tempList.size()) {

			mCallback
					.addCategoryException(new AddCategoryResult(
							AddCategoryResultType.CATEGORY_DUPLICATE,
							insertBatchFailed));
		} else {
			mCallback.addCategoryEnd(insertBatchFailed);
		}

	}

	@Override
	public void deleteCategory(List<CategoryItem> contentsCategoryItem) {
		if (null == mContext) {
			Log.e(TAG, "deleteCategory mContext == null");
			return;
		}
		CategoryDao dao = new CategoryDao(mContext);
		dao.deleteBatch(contentsCategoryItem);
		dao.closeDatabase();
		CategoryCache.getInstance().get(FileCategory.Picture)
				.removeAll(contentsCategoryItem);

		if (null != mCallback) {
			mCallback.deleteCategoryEnd();
		}

	}

	@Override
	public void getDataOfVideoCategory(SortMethod sortMethod) {
		Log.d(TAG, "getDataOfVideoCategory");
		if (null == mContext) {
			Log.e(TAG, "getDataOfVideoCategory mContext == null");
			return;
		}
		// A new video data service is created for each request and reports through the callback.
		VideoDataService vds = new VideoDataService(mContext, mCallback);
		vds.getDataOfVideoCategory(sortMethod);
	}

	@Override
	public void viewFile(String filePath) {
		// Unlike the FileInfo overload, this overload does not check the path itself and shows the
		// not-found toast only for a missing context.
		if (null == mContext) {
			Log.e(TAG, "viewFile mContext == null");
			ToastUtil.showToast(
					AmigoFileManagerApp.getInstance(),
					AmigoFileManagerApp.getInstance().getString(
							R.string.msg_file_not_exists));
			return;
		}
		IntentBuilder.viewFile(mContext, filePath, false);
	}

	@Override
	public void sortVideoCategory() {
		if (null == mContext) {
			Log.e(TAG, "sortVideoCategory mContext == null");
			return;
		}
		mSharedPreferences = mContext.getSharedPreferences(
				"com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
		int sortType = mSharedPreferences.getInt(
				"sort_value", 3);
		Dialog dialog = alertCategoryVideo(sortType);
		dialog.show();
	}

	/**
	 * Same index order as the other sort dialogs; a new choice reloads the video category in that
	 * order.
	 */
	private Dialog alertCategoryVideo(final int sortType) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext);
		builder.setTitle(mContext.getString(R.string.menu_item_sort));
		builder.setSingleChoiceItems(R.array.sort_by, sortType,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						if (sortType != id) {
							mSharedPreferences
									.edit()
									.putInt(
											"sort_value",
											id).commit();
							dialog.dismiss();
							switch (id) {
							case 0:
								getDataOfVideoCategory(SortMethod.type);
								break;
							case 1:
								getDataOfVideoCategory(SortMethod.name);
								break;
							case 2:
								getDataOfVideoCategory(SortMethod.size);
								break;
							case 3:
								getDataOfVideoCategory(SortMethod.date);
								break;
							default:
								break;
							}
						}else{
							dialog.dismiss();
						}
					}
				});
		return builder.create();
	}

	@Override
	public void viewFile(FileInfo source, GalleryParams params) {
		Log.d(TAG, "viewFile, file info: "
				+ ((null == source) ? "fileinfo is null" : source.toString()));
		// A missing gallery parameter is treated the same as a missing file.
		if (null == source || null == mContext || null == params) {
			Log.e(TAG, "viewFile error....");
			ToastUtil.showToast(
					AmigoFileManagerApp.getInstance(),
					AmigoFileManagerApp.getInstance().getString(
							R.string.msg_file_not_exists));
			return;
		}
		IntentBuilder.viewFile(mContext, source.filePath, false, params);
	}

	@Override
	public void cancelDeleteFiles() {
		// Assumes deleteFiles has already stored a task; the running delete is cancelled with
		// interruption allowed.
		mDeleteAsyncTask.cancel(true);
		
	}

}
