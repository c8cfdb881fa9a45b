/*
 * Opens local documents in the WPS Office viewer by launching its start activity through an
 * explicit component, with a Bundle of viewer options. A single eagerly created instance holds the
 * list of MIME types accepted by isWpsOfficeSupport. Callers can check that list and
 * isWpsOfficeInstalled before calling viewFile, which opens the file only if it exists. Privacy
 * mode opens the document read-only and sets the clear-trace option.
 */
package com.quatalio.app.android.timelyInfo.utils;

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
     * Created eagerly, so the MIME list is built once when the class loads.
     */
    private static final WpsOfficeHelper sInstance = new WpsOfficeHelper();

    private static final String PACKAGE_NAME_WPS_OFFICE = "cn.wps.moffice_eng";

    private static final String CLASS_NAME_WPS_OFFICE =
            "cn.wps.moffice.documentmanager.PreStartActivity2";

    /**
     * Names of Bundle extras for the viewer activity.
     */
    private static final String KEY_OPEN_MODE = "OpenMode";

    private static final String KEY_THIRD_PACKAGE = "ThirdPackage";

    private static final String KEY_CLEAR_FILE = "ClearFile";

    private static final String KEY_SAVE_PATH = "SavePath";

    private static final String KEY_SEND_SAVE_BROAD = "SendSaveBroad";

    private static final String KEY_VIEW_PROGRESS = "ViewProgress";

    private static final String KEY_SEND_CLOSE_BROAD = "SendCloseBroad";

    private static final String KEY_VIEW_SCALE = "ViewScale";

    private static final String KEY_AUTO_JUMP = "AutoJump";

    private static final String KEY_VIEW_SCROLL_X = "ViewScrollX";

    private static final String KEY_VIEW_SCROLL_Y = "ViewScrollY";

    private static final String KEY_CLEAR_BUFFER = "ClearBuffer";

    private static final String KEY_CLEAR_TRACE = "ClearTrace";
    // Start as editing document.
    private static final String VALUE_OPEN_MODE_NORMAL = "Normal";
    // Open the document read-only.
    private static final String VALUE_OPEN_MODE_READ_ONLY = "ReadOnly";
    /**
     * Filled once in the constructor and only read afterwards; matching against it ignores case.
     */
    private List<String> mMimeTypesList = null;

    private WpsOfficeHelper() {
        initMimeTypesWpsSupport();
    }

    public static WpsOfficeHelper getInstance() {
        return sInstance;
    }

    private void initMimeTypesWpsSupport() {
        mMimeTypesList = new ArrayList<String>();
        mMimeTypesList.add("text/plain");
        mMimeTypesList.add("application/pdf");
        mMimeTypesList.add("application/msword");
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mMimeTypesList.add("application/vnd.ms-excel");
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mMimeTypesList.add("application/vnd.ms-powerpoint");
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mMimeTypesList.add("text/comma-separated-values");
        mMimeTypesList.add("application/vnd.ms-works");
        mMimeTypesList.add("application/vnd.ms-powerpoint");
        mMimeTypesList.add("application/vnd.ms-works-docm");
        mMimeTypesList.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mMimeTypesList.add("application/vnd.ms-works-dps");
        mMimeTypesList.add("application/vnd.ms-works-xlsm");
        mMimeTypesList.add("application/vnd.ms-works-et");
        mMimeTypesList.add("application/vnd.ms-works-pptm");
    }

    /**
     * Does nothing when the file is missing. Any failure while building or starting the intent,
     * such as an ActivityNotFoundException, is logged and swallowed, so the caller gets no signal.
     */
    private void openFileWithWpsOffice(Context context, String filePath, boolean isPrivacy) {
        Log.d(TAG, "file to open: " + filePath + ", isPrivacy: " + isPrivacy);
        try {
            File file = new File(filePath);
            boolean fileExists = file.exists();
            Log.d(TAG, "file exists: " + fileExists);
            if (fileExists) {
                Intent intent = new Intent();
                Bundle addParams = new Bundle();
                // Privacy mode sets read-only plus clear trace and normal mode sets the editable
                // mode; the buffer-clear flag is set in both cases.
                if (isPrivacy) {
                    addParams.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_READ_ONLY);
                    addParams.putBoolean(KEY_CLEAR_TRACE, true);
                } else {
                    addParams.putString(KEY_OPEN_MODE, VALUE_OPEN_MODE_NORMAL);
                }
                addParams.putBoolean(KEY_CLEAR_BUFFER, true);
                // Lets startActivity work when the given context is not an Activity, which would
                // otherwise throw without this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("");
                // Explicit component, so only that package's activity can receive the file.
                intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
                intent.setData(Uri.fromFile(file));
                intent.putExtras(addParams);
                Log.d(TAG, "start intent: " + intent.toString());
                context.startActivity(intent);
            }

        } catch (Exception ex) {
            Log.e(TAG, "open file ex.", ex);
        }
    }

    /**
     * Check whether wps office is installed.
     *
     * @return true if ok, or false.
     */
    public boolean isWpsOfficeInstalled(Context context) {
        // Queries for the same explicit component that openFileWithWpsOffice launches, so true
        // means at least one matching activity resolves.
        Intent intent = new Intent();
        intent.setAction("");
        intent.setClassName(PACKAGE_NAME_WPS_OFFICE, CLASS_NAME_WPS_OFFICE);
        PackageManager packageManager = context.getPackageManager();
        int size = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size();
        Log.d(TAG, "size: " + size);
        return size > 0;
    }

    /**
     * Linear, case-insensitive scan; a null mimeType never matches, because equalsIgnoreCase(null)
     * returns false.
     */
    public boolean isWpsOfficeSupport(String mimeType) {
        boolean isSupport = false;
        for (String supportedType : mMimeTypesList) {
            if (supportedType.equalsIgnoreCase(mimeType)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * Public entry point that passes straight through to openFileWithWpsOffice, so a missing file
     * or launch failure is silent here too.
     */
    public void viewFile(Context context, String filePath, boolean isPrivacy) {
        openFileWithWpsOffice(context, filePath, isPrivacy);
    }

}
