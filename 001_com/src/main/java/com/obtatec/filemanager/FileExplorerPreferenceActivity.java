/*
 * Shows the settings screen built from the preferences XML, and gives static readers that any code
 * holding a Context can use to get two stored settings. getPrimaryFolder reads the primary folder
 * string, falls back to "/" when it is empty and strips one trailing separator; isReadRoot builds
 * on that result. While the screen is resumed, the activity listens for preference changes and
 * keeps the primary-folder entry's summary showing the stored path. The listener is registered in
 * onResume and removed in onPause, so it only fires while the screen is in front.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obtatec.filemanager.splash.BasePreferenceActivity;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;

public class FileExplorerPreferenceActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "FileManager_FileExplorerPreferenceActivity";

    /**
     * Keys in the default SharedPreferences. PRIMARY_FOLDER is also passed to findPreference, so
     * the preferences XML must have an EditTextPreference with this key, or the cast in onCreate
     * or the later setSummary calls fail.
     */
    private static final String PRIMARY_FOLDER = "pref_key_primary_folder";
    private static final String READ_ROOT = "pref_key_read_root";
    private static final String SHOW_REAL_PATH = "pref_key_show_real_path";

    private static final String SYSTEM_SEPARATOR;

    static {
        SYSTEM_SEPARATOR = File.separator;
    }

    private EditTextPreference mEditTextPreference;

    /**
     * Returns the stored folder with one trailing separator removed, keeping the root as "/". For
     * example, "/sdcard/" gives "/sdcard", "" gives "/", and "/" stays "/".
     */
    public static String getPrimaryFolder(Context context) {
        LogUtil.d(TAG, "getPrimaryFolder.");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String primaryFolder = prefs.getString(PRIMARY_FOLDER,
                context.getString(R.string.default_primary_folder, "/"));
        if (TextUtils.isEmpty(primaryFolder))
            primaryFolder = "/";
        int length = primaryFolder.length();
        // The length > 1 guard keeps a lone "/" intact. Only one character is cut, so "/a//"
        // becomes "/a/".
        if (length > 1 && SYSTEM_SEPARATOR.equals(primaryFolder.substring(length - 1))) {
            primaryFolder = primaryFolder.substring(0, length - 1);
        }
        return primaryFolder;
    }

    /**
     * True when root reading is switched on, or when the primary folder does not start with the SD
     * directory string. The test is a plain string prefix check on the already-trimmed folder.
     */
    public static boolean isReadRoot(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean readRoot = prefs.getBoolean(READ_ROOT, false);
        final String primaryFolder = getPrimaryFolder(context);
        final boolean primaryFolderNotOnSdCard = !primaryFolder.startsWith(Util
                .getSdDirectory());
        return readRoot || primaryFolderNotOnSdCard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate.");

        addPreferencesFromResource(R.xml.preferences);
        // onResume and onSharedPreferenceChanged both use this field, so it must be set here
        // before either of them runs.
        mEditTextPreference = (EditTextPreference) findPreference(PRIMARY_FOLDER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause.");

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume.");

        final SharedPreferences sharedPreferences = getPreferenceScreen()
                .getSharedPreferences();
        // The summary is refreshed on every resume because the listener is unregistered while
        // paused, so a change made in that time would not otherwise show.
        mEditTextPreference.setSummary(getString(R.string.pref_primary_folder_summary,
                sharedPreferences.getString(PRIMARY_FOLDER, "/")));
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        LogUtil.d(TAG, "onSharedPreferenceChanged, key: " + key);

        // Only the primary folder key updates the summary; changes to other keys are only logged.
        if (PRIMARY_FOLDER.equals(key)) {
            mEditTextPreference.setSummary(getString(R.string.pref_primary_folder_summary,
                    sharedPreferences.getString(PRIMARY_FOLDER, "/")));
        }
    }

}
