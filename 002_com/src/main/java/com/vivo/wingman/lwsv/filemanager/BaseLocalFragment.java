/*
 * Shows one file category as a list and runs delete, paste, encrypt, rename and favorite
 * operations on it. onCreateView builds the views, creates the file operation service with the
 * inner callback, and starts AutoRefreshDetailData with the handler and the subclass Uri. It then
 * builds the adapter and issues the first query. Query results return through
 * onCategoryDataQueryComplete, which switches between the loading, empty and list views and swaps
 * the adapter cursor. Long operations share one progress dialog held by the callback and reload
 * data when they finish. For encryption, the chosen files are cached until a password activity
 * returns through onActivityResult.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoListView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.wingman.lwsv.ad.view.FileProgressDialog;
import com.huawei.wingman.lwsv.data.BaseLocalAdapter;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.vivo.wingman.lwsv.model.IFileOperationService;
import com.vivo.wingman.lwsv.model.PasteAsyncTask;
import com.vivo.wingman.lwsv.model.Result;
import com.xiaomi.wingman.lwsv.privatespace.PrivateOnlyOkDialog;
import com.xiaomi.wingman.lwsv.privatespace.PrivateUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.ResultInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Subclasses supply the category and the observed Uri. getUri is called from initDataService
 * during onCreateView, so it must already be usable then.
 */
public abstract class BaseLocalFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "FileManager_BaseLocalFragment";
	/**
	 * Message code that renameEnd posts to mHandler, so the reload after a rename runs on the
	 * handler's thread.
	 */
	public static final int FLAG_RENAME_END = 100;

	private AmigoActivity mActivity;
	private View mContentView;
	private LinearLayout mLoadingView;
	private AmigoListView mListMusic;
	private BaseLocalAdapter mAdapter;
	private ViewStub mEmptyViewStub;
	private MusicLocalDataloadCallback musicLocalDataloadCallback;
	private IFileOperationService mFileOperationService;
	private ActionModeMenuCallbackImpl mActionModeMenuCallback;
	/**
	 * Started in initDataService and stopped in onDestroyView, so it listens only while the view
	 * exists.
	 */
	private AutoRefreshDetailData mAutoRrefreshDetailData;
	/**
	 * Set by confirmEncryptPassword and read by encryptFiles once the password activity returns.
	 * It holds the selection across that round trip.
	 */
	private List<FileInfo> mFileSelectedCache;

	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the fragment. It
	 * handles only code 10000 and FLAG_RENAME_END.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			// content change reported by AutoRefreshDetailData
			case 10000:
				// While the adapter is in action mode, the reload is not run here; the fragment is
				// registered with the adapter through addWatcher instead.
				if (mAdapter.ismIsInActionMode()) {
					mAdapter.addWatcher(BaseLocalFragment.this);
				} else {
					loadData();
				}
				break;
			case FLAG_RENAME_END:
				loadData();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView. ");
		// Assumes the host activity is an AmigoActivity; any other host throws ClassCastException
		// here.
		mActivity = (AmigoActivity) getActivity();
		setHasOptionsMenu(true);
		// The order matters. initView sets mListMusic and mLoadingView, which initAdapter and
		// loadData use. initDataService creates mFileOperationService, which initAdapter and
		// loadData need.
		initView(inflater, container);
		initDataService();
		initAdapter(savedInstanceState);
		loadData();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the activity as in front for the action mode callback; onStop sets this back to
		// false.
		if (mActionModeMenuCallback != null) {
			mActionModeMenuCallback.setActivityisFront(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Leaves action mode when the page becomes hidden. The null check covers calls that arrive
		// before onCreateView has built the adapter.
		if (!isVisibleToUser && mAdapter != null && mAdapter.ismIsInActionMode()) {
			mAdapter.leaveActionMode();
		}
		hideInputMethod();
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Any exception is caught and logged, including the NullPointerException raised when
	 * mListMusic has not been created yet.
	 */
	private void hideInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) (AmigoFileManagerApp
					.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(mListMusic.getWindowToken(), 0);
		} catch (Exception e) {
			Log.e(TAG, "hideInputMethod exception.", e);
		}
	}

	/**
	 * Shows the loading view, then reads the saved sort choice and converts it through
	 * Util.getSortType. It asks the service for the category's data, and
	 * onCategoryDataQueryComplete hides the loading view again.
	 */
	private void loadData() {
		Log.d(TAG, "loadData. ");
		mLoadingView.setVisibility(View.VISIBLE);
		SharedPreferences sp = mActivity
				.getSharedPreferences("com.obtatec.filemanager_preferences",
						Context.MODE_PRIVATE);
		// 3 is used when no sort choice has been saved yet.
		int value = sp.getInt("sort_value", 3);
		FileSortHelper fileSortHelper = new FileSortHelper();
		fileSortHelper.setSortMethog(Util.getSortType(value));
		mFileOperationService.getDataByCategory(this.getFileCategory(),
				fileSortHelper.getSortMethod());
	}

	private void initAdapter(Bundle savedInstanceState) {
		mActionModeMenuCallback = new ActionModeMenuCallbackImpl(mActivity,
				mFileOperationService);
		mAdapter = new BaseLocalAdapter(savedInstanceState, mActivity,
				mActionModeMenuCallback, null);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setAdapterView(mListMusic);
	}

	private void initDataService() {
		musicLocalDataloadCallback = new MusicLocalDataloadCallback();
		mFileOperationService = new FileOperationServiceImpl(mActivity,
				musicLocalDataloadCallback);
		// Change notices reach mHandler as message 10000 and trigger a reload or a deferred
		// watcher.
		mAutoRrefreshDetailData = new AutoRefreshDetailData(mHandler, getUri());
		mAutoRrefreshDetailData.startListener();
	}

	protected abstract FileCategoryHelper.FileCategory getFileCategory();

	protected abstract Uri getUri();

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mContentView = inflater.inflate(R.layout.fragment_music_local,
				container, false);

		mLoadingView = (LinearLayout) mContentView
				.findViewById(R.id.loading_view);
		mListMusic = (AmigoListView) mContentView.findViewById(R.id.list_music);
		// null means the empty view has not been inflated; the callback inflates it lazily on the
		// first empty result.
		mEmptyViewStub = null;
		mListMusic.setDividerPaddingStart((int) mActivity.getResources()
				.getDimension(R.dimen.listview_diretory_margin_left));
	}

	private class MusicLocalDataloadCallback extends
			FileOperationServiceCallbackImpl {

		/**
		 * One dialog at a time is shared by the delete, paste and crypt flows. Each Begin method
		 * replaces it, and dismissDialog clears it.
		 */
		private FileProgressDialog mDialog = null;

		@Override
		public void onCategoryDataQueryComplete(Cursor data) {
			Log.d(TAG,
					"onCategoryDataQueryComplete. "
							+ (null != data ? data.getCount()
									: "cursor == null"));
			mLoadingView.setVisibility(View.GONE);
			// A null cursor falls into the else branch, so the list is shown and the adapter gets
			// a null cursor. A cursor with 0 rows shows the empty view instead.
			if (null != data && data.getCount() <= 0) {
				mListMusic.setVisibility(View.GONE);
				// A ViewStub can be inflated only once. Later calls use setVisibility, which
				// ViewStub forwards to the view it inflated.
				if (mEmptyViewStub == null) {
					mEmptyViewStub = (ViewStub) mContentView
							.findViewById(R.id.vs_empty_view);
					mEmptyViewStub.inflate();
				} else {
					mEmptyViewStub.setVisibility(View.VISIBLE);
				}
			} else {
				mListMusic.setVisibility(View.VISIBLE);
				if (mEmptyViewStub != null) {
					mEmptyViewStub.setVisibility(View.GONE);
				}
			}
			mAdapter.changeCursor(data);
			// Forces onPrepareOptionsMenu, so refreshMenu can re-enable the bulk action for the
			// new row count.
			mActivity.invalidateOptionsMenu();
		}

		@Override
		public void onDeleteFileBegin() {

			Log.d(TAG, "onDeleteFileBegin.");
			mDialog = new FileProgressDialog(mActivity);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setTitle(getString(R.string.operation_deleting));
			mDialog.setProgress(0);
			// Max 100 lets getPercentage be passed straight to setProgress.
			mDialog.setMax(100);
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.operation_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mFileOperationService.cancelDeleteFiles();
						}
					});
			// Back cannot close the dialog; only the cancel button stops the work, through the
			// service.
			mDialog.setCancelable(false);
			mDialog.show();

		}

		@Override
		public void onDeletingFile(ResultInfo resultInfo) {

			if (null != mDialog) {
				mDialog.setProgress(resultInfo.getPercentage());
				// getCount is parsed as "done/total". For example, "3/10" gives
				// setProgressNumber(3, 10). A string without a slash or with non-digits throws
				// here.
				String[] strs = resultInfo.getCount().split("/");
				mDialog.setProgressNumber(Integer.valueOf(strs[0]),
						Integer.valueOf(strs[1]));
			}

		}

		private void dismissDialog() {

			// A dialog that exists but is not showing keeps its reference.
			if (null != mDialog && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}

		}

		@Override
		public void onDeleteFileEnd(List<FileInfo> mDeletedList) {

			Log.d(TAG, "onDeleteFileEnd.");
			dismissDialog();
			// Removed files are passed to the favorites database, the helper is closed, and then
			// the list reloads. The cancel path below does the same with the files deleted before
			// the cancel.
			FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
					mActivity, null);
			databaseHelper.onDatabaseChanged(mDeletedList);
			databaseHelper.close();
			loadData();
		}

		@Override
		public void onDeleteFileCanceled(List<FileInfo> mDeletedList) {

			Log.d(TAG, "onDeleteFileCanceled.");
			dismissDialog();
			FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(
					mActivity, null);
			databaseHelper.onDatabaseChanged(mDeletedList);
			databaseHelper.close();
			loadData();
		}

		@Override
		public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType taskType) {

			Log.d(TAG, "onPasteBegin.");
			mDialog = new FileProgressDialog(mActivity);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The paste dialog reuses the gn_encryption title string, the same title as the crypt
			// dialog.
			mDialog.setTitle(mActivity
					.getString(R.string.gn_encryption));
			mDialog.setProgress(0);
			mDialog.setMax(100);
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mActivity.getString(R.string.operation_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							mFileOperationService.cancelPasteFiles();
						}
					});
			mDialog.setCancelable(false);
			mDialog.show();

		}

		@Override
		public void onPasting(ResultInfo resultInfo,
				PasteAsyncTask.PasteAsyncTaskType taskType) {

			Log.d(TAG, "onPasting.");
			if (null != mDialog) {
				mDialog.setProgress(resultInfo.getPercentage());
				String[] strs = resultInfo.getCount().split("/");
				mDialog.setProgressNumber(Integer.valueOf(strs[0]),
						Integer.valueOf(strs[1]));
			}

		}

		@Override
		public void onPasteEnd(Result result, PasteAsyncTask.PasteAsyncTaskType taskType) {

			Log.d(TAG, "onPasteEnd.");
			dismissDialog();
			loadData();
		}

		@Override
		public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType taskType) {

			dismissDialog();
			loadData();
		}

		@Override
		public void onCryptBegin(final boolean isEncrypt) {

			Log.d(TAG, "onCryptBegin.");
			mDialog = new FileProgressDialog(mActivity);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setTitle(getString(R.string.gn_encryption));
			mDialog.setProgress(0);
			mDialog.setMax(100);
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.operation_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							mFileOperationService.cancelEncryptFiles();
						}
					});
			mDialog.setCancelable(false);
			mDialog.show();

		}

		@Override
		public void onCrypting(final ResultInfo info) {

			Log.d(TAG, "onCrypting.");
			// Progress is posted to the UI thread here, whereas onDeletingFile and onPasting touch
			// the dialog on whatever thread calls them.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (null != mDialog) {
						mDialog.setProgress(info.getPercentage());
						String[] strs = info.getCount().split("/");
						mDialog.setProgressNumber(Integer.valueOf(strs[0]),
								Integer.valueOf(strs[1]));
					}
				}
			});

		}

		@Override
		public void onCryptEnd(boolean isEncrypt, List<String> total,
				final List<String> result, final int totalFileNum,
				final int privateResFile) {

			Log.d(TAG, "onCryptEnd. ");
			dismissDialog();
			// Clears the encrypting flag and the secret mode before the result toast is shown.
			SecretManager.getInstance().setEncryptOrDecryptState(false);
			SecretManager.getInstance()
					.setSecretModeAndChangeSecretDirAuthority(false);
			// dismissDialog runs on the calling thread, while the toast and reload are posted to
			// the UI thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					PrivateUtil.showToast(mActivity, result, totalFileNum,
							privateResFile);
					loadData();
				}
			});

		}

		@Override
		public void onCryptCancelled(boolean isEncrypt,
				List<String> decryptedList, int totalNum) {

			Log.d(TAG, "onCryptCancelled.");
			// If the fragment is detached, it returns before using mActivity resources or showing
			// a dialog; the progress dialog is then left as it was.
			if (!BaseLocalFragment.this.isAdded()) {
				Log.e(TAG, "exception happened.");
				return;
			}
			dismissDialog();
			SecretManager.getInstance().setEncryptOrDecryptState(false);
			SecretManager.getInstance()
					.setSecretModeAndChangeSecretDirAuthority(false);
			final String otherTitle = mActivity
					.getString(R.string.private_encrypt_interrupt_title);
			// The message is formatted with the total count and the number of files already
			// decrypted.
			final String otherMessage = mActivity
					.getString(R.string.private_encrypt_interrupt_message2,
							totalNum, decryptedList.size());
			new PrivateOnlyOkDialog(
					mActivity,
					otherTitle,
					otherMessage,
					new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {

						@Override
						public void onOnlyOkDialogClick() {

							loadData();
						}
					}).getDialog().show();

		}

		@Override
		public void favoriteEnd() {

			Log.d(TAG, "favoriteEnd.");
			loadData();
		}

		@Override
		public void renameEnd() {

			Log.d(TAG, "renameEnd.");
			// The reload goes through mHandler instead of calling loadData directly.
			Message msg = Message.obtain();
			msg.what = FLAG_RENAME_END;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCryptException(boolean isEncrypt,
				Exception cryptException, int cryType) {

			Log.d(TAG, "onCryptException, type: " + isEncrypt
					+ ", exceptionType: " + cryType);
			if (!BaseLocalFragment.this.isAdded()) {
				Log.e(TAG, "exception happened.");
				return;
			}
			dismissDialog();
			PrivateUtil.showTip(mActivity, isEncrypt, cryType);

		}

		@Override
		public void confirmEncryptPassword(int type, List<FileInfo> fileselected) {

			Log.d(TAG, "confirmEncryptPassword, type: " + type);
			mFileSelectedCache = fileselected;
			// 1001 is the request code that onActivityResult requires before it encrypts.
			final int requestCode = 1001;
			// Type 1 starts one password screen and any other type starts the other. If no
			// activity matches, the exception is logged and mFileSelectedCache stays set.
			if (type == 1) {
				try {
					Intent intent = new Intent(
							"com.obtatec.encryptspace.encryption");
					BaseLocalFragment.this.startActivityForResult(intent,
							requestCode);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				try {
					Intent intent = new Intent(
							"gionee.intent.action.CONFIRM_PASSWORD");
					BaseLocalFragment.this.startActivityForResult(intent,
							requestCode);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.d(TAG, "onItemClick.position: " + position);
		BaseActivity activity = (BaseActivity) this.getActivity();
		// In pick mode, the chosen file is returned as a Uri with read permission and the activity
		// finishes. Any failure while building it is shown as a "file not exists" toast.
		if (null != activity && activity.isModePick) {
			try {
				Uri uri = UriParseUtil.getUri(mAdapter
						.getFileInfo(position).filePath);
				Intent intent = Intent.parseUri(uri.toString(), 0);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} catch (Exception e) {
				ToastUtil.showToast(activity,
						activity.getString(R.string.msg_file_not_exists));
				Log.e(TAG, "onPick return exception.", e);
			}
		} else {
			mFileOperationService.viewFile(mAdapter
					.getFileInfo(position));
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.gn_category_menu_light, menu);
		this.refreshMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		this.refreshMenu(menu);
		super.onPrepareOptionsMenu(menu);
	}

	private void refreshMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_bulk);
		if (item != null && mAdapter != null) {
			Log.d(TAG,
					"mAdapter.getCount() != 0: " + (mAdapter.getCount() != 0));
			// The bulk action is enabled only when the adapter has at least one row.
			if (mAdapter.getCount() != 0) {
				item.setEnabled(true);
			} else {
				item.setEnabled(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds one file Uri per adapter entry in iteration order; an empty collection gives a
	 * zero-length array.
	 */
	public Uri[] getCreateBeamUris() {
		Uri[] uris = null;
		Collection<FileInfo> col = mAdapter.getAllFiles();
		uris = new Uri[col.size()];
		int index = 0;
		for (FileInfo f : col) {
			uris[index++] = Uri.fromFile(new File(f.filePath));
		}

		return uris;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult, requestCode: " + requestCode
				+ ", resultCode: " + resultCode + ", data: "
				+ (null == data ? "null" : data.toString()));
		int resultOK = Activity.RESULT_OK;
		int resultCanceled = Activity.RESULT_CANCELED;
		// Success is read from one of two extras, depending on whether private space is supported:
		// encrypt_result must be 501 or confirm_result must be 0. A missing extra reads as -1, so
		// nothing is encrypted.
		if (resultCode == resultOK) {
			Log.d(TAG, "RESULT_OK.");
			if (null != data) {
				if (CryptUtil.isPrivateSpaceSupport()) {
					int resultType = data.getIntExtra("encrypt_result", -1);
					Log.d(TAG, "resultType: " + resultType);
					if (resultType == 501
							&& requestCode == 1001) {
						encryptFiles();
					}
				} else {
					int type = data.getIntExtra("confirm_result", -1);
					Log.d(TAG, "type: " + type);
					if (type == 0
							&& requestCode == 1001) {
						encryptFiles();
					}
				}
			}
		} else if (resultCode == resultCanceled) {
			Log.d(TAG, "RESULT_CANCELED.");
		}
	}

	private void encryptFiles() {
		// A null or empty cache is only logged, so a stale result cannot start an empty
		// encryption.
		if (null != mFileSelectedCache && mFileSelectedCache.size() > 0) {
			mFileOperationService.encryptFiles(mFileSelectedCache);
		} else {
			Log.d(TAG,
					"encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
		}
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");
		// The listener is stopped before the cursor is cleared, so no change notice can reload
		// into a view being torn down.
		mAutoRrefreshDetailData.stopListener();
		if (null != mAdapter) {
			// Hands the adapter a null cursor when the view goes away.
			mAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Releases the service, dismisses any open dialog and drops queued handler messages, so a
		// pending reload cannot run after destruction.
		mFileOperationService.release();
		musicLocalDataloadCallback.dismissDialog();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onStop() {

		if (null != mFileOperationService) {
			// Encryption in progress is cancelled whenever the fragment stops, not just when it is
			// destroyed.
			mFileOperationService.cancelEncryptFiles();
		}
		if (null != mActionModeMenuCallback) {
			mActionModeMenuCallback.setActivityisFront(false);
		}
		super.onStop();
	}

	@Override
	public void refreshUI() {
		loadData();
	}
}
