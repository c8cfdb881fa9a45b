/*
 * Launch activity that checks runtime permissions, then either shows a splash ad or forwards
 * straight to FileExplorerActivity. onCreate sets up the window and the splash container, starts
 * the permission check and also requests the file manager config without waiting for the check.
 * requestPermissions either asks the system and waits for onRequestPermissionsResult, or goes
 * directly to enterLocalOrOnlineVersion. That method shows the splash only on the first decision
 * in the process and only while the network is available. The splash base class takes its
 * container from getSplashContainer and the intent that closes the splash from
 * getSplashCloseIntent.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.wingman.lwsv.ad.splash.AbsSplashAdActivity;
import com.oppo.wingman.lwsv.ad.utils.NetworkUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.network.FileManagerConfigWrapper;

public class FileExplorerTabActivity extends AbsSplashAdActivity {

    private static final String TAG = "amigo_FileExplorer";

    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;

    /**
     * Static, so it lasts for the whole process rather than one activity instance. It starts true,
     * and enterLocalOrOnlineVersion sets it to false after its first decision, whichever branch it
     * takes.
     */
    private static boolean sColdLaunch = true;

    private FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws if
        // this call comes after it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setStatusBarColor();

        setContentView(R.layout.activity_splash);

        // getSplashContainer returns this field, so it is assigned before requestPermissions,
        // which may lead straight to showing the splash.
        mSplashContainer = (FrameLayout) findViewById(R.id.splashview);

        Log.d(TAG, "1");
        requestPermissions();
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
    }

    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    /**
     * Intent used when the splash closes: it opens FileExplorerActivity, passes the given aid as
     * the "splash_eye_view_aid" extra, and adds FLAG_ACTIVITY_CLEAR_TASK.
     */
    @Override
    public Intent getSplashCloseIntent(String aid) {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.putExtra("splash_eye_view_aid", aid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * On API 21 and later, turns off the translucent status bar, makes the navigation bar
     * translucent, and lets the window draw both system bar backgrounds in a fully transparent
     * color, so content shows behind both bars.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(10000);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(0x00000000);
            getWindow().setNavigationBarColor(0x00000000);
        }
    }

    /**
     * Three outcomes: on a build that needs no runtime permissions, enter at once; if required
     * permissions are missing, request them and continue in onRequestPermissionsResult; if all are
     * held, enter at once.
     */
    private void requestPermissions() {
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) { // system needs runtime permissions
            boolean isNeedRequiredPermissions = RuntimePermissionsManager.hasNeedRequiredPermissions(this);
            if (isNeedRequiredPermissions) {
                Log.d(TAG, "need required permission.");
                RuntimePermissionsManager.requestRequiredPermissions(this, REQUIRED_PERMISSIONS_REQUEST_CODE);
            } else {
                enterLocalOrOnlineVersion();
            }
        } else {
            enterLocalOrOnlineVersion();
        }
    }

    private void enterLocalOrOnlineVersion() {
        Statistics.init(this);
        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable();
        Log.d(TAG,"enterLocalOrOnlineVersion isNetworkConnected:" + isNetworkConnected);

        // Example: a first launch with network shows the splash; a later entry in the same
        // process, or any entry without network, goes straight to FileExplorerActivity.
        if (isNetworkConnected && sColdLaunch) {
            showSplashView();
        }else{
            enterOnlineVersion();
        }

        // Cleared after either branch, so a first launch without network also uses up the one
        // splash chance for this process.
        sColdLaunch = false;
    }

    /**
     * REORDER_TO_FRONT brings an existing FileExplorerActivity forward instead of stacking a new
     * one, and finish removes this launcher from the back stack.
     */
    protected void enterOnlineVersion() {
        Log.i(TAG, "enterOnlineVersion()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(this, FileExplorerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The "isNeedPermissionPrompt" preference defaults to true and becomes false once the positive
     * button of showPermissionsPromptDialog is pressed.
     */
    private boolean isNeedShowTrafficWarn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerTabActivity.this);
        boolean isNeedPermissionPrompt = sp.getBoolean("isNeedPermissionPrompt", true);
        Log.d(TAG, "isNeedPermissionPrompt: " + isNeedPermissionPrompt);
        return isNeedPermissionPrompt;
    }

    /**
     * Non-cancelable prompt. The negative button closes this activity; the positive button stores
     * that the prompt has been seen and runs the permission check again.
     */
    private void showPermissionsPromptDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View permissionView = factory.inflate(R.layout.dialog_permission_app, null);
        AmigoCheckBox confirmPermission = (AmigoCheckBox)permissionView.findViewById(R.id.dialog_permission_checkbox);

        // On devices that support NFC, the dialog body is replaced with the
        // dialog_permission_content string.
        if (Util.isNFCSupport(this)) {
            AmigoTextView permissionContent = (AmigoTextView)permissionView.findViewById(R.id.permission_content);
            permissionContent.setText(getResources().getString(R.string.dialog_permission_content));
        }

        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 7);
        builder.setTitle(getResources().getString(R.string.dialog_permission_title));
        builder.setView(permissionView);

        builder.setNegativeButton(getResources().getString(R.string.dialog_permission_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.dialog_permission_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FileExplorerTabActivity.this);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isNeedPermissionPrompt", false);
                // commit writes the preference synchronously, so it is stored before
                // requestPermissions runs.
                edit.commit();

                requestPermissions();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AmigoAlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return (REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }
        boolean hasDeniedPermission = RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults);
        // A single denied permission sends control to RuntimePermissionsManager.deniedPermissions;
        // the launch continues only when none were denied.
        if (hasDeniedPermission) { //deny
            Log.d(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else { //accept
            Log.d(TAG, "onRequestPermissionsResult accept");
            enterLocalOrOnlineVersion();
        }
    }
}
