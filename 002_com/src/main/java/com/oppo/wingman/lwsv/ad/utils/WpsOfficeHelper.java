/*
 * Opens local documents in one external office app and reports whether that app is installed and
 * whether it handles a MIME type. A single instance, built when the class loads, holds the
 * supported MIME list that the constructor fills. viewFile sends an explicit ACTION_VIEW intent to
 * a fixed package and activity. Its extras choose the read-only or editable mode and the clean-up
 * flags. Failures are only logged, so callers usually check isWpsOfficeInstalled and
 * isWpsOfficeSupport first.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WpsOfficeHelper {

    private static final String TAG = "FileManager_" + WpsOfficeHelper.class.getSimpleName();

    /**
     * Filled once in the constructor and only read after that.
     */
    private List<String> mMimeTypesList;

    private WpsOfficeHelper(){
        initMimeTypesWpsSupport();
    }

    private void initMimeTypesWpsSupport() {
        mMimeTypesList = new ArrayList<>();
        mMimeTypesList.add("text/plain"); // .txt  结尾
        mMimeTypesList.add("application/pdf"); // .pdf  结尾
        mMimeTypesList.add("application/msword"); // .doc  结尾
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document"); // .docx  结尾
        mMimeTypesList.add("application/vnd.ms-excel"); // .xls  结尾
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // .xlsx  结尾
        mMimeTypesList.add("application/vnd.ms-powerpoint"); // .ppt  结尾
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.presentation"); // .pptx  结尾
        mMimeTypesList.add("text/comma-separated-values"); // .csv  结尾
        mMimeTypesList.add("application/vnd.ms-works"); // .wps  结尾
        mMimeTypesList.add("application/vnd.ms-powerpoint"); // .dps  结尾
        mMimeTypesList.add("application/vnd.ms-works-docm"); // .docm  结尾
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow"); // .ppsx  结尾
        mMimeTypesList.add("application/vnd.ms-works-dps"); // .dps  结尾
        mMimeTypesList.add("application/vnd.ms-works-xlsm"); // .xlsm  结尾
        mMimeTypesList.add("application/vnd.ms-works-et"); // .et  结尾
        mMimeTypesList.add("application/vnd.ms-works-pptm"); // .pptm  结尾
    }

    /**
     * The package and activity form an explicit component, so the intent skips the chooser and
     * resolves only if this exact activity exists.
     */
    private static final String PACKAGE_NAME_WPS_OFFICE = "cn.wps.moffice_eng";
    private static final String CLASS_NAME_WPS_OFFICE = "cn.wps.moffice.documentmanager.PreStartActivity2";

    /**
     * Keys and values that the target app reads from the intent extras. openFileWithWpsOffice
     * sends only the open mode, ClearTrace and ClearBuffer.
     */
    private static final String KEY_OPEN_MODE = "OpenMode"; // 以什么模式打开文档，String类型:@OpenMode
    private static final String KEY_SEND_SAVE_BROAD = "SendSaveBroad"; // 编辑文档发生保存操作时，用广播return saved_file_path的方式返回结果，boolean类型，默认false
    private static final String KEY_SEND_CLOSE_BROAD = "SendCloseBroad"; // 返回与用户交互信息的广播，boolean类型，默认false
    private static final String KEY_THIRD_PACKAGE = "ThirdPackage"; // 设置广播的第三方的包名，String类型
    private static final String KEY_CLEAR_BUFFER = "ClearBuffer"; // 打开文档后清空缓存，如：tag等信息，int类型，默认false
    private static final String KEY_CLEAR_TRACE = "ClearTrace"; // 关闭时，清数据，如：最近浏览信息等，int类型，默认false
    private static final String KEY_CLEAR_FILE = "ClearFile"; // 退出时，清理打开的文件，int类型，默认false，注意：已经编辑过的不算
    private static final String KEY_VIEW_PROGRESS = "ViewProgress"; // 播放指定页面，int类型
    private static final String KEY_AUTO_JUMP = "AutoJump"; // 是否自动跳转到播放页面，bool类型，默认false
    private static final String KEY_SAVE_PATH = "SavePath"; // 保存，带上该参数，后台保存，用name接收保存路径 string类型，默认“”
    private static final String KEY_VIEW_SCALE = "ViewScale"; // 打开时指定文档的缩放比例
    private static final String KEY_VIEW_SCROLL_X = "ViewScrollX"; // 打开时定位文档的坐标x方向
    private static final String KEY_VIEW_SCROLL_Y = "ViewScrollY"; // 打开时定位文档的坐标y方向
    private static final String VALUE_OPEN_MODE_NORMAL = "Normal"; // 允许编辑
    private static final String VALUE_OPEN_MODE_READ_ONLY = "ReadOnly"; // 只读


    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final WpsOfficeHelper sInstance = new WpsOfficeHelper();

    public static WpsOfficeHelper getInstance(){
        return sInstance;
    }

    public void viewFile(Context context, String filePath, boolean isPrivacy){
        openFileWithWpsOffice(context, filePath, isPrivacy);
    }

    /**
     * Returns silently if the file is absent. Any exception from building or starting the intent
     * is caught and logged, so the caller gets no signal that opening failed.
     */
    private void openFileWithWpsOffice(Context context, String filePath, boolean isPrivacy) {
        Log.d(TAG, "file to open: " + filePath + ", isPrivacy: " + isPrivacy);

        /** 如果需要第三方应用打开wps，请添加如下权限
        <uses-permission android:name="cn.wps.impress.permission.ACCESS_INTERFACE" />
        <uses-permission android:name="cn.wps.writer.permission.ACCESS_INTERFACE" />
        <uses-permission android:name="cn.wps.moffice.permission.MOFFICE_INTERFACE_SERVICE" />
         **/

        try{
            File file = new File(filePath);
            boolean exists = file.exists();
            Log.d(TAG, "file exists: " + exists);
            if(!exists){
                return;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Private files open read-only and ask the viewer to clear traces on close; other
            // files open editable. ClearBuffer is set in both cases.
            if (isPrivacy) { // 私密文件，只读，关闭时清数据
                bundle.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_READ_ONLY);
                bundle.putBoolean(KEY_CLEAR_TRACE, true);
            } else {
                bundle.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_NORMAL);
            }
            bundle.putBoolean(KEY_CLEAR_BUFFER, true);
            // startActivity from a context that is not an activity throws unless
            // FLAG_ACTIVITY_NEW_TASK is set, and callers may pass an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            intent.putExtras(bundle);
            Log.d(TAG, "start intent: " +  intent.toString());
            context.startActivity(intent);
        } catch(Exception e){
            Log.e(TAG, "open file ex.", e);
        }
    }

    /**
     * Linear scan ignoring case, so "Application/PDF" matches "application/pdf". A null mimeType
     * never matches, because equalsIgnoreCase returns false for null.
     */
    public boolean isWpsOfficeSupport(String mimeType){

        boolean isSupport = false;
        for(String type : mMimeTypesList){
            if(type.equalsIgnoreCase(mimeType)){
                isSupport = true;
                break;
            }
        }

        return isSupport;
    }

    /**
     * Resolves the same explicit component that viewFile targets, with MATCH_DEFAULT_ONLY. Any
     * resolved activity counts as installed.
     */
    public boolean isWpsOfficeInstalled(Context context){
        boolean isSupport = false;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = apps.size();
        Log.d(TAG, "size: " + size);
        if(size > 0){
            isSupport = true;
        }

        return isSupport;
    }

}
