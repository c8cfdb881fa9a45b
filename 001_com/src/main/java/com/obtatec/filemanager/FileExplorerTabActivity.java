/*
 * Launch activity that shows a splash screen, gets the runtime permissions and then hands off to
 * FileExplorerActivity. onCreate makes the status and navigation bars transparent, sets the
 * layout, keeps the splash container for the base class, starts requestPermissions and asks
 * FileManagerConfigWrapper for its config. requestPermissions either asks the system for the
 * required permissions, with the answer arriving in onRequestPermissionsResult, or goes straight
 * on to enterLocalOrOnlineVersion. That method shows the splash only on the first launch in the
 * process and only when the network is available; otherwise it opens the main activity and
 * finishes. The static sColdLaunch flag is shared by every instance in the process.
 */
package com.obtatec.filemanager;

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

import com.obtatec.filemanager.network.FileManagerConfigWrapper;
import com.obtatec.filemanager.splash.AbsSplashAdActivity;
import com.obtatec.filemanager.utils.NetworkUtil;
import com.obtatec.filemanager.utils.Statistics;

public class FileExplorerTabActivity extends AbsSplashAdActivity {

    private final static String TAG = "amigo_FileExplorer";
    /**
     * Passed with the permission request; onRequestPermissionsResult ignores results that carry
     * any other code.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * Static, so it lasts as long as the process: after the first call to
     * enterLocalOrOnlineVersion it stays false, and later launches in the same process skip the
     * splash.
     */
    private static boolean sColdLaunch = true;

    /**
     * Set in onCreate from R.id.splashview after setContentView, and returned to the base class
     * through getSplashContainer.
     */
    private FrameLayout mSplashContainer;

    /**
     * Overrides the base splash activity's hook for where to go once the splash closes. It opens
     * FileExplorerActivity and passes the given aid under the "splash_eye_view_aid" extra.
     */
    @Override
    public Intent getSplashCloseIntent(String aid) {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        intent.putExtra("splash_eye_view_aid", aid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    /**
     * There are two outcomes. With no network, or on any launch after the first in this process,
     * the main activity opens at once. Only a first launch with the network up calls
     * showSplashView. Statistics.init runs on every call, and sColdLaunch is cleared after either
     * branch.
     */
    private void enterLocalOrOnlineVersion() {
        Statistics.init(this);
        boolean isNetworkConnect = NetworkUtil.isNetworkAvailable();
        Log.d(TAG, "enterLocalOrOnlineVersion isNetworkConnected:" + isNetworkConnect);

        if (!isNetworkConnect || !sColdLaunch) {
            enterOnlineVersion();
        } else {
            showSplashView();
        }
        sColdLaunch = false;
    }

    /**
     * Reads the "isNeedPermissionPrompt" flag, which is true until the prompt dialog's positive
     * button stores false.
     */
    private boolean isNeedShowTrafficWarn() {
        boolean isNeedShowTrafficWarn = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("isNeedPermissionPrompt", true);
        Log.d(TAG, "isNeedPermissionPrompt: " + isNeedShowTrafficWarn);
        return isNeedShowTrafficWarn;
    }

    /**
     * On builds that need runtime permissions and still lack some, the system dialog is shown and
     * the flow continues in onRequestPermissionsResult. In every other case it goes straight on to
     * enterLocalOrOnlineVersion.
     */
    private void requestPermissions() {
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                Log.d(TAG, "need required permission.");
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
     * Modal prompt that cannot be cancelled, so the user must pick a button: cancel finishes the
     * activity, and OK stores the flag as false and then starts requestPermissions.
     */
    private void showPermissionsPromptDialog() {
        View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_permission_app,
                null);
        AmigoCheckBox checkBox = (AmigoCheckBox) messageView
                .findViewById(R.id.dialog_permission_checkbox);
        // When Util.isNFCSupport reports support, the layout's default content text is replaced
        // with R.string.dialog_permission_content.
        if (Util.isNFCSupport(this)) {
            AmigoTextView textView = (AmigoTextView) messageView
                    .findViewById(R.id.permission_content);
            textView.setText(getResources().getString(R.string.dialog_permission_content));
        }
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 7);
        builder.setTitle(getResources().getString(R.string.dialog_permission_title));
        builder.setView(messageView);
        builder.setNegativeButton(
                getResources().getString(R.string.dialog_permission_btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.setPositiveButton(
                getResources().getString(R.string.dialog_permission_btn_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(FileExplorerTabActivity.this)
                                .edit();
                        editor.putBoolean("isNeedPermissionPrompt", false);
                        // commit writes synchronously, so the flag is stored before
                        // requestPermissions may finish the activity.
                        editor.commit();
                        requestPermissions();
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing FileExplorerActivity in the task to the
     * front instead of stacking a new one. finish() then removes this launch activity from the
     * back stack.
     */
    protected void enterOnlineVersion() {
        Log.i(TAG, "enterOnlineVersion()");
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.setClass(this, FileExplorerActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setStatusBarColor();
        setContentView(R.layout.activity_splash);

        mSplashContainer = (FrameLayout) findViewById(R.id.splashview);
        Log.d(TAG, "1");
        // The content view and splash container are set up first because requestPermissions may
        // show the splash at once. The config request is still sent even if this activity has
        // already finished.
        requestPermissions();
        FileManagerConfigWrapper.getInstance().requestFMConfig(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isRequestPermissionsResult(requestCode)) {
            return;
        }
        // Any denied permission goes to deniedPermissions; the app goes on only when every
        // requested permission was granted.
        if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
            Log.d(TAG, "onRequestPermissionsResult deny");
            RuntimePermissionsManager.deniedPermissions(this);
        } else {
            Log.d(TAG, "onRequestPermissionsResult accept");
            enterLocalOrOnlineVersion();
        }
    }

    /**
     * Runs only on API 21 and above; on older builds the window keeps its default bars.
     */
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 内容延伸到透明的状态栏和导航栏下，并使用深色图标
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    private boolean isRequestPermissionsResult(int requestCode) {
        return REQUIRED_PERMISSIONS_REQUEST_CODE == requestCode;
    }

}
