/*
 * Looks up a media file's audio content URI, and writes or reads default ringtones.
 * setRingToneBeginning accepts only the two app-level request types. startSetRingTone then either
 * opens a slot-selection screen on multi-SIM devices, or maps the type to a RingtoneManager type
 * and calls setRingTone, showing a success or failure toast. setRingTone goes through
 * setRingToneOnQc, which uses RingtoneManager directly when the ROM marker matches or the audio
 * profile package is missing, and otherwise calls a vendor profile service through reflection.
 * getRingtoneSummaryQc reads a ringtone title along the same branches, with getSummary and
 * getDefaultRingtone supplying the plain RingtoneManager and system-settings fallbacks.
 */
package com.quatalio.app.android.timelyInfo.model;

import amigo.provider.AmigoSettings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.RingToneSelectSlotActivity;
import com.quatalio.app.android.timelyInfo.utils.ReflectionUtils;
import com.quatalio.app.android.timelyInfo.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Sets ringtones and reads ringtone summaries, using the vendor audio profile
 * services through reflection where they are available.
 */

public class DefaultRingToneSetHelper implements IRingToneSetHelper {

    private static final String TAG = "FileManager_DefaultRingToneSetHelper";
    /**
     * App-level request codes accepted by setRingToneBeginning; they are not RingtoneManager types
     * and must go through getProfileRingType before reaching setRingTone.
     */
    public static final int RING_TYPE_VOICECALL = 100;
    public static final int RING_TYPE_MMS = 101;

    /**
     * Profile key passed as the first argument of the reflective setRingtoneUri and getRingtoneUri
     * calls, selecting which profile's ringtone is written or read.
     */
    public static final String MTK_GENERAL_KEY = "mtk_audioprofile_general";

    /**
     * Finds the external audio row whose DATA column matches filePath and appends its _ID to the
     * table URI, so id 42 gives the table URI ending in "/42"; returns null for a null context, an
     * empty path, no matching row or any exception.
     */
    @Override
    public Uri getRingtoneUri(Context context,String filePath) {
        if (context == null) {
            Log.e(TAG, "context == null.");
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is empty.");
            return null;
        }
        Uri ringtoneUri = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver  = context.getContentResolver();
            Uri sourceUri = MediaStore.Audio.Media.getContentUri("external");
            Log.d(TAG, "external db table uri = " + sourceUri.toString());
            String[] PROJECTION = new String[]{android.provider.MediaStore.Audio.Media.DISPLAY_NAME,
                    android.provider.MediaStore.Audio.Media._ID,};
            cursor = contentResolver.query(sourceUri, PROJECTION, MediaStore.Audio.Media.DATA
                    + " LIKE ? ", new String[]{filePath}, null);
            // Only the first matching row is used when several rows match.
            if (cursor != null && cursor.moveToFirst()) {
                String fileName = cursor.getString(cursor
                        .getColumnIndex(PROJECTION[0]));
                Log.d(TAG, "item.fileName is: " + fileName);
                Long ringtoneId = cursor.getLong(cursor
                        .getColumnIndex(PROJECTION[1]));
                Log.d(TAG, "item.id is: " + ringtoneId);
                ringtoneUri = ContentUris.withAppendedId(sourceUri, ringtoneId);
            } else {
                Log.e(TAG, "cursor exception.");
            }
        }catch (Exception e) {
            Log.e(TAG, "get ringtone uri exception.", e);
        }finally {
            // Closing in finally releases the cursor on the exception path as well as on success.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtoneUri;
    }

    /**
     * Rejects any type other than 100 or 101 before the slot check, so the slot activity and
     * getProfileRingType only ever see those two values from this path.
     */
    @Override
    public void setRingToneBeginning(Context context, int type, final Uri uri) {
        if (context == null) {
            Log.e(TAG, "setRingToneBeginning, context == null.");
            return;
        }
        Log.d(TAG, "setRingToneBeginning, type: " + type + ", uri: "
                + (uri == null ? "null": uri.toString()));
        if (type != RING_TYPE_VOICECALL && type != RING_TYPE_MMS) {
            Log.e(TAG, "unknown type.");
            return;
        }
        startSetRingTone(context, type, uri);
    }

    /**
     * start set ring tone.
     *
     * @param context
     * @param type
     * @param uri
     */
    private void startSetRingTone(Context context, int type,final Uri uri) {
        // Both checks must pass to show the slot chooser; on API 21 and later both reduce to the
        // same isMultiSimEnabled result, while earlier versions read two separate system
        // properties that must equal "yes".
        if (isDoubleSlot(context) && ringToneGeminiSupport(context)) {
            Log.d(TAG, "double slot.");
            if (type == RING_TYPE_VOICECALL
                    || type == RING_TYPE_MMS) {
                try {
                    // The unmapped app-level type (100 or 101) and the URI go to the activity as
                    // extras, unlike the single-slot branch, which maps the type first.
                    Intent intent = new Intent(context, RingToneSelectSlotActivity.class);
                    intent.putExtra("uri", uri);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A launch failure is only logged; no toast is shown on this branch.
                    Log.e(TAG, "startActivity exception.", e);
                }
            }
        } else {
            Log.d(TAG, "single slot.");
            // Example: RING_TYPE_MMS (101) maps to 32 and is passed to setRingTone; a null uri
            // makes setRingTone return false, so the failure toast appears.
            if (setRingTone(context, getProfileRingType(type), uri)) {
                ToastUtil.showToast(context,
                        context.getString(R.string.bell_set_success));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.bell_set_fail));
            }
        }
    }

    /**
     * Analyze type.
     *
     * @param type RING_TYPE_VOICECALL or RING_TYPE_MMS
     * @return 1 for a voice call ringtone, 32 for an mms ringtone, otherwise -1
     */
    private int getProfileRingType(int type) {
        // -1 marks an unknown request type; setRingToneBeginning filters types first, so this
        // value is not produced on that call path.
        int profileType = -1;
        switch (type) {
            case RING_TYPE_VOICECALL:
                profileType = RingtoneManager.TYPE_RINGTONE;
                break;
            case RING_TYPE_MMS:
                // 32 is the MMS profile type; getDefaultRingtone reads the MMS default setting for
                // the same value.
                profileType = 32;
                break;
            default:
                break;
        }
        return profileType;
    }

    /**
     * Set ring tone, if the device is a single slot device, use this method to
     * set ring tone.
     *
     * @param contextInfor
     * @param type
     * @param ringUri
     * @return return true if set success,else return false.
     */
    @Override
    public boolean setRingTone(Context contextInfor, final int type,
                               final Uri ringUri) {
        // A null URI fails at once; otherwise the result is exactly what setRingToneOnQc returns.
        Log.d(TAG, "setRingTone, context == null: " + (contextInfor == null)
                + ", ringType: " + type + ", ringUri: " + ringUri);
        if (ringUri == null) {
            Log.i(TAG, "ringUri == null, return false as set failed.");
            return false;
        }
        return setRingToneOnQc(contextInfor, type, ringUri);
    }

    /**
     * Writes through the reflected profile manager class, and falls back to setRingToneOnQc when
     * that class cannot be loaded; the -1 check only runs once the class has loaded. After the
     * write it compares ringType with the manager's two MMS type fields and broadcasts the change
     * on a match; any exception yields false.
     */
    private boolean setRingToneOnMtk(Context context, final int ringType, final Uri ringUri) {
        Log.d(TAG, "setRingToneOnMtk, context == null: " + (context == null)
                + ", profileType: " + ringType + ", ringUri: "
                + (ringUri == null ? "null" : ringUri.toString()));
        Class<?> profileManagerClass = null;
        try {
            profileManagerClass = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
        } catch (Exception e) {
            Log.e(TAG, "Class.forName com.mediatek.audioprofile.AudioProfileManager exception.", e);
            return setRingToneOnQc(context, ringType, ringUri);
        }
        Log.d(TAG, "setRingToneOnMtk, profileType=" + ringType);
        if (ringType == -1) {
            return false;
        }
        final Class<?> profileMgr = profileManagerClass;
        Log.d(TAG, "profileMgr=" + (profileMgr == null));
        boolean bool = true;
        try {
            ReflectionUtils.invoke(profileManagerClass
                    , "setRingtoneUri"
                    , new Class<?>[]{String.class, int.class, Uri.class}
                    , new Object[]{MTK_GENERAL_KEY, ringType, ringUri});
            // These field reads come after the ringtone has already been written, so a failure
            // here returns false even though the write took effect.
            final int TYPE_MMS = (Integer) ReflectionUtils.getField(profileManagerClass
                                                                    , "TYPE_MMS").getInt(profileMgr);
            final int TYPE_MMS_2 = (Integer) ReflectionUtils.getField(profileManagerClass
                                                                      , "TYPE_MMS2").getInt(profileMgr);
            if (ringType == TYPE_MMS || ringType == TYPE_MMS_2) {
                // tell mms about the new ringtone
                Log.d(TAG, "sendSetMmsRingtoneIntent. ");
                sendSetMmsRingtoneIntent(context, profileMgr, ringType);
            }
        } catch (Exception e) {
            Log.d(TAG, "setRingToneOnMtk exception.", e);
            bool = false;
        }
        return bool;
    }

    /**
     * The ROM marker or a missing audio profile package selects RingtoneManager directly.
     * Otherwise setRingtoneUri is invoked on the service class with the general key. Class.forName
     * throws ClassNotFoundException, which the Exception clause turns into false; only a
     * NoClassDefFoundError reaches the RingtoneManager fallback.
     */
    private boolean setRingToneOnQc(Context context, final int ringType, final Uri ringUri) {
        if (getRomVersion().contains("rom4.2.12") || isCancelAudioProfile(context)) {
            Log.d(TAG, "setRingToneOnQc, 4.2.12 rom.");
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    ringType, ringUri);
        } else {
            try {
                Class<?> audioProfileService = Class.forName("com.obtatec.common.audioprofile.IAudioProfileService");
                Log.d(TAG, "audioProfileService=" + (audioProfileService == null));
                ReflectionUtils.invoke(audioProfileService
                        , "setRingtoneUri"
                        , new Class<?>[]{ String.class
                                        , int.class
                                        , Uri.class }
                        , new Object[]{ "mtk_audioprofile_general"
                                        , ringType
                                        , ringUri });
            } catch (java.lang.NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own clause
                // to reach this fallback.
                Log.e(TAG, "Dead object in setRingtoneUri.", e);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        ringType, ringUri);
            } catch (Exception e) {
                Log.e(TAG, "exception.", e);
                return false;
            }
        }
        // The RingtoneManager branches report no failure, so every path that reaches here returns
        // true.
        return true;

    }

    /**
     * Broadcasts the current general-profile MMS ringtone when either the active profile key is
     * the general key, or the active scenario is OUTDOOR while the general key's scenario is
     * GENERAL. A null class returns early; exceptions are only logged.
     */
    private void sendSetMmsRingtoneIntent(Context context,
            Class<?> profileClass, final int ringType) {
        Log.d(TAG, "sendSetMmsRingtoneIntent.");
        if (profileClass == null) {
            return;
        }
        try {
            String uri;
            final Class<?> profileMgr = profileClass;
            final Object generalScenario = ReflectionUtils.invoke(profileMgr
                                                                 , "getScenario"
                                                                 , new Class<?>[]{ String.class }
                                                                 , new Object[]{ MTK_GENERAL_KEY });
            final Class<?> scenarioEnum = Class.forName("com.mediatek.audioprofile.AudioProfileManager.Scenario");
            final String activeKey =
                    (String) ReflectionUtils.invoke(profileMgr, "getActiveProfileKey", null, null);
            final Object activeScenario =
                    ReflectionUtils.invoke(profileMgr
                                                    , "getScenario"
                                                    , new Class<?>[]{ String.class }
                                                    , new Object[]{ activeKey });
            // Proceeds when (active is OUTDOOR and general is GENERAL) or the active key is the
            // general key; e.g. a different active key with a non-OUTDOOR scenario returns here
            // without broadcasting.
            if (!(Enum.valueOf((Class<Enum>) scenarioEnum, "OUTDOOR").equals(activeScenario)
                    && Enum.valueOf((Class<Enum>) scenarioEnum, "GENERAL")
                    .equals(generalScenario))
                    && !MTK_GENERAL_KEY.equals(activeKey)) {
                return;
            }
            final String ringUri =
                    (String) ReflectionUtils.invoke(profileMgr
                                                    , "getRingtoneUri"
                                                    , new Class<?>[]{ String.class, int.class }
                                                    , new Object[]{ MTK_GENERAL_KEY, ringType });
            // A null stored URI is sent as the literal "silence" so the receiver still gets a
            // value.
            if (ringUri == null) {
                uri = "silence";
            } else {
                uri = ringUri;
            }
            Intent intent = new Intent("com.android.mms.gnmmsringtone");
            // The first MMS type uses the MMS_RINGTONE extra; any other type, such as TYPE_MMS2,
            // uses MMS_RINGTONE2.
            if (ringType ==
                    profileMgr.getDeclaredField("TYPE_MMS").getInt(profileMgr)) {
                intent.putExtra("MMS_RINGTONE", uri);
            } else {
                intent.putExtra("MMS_RINGTONE2", uri);
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.d(TAG, "sendSetMmsRingtoneIntent exception.", e);
        }
    }

    /**
     * Get ring tone summary, include file name.
     *
     * @param context
     * @param type
     * @return file name
     */

    @Override
    public String getRingtoneSummaryQc(Context context, int type) {
        // With the ROM marker or without the audio profile package, the title comes from
        // RingtoneManager via getSummary. Otherwise the service supplies the stored URI, an
        // existence check and a per-type default. Null is returned for a null stored URI, a null
        // Ringtone or any Exception, while NoClassDefFoundError falls back to getSummary.
        if(getRomVersion().contains("rom4.2.12") || isCancelAudioProfile(context)) {
            return getSummary(context, type);
        }
        try {
            Class<?> audioProfileServiceClass;
            audioProfileServiceClass = Class.forName("com.obtatec.common.audioprofile.IAudioProfileService");

            Uri ringtoneUri = (Uri) ReflectionUtils.invoke(audioProfileServiceClass,
                    "getRingtoneUri"
                    , new Class<?>[]{
                            String.class
                            , int.class}
                    , new Object[]{
                    MTK_GENERAL_KEY
                    , type});

            Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);
            // A null stored URI yields null here, whereas getSummary returns the silence label for
            // the same case.
            if (ringtoneUri != null) {
                Ringtone ringtone = null;
                boolean isExist =
                        ((Boolean) ReflectionUtils.invoke(audioProfileServiceClass
                                                          , "isRingtoneExist"
                                                          , new Class<?>[]{ Uri.class }
                                                          , new Object[]{ ringtoneUri })).booleanValue();
                if (isExist) {
                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                } else {
                    ringtoneUri =
                            (Uri) ReflectionUtils.invoke(audioProfileServiceClass
                                                         , "getDefaultRingtone"
                                                         , new Class<?>[]{ int.class}
                                                         , new Object[]{ type });
                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                }
                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            }
        } catch (java.lang.NoClassDefFoundError e) {
            return getSummary(context, type);
        } catch (Exception e) {
            Log.i("ReflectionUtils", "getRingtoneSummaryQc");
        }
        return null;
    }

    /**
     * Same lookup as getRingtoneSummaryQc but against the other profile manager class, with no
     * RingtoneManager fallback; any failure, including a missing class, returns null.
     */
    private String getRingtoneSummary(Context context, int type) {
        try {
            Class<?> audioProfileClass = Class
                    .forName("com.mediatek.audioprofile.AudioProfileManager");
            Uri ringtoneUri = (Uri) ReflectionUtils.invoke(audioProfileClass
                    , "getRingtoneUri"
                    , new Class<?>[] {
                            String.class
                            , int.class
                    }
                    , new Object[] {
                            MTK_GENERAL_KEY
                            , type
                    });
            Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);
            if (ringtoneUri != null) {
                Ringtone ringtone = null;
                boolean isExist =
                        ((Boolean) ReflectionUtils.invoke(audioProfileClass
                                                          , "isRingtoneExist"
                                                          , new Class<?>[]{ Uri.class }
                                                          , new Object[]{ ringtoneUri })).booleanValue();
                if (isExist) {
                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                } else {
                    ringtoneUri =
                            (Uri) ReflectionUtils.invoke(audioProfileClass
                                                         , "getDefaultRingtone"
                                                         , new Class<?>[]{ int.class }
                                                         , new Object[]{ type });
                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                }
                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            }
        } catch (Exception e) {
            Log.i("ReflectionUtils", "getRingtoneSummary");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callers only test whether this value contains a marker, and the default used for an unset
     * property does not contain it, so an unset property leads to the audio profile branch.
     */
    private String getRomVersion() {
        return SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
    }

    /**
     * Returns true when the audio profile package is not installed: getPackageInfo throws for a
     * missing package, the catch swallows it, and control falls through to true.
     */
    private boolean isCancelAudioProfile(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("gn.com.android.audioprofile", 0);
            if (packageInfo != null) {
                return false;
            }
        }catch (Exception e) {
            // package missing: the audio profile app is not installed
        }
        return true;
    }

    /**
     * The comparison is strict, so passing 20 means API level 21 or later.
     */
    private boolean isSdkVersionHigerThanGiven(int higerVersion) {
        Log.i(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT > higerVersion;
    }

    private boolean isDoubleSlot(Context context) {
        if (isSdkVersionHigerThanGiven(20)) {// 21
            return isMultiSimHigerVersion(context);
        }
        return SystemProperties.get("ro.gn.gemini.support").equals("yes") ? true : false;
    }

    private boolean ringToneGeminiSupport(Context context) {
        if (isSdkVersionHigerThanGiven(20)) {// 21
            return isMultiSimHigerVersion(context);
        }
        return SystemProperties.get("ro.gn.gemini.ringtone.support").equals("yes") ? true : false;
    }

    /**
     * Calls TelephonyManager.isMultiSimEnabled through reflection on the system telephony service;
     * any failure leaves false, which steers startSetRingTone to the single-slot branch.
     */
    private boolean isMultiSimHigerVersion(Context context) {
        boolean isMultiSim = false;
        try {
            Method isMultiSimEnabledMethod =
                    ReflectionUtils.getMethod("android.telephony.TelephonyManager",
                            "isMultiSimEnabled", null);
            isMultiSimEnabledMethod.setAccessible(true);
            Object tempIsMultiSim =
                    isMultiSimEnabledMethod
                            .invoke(
                                    context.getSystemService(Context.TELEPHONY_SERVICE)
                                    , null);
            isMultiSim = (Boolean) tempIsMultiSim;
            Log.e(TAG, "isMultiSim=" + isMultiSim);
        } catch (Exception e) {
            Log.e(TAG, "e=" + e.toString());
            e.printStackTrace();
        }
        return isMultiSim;
    }

    /**
     * Compares the manufacturer property with a fixed name, ignoring case.
     */
    private boolean isGioneeDevice() {
        String gnVersion = SystemProperties.get("ro.product.manufacturer");
        if (gnVersion.equalsIgnoreCase("GiONEE")) {
            return true;
        }
        return false;
    }

    /**
     * A null current URI gives the silence label. A URI whose file opens gives that ringtone's
     * title. A URI that no longer opens is replaced by the per-type default from
     * getDefaultRingtone. The result is null when no Ringtone can be built.
     */
    private String getSummary(Context context, int type) {
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        if (ringtoneUri == null) {
            return context.getString(R.string.bell_silence);
        } else {
            Ringtone ringtone = null;
            if (isRingtoneExist(context, ringtoneUri)) {
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            } else {
                ringtoneUri = getDefaultRingtone(context, type);
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            }
            return ringtone != null ? ringtone.getTitle(context) : null;
        }
    }

    /**
     * Maps a RingtoneManager or profile type to a default ringtone string from settings and parses
     * it. Notification and alarm first reuse the current URI if its file opens. A null or empty
     * string gives null, e.g. type 32 with an empty MMS setting returns null.
     */
    private Uri getDefaultRingtone(Context context, int type) {
        Uri ringtoneUri;
        String defaultRingtoneStr = null;
        Log.i(TAG, "type=" + type);

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            try {
                defaultRingtoneStr = Settings.System.getString(context.getContentResolver(), "mtk_audioprofile_default_ringtone");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            try {
                ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
                Log.i(TAG, "ringtoneUri=" + (ringtoneUri == null));

                // Falls back to the notification default setting when there is no current URI or
                // its file cannot be opened.
                if (ringtoneUri == null || !isRingtoneExist(context, ringtoneUri)) {
                    defaultRingtoneStr =
                            Settings.System.getString(context.getContentResolver(),
                                    "mtk_audioprofile_default_notification");
                } else {
                    defaultRingtoneStr = ringtoneUri.toString();
                }
            } catch (Exception e) {
                // The fallback read repeats the setting lookup after a failure in the check above.
                e.printStackTrace();
                defaultRingtoneStr =
                        Settings.System.getString(context.getContentResolver(),
                                "mtk_audioprofile_default_notification");
            }
            break;
        case RingtoneManager.TYPE_ALARM:
            // This case has no catch, so a failure here propagates to the caller of getSummary.
            ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            Log.i(TAG, "ringtoneUri=" + (ringtoneUri == null));
            if (ringtoneUri == null || !isRingtoneExist(context, ringtoneUri)) {
                defaultRingtoneStr =
                        AmigoSettings.getString(
                                context.getContentResolver(), "alarmring_default");
            } else {
                defaultRingtoneStr = ringtoneUri.toString();
            }
            break;
        // 64 is the second MMS profile type; the inline comment states its role.
        case 64: // second mms ringtone
            try {
                defaultRingtoneStr = Settings.System.getString(context.getContentResolver(), "mtk_audioprofile_default_mms2");
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case 32: // mms ringtone
            try {
                defaultRingtoneStr = Settings.System.getString(context.getContentResolver(), "mtk_audioprofile_default_mms");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 8: // video call ringtone
            try {
                defaultRingtoneStr = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_video_call");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 16: // second voice call ringtone
            try {
                defaultRingtoneStr = Settings.System.getString(context.getContentResolver(),"mtk_audioprofile_default_ringtone2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            Log.i(TAG, "Other ringtone type ");
            break;

        }
        // An empty string is treated like null, so Uri.parse never receives an empty value.
        if (null != defaultRingtoneStr && !defaultRingtoneStr.isEmpty()) {
            return Uri.parse(defaultRingtoneStr);
        }
        Log.i(TAG, "There is no default ringtones !");
        return null;
    }

    /**
     * Opens the URI read-only as an asset file descriptor to prove it is readable. A null
     * descriptor or FileNotFoundException gives false. A close failure is only logged and still
     * counts as existing. Other runtime exceptions are not caught here.
     */
    private boolean isRingtoneExist(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        AssetFileDescriptor fd;
        try {
            fd = cr.openAssetFileDescriptor(uri, "r");
            if (fd == null) {
                return false;
            } else {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

}
