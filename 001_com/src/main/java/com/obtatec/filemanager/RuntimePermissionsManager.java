/*
 * Handles runtime permission checks for a fixed required set: external storage write and phone
 * state. Callers check with hasNeedRequiredPermissions, request the missing ones with
 * requestRequiredPermissions, then pass the results to hasDeniedPermissions. On denial,
 * deniedPermissions either finishes the activity or, for overseas builds, shows a non-cancelable
 * dialog that offers the app's settings page.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obtatec.filemanager.oversea.OverSeaHelper;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsManager {

    private static final String TAG = "FileManager_RuntimePermissionsManager";
    
    /**
     * Filled once in the static block; both the check loop and the request loop walk it in this
     * order.
     */
    private final static List<String> REQUIRED_PERMISSIONS = new ArrayList<String>();
    
    static {
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }
    
    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so every check returns true there.
        return Build.VERSION.SDK_INT < 23 || context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    
    public static void deniedPermissions(final Activity activity) {
        if (OverSeaHelper.isOverSeaProduct()) {
            popSetPermissionDialog(activity);
        } else {
            activity.finish();
        }
    }
    
    /**
     * Returns only the required permissions not yet granted, in list order; the list is empty when
     * all are held.
     */
    private static List<String> getNoGrantedPermissions(Activity activity) {
        List<String> neededRequestPermissions = new ArrayList<String>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                neededRequestPermissions.add(permission);
            }
        }
        return neededRequestPermissions;
    }
    
    public static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
        // Stops at the first result that is not granted and logs the matching name, so permissions
        // must be parallel to grantResults and at least as long. An empty result array counts as
        // no denial.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "hasDeniedPermissions permission:" + permissions[i] + ", grantResult:"
                        + grantResults[i]);
                return true;
            }
        }
        return false;
    }
    
    public static boolean hasNeedRequiredPermissions(Activity activity) {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the same API 23 threshold as checkPermission, written with the version constant.
     */
    public static boolean isBuildSysNeedRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    private static void popSetPermissionDialog(final Activity activity) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(R.string.set_permission_title);
        builder.setMessage(R.string.set_permission_content);
        builder.setPositiveButton(R.string.set_permission_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        // The activity finishes right after launching settings, so both dialog
                        // buttons end it.
                        activity.finish();
                    }
                });
        builder.setNegativeButton(R.string.dialog_permission_btn_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        // Not cancelable, so the dialog can only close through one of its two buttons, and both
        // finish the activity.
        builder.setCancelable(false);
        builder.create().show();

    }
    
    private static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        // Converts the list to the array form the platform call takes; the request code comes back
        // with the results in the activity's callback.
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        List<String> permissions = getNoGrantedPermissions(activity);
        // Nothing is requested when every required permission is held, so the activity gets no
        // result callback in that case.
        if (permissions.isEmpty()) {
            return;
        }
        requestPermissions(activity, permissions, requestCode);
    }
}
