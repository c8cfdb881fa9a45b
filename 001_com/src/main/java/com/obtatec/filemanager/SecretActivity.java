/*
 * Shows the files under SecretManager.SECRET_DIR behind a password check and moves files the user
 * picked into that folder. On start it cancels any pending lock timer, asks for the password if
 * SecretManager says verification is needed, turns secret mode on, and runs a chmod command in the
 * background before reloading the list. On stop it holds a wake lock and arms a timer that marks
 * verification as needed after SecretManager.TIME_LIMIT, so returning after that long asks for the
 * password again. Files returned under REQUEST_CODE_FILE_SELECTED are cut and then pasted into the
 * secret folder by SecretFileTask. The task's completion message clears the busy flag, drops
 * favorites for the moved files and reloads the list. Leaving from the root folder, or pressing
 * Home or Power, turns secret mode off and broadcasts a request for another screen to finish.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.utils.CommandOperations;
import com.obtatec.filemanager.utils.HomeWatcher;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.WakeLockUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SecretActivity extends FileManagerActivity implements
        HomeWatcher.OnHomePressedListener {
    public static final String TAG = "FileManager_SecretActivity";
    /**
     * Message what for the lock timer. Only mTimeLimitHandler sends and handles it.
     */
    private static final int TIME_LIMIT_FLAG = 101;
    /**
     * Message what that mResultHandler treats as paste completed. doEncrypt gives that handler to
     * the paste task.
     */
    private static final int PASTE_COMPLETED_FLAG = 0;

    private Context mContext;
    private ImageView mPrivateSpaceView;
    private BroadcastReceiver mScreenStateChangedReceiver;
    private AmigoListView mSecretListView;
    private LinearLayout mSmptyView;
    private FileIconHelper mFileIconHelper;
    private SecretList mSecretList;
    private ExecuteCommandAsyncTask mCommandAsyncTask;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True while a password screen started by verifyIfNeed awaits its result, so a repeated
     * onStart does not open a second one. onActivityResult clears it.
     */
    private boolean isPwdViewShown;
    private HomeWatcher mHomeWatcher;

    private void acquire() {
        mWakeLock.acquire();
    }

    private void doEncrypt(List<FileInfo> fileInfoList) {
        Log.d(TAG, "doEncrypt.");
        // An empty list returns here, before the busy flag is set.
        if (fileInfoList.size() <= 0) {
            Log.e(TAG, "fileInfoList.size(): " + fileInfoList.size());
            return;
        }
        boolean isEncryptOrDecryptState = SecretManager.getInstance()
                .isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
        // Only one encrypt or decrypt may run at a time, so a request made while the flag is set
        // is dropped. mResultHandler clears the flag when the paste completes.
        if (isEncryptOrDecryptState) {
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        // 加密-敏感动作进行冻结
        SecretManager.getInstance().setEncryptOrDecryptState(true);
        SecretManager.getInstance()
                .setSecretModeAndChangeSecretDirAuthority(true);

        // Puts the files on the clipboard marked as a cut, so the paste task below works on them
        // as a cut.
        EditUtility.cut(mContext, fileInfoList);
        EditUtility.setLastOperation(EditUtility.CUT);

        String dirPath = SecretManager.SECRET_DIR;
        // The task's current directory is static and is set before the task is created, and the
        // task also receives the path.
        SecretFileTask.setmCurrentDirPath(dirPath);
        SecretFileTask secretFileTask = new SecretFileTask(mContext, dirPath, EditUtility.PASTE);
        // Completion is reported to mResultHandler, which was created on the main thread and runs
        // the follow-up there.
        secretFileTask.setmHandler(mResultHandler);
        secretFileTask.execute();
    }

    private void finishMainActivityIfNeed() {
        // Asks, by broadcast, whatever listens for this action to finish. This activity does not
        // wait for a reply.
        Intent intent = new Intent("com.obtatec.filemanager.intent.action.FINISH_SELF");
        sendBroadcast(intent);
    }

    private void init() {
        // Runs after initView, so mContext stays null during view setup and is first set here.
        mWakeLock = WakeLockUtil.getWakeLock(this);
        mContext = this;
    }

    private void initActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.secret_private_space_layout);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "initActionBar-click actionbar back.");
                // At the root, back leaves secret mode and closes this screen. In a subfolder, it
                // climbs one level, the same as onBackPressed.
                if (mSecretList.isRootPath()) {
                    restoreInitialState();
                    finish();
                } else {
                    mSecretList.goToParentDir();
                }
            }
        });
    }

    private void initNeedVerify() {
        boolean needVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "needVerify: " + needVerify);
        setNeedVerify(needVerify);
    }

    private void initSecretList() {
        if (mSecretList != null) {
            mSecretList.init();
        }
    }

    private void initView(Bundle savedInstanceState) {
        mSmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mFileIconHelper = new FileIconHelper();
        mSecretListView = (AmigoListView) findViewById(R.id.secret_list);
        mSecretList = new SecretList(savedInstanceState, this,
                mSecretListView, mFileIconHelper);
        mPrivateSpaceView = (ImageView) findViewById(R.id.btn_private_space);
        if (Util.isBusinessVersion()) {
            AmigoTextView textV = (AmigoTextView) findViewById(R.id.title);
            textV.setTextColor(getResources().getColor(
                    R.color.activity_head_operation_bar_text_business_enable_color));
            mPrivateSpaceView.setImageResource(R.drawable.ic_private_space_black);
        }
        mPrivateSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click private space button.");
                // Secret mode is turned off and this screen closes whether or not the launch
                // succeeds.
                performPrivateSpace();
                restoreInitialState();
                finish();
            }
        });
    }

    private void performPrivateSpace() {
        Log.d(TAG, "performPrivateSpace.");
        String action = "gionee.intent.action.PRIVATE_SPACE";
        Intent intent = new Intent(action);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "start private space intent exception.", e);
        }
    }

    private void releaseWakeLock() {
        WakeLockUtil.releaseWakeLock(mWakeLock);
    }

    private void removeMessage() {
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
    }

    private void restoreInitialState() {
        setSecretModeState(false);
        finishMainActivityIfNeed();
    }

    private void sendMessageDelayed() {
        long delayed = SecretManager.TIME_LIMIT;
        // Removing first keeps a single timer, so each onStop restarts the full TIME_LIMIT
        // countdown.
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
        mTimeLimitHandler.sendEmptyMessageDelayed(TIME_LIMIT_FLAG, delayed);
    }

    private void setNeedVerify(boolean needVerify) {
        Log.d(TAG, "setNeedVerify, needVerify: " + needVerify);
        if (needVerify) {
            SecretManager.getInstance().setNeedVerify(true);
        } else {
            SecretManager.getInstance().setNeedVerify(false);
        }
    }

    private void setPrivateSpaceButtonVisibility() {
        boolean isSupport = SecretManager.getInstance().isPrivateSpaceSupport(
                mContext);
        Log.d(TAG, "setPrivateSpaceButtonVisibility, isSupport: " + isSupport);
        if (isSupport) {
            mPrivateSpaceView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            mPrivateSpaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void setSecretModeState(boolean isSecretMode) {
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(
                isSecretMode);
    }

    private void setSecretModeStateAndChangeAllFileAuthority(
            boolean isSecretMode) {
        SecretManager.getInstance().setSecretMode(isSecretMode);
        mCommandAsyncTask = new ExecuteCommandAsyncTask();
        // Runs the chmod command off the main thread. The task's onPostExecute reloads the list
        // afterwards.
        mCommandAsyncTask.execute(SecretManager.COMMAND_CHMOD_ALL_755);
    }

    private void startActicityForResult() {
        Intent i = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
        int requestCode = SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_VERIFY;
        // The result arrives in onActivityResult with this request code.
        startActivityForResult(i, requestCode);
    }

    /**
     * 当文件加密后需要把收藏的文件删除.
     *
     * @param encryptFiles
     */
    private void updateFavorite(Set<File> encryptFiles) {
        try {
            FavoriteDatabaseHelper favoriteDbHelper = new FavoriteDatabaseHelper(
                    mContext, null);
            List<File> fileList = new ArrayList<File>();
            // With no files, the walk below is skipped and an empty list is passed to
            // deleteByFilePaths.
            if (encryptFiles != null && encryptFiles.size() > 0) {
                for (File file : encryptFiles) {
                    fileList.add(file);
                }
            } else {
                Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
            }
            List<String> delFileList = new ArrayList<String>();
            // Breadth-first walk in which index 0 is checked and removed while a folder's children
            // are appended, so everything under each item is visited. For a folder d holding
            // a.txt, the queue goes [d], then [d, a.txt], then [a.txt], then empty.
            while (fileList.isEmpty() == false) {
                File fileInfo = fileList.get(0);
                if (fileInfo.isDirectory()) {
                    File[] childFiles = fileInfo.listFiles();
                    for (File child : childFiles) {
                        fileList.add(child);
                    }
                }
                String filePath = fileInfo.getAbsolutePath();
                Log.d(TAG, "current file info: " + filePath);
                // Favorite paths are collected during the walk and deleted in one call afterwards.
                boolean isCollectFile = favoriteDbHelper.isFavorite(filePath);
                if (isCollectFile) {
                    delFileList.add(filePath);
                }
                fileList.remove(0);
            }
            favoriteDbHelper.deleteByFilePaths(delFileList, true);
            favoriteDbHelper.close();
        } catch (Exception e) {
            // Any failure here is only logged, and mResultHandler still reloads the list after
            // this returns.
            Log.e(TAG, "updateFavorite exception.", e);
        }
    }

    private void verifyIfNeed() {
        boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "isNeedVerify: " + isNeedVerify + ", isPwdViewShown: "
                + isPwdViewShown);
        // A pending password screen blocks a second request, even when verification is needed.
        if (isNeedVerify && !isPwdViewShown) {
            isPwdViewShown = true;
            try {
                startActicityForResult();
            } catch (Exception e) {
                Log.e(TAG, "verify pwd exception.", e);
                // isPwdViewShown stays true when the password screen cannot start and this screen
                // closes.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode
                + ", resultCode: " + resultCode);
        boolean isGoToSecret = requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_VERIFY;
        if (isGoToSecret) {
            // Any result for the password request clears the flag, so the next onStart may ask
            // again.
            isPwdViewShown = false;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    int type = intent.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (type == SecretManager.CONFIRM_PASSWORD_SUCCESS) {
                        if (requestCode == SecretManager.REQUEST_CODE_CONFIRM_PASSWORD_VERIFY) {
                            setNeedVerify(false);
                        }
                    } else if (type == SecretManager.CONFIRM_PASSWORD_CANCEL) {
                        setNeedVerify(false);
                        finish();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == SecretManager.REQUEST_CODE_FILE_SELECTED) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    // getExtras is called without a null check, so an OK result must carry extras
                    // holding a serializable list under dataList.
                    ArrayList<FileInfo> encryptFileList = (ArrayList<FileInfo>) intent
                            .getExtras().getSerializable("dataList");
                    doEncrypt(encryptFileList);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "operation canceled.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        if (mSecretList.isRootPath()) {
            // super.onBackPressed finishes the activity, and secret mode is turned off after that.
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
        initView(savedInstanceState);
        init();
        initNeedVerify();
        mHomeWatcher = new HomeWatcher(mContext);
        mHomeWatcher.setOnHomePressedListener(this);
        // Home and Power presses reach onHomePressed, onHomeLongPressed and onPowerPressed until
        // stopWatch runs in onDestroy.
        mHomeWatcher.startWatch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_secret, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        if (mFileIconHelper != null) {
            mFileIconHelper.stop();
            mFileIconHelper = null;
        }
        mSecretList = null;
        // The timer is removed and its handler dropped, so a timer armed in onStop cannot fire
        // after destroy. The wake lock taken in onStop is released here too.
        removeMessage();
        mTimeLimitHandler = null;
        releaseWakeLock();
        mWakeLock = null;
        // Cancels the chmod task started in the last onStart if it is still running.
        mCommandAsyncTask.cancel(true);
        mHomeWatcher.stopWatch();
        // Closes the file-selection activity if it was started for this screen and is still open.
        finishActivity(SecretManager.REQUEST_CODE_FILE_SELECTED);
    }

    @Override
    public void onHomeLongPressed() {
        Log.d(TAG, "onHomeLongPressed");
        // finish comes before restoreInitialState here, the reverse of the back path, and both
        // paths end with secret mode off.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemBulk = menu.findItem(R.id.menu_bulk);
        Log.d(TAG,
                "null == mSecretList : " + (mSecretList == null));
        // Bulk editing is disabled while there is no list or the current folder is empty.
        if (mSecretList == null
                || mSecretList.getArrayAdapter().getCount() == 0) {
            menuItemBulk.setEnabled(false);
        } else {
            menuItemBulk.setEnabled(true);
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
        // Coming back before the timer fires cancels the timer and releases the wake lock taken in
        // onStop. If the timer already fired, verifyIfNeed sees the need flag and asks for the
        // password.
        releaseWakeLock();
        removeMessage();
        verifyIfNeed();
        // Secret mode is turned on at every start, and the chmod task is started again each time.
        setSecretModeStateAndChangeAllFileAuthority(true);
        setPrivateSpaceButtonVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop.");
        // Handler delays use uptime, which stalls in deep sleep. The wake lock keeps the 5-minute
        // timer firing on time with the screen off, and it is released when the timer fires or in
        // onStart.
        acquire();
        sendMessageDelayed();
    }

    public void showEmptyView(boolean emptyView) {
        Log.d(TAG, "show empty view: " + emptyView);
        if (emptyView) {
            // Shows exactly one of the empty view and the list, never both.
            mSmptyView.setVisibility(View.VISIBLE);
            mSecretListView.setVisibility(View.GONE);
        } else {
            mSmptyView.setVisibility(View.GONE);
            mSecretListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the timer fires, it marks verification as needed and releases the wake lock. The next
     * onStart asks for the password.
     */
    private Handler mTimeLimitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_LIMIT_FLAG) {
                Log.d(TAG, "TIME_LIMIT_FLAG.");
                boolean needVerify = SecretManager.getInstance().isNeedVerify();
                Log.d(TAG, "isNeedVerify: " + needVerify);
                // Sets the flag only when it is not set yet, and the wake lock is released either
                // way.
                if (!needVerify) {
                    setNeedVerify(true);
                }
                releaseWakeLock();
            }
        }

    };
    /**
     * Receives the paste task's completion, where msg.obj carries the set of files that were
     * moved.
     */
    private Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == PASTE_COMPLETED_FLAG) {
                Log.d(TAG, "SecretActivity, encrypt, PASTE_COMPLETED_FLAG.");
                // Clears the flag set in doEncrypt, so the next encrypt request is accepted.
                SecretManager.getInstance()
                        .setEncryptOrDecryptState(false);
                @SuppressWarnings("unchecked")
                Set<File> encryptFiles = (Set<File>) msg.obj;
                updateFavorite(encryptFiles);
                initSecretList();
            }
        }
    };
    private class ExecuteCommandAsyncTask extends
            AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            Log.d(TAG, "ExecuteCommandAsyncTask, onCancelled.");
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String command = params[0];
            Log.d(TAG, "ExecuteCommandAsyncTask, doInBackground, command: "
                    + command);
            // The command runs only when private space is unsupported, and the result is always
            // null.
            boolean isPrivateSpaceSupport = CryptUtil.isPrivateSpaceSupport();
            if (!isPrivateSpaceSupport) {
                CommandOperations.execCommand(command, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute." );
            // Reloads the list after the background step, whether or not a command ran.
            initSecretList();
        }
    }
}
