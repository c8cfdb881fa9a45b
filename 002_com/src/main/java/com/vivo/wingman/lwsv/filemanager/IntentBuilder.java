package com.vivo.wingman.lwsv.filemanager;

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

import com.oppo.wingman.lwsv.ad.utils.GalleryParams;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.oppo.wingman.lwsv.ad.utils.UriParseUtil;
import com.oppo.wingman.lwsv.ad.utils.WpsOfficeHelper;

import java.io.File;

public class IntentBuilder {

    private static final String TAG = "FileManager_IntentBuilder";

    /**
     * Exact MIME types sent to the dedicated video path in handleKnownFile; other "video/" types
     * take the generic ACTION_VIEW branch instead.
     */
    private static String[] videoType = {"video/mp4", "video/3gp", "video/x-msvideo", "video/quicktime"};

    public static final String GIONEE_GALLERY_ACTION_VIEW = "com.obtatec.gallery.intent.action.VIEW";
    public static final String GIONEE_GALLERY_ACTION_VIEW_FOR_PRIVATE = "amigo.intent.action.FILEMANAGER_PRIVACY_GALLERY";
    public static final String GALLERY_PACKAGE_NAME = "com.obtatec.gallery";
    public static final String GALLERY_CLASS_NAME_FOR_PRIVACY = "com.obtatec.gallery.app.privatemode.app.PrivacyActivity";
    public static final String VIDEO_PACKAGE_NAME = "com.obtatec.video";
    public static final String VIDEO_CLASS_NAME = "com.obtatec.video.player.MovieActivity";
    public static final String KEY_IS_PRIVATE_VIDEO = "isPrivateVideo";
    public static final String KEY_IS_ENCRYPT_VIDEO = "isEncryptVideo";

    /**
     * Values for the type argument of setIntentAction and isAppFrozen, choosing between the
     * gallery package and the video package.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * The picker that is currently open, or null; it is set before show and cleared by its dismiss
     * listener, so handleUnknownFile opens at most one at a time.
     */
    public static Dialog fileTypeDialog = null;

    public static void viewFile(Context context, String filePath, boolean isPrivacy) {
        viewFile(context, filePath, isPrivacy, null);
    }

    /**
     * The type is derived once here and reused for both the office check and the fallback routing;
     * params only take effect on the image path.
     */
    public static void viewFile(Context context, String filePath, boolean isPrivacy, GalleryParams params) {
        Log.d(TAG, "viewFile, filePath: " + filePath + ", isPrivacy: " + isPrivacy + " params:" + params);
        String type = getMimeType(filePath);
        LogUtil.d(TAG, "type: ", type);

        // Both conditions are required, so a supported type whose helper app is missing falls
        // through to handleOtherFile and can still open elsewhere.
        if (WpsOfficeHelper.getInstance().isWpsOfficeSupport(type)
                && WpsOfficeHelper.getInstance().isWpsOfficeInstalled(context)) {
            Statistics.onEvent(context, "调用WPS");
            handleWpsOfficeSupportFile(context, filePath, isPrivacy);

        } else {
            handleOtherFile(context, filePath, type, isPrivacy, params);
        }
    }



    private static void handleWpsOfficeSupportFile(Context context, String filePath, boolean isPrivacy) {
        WpsOfficeHelper.getInstance().viewFile(context, filePath, isPrivacy);
    }

    private static void handleOtherFile(Context context, String filePath, String type, boolean isPrivacy, GalleryParams params) {
        if (TextUtils.isEmpty(type) || TextUtils.equals(type, "*/*")) {
            handleUnknownFile(context, filePath);

        } else {
            handleKnownFile(context, filePath, type, isPrivacy, params);
        }
    }

    private static void handleUnknownFile(Context context, String filePath) {
        Log.d(TAG, "handleUnknownFile, fileTypeDialog: " + (fileTypeDialog == null ? "null" : (fileTypeDialog.toString() + ", isShowing: " + fileTypeDialog.isShowing())));
        // Returns silently while a picker already exists, so repeated taps do not stack dialogs.
        if (fileTypeDialog != null) {
            return;
        }

        showFileTypeDialog(context, filePath);
    }

    private static void showFileTypeDialog(final Context context, final String filePath) {
        final AmigoAlertDialog.Builder dialogBuilder = new AmigoAlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.dialog_select_type);

        final CharSequence[] menuItemArray = {context.getString(R.string.dialog_type_text), context.getString(R.string.dialog_type_audio), context.getString(R.string.dialog_type_video),
                context.getString(R.string.dialog_type_image)};
        dialogBuilder.setItems(menuItemArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectType = "*/*";
                switch (which) {
                    case 0:
                        selectType = "text/plain";
                        break;
                    case 1:
                        selectType = "audio/*";
                        break;
                    case 2:
                        selectType = "video/*";
                        break;
                    case 3:
                        selectType = "image/*";
                        break;
                }

                Intent intent = new Intent();
                // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TASK clears
                // the target task before the viewer starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), selectType);
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    String msg = context.getResources().getString(R.string.msg_unable_open_file);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e(TAG, "view file " + filePath + " exception.", e);
                    String msg = context.getResources().getString(R.string.msg_open_file_fail);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        });



        Dialog dialog = dialogBuilder.create();
        // Assigned before show so that a call arriving while the dialog is visible already finds
        // it in handleUnknownFile.
        fileTypeDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "showFileTypeDialog, onDismiss.");
                // Clearing here is what lets the next unknown file open a new picker; without it
                // the picker would appear only once per process.
                fileTypeDialog = null;
            }
        });
        dialog.show();
    }

    private static void handleKnownFile(final Context context, final String filePath, final String type, final boolean isPrivacy, final GalleryParams params) {
        Intent intent = new Intent();
        // Stays true on the generic branch, which sets ACTION_VIEW directly and never calls
        // setIntentAction.
        boolean isSet = true;//intent.setAction success or fail
        // Images are matched by the "image/" prefix and are the only case where setIntentAction
        // may attach GalleryParams extras.
        if (isImage(type)) {
            boolean galleryFrozen = isAppFrozen(context, TYPE_PICTURE);
            Log.d(TAG, "isAppFrozen: " + galleryFrozen);
            isSet = setIntentAction(intent, isPrivacy, galleryFrozen, TYPE_PICTURE, params);
            Log.d(TAG, "set intent action: " + isSet);
            // false means the gallery package is disabled while the file is private, so only the
            // toast is shown and nothing is started.
            if (!isSet) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.msg_gallery) + context.getResources().getString(R.string.msg_not_exists) + ", " + context.getResources().getString(R.string.msg_open_after_decrypt));
                return;
            }
        } else if (isVideoSupport(type)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            boolean videoFrozen = isAppFrozen(context, TYPE_VIDEO);
            Log.d(TAG, "isAppFrozen: " + videoFrozen);
            // Video passes null params, so no gallery extras are attached on this path.
            isSet = setIntentAction(intent, isPrivacy, videoFrozen, TYPE_VIDEO, null);
            Log.d(TAG, "set intent action: " + isSet);
            if (!isSet) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.msg_video) + context.getResources().getString(R.string.msg_not_exists) + ", " + context.getResources().getString(R.string.msg_open_after_decrypt));
                return;
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_VIEW);
        }

        if ((APK_MIME_TYPE.equals(type)) && (Build.VERSION.SDK_INT > 23)) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = UriParseUtil.getUriFromFileProvider(filePath);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        }


        // Both exceptions are caught, so a missing handler or a failed start ends in a toast
        // rather than a crash.
        try {
            Log.d(TAG, "startActivity, intent: " + intent.toString());
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            String msg = context.getResources().getString(R.string.msg_unable_open_file);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e(TAG, "view file " + filePath + " exception.", e);
            String msg = context.getResources().getString(R.string.msg_open_file_fail);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        // Events are recorded after the start attempt whether or not it succeeded; because every
        // isVideoSupport type is also a video type, the third event is reached only for other
        // "video/" types such as "video/webm".
        if (isImage(type)) {
            Statistics.onEvent(context, "调用图库");

        } else if (isVideoSupport(type)) {
            Statistics.onEvent(context, "调用金立视频");

        } else if (isVideo(type)) {
            Statistics.onEvent(context, "打开视频");
        }
    }

    public static String getMimeType(String filePath) {
        String type = "*/*";
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex == -1) {
            return type;
        }

        String endName = filePath.substring(dotIndex + 1, filePath.length()).toLowerCase();
        String type2 = MimeUtils.guessMimeTypeFromExtension(endName);
        // "mtz" always maps to this type, overriding whatever the lookup returned.
        if (endName.equals("mtz")) {
            type2 = "application/miui-mtz";
        }
        if (type2 != null) {
            type = type2;
        }
        return type;
    }

    /**
     * Prefix test; a null or empty type returns false, and isVideo and isMusic below follow the
     * same pattern.
     */
    public static boolean isImage(String type) {
        Log.d(TAG, "isImage, type: " + type);
        boolean isImage = false;
        String tempImageValue = "image/";
        if (!TextUtils.isEmpty(type) && type.startsWith(tempImageValue)) {
            isImage = true;
        }

        return isImage;
    }

    public static boolean isVideo(String type) {
        Log.d(TAG, "isVideo, type: " + type);
        boolean isVideo = false;
        String tempVideoValue = "video/";
        if (!TextUtils.isEmpty(type) && type.startsWith(tempVideoValue)) {
            isVideo = true;
        }

        return isVideo;
    }

    public static boolean isMusic(String type) {
        Log.d(TAG, "isVideo, type: " + type);
        boolean isMusic = false;
        String tempMusicValue = "audio/";
        if (!TextUtils.isEmpty(type) && type.startsWith(tempMusicValue)) {
            isMusic = true;
        }

        return isMusic;
    }

    /**
     * Exact, case-sensitive match against videoType; a null type returns false, because equals on
     * a non-null array element accepts null.
     */
    private static boolean isVideoSupport(String type) {
        Log.d(TAG, "isVideoSupport, type: " + type);
        boolean isVideo = false;

        for (String videoStr : videoType) {
            if (videoStr.equals(type)) {
                isVideo = true;
                break;
            }
        }

        return isVideo;
    }

    /**
     * Three outcomes: frozen and private returns false and leaves the intent untouched. Private
     * and enabled uses the custom gallery action for pictures, or an explicit component in the
     * video package for video. Not private uses ACTION_VIEW whatever the frozen state, adding
     * gallery extras for pictures. The last two cases return true.
     */
    private static boolean setIntentAction(Intent intent, boolean isPrivacy, boolean isFrozen, int type, GalleryParams params) {
        if (isFrozen && isPrivacy) {
            return false;

        } else if (!isFrozen && isPrivacy) {
            if (type == TYPE_PICTURE) {
                setGalleryParams(intent, params);
                intent.setAction(GIONEE_GALLERY_ACTION_VIEW);
            } else {
                // The explicit component targets the video package directly, so no action is set
                // on this path.
                intent.setClassName(VIDEO_PACKAGE_NAME, VIDEO_CLASS_NAME);
                intent.putExtra(KEY_IS_PRIVATE_VIDEO, false);
                intent.putExtra(KEY_IS_ENCRYPT_VIDEO, false);
            }

        } else {
            if (type == TYPE_PICTURE) {
                setGalleryParams(intent, params);
            }
            intent.setAction(Intent.ACTION_VIEW);
        }

        return true;
    }

    /**
     * Null params leave the intent unchanged; otherwise the four values are copied into extras
     * under fixed keys.
     */
    public static void setGalleryParams(Intent intent, GalleryParams params) {
        if (null == params) {
            return;
        }
        Log.d(TAG, "params.getmGalleryType():" + params.getmGalleryType() + " params.getmGalleryDirectories():"
                + params.getmGalleryDirectories() + " params.getmGalleryAllMedias():" + params.getmGalleryAllMedias()
                + " params.getmGallerySort():" + params.getmGallerySort());
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_type", params.getmGalleryType());
        bundle.putSerializable("gallery_directories", params.getmGalleryDirectories());
        bundle.putInt("gallery_all_medias", params.getmGalleryAllMedias());
        bundle.putInt("gallery_sort", params.getmGallerySort());
        intent.putExtras(bundle);
    }

    /**
     * getApplicationEnabledSetting throws when the package is not installed; the exception is
     * caught, appState stays -1 and the app counts as not frozen. A type other than the two
     * constants also leaves -1.
     */
    public static boolean isAppFrozen(Context context, int type) {
        int appState = -1;
        try {
            if (type == TYPE_PICTURE) {
                appState = context.getPackageManager().getApplicationEnabledSetting(GALLERY_PACKAGE_NAME);
            } else if (type == TYPE_VIDEO) {
                appState = context.getPackageManager().getApplicationEnabledSetting(VIDEO_PACKAGE_NAME);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        Log.d(TAG, "appEnabledState: " + appState);
        boolean isFrozen = false;
        // Only COMPONENT_ENABLED_STATE_DISABLED counts as frozen; the default, enabled and
        // user-disabled states all return false.
        isFrozen = (appState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ? true : false;

        return isFrozen;
    }
}
