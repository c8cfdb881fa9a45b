/*
 * Shows the files of one category in a grid and runs paste, delete, favorite, rename and encrypt
 * work on them through a file operation service. The service reports back through
 * CategoryDetailCallback, which turns each event into a Message for mRefreshHandler, so all view
 * and dialog updates go through that one handler. The grid reloads via loadData after each
 * operation ends, after a media-scanner broadcast, and when that handler gets the
 * CATEGORY_DETAIL_DATA result or the 10000 code. Encryption starts only after a separate password
 * activity returns to onActivityResult; the chosen files wait in mFileSelectedCache meanwhile and
 * are saved with the instance state.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoGridView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.quatalio.app.android.timelyInfo.data.CategoryCursorAdapter;
import com.quatalio.app.android.timelyInfo.data.PictureAllAdapter;
import com.quatalio.app.android.timelyInfo.model.IFileOperationService;
import com.quatalio.app.android.timelyInfo.model.PasteAsyncTask;
import com.quatalio.app.android.timelyInfo.model.Result;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateOnlyOkDialog;
import com.quatalio.app.android.timelyInfo.privatespace.PrivateUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.ResultInfo;
import com.quatalio.app.android.timelyInfo.utils.GalleryParams;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;
import com.quatalio.app.android.timelyInfo.utils.UriParseUtil;
import com.quatalio.app.android.timelyInfo.view.FileProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Grid clicks reach onItemClick because initAdapter registers this activity as the adapter's item
 * click listener.
 */
public class CategoryDetailActitity extends AmigoActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "FileManager_CategoryDetailActitity";
	private AmigoGridView mGridView;
	private ViewStub mLoadingView;
	private ViewStub mEmptyViewStub;
	private CategoryDetailMenuCallback mCategoryDetailMenuCallback;
	private PictureAllAdapter mAdapter;
	private IFileOperationService mFileOperationService;

	private SharedPreferences sortSp;

	/**
	 * Message codes for mRefreshHandler; the switch tells events apart by these values alone, so
	 * they, CATEGORY_DETAIL_DATA and the literal 10000 must all stay distinct.
	 */
	public final static int PICTURE_CATEGORY_PASTE_BEGIN = 11;
	public final static int PICTURE_CATEGORY_PASTING = 12;
	public final static int PICTURE_CATEGORY_PASTE_END = 13;
	public final static int PICTURE_CATEGORY_PASTE_CANCELED = 14;

	public final static int PICTURE_CATEGORY_DELETE_BEGIN = 15;
	public final static int PICTURE_CATEGORY_DELETING = 16;
	public final static int PICTURE_CATEGORY_DELETE_END = 17;

	public static final int PICTURE_CATEGORY_CRYPT_BEGIN = 18;
	public final static int PICTURE_CATEGORY_CRYPTING = 19;
	public final static int PICTURE_CATEGORY_CRYPT_END = 20;
	public static final int PICTURE_CATEGORY_CRYPT_CANCELED = 21;
	public static final int PICTURE_CATEGORY_FAVORITE_END = 22;
	public static final int FLAG_RENAME_END = 23;//rename end
	public static final int PICTURE_CATEGORY_DELETE_CANCELED = 24;

	/**
	 * Its message carries the query result Cursor in obj, which may be null.
	 */
	private static final int CATEGORY_DETAIL_DATA = 10;

	private String mCurrentCategoryPath;
	private String mCurrentCategoryName;
	private FileCategoryHelper.FileCategory mCurrentCategoryType;
	private FileProgressDialog mDialog;
	private RefreshReceiver mRefreshReceiver;
	private FinishSelfReceiver mFinishReceiver;
	/**
	 * File paths of the current result, filled only when the query returns a SortCursor; it is
	 * handed to GalleryParams when a file is opened and keeps its previous value otherwise.
	 */
	private ArrayList<String> mPaths;
	/**
	 * Set in confirmEncryptPassword before the password screen opens and read by encryptFiles once
	 * it returns; saveCryptData and getCryptData carry it across re-creation.
	 */
	private List<FileInfo> mFileSelectedCache;//for Crypt Files

	private AutoRefreshDetailData mAutoRrefreshDetailData;
	/**
	 * Created during field initialization, so the no-argument Handler binds to the looper of the
	 * thread building the activity; each callback posts here so that UI work runs on that thread.
	 */
	private Handler mRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage:" + msg.what);
			switch (msg.what) {
			case CATEGORY_DETAIL_DATA:
				Cursor pictureCursor = (Cursor) msg.obj;
				// The loading stub is shown by loadData and hidden here once any result arrives,
				// even an empty one.
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}

				// A null cursor and a zero-row cursor both lead to the empty view.
				if (pictureCursor != null && pictureCursor.getCount() > 0) {
					mGridView.setVisibility(View.VISIBLE);
					if (mEmptyViewStub != null) {
						mEmptyViewStub.setVisibility(View.GONE);
					}
				} else {
					mGridView.setVisibility(View.GONE);
					// The empty stub is inflated only the first time; later calls toggle it
					// through setVisibility.
					if (mEmptyViewStub == null) {
						mEmptyViewStub = (ViewStub) findViewById(R.id.vs_empty_view);
						mEmptyViewStub.inflate();
					} else {
						mEmptyViewStub.setVisibility(View.VISIBLE);
					}
				}

				((CategoryCursorAdapter) mAdapter).changeCursor(pictureCursor);
				// Makes onPrepareOptionsMenu run again so the bulk item follows the new row count.
				invalidateOptionsMenu();
				break;
			case FLAG_RENAME_END:
				loadData();
				break;

			case PICTURE_CATEGORY_PASTE_BEGIN:
				// Each begin event replaces mDialog; the negative button forwards to the service's
				// cancel, and setCancelable(false) stops the back key from dismissing the dialog
				// without cancelling the work.
				mDialog = new FileProgressDialog(CategoryDetailActitity.this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDialog.setTitle(getString(R.string.gn_encryption));
				mDialog.setProgress(0);
				mDialog.setMax(100);
				mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mFileOperationService.cancelPasteFiles();
					}
				});
				mDialog.setCancelable(false);
				mDialog.show();
				break;

			case PICTURE_CATEGORY_PASTE_CANCELED:
			case PICTURE_CATEGORY_PASTE_END:
				dismissDialog();
				loadData();
				break;

			case PICTURE_CATEGORY_PASTING:
				// Progress arriving after dismissDialog has cleared mDialog is dropped.
				if (mDialog != null) {
					ResultInfo resultInfo = (ResultInfo) msg.obj;
					mDialog.setProgress(resultInfo.getPercentage());
					// The count text is split on "/" as done and total, e.g. "3/10" gives
					// setProgressNumber(3, 10), while the bar itself uses the separate percentage.
					String countInfoStrings[] = resultInfo.getCount().split("/");
					mDialog.setProgressNumber(Integer.valueOf(countInfoStrings[0]), Integer.valueOf(countInfoStrings[1]));
				}
				break;

			case PICTURE_CATEGORY_DELETE_BEGIN:
				mDialog = new FileProgressDialog(CategoryDetailActitity.this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDialog.setTitle(getString(R.string.operation_deleting));
				mDialog.setProgress(0);
				mDialog.setMax(100);
				mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mFileOperationService.cancelDeleteFiles();
					}
				});
				mDialog.setCancelable(false);
				mDialog.show();
				break;
			case PICTURE_CATEGORY_DELETING:
				if (mDialog != null) {
					ResultInfo resultInfo = (ResultInfo) msg.obj;
					mDialog.setProgress(resultInfo.getPercentage());
					String countInfoStrings[] = resultInfo.getCount().split("/");
					mDialog.setProgressNumber(Integer.valueOf(countInfoStrings[0]), Integer.valueOf(countInfoStrings[1]));
				}
				break;
			case PICTURE_CATEGORY_DELETE_CANCELED:
			case PICTURE_CATEGORY_DELETE_END:
				dismissDialog();
				// The file list from the delete callback goes to the favorites database so it can
				// match what was removed; the helper is closed right after, before the grid
				// reloads.
				List<FileInfo> fileInfos = (List<FileInfo>) msg.obj;
				FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(CategoryDetailActitity.this, null);
				dbHelper.onDatabaseChanged(fileInfos);
				dbHelper.close();
				loadData();
				break;

			case PICTURE_CATEGORY_FAVORITE_END:
			case 10000: // external refresh request
				loadData();
				break;

			case PICTURE_CATEGORY_CRYPT_CANCELED:
				dismissDialog();
				// Both the cancel and end paths reset the two SecretManager flags before anything
				// else is shown.
				SecretManager.getInstance().setEncryptOrDecryptState(false);
				SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

				String cancelTitle = getString(R.string.private_encrypt_interrupt_title);
				// arg1 holds the number encrypted before the cancel and the list size is shown as
				// the total, e.g. arg1 4 and a list of 10 fill the message with 4 and 10.
				int successCryptCount = msg.arg1;
				List<String> list = (List<String>) msg.obj;
				int totalCryptCount = list.size();
				String cancelContent = getString(R.string.private_encrypt_interrupt_message2, successCryptCount, totalCryptCount);
				PrivateOnlyOkDialog.IPrivateOnlyOkDialog cancelClick = new PrivateOnlyOkDialog.IPrivateOnlyOkDialog() {

					@Override
					public void onOnlyOkDialogClick() {
						loadData();
					}

				};
				// The grid reloads only when the user presses OK in this dialog, not when the
				// cancel arrives.
				new PrivateOnlyOkDialog(CategoryDetailActitity.this, cancelTitle, cancelContent, cancelClick).getDialog().show();
				break;

			case PICTURE_CATEGORY_CRYPT_BEGIN:
				mDialog = new FileProgressDialog(CategoryDetailActitity.this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDialog.setTitle(getString(R.string.gn_encryption));
				mDialog.setProgress(0);
				mDialog.setMax(100);
				mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.operation_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mFileOperationService.cancelEncryptFiles();
					}
				});
				mDialog.setCancelable(false);
				mDialog.show();
				break;

			case PICTURE_CATEGORY_CRYPTING:
				if (mDialog != null) {
					ResultInfo resultInfo = (ResultInfo) msg.obj;
					mDialog.setProgress(resultInfo.getPercentage());
					String countInfoStrings[] = resultInfo.getCount().split("/");
					mDialog.setProgressNumber(Integer.valueOf(countInfoStrings[0]), Integer.valueOf(countInfoStrings[1]));
				}
				break;

			case PICTURE_CATEGORY_CRYPT_END:
				dismissDialog();
				// Unpacks what onCryptEnd packed: obj is the failed list, arg1 the total count and
				// arg2 the result code, all passed on to PrivateUtil.showToast.
				List<String> failedList = (List<String>) msg.obj;
				int totalCount = msg.arg1;
				int result = msg.arg2;
				PrivateUtil.showToast(CategoryDetailActitity.this, failedList, totalCount, result);
				SecretManager.getInstance().setEncryptOrDecryptState(false);
				SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
				loadData();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * mDialog is cleared only when it was showing, so a dialog that exists but is hidden keeps its
	 * reference.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate.");
		super.onCreate(savedInstanceState);
		// The theme is chosen before setContentView so the layout inflates with it.
		if (Util.isBusinessVersion()) {
			setTheme(R.style.ActivityNoAnimationBusinessStyle);
		} else {
			setTheme(R.style.ActivityNoAnimationCommonStyle);
		}
		// A missing category type ends the activity before any view, service or receiver exists,
		// which is why onDestroy null-checks each of them.
		Bundle fragmentArgs = getIntent().getExtras();
		mCurrentCategoryPath = fragmentArgs.getString("categoryPath");
		mCurrentCategoryName = fragmentArgs.getString("categoryName");
		mCurrentCategoryType = (FileCategoryHelper.FileCategory) fragmentArgs.get("categoryType");
		Log.d(TAG, "mCurrentCategoryPath: " + mCurrentCategoryPath + " mCurrentCategoryName: " + mCurrentCategoryName + " mCurrentCategoryType: " + mCurrentCategoryType);
		if (mCurrentCategoryType == null) {
			finish();
			return;
		}
		// Order matters: the grid must exist before initAdapter binds to it, and the service must
		// exist before the menu callback and loadData use it.
		setContentView(R.layout.fragment_picture_all);
		initActionBar();
		initView();
		initDataService();
		initAdapter(savedInstanceState);

		loadData();
		registerReceiver();
	}

	private void initActionBar() {
		AmigoActionBar amigonActionBar = getAmigoActionBar();
		amigonActionBar.setDisplayHomeAsUpEnabled(true);
		amigonActionBar.setTitle(mCurrentCategoryName);

	}

	private void initDataService() {
		// CategoryDetailCallback is the only path by which service results reach this activity.
		mFileOperationService = new FileOperationServiceImpl(this, new CategoryDetailCallback());

		// Watches the external image, file and video content URIs and talks to mRefreshHandler;
		// stopListener in onDestroy ends it.
		mAutoRrefreshDetailData = new AutoRefreshDetailData(mRefreshHandler
				, MediaStore.Images.Media.getContentUri("external")
				, MediaStore.Files.getContentUri("external")
				, MediaStore.Video.Media.getContentUri("external")
				);
		mAutoRrefreshDetailData.startListener();
	}

	private void initView() {
		mGridView = (AmigoGridView) findViewById(R.id.picture_gridview);
		mLoadingView = (ViewStub) findViewById(R.id.loading_view);

	}

	private void initAdapter(Bundle savedInstanceState) {
		mCategoryDetailMenuCallback = new CategoryDetailMenuCallback(this, mFileOperationService);
		mAdapter = new PictureAllAdapter(savedInstanceState, this, mCategoryDetailMenuCallback, null);

		mAdapter.setOnItemClickListener(this);
		mAdapter.setAdapterView(mGridView);
	}

	/**
	 * Asynchronous: this only starts the query, and the cursor comes back through
	 * onCategoryDetailDataQueryComplete as a CATEGORY_DETAIL_DATA message.
	 */
	private void loadData() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}

		// sortSp is also read by onItemClick; onCreate calls loadData before any click can happen,
		// so it is set by then.
		sortSp = getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
		// With no stored value the sort setting defaults to 3, which Util.getSortType maps to a
		// sort method.
		int sortInfo = sortSp.getInt("sort_value", 3);
		FileSortHelper  mFileSortHelper = new FileSortHelper();
		mFileSortHelper.setSortMethog(Util.getSortType(sortInfo));
		mFileOperationService.getDataByCategoryItem(mCurrentCategoryPath, mCurrentCategoryType, mFileSortHelper.getSortMethod());
	}

	/**
	 * Both receivers stay registered until onDestroy unregisters them.
	 */
	private void registerReceiver() {
		mRefreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		registerReceiver(mRefreshReceiver, intentFilter);

		// The receiver gets this activity so it can act on it when the finish broadcast arrives.
		mFinishReceiver = new FinishSelfReceiver(this);
		IntentFilter finishIntent = new IntentFilter(
				"com.quatalio.app.android.timelyInfo.filemanager.intent.action.finish");
		registerReceiver(mFinishReceiver, finishIntent);

	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive:" + action);
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				loadData();
			}
		}
	}

	/**
	 * Each override only wraps its arguments in a Message for mRefreshHandler; the work itself
	 * happens in handleMessage.
	 */
	private class CategoryDetailCallback extends FileOperationServiceCallbackImpl {

		@Override
		public void onCategoryDetailDataQueryComplete(Cursor cursor) {
			// mPaths is replaced only for SortCursor results; other cursor types leave the old
			// list in place.
			if (cursor instanceof SortCursor) {
				mPaths = ((SortCursor) cursor).getAllFilePath();
			}
			Message msg = Message.obtain();
			msg.what = CATEGORY_DETAIL_DATA;
			msg.obj = cursor;
			mRefreshHandler.sendMessage(msg);

		}

		@Override
		public void favoriteEnd() {
			Log.d(TAG, "favoriteEnd.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_FAVORITE_END;
			mRefreshHandler.sendMessage(msg);

		}

		@Override
		public void onPasteBegin(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
			Log.d(TAG, "onPasteBegin.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_PASTE_BEGIN;
			msg.obj = pasteAsyncTaskType;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onPasting(ResultInfo resultInfo, PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
			Log.d(TAG, "onPasting.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_PASTING;
			msg.obj = resultInfo;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onPasteCanceled(PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
			Log.d(TAG, "onPasteCanceled.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_PASTE_CANCELED;
			msg.obj = pasteAsyncTaskType;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onPasteEnd(Result pasteResult, PasteAsyncTask.PasteAsyncTaskType pasteAsyncTaskType) {
			Log.d(TAG, "onPasteEnd.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_PASTE_END;
			msg.obj = pasteResult;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onDeleteFileBegin() {
			Log.d(TAG, "onDeleteFileBegin.");
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_DELETE_BEGIN;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onDeletingFile(ResultInfo result) {
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = PICTURE_CATEGORY_DELETING;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onDeleteFileEnd(List<FileInfo> fileInfos) {
			Log.d(TAG, "onDeleteFileEnd.");
			// When the activity is finishing or destroyed no message is posted, so no dialog or
			// database work is queued for a closing window; the same guard appears in the cancel
			// and crypt end callbacks.
			if (isFinishing() || isDestroyed()) {
				Log.e(TAG, "onDeleteFileEnd exception.");
				return;
			}
			Message msg = Message.obtain();
			msg.obj = fileInfos;
			msg.what = PICTURE_CATEGORY_DELETE_END;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onDeleteFileCanceled(List<FileInfo> fileInfos) {
			Log.d(TAG, "onDeleteFileCanceled.");
			if (isFinishing() || isDestroyed()) {
				Log.e(TAG, "onDeleteFileEnd exception.");
				return;
			}
			Message msg = Message.obtain();
			msg.obj = fileInfos;
			msg.what = PICTURE_CATEGORY_DELETE_CANCELED;
			mRefreshHandler.sendMessage(msg);
		}

		// asks the user for a password before encrypting; result arrives in onActivityResult
		@Override
		public void confirmEncryptPassword(int resultType, List<FileInfo> fileInfos) {
			// The selection is cached first because encryption starts later, from
			// onActivityResult. resultType 1 opens one password screen and any other value the
			// other; both use request code 1001, which onActivityResult checks.
			mFileSelectedCache = fileInfos;
			if(resultType == 1) {
				try {
					Intent i = new Intent("com.obtatec.encryptspace.encryption");
					startActivityForResult(i, 1001);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			} else {
				try {
					Intent i = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
					startActivityForResult(i, 1001);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		}

		@Override
		public void onCrypting(ResultInfo result) {
			Log.d(TAG, "onCrypting.");
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = PICTURE_CATEGORY_CRYPTING;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onCryptEnd(boolean encrypt, List<String> successList, List<String> failedList, int totalCount, int result) {
			Log.d(TAG, "onCryptEnd. ");
			if (isFinishing() || isDestroyed()) {
				Log.e(TAG, "onCryptEnd exception.");
				return;
			}
			Message msg = Message.obtain();
			// Handled under PICTURE_CATEGORY_CRYPT_END, which reads obj as the failed list.
			msg.obj = failedList; // it is failedList.
			msg.what = PICTURE_CATEGORY_CRYPT_END;
			msg.arg1 = totalCount;
			msg.arg2 = result;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onCryptBegin(boolean encrypt) {
			Log.d(TAG, "onCryptBegin.");
			Message msg = Message.obtain();
			msg.obj = encrypt;
			msg.what = PICTURE_CATEGORY_CRYPT_BEGIN;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void renameEnd() {
			Message msg = Message.obtain();
			msg.what = FLAG_RENAME_END;
			mRefreshHandler.sendMessage(msg);
		}

		@Override
		public void onCryptCancelled(boolean encrypt, List<String> failedList, int successCryptCount) {
			Log.d(TAG, "onCryptCancelled.");
			if (isFinishing() || isDestroyed()) {
				Log.e(TAG, "onCryptCancelled exception.");
				return;
			}
			Message msg = Message.obtain();
			msg.what = PICTURE_CATEGORY_CRYPT_CANCELED;
			msg.obj = failedList;
			msg.arg1 = successCryptCount;
			mRefreshHandler.sendMessage(msg);
		}

	}

	/**
	 * Restores only when the cache is still null, reading the "cryptData" list written by
	 * saveCryptData and casting each entry to FileInfo; an empty or absent list leaves the cache
	 * null.
	 */
	private void getCryptData(Bundle savedInstanceState) {
		if (mFileSelectedCache == null) {
			Log.d(TAG, "getCryptData, mFileSelectedCache == null");
			ArrayList<Parcelable> pictureSelectedCache = savedInstanceState.getParcelableArrayList("cryptData");
			if (pictureSelectedCache != null && pictureSelectedCache.size() > 0) {
				mFileSelectedCache = new ArrayList<FileInfo>();
				for (Parcelable parcelable : pictureSelectedCache) {
					mFileSelectedCache.add((FileInfo) parcelable);
				}
			}
		}
	}

	/**
	 * The cache is copied into an ArrayList because putParcelableArrayList takes that type; when
	 * the cache is null or empty nothing is written, so getCryptData later finds nothing.
	 */
	private void saveCryptData(Bundle outState) {
		if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
			ArrayList<FileInfo> pictureSelectedCache = new ArrayList<FileInfo>();
			pictureSelectedCache.addAll(mFileSelectedCache);
			outState.putParcelableArrayList("cryptData", pictureSelectedCache);
		} else {
			Log.d(TAG, "saveCryptData, mFileSelectedCache == null or mFileSelectedCache.size() <= 0.");
		}
	}

	/**
	 * Runs only from onActivityResult after a confirmed password; a null or empty cache just logs.
	 */
	private void encryptFiles() {
		if (mFileSelectedCache != null && mFileSelectedCache.size() > 0) {
			mFileOperationService.encryptFiles(mFileSelectedCache);
		} else {
			Log.d(TAG, "encryptFiles, mFileSelectedCache == null && mFileSelectedCache.size() <= 0.");
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState.");
		getCryptData(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");

		getMenuInflater().inflate(R.menu.gn_category_menu_light, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu");
		MenuItem multiMenu = menu.findItem(R.id.action_bulk);
		if (multiMenu != null) {
			// Bulk actions are enabled only when the grid has rows and the activity was not opened
			// by another app to pick a file.
			if (mAdapter.getCount() != 0 && !FileViewInteractionHub.isCalledFromOutside(this)) {
				multiMenu.setEnabled(true);
			} else {
				multiMenu.setEnabled(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected.Title: " + item.getTitle());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemClick,position: " + position);
		// When started for pick, get-content or the add-file action, a click returns the file's
		// URI to the caller and finishes; otherwise the file opens in a viewer.
		String action = getIntent().getStringExtra("action_start_filemanager");
		if (!TextUtils.isEmpty(action)
				&& (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT) || action.equals("com.mediatek.filemanager.ADD_FILE"))) {
			try {
				FileInfo fileInfo = ((CategoryCursorAdapter) mAdapter).getFileInfo(position);
				Uri uri = UriParseUtil.getUri(fileInfo.filePath);

				// For a non-intent URI such as file:, Intent.parseUri yields an intent whose data
				// is that URI; any failure here, such as a missing path, shows the file-not-exists
				// toast and the activity stays open.
				Intent rtnIntent = Intent.parseUri(uri.toString(), 0);
				rtnIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				this.setResult(Activity.RESULT_OK, rtnIntent);
				finish();
			} catch (Exception e) {
				ToastUtil.showToast(this, getString(R.string.msg_file_not_exists));
				Log.e(TAG, "onPick return exception.", e);
			}
		} else {
			// The viewer gets the same stored sort value, default 3, as the grid query, together
			// with mPaths.
			int i = sortSp.getInt("sort_value", 3);

			mFileOperationService.viewFile(((CategoryCursorAdapter) mAdapter).getFileInfo(position), new GalleryParams(
					1, mPaths, 0, i));
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		// setActivityisFront is set true here and false in onStop, so the menu callback knows
		// whether the screen is in front.
		if (mCategoryDetailMenuCallback != null) {
			mCategoryDetailMenuCallback.setActivityisFront(true);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState.");
		saveCryptData(outState);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		Log.d(TAG,"onDestroy.");
		// Teardown order: release the service, close any dialog, drop queued handler messages so
		// none run after destroy, unregister both receivers and stop the content watcher.
		if (mFileOperationService != null) {
			mFileOperationService.release();
		}

		dismissDialog();
		if(null !=mRefreshHandler) {
			mRefreshHandler.removeCallbacksAndMessages(null);
		}

		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}

		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
		}

		if (mAutoRrefreshDetailData != null) {
			mAutoRrefreshDetailData.stopListener();
		}
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		if (mFileOperationService != null) {
			// Leaving the foreground cancels any encryption in progress; the result then comes
			// back through onCryptCancelled.
			mFileOperationService.cancelEncryptFiles();
		}
		if (mCategoryDetailMenuCallback != null) {
			mCategoryDetailMenuCallback.setActivityisFront(false);
		}

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: "
				+ (data == null ? "null" : data.toString()));
		// Encryption starts only with RESULT_OK, non-null data and request code 1001, plus a
		// branch match: with private space support "encrypt_result" must be 501, otherwise
		// "confirm_result" must be 0. A missing extra reads as -1 and starts nothing.
		if (Activity.RESULT_OK == resultCode) {
			Log.d(TAG, "RESULT_OK.");
			if (data != null) {
				if (CryptUtil.isPrivateSpaceSupport()) {
					int resultType = data.getIntExtra("encrypt_result", -1);
					Log.d(TAG, "resultType: " + resultType);
					if (resultType == 501 && requestCode == 1001) {
						encryptFiles();
					}
				} else {
					int type = data.getIntExtra("confirm_result", -1);
					Log.d(TAG, "type: " + type);
					if (type == 0 && requestCode == 1001) {
						encryptFiles();
					}
				}
			}
		} else if (Activity.RESULT_CANCELED == resultCode) {
			Log.d(TAG, "RESULT_CANCELED.");
		}
	}

	/**
	 * Builds one file URI per file in the adapter, in the collection's iteration order, into an
	 * array sized from that collection.
	 */
	protected Uri[] getCreateBeamUris() {
		Collection<FileInfo> pictureList = ((CategoryCursorAdapter) mAdapter).getAllFiles();
		Uri[] uris = new Uri[pictureList.size()];
		int i = 0;
		for (FileInfo fi : pictureList) {
			File file = new File(fi.filePath);
			uris[i] = Uri.fromFile(file);
			i++;
		}
		return uris;
	}

	/**
	 * NfcAdapter.getDefaultAdapter returns null on devices without NFC, which only logs; other
	 * errors during setup are caught and logged.
	 */
	private void setupNfcBeamPush() {
		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
			if (adapter != null) {
				adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
					@Override
					public Uri[] createBeamUris(NfcEvent arg0) {
						Log.d(TAG, "createBeamUris.");
						Uri[] uris = getCreateBeamUris();
						dumpNfcPathUri(uris);
						return uris;
					}
				}, this);
			} else {
				Log.d(TAG, "adapter == null.");
			}
		} catch (Exception e) {
			Log.e(TAG, "setupNfcBeamPush exception.", e);
		}
	}

	/**
	 * Only the first URI is logged.
	 */
	private void dumpNfcPathUri(Uri[] uris) {
		if (uris != null) {
			LogUtil.d(TAG, "mNfcPushUris[0] ", uris[0].toString());
		}
	}
}
