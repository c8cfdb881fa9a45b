/*
 * Keeps the file manager's flags for its hidden-file mode in one instance that is created when the
 * class loads, and answers questions about the platform through reflection and package queries.
 * Callers read and set the mode, action-mode, verify and encrypt/decrypt flags with plain
 * accessors. These flags live only in memory for the life of the process. Each reflective settings
 * lookup logs any failure and returns 0 or false instead of throwing. Switching the mode through
 * setSecretModeAndChangeSecretDirAuthority can also queue a shell chmod on the secret directory on
 * a background thread.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.utils.CommandOperations;
import com.quatalio.app.android.timelyInfo.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 管理私密空间相关Intent Action的单例类
 */
public class SecretManager {
    public static final String ACTION_CONFIRM_PASSWORD = "gionee.intent.action.CONFIRM_PASSWORD";
    public static final String ACTION_REFRESH_SECRET = "com.quatalio.app.android.timelyInfo.filemanager.intent.action.REFRESH_SECRET";
    public static final String ACTION_FINISH_SELF = "com.quatalio.app.android.timelyInfo.filemanager.intent.action.FINISH_SELF";
    public static final String ACTION_SECRET = "com.quatalio.app.android.timelyInfo.filemanager.intent.action.SECRET";
    public static final String ACTION_SETTINGS_PRIVATE_SPACE = "gionee.intent.action.PRIVATE_SPACE";
    public static final String ACTION_SECRET_FROM_OUTSIDE = "gionee.intent.action.FILE_MANAGER_SECRET";
    public static final String ACTION_ENCRYPTSPACE = "com.obtatec.encryptspace.enter";

    public static final String ACTION_ENCRYPT_ENCRYPTION = "com.obtatec.encryptspace.encryption";
    public static final String EXTRA_ENTER_PATH = "enter_path";
    public static final String EXTRA_ENCRYPTION_RESULT = "encrypt_result";

    public static final String HAS_SHOW_GUIDE = "has_show_guide";
    public static final String HAS_SHOW_GUIDE_ON_SCALE = "has_show_guide_ON_SCALE";
    public static final String HAS_CLOSE_GUIDE = "has_close_guide";
    public static final String HAS_ENCRYPT = "has_encrypt";

    public static final String EXTRA_KEY_CONFIRM_RESULT = "confirm_result";
    //Verify password result
    public static final int CONFIRM_PASSWORD_FAIL = -1;
    public static final int CONFIRM_PASSWORD_SUCCESS = 0;
    public static final int CONFIRM_PASSWORD_CANCEL = 1;

    //Verify password request code
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE = 1001;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET = 1002;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_BACK_TO_SECRET = 1003;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_VERIFY = 1004;
    public static final int REQUEST_CODE_FILE_SELECTED = 1005;
    public static final int REQUEST_CODE_ENTER_ENCRYPTSPACE = 1006;

    public static final int SET_SUCCESS_RESULT = 501;
    public static final int ENCRYPT_SRCCESS_RESULT = 502;

    public static final String SECRET_SHARED_PREFERENCES = "file_explorer_secret";

    public static final String EXTRA_TOKEN = "extra_encrypt_token";

    public static final int ENCTYPT_MODULE_CALL = 1004;

    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_CANCEL = 1;

    /**
     * Milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long TIME_LIMIT = 300000;//5 minute

    public static final String PKG_NAME_SETTINGS = "com.android.settings";
    /**
     * Resolved once at class load by appending a fixed relative path to
     * Environment.getDataDirectory(). The shell commands below embed this absolute path, so
     * changing it changes all of them.
     */
    public static final String SECRET_DIR = new StringBuilder()
            .append(Environment.getDataDirectory().getAbsolutePath())
            .append("/misc/gionee/secret")
            .toString();
    /**
     * Each command is one shell line with the path appended after a space and no quoting, so the
     * path must stay free of spaces.
     */
    public static final String COMMAND_MKDIR = new StringBuilder().append("mkdir ").append(SECRET_DIR).toString();
    /**
     * Mode 000 removes all access and 777 grants all; setSecretDirAuthority picks 777 when
     * entering the mode and 000 when leaving it.
     */
    public static final String COMMAND_CHMOD_000 = new StringBuilder().append("chmod 000 ").append(SECRET_DIR).toString();
    public static final String COMMAND_CHMOD_777 = new StringBuilder().append("chmod 777 ").append(SECRET_DIR).toString();
    /**
     * Recursive variant: applies 755 to the directory and everything under it.
     */
    public static final String COMMAND_CHMOD_ALL_755 = new StringBuilder().append("chmod -R 755 ").append(SECRET_DIR).toString();

    /**
     * Compared exactly against the caller's package in isStartFromPrivateSpace.
     */
    private static final String PKG_NAME_PRIVATESPACE = "com.obtatec.encryptspace";
    /**
     * Settings key read through reflection in isEncryptGestureExists; a stored value of exactly 1
     * means it exists.
     */
    private static final String ENCRYPT_GESTRUE_FLAG = "encrypt_gesture_exist";
    public static final String ENCRYPT_DIALCODE_FLAG = "encrypt_dialcode_exist";

    private static final String TAG = "FileManager_SecretManager";

    public static final int TYPE_NORMAL_SECRET = 0;
    public static final int TYPE_PRIVATE_SPACE = 1;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * so every caller shares the flags below.
     */
    private static SecretManager sInstance = new SecretManager();

    /**
     * Plain fields with no synchronization or persistence; they start false again whenever the
     * process restarts.
     */
    private boolean isSecretMode = false;
    private boolean isStartFromOutside = false;
    private boolean isInActionMode = false;
    private boolean isNeedVerify = false;

    private boolean isEncryptOrDecryptState = false;
    private boolean isPrivateEncryptOrDecryptState = false;

    private boolean isSupportSecurity = false;


    public static SecretManager getInstance() {
        return sInstance;
    }

    private SecretManager() {

    }

    /**
     * Looks up the setting by reflection because the provider class may not exist on the device. A
     * missing class or method, a wrong type, or a null result (unboxing throws) is caught and
     * logged, leaving value at 0.
     */
    private int getPrivateSpaceValueFromSettings(Context context) {
        int value = 0;
        try {
            Class amigoSettingsCls = Class.forName("amigoui.provider.AmigoSettings");
            Method method = amigoSettingsCls.getMethod("getInt",
                    new Class[]{ContentResolver.class, String.class, int.class});
            value = (Integer) method.invoke(amigoSettingsCls, new Object[]{context.getContentResolver(),
                    "is_exist_private_space", 0});
        } catch (final Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * True only when at least one activity resolves the action under MATCH_DEFAULT_ONLY, which
     * counts only activities that declare CATEGORY_DEFAULT. An empty or null action or a null
     * context returns false before any query. Example: an action no installed activity handles
     * gives size 0, so the result is false.
     */
    public static boolean isIntentPerform(Context context, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        boolean ret = false;
        try {
            Intent intent = new Intent(action);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            int size = infoList.size();
            Log.d(TAG, "isIntentPerform, size: " + size);
            if (0 != size) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "queryIntentActivities exception.", e);
        }
        return ret;
    }

    /**
     * getCallingPackage returns a package only when this activity was started for a result, and
     * null otherwise. In that case equals(null) gives false, as does any exception.
     */
    public static boolean isStartFromPrivateSpace(Activity activity) {
        if (activity != null) {
            try {
                String fromPkg = activity.getCallingPackage();
                Log.d(TAG, "isStartFromPrivateSpace, pkg: " + fromPkg);
                return PKG_NAME_PRIVATESPACE.equals(fromPkg);
            } catch (Exception e) {
                Log.e(TAG, "isStartFromPrivateSpace getCallingPackage exception.", e);
            }
        }
        return false;
    }

    /**
     * Same test as isStartFromPrivateSpace, matched against PKG_NAME_SETTINGS instead.
     */
    public static boolean isStartFromSetting(Activity activity) {
        if (activity != null) {
            try {
                String fromPkg = activity.getCallingPackage();
                Log.d(TAG, "isStartFromSetting, pkg: " + fromPkg);
                return PKG_NAME_SETTINGS.equals(fromPkg);
            } catch (Exception e) {
                Log.e(TAG, "getCallingPackage exception.", e);
            }
        }
        return false;
    }


    /**
     * The chmod runs only when CryptUtil reports no private-space support; otherwise the
     * directory's permissions are left as they are. The command runs asynchronously, so it may
     * finish after this returns, and its outcome is not checked here.
     */
    private void setSecretDirAuthority(boolean isSecretMode) {
        Log.d(TAG, "isSecretMode: " + isSecretMode);
        String command = null;
        if (isSecretMode) {
            command = COMMAND_CHMOD_777;
        } else {
            command = COMMAND_CHMOD_000;
        }

        if (!CryptUtil.isPrivateSpaceSupport()) {
            ExecuteCmdAsyncTask task = new ExecuteCmdAsyncTask();
            task.execute(command);
        }

    }

    /**
     * Static nested class, so the task holds no reference to the manager. Only params[0] is
     * executed, and the null result gives onPostExecute nothing to act on.
     */
    private static class ExecuteCmdAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String command = params[0];
            Log.d(TAG, "ExecuteCmdAsyncTask, doInBackground, command: " + command);
            CommandOperations.execCommand(command, true);
            return null;
        }
    }

    /**
     * Returns true only when the reflected getInt returns exactly 1. A value of 0, any other
     * value, or any reflection failure (class missing, method missing, null unboxing) yields
     * false.
     */
    public boolean isEncryptDialcodeExists(Context context) {
        try {
            Class encryptSecure = ReflectionUtils.getClass("android.provider.Encryptions$Secure");

            Method method = ReflectionUtils.getMethod(encryptSecure, "getInt",
                    new Class[]{ContentResolver.class, String.class});
            int exist = (Integer) method.invoke(encryptSecure,
                    new Object[]{context.getContentResolver(), ENCRYPT_DIALCODE_FLAG});
            if (exist == 1) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isEncryptDialcodeExists error.", e);
        }
        return false;
    }

    /**
     * Same lookup as isEncryptDialcodeExists, but only attempted when CryptUtil reports
     * private-space support. Without that support it returns false without touching reflection.
     */
    public boolean isEncryptGestureExists(Context context) {
        try {
            if(CryptUtil.isPrivateSpaceSupport()){
                Class encryptSecure = ReflectionUtils.getClass("android.provider.Encryptions$Secure");

                Method method = ReflectionUtils.getMethod(encryptSecure, "getInt",
                        new Class[]{ContentResolver.class, String.class});
                int exist = (Integer) method.invoke(encryptSecure,
                        new Object[]{context.getContentResolver(), ENCRYPT_GESTRUE_FLAG});
                Log.d(TAG, "isEncryptGestureExists-exist: " +exist);
                if (exist == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isEncryptGestureExists error.", e);
        }
        return false;
    }

    public boolean isEncryptOrDecryptState() {
        return isEncryptOrDecryptState;
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }

    public boolean isNeedVerify() {
        return isNeedVerify;
    }

    public boolean isPrivateEncryptOrDecryptState() {
        return isPrivateEncryptOrDecryptState;
    }

    /**
     * Goes through getInstance() rather than this; with a single instance both are the same
     * object. A value of 1 gives true, and the 0 that a failed lookup returns gives false.
     */
    public boolean isPrivateSpaceSupport(Context context) {
        int value = SecretManager.getInstance().getPrivateSpaceValueFromSettings(context);
        Log.d(TAG, "isPrivateSpaceSupport, value: " + value);
        return value == 1;
    }

    public boolean isSecretMode() {
        return isSecretMode;
    }

    /**
     * Invokes the method with the caller's context and unboxes its Boolean. Any exception,
     * including a null result, leaves the answer false.
     */
    public boolean isSetSecurityPassword(Context context) {
        boolean isSetSecurityPassword = false;
        try {
            Class amigoSecurityPassWordCls = Class.forName("android.util.AmigoSecurityPassWord");
            Method isSecurityPasswordEnableMethod = amigoSecurityPassWordCls.getMethod("isSecurityPasswordEnable", new Class[]{Context.class});
            isSetSecurityPassword =  (Boolean)isSecurityPasswordEnableMethod.invoke(amigoSecurityPassWordCls, new Object[]{context});
        } catch (Exception e) {
            Log.e(TAG, "isSetSecurityPassword exception.", e);
        }
        return isSetSecurityPassword;
    }

    public boolean isStartFromOutside() {
        return isStartFromOutside;
    }

    public boolean isSupportSecurity() {
        return isSupportSecurity;
    }

    //检查系统是否提供密码锁接口
    public boolean isSupportSecurityPassword() {
        // Only checks that the method can be looked up; it is never invoked. True therefore means
        // the interface exists, not that a password is set; isSetSecurityPassword answers that.
        boolean isSupportSecurityPassword = false;
        try {
            Class amigoSecurityPassWordCls = Class.forName("android.util.AmigoSecurityPassWord");
            Method isSecurityPasswordEnableMethod = amigoSecurityPassWordCls.getMethod("isSecurityPasswordEnable", new Class[]{Context.class});
            isSupportSecurityPassword = true;
        } catch (Exception e) {
            Log.e(TAG, "isSupportSecurityPassword exception.", e);
        }
        return isSupportSecurityPassword;
    }

    public void setEncryptOrDecryptState(boolean state) {
        isEncryptOrDecryptState = state;
    }

    public void setInActionMode(boolean isInActionMode) {
        this.isInActionMode = isInActionMode;
    }

    public void setNeedVerify(boolean isNeedVerify) {
        this.isNeedVerify = isNeedVerify;

    }

    public void setPrivateEncryptOrDecryptState(boolean state) {
        isPrivateEncryptOrDecryptState = state;
    }

    /**
     * Changes only the in-memory flag; the directory's permissions are left unchanged.
     */
    public void setSecretMode(boolean isSecretMode) {
        this.isSecretMode = isSecretMode;
    }

    /**
     * Use this instead of setSecretMode when the directory's permissions must follow the mode,
     * since it also schedules the chmod.
     */
    public void setSecretModeAndChangeSecretDirAuthority(boolean isSecretMode) {
        this.isSecretMode = isSecretMode;
        setSecretDirAuthority(isSecretMode);
    }

    public void setStartFromOutside(boolean isStartFromOutside) {
        this.isStartFromOutside = isStartFromOutside;
    }

    public void setSupportSecurity(boolean isSupportSecurity) {
        this.isSupportSecurity = isSupportSecurity;

    }

    /**
     * The key defaults to true, so a missing or true value returns false and does nothing. Only a
     * stored false is switched to true, synchronously via commit, before SecretGuideActivity
     * starts, so each false value leads to one launch. No FLAG_ACTIVITY_NEW_TASK is added, so the
     * context should be an Activity.
     */
    public boolean showSecretGuideIfNeed(Context context, String hasShowGuideKey) {
        SharedPreferences sp = context.getSharedPreferences(SECRET_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        boolean hasShowGuideOnScale = sp.getBoolean(hasShowGuideKey, true);
        Log.d(TAG, "hasShowGuideOnScale: " + hasShowGuideOnScale);
        if (hasShowGuideOnScale) {
            return false;
        }
        Editor editor = sp.edit();
        editor.putBoolean(hasShowGuideKey, true);
        editor.commit();
        Intent showSercetGuideIntent = new Intent(context, SecretGuideActivity.class);
        context.startActivity(showSercetGuideIntent);
        return true;
    }

    /**
     * This static overload decides from the intent's action, unlike the instance
     * isStartFromOutside() that returns the stored flag. A null intent throws inside the try, is
     * logged, and gives false.
     */
    public static boolean isStartFromOutside(Intent intent) {
        try {
            String action = intent.getAction();
            Log.d(TAG, "isStartFromOutside, action: " + action);
            if (ACTION_SECRET_FROM_OUTSIDE.equals(action)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "showSecretIfNeed ex.", e);
        }
        return false;
    }


}
