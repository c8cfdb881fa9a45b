/*
 * Static helpers for the runtime-permission flow around two required permissions, external storage
 * write and phone state. hasNeedRequiredPermissions reports whether any is still missing,
 * requestRequiredPermissions asks only for the missing ones, hasDeniedPermissions inspects the
 * arrays returned for that request, and deniedPermissions either finishes the activity at once or,
 * on an overseas product, shows a dialog that sends the user to the app's settings page. Below API
 * 23 checkPermission treats every permission as granted.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.app.AmigoAlertDialog;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.R;
import com.quatalio.app.android.timelyInfo.oversea.OverSeaHelper;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsManager {

    /**
     * The order of adding here is the order of the array passed to the permission request.
     */
    private static final List<String> REQUIRED_PERMISSIONS = new ArrayList<String>();

    static {
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }

    private static final String TAG = "FileManager_RuntimePermissionsManager";

    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so the short circuit returns true
        // without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void deniedPermissions(Activity activity) {
        // 特定版本，弹出引导提示框，然后finish()
        if (OverSeaHelper.isOverSeaProduct()) {
            popSetPermissionDialog(activity);
        } else {
            activity.finish();
        }
    }

    /**
     * Keeps the order of REQUIRED_PERMISSIONS; the list is empty when both are granted.
     */
    private static List<String> getNoGrantedPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    public static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
        // Returns true at the first entry that is not granted; empty arrays give false.
        // permissions[i] assumes both arrays have the same length.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "hasDeniedPermissions permission:" + permissions[i] +
                        ", grantResult:" + grantResults[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as getNoGrantedPermissions, but stops at the first missing permission instead of
     * collecting them.
     */
    public static boolean hasNeedRequiredPermissions(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBuildSysNeedRequiredPermissions() {
        // Runtime permissions exist from API 23 on, so only then do callers need to request them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void popSetPermissionDialog(final Activity activity) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(R.string.set_permission_title);
        builder.setMessage(R.string.set_permission_content);
        builder.setPositiveButton(R.string.set_permission_button, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                //启动Activity让用户授权
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The settings page opens on this package's details screen; the activity is
                // finished right after so it does not go on without the permissions.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.dialog_permission_btn_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // Back and outside taps cannot dismiss the dialog, so the user must go through one of the
        // two buttons, and both finish the activity.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Activity.requestPermissions exists only from API 23; the annotation only silences the lint
     * check for older levels.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        List<String> permissions = getNoGrantedPermissions(activity);
        // Nothing is requested when all are granted, so no permission result callback follows in
        // that case.
        if (permissions.isEmpty()) {
            return;
        }
        requestPermissions(activity, permissions, requestCode);
    }
}
