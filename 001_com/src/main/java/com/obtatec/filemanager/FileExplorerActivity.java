/*
 * Hosts a two-page file manager screen: page 0 is the category view and page 1 is the directory
 * browser, both held in a ViewPager that TabsAdapter keeps in step with the action bar tabs.
 * onCreate builds the tabs, then posts loadViewAndData, which wires the pager, gestures, wake lock
 * and receiver, handles the launching intent and may show the permission dialog. Menu, key, back
 * and option events are forwarded to the fragment on the current page. A drop gesture checked by
 * isStateOk launches a password confirmation, and onActivityResult then opens the secret page or
 * encrypts. While encryption or decryption runs, onStop arms a timeout that marks verification as
 * needed again, and onStart cancels it.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtatec.filemanager.config.UpdateConfigFile;
import com.obtatec.filemanager.oversea.OverSeaHelper;
import com.obtatec.filemanager.privatespace.PrivateActivity;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.CommandOperations;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.WakeLockUtil;
import com.obtatec.filemanager.view.DropGestureDetector;
import com.smart.system.advertisement.JJAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class FileExplorerActivity extends FileManagerActivity {
	private static final String TAG = "FileManager_FileExplorerTabActivity";
	private static final String INSTANCESTATE_TAB = "tab";

	private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    
    /**
     * Created in onCreate before the pager view is looked up, so it starts with a null pager; init
     * patches in the real one before setting the adapter.
     */
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;
	/**
	 * Stays null unless private space or security mode is supported; dispatchTouchEvent
	 * null-checks it, as it does the drop detector.
	 */
	private ScaleGestureDetector mScaleDetector;
	private DropGestureDetector mDropDetector;

	private ScaleListener mScaleListener;

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Set while a password confirmation activity is pending so a second drop gesture cannot launch
	 * another one. It is reset in onStart, in showSecretPage and when the confirmation is
	 * cancelled.
	 */
	private boolean mIsStartConfirmPwd;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always more than 2000 ms after it.
	 */
	private long mExitTime;
	/**
	 * Static and shared by all instances; rewritten by TabsAdapter on every scroll callback.
	 */
	public static int mPagePosition;

	/**
	 * Holds the launching intent only when its action is the data action checked in
	 * saveDataIfFromDataGhost; otherwise it stays null and isFromDataGhost returns false.
	 */
	private Intent mIntentFromDataGhost;
	private AmigoActivity mContext;

    /**
     * Handles the delayed message 101 posted by sendTimeLimitMessage. When the timeout passes
     * after onStop, it sets the need-verify flag, so the secret content must be unlocked again,
     * and releases the wake lock that kept the device awake until then.
     */
    private Handler mTimeLimitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int TIME_LIMIT_FLAG = 101;
			if (msg.what == TIME_LIMIT_FLAG) {
				Log.d(TAG, "TIME_LIMIT_FLAG.");
				boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
				Log.d(TAG, "isNeedVerify: " + isNeedVerify);
				if (!isNeedVerify) {
					SecretManager.getInstance().setNeedVerify(true);
				}
				WakeLockUtil.releaseWakeLock(mWakeLock);
			}
		};
	};
	private FinishReceiver mFinishReceiver;
	private Uri[] mNfcPushUris;

	/**
	 * Static so fragments can register their action mode through setActionMode. Page changes and
	 * selecting any tab other than the directory tab finish it.
	 */
	static ActionMode mActionMode ;

	private AmigoAlertDialog mPermissionDialog;
	/**
	 * Forwards cancellation to whichever of the two fragment types is on the current page. Other
	 * fragment types are ignored, and nothing happens before the pager exists. Called from onStop.
	 */
	private void cancelCrypt() {
		if (mViewPager != null) {
			AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
			if (amigoFragment instanceof FileCategoryActivity) {
				((FileCategoryActivity) amigoFragment).cancelCrypt();
			} else if (amigoFragment instanceof FileViewActivity) {
				((FileViewActivity) amigoFragment).cancelCrypt();
			}
		}
	}

	/**
	 * Called when the password confirmation is cancelled, so files that were selected for
	 * encryption are deselected. Any exception is logged and swallowed.
	 */
	private void clearSelection() {
		try {
			if (mViewPager != null) {
				AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
				if (amigoFragment instanceof FileCategoryActivity) {
					((FileCategoryActivity) amigoFragment).getFileViewInteractionHub()
							.clearSelection();
				} else if (amigoFragment instanceof FileViewActivity) {
					((FileViewActivity) amigoFragment).getFileViewInteractionHub()
							.clearSelection();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "clearSelection exception.", e);
		}
	}

	/**
	 * Pending 101 messages are removed before the handler reference is dropped, so no timeout runs
	 * after the activity is destroyed. The secret mode flags are also switched off.
	 */
	private void destroySecretResource() {
		mScaleDetector = null;
		SecretManager.getInstance().setEncryptOrDecryptState(false);
		SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);
		mTimeLimitHandler.removeMessages(101);
		mTimeLimitHandler = null;
		WakeLockUtil.releaseWakeLock(mWakeLock);
		mWakeLock = null;
	}

	private void dumpNfcPathUri() {
		if (mNfcPushUris != null) {
			// Logs only the first URI as a spot check of what the beam callback built.
			LogUtil.d(TAG, "mNfcPushUris[0] ", mNfcPushUris[0].toString());
		}
	}

	private void encrypt() {
		if (mViewPager != null) {
			AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
			if (amigoFragment instanceof FileCategoryActivity) {
				((FileCategoryActivity) amigoFragment).encrypt();
			} else if (amigoFragment instanceof FileViewActivity) {
				((FileViewActivity) amigoFragment).encrypt();
			}
		}
	}

	/**
	 * Rebuilds mNfcPushUris from the current fragment's file list each time a beam starts. The
	 * array stays null when the page is neither fragment type or its list is null. Example: three
	 * FileInfo entries produce an array of three file URIs, in the collection's iteration order.
	 */
	private void getCreateBeamUrisCallback() {
		mNfcPushUris = null;
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof FileCategoryActivity) {
			Collection<FileInfo> files = ((FileCategoryActivity) fragment).getAllFilesUri();
			if (files == null) {
				Log.i(TAG, "list from category activity is null.");
				return;
			}

			int index = 0;
			mNfcPushUris = new Uri[files.size()];
			for (FileInfo fileInfo : files) {
				mNfcPushUris[index++] = Uri.fromFile(new File(fileInfo.filePath));
			}
		} else if (fragment instanceof FileViewActivity) {
			ArrayList<FileInfo> files = ((FileViewActivity) fragment).getAllFilesUri();
			if (files == null) {
				Log.e(TAG, "list from view activity is null.");
				return;
			}

			mNfcPushUris = new Uri[files.size()];
			for (int i = 0; i < files.size(); i++) {
				mNfcPushUris[i] = Uri.fromFile(new File(files.get(i).filePath));
			}
		}
	}

	/**
	 * Must run after setContentView so the pager view exists. It registers the USB listener that
	 * fans state changes out to both tabs, connects the pager and adapter in both directions, then
	 * handles the secret, gesture, wake lock, receiver, launch intent and online config setup.
	 */
	private void init() {
		DefaultStorageManager.getInstance().registerUsbEventListener(
			new DefaultStorageManager.onUsbStateChangedListener() {
			@Override public void onUsbStateChanged(int state) {
					update(state);
				}
			});

		mContext = this;
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mTabsAdapter.mViewPager = mViewPager;
		AmigoActionBar bar = getAmigoActionBar();
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.setOnPageChangeListener(mTabsAdapter);

		// There are only two pages, so a limit of 2 keeps both fragments alive while the user
		// swipes between them.
		mViewPager.setOffscreenPageLimit(2);
		bar.setSelectedNavigationItem(0);

		initSecretDirectory();
		initGesture();
		initWakeLock();
		registerFinishReceiver();
		uploadDataToYouju();

		// The launch intent is examined here; onNewIntent repeats the same three checks for
		// intents delivered later.
		saveDataIfFromForceTouchLauncher(getIntent().getAction());
		saveDataIfFromDataGhost(getIntent());
		showSecretIfNeed(this, getIntent());

		updateOnlineConfig();
	}

	private void initDropGesture() {
		mDropDetector = new DropGestureDetector(this, new DropGestureListener());
	}

	/**
	 * When neither private space nor security mode is supported, both detectors stay null and
	 * touch events reach only the normal view hierarchy.
	 */
	private void initGesture() {
		boolean isSupport = CryptUtil.isPrivateSpaceSupport()
				|| SecretManager.getInstance().isSupportSecurity();
		Log.d(TAG, "initGesture, isSupport: " + isSupport);
		if (!isSupport) {
			return;
		}

		initScaleGesture();
		initDropGesture();
	}

	private void initScaleGesture() {
		mScaleListener = new ScaleListener();
		mScaleDetector = new ScaleGestureDetector(this, mScaleListener);
	}

	/**
	 * Creates the secret directory when security is supported. Without private space support, it
	 * also runs the chmod command through ExecuteCmdAsyncTask, so the shell command runs off the
	 * UI thread.
	 */
	private void initSecretDirectory() {
		Log.i(TAG, "initSecretDirectory.");
		boolean isSupport = SecretManager.getInstance().isSupportSecurity();
		Log.d(TAG, "isSupport: " + isSupport);
		if (!isSupport) {
			return;
		}

		// create the secret directory
		File dir = new File(SecretManager.SECRET_DIR);
		boolean isExists = dir.exists();
		Log.d(TAG, "exists: " + isExists);
		if (!isExists) {
			Log.d(TAG, "mkdir: " + dir.mkdirs());
		}

		if (!CryptUtil.isPrivateSpaceSupport()) {
			String command = SecretManager.COMMAND_CHMOD_000;
			new ExecuteCmdAsyncTask().execute(command);
		}

	}

	private void initWakeLock() {
		mWakeLock = WakeLockUtil.getWakeLock(this);
	}

	private boolean isFromDataGhost() {
		if (mIntentFromDataGhost != null) {
			return "gionee.intent.action.FILE_MANAGER_FOR_DATAGHOST"
					.equals(mIntentFromDataGhost.getAction());
		} else {
			Log.d(TAG, "null == mIntentFromDataGhost");
			return false;
		}
	}

	/**
	 * Reads the action saved by saveDataIfFromForceTouchLauncher. It is true only for the four
	 * browse actions, and false when nothing was saved.
	 */
	private boolean isFromForceTouch() {
		String actionName = ForceTouchManager.getInstance().getmActionFromLauncher();
		return !TextUtils.isEmpty(actionName)
				&& ("com.obtatec.filemanager.intent.action.browsepicture".equals(actionName)
						|| "com.obtatec.filemanager.intent.action.browsemusic".equals(actionName)
						|| "com.obtatec.filemanager.intent.action.browsevideo".equals(actionName)
						|| "com.obtatec.filemanager.intent.action.browsedocument".equals(actionName));
	}

	/**
	 * Gate for both gestures. In the private space branch, a missing encrypt gesture returns false
	 * silently. In the other branch, an unsupported security mode shows a toast. After either
	 * branch, any of the four busy states (private crypt, crypt, compress/extract, action mode)
	 * blocks opening the secret page.
	 */
	private boolean isStateOk() {
		boolean isSupport = false;
		if (CryptUtil.isPrivateSpaceSupport()) {
			isSupport = SecretManager.getInstance().isEncryptGestureExists(FileExplorerActivity.this);
			if (!isSupport) {
				return false;
			}
		} else {
			isSupport = SecretManager.getInstance().isSupportSecurity();
			Log.d(TAG, "isSupport: " + isSupport);
			if (!isSupport) {
				ToastUtil.showToast(mContext, "do not support secret mode.");
				return false;
			}
		}

		boolean isPrivateEncryptOrDecryptState = SecretManager.getInstance()
				.isPrivateEncryptOrDecryptState();
		Log.d(TAG, "isPrivateEncryptOrDecryptState: " + isPrivateEncryptOrDecryptState);

		boolean isEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
		Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);

		boolean isCompressOrExtractState = CompressedFileManager.getInstance()
				.isCompressOrExtractState();
		Log.d(TAG, "isCompressOrExtractState: " + isCompressOrExtractState);

		boolean isInActionMode = SecretManager.getInstance().isInActionMode();
		Log.d(TAG, "isInActionMode: " + isInActionMode);

		if (isEncryptOrDecryptState || isCompressOrExtractState || isInActionMode
				|| isPrivateEncryptOrDecryptState) {
			Log.e(TAG, "can not open secret page when in EncryptOrDecryptState "
					+ "or CompressOrExtractState or InActionMode or PrivateEncryptOrDecryptState.");
			return false;
		}

		return true;
	}

	/**
	 * Called from onResume so that launches from those entry points always land on the category
	 * page, even when the activity is being reused.
	 */
	private void jumpToCategoryPageIfNeed(AmigoActionBar bar) {
		// Force touch 进入时或者从dataghost跳进来时，均需要显示分类页面.
		if (isFromForceTouch() || isFromDataGhost()) {
			bar.setSelectedNavigationItem(0);
		}
	}

	/**
	 * Runs 20 ms after onCreate through a posted Runnable. The app shows its own permission dialog
	 * only when the system does not show one and the product is not the overseas build.
	 */
	private void loadViewAndData() {
		init();
		// 系统已经有弹权限的对话框，文管不用再出
		String permissionDialogProp = SystemProperties.get("ro.gn.sys_perm_alert.support", "no")	;
		boolean isPopUpSystemDialog = permissionDialogProp.equals("yes");
		Log.d(TAG, "Pop up dialog by system."+isPopUpSystemDialog);
		if (!isPopUpSystemDialog && !OverSeaHelper.isOverSeaProduct()) {
			showPermissionDialog();
		}
	}

	/**
	 * Paired with unRegisterFinishReceiver in onDestroy; the receiver finishes this activity only
	 * when it was started from outside.
	 */
	private void registerFinishReceiver() {
		mFinishReceiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.filemanager.intent.action.FINISH_SELF");
		registerReceiver(mFinishReceiver, filter);
	}

	/**
	 * The counterpart of sendTimeLimitMessage, called from onStart. Returning while encryption or
	 * decryption is running cancels the pending timeout and releases the wake lock.
	 */
	private void removeTimeLimitMessage() {
		if (SecretManager.getInstance().isEncryptOrDecryptState()) {
			WakeLockUtil.releaseWakeLock(mWakeLock);
			mTimeLimitHandler.removeMessages(101);
		}
	}

	private void restoreStateVal() {
		CompressedFileManager.getInstance().setmIsCompressFileState(false);
		CompressedFileManager.getInstance().setmIsExtractFileState(false);
		ForceTouchManager.getInstance().setInChoosePathState(false);
		SecretManager.getInstance().setPrivateEncryptOrDecryptState(false);
		SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(false);

		if (EditUtility.CUT == EditUtility.getLastOperation()
				|| EditUtility.getLastOperation() == EditUtility.COPY) {
			try {
				FileViewInteractionHub viewInteractionHub = ((FileViewActivity) mTabsAdapter
						.getItem(1))
								.getFileViewInteractionHub();
				if (viewInteractionHub != null) {
					EditUtility.setLastOperation(EditUtility.NO_OPERATION);
					viewInteractionHub.clearSelection();
					viewInteractionHub.hideConfirmPanel();
					viewInteractionHub.nodifyDataChanged();
				}
			} catch (Exception e) {
				Log.e(TAG, "update last operation exception", e);
			}
		}
	}

	private void saveDataIfFromDataGhost(Intent intent) {
		if ("gionee.intent.action.FILE_MANAGER_FOR_DATAGHOST".equals(intent.getAction())) {
			setmIntentFromDataGhost(intent);
		}
	}

	private void saveDataIfFromForceTouchLauncher(String action) {
		Log.d(TAG, "saveDataIfFromForceTouchLauncher: " + action);
		if ("com.obtatec.filemanager.intent.action.browsepicture".equals(action)
				|| "com.obtatec.filemanager.intent.action.browsemusic".equals(action)
				|| "com.obtatec.filemanager.intent.action.browsevideo".equals(action)
				|| "com.obtatec.filemanager.intent.action.browsedocument".equals(action)) {
			ForceTouchManager mForceTouchManager = ForceTouchManager.getInstance();
			mForceTouchManager.setStartFromForceTouchLauncher(true);
			mForceTouchManager.setmActionFromLauncher(action);
		}
	}
	
	/**
	 * 发送时限消息
	 */
	private void sendTimeLimitMessage() {
		if (SecretManager.getInstance().isEncryptOrDecryptState()) {
			mWakeLock.acquire();
			mTimeLimitHandler.removeMessages(101);
			mTimeLimitHandler.sendEmptyMessageDelayed(101, SecretManager.TIME_LIMIT);
		}
	}
	public static void setActionMode(ActionMode actionMode) {
		FileExplorerActivity.mActionMode = actionMode;
	}


	/**
	 * The callback builds the URI list lazily when a beam starts, so it always reflects the page
	 * shown at that moment. Exceptions from the adapter setup are logged and ignored.
	 */
	private void setupNfcBeamPush() {
		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
			if (adapter != null) {
				adapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
					@Override
					public Uri[] createBeamUris(NfcEvent nfcEvent) {
						Log.d(TAG, "createBeamUris.");
						getCreateBeamUrisCallback();
						dumpNfcPathUri();
						return mNfcPushUris;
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
	 * When the guide is actually shown, the listener's flag is set, so the drop gesture that
	 * follows is not treated as an unlock request.
	 */
	private void showDropDownGuide() {
		if (SecretManager.getInstance().showSecretGuideIfNeed(mContext,
				"has_show_guide_ON_SCALE")) {
			mScaleListener.setShowDropDownGuide(true);
		}
	}
	/**
	 * Shown only while the preference "isNeedPermissionPrompt" is true, which is its default.
	 * Cancel finishes the activity. OK stores the inverse of the checkbox, so ticking the box
	 * suppresses later prompts. Because the dialog is not cancelable, one of the two buttons must
	 * be pressed.
	 */
	private void showPermissionDialog() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isNeedPermissionPrompt = preferences.getBoolean("isNeedPermissionPrompt", true);
		Log.d(TAG, "isNeedPermissionPrompt: " + isNeedPermissionPrompt);
		if (!isNeedPermissionPrompt)
			return;
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.dialog_permission_app, null);
		final AmigoCheckBox checkbox = (AmigoCheckBox)dialogView.findViewById(R.id.dialog_permission_checkbox);
		// With NFC support, the dialog text is replaced by the permission content string.
		if(Util.isNFCSupport(this)) {
		    AmigoTextView tips = (AmigoTextView)dialogView.findViewById(R.id.permission_content);
		    tips.setText(getResources().getString(R.string.dialog_permission_content));
		}
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 7);
		builder.setTitle(getResources().getString(R.string.dialog_permission_title));
		builder.setView(dialogView);

		builder.setNegativeButton(getResources().getString(R.string.dialog_permission_btn_cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FileExplorerActivity.this.finish();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.dialog_permission_btn_ok), new DialogInterface.OnClickListener() {
			private void saveCheckBoxState(AmigoCheckBox checkbox ) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FileExplorerActivity.this);
				boolean isNeedPermissionPrompt = ! checkbox.isChecked();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isNeedPermissionPrompt", isNeedPermissionPrompt);
				editor.commit();
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveCheckBoxState(checkbox);
			}
		});
		builder.setCancelable(false);
		mPermissionDialog = builder.show();
}

	/**
	 * Opens the secret page right away only when the intent comes from outside and the caller is
	 * settings or private space. It records the outcome in SecretManager either way, which
	 * FinishReceiver later reads. Exceptions are logged and ignored.
	 */
	private void showSecretIfNeed(Activity activity, Intent intent) {
		try {
			boolean isStartFromOutside = SecretManager.isStartFromOutside(intent);
			Log.d(TAG, "isStartFromOutside: " + isStartFromOutside);

			boolean isStartFromSetting = SecretManager.isStartFromSetting(activity);
			Log.d(TAG, "isStartFromSetting: " + isStartFromSetting);

			boolean isStartFromPrivateSpace = SecretManager.isStartFromPrivateSpace(activity);
			Log.d(TAG, "isStartFromPrivateSpace: " + isStartFromPrivateSpace);

			if (isStartFromOutside && (isStartFromSetting || isStartFromPrivateSpace)) {
				SecretManager.getInstance().setStartFromOutside(true);
				Intent finishIntent = new Intent("com.obtatec.filemanager.intent.action.finish");
				sendBroadcast(finishIntent);

				showSecretPage();
			} else {
				SecretManager.getInstance().setStartFromOutside(false);
			}
		} catch (Exception e) {
			Log.e(TAG, "showSecretIfNeed ex.", e);
		}
	}

	/**
	 * Clears the pending-confirmation flag first. Only the private space activity is started with
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void showSecretPage() {
		Log.d(TAG, "show secret page.");
		mIsStartConfirmPwd = false;

		Intent intent = null;
		if (CryptUtil.isPrivateSpaceSupport()) {
			intent = new Intent(FileExplorerActivity.this, PrivateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(FileExplorerActivity.this, SecretActivity.class);
		}
		startActivity(intent);
	}

	private void unRegisterFinishReceiver() {
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
			mFinishReceiver = null;
		}
	}

    /**
     * Forwards a USB state change to each tab fragment. Because getItem creates fragments lazily,
     * this may instantiate a tab that has not been shown yet.
     */
    private void update(int action){
        int count = mTabsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment tabFragment = mTabsAdapter.getItem(i);
            if (tabFragment instanceof FileCategoryActivity) {
                ((FileCategoryActivity)tabFragment).onUsbStateChanged(action);
            } else if (tabFragment instanceof FileViewActivity) {
                ((FileViewActivity)tabFragment).onUsbStateChanged(action);
            }
        }
    }

	private void updateOnlineConfig() {
		UpdateConfigFile updateConfigFile = new UpdateConfigFile(getFilesDir());
		updateConfigFile.start();
	}

	/**
	 * Saves the selected tab index under "tab" on a background thread. It is called from onStop,
	 * and onBackPressed writes the same key in share state.
	 */
	private void updateSharedPreferences() {
		new AsyncTask<String, Intent, String>() {
			@Override
			protected String doInBackground(String... params) {
				Log.d(TAG, "updateSharedPreferences, doInBackground.");
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(INSTANCESTATE_TAB, getAmigoActionBar().getSelectedNavigationIndex());
					editor.commit();
				} catch (Exception e) {
					Log.e(TAG, "update SharedPreferences exception.", e);
				}
				return null;
			}
		}.execute();
	}


	/**
	 * Records exactly one of two statistics events, depending on whether dot and hidden files are
	 * shown.
	 */
	private void uploadDataToYouju() {
		if (Settings.instance().getShowDotAndHiddenFiles()) {
			Statistics.onEvent(mContext, "显示点文件");
		} else {
			Statistics.onEvent(mContext, "隐藏点文件");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.d(TAG, "dispatchKeyEvent KeyCode " + event.getKeyCode());
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Both detectors see every event before normal dispatch, even events that child views later
	 * consume. Any exception is logged, and the event is then reported as not handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			if (mScaleDetector != null) {
				mScaleDetector.onTouchEvent(event);
			}
			if (mDropDetector != null) {
				mDropDetector.onTouchEvent(event);
			}
			return super.dispatchTouchEvent(event);
		} catch (Exception ex) {
			Log.e(TAG, "dispatchTouchEven.", ex);
		}
		return false;
	}

	public ActionMode getActionMode(){
		return mActionMode ;
	}
	
	/**
	 * May return null before init has given the adapter its pager, or when the page index is out
	 * of range.
	 */
	public Fragment getCurrentFragment() {
		return mTabsAdapter.getCurrentItem();
	}

	/**
	 * Position 1 is the directory tab because of the order of addTab calls in onCreate. Null is
	 * returned on failure, so callers in onNewIntent wrap its use in a try block.
	 */
	public FileViewActivity getFileViewActivity() {
		try {
			Fragment fragment = getFragment(1);
			if (fragment instanceof FileViewActivity) {
				return (FileViewActivity)fragment;
			}
		} catch (Exception e) {
			Log.e(TAG, "getFileViewActivity exception.", e);
		}
		return null;
	}

	public Fragment getFragment(int position) {
		return mTabsAdapter.getItem(position);
	}

	public Intent getmIntentFromDataGhost() {
		return mIntentFromDataGhost;
	}

	/**
	 * Two result protocols exist. With private space, the "encrypt_result" extra must match a
	 * result code specific to each request. Otherwise, a single "confirm_result" success code
	 * applies to both requests. A missing extra reads as -1 and triggers nothing. A cancelled
	 * result resets the pending flag and drops the selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult, requestCode: " + requestCode
						+ ", resultCode: " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				if (CryptUtil.isPrivateSpaceSupport()) {
					int resultType =
							data.getIntExtra("encrypt_result", -1);
					Log.d(TAG, "resultType: " + resultType);
					if (resultType == SecretManager.SET_SUCCESS_RESULT
							&& requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
						encrypt();
					} else if (resultType == SecretManager.ENCRYPT_SRCCESS_RESULT
							&& requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET) {
						showSecretPage();
					}
				} else {
					int type = data.getIntExtra("confirm_result", -1);
					Log.d(TAG, "type: " + type);
					if (type == SecretManager.CONFIRM_PASSWORD_SUCCESS) {
						if (requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE) {
							encrypt();
						} else if (requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET) {
							showSecretPage();
						}
					}
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d(TAG, "cancel");
			mIsStartConfirmPwd = false;
			clearSelection();
		}
	}

	/**
	 * The current fragment gets the first chance to consume the key, so each tab fragment must
	 * implement IBackPressedListener or the cast fails. Otherwise it is a double press: a press at
	 * t=10000 shows the toast and stores 10000, a press at 11500 (difference 1500, not over 2000)
	 * exits, and a press at 12500 would show the toast again.
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed.");
		IBackPressedListener backPressed = (IBackPressedListener)mTabsAdapter.getItem(mViewPager.getCurrentItem());
		if (backPressed.onBack()) {
			return;
		}
		if (FileCategoryActivity.ismShareState()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(INSTANCESTATE_TAB, getAmigoActionBar().getSelectedNavigationIndex());
			editor.commit();
		} else {
			FileIconLoader.clearMemoryCache();
		}
		if (System.currentTimeMillis() - mExitTime > 2000) {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			Log.d(TAG, "execute super onBackPressed.");
                try{
			    super.onBackPressed();
                        }catch (Exception e){
                             Log.e(TAG, e.getMessage(), e);
                        }
		}
	}

	/**
	 * On the category tab, the home page is rebuilt, and any other category state is only flagged
	 * for the fragment to handle. Orientation is then forced back to portrait if it was anything
	 * else.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged.");
		if (getAmigoActionBar().getSelectedNavigationIndex() == 0) {
			FileCategoryActivity fileCategoryActivity = (FileCategoryActivity)mTabsAdapter
			                                                          .getItem(0);
			if (fileCategoryActivity.isHomePage()) {
				reInstantiateCategoryTab();
			} else {
				fileCategoryActivity.setConfigurationChanged(true);
			}
		}
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * The addTab order fixes the positions used everywhere else: category at 0, directory at 1.
	 * The pager field is still null when the adapter is created, so init has to supply it. The
	 * heavier setup is deferred 20 ms through the decor view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_pager);

		if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions() 
				&& RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
			Log.i(TAG, "need required permission.");
			RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
		}

		final AmigoActionBar bar = getAmigoActionBar();
		bar.setNavigationMode(2);
		bar.setDisplayOptions(0, 10);

		mTabsAdapter = new TabsAdapter(this, mViewPager);

		AmigoActionBar.Tab tab1 = bar.newTab();
		AmigoActionBar.Tab tab2 = bar.newTab();
		tab1.setText(R.string.tab_category);
		tab2.setText(R.string.tab_sd);
        Util.setActionBarAndTabTextColor(this, bar, tab1, tab2);

		mTabsAdapter.addTab(tab1, FileCategoryActivity.class, null);
		mTabsAdapter.addTab(tab2, FileViewActivity.class, null);
		DefaultStorageManager.getInstance().updateMountPointList(this);

		// show the splash eye ad when an ad id is passed in
		String adId = getIntent().getStringExtra("splash_eye_view_aid");
		if (!TextUtils.isEmpty(adId)) {
			JJAdManager.getInstance().showSplashEyeView(this, adId);
		}
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadViewAndData();
			}
		}, 20);
	}

	/**
	 * The current page's fragment adds its own items before the default handling runs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtil.i(TAG, "onCreateOptionsMenu.");
		if (mViewPager != null) {
			AmigoFragment amigoFragment = (AmigoFragment) getFragment(mViewPager.getCurrentItem());
			if (amigoFragment != null) {
				amigoFragment.onCreateAmigoOptionsMenu(menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy.");
		destroySecretResource();
		unRegisterFinishReceiver();
		DefaultStorageManager.getInstance().unregisterUsbEventListener();
		if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
			mPermissionDialog.dismiss();
		}
	}

	/**
	 * Only the menu key is offered to the current fragment, which can consume it by returning
	 * true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mViewPager != null) {
				AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
				if (amigoFragment.onMenuKeyDown()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "onKeyDown KeyCode =" + keyCode + " KeyEvent.KEYCODE_MENU=" + KeyEvent.KEYCODE_MENU);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mViewPager != null) {
				AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
				if (amigoFragment instanceof FileCategoryActivity) {
					if (((FileCategoryActivity) amigoFragment).onMenuKeyUp()) {
						return true;
					}
				} else if (amigoFragment instanceof FileViewActivity) {
					if (((FileViewActivity) amigoFragment).onMenuKeyUp()) {
						return true;
					}
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A search action, or a non-empty "setPath" extra, opens that path in the directory fragment
	 * and switches to tab 1; a failure to set the path is logged, and the tab still switches. The
	 * same entry checks as init follow. setIntent makes later getIntent calls return this intent.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		Log.i(TAG, "onNewIntent, intent: " + newIntent.toString());
		String action = newIntent.getAction();
		if ("com.obtatec.filemanager.SEARCH_ACTION".equals(action)) {
			String searchPath = newIntent.getStringExtra("searchPath");
			try {
				getFileViewActivity().setPath(searchPath);
			} catch (Exception e) {
				Log.e(TAG, "onNewIntent, getFileViewActivity().setPath exception.", e);
			}
			getAmigoActionBar().setSelectedNavigationItem(1);
		}

		String path = newIntent.getStringExtra("setPath");
		Log.d(TAG, "path: " + path);
		if (!TextUtils.isEmpty(path)) {
			try {
				getFileViewActivity().setPath(path);
			} catch (Exception e) {
				Log.e(TAG, "onNewIntent, getFileViewActivity().setPath exception.", e);
			}
			getAmigoActionBar().setSelectedNavigationItem(1);
		}

		saveDataIfFromForceTouchLauncher(action);
		saveDataIfFromDataGhost(newIntent);
		showSecretIfNeed(this, newIntent);

		setIntent(newIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.d(TAG, "onOptionsItemSelected, item: " + item.getTitle());

		if (mViewPager != null) {
			AmigoFragment amigoFragment = (AmigoFragment)getFragment(mViewPager.getCurrentItem());
			if (amigoFragment != null) {
				amigoFragment.onAmigoOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogUtil.i(TAG, "onPrepareOptionsMenu.");
		if (mViewPager != null) {
			AmigoFragment amigoFragment = (AmigoFragment) getFragment(mViewPager.getCurrentItem());
			if (amigoFragment != null) {
				amigoFragment.onPrepareAmigoOptionsMenu(menu);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only results for REQUIRED_PERMISSIONS_REQUEST_CODE are handled. On a grant, the category
	 * fragment starts refreshing and both tabs get the mounted storage state. A
	 * NullPointerException during this is logged and ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (!isRequestPermissionsResult(requestCode)) {
			return ;
		}
		if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
			Log.i(TAG, "onRequestPermissionsResult deny");
			RuntimePermissionsManager.deniedPermissions(this);
		} else {
			Log.i(TAG, "onRequestPermissionsResult accept");
			 try {
			        ((FileCategoryActivity)getFragment(0)).startAutoRefresh();
		 	        update(DefaultStorageManager.getInstance().switchState(Environment.MEDIA_MOUNTED));
		 	   } catch (NullPointerException e) {
				Log.e(TAG, "onRequestPermissionsResult accept...e" + e.getMessage());
		 	   }
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume.");
		jumpToCategoryPageIfNeed(getAmigoActionBar());
	}

	/**
	 * Only logs. The selected tab is kept through shared preferences written in onStop and
	 * onBackPressed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart.");

		// Returning to the foreground cancels the relock timeout that onStop may have armed.
		removeTimeLimitMessage();

		mIsStartConfirmPwd = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop.");

		// Order on stop: arm the relock timeout, cancel any running crypt work on the current
		// page, then persist the selected tab.
		sendTimeLimitMessage();
		cancelCrypt();
		updateSharedPreferences();
	}

	/**
	 * Destroys and recreates the page at position 0 in the pager. Because getItem caches fragments
	 * in TabInfo, instantiateItem receives the same cached instance again.
	 */
	public void reInstantiateCategoryTab() {
		LogUtil.i(TAG, "reInstantiateCategoryTab.");
		mTabsAdapter.destroyItem(mViewPager, 0,
											mTabsAdapter.getItem(0));
		mTabsAdapter.instantiateItem(mViewPager, 0);
	}

	public void setmIntentFromDataGhost(Intent mIntentFromDataGhost) {
		this.mIntentFromDataGhost = mIntentFromDataGhost;
	}

 
	private boolean isRequestPermissionsResult(int requestCode) {
		return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
	}

	/**
	 * dropFactor is reset at the start of each drop and updated while it moves. At the end, only
	 * an exact value of 1.0f counts as a complete drop, and then only when no guide was just shown
	 * and no confirmation is pending. The guide flag is cleared after every drop end.
	 */
	private class DropGestureListener extends DropGestureDetector.SimpleOnDropGestureListener {
		private float dropFactor = 0.0f;

		@Override
		public boolean onDrop(DropGestureDetector detector) {
			dropFactor = detector.getDropFactor();
			return super.onDrop(detector);
		}

		@Override
		public boolean onDropBegin(DropGestureDetector dd) {
			dropFactor = 0.0f;
			return super.onDropBegin(dd);
		}

		@Override
		public void onDropEnd(DropGestureDetector detector) {
			Log.d(TAG, "onDropEnd, detector: " + dropFactor + ", isShowDropDownGuide: "
							+ mScaleListener.isShowDropDownGuide());
			if (!isStateOk()) {
				return;
			}

			if (dropFactor == 1.0f) {
				if (!mScaleListener.isShowDropDownGuide() && !mIsStartConfirmPwd) {
					try {
						Log.d(TAG, "mIsStartConfirmPwd: " + mIsStartConfirmPwd);
						mIsStartConfirmPwd = true;
						Intent intent = null;
						if (CryptUtil.isPrivateSpaceSupport()) {
							// The confirmation action depends on private space support. Both are
							// started with the show-secret request code that onActivityResult
							// checks.
							intent = new Intent("com.obtatec.encryptspace.encryption");
						} else {
							intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
						}
						startActivityForResult(intent, SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET);
					} catch (Exception e) {
						Log.e(TAG, "verify pwd exception.", e);
					}
				}
			}
			mScaleListener.setShowDropDownGuide(false);
		}

	}
	/**
	 * Finishes the activity on FINISH_SELF only when SecretManager records that the current launch
	 * came from outside.
	 */
	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isStartFromOutside = SecretManager.getInstance().isStartFromOutside();
			Log.d(TAG, "onReceive, intent: " + intent.toString()
					 + ", isStartFromOutside: " + isStartFromOutside);
			if (action.equals("com.obtatec.filemanager.intent.action.FINISH_SELF") && isStartFromOutside) {
				mContext.finish();
			}
		}

	}

	public interface IBackPressedListener {
		/**
		 * Back 键被按下.
		 * @return 返回true则不启动默认的back行为；返回false仍然启动默认的back行为
		 */
		boolean onBack();
	}

	/**
	 * onScale keeps the factor of the latest scale event. At the end of the gesture, a last factor
	 * above 1.0 (fingers moving apart) may show the drop-down guide. Example: a last factor of
	 * 1.05 shows it, while 0.95 does nothing. isStateOk is checked first, just as for drops.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float scaleFactor = 0.0f;
        private boolean isShowDropDownGuide;

		public float getScaleFactor() {
			return scaleFactor;
		}

		public boolean isShowDropDownGuide() {
			return isShowDropDownGuide;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor = detector.getScaleFactor();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			isShowDropDownGuide = false;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleEnd, detector: " + detector.getScaleFactor());
			Log.d(TAG, "onScaleEnd, detector: " + scaleFactor);
			if (!isStateOk()) {
				return;
			}

			if (scaleFactor > 1.0f) {
				showDropDownGuide();
			}
		}

		public void setShowDropDownGuide(boolean isShowDropDownGuide) {
			this.isShowDropDownGuide = isShowDropDownGuide;
		}
	}

	/**
	 * Runs only the first parameter as a command, off the UI thread, and ignores the result.
	 */
	private static class ExecuteCmdAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String command = params[0];
			Log.d(TAG, "ExecuteCmdAsyncTask, doInBackground, command: " + command);

			CommandOperations.execCommand(command, true);

			return null;
		}
	}

    /**
     * The TabInfo stored as each tab's tag links an action bar tab to a pager position. Tab
     * selection moves the pager, and page selection moves the tab. Fragments are created lazily
     * and then cached in TabInfo, so each position keeps one instance.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements
            
            AmigoActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final AmigoActionBar mActionBar;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		private ViewPager mViewPager;
		private Fragment mFileCategoryFragment;
		private Fragment mFileViewFragment;

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        public TabsAdapter(AmigoActivity activity, ViewPager pager) {
            super(activity.getFragmentManager());
            mContext = activity;
            mActionBar = activity.getAmigoActionBar();
			mViewPager = pager;
        }

        public void addTab(AmigoActionBar.Tab tab, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            mActionBar.addTab(tab);
            notifyDataSetChanged();
        }
         
        /**
         * Reuses a cached fragment field when it is set, or creates a new fragment of the right
         * type. Any position other than 0 or 1 throws IllegalStateException.
         */
        private Fragment attachBackFragment(int position){
            LogUtil.d(TAG, "attachBackFragment, position: " + position);
            Fragment fragment;
            switch (position) {
            case 0:
                if (mFileCategoryFragment != null) {
                    fragment = mFileCategoryFragment;
                } else {
                    fragment = new FileCategoryActivity();
                }
                break;
                
            case 1:
                if (mFileViewFragment != null) {
                    fragment = mFileViewFragment;
                } else {
                    fragment = new FileViewActivity();
                }
                break;
            default:
                throw new IllegalStateException("No fragment at position " + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

		public Fragment getCurrentItem() {
			if (mViewPager == null){
				Log.e(TAG, "getCurrentItem: mViewPager is null!");
				return null;
			}
			int iIndex = mViewPager.getCurrentItem();
			// Both ends of the index are checked before getItem, so an out-of-range pager index
			// gives null instead of an exception.
			if((iIndex >= 0) && (iIndex <= mTabs.size()-1)){
				return getItem(iIndex);
			}
			else{
				Log.e(TAG, "getCurrentItem: getcurrentpageritem fail: " +"ipos = "+iIndex );
				return null;
			}
		}

		@Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Repeated calls for the same position return the same instance; for example,
            // getItem(1) twice yields one FileViewActivity.
            if (info.fragment == null){
                info.fragment = attachBackFragment(position); 
            }
            
            return info.fragment;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.d(TAG, "onPageScrollStateChanged, state: " + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Keeps the static position, the action bar's tab indicator and the directory fragment
            // in step with the swipe.
            LogUtil.d(TAG, "onPageScrolled, position: " + position);
            mPagePosition = position;
            mActionBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
            getFileViewActivity().onPageScrolled(position);
        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.d(TAG, "onPageSelected, position: " + position);
            // Any open action mode is finished whenever the page changes.
            mActionBar.setSelectedNavigationItem(position);
            if (mActionMode!=null) {
				mActionMode.finish();
			}
        }

        @Override
        public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
            Log.i(TAG, "onTabReselected."+tab.getPosition());
        }

        @Override
        public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
			if (mViewPager == null) {
				Log.e(TAG, "onTabSelected-mViewPager == null");
				return;
			}

			Object tag = tab.getTag();
            Log.i(TAG, "onTabSelected."+tab.getPosition());
            for (int i = 0; i < mTabs.size(); i++) {
                // Tabs are matched by identity against the TabInfo tag set in addTab.
                if (mTabs.get(i) == tag) {
                   
					mViewPager.setCurrentItem(i);
                }
            }
		// Any open action mode is finished when the selected tab's text is not the directory tab's
		// text.
		if(!tab.getText().equals(mContext.getString(R.string.tab_sd))){
			ActionMode mode=((FileExplorerActivity)mContext).getActionMode();
			if(mode!=null)
			mode.finish();
		}
    
	TabInfo tabinfo = mTabs.get(tab.getPosition());
	if (tabinfo != null) {
		if (tabinfo.clss.equals(FileViewActivity.class)) {
			Statistics.onEvent(FileExplorerActivity.this, "目录浏览");
			// The confirm panel stays visible only while a cut or copy is pending, so the paste
			// target can still be chosen.
			if ((EditUtility.CUT != (EditUtility.getLastOperation()))
					&& (EditUtility.getLastOperation() != EditUtility.COPY)) {
				if (tabinfo.fragment!= null) {
					((FileViewActivity) tabinfo.fragment).hideConfirmPanel();
				}
			}
		} else {
			Statistics.onEvent(FileExplorerActivity.this, "分类浏览");
		}
	}
		Activity activity = (Activity)mContext;
		// Rebuilds the options menu so it comes from the fragment now on screen.
		activity.invalidateOptionsMenu();
		}

        @Override
        public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
            Log.i(TAG, "onTabUnselected."+tab.getPosition());
            TabInfo  tabInfo= mTabs.get(tab.getPosition());
            // Leaving the directory tab resets the compress, choose-path and private flags through
            // restoreStateVal, and clears any pending cut or copy.
            if (tabInfo.clss.equals(FileViewActivity.class)) {
				restoreStateVal();
			}
        }
    }

}
