/*
 * Decides whether a document can go to one external office app and launches that app. A single
 * instance, built when the class loads, fills a MIME-type list in its constructor.
 * isWpsOfficeSupport checks a type against this list, and isWpsOfficeInstalled asks the package
 * manager whether the app's entry activity resolves. viewFile then starts that activity with an
 * explicit component, a file URI and extras that choose read-only or normal mode.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WpsOfficeHelper {
    private static final String TAG = "FileManager_WpsOfficeHelper";

    /**
     * Created when the class loads, so the list is filled before getInstance returns.
     */
    private static final WpsOfficeHelper sInstance = new WpsOfficeHelper();

    private static final String PACKAGE_NAME_WPS_OFFICE = "cn.wps.moffice_eng";
    private static final String CLASS_NAME_WPS_OFFICE = "cn.wps.moffice.documentmanager.PreStartActivity2";

    private static final String KEY_THIRD_PACKAGE = "ThirdPackage";
    private static final String KEY_OPEN_MODE = "OpenMode";
    private static final String KEY_SEND_SAVE_BROAD = "SendSaveBroad";
    private static final String KEY_SEND_CLOSE_BROAD = "SendCloseBroad";
    private static final String KEY_SAVE_PATH = "SavePath";
    private static final String KEY_CLEAR_FILE = "ClearFile";
    private static final String KEY_CLEAR_BUFFER = "ClearBuffer";
    private static final String KEY_CLEAR_TRACE = "ClearTrace";
    // used for scaling the word file.
    private static final String KEY_VIEW_SCALE = "ViewScale";
    // used for scroll x of the word file.
    private static final String KEY_VIEW_SCROLL_X = "ViewScrollX";
    // used for scroll y of the word file.
    private static final String KEY_VIEW_SCROLL_Y = "ViewScrollY";
    private static final String KEY_AUTO_JUMP = "AutoJump";

    private static final String VALUE_OPEN_MODE_READ_ONLY = "ReadOnly";
    private static final String VALUE_OPEN_MODE_NORMAL = "Normal";

    /**
     * Filled once in the constructor and only read after that; "application/vnd.ms-powerpoint"
     * appears twice, which does not change lookups.
     */
    private List<String> mMimeTypesList;

    private WpsOfficeHelper() {
        initMimeTypesWpsSupport();
    }

    public static WpsOfficeHelper getInstance() {
        return sInstance;
    }

    private void initMimeTypesWpsSupport() {
        mMimeTypesList = new ArrayList<String>();
        // .txt
        mMimeTypesList.add("text/plain");
        // .pdf
        mMimeTypesList.add("application/pdf");

        // microsoft office
        // .doc
        mMimeTypesList.add("application/msword");
        // .docx
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        // .xls
        mMimeTypesList.add("application/vnd.ms-excel");
        // .xlsx
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // .ppt
        mMimeTypesList.add("application/vnd.ms-powerpoint");
        // .pptx
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");

        // .csv
        mMimeTypesList.add("text/comma-separated-values");
        // wps
        // .wps
        mMimeTypesList.add("application/vnd.ms-works");
        // .dps
        mMimeTypesList.add("application/vnd.ms-powerpoint");
        // .docm
        mMimeTypesList.add("application/vnd.ms-works-docm");
        // .ppsx
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        // .dps
        mMimeTypesList.add("application/vnd.ms-works-dps");
        // .xlsm
        mMimeTypesList.add("application/vnd.ms-works-xlsm");
        // .et
        mMimeTypesList.add("application/vnd.ms-works-et");
        // .pptm
        mMimeTypesList.add("application/vnd.ms-works-pptm");

    }

    /**
     * Does nothing when the path does not exist; any failure while building or starting the
     * intent, such as ActivityNotFoundException when the app is absent, is caught and logged
     * instead of thrown.
     */
    private void openFileWithWpsOffice(Context context, String file, boolean isPrivateFile) {
        Log.d(TAG, "file to open: " + file + ", isPrivacy: " + isPrivateFile);
        try {
            Intent intent = new Intent();
            File f = new File(file);
            boolean fileExists = f.exists();
            Log.d(TAG, "file exists: " + fileExists);
            if (!fileExists) return;
            Bundle bundle = new Bundle();
            // Private files open read-only and also ask the app to clear its trace; every open
            // asks it to clear its buffer.
            if (isPrivateFile) {
                bundle.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_READ_ONLY);
                bundle.putBoolean(KEY_CLEAR_TRACE, true);
            } else {
                bundle.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_NORMAL);
            }
            bundle.putBoolean(KEY_CLEAR_BUFFER, true);
            // Needed because context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("");
            // The explicit component names the exact activity to start, so no chooser appears.
            intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
            // The data is a plain file URI, not a FileProvider URI.
            intent.setData(Uri.fromFile(f));
            intent.putExtras(bundle);
            Log.d(TAG, "start intent: " + intent.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "open file ex.", e);

        }
    }

    public boolean isWpsOfficeInstalled(Context context) {
        Intent intent = new Intent();
        intent.setAction("");
        intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
        // Uses the same explicit component and empty action as the launch intent; a non-empty
        // result is taken to mean the app is installed.
        int size = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size();
        Log.d(TAG, "size: " + size);
        return (size > 0);
    }

    public boolean isWpsOfficeSupport(String mimeType) {
        boolean wpsSupport = false;
        for (String m : mMimeTypesList) {
            // equalsIgnoreCase lets "Application/PDF" match, and a null mimeType matches nothing,
            // which gives false.
            if (m.equalsIgnoreCase(mimeType)) {
                wpsSupport = true;
                break;
            }
        }
        return wpsSupport;
    }

    /**
     * Does no install or MIME check of its own; those are separate calls.
     */
    public void viewFile(Context context, String file, boolean isPrivateFile) {
        openFileWithWpsOffice(context, file, isPrivateFile);
    }
}
