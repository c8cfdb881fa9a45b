/*
 * Process-wide singleton that stores the file manager's secret-mode flags and answers questions
 * about the device's encryption, security-password and private-space features. Most feature
 * queries reach platform classes by reflection and fall back to false or 0, with the exception
 * logged, when a class, method or setting cannot be used. All callers share the flag fields
 * through getInstance(), and each flag changes only through its setter.
 * setSecretModeAndChangeSecretDirAuthority also changes permissions on SECRET_DIR by running a
 * shell command on an AsyncTask. Static helpers work out how an Activity was started, from its
 * calling package or its intent action.
 */
package com.obtatec.filemanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.utils.CommandOperations;
import com.obtatec.filemanager.utils.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A tool to handle secret task. 
 */
public class SecretManager {
    private static final String TAG = "FileManager_SecretManager";
    /**
     * Name of the preferences file that showSecretGuideIfNeed reads and writes, opened in
     * MODE_PRIVATE.
     */
    public static final String SECRET_SHARED_PREFERENCES = "file_explorer_secret";
    public static final String HAS_SHOW_GUIDE = "has_show_guide";
    public static final String HAS_CLOSE_GUIDE = "has_close_guide";
    public static final String HAS_SHOW_GUIDE_ON_SCALE = "has_show_guide_ON_SCALE";
    /**
     * Setting name that isEncryptDialcodeExists reads through the reflected getInt. A stored value
     * of 1 means the dial code exists.
     */
    public static final String ENCRYPT_DIALCODE_FLAG = "encrypt_dialcode_exist";
    private static final String ENCRYPT_GESTRUE_FLAG = "encrypt_gesture_exist";
    /**
     * Compared against the calling package in isStartFromPrivateSpace.
     */
    private static final String PKG_NAME_PRIVATESPACE = "com.obtatec.encryptspace";
    public static final String PKG_NAME_SETTINGS = "com.android.settings";
    
    /**
     * Mutable state shared by every caller of getInstance(). These fields are plain fields with no
     * locking. They keep their values for the life of the process until a setter changes them.
     */
    private boolean isEncryptOrDecryptState = false;
    private boolean isPrivateEncryptOrDecryptState = false;
    /**
     * if the app has secret flag.
     */
    private boolean isSecretMode;

    /**
     * if the secret operation is in action mode.
     */
    private boolean isInActionMode = false;
    
    /**
     * If need verify return true
     */
    private boolean isNeedVerify = false;
    
    /**
     * if the app start from outside.
     */
    private boolean isStartFromOutside = false;
    
    /**
     * if support the encrypt function
     */
    private boolean isSupportSecurity = false;
    
    public static final String ACTION_ENCRYPTSPACE = "com.obtatec.encryptspace.enter";
    public static final String ACTION_ENCRYPT_ENCRYPTION = "com.obtatec.encryptspace.encryption";
    public static final int ENCTYPT_MODULE_CALL = 1004;
    public static final String EXTRA_ENTER_PATH = "enter_path";

    /**
     * Resolved once, when the class loads, by appending a fixed subpath to
     * Environment.getDataDirectory().
     */
    public static final String SECRET_DIR = Environment.getDataDirectory().getAbsolutePath()
            + "/misc/gionee/secret";
    /**
     * Shell commands are prebuilt by concatenating SECRET_DIR. setSecretDirAuthority uses the
     * chmod 000 and chmod 777 variants.
     */
    public static final String COMMAND_MKDIR = "mkdir " + SECRET_DIR;
    public static final String COMMAND_CHMOD_000 = "chmod 000 " + SECRET_DIR;
    public static final String COMMAND_CHMOD_777 = "chmod 777 " + SECRET_DIR;
    public static final String COMMAND_CHMOD_ALL_755 = "chmod -R 755 " + SECRET_DIR;
    /**
     * Created eagerly at class load, so getInstance() needs no lazy-init locking and always
     * returns this same object.
     */
    private static SecretManager sInstance = new SecretManager();
    public static final int SET_SUCCESS_RESULT = 501;
    public static final int ENCRYPT_SRCCESS_RESULT = 502;

    public static final String ACTION_FINISH_SELF = "com.obtatec.filemanager.intent.action.FINISH_SELF";
    public static final String ACTION_REFRESH_SECRET = "com.obtatec.filemanager.intent.action.REFRESH_SECRET";

    public static final String ACTION_SECRET = "com.obtatec.filemanager.intent.action.SECRET";
    public static final String ACTION_SECRET_FROM_OUTSIDE = "gionee.intent.action.FILE_MANAGER_SECRET";
    public static final String ACTION_SETTINGS_PRIVATE_SPACE = "gionee.intent.action.PRIVATE_SPACE";
    public static final String ACTION_CONFIRM_PASSWORD = "gionee.intent.action.CONFIRM_PASSWORD";

    public static final int REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE = 1001;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET = 1002;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_BACK_TO_SECRET = 1003;
    public static final int REQUEST_CODE_CONFIRM_PASSWORD_VERIFY = 1004;
    public static final int REQUEST_CODE_FILE_SELECTED = 1005;
    public static final int REQUEST_CODE_ENTER_ENCRYPTSPACE = 1006;

    public static final String EXTRA_KEY_CONFIRM_RESULT = "confirm_result";
    public static final String EXTRA_ENCRYPTION_RESULT = "encrypt_result";
    /**
     * Result values for a password confirmation. The names distinguish success (0), cancel (1) and
     * failure (-1).
     */
    public static final int CONFIRM_PASSWORD_SUCCESS = 0;
    public static final int CONFIRM_PASSWORD_CANCEL = 1;
    public static final int CONFIRM_PASSWORD_FAIL = -1;
    
    public static final int TYPE_NORMAL_SECRET = 0;
    public static final int TYPE_PRIVATE_SPACE = 1;

    public static final String EXTRA_TOKEN = "extra_encrypt_token";
    public static final String HAS_ENCRYPT = "has_encrypt";

    public static final int FLAG_NORMAL = 0;

    public static final int FLAG_CANCEL = 1;
    
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long TIME_LIMIT = 5 * 60 * 1000;

    private SecretManager() {
        // singleton, use getInstance().
    }

    public static SecretManager getInstance() {
        return sInstance;
    }

    /**
     * Calls a static getInt(ContentResolver, String, int) found by reflection to read
     * "is_exist_private_space", with 0 as its default. Because the method is static, the clazz
     * receiver passed to invoke is ignored. Any failure, such as a missing class, missing method
     * or bad cast, is logged, and 0 is returned.
     */
    private int getPrivateSpaceValueFromSettings(Context context) {
        int value = 0;
        try {
            Class<?> clazz = Class.forName("amigoui.provider.AmigoSettings");
            Method method = clazz.getMethod("getInt", ContentResolver.class, String.class, int.class);
            value = (Integer) method.invoke(clazz, context.getContentResolver(),
                    "is_exist_private_space", 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Check is the intent support perform.
     * @param context
     * @param action is want to perform.
     * @return true if at least one activity can handle the action.
     */
    public static boolean isIntentPerform(Context context, String action) {
        // A null or empty action, or a null context, returns false before the PackageManager is
        // queried.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        boolean perform = false;
        try {
            Intent intent = new Intent(action);
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, which are
            // the ones an implicit startActivity could resolve to.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            int size = list.size();
            Log.d(TAG, "isIntentPerform, size: " + size);
            // For example, two matching activities give size 2, so the result is true; no match
            // gives false.
            perform = size != 0;
        } catch (Exception e) {
            Log.e(TAG, "queryIntentActivities exception.", e);
            perform = false;
        }
        return perform;
    }
    
    /**
     * Reflectively calls the two-argument getInt, which has no default value. Any exception,
     * including one wrapped in InvocationTargetException from the invoked call, leaves the result
     * false.
     */
    public boolean isEncryptDialcodeExists(Context context) {
        boolean isExist = false;
        try {
            Class<?> clazz = ReflectionUtils.getClass("android.provider.Encryptions$Secure");
            Method method = ReflectionUtils.getMethod(clazz, "getInt", new Class[]{ContentResolver.class,
                    String.class});
            int exist = (Integer) method.invoke(clazz, context.getContentResolver(), 
                    ENCRYPT_DIALCODE_FLAG);
            isExist = (exist == 1);
        } catch (Exception e) {
            Log.e(TAG, "isEncryptDialcodeExists error.", e);
        }
        return isExist;
    }

    public boolean isEncryptGestureExists(Context context) {
        boolean isExist = false;
        try {
            // When CryptUtil reports no private-space support, no reflection is attempted and the
            // result is false.
            boolean isSupport = CryptUtil.isPrivateSpaceSupport();
            if(isSupport){
                Class<?> clazz = ReflectionUtils.getClass("android.provider.Encryptions$Secure");
                Method method = ReflectionUtils.getMethod(clazz, "getInt", new Class[]{ContentResolver.class,
                        String.class});

                int exist = 0;
                exist = (Integer) method.invoke(clazz, context.getContentResolver(),
                        ENCRYPT_GESTRUE_FLAG);
                Log.d(TAG, "isEncryptGestureExists-exist: " + exist);
                // Only a stored value of exactly 1 counts as present. Values such as 0 or 2 give
                // false.
                isExist = (exist == 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "isEncryptGestureExists error.", e);
        }
        return isExist;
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
     * Returns true only when the reflected settings read gives 1. When that lookup fails it yields
     * 0, so the result is false.
     */
    public boolean isPrivateSpaceSupport(Context context) {
        int value = getPrivateSpaceValueFromSettings(context);
        Log.d(TAG, "isPrivateSpaceSupport, value: " + value);
        return value == 1;
    }

    public boolean isSecretMode() {
        return isSecretMode;
    }

    /**
     * Unlike isSupportSecurityPassword, this actually invokes isSecurityPasswordEnable with the
     * context. It reports whether a password is enabled, not just whether the API exists.
     */
    public boolean isSetSecurityPassword(Context context) {
        boolean enable = false;
        try {
            Class<?> clazz = Class.forName("android.util.AmigoSecurityPassWord");
            Method method = clazz.getMethod("isSecurityPasswordEnable", Context.class);
            enable = (Boolean) method.invoke(clazz, context);
        } catch (Exception e) {
            enable = false;
            Log.e(TAG, "isSetSecurityPassword exception.", e);
        }
        return enable;
    }

    public boolean isStartFromOutside() {
        return isStartFromOutside;
    }

    public boolean isSupportSecurity() {
        return isSupportSecurity;
    }

    /**
     * Returns true as soon as the class and its isSecurityPasswordEnable(Context) method resolve.
     * The method is never invoked here.
     */
    public boolean isSupportSecurityPassword() {
        boolean support = false;
        try {
            Class<?> clazz = Class.forName("android.util.AmigoSecurityPassWord");
            Method method = clazz.getMethod("isSecurityPasswordEnable", Context.class);
            if (method != null) {
                support = true;
            }
        } catch (Exception e) {
            support = false;
            Log.e(TAG, "isSupportSecurityPassword exception.", e);
        }
        return support;
    }
    
    public void setEncryptOrDecryptState(boolean isEncryptOrDecryptState) {
        this.isEncryptOrDecryptState = isEncryptOrDecryptState;
    }

    public void setInActionMode(boolean isInActionMode) {
        this.isInActionMode = isInActionMode;
    }

    public void setNeedVerify(boolean isNeedVerify) {
        this.isNeedVerify = isNeedVerify;
    }

    public void setPrivateEncryptOrDecryptState(boolean isPrivateEncryptOrDecryptState) {
        this.isPrivateEncryptOrDecryptState = isPrivateEncryptOrDecryptState;
    }

    public void setSecretMode(boolean isSecretMode) {
        this.isSecretMode = isSecretMode;
    }

    /**
     * Passing true selects chmod 777 and passing false selects chmod 000. The command runs only
     * when CryptUtil.isPrivateSpaceSupport() is false. Because it runs on an AsyncTask, this
     * method returns before the permissions change.
     */
    private void setSecretDirAuthority(boolean isSecreting) {
        Log.d(TAG, "isSecretMode: " + isSecreting);
        String command = COMMAND_CHMOD_000;
        if (isSecreting) {
            command = COMMAND_CHMOD_777;
        } 
        if (!CryptUtil.isPrivateSpaceSupport()) {
            new ExecuteCmdAsyncTask().execute(command);
        }
        
    }
    
    /**
     * The flag is updated first and unconditionally. It changes even when setSecretDirAuthority
     * skips the command because private space is supported.
     */
    public void setSecretModeAndChangeSecretDirAuthority(boolean secret) {
        this.isSecretMode = secret;
        setSecretDirAuthority(secret);
    }

    public void setStartFromOutside(boolean startFromOutside) {
        this.isStartFromOutside = startFromOutside;
    }

    public void setSupportSecurity(boolean isSupportSecurity) {
        this.isSupportSecurity = isSupportSecurity;
    }

    /**
     * Shows SecretGuideActivity the first time a given preferences key is seen and returns true.
     * If the key is already stored as true, nothing is started and it returns false.
     */
    public boolean showSecretGuideIfNeed(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SecretManager.SECRET_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        boolean hasShowGuideOnScale = sharedPreferences.getBoolean(key, false);
        Log.d(TAG, "hasShowGuideOnScale: " + hasShowGuideOnScale);
        if (hasShowGuideOnScale) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        // commit() writes synchronously before the activity starts. A second call right after this
        // one therefore reads true and does not open the guide again.
        editor.commit();
        Intent intent = new Intent(context, SecretGuideActivity.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * Declared static so the task holds no reference to the manager. Only params[0] is executed,
     * the result is always null, and no onPostExecute reports the outcome.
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
     * getCallingPackage() is null unless the activity was started for a result. In that case
     * equals(null) is false, so the method returns false, as it does for a null activity or any
     * exception.
     */
    public static boolean isStartFromPrivateSpace(Activity activity) {
        if (activity != null) {
            try {
                String pkg = activity.getCallingPackage();
                Log.d(TAG, "isStartFromPrivateSpace, pkg: " + pkg);
                return PKG_NAME_PRIVATESPACE.equals(pkg);
            } catch (Exception e) {
                Log.e(TAG, "isStartFromPrivateSpace getCallingPackage exception.", e);
            }
            return false;
        }
        return false;
    }
    
    /**
     * A null intent throws inside the try. The exception is logged and the method returns false.
     * Only an action equal to ACTION_SECRET_FROM_OUTSIDE returns true.
     */
    public static boolean isStartFromOutside(Intent intent) {
        boolean isOutside = false;
        try {
            String action = intent.getAction();
            Log.d(TAG, "isStartFromOutside, action: " + action);
            isOutside = ACTION_SECRET_FROM_OUTSIDE.equals(action);
        } catch (Exception e) {
            Log.e(TAG, "showSecretIfNeed ex.", e);
        }
        return isOutside;
    }

    /**
     * Same pattern as isStartFromPrivateSpace, but matched against PKG_NAME_SETTINGS. A null
     * calling package or a null activity gives false.
     */
    public static boolean isStartFromSetting(Activity activity){
        if (activity != null) {
            try {
                String pkg = activity.getCallingPackage();
                Log.d(TAG, "isStartFromSetting, pkg: " + pkg);
                return PKG_NAME_SETTINGS.equals(pkg);
            } catch (Exception e) {
                Log.e(TAG, "getCallingPackage exception.", e);
            }
            return false;
        }
        return false;
    }

}
