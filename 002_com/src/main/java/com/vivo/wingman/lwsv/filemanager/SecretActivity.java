/*
 * Shows the contents of the secret directory and guards it with a password screen. On each start
 * it may launch the confirm-password screen (request 1004), switches secret mode on and runs a
 * chmod command in an AsyncTask whose completion loads the list. On stop it holds a wake lock and
 * schedules a five-minute message that marks verification as needed again, so the next start asks
 * for the password. Files returned by a picker (request 1005) are cut and pasted into the secret
 * directory by SecretFileTask, whose completion message clears the busy flag, drops those paths
 * from favorites and reloads the list. Leaving through back at the root, home, power or the
 * private-space button switches secret mode off and broadcasts a finish action.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.oppo.wingman.lwsv.ad.utils.CommandOperations;
import com.oppo.wingman.lwsv.ad.utils.HomeWatcher;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.WakeLockUtil;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Also receives home, home-long and power key callbacks from HomeWatcher, each of which closes the
 * screen and leaves secret mode.
 */
public class SecretActivity extends FileManagerActivity implements HomeWatcher.OnHomePressedListener {
    public static final String TAG = "FileManager_SecretActivity";

    /**
     * What value mTimeLimitHandler messages use; it is removed in onStart and onDestroy so a
     * pending timeout is cancelled whenever the screen returns or goes away.
     */
    private static final int TIME_LIMIT_FLAG = 101;
    /**
     * What value SecretFileTask's handler message must carry for mResultHandler to treat the paste
     * as finished.
     */
    private static final int PASTE_COMPLETED_FLAG = 0;

    private AmigoListView mSecretListView;
    private LinearLayout mSmptyView;
    private ImageView mPrivateSpaceView;
    private SecretList mSecretList;
    private FileIconHelper mFileIconHelper;

    /**
     * Set just before launching the password screen and cleared when request 1004 returns, so a
     * second onStart while the screen is pending does not launch it again.
     */
    private boolean isPwdViewShown;

    private Context mContext;
    private PowerManager.WakeLock mWakeLock;
    private ExecuteCommandAsyncTask mCommandAsyncTask;
    private HomeWatcher mHomeWatcher;

    private BroadcastReceiver mScreenStateChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate.");
        setContentView(R.layout.secret_main_layout);
        initActionBar();
        initView(savedInstanceState);
        // Must run before the HomeWatcher is built below, because init() is where mContext gets
        // assigned.
        init();
        initNeedVerify();

        mHomeWatcher = new HomeWatcher(mContext);
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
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
                    // Same rule as onBackPressed: at the root, leave secret mode and close; below
                    // it, move up one directory.
                    boolean isRootPath = mSecretList.isRootPath();
                    if(isRootPath){
                        restoreInitialState();
                        finish();
                    } else{
                        mSecretList.goToParentDir();
                    }
                }
            });
    }

    private void initView(Bundle savedInstanceState) {
        mSmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mFileIconHelper = new FileIconHelper();

        mSecretListView = (AmigoListView) findViewById(R.id.secret_list);
        mSecretList = new SecretList(savedInstanceState, this, mSecretListView, mFileIconHelper);
        mPrivateSpaceView = (ImageView) findViewById(R.id.btn_private_space);
        // The business variant only swaps the title colour and the private-space icon; the click
        // handling is the same.
        if(Util.isBusinessVersion()){
            AmigoTextView title = (AmigoTextView) findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.activity_head_operation_bar_text_business_enable_color));
            mPrivateSpaceView.setImageResource(R.drawable.ic_private_space_black);
        }
        mPrivateSpaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "click private space button.");
                    // Launches the other screen first, then switches secret mode off and
                    // broadcasts the finish action before closing.
                    performPrivateSpace();
                    restoreInitialState();
                    finish();
                }
            });
    }

    private void init() {
        mWakeLock = WakeLockUtil.getWakeLock(this);
        mContext = this;
    }

    private void initNeedVerify(){
        boolean needVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "needVerify: " + needVerify);
        // Writes the stored flag back through setNeedVerify, so a value left true by an earlier
        // timeout survives into this instance.
        setNeedVerify(needVerify);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart.");
        // The screen is visible again, so the wake lock from onStop is no longer needed and the
        // pending timeout is dropped; verification is then required only if the timeout already
        // fired.
        releaseWakeLock();
        removeMessage();
        verifyIfNeed();
        // Loading the list happens in the task's onPostExecute, so the list is filled only after
        // this background command returns.
        setSecretModeStateAndChangeAllFileAuthority(true);
        setPrivateSpaceButtonVisibility();
    }

    private void releaseWakeLock() {
        WakeLockUtil.releaseWakeLock(mWakeLock);
    }

    private void removeMessage() {
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
    }

    private void verifyIfNeed() {
        boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
        Log.d(TAG, "isNeedVerify: " + isNeedVerify + ", isPwdViewShown: " + isPwdViewShown);
        // Example: flag true and no screen pending launches the confirmation; flag true with a
        // screen already pending does nothing.
        if(isNeedVerify && !isPwdViewShown){
            isPwdViewShown = true;
            try{
                startActicityForResult();
            } catch(Exception e){
                Log.e(TAG, "verify pwd exception.", e);
                // If the confirmation screen cannot be started, the activity closes instead of
                // showing the files without the check.
                finish();
            }
        }
    }

    private void setSecretModeState(boolean isEnable) {
        // Only switches the mode and adjusts the secret directory; unlike the method below it runs
        // no background command and does not reload the list.
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(isEnable);
    }

    private void setSecretModeStateAndChangeAllFileAuthority(boolean isEnable) {
        SecretManager.getInstance().setSecretMode(isEnable);
        // A new task is created on every start; onDestroy cancels only the one held here.
        mCommandAsyncTask = new ExecuteCommandAsyncTask();
        mCommandAsyncTask.execute(SecretManager.COMMAND_CHMOD_ALL_755);
    }

    private void setNeedVerify(boolean isNeedVerify) {
        Log.d(TAG, "setNeedVerify, needVerify: " + isNeedVerify);
        if(isNeedVerify){
            SecretManager.getInstance().setNeedVerify(true);
        } else{
            SecretManager.getInstance().setNeedVerify(false);
        }
    }

    private void initSecretList() {
        if (mSecretList != null) {
            mSecretList.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Request 1004 is the password confirmation: result type 0 clears the flag, type 1 clears
        // it and closes, cancel closes, and a missing extra (-1) or null data leaves the flag
        // unchanged.
        if(requestCode == 1004){
            isPwdViewShown = false;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int type = data.getIntExtra("confirm_result", -1);
                    Log.d(TAG, "type: " + type);
                    if (type == 0) {
                        if (requestCode == 1004)
                            setNeedVerify(false);
                    } else if (type == 1) {
                        setNeedVerify(false);
                        finish();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if(requestCode == 1005){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    ArrayList<FileInfo> fileInfoList = (ArrayList<FileInfo>) data
                            .getExtras().getSerializable("dataList");
                    doEncrypt(fileInfoList);
                }
            } else if(resultCode == Activity.RESULT_CANCELED){
                Log.d(TAG, "operation canceled.");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.onEvent(mContext, "加密界面");
        Log.d(TAG, "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop.");
        // The wake lock is kept while stopped so the delayed timeout can run; the handler, onStart
        // or onDestroy releases it.
        acquire();
        sendMessageDelayed();
    }

    private void acquire() {
        mWakeLock.acquire();
    }

    // Requires verification again once the activity stays stopped for five minutes
    private void sendMessageDelayed() {
        // Removing first keeps a single pending timeout, so each stop restarts the full 300000 ms
        // delay.
        mTimeLimitHandler.removeMessages(TIME_LIMIT_FLAG);
        mTimeLimitHandler.sendEmptyMessageDelayed(TIME_LIMIT_FLAG, 5 * 60 * 1000);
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
        removeMessage();
        // Messages are removed before the handler reference is dropped, so no timeout is delivered
        // after destruction.
        mTimeLimitHandler = null;
        releaseWakeLock();
        mWakeLock = null;
        mCommandAsyncTask.cancel(true);
        mHomeWatcher.stopWatch();
        // Closes any file picker still open from request 1005.
        finishActivity(1005);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_secret, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bulkOperaItem = menu.findItem(R.id.menu_bulk);
        Log.d(TAG, "null == mSecretList : " + (null == mSecretList));
        // Bulk operations are offered only when the adapter holds at least one entry; a destroyed
        // list disables them too.
        if (null != mSecretList && mSecretList.getArrayAdapter().getCount() != 0) {
            bulkOperaItem.setEnabled(true);
        } else {
            bulkOperaItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    private class ExecuteCommandAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; execute passes exactly one command.
            String command = params[0];
            Log.d(TAG, "ExecuteCommandAsyncTask, doInBackground, command: " + command);
            // On devices reporting private-space support the command is skipped, but onPostExecute
            // still reloads the list.
            if(!CryptUtil.isPrivateSpaceSupport()){
                CommandOperations.execCommand(command, true);
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            Log.d(TAG, "ExecuteCommandAsyncTask, onCancelled.");
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute.");
            // Runs on the UI thread after the command, giving the list its first or refreshed
            // contents.
            initSecretList();
        }

    }

    private void performPrivateSpace() {
        Log.d(TAG, "performPrivateSpace.");
        // An implicit intent; if nothing handles it the exception is logged and the caller still
        // closes this screen.
        String privateSpaceAction = "gionee.intent.action.PRIVATE_SPACE";
        Intent startPrivateSpaceIntent = new Intent(privateSpaceAction);
        try {
            mContext.startActivity(startPrivateSpaceIntent);
        } catch (Exception e) {
            Log.e(TAG, "start private space intent exception.", e);
        }
    }

    public void showEmptyView(boolean isShowEmptyView) {
        Log.d(TAG, "show empty view: " + isShowEmptyView);
        // The empty placeholder and the list are always toggled opposite each other, so exactly
        // one is visible.
        if (isShowEmptyView) {
            mSmptyView.setVisibility(View.VISIBLE);
            mSecretListView.setVisibility(View.GONE);
        } else {
            mSmptyView.setVisibility(View.GONE);
            mSecretListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        boolean isRootPath = mSecretList.isRootPath();
        // At the root the default back handling closes the activity and secret mode is then
        // switched off; deeper, back only moves up a level.
        if (isRootPath) {
            super.onBackPressed();
            restoreInitialState();
        } else {
            mSecretList.goToParentDir();
        }
    }

    private void restoreInitialState() {
        // Secret mode is turned off and a broadcast asks the main file screen to close as well.
        setSecretModeState(false);
        finishMainActivityIfNeed();
    }

    private Handler mTimeLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_LIMIT_FLAG:
                    Log.d(TAG, "TIME_LIMIT_FLAG.");
                    boolean isNeedVerify = SecretManager.getInstance().isNeedVerify();
                    Log.d(TAG, "isNeedVerify: " + isNeedVerify);
                    // Marks verification as needed, so the next onStart launches the password
                    // screen.
                    if(!isNeedVerify){
                        setNeedVerify(true);
                    }
                    // The wake lock taken in onStop has served its purpose once the timeout is
                    // handled.
                    releaseWakeLock();
                    break;
                default:
                    break;
            }
        }
    };

    private void finishMainActivityIfNeed(){
        String intentAction = "com.vivo.wingman.lwsv.filemanager.intent.action.FINISH_SELF";
        Intent finshSelfIntent = new Intent(intentAction);
        sendBroadcast(finshSelfIntent);
    }

    private void setPrivateSpaceButtonVisibility(){
        boolean isSupport = SecretManager.getInstance().isPrivateSpaceSupport(mContext);
        Log.d(TAG, "setPrivateSpaceButtonVisibility, isSupport: " + isSupport);
        if(isSupport){
            mPrivateSpaceView.setVisibility(View.VISIBLE);
        } else{
            // INVISIBLE rather than GONE keeps the button's space in the action bar layout.
            mPrivateSpaceView.setVisibility(View.INVISIBLE);
        }
    }

    private void startActicityForResult(){
        Intent intent = new Intent("gionee.intent.action.CONFIRM_PASSWORD");
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onHomePressed() {
        Log.d(TAG, "onHomePressed");
        // Home, home-long and power presses all close the screen and leave secret mode the same
        // way.
        finish();
        restoreInitialState();
    }

    @Override
    public void onHomeLongPressed() {
        Log.d(TAG, "onHomeLongPressed");
        finish();
        restoreInitialState();
    }

    @Override
    public void onPowerPressed() {
        Log.d(TAG, "onPowerPressed");
        finish();
        restoreInitialState();
    }

    private void doEncrypt(final List<FileInfo> fileInfoList) {
        Log.d(TAG, "doEncrypt." );
        // An empty selection starts nothing.
        if(fileInfoList.size() <= 0){
            Log.e(TAG, "fileInfoList.size(): " + fileInfoList.size());
            return;
        }

        boolean isEncryptOrDecryptState = SecretManager.getInstance().isEncryptOrDecryptState();
        Log.d(TAG, "isEncryptOrDecryptState: " + isEncryptOrDecryptState);
        // Only one encrypt or decrypt job runs at a time; a second request while the flag is set
        // is dropped.
        if(isEncryptOrDecryptState){
            Log.e(TAG, "is in EncryptOrDecryptState.");
            return;
        }
        // Cleared only when mResultHandler receives PASTE_COMPLETED_FLAG, so until then further
        // requests are ignored.
        SecretManager.getInstance().setEncryptOrDecryptState(true);

        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(true);

        // The files are staged as a cut, and last operation 2 is recorded before the paste task of
        // type 4 moves them into SECRET_DIR.
        EditUtility.cut(mContext, fileInfoList);
        EditUtility.setLastOperation(2);
        SecretFileTask.setmCurrentDirPath(SecretManager.SECRET_DIR);
        SecretFileTask task = new SecretFileTask(mContext, SecretManager.SECRET_DIR, 4);
        // The completion message from the task comes back to mResultHandler on this activity.
        task.setmHandler(mResultHandler);
        task.execute();
    }

    private Handler mResultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case PASTE_COMPLETED_FLAG:
                Log.d(TAG, "SecretActivity, encrypt, PASTE_COMPLETED_FLAG.");
                SecretManager.getInstance().setEncryptOrDecryptState(false);
                // The message object holds the set of files now in the secret directory, used to
                // clean favorites.
                Set<File> encryptFiles = (Set<File>) message.obj;
                updateFavorite(encryptFiles);
                // The busy flag is cleared before the favorites cleanup and list reload.
                initSecretList();
                break;
            }
        }
    };

    /**
     * Walks every moved file and directory breadth-first and removes any that are still recorded
     * as favorites by absolute path.
     */
    private void updateFavorite(Set<File> encryptFiles) {
        try {
            FavoriteDatabaseHelper mFavoriteDatabaseHelper = new FavoriteDatabaseHelper(mContext, null);
            List<File> cacheFiles = new ArrayList<File>();
            // Null or empty input leaves the queue empty, so the loop is skipped and an empty path
            // list is passed on.
            if(encryptFiles != null && encryptFiles.size() > 0){
                for (File encryptFile : encryptFiles) {
                    cacheFiles.add(encryptFile);
                }
            } else{
                Log.e(TAG, "encryptFiles == null or encryptFiles size <= 0");
            }
            List<String> fileInfos = new ArrayList<String>();
            // Processes the head of the queue and appends a directory's children at the tail; for
            // example {D containing a, b} checks D, then a, then b.
            while (!cacheFiles.isEmpty()) {
                File currentFile = cacheFiles.get(0);
                if (currentFile.isDirectory()) {
                    File[] childFiles = currentFile.listFiles();
                    for (File childFile : childFiles) {
                        cacheFiles.add(childFile);
                    }
                }

                String currentFileDbInfo = currentFile.getAbsolutePath();
                Log.d(TAG, "current file info: " + currentFileDbInfo);
                boolean isFavorite = mFavoriteDatabaseHelper.isFavorite(currentFileDbInfo);
                if (isFavorite) {
                    fileInfos.add(currentFileDbInfo);
                }
                cacheFiles.remove(0);
            }
            // All matched paths are deleted in one call after the walk; any exception is logged
            // and the list reload still follows in the caller.
            mFavoriteDatabaseHelper.deleteByFilePaths(fileInfos, true);
            mFavoriteDatabaseHelper.close();
        } catch (Exception e) {
            Log.e(TAG, "updateFavorite exception.", e);
        }
    }
}
