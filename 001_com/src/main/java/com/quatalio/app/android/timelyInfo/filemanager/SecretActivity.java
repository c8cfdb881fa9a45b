/*
 * Shows the secret directory list behind a password check and moves chosen files into it. onStart
 * cancels any pending timeout and opens the password screen (request 1004) when SecretManager asks
 * for verification. It then turns secret mode on and reloads the list after a background
 * permission command. onStop holds a wake lock and schedules a five-minute message that sets the
 * need-verify flag again. Files returned under request 1005 are cut into SecretManager.SECRET_DIR
 * by a SecretFileTask, whose completion message clears the busy state, removes their favorites and
 * reloads the list. Back or action-bar back at the root, home, power and the private space button
 * all end in restoreInitialState.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.utils.CommandOperations;
import com.quatalio.app.android.timelyInfo.utils.HomeWatcher;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.quatalio.app.android.timelyInfo.utils.WakeLockUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SecretActivity extends FileManagerActivity implements HomeWatcher.OnHomePressedListener {

    public static final String TAG = "FileManager_SecretActivity";

    private static final int TIME_LIMIT_FLAG = 101;
    /**
     * The message code mResultHandler treats as completion of an encryption move; that handler is
     * given to SecretFileTask in doEncrypt.
     */
    private static final int PASTE_COMPLETED_FLAG = 0;

    private Context mContext;

    private FileIconHelper mFileIconHelper;
    // 空视图
    private LinearLayout mSmptyView;

    /**
     * Set when the password screen is launched and cleared in onActivityResult for request 1004.
     * onStart runs before that result arrives, so without the flag a second password screen would
     * be started on return.
     */
    private boolean isPwdViewShown;
    private PowerManager.WakeLock mWakeLock;
    private AmigoListView mSecretListView;
    private SecretList mSecretList;

    private BroadcastReceiver mScreenStateChangedReceiver; 

    // 执行特权命令
    private ExecuteCommandAsyncTask mCommandAsyncTask;

    private ImageView mPrivateSpaceView;
    
    private HomeWatcher mHomeWatcher;


    /**
     * Built on the main thread's looper as an activity field. When the timeout fires after onStop,
     * it marks verification as needed so the next onStart asks for the password, then drops the
     * wake lock taken in onStop.
     */
    private Handler mTimeLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_LIMIT_FLAG) {
                Log.d(TAG, "TIME_LIMIT_FLAG.");
                boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
                Log.d(TAG, "isNeedVerify: " + isNeedVerify);
                if (!isNeedVerify) {// 还未需要验证
                    setNeedVerify(true);
                }
                releaseWakeLock();
            }
        }
    };

    /**
     * Runs after the move into the secret directory. msg.obj is cast to the set of moved files,
     * whose favorites are then removed before the list is rebuilt.
     */
    private Handler mResultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PASTE_COMPLETED_FLAG) {
                Log.d(TAG, "SecretActivity, encrypt, PASTE_COMPLETED_FLAG.");
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                Set<File> encryptFiles = (Set<File>) msg.obj;
                updateFavorite(encryptFiles);
                initSecretList();
            }
        }
    };

    private void setNeedVerify(boolean isNeedVerify) {
        Log.d(TAG, "setNeedVerify, needVerify: " + isNeedVerify);
        if (isNeedVerify) {
            SecretManager.getInstance().setNeedVerify(true);
        } else {
            SecretManager.getInstance().setNeedVerify(false);
        }
    }

    /**
     * Returns early on an empty list or while another encrypt or decrypt is running. The busy
     * state is set before the task starts and cleared only in mResultHandler, so a second call in
     * between is refused. The files are put into EditUtility as a cut and the task moves them to
     * SECRET_DIR.
     */
    private void doEncrypt(List<FileInfo> fileInfoList) {
        Log.d(TAG, "doEncrypt.");
        if (fileInfoList.size() <= 0) {
            Log.e(TAG, "fileInfoList.size(): " + fileInfoList.size());
            return;
        }
        boolean isOperation = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isOperation);
        if (isOperation) {
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        // 加密操作已开始
        SecretManager.getInstance().setEncryptOrDecryptState(true);
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);
        EditUtility.cut(mContext, fileInfoList);
        EditUtility.setLastOperation(2);
        String targetDir = SecretManager.SECRET_DIR;
        SecretFileTask.setmCurrentDirPath(targetDir);
        SecretFileTask task = new SecretFileTask(mContext, targetDir, 4);
        task.setmHandler(mResultHandler);
        task.execute();
    }

    /**
     * The private space screen is started by intent action; if no activity handles it, the
     * exception is only logged. The click handler still leaves secret mode and finishes
     * afterwards.
     */
    private void performPrivateSpace() {
        Log.d(TAG, "performPrivateSpace.");
        // 启动系统的私密空间界面
        Intent intent = new Intent("gionee.intent.action.PRIVATE_SPACE");
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start private space intent exception.", e);
        }
    }

    /**
     * Switches secret mode off for the secret directory, then broadcasts the finish action to
     * whichever receiver listens for it.
     */
    private void restoreInitialState() {
        setSecretModeState(false);
        finishMainActivityIfNeed();
    }

    private void acquire() {
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        WakeLockUtil.releaseWakeLock(mWakeLock);
    }

    /**
     * 5 * 60 * 1000 = 300000 ms. Removing first means only the latest onStop's timer counts, so
     * each stop restarts the five minutes.
     */
    private void sendMessageDelayed() {
        // 防止重复发送
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
        // 离开界面五分钟后重新要求验证
        long delayMillis = 5 * 60 * 1000L;
        mTimeLimitHandler.sendEmptyMessageDelayed(TIME_LIMIT_FLAG, delayMillis);
    }

    private void removeMessage() {
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
    }

    private void finishMainActivityIfNeed() {
        // 关闭FileManagerActivity（如果它被启动的话）
        Intent intent = new Intent("com.quatalio.app.android.timelyInfo.filemanager.intent.action.FINISH_SELF");
        sendBroadcast(intent);
    }

    /**
     * Must run before the HomeWatcher is built in onCreate, which reads mContext.
     */
    private void init() {
        mWakeLock = WakeLockUtil.getWakeLock(this);
        mContext = this;
    }

    private void initNeedVerify() {
        boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "needVerify: " + isNeedVerify);
        setNeedVerify(isNeedVerify);
    }

    /**
     * The back arrow leaves secret mode and closes the screen only at the list's root; deeper down
     * it moves up one directory, the same as onBackPressed.
     */
    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.secret_private_space_layout);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "initActionBar-click actionbar back.");
                if (mSecretList.isRootPath()) {
                    restoreInitialState();
                    finish();
                } else {
                    mSecretList.goToParentDir();
                }
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
    	mSmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mFileIconHelper = new FileIconHelper();
        mSecretListView = (AmigoListView) findViewById(R.id.secret_list);
        // SecretList gets the same FileIconHelper that onDestroy stops.
        mSecretList = new SecretList(savedInstanceState, this, mSecretListView, mFileIconHelper);
        mPrivateSpaceView = (ImageView) findViewById(R.id.btn_private_space);
        // 商务版变更颜色资源
        if (Util.isBusinessVersion()) {
            AmigoTextView title = (AmigoTextView) findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.activity_head_operation_bar_text_business_enable_color));
            mPrivateSpaceView.setImageResource(R.drawable.ic_private_space_black);
        }
        mPrivateSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click private space button.");
                performPrivateSpace();
                restoreInitialState();
                finish();
            }
        });
    }

    /**
     * Asks for the password only when SecretManager requires it and no password screen is already
     * open. If the screen cannot be launched, the activity finishes so the list is not left
     * visible without a check.
     */
    private void verifyIfNeed() {
        boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "isNeedVerify: " + isNeedVerify + ", isPwdViewShown: " + isPwdViewShown);
        if (isNeedVerify && !isPwdViewShown) {
            isPwdViewShown = true;
            try {
                startActicityForResult();
            } catch (Exception e) {
                Log.e(TAG, "verify pwd exception.", e);
                finish();
            }
        }
    }

    private void startActicityForResult() {
        Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
        startActivityForResult(intent, 1004);
    }

    /**
     * Walks the moved files breadth-first, using the list as a queue: the head is examined, a
     * directory's children are appended, and the head is removed. Example: {dir D holding a, b}
     * gives D, then a, then b. Paths found favorited are deleted in one call. Any exception is
     * logged and the rest of the work is abandoned.
     */
    private void updateFavorite(Set<File> encryptFiles) {
        try {
            FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
            List<File> files = new ArrayList<File>();
            // 编辑所有要加密的文件
            if (encryptFiles != null && encryptFiles.size() > 0) {
                for (File file : encryptFiles) {
                    files.add(file);
                }
            } else {
                Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
            }
            List<String> filePaths = new ArrayList<String>();
            while (!files.isEmpty()) {
                // 遍历所有文件
                File file = files.get(0);
                if (file.isDirectory()) {
                    File[] tempFiles = file.listFiles();
                    for (int i = 0; i < tempFiles.length; i++) {
                        files.add(tempFiles[i]);
                    }
                }
                String curFilePath = file.getAbsolutePath();
                Log.d(TAG, "current file info: " + curFilePath);
                // 记录已收藏的文件路径
                if (helper.isFavorite(curFilePath)) {
                    filePaths.add(curFilePath);
                }
                // 移除当前文件
                files.remove(0);
            }
            helper.deleteByFilePaths(filePaths, true);
            helper.close();
        } catch (Exception e) {
            Log.e(TAG, "updateFavorite exception.", e);
        }
    }

    /**
     * Sets the secret-mode flag at once; the chmod command runs in the background and the list is
     * reloaded when it finishes.
     */
    private void setSecretModeStateAndChangeAllFileAuthority(boolean isSecretMode) {
        SecretManager.getInstance().setSecretMode(isSecretMode);
        mCommandAsyncTask = new ExecuteCommandAsyncTask();
        mCommandAsyncTask.execute(SecretManager.COMMAND_CHMOD_ALL_755); // 执行特权命令
    }

    private void setPrivateSpaceButtonVisibility() {
        boolean isSupport = SecretManager.getInstance().isPrivateSpaceSupport(mContext);
        Log.d(TAG, "setPrivateSpaceButtonVisibility, isSupport: " + isSupport);
        if (isSupport) {
            mPrivateSpaceView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the action bar layout.
            mPrivateSpaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void setSecretModeState(boolean isSecretMode) {
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(isSecretMode);
    }

    /**
     * onDestroy nulls mSecretList, and the command task or result handler can finish after that,
     * hence the null check.
     */
    private void initSecretList() {
        if (mSecretList != null) {
            mSecretList.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        // For the password screen, RESULT_OK with confirm_result 0 clears the need-verify flag and
        // stays. Result 1 clears it and finishes. A missing extra (-1) changes nothing, and
        // RESULT_CANCELED finishes.
        if (requestCode == 1004) {
            isPwdViewShown = false;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // 此处通过onActivityResult回调知道私密空间传递了哪种类型的结果
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (type == 0) {
                        if (requestCode == 1004) {
                            setNeedVerify(false);
                        }
                    } else if (type == 1) {
                        setNeedVerify(false);
                        finish();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    List<FileInfo> encryptFileList = (ArrayList<FileInfo>) data.getExtras().getSerializable("dataList");
                    doEncrypt(encryptFileList);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "operation canceled.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        // At the root, super finishes the activity before secret mode is switched off; elsewhere
        // back moves up one directory instead of leaving.
        if (mSecretList.isRootPath()) {
            super.onBackPressed();
            restoreInitialState();
        } else {
            mSecretList.goToParentDir();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        setContentView(R.layout.secret_main_layout);
        initActionBar();
        // initView runs before init, so mContext is still unset here; SecretList is passed the
        // activity directly.
        initView(savedInstanceState);
        init();
        initNeedVerify();
        mHomeWatcher = new HomeWatcher(mContext);
        mHomeWatcher.setOnHomePressedListener(this);
		mHomeWatcher.startWatch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_secret, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the icon helper, drops pending timeouts and the wake lock, cancels the last command
     * task so its reload is skipped, stops the home watcher and closes any activity still open
     * under request 1005.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        // 释放FileIconHelper
        if (mFileIconHelper != null) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
        mSecretList = null;
        // 清理所有消息（避免内存泄漏）
        removeMessage();
        mTimeLimitHandler = null;
        // 释放WakeLock
        releaseWakeLock();
        mWakeLock = null;
        // 取消异步任务
        mCommandAsyncTask.cancel(true);
        mHomeWatcher.stopWatch();
        finishActivity(1005);
    }
    
	@Override
	public void onHomeLongPressed() {
		Log.d(TAG, "onHomeLongPressed");
		finish();
		restoreInitialState();		
	}

	@Override
	public void onHomePressed() {
		Log.d(TAG, "onHomePressed");
		finish();
		restoreInitialState();		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    @Override
    public void onPowerPressed() {
        Log.d(TAG, "onPowerPressed");
        finish();
        restoreInitialState();		
    }


    /**
     * Bulk editing is enabled only when the list adapter holds at least one item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bulk = menu.findItem(R.id.menu_bulk);
        Log.d(TAG, "null == mSecretList : " + (null == mSecretList));
        if (mSecretList != null && mSecretList.getArrayAdapter().getCount() != 0) {
            bulk.setEnabled(true);
        } else {
            bulk.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(mContext, "加密界面");
        Log.d(TAG, "onResume.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart.");
        // 释放唤醒锁
        releaseWakeLock();
        // 移除超时消息
        removeMessage();
        verifyIfNeed();
        setSecretModeStateAndChangeAllFileAuthority(true);
        setPrivateSpaceButtonVisibility();
    }

    @Override
    protected void onStop() {
        // The wake lock keeps the device awake so the delayed message, which is timed on uptime,
        // fires after five minutes even with the screen off. onStart, onDestroy and the timeout
        // message release it.
        super.onStop();
        Log.d(TAG, "onStop.");
        // 离开界面一段时间后重新要求验证
        acquire();
        sendMessageDelayed();
    }

    /**
     * true shows the empty view and hides the list; false does the reverse.
     */
    public void showEmptyView(boolean show) {
        Log.d(TAG, "show empty view: " + show);
        if(show) {
        	mSmptyView.setVisibility(View.VISIBLE);
        	mSecretListView.setVisibility(View.GONE);
        } else {
        	mSmptyView.setVisibility(View.GONE);
        	mSecretListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The permission command runs only when CryptUtil reports no private space support.
     * onPostExecute reloads the list on the main thread either way, unless cancel(true) from
     * onDestroy routes completion to onCancelled instead.
     */
    private class ExecuteCommandAsyncTask extends AsyncTask<String, Integer, String> { // 执行特权命令
        @Override
        protected void onCancelled() {
            Log.d(TAG, "ExecuteCommandAsyncTask, onCancelled.");
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String command = params[0];
            Log.d(TAG, "ExecuteCommandAsyncTask, doInBackground, command: " + command);
            // 仅在不支持私密空间时执行授权命令
            if (!CryptUtil.isPrivateSpaceSupport()) {
                CommandOperations.execCommand(command, true); // 执行特权命令
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute.");
            // 修改权限后
            initSecretList();
        }
    }

}
