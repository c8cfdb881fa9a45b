/*
 * Gates entry into FileExplorerActivity behind runtime permissions and, on the first pass in a
 * process, a splash ad. onCreate sets up the window and splash layout, stores the splash
 * container, starts permission handling and requests the file-manager config. requestPermissions
 * either asks the system, with the answer arriving in onRequestPermissionsResult, or continues
 * straight to enterLocalOrOnlineVersion. That method shows the splash through the base class or
 * calls enterOnlineVersion, which starts FileExplorerActivity and finishes this one. The static
 * sColdLaunch flag is shared by every instance in the process and cleared after the first
 * decision.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoCheckBox;
import amigoui.widget.AmigoTextView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.quatalio.app.android.timelyInfo.network.FileManagerConfigWrapper;
import com.quatalio.app.android.timelyInfo.splash.AbsSplashAdActivity;
import com.quatalio.app.android.timelyInfo.utils.NetworkUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

public class FileExplorerTabActivity extends AbsSplashAdActivity {


    /**
     * Assigned in onCreate before requestPermissions runs, because the splash branch can be
     * reached synchronously from there and getSplashContainer returns this field.
     */
    private FrameLayout mSplashContainer;
    private final static String TAG = "amigo_FileExplorer";
    /**
     * Only results carrying this code are handled; isRequestPermissionsResult drops any other
     * code.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * Static, so it outlives this activity for the life of the process; once
     * enterLocalOrOnlineVersion has run, later launches in the same process go straight to
     * enterOnlineVersion.
     */
    private static boolean sColdLaunch = true;


    private void enterLocalOrOnlineVersion(){
        // Statistics is initialised before either branch, so both the splash path and the direct
        // path have it ready.
        Statistics.init(this);
        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable();
        Log.d(TAG, "enterLocalOrOnlineVersion isNetworkConnected:" + isNetworkConnected);
        // The splash is only shown on a cold launch with network available
        if (isNetworkConnected && sColdLaunch) {
            showSplashView();
        } else {
            enterOnlineVersion();
        }
        // Cleared after either branch, so even a launch without network uses up the splash chance.
        sColdLaunch = false;
    }

    /**
     * Reads the same key that the prompt dialog's OK button writes; the default of true means a
     * fresh install reports true until the user confirms the dialog once.
     */
    private boolean isNeedShowTrafficWarn() {
        boolean isNeedPrompt = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isNeedPrompt = preferences.getBoolean("isNeedPermissionPrompt", true);
        Log.d(TAG, "isNeedPermissionPrompt: " + isNeedPrompt);
        return isNeedPrompt;
    }

    /**
     * Leads to one of three outcomes: a system permission request, whose answer comes back in
     * onRequestPermissionsResult, or a direct call to enterLocalOrOnlineVersion when the build
     * needs no runtime permissions or nothing is missing.
     */
    private void requestPermissions() {
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                Log.d(TAG, "need required permission.");
                // Asynchronous; nothing after this point runs until onRequestPermissionsResult
                // arrives with this request code.
                RuntimePermissionsManager.requestRequiredPermissions(this,
                        REQUIRED_PERMISSIONS_REQUEST_CODE);
            } else {
                enterLocalOrOnlineVersion();
            }
        } else {
            enterLocalOrOnlineVersion();
        }
    }

    /**
     * The dialog is not cancelable, so only its buttons close it: Cancel finishes the activity,
     * and OK stores the "don't prompt again" flag and then starts requestPermissions.
     */
    private void showPermissionsPromptDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_app, null);
        AmigoCheckBox checkBox = (AmigoCheckBox) (Object) dialogView.findViewById(R.id.dialog_permission_checkbox);
        // On devices where Util reports NFC support, the body text is replaced with
        // dialog_permission_content.
        if (Util.isNFCSupport(this)) {
            AmigoTextView contentTV = (AmigoTextView) dialogView.findViewById(R.id.permission_content);
            contentTV.setText(getResources().getString(
                    R.string.dialog_permission_content));
        }
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 7);
        builder.setTitle(getResources().getString(
                R.string.dialog_permission_title));
        builder.setView(dialogView);

        builder.setNegativeButton(getResources().getString(R.string.dialog_permission_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.setPositiveButton(getResources().getString(R.string.dialog_permission_btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(FileExplorerTabActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isNeedPermissionPrompt", false);
                        // commit writes synchronously, so the flag is stored before the permission
                        // flow starts and possibly leaves this activity.
                        editor.commit();
                        requestPermissions();
                        dialog.dismiss();
                    }
                });
        // Blocks the back key and outside taps, so the user has to choose one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * REORDER_TO_FRONT brings an existing FileExplorerActivity forward instead of stacking a new
     * one, and finish keeps this launcher activity out of the back stack.
     */
    protected void enterOnlineVersion() {
        Log.i(TAG, "enterOnlineVersion()");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(this, FileExplorerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public Intent getSplashCloseIntent(String adUrl) {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.putExtra("splash_eye_view_aid", adUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setStatusBarColor();
        setContentView(R.layout.activity_splash);
        mSplashContainer = (FrameLayout)findViewById(R.id.splashview);
        Log.d(TAG, "1");
        requestPermissions();

        // Runs regardless of the permission outcome, including while the permission request is
        // still pending.
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }
        if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
            Log.d(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            Log.d(TAG, "onRequestPermissionsResult accept");
            enterLocalOrOnlineVersion();
        }
    }

    /**
     * Only acts on API 21 and higher, where the status and navigation bar colour setters exist; it
     * makes both bars transparent so the splash layout can draw behind them.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(10000);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private boolean isRequestPermissionsResult(int requestCode) {
        boolean ret = false;
        if (REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode) {
            ret = true;
        }
        return ret;
    }

}
