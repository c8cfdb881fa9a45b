/*
 * Holds the process-wide state of the file manager's secret and private-space modes, plus helper
 * checks that decide how an entry point behaves. Callers reach one shared instance through
 * getInstance and read or toggle its flags. setSecretModeAndChangeSecretDirAuthority also changes
 * the permissions of the secret directory with a shell command run on a background task. The
 * static helpers tell launch routes apart by the calling package or the intent action. The
 * reflective probes read platform settings and return false or 0 when any exception occurs.
 * showSecretGuideIfNeed uses a private preferences file to launch the guide screen once.
 */
package com.vivo.wingman.lwsv.filemanager;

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

import com.oppo.wingman.lwsv.ad.utils.CommandOperations;
import com.oppo.wingman.lwsv.ad.utils.ReflectionUtils;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.lang.reflect.Method;
import java.util.List;

public class SecretManager {
    private static final String TAG = "FileManager_SecretManager";

    /**
     * Built once at class initialisation from Environment.getDataDirectory(), so every command
     * constant below targets this same absolute path.
     */
    public static final String SECRET_DIR = Environment.getDataDirectory().getAbsolutePath() + "/misc/gionee/secret";

    public static final String ACTION_CONFIRM_PASSWORD = "gionee.intent.action.CONFIRM_PASSWORD";
    public static final String ACTION_SECRET = "com.vivo.wingman.lwsv.filemanager.intent.action.SECRET";
    public static final String ACTION_SECRET_FROM_OUTSIDE = "gionee.intent.action.FILE_MANAGER_SECRET";
    public static final String ACTION_FINISH_SELF = "com.vivo.wingman.lwsv.filemanager.intent.action.FINISH_SELF";
    public static final String ACTION_REFRESH_SECRET = "com.vivo.wingman.lwsv.filemanager.intent.action.REFRESH_SECRET";
    public static final String ACTION_SETTINGS_PRIVATE_SPACE = "gionee.intent.action.PRIVATE_SPACE";

    public static final int  REQUEST_CODE_CONFIRM_PASSWORD_ENCRYPE          = 1001;
    public static final int  REQUEST_CODE_CONFIRM_PASSWORD_SHOW_SECRET      = 1002;
    public static final int  REQUEST_CODE_CONFIRM_PASSWORD_BACK_TO_SECRET   = 1003;
    public static final int  REQUEST_CODE_CONFIRM_PASSWORD_VERIFY           = 1004;
    public static final int  REQUEST_CODE_FILE_SELECTED                     = 1005;

    public static final String ACTION_ENCRYPT_ENCRYPTION = "com.obtatec.encryptspace.encryption";
    public static final String EXTRA_ENCRYPTION_RESULT = "encrypt_result";
    public static final int SET_SUCCESS_RESULT = 501;
    public static final int ENCRYPT_SRCCESS_RESULT = 502;
    public static final int ENCTYPT_MODULE_CALL = 1004;
    public static final String EXTRA_TOKEN = "extra_encrypt_token";

    public static final int REQUEST_CODE_ENTER_ENCRYPTSPACE = 1006;
    public static final String ACTION_ENCRYPTSPACE    = "com.obtatec.encryptspace.enter";
    public static final String EXTRA_ENTER_PATH = "enter_path";
    public static final String ENCRYPT_DIALCODE_FLAG="encrypt_dialcode_exist";
    private static final String ENCRYPT_GESTRUE_FLAG="encrypt_gesture_exist";
    public static final int  CONFIRM_PASSWORD_FAIL     = -1;
    public static final int  CONFIRM_PASSWORD_SUCCESS  = 0;
    public static final int  CONFIRM_PASSWORD_CANCEL   = 1;
    public static final String EXTRA_KEY_CONFIRM_RESULT             = "confirm_result";

    /**
     * Each command is the shell verb followed by SECRET_DIR: chmod 000 removes all access and 777
     * grants all access. The -R 755 form applies recursively; only the 000 and 777 commands are
     * issued in this class.
     */
    public static final String COMMAND_MKDIR = "mkdir " + SECRET_DIR;
    public static final String COMMAND_CHMOD_000 = "chmod 000 " + SECRET_DIR;
    public static final String COMMAND_CHMOD_777 = "chmod 777 " + SECRET_DIR;
    public static final String COMMAND_CHMOD_ALL_755 = "chmod -R 755 " +SECRET_DIR;


    public static final String  SECRET_SHARED_PREFERENCES   = "file_explorer_secret";
    public static final String  HAS_ENCRYPT                 = "has_encrypt";
    public static final String  HAS_CLOSE_GUIDE             = "has_close_guide";
    public static final String  HAS_SHOW_GUIDE              = "has_show_guide";
    public static final String  HAS_SHOW_GUIDE_ON_SCALE     = "has_show_guide_ON_SCALE";

    public static final String  PKG_NAME_SETTINGS           = "com.android.settings";
    private static final String PKG_NAME_PRIVATESPACE        = "com.obtatec.encryptspace";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, that is five minutes.
     */
    public static final long TIME_LIMIT = 5 * 60 * 1000;

    public static final int FLAG_NORMAL                     = 0;
    public static final int FLAG_CANCEL                     = 1;

    public static final int TYPE_NORMAL_SECRET              = 0;
    public static final int TYPE_PRIVATE_SPACE              = 1;

    /**
     * Created eagerly when the class loads; with the constructor private, this is the only
     * instance and it holds all the flags below.
     */
    private static SecretManager sInstance = new SecretManager();

    /**
     * These flags all start false and are plain unsynchronised fields, so every caller sharing the
     * instance sees the last value written.
     */
    private boolean isSupportSecurity;
    private boolean isSecretMode;
    private boolean isEncryptOrDecryptState;
    private boolean isNeedVerify;
    private boolean isInActionMode;
    private boolean isPrivateEncryptOrDecryptState;

    private boolean isStartFromOutside;

    private SecretManager(){
    }

    public static SecretManager getInstance() {
        return sInstance;
    }

    public boolean isSupportSecurity() {
        return isSupportSecurity;
    }

    public void setSupportSecurity(boolean isSupportSecurity) {
        this.isSupportSecurity = isSupportSecurity;
    }

    public boolean isSecretMode() {
        return isSecretMode;
    }

    public void setSecretMode(boolean isSecretMode) {
        this.isSecretMode = isSecretMode;
    }

    /**
     * Unlike setSecretMode, this also queues a chmod: 777 when entering secret mode and 000 when
     * leaving it.
     */
    public void setSecretModeAndChangeSecretDirAuthority(boolean isSecretMode) {
        this.isSecretMode = isSecretMode;
        setSecretDirAuthority(isSecretMode);
    }

    public boolean isEncryptOrDecryptState() {
        return isEncryptOrDecryptState;
    }

    public void setEncryptOrDecryptState(boolean isEncryptOrDecryptState) {
        this.isEncryptOrDecryptState = isEncryptOrDecryptState;
    }

    public boolean isNeedVerify() {
        return isNeedVerify;
    }

    public void setNeedVerify(boolean isNeedVerify) {
        this.isNeedVerify = isNeedVerify;
    }

    public boolean isInActionMode() {
        return isInActionMode;
    }

    public void setInActionMode(boolean isInActionMode) {
        this.isInActionMode = isInActionMode;
    }

    public boolean isPrivateEncryptOrDecryptState() {
        return isPrivateEncryptOrDecryptState;
    }

    public void setPrivateEncryptOrDecryptState(boolean isPrivateEncryptOrDecryptState) {
        this.isPrivateEncryptOrDecryptState = isPrivateEncryptOrDecryptState;
    }

    /**
     * Returns true only when private space is supported and the reflectively read gesture flag
     * equals 1; every other outcome returns false.
     */
    public boolean isEncryptGestureExists(Context context){
    	boolean isExist =false;
    	try{
    		if(CryptUtil.isPrivateSpaceSupport()){
			Class<?> mClass = ReflectionUtils
			.getClass("android.provider.Encryptions$Secure");
			Method mMethod = ReflectionUtils.getMethod(mClass, "getInt",
					new Class[] { android.content.ContentResolver.class,
						String.class });
			// The getInt result is unboxed from Integer, so a null return throws a
			// NullPointerException, which the catch below turns into false.
			int exist = (Integer) mMethod.invoke(mClass, context
					.getContentResolver(), ENCRYPT_GESTRUE_FLAG);
			Log.d(TAG, "isEncryptGestureExists-exist: " + exist);
			// Only 1 counts as present. 0 and -1 set false explicitly, and any other value keeps
			// the initial false.
			if (exist==1) {
					isExist = true;
				} else if (exist ==0 || exist ==-1) {
					isExist = false;
				}
    		}
		} catch (Exception e) {
			isExist = false;
			Log.e(TAG, "isEncryptGestureExists error.", e);
		}
		return isExist;
    }
    /**
     * Reads the dial-code flag the same way as the gesture check but is not gated on
     * CryptUtil.isPrivateSpaceSupport(), and any value other than 1 gives false.
     */
    public boolean isEncryptDialcodeExists(Context context) {
	boolean isExist = false;
	try {
		Class<?> mClass = ReflectionUtils
				.getClass("android.provider.Encryptions$Secure");
		Method mMethod = ReflectionUtils.getMethod(mClass, "getInt",
				new Class[] {     android.content.ContentResolver.class,
						String.class });

		int exist = (Integer) mMethod.invoke(mClass, context
				.getContentResolver(), ENCRYPT_DIALCODE_FLAG);

		if (exist==1) {
		    isExist = true;
		} else {
			isExist = false;
		}
	} catch (Exception e) {
		isExist = false;
		Log.e(TAG, "isEncryptDialcodeExists error.", e);
	}
	return isExist;
	}

    /**
     * Checks only that the class and its isSecurityPasswordEnable(Context) method can be found,
     * without invoking it. Support means the API exists, not that a password is set, and any
     * lookup failure gives false.
     */
    public boolean isSupportSecurityPassword() {
        boolean isSupport = true;
        Class<?> mClass = null;
        try {
            mClass = Class.forName("android.util.AmigoSecurityPassWord");
            mClass.getMethod("isSecurityPasswordEnable",Context.class);
        } catch (Exception e) {
            Log.e(TAG, "isSupportSecurityPassword exception.", e);
            isSupport = false;
        }

        return isSupport;
    }

    /**
     * True only for a stored value of exactly 1. The helper yields 0 both for its default and on
     * any exception, so those cases read as unsupported.
     */
    public boolean isPrivateSpaceSupport(Context context) {
        boolean isSupport = false;
        int value =  getPrivateSpaceValueFromSettings(context);
        Log.d(TAG, "isPrivateSpaceSupport, value: " + value);
        if (value == 1) {
            isSupport = true;
        }

        return isSupport;
    }

    private int getPrivateSpaceValueFromSettings(Context context) {
        int value=0;
        try {
            Class<?> mClass=Class.forName("amigoui.provider.AmigoSettings");
            Method mMethod = mClass.getMethod("getInt", new Class[]{ContentResolver.class,
                    String.class, int.class});
            // The trailing 0 is the default passed to getInt; if loading, lookup or invocation
            // throws, value keeps its initial 0.
            value = (Integer) mMethod.invoke(mClass, context.getContentResolver(),
                    "is_exist_private_space", 0);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e);
        }
        return value;
    }

    public boolean isStartFromOutside() {
        return isStartFromOutside;
    }

    public void setStartFromOutside(boolean isStartFromOutside) {
        this.isStartFromOutside = isStartFromOutside;
    }

    /**
     * Unlike isSupportSecurityPassword, this invokes the method and returns its Boolean. An
     * exception or a null result, whose unboxing throws, gives false.
     */
    public boolean isSetSecurityPassword(Context context) {
        boolean isSet = false;
        Class<?> mClass = null;
        try {
            mClass = Class.forName("android.util.AmigoSecurityPassWord");
            Method mMethod = mClass.getMethod("isSecurityPasswordEnable",Context.class);
            isSet = (Boolean) mMethod.invoke(mClass, context);
        } catch (Exception e) {
            Log.e(TAG, "isSetSecurityPassword exception.", e);
        }
        return isSet;
    }

    /**
     * [chmod 000/777] Set secret directory authority
     * @param isSecretMode
     */
     private void setSecretDirAuthority(boolean isSecretMode) {
         Log.d(TAG, "isSecretMode: " + isSecretMode);
        String command = "";
        if (isSecretMode) {
            command = COMMAND_CHMOD_777;
        } else {
            command = COMMAND_CHMOD_000;
        }
        // The directory permissions are only changed when private space is not supported
        if(!CryptUtil.isPrivateSpaceSupport()) {
            // A fresh AsyncTask is created per call because an AsyncTask instance can be executed
            // only once.
            new ExecuteCmdAsyncTask().execute(command);
        }
    }

    /**
     * Runs a shell command off the calling thread; only params[0] is used, so extra arguments are
     * ignored.
     */
    private static class ExecuteCmdAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String command = params[0];
            Log.d(TAG, "ExecuteCmdAsyncTask, doInBackground, command: " + command);
            // The second argument is passed as true and the result is discarded, so a failed
            // command is not reported to callers.
            CommandOperations.execCommand(command, true);
            return null;
        }
    }

    /**
     * Verify the parameter Activity is started from private space or not
     * @param activity
     * @return <code>true</code> if the parameter Activity is started from private space;
     * <code>false</code> others
     */
    public static boolean isStartFromPrivateSpace(Activity activity){
        boolean result = false;
        if(activity != null){
            try{
                // getCallingPackage returns null unless the activity was started for a result;
                // comparing with the constant on the left keeps null from throwing and gives
                // false.
                String pkg = activity.getCallingPackage();
                Log.d(TAG, "isStartFromPrivateSpace, pkg: " + pkg);
                if(PKG_NAME_PRIVATESPACE.equals(pkg)){
                    result = true;
                }
            }catch(Exception e){
                Log.e(TAG, "isStartFromPrivateSpace getCallingPackage exception.", e);
            }
        }
        return result;
    }

    /**
     * Same check as isStartFromPrivateSpace but against the settings package, with null activity
     * or null caller giving false.
     */
    public static boolean isStartFromSetting(Activity activity) {
	boolean result = false;
	if (activity != null) {
	    try {
		String pkg = activity.getCallingPackage();
		Log.d(TAG, "isStartFromSetting, pkg: " + pkg);
		if (PKG_NAME_SETTINGS.equals(pkg)) {
		    result = true;
		}
	    } catch (Exception e) {
		Log.e(TAG, "getCallingPackage exception.", e);
	    }
	}
	return result;
    }

    /**
     * Verify the parameter Intent carries the outside secret action or not
     * @param intent
     * @return <code>true</code> if the action of the parameter Intent is the outside secret action;
     * <code>false</code> others
     */
    public static boolean isStartFromOutside(Intent intent){
        boolean result = false;
        try{
            // A null intent throws here, and the catch turns that into false.
            String action = intent.getAction();
            Log.d(TAG, "isStartFromOutside, action: " + action);
            if(ACTION_SECRET_FROM_OUTSIDE.equals(action)){
                result = true;
            }
        }catch(Exception e){
            Log.e(TAG, "showSecretIfNeed ex.", e);
        }
        return result;
    }

    /**
     * Returns true when at least one activity resolves the bare action. Empty or null action and
     * null context return false before querying, and a query exception also gives false.
     */
    public static boolean isIntentPerform(Context context,String action) {
        boolean isPerform = false;
        if (TextUtils.isEmpty(action)) {
            return isPerform;
        }
        if ( context == null) {
            return isPerform;
        }
        try {
            Intent intent = new Intent(action);
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities whose filters include
            // CATEGORY_DEFAULT, matching what startActivity with an implicit intent would resolve.
            List<ResolveInfo> results = pm.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            int size = results.size();
            Log.d(TAG, "isIntentPerform, size: " + size);
            if (size!= 0) {
                isPerform = true ;
            }
        } catch (Exception e) {
            Log.e(TAG, "queryIntentActivities exception.", e);
        }
        return isPerform;
    }

    /**
     * Returns true and launches SecretGuideActivity only when the given key is stored as false in
     * the secret preferences file; otherwise returns false and launches nothing.
     */
    public boolean showSecretGuideIfNeed(Context context, String sharedPreferencesKey) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(
                        SecretManager.SECRET_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The default is true, so an absent key counts as already shown. For example, a fresh
        // install with no stored key returns false without showing the guide.
        boolean hasShowGuideOnScale = sharedPreferences.getBoolean(sharedPreferencesKey, true);
        Log.d(TAG, "hasShowGuideOnScale: " + hasShowGuideOnScale);
        if (hasShowGuideOnScale) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(sharedPreferencesKey, true);
        // commit writes synchronously before the activity starts, so an immediate second call
        // reads true and returns false, which keeps the guide to one showing.
        editor.commit();
        Intent intent = new Intent(context, SecretGuideActivity.class);
        context.startActivity(intent);
        return true;

    }
}
