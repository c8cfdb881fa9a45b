/*
 * Collects static helpers for the lock-screen process: querying activities and tasks, reading and
 * changing lock-screen settings through reflection on LockPatternUtils, adding and removing
 * MediaStore image rows, and caching values such as the device model and app version name. The
 * methods do not depend on each other. The reflective ones pick a method signature by SDK level
 * and, from API 23 on, pass the current user id from ActivityManagerNative. Several catch
 * exceptions and return a default such as false, 0, -1 or null, while setLockScreenDisabled throws
 * to its caller.
 */
package com.pritevik.navi.keyguard.util;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.ReflectionUtils;
import com.android.internal.widget.LockPatternUtils;
import com.smart.system.keyguard.KeyguardConstant;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Random;

public class AmigoKeyguardUtils {

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, that is, one
     * that accepts the DEFAULT category.
     */
    public static boolean hasActivityForIntent(Context context, Intent intent) {
        List infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() != 0;
    }

    /**
     * Walks this app's own tasks from getAppTasks and removes the first whose base intent
     * component has the given class name, then stops; a null name matches nothing. An exception on
     * one task is printed and the loop goes on to the next.
     */
    public static void removeTaskByClassName(Context ctx, String baseActivityClassName) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        DebugLogUtil.d("AmigoKeyguardUtils", "removeTaskRunningActivity appTasks.size():" + (appTasks == null ? null : appTasks.size()));
        if (appTasks != null && appTasks.size() > 0) {
            for (ActivityManager.AppTask appTask : appTasks) {
                try {
                    ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                    if (taskInfo == null) {
                        continue;
                    }
                    Intent baseIntent = taskInfo.baseIntent;
                    DebugLogUtil.d("AmigoKeyguardUtils", String.format("removeTaskRunningActivity baseActivityClassName:%s ---getbaseIntent:%s", baseActivityClassName, baseIntent));
                    if (baseIntent != null) {
                        ComponentName component = baseIntent.getComponent();
                        if (component != null && baseActivityClassName != null && baseActivityClassName.equals(component.getClassName())) {
                            removeTask(activityManager, appTask, taskInfo);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exact comparison, so it is true only in the process with that exact name and not in a
     * process whose name adds a suffix.
     */
    public static boolean isKeyguardProcess(Context context) {
        String processName = AppOperateUtils.getCurrentProcessName(context);
        return processName.equals("com.smart.system.keyguard");
    }

    /**
     * isInteractive reports whether the device is awake for interaction, which is not the same as
     * unlocked.
     */
    public static boolean isScreenInteractive(Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Returns false when the class resolves to no component. Otherwise it checks only the ten most
     * recent running tasks, and only their base activity, so an activity higher in a stack is not
     * found.
     */
    public static boolean isActivityRunning(Context context, Class<?> activityClass)
    {
        Intent activityIntent = new Intent(context, activityClass);
        ComponentName resolved = activityIntent.resolveActivity(context.getPackageManager());
        if (resolved != null) {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo task : recentTasks) {
                if (task.baseActivity.equals(resolved)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasCameraActivity(Context context, boolean IsSecure){
        int matchFlag = PackageManager.MATCH_DEFAULT_ONLY;
        // From API 24 the direct-boot match flags are read by reflection and ORed in, so camera
        // apps are found whether or not they are direct-boot aware; a missing field adds 0.
        if (Build.VERSION.SDK_INT >= 24) {
            // MATCH_DIRECT_BOOT_UNAWARE is get flag from system
            int directBootUnawareFlag = getPackageManagerFlagValue("MATCH_DIRECT_BOOT_UNAWARE");
            matchFlag |= directBootUnawareFlag;

            // MATCH_DIRECT_BOOT_AWARE is get flag from system
            int directBootAwareFlag = getPackageManagerFlagValue("MATCH_DIRECT_BOOT_AWARE");
            matchFlag |= directBootAwareFlag;
        }
        // IsSecure chooses which of the two KeyguardConstant camera intents is queried.
        Intent intent = IsSecure ? KeyguardConstant.SECURE_CAMERA_INTENT : KeyguardConstant.INSECURE_CAMERA_INTENT;
        List<ResolveInfo> app = context.getPackageManager().queryIntentActivities(intent, matchFlag);
        return app.size() != 0;
    }

    /**
     * Calls the hidden isLockScreenDisabled reflectively, with no arguments below API 23 and with
     * the current user id from 23 on. Any failure is printed and the result stays false.
     */
    public static boolean isLockScreenDisabled(LockPatternUtils lockPatternUtils){
        boolean isLockScreenDisabled = false;
        try {
            Method method;
            if (Build.VERSION.SDK_INT < 23) {
                method = lockPatternUtils.getClass().getDeclaredMethod("isLockScreenDisabled");
                isLockScreenDisabled = (boolean) method.invoke(lockPatternUtils);
            } else {
                int currentUserId = ActivityManagerNative.getDefault().getCurrentUser().id;
                DebugLogUtil.d("AmigoKeyguardUtils", "isLockScreenDisabled userId=" + currentUserId);
                method = lockPatternUtils.getClass().getDeclaredMethod("isLockScreenDisabled", Integer.TYPE);
                isLockScreenDisabled = (boolean) method.invoke(lockPatternUtils, currentUserId);
            }
            DebugLogUtil.d("AmigoKeyguardUtils","isLockScreenDisabled " + isLockScreenDisabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLockScreenDisabled;
    }

    /**
     * Reads a static PackageManager constant by name, passing null as the instance. It returns 0
     * when the value is absent or not an Integer, so ORing the result into a flag then changes
     * nothing.
     */
    private static int getPackageManagerFlagValue(String fieldName) {
        Object fieldValue = ReflectionUtils.getMemberVariableValue("android.content.pm.PackageManager", null, fieldName);
        if (fieldValue != null && fieldValue instanceof Integer) {
            return Integer.parseInt(fieldValue.toString());
        }
        return 0;
    }

    /**
     * On API 21 this invokes ActivityManager.removeTask(int, int) reflectively with 0 as the
     * second argument, above 21 it uses AppTask.finishAndRemoveTask, and below 21 it does nothing.
     * Reflection errors propagate to removeTaskByClassName, which catches them.
     */
    private static void removeTask(ActivityManager activityManager, ActivityManager.AppTask appTask, ActivityManager.RecentTaskInfo taskInfo) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
            int taskId = taskInfo.id;
            Method removeTask = activityManager.getClass().getMethod("removeTask", int.class, int.class);
            Object result = removeTask.invoke(activityManager, taskId, 0);
            DebugLogUtil.d("AmigoKeyguardUtils", String.format("removeTaskRunningActivity removeTask, taskId: %s, remove success:%s", taskId, result));
        } else if (sdkInt > Build.VERSION_CODES.LOLLIPOP) {
            appTask.finishAndRemoveTask();
            DebugLogUtil.d("AmigoKeyguardUtils", "removeTaskRunningActivity appTask.finishAndRemoveTask()");
        }
    }

    /**
     * 设置密码保护开关
     */
    public static void setLockScreenDisabled(Context context, boolean disabled) throws Exception {
        // Takes the first declared constructor and calls it with the context alone, so it relies
        // on that constructor accepting a single Context; any reflection error reaches the caller.
        Constructor<?> constructor = Class.forName("com.android.internal.widget.LockPatternUtils").getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Object lockPatternUtils = constructor.newInstance(context);
        Method method;
        // Below API 23 the setter takes only the flag; from 23 it also takes the current user id.
        if (Build.VERSION.SDK_INT < 23) {
            method = lockPatternUtils.getClass().getDeclaredMethod("setLockScreenDisabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(lockPatternUtils, disabled);
        } else {
            method = lockPatternUtils.getClass().getDeclaredMethod("setLockScreenDisabled", Boolean.TYPE, Integer.TYPE);
            method.setAccessible(true);
            int currentUserId = ActivityManagerNative.getDefault().getCurrentUser().id;
            method.invoke(lockPatternUtils, disabled, currentUserId);
        }
    }

    /**
     * Returns 0 when lockPatternUtils is null or one of the caught reflection errors occurs.
     * Otherwise it returns the active password quality, per current user from API 23. Unchecked
     * exceptions not listed below, such as ClassCastException, still propagate.
     */
    public static int getPasswordQuality(LockPatternUtils lockPatternUtils) {
        int quality = 0;
        try {
            if (lockPatternUtils != null) {
                if (Build.VERSION.SDK_INT < 23) {
                    Method method = lockPatternUtils.getClass().getDeclaredMethod("getActivePasswordQuality");
                    quality = (int) method.invoke(lockPatternUtils);
                } else {
                    int currentUserId = ActivityManagerNative.getDefault().getCurrentUser().id;
                    Method method = lockPatternUtils.getClass().getDeclaredMethod("getActivePasswordQuality", Integer.TYPE);
                    quality = (Integer) method.invoke(lockPatternUtils, currentUserId);
                }
            }
        } catch (NoSuchMethodException e) {
            DebugLogUtil.d("AmigoKeyguardUtils", "Fail to getSystemSecurityType");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return quality;
    }

    /**
     * getDeviceModel reads the model property once and caches it.
     */
    public static boolean isModelM2017() {
        return "M2017".equals(getDeviceModel());
    }


    public static boolean isInKeyguardRestrictedInput(Context context){
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Asks KeyguardManager whether input is currently restricted by the keyguard.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static void deleteMediaStoreFile(Context context, String path) {
        int result = -1;
        try{
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer wherebuff = new StringBuffer();
            // Matches the same path against DATA, TITLE and DISPLAY_NAME, as insertMediaStoreFile
            // stores it in all three, so rows whose title or name differ are not deleted.
            wherebuff.append(MediaStore.Images.Media.DATA).append(" =? and ")
                    .append(MediaStore.Images.Media.TITLE).append(" =? and ")
                    .append(MediaStore.Images.Media.DISPLAY_NAME).append(" =?");
            // result stays -1 if the delete throws and is otherwise the row count, so the log
            // tells a failure apart from zero matches.
            result = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, wherebuff.toString(), new String[]{path, path, path});
        }catch(Exception e){
            e.printStackTrace();
        }
        DebugLogUtil.d("AmigoKeyguardUtils", String.format("deleteMediaStore File : %s, result : %d", path, result));
    }

    /**
     * Returns null instead of throwing when the string is not a valid intent URI.
     */
    public static Intent parseIntentUri(String uri) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
        }
        return intent;
    }

    public static void insertMediaStoreFile(Context context, int width, int height, String path) {
        Uri result = null;
        try{
            // DATE_TAKEN is kept in milliseconds while DATE_ADDED and DATE_MODIFIED take seconds,
            // e.g. 12345 ms becomes 12 s.
            long dateTaken = System.currentTimeMillis();
            long dateSeconds = dateTaken/1000;
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.TITLE, path);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
            values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // result stays null if building the values or the insert throws.
            result = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }catch(Exception e){
            e.printStackTrace();
        }
        DebugLogUtil.d("AmigoKeyguardUtils", String.format("insertMediaStore File : %s, result : %s", path, result));
    }

    /**
     * Lazily filled without a lock; concurrent first calls may each read the property, which gives
     * the same value.
     */
    private static String cachedModel;
    private static String getDeviceModel() {
        if (cachedModel == null) {
            // An unset property comes back as an empty string, which is cached too, since only
            // null triggers a read.
            cachedModel = SystemProperties.get("ro.product.model");
            DebugLogUtil.d("AmigoKeyguardUtils", "this phone Internal Model is:" + cachedModel);
        }
        return cachedModel;
    }

    /**
     * Starts empty and is looked up again on each call until a non-empty version name is read, so
     * a failed lookup is retried next time.
     */
    private static String cachedVersionName = "";
    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(cachedVersionName)) {
            try {
                cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionName;
    }

    /**
     * Odds of 1 or more always hit and odds of 0 or less never do. Otherwise a uniform draw in [0,
     * 1) hits when it is at most odds; with 0.3, draws from 0.0 to 0.3 hit, about 30% of calls.
     */
    public static boolean hitProbability(double odds) {
        if (odds >= 1) {
            DebugLogUtil.d("AmigoKeyguardUtils", "hitTheJackpotForProbability probality >= 1 ");
            return true;
        } else if (odds <= 0) {
            DebugLogUtil.d("AmigoKeyguardUtils", "hitTheJackpotForProbability probality <= 0 ");
            return false;
        } else {
            Random random = new Random();
            double randomDouble = random.nextDouble();
            DebugLogUtil.d("AmigoKeyguardUtils", "hitTheJackpotForProbability probality = " + odds + "  randomDouble = " + randomDouble);
            return randomDouble <= odds;
        }
    }


}
