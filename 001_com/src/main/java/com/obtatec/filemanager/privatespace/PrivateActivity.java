/*
 * Runs the private-space screen. onCreate builds the main view, starts an async chmod command
 * whose observers are the view pager's fragments, and registers home-key and call-state listeners.
 * Leaving by back, home, long-press home or power switches SecretManager's secret mode off; home
 * and power also finish the activity. A ringing or active call cancels encryption in the current
 * fragment, and a file-picker result hands its selected list to that fragment's doEncrypt.
 * onDestroy undoes each registration and clears temporary encrypted files, so it relies on every
 * init step in onCreate having run.
 */
package com.obtatec.filemanager.privatespace;

import amigoui.app.AmigoActivity;
import amigoui.changecolors.ChameleonColorManager;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.RuntimePermissionsManager;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.utils.HomeWatcher;
import com.obtatec.filemanager.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class PrivateActivity extends AmigoActivity implements HomeWatcher.OnHomePressedListener {

    private static final String TAG = "FileManager_PrivateActivity";
    private PrivateMainView mPrivateMainView;
    private PrivateExecuteCommandAsyncTask mCommandAsyncTask;
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    private TelephonyManager mTelephonyManager;

    private static final String ENCRYPTION_APPS = "encryptspace_apps";// 私密空间存放的文件为app
    private static final String ENCRYPTION_SHOW_NOTIFY_ICON = "encrypt_show_icon";// 是否在状态栏显示私密空间入口
    private HomeWatcher mHomeWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate.");
        // Turn off the color variation feature
        if (ReflectionUtils.isMethodExist(
                "amigoui.changecolors.ChameleonColorManager", "registerNoChangeColor")) {
            ChameleonColorManager.getInstance().registerNoChangeColor(this);
        }
        super.onCreate(savedInstanceState);

        // The permission request does not block. onCreate goes on to build the view either way,
        // and the answer arrives later in onRequestPermissionsResult under code 1001.
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()
                && RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
            Log.i(TAG, "need required permission.");
            RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
        }
        setTheme(R.style.GnPrivateTabStyle);
        // Order matters: initView must come first because initPermission reads
        // mPrivateMainView.getAllChildsOfViewPager() to register the task's observers.
        initView();
        initPermission();
        initHomeWatcher();
        initPhoneStateListener();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy.");
        if (ReflectionUtils.isMethodExist(
                "amigoui.changecolors.ChameleonColorManager", "unregisterNoChangeColor")) {
            ChameleonColorManager.getInstance().unregisterNoChangeColor(this);
        }
        // These fields are set only by the init steps in onCreate, and each teardown below pairs
        // with one of them.
        mHomeWatcher.stopWatch();
        // Observers are detached before cancel(true), which interrupts the task's thread if it is
        // still running.
        mCommandAsyncTask.removeObservers();
        mCommandAsyncTask.cancel(true);

        // LISTEN_NONE drops the call-state registration made in initPhoneStateListener.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        // 退出时清空加密临时文件.
        clearSecretTmpDir();

        // Closes any picker this activity started with REQUEST_CODE_FILE_SELECTED that is still
        // open.
        finishActivity(SecretManager.REQUEST_CODE_FILE_SELECTED);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: "
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SecretManager.REQUEST_CODE_FILE_SELECTED) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // data.getExtras() is dereferenced directly, so a successful picker result
                    // must carry extras with a serializable "dataList".
                    ArrayList list = (ArrayList) data
                            .getExtras().getSerializable("dataList");
                    mPrivateMainView.getCurFragment().doEncrypt(list);
                } else {
                    Log.e(TAG, "data == null");
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "operation canceled.");
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "result is ok.");
            } else {
                Log.d(TAG, "result is not ok.");
            }
        }
    }


    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed.");
        // onBack returns false when the fragment did not consume the press. Only then does the
        // activity go back and turn secret mode off.
        if (!mPrivateMainView.getCurFragment().onBack()) {
            Log.d(TAG, "execute super onBackPressed.");
            super.onBackPressed();
            restoreInitialState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu.");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_private, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu.");

        // Menu preparation goes to every fragment in the pager, not just the visible one, so each
        // can adjust its own items.
        Iterator<Fragment> iterator = mPrivateMainView.getAllChildsOfViewPager().iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            fragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected." + item.getTitle());
        return super.onOptionsItemSelected(item);
    }

    public void refreshUI() {
        Iterator<Fragment> iterator = mPrivateMainView.getAllChildsOfViewPager().iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            // Fragments that are not PrivateFragment are skipped.
            if (fragment instanceof PrivateFragment) {
                ((PrivateFragment) fragment).refreshUI();
            }
        }
    }

    public PrivateFragment getCurFragment() {
        return mPrivateMainView.getCurFragment();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {

        if (REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode) {
            // Only the required-permissions request is handled here; any denial is passed to
            // RuntimePermissionsManager.deniedPermissions, and other request codes are ignored.
            if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                Log.i(TAG, "onRequestPermissionsResult deny");
                RuntimePermissionsManager.deniedPermissions(this);
            } else {
                Log.i(TAG, "onRequestPermissionsResult accept");
            }
        }
    }

    private void initView() {
        mPrivateMainView = new PrivateMainView(this);
    }

    private void initPermission() {
        setSecretModeStateAndChangeAllFileAuthority(true);
    }

    /**
     * Passes the flag to SecretManager, which sets the mode and the secret directory's access
     * rights together.
     */
    private void setSecretModeState(final boolean secretModeState) {
        // 设置进入或退出私密空间时，更改相应目录的属性。
        SecretManager.getInstance().setSecretModeAndChangeSecretDirAuthority(secretModeState);

    }

    private void setSecretModeStateAndChangeAllFileAuthority(final boolean secretModeState) {
        // An AsyncTask runs only once, so each call creates a new one. The field keeps the latest
        // instance, which onDestroy cancels.
        mCommandAsyncTask = new PrivateExecuteCommandAsyncTask();
        mCommandAsyncTask.addObservers(mPrivateMainView.getAllChildsOfViewPager());
        // 更改目录及目录下的子文件的权限。
        mCommandAsyncTask.execute(SecretManager.COMMAND_CHMOD_ALL_755);
    }

    public void restoreInitialState() {
        // false means leaving the private space.
        setSecretModeState(false);
    }

    // 清空加密临时文件.
    private void clearSecretTmpDir() {
        Log.d(TAG, "clearSecretTmpDir." + mPrivateMainView.getCurFragment());
        // Only the current fragment's temporary directory is cleared.
        mPrivateMainView.getCurFragment().clearSecretTmpDir();
    }

    private void finishMainActivityIfNeed() {
        // Sends the broadcast to any receiver registered for this action; no condition is checked
        // first.
        Intent intent = new Intent("com.obtatec.filemanager.intent.action.FINISH_SELF");
        sendBroadcast(intent);
    }

    private void initHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(this);
        // Watching continues until onDestroy calls stopWatch.
        mHomeWatcher.startWatch();
    }

    private void initPhoneStateListener() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes from now on arrive in mPhoneStateListener.onCallStateChanged.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            Log.d(TAG, "onCallStateChanged:" + state);
            // Example: IDLE (0) does nothing, while RINGING, OFFHOOK and any unknown value all
            // fall through to cancelEncrypt.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 0
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                default:
                    // 如果来电话了，终止加密操作。
                    mPrivateMainView.getCurFragment().cancelEncrypt();
                    break;
            }
        }

    };

    /**
     * Long-press home, home and power all take the same route through exitPrivate.
     */
    public void onHomeLongPressed() {
        Log.d(TAG, "onHomeLongPressed.");
        exitPrivate();
    }

    public void onHomePressed() {
        Log.d(TAG, "onHomePressed.");
        exitPrivate();
    }

    public void onPowerPressed() {
        Log.d(TAG, "onPowerPressed.");
        exitPrivate();
    }

    private void exitPrivate() {
        // The reset must happen here because onDestroy never calls restoreInitialState.
        restoreInitialState();
        finish();
    }

    // 定义一个加密应用的入口
    private void callPrivateSpace() {
        try {
            Intent i = new Intent("com.obtatec.encryptspace.enter");
            // The class is looked up by name at runtime. Any failure, such as a missing class or
            // method, an invocation error or a bad cast, is caught below and logged, and nothing
            // is launched.
            Class<?> clazz = ReflectionUtils
                    .getClass("android.provider.Encryptions$Secure");
            Method method = ReflectionUtils.getMethod(clazz, "getToken",
                    new Class[]{ContentResolver.class});

            // getToken is invoked as a static method, so Java ignores the receiver argument and
            // the ContentResolver is its only real input.
            String token = (String) method.invoke(clazz, getContentResolver());
            Log.d(TAG, "callPrivateSpace.token obtained.");
            i.putExtra("extra_encrypt_token", token);
            i.putExtra("enter_path", SecretManager.ENCTYPT_MODULE_CALL);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(i, SecretManager.REQUEST_CODE_ENTER_ENCRYPTSPACE);
        } catch (Exception e) {
            Log.e(TAG, "callPrivateSpace ex.", e);
        }
    }
}
