/*
 * Opens a file by choosing a MIME type from its extension and launching a matching activity.
 * viewFile hands types that WpsOfficeHelper supports to that helper when the app is installed. All
 * other files go through handleOtherFile, which sends unknown or wildcard types to a type-picker
 * dialog and known types to handleKnownFile. handleKnownFile builds the intent, asks isAppFrozen
 * and setIntentAction how to target images and supported videos, sets the data URI, starts the
 * activity and records a statistics event. The static fileTypeDialog is shared state: while it is
 * non-null no second picker is created, and its dismiss listener resets it.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtatec.filemanager.utils.GalleryParams;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;
import com.obtatec.filemanager.utils.ToastUtil;
import com.obtatec.filemanager.utils.UriParseUtil;
import com.obtatec.filemanager.utils.WpsOfficeHelper;

import java.io.File;

public class IntentBuilder {

    private final static String TAG = "FileManager_IntentBuilder";
    public static final String GALLERY_PACKAGE_NAME = "com.obtatec.gallery";
    public static final String GALLERY_CLASS_NAME_FOR_PRIVACY = "com.obtatec.gallery.app.privatemode.app.PrivacyActivity";

    public static final String VIDEO_PACKAGE_NAME = "com.obtatec.video";
    public static final String VIDEO_CLASS_NAME = "com.obtatec.video.player.MovieActivity";
    /**
     * Extras put on the explicit player intent for private videos; setIntentAction always sets
     * both to false.
     */
    public static final String KEY_IS_PRIVATE_VIDEO = "isPrivateVideo";
    public static final String KEY_IS_ENCRYPT_VIDEO = "isEncryptVideo";
    public static final String GIONEE_GALLERY_ACTION_VIEW = "com.obtatec.gallery.intent.action.VIEW";
    public static final String GIONEE_GALLERY_ACTION_VIEW_FOR_PRIVATE = "amigo.intent.action.FILEMANAGER_PRIVACY_GALLERY";
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Exact MIME strings that isVideoSupport accepts; other video types still open, but through
     * the generic ACTION_VIEW branch of handleKnownFile.
     */
    private static String[] videoType = {
            "video/mp4", "video/3gp", "video/x-msvideo", "video/quicktime"};
    /**
     * Set when showFileTypeDialog creates the picker and cleared by its dismiss listener;
     * handleUnknownFile checks it so pickers do not stack.
     */
    public static Dialog fileTypeDialog;

    public static String getMimeType(String filePath) {
        int lastDot = filePath.lastIndexOf('.');
        if (lastDot == -1) {
            return "*/*";
        }
        String extension = filePath.substring(lastDot + 1, filePath.length()).toLowerCase();
        String type = MimeUtils.guessMimeTypeFromExtension(extension);
        // add some mime type for miui
        if (extension.equals("mtz")) {
            // The mtz extension always gets this type, overriding whatever MimeUtils returned.
            type = "application/miui-mtz";
        }
        return type != null ? type : "*/*";
    }

    /**
     * Builds and fires the view intent for a file whose MIME type is known. Images and the four
     * supported video types go through setIntentAction, which can abort when a private file's
     * target app is disabled; every other type gets a plain ACTION_VIEW. Statistics are recorded
     * after the start attempt whether it succeeded or threw.
     */
    private static void handleKnownFile(Context context, String filePath, String type,
            boolean isPrivacy, GalleryParams params) {

        Intent i = new Intent();

        // Unlike the video and generic branches, the image branch adds no task flags.
        if (isImage(type)) {

            boolean isAppFrozen = isAppFrozen(context, TYPE_PICTURE);
            Log.d(TAG, "isAppFrozen: " + isAppFrozen);
            boolean setIntentAction = setIntentAction(i, isPrivacy, isAppFrozen, TYPE_PICTURE, params);
            Log.d(TAG, "set intent action: " + setIntentAction);
            // False only for a private file whose gallery is disabled; a toast built from three
            // string resources is shown and the method returns before starting anything or
            // recording statistics.
            if (!setIntentAction) {
                String showMsg = context.getResources().getString(R.string.msg_gallery) +
                                context.getResources().getString(R.string.msg_not_exists) +
                                ", " + context.getResources().getString(R.string.msg_open_after_decrypt);
                ToastUtil.showToast(context,  showMsg);
                return;
            }

        } else if (isVideoSupport(type)) {

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            boolean isAppFrozen = isAppFrozen(context, TYPE_VIDEO);
            Log.d(TAG, "isAppFrozen: " + isAppFrozen);
            // Video passes null params, so player intents never carry gallery extras.
            boolean setIntentAction = setIntentAction(i, isPrivacy, isAppFrozen, TYPE_VIDEO, null);
            Log.d(TAG, "set intent action: " + setIntentAction);
            if (!setIntentAction) {
                String showMsg = context.getResources().getString(R.string.msg_video) +
                                context.getResources().getString(R.string.msg_not_exists) +
                                ", " + context.getResources().getString(R.string.msg_open_after_decrypt);
                ToastUtil.showToast(context,  showMsg);
                return;
            }

        } else {

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.setAction(Intent.ACTION_VIEW);
        }

        if (APK_MIME_TYPE.equals(type) && Build.VERSION.SDK_INT > 23) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(UriParseUtil.getUriFromFileProvider(filePath), type);
        } else {
            i.setDataAndType(Uri.fromFile(new File(filePath)), type);
        }

        try {
            Log.d(TAG, "startActivity, intent: " + i.toString());
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                           context.getResources().getString(R.string.msg_unable_open_file),
                           Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "view file " + filePath + " exception.", e);
            Toast.makeText(context,
                           context.getResources().getString(R.string.msg_open_file_fail),
                           Toast.LENGTH_LONG).show();
        }

        // Checked in the same order as above: images, then the four supported videos, then any
        // other video/ type; other types record no event.
        if (isImage(type)) {
            Statistics.onEvent(context, "调用图库");
        } else if (isVideoSupport(type)) {
            Statistics.onEvent(context, "调用金立视频");
        } else if (isVideo(type)) {
            Statistics.onEvent(context, "打开视频");
        }
    }

    private static void handleOtherFile(Context context, String filePath, String type,
            boolean isPrivacy, GalleryParams params) {

        if (TextUtils.isEmpty(type) || TextUtils.equals(type, "*/*")) {
            handleUnknownFile(context, filePath);
        } else {
            handleKnownFile(context, filePath, type, isPrivacy, params);
        }
    }

    private static void handleUnknownFile(Context context, String filePath) {

        Log.d(TAG, "handleUnknownFile, fileTypeDialog: " +
                                        (fileTypeDialog == null ? "null" : fileTypeDialog.toString() + ", isShowing: " + fileTypeDialog.isShowing()));
        // A picker is already open (the field is cleared only on dismiss), so a repeated request
        // does nothing.
        if (fileTypeDialog != null) {
            return;
        }
        showFileTypeDialog(context, filePath);
    }

    private static void handleWpsOfficeSupportFile(Context context, String filePath,
            boolean isPrivacy) {
        WpsOfficeHelper.getInstance().viewFile(context, filePath, isPrivacy);
    }

    /**
     * Returns true only when the package manager reports COMPONENT_ENABLED_STATE_DISABLED for the
     * gallery or video package. If the lookup throws, as it does for a package that is not
     * installed, or the type is neither TYPE_PICTURE nor TYPE_VIDEO, the state stays -1 and the
     * app counts as not frozen. Other disabled states, such as disabled by the user, also count as
     * not frozen.
     */
    public static boolean isAppFrozen(Context context, int type) {

        boolean isAppFrozen = true;
        int appEnabledState = -1;

        try {
            if (type == TYPE_PICTURE) {
                appEnabledState = context.getPackageManager()
                                  .getApplicationEnabledSetting(GALLERY_PACKAGE_NAME);
            } else if (type == TYPE_VIDEO) {
                appEnabledState = context.getPackageManager()
                                  .getApplicationEnabledSetting(VIDEO_PACKAGE_NAME);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "appEnabledState: " + appEnabledState);

        if (appEnabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            isAppFrozen = false;
        }

        return isAppFrozen;
    }

    public static boolean isImage(String type) {
        Log.d(TAG, "isImage, type: " + type);
        // Null or empty types are never images; otherwise only the "image/" prefix is tested.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return type.startsWith("image/");
    }

    public static boolean isMusic(String type) {
        Log.d(TAG, "isVideo, type: " + type);
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return type.startsWith("audio/");
    }

    public static boolean isVideo(String type) {
        Log.d(TAG, "isVideo, type: " + type);
        // Same prefix test as isImage, for "video/"; any video subtype passes, unlike
        // isVideoSupport.
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return type.startsWith("video/");
    }

    private static boolean isVideoSupport(String type) {

        Log.d(TAG, "isVideoSupport, type: " + type);

        boolean isVideoSupport = false;
        int length = videoType.length;
        for (int i = 0; i < length; i++) {
            if (videoType[i].equals(type)) {
                isVideoSupport = true;
                break;
            }
        }

        return isVideoSupport;
    }

    /**
     * Copies the four gallery settings from params into extras under fixed keys; with null params
     * the intent is left unchanged.
     */
    public static void setGalleryParams(Intent intent, GalleryParams params) {
        if(null == params){
            return;
        }
        Log.d(TAG, "params.getmGalleryType():"+params.getmGalleryType()+
            " params.getmGalleryDirectories():" + params.getmGalleryDirectories()+
            " params.getmGalleryAllMedias():"+params.getmGalleryAllMedias()+
            " params.getmGallerySort():"+params.getmGallerySort());
        Bundle extendForGallery = new Bundle();
        extendForGallery.putInt("gallery_type", params.getmGalleryType());
        extendForGallery.putSerializable("gallery_directories",params.getmGalleryDirectories());
        extendForGallery.putInt("gallery_all_medias", params.getmGalleryAllMedias());
        extendForGallery.putInt("gallery_sort", params.getmGallerySort()); 
        intent.putExtras(extendForGallery);
    
    }

    /**
     * Returns false only for a private file whose app is disabled. A private file with the app
     * enabled gets the gallery action for images, or the explicit player class for video, with
     * both video flags set to false. Every other case gets ACTION_VIEW.
     */
    private static boolean setIntentAction(Intent i, boolean isPrivacy, boolean isAppFrozen, int ftype, GalleryParams params) {

        if (isAppFrozen && isPrivacy) {
            return false;
        }

        if (!isAppFrozen && isPrivacy) {
            if (ftype == TYPE_PICTURE) {
                setGalleryParams(i, params);
                i.setAction(GIONEE_GALLERY_ACTION_VIEW);
            } else {
                // An explicit component stands in for an action here, so the intent goes straight
                // to the player class with no action set.
                i.setClassName(VIDEO_PACKAGE_NAME, VIDEO_CLASS_NAME);
                i.putExtra(KEY_IS_PRIVATE_VIDEO, false);
                i.putExtra(KEY_IS_ENCRYPT_VIDEO, false);
            }

        } else {
            // Non-private images still carry the gallery params as extras on the generic
            // ACTION_VIEW intent.
            if (ftype == TYPE_PICTURE) {
                setGalleryParams(i, params);
            }
            i.setAction(Intent.ACTION_VIEW);

        }
        return true;
    }

    /**
     * Offers four generic types; the chosen index maps to a wildcard MIME type and the file is
     * opened with ACTION_VIEW, with the same error toasts as handleKnownFile. The dialog is stored
     * in fileTypeDialog before show() so handleUnknownFile can see it.
     */
    private static void showFileTypeDialog(final Context context, final String filePath) {

        final AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_select_type);

        String[] typeList = new String[4];
        typeList[0] = context.getString(R.string.dialog_type_text);
        typeList[1] = context.getString(R.string.dialog_type_audio);
        typeList[2] = context.getString(R.string.dialog_type_video);
        typeList[3] = context.getString(R.string.dialog_type_image);

        builder.setItems(typeList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String type = "*/*";

                switch (which) {

                case 0:
                    type = "text/plain";
                    break;

                case 1:
                    type = "audio/*";
                    break;

                case 2:
                    type = "video/*";
                    break;

                case 3:
                    type = "image/*";
                    break;

                default:
                    break;
                }

                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setAction(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(filePath)), type);

                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                        String message = context.getResources().getString(R.string.msg_unable_open_file);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "view file " + filePath + " exception.", e);
                        String message = context.getResources().getString(R.string.msg_open_file_fail);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        fileTypeDialog = builder.create();
        // Clearing the field on dismiss lets the next unknown file open a new picker; without it
        // handleUnknownFile would keep returning early.
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                Log.d(TAG, "showFileTypeDialog, onDismiss.");
                fileTypeDialog = null;
            }
        });
        fileTypeDialog.show();
    }

    /**
     * Overload with no gallery params, so image intents get no gallery extras.
     */
    public static void viewFile(Context context, String filePath, boolean isPrivacy) {
        viewFile(context, filePath, isPrivacy, null);
    }

    public static void viewFile(Context context, String filePath, boolean isPrivacy, GalleryParams params) {
        
        Log.d(TAG, "viewFile, filePath: " + filePath + ", isPrivacy: " + isPrivacy+" params:"+params);

        String type = getMimeType(filePath);

        LogUtil.d(TAG, "type: ", type);

        // WPS takes the file only when it supports the type and is installed; a WPS type without
        // the app falls through to the generic path. The statistics event is recorded before the
        // handoff.
        if (WpsOfficeHelper.getInstance().isWpsOfficeSupport(type)
                && WpsOfficeHelper.getInstance().isWpsOfficeInstalled(context)) {
            Statistics.onEvent(context, "调用WPS");
            handleWpsOfficeSupportFile(context, filePath, isPrivacy);

        } else {
            handleOtherFile(context, filePath, type, isPrivacy, params);
        }

    }
}
