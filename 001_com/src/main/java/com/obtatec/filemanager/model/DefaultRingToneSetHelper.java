/*
 * Sets the default call or message ringtone and reads back ringtone titles, picking at runtime
 * between the platform RingtoneManager and audio-profile classes reached only through reflection.
 * setRingToneBeginning checks the context and type, then startSetRingTone either opens a
 * slot-selection screen on dual-SIM devices or maps the type and calls setRingTone, which goes
 * through setRingToneOnQc, and shows a success or failure toast. Summary lookups take the same
 * route choice: the system property and installed-package check decide between the profile service
 * and getSummary. getRingtoneUri separately turns a file path into a MediaStore audio content URI.
 */
package com.obtatec.filemanager.model;

import amigo.provider.AmigoSettings;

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

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.RingToneSelectSlotActivity;
import com.obtatec.filemanager.utils.ReflectionUtils;
import com.obtatec.filemanager.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The class holds only static constants and no instance state, so every result depends only on the
 * arguments, system properties, settings and installed packages.
 */
public class DefaultRingToneSetHelper implements IRingToneSetHelper {
    private static final String TAG = "FileManager_DefaultRingToneSetHelper";
    
    /**
     * Type codes that callers pass to setRingToneBeginning; getProfileRingType turns them into the
     * numeric types used when storing the ringtone.
     */
    public static final int RING_TYPE_VOICECALL = 100;
    public static final int RING_TYPE_MMS = 101;
    /**
     * Profile key passed as the first argument to every reflective setRingtoneUri and
     * getRingtoneUri call, and compared with the active profile key in sendSetMmsRingtoneIntent.
     */
    public static final String MTK_GENERAL_KEY = "mtk_audioprofile_general";    
    
    @Override
    public boolean setRingTone(Context context, int ringtoneType, Uri ringUri) {
        Log.d(TAG, "setRingTone, context == null: " + (context == null)
                + ", ringType: " + ringtoneType + ", ringUri: " + ringUri);
        
        // Rejecting a null URI here means setRingToneOnQc never receives null from this entry
        // point, and a single-slot caller then sees the failure toast.
        if (ringUri == null) {
            Log.i(TAG, "ringUri == null, return false as set failed.");
            return false;
        }   
        return setRingToneOnQc(context, ringtoneType, ringUri);
    }
    
    /**
     * Maps 100 to RingtoneManager.TYPE_RINGTONE and 101 to 32, the value getDefaultRingtone
     * handles as mms; any other input gives -1, which setRingToneOnMtk rejects.
     */
    private int getProfileRingType(int ringType) {
    	int ringType_profile = -1;
    	
        switch (ringType) {
            case RING_TYPE_VOICECALL:
            	ringType_profile = RingtoneManager.TYPE_RINGTONE;
                break;
            	case RING_TYPE_MMS:
            		ringType_profile = 32;
                break;
        }
        return ringType_profile;
    }
    
    /**
     * Checks that the URI can be opened for reading and closes the descriptor at once; a
     * FileNotFoundException, such as for a deleted file, yields false.
     */
    private boolean isRingtoneExist(Context context, Uri ringtoneUri) {
        try {
            AssetFileDescriptor asset = context.getContentResolver().openAssetFileDescriptor(ringtoneUri, "r");
            if (null == asset) {
                return false;
            } 

            try {
                // A failure to close still counts as existing, because the open already succeeded.
                asset.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    private boolean setRingToneOnQc(Context context, int ringtoneType, Uri ringtoneUri) {
           
        // The direct RingtoneManager write is used when the ROM version string contains
        // "rom4.2.12" or when the audio profile package is not installed; otherwise the reflective
        // profile service is tried first.
        boolean isCancelAudioProfile = getRomVersion().contains("rom4.2.12") || isCancelAudioProfile(context);
        if (isCancelAudioProfile) {
            Log.d(TAG, "setRingToneOnQc, 4.2.12 rom.");
            // This branch has no failure path, so the method reports true whatever the write does.
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);   
        } else {
            // A missing class (NoClassDefFoundError or ClassNotFoundException) falls back to
            // RingtoneManager and still reports success. Any other exception reports failure.
            try {
            	Class<?> mIAudioProfileService = Class.forName("com.obtatec.common.audioprofile.IAudioProfileService");
            	Log.d(TAG, "audioProfileService=false");
                // The argument order (key, type, URI) must match the Class array exactly, or the
                // reflective lookup fails and lands in the generic catch, which returns false.
                ReflectionUtils.invoke(mIAudioProfileService, "setRingtoneUri", new Class[] { String.class,int.class,Uri.class}
                  ,new Object[] {MTK_GENERAL_KEY,ringtoneType,ringtoneUri});
            } catch (NoClassDefFoundError e) {
                Log.e(TAG, "Dead object in setRingtoneUri.", e);
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "audio profile service class not found.", e);
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);
            } catch (Exception e) {
            	Log.e(TAG, "exception.", e);
            	return false;
            }
        }
        return true;
    }
    
    @Override
    public String getRingtoneSummaryQc(Context context, int ringtoneType){
    	String romVersion = getRomVersion();
        if (!romVersion.contains("rom4.2.12") && !isCancelAudioProfile(context)) {
            try {
                     Class<?> mIAudioProfileService = Class.forName("com.obtatec.common.audioprofile.IAudioProfileService");
                 Uri ringtoneUri = (Uri) ReflectionUtils.invoke(mIAudioProfileService, "getRingtoneUri", new Class[] {
                     String.class, int.class},new Object[] { MTK_GENERAL_KEY, ringtoneType });
                   Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);
            if (null != ringtoneUri) {
                Ringtone ringtone = null;
                // If the service returns null here, the unboxing throws and the generic catch
                // turns it into a null summary.
                boolean ringtoneExist = (Boolean) ReflectionUtils.invoke(mIAudioProfileService,
                    "isRingtoneExist", new Class[] { Uri.class }, new Object[] { ringtoneUri });
                if (ringtoneExist) {
                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                } else {
                    // file has removed.
                    Uri uri = (Uri) ReflectionUtils.invoke(mIAudioProfileService, "getDefaultRingtone",
                            new Class[] { int.class }, new Object[] { ringtoneType });
                    ringtone = RingtoneManager.getRingtone(context, uri);
                }
                if (null != ringtone) {
                    return ringtone.getTitle(context);
                }
            }
        } catch (NoClassDefFoundError e) {
            // Only NoClassDefFoundError falls back to the RingtoneManager-based summary; a
            // ClassNotFoundException is an Exception and so ends in the catch below, giving null.
            return getSummary(context,ringtoneType);
        } catch (Exception e) {
            Log.i("ReflectionUtils", "getRingtoneSummaryQc");              
		        }
        }else {        	
    		return getSummary(context,ringtoneType);
        }
        return null;
    }
    
    private String getRomVersion() {
        // When the property is unset, the fallback string does not contain "rom4.2.12", so the
        // decision rests on the installed-package check.
        return SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
    }
    
    /****
     * 根据是否安装了gn.com.android.audioprofile应用来判断是否取消了audioProfile
     * 
     * @param context
     * @return return true表示没有安装该应用，false反之
     */
    private boolean isCancelAudioProfile(Context context) {
		// Starts as true so that any exception, including the NameNotFoundException thrown when
		// the package is absent, counts as "audio profile cancelled".
		boolean result = true;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"gn.com.android.audioprofile", 0);
			result = (info == null);
		} catch (Exception e) {

		}
		return result;
	}

    private boolean isGioneeDevice() {
        // The manufacturer property is compared with the fixed string while ignoring case.
        return "GiONEE".equalsIgnoreCase(SystemProperties.get("ro.product.manufacturer"));
    }
    
    private boolean isDoubleSlot(Context context) {
        // From API 21 on (above KITKAT_WATCH, 20) the answer comes from TelephonyManager; older
        // releases read the property, where only the exact value "yes" counts.
        if (isSdkVersionHigerThanGiven(Build.VERSION_CODES.KITKAT_WATCH)) {
            return isMultiSimHigerVersion(context);
        }
        
        return SystemProperties.get("ro.gn.gemini.support").equals("yes");
    }
    
    private boolean ringToneGeminiSupport(Context context) {
        // Same version split as isDoubleSlot, so on API 21 and later both checks give the same
        // answer.
        if (isSdkVersionHigerThanGiven(Build.VERSION_CODES.KITKAT_WATCH)) {
            return isMultiSimHigerVersion(context);
        }
        
        return SystemProperties.get("ro.gn.gemini.ringtone.support").equals("yes");
    }
    
    private boolean isSdkVersionHigerThanGiven(int givenVersion) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.i(TAG,"Build.VERSION.SDK_INT=" + sdkVersion);
        return sdkVersion > givenVersion;
    }
    
    /**
     * Calls TelephonyManager.isMultiSimEnabled through reflection; any failure, such as the method
     * being absent, leaves false, which treats the device as single slot.
     */
    private boolean isMultiSimHigerVersion(Context context) {
        boolean isMultiSim = false;
        
        try {
            Method method = ReflectionUtils.getMethod("android.telephony.TelephonyManager", "isMultiSimEnabled", null);
            method.setAccessible(true);
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            isMultiSim = (Boolean) method.invoke(telephonyManager);
            Log.e(TAG, "isMultiSim=" + isMultiSim);
        } catch (Exception e) {
            Log.e(TAG, "e=" + e.toString());
            e.printStackTrace();
        }
        
        return isMultiSim;
    }
    
    private void startSetRingTone(Context context, int ringoneType, Uri uri) {
        // Both checks must agree before the slot chooser opens. The activity receives the unmapped
        // type (100 or 101) and the URI. If the launch fails, it is only logged and no toast
        // appears.
        if (isDoubleSlot(context) && ringToneGeminiSupport(context)) {
            Log.d(TAG, "double slot.");
            if (ringoneType == RING_TYPE_VOICECALL || ringoneType == RING_TYPE_MMS) {
                try {
                    Intent intent = new Intent(context, RingToneSelectSlotActivity.class);
                    intent.putExtra("uri", uri);
                    intent.putExtra("type", ringoneType);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "startActivity exception.", e);
                }
            }
        } else {
            Log.d(TAG, "single slot.");
            // Example: an mms request (101) maps to 32 and calls setRingTone(context, 32, uri);
            // its boolean result chooses between the success and failure strings for the toast.
            ToastUtil.showToast(context, context.getString(setRingTone(context, getProfileRingType(ringoneType), uri) ? R.string.bell_set_success : R.string.bell_set_fail));
        }
    }
    
    /**
     * Settings.System keys whose stored strings are the per-type fallback ringtone URIs read in
     * getDefaultRingtone.
     */
    private static final String MTK_DEFAULT_RINGTONE = "mtk_audioprofile_default_ringtone";
    private static final String MTK_DEFAULT_OTIFICATION = "mtk_audioprofile_default_notification";
    private static final String MTK_DEFAULT_VIDEO_CALL = "mtk_audioprofile_default_video_call";
    private static final String MTK_DEFAULT_MMS = "mtk_audioprofile_default_mms";
    private static final String MTK_DEFAULT_RINGTONE2 = "mtk_audioprofile_default_ringtone2";
    private static final String MTK_DEFAULT_MMS2 = "mtk_audioprofile_default_mms2";
    
    /**
     * Settings key read through AmigoSettings for the alarm fallback when the current alarm sound
     * is missing.
     */
    private static final String GN_ALARM_DEFAULT_URI = "alarmring_default";
    
    /**
     * Ringtone, video call, mms and second-slot types read their stored fallback string directly.
     * Notification and alarm first take the current default and use the stored fallback only when
     * it is null or cannot be opened. Example: with type 2 (notification) and the current file
     * deleted, isRingtoneExist returns false, so the MTK_DEFAULT_OTIFICATION string is parsed.
     * Unlisted types return null.
     */
    private Uri getDefaultRingtone(Context context, int type) {
    	Log.i(TAG, "type=" + type);
        
    	String uri = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
        	try {
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_RINGTONE);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	break;
        case RingtoneManager.TYPE_NOTIFICATION:
        	try {
                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
                Log.i(TAG, "ringtoneUri=" + (notificationUri == null));
                if (notificationUri == null || !isRingtoneExist(context, notificationUri)) {
                    uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_OTIFICATION);
                } else {
                    uri = notificationUri.toString();
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        		// The retry read sits in the catch block, so an exception from it reaches the
        		// caller.
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_OTIFICATION);
        	}
        	
        	break;
        case RingtoneManager.TYPE_ALARM:
            // Unlike the other cases, the alarm case has no try block, so an exception here
            // reaches the caller.
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            Log.i(TAG, "ringtoneUri=" + (ringtoneUri == null));
            if (ringtoneUri == null || !isRingtoneExist(context, ringtoneUri)) {
                uri = AmigoSettings.getString(context.getContentResolver(), GN_ALARM_DEFAULT_URI);
            } else {
                uri = ringtoneUri.toString();
            }
        	
        	break;
        case 8: // video call
        	try {
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_VIDEO_CALL);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	break;
        case 32: // mms
        	try {
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_MMS);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	break;
        case 64: // mms of the second slot
        	try {
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_MMS2);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	break;
        case 16: // ringtone of the second slot
        	try {
        		uri = Settings.System.getString(context.getContentResolver(), MTK_DEFAULT_RINGTONE2);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	break;
        default:
        	Log.i(TAG, "Other ringtone type ");
        	break;
		}
		
		// A null or empty stored string both mean there is no default, so null is returned instead
		// of an empty Uri.
		if (uri == null || uri.isEmpty()) {
			Log.i(TAG, "There is no default ringtones !");
			return null;
		}
		
		return Uri.parse(uri);
	}

    /** 
     * @param   context	
     * @param   profileType	the ringtone type
     * @param   ringUri	  the ringtone uri
     * @return  the result that set ringtone
     */
    private boolean setRingToneOnMtk(Context context, int profileType, Uri ringUri) {
        Log.d(TAG, "setRingToneOnMtk, context == null: " + (context == null)
                + ", profileType: " + profileType + ", ringUri: " + (null == ringUri ? "null" : ringUri.toString()));
        
        Class<?> audioProfileManager = null;
        try {
            audioProfileManager = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
        } catch (Exception e) {
            Log.e(TAG, "Class.forName com.mediatek.audioprofile.AudioProfileManager exception.", e);
            return setRingToneOnQc(context, profileType, ringUri);
        }

        Log.d(TAG, "setRingToneOnMtk, profileType=" + profileType);

        // -1 is the "unmapped type" value from getProfileRingType.
        if (profileType == -1) {
            return false;
        }
        
        Log.d(TAG, "profileMgr=false");
        try {
           ReflectionUtils.invoke(audioProfileManager, "setRingtoneUri", new Class<?>[] { String.class,
                    int.class, Uri.class }, new Object[] { MTK_GENERAL_KEY, profileType, ringUri });

            // getInt(null) reads a static field, so no instance of the class is needed.
            int type_mms = ReflectionUtils.getField(audioProfileManager, "TYPE_MMS").getInt(null);
            int type_mms2 = ReflectionUtils.getField(audioProfileManager, "TYPE_MMS2").getInt(null);

            if ((profileType == type_mms) || (profileType == type_mms2)) { //mms ringtone, send to MMS
                Log.d(TAG, "sendSetMmsRingtoneIntent. ");
                sendSetMmsRingtoneIntent(context, audioProfileManager, profileType);
            }

            return true;
        } catch (Exception e) {
            Log.d(TAG, "setRingToneOnMtk exception.", e);
        }
        
        return false;
    }
    
    /**
     *  当前为户外情景且常规情景可用，或当前为常规情景时，
     *  把常规情景下该类型的铃声通过广播发给短信应用
     */
    private void sendSetMmsRingtoneIntent(Context context, Class<?> audioProfileManager, int ringType) {
        Log.d(TAG, "sendSetMmsRingtoneIntent.");
        
        if (null != audioProfileManager) {
            try {
                Object scenarioGeneral = ReflectionUtils.invoke(audioProfileManager, "getScenario", 
                        new Class<?>[]{String.class}, 
                        new Object[]{MTK_GENERAL_KEY});
                Class<?> scenarioClass = Class.forName("com.mediatek.audioprofile.AudioProfileManager.Scenario");

                String activeProfile = (String) ReflectionUtils.invoke(audioProfileManager, "getActiveProfileKey",
                        null, null);
                
                Object activeScenario = ReflectionUtils.invoke(audioProfileManager, "getScenario", 
                        new Class<?>[]{String.class}, 
                        new Object[]{activeProfile});

                // Enum.valueOf throws if the named constant does not exist; that exception is
                // caught below and no broadcast is sent.
                if ((Enum.valueOf((Class<Enum>) scenarioClass, "OUTDOOR").equals(activeScenario) 
                        && Enum.valueOf((Class<Enum>) scenarioClass, "GENERAL").equals(scenarioGeneral))
                        || MTK_GENERAL_KEY.equals(activeProfile)) { //OUTDOOR or GENERAL, send the GENERAL scenario's ringtone
                    String destRingtoneUri = (String) ReflectionUtils.invoke(audioProfileManager, "getRingtoneUri", 
                            new Class<?>[]{String.class, int.class}, 
                            new Object[]{MTK_GENERAL_KEY, ringType});
                    if (null == destRingtoneUri) {
                        destRingtoneUri = "silence";
                    }
                    
                    Intent sendIntent = new Intent("com.android.mms.gnmmsringtone");

                    int type_mms = audioProfileManager.getDeclaredField("TYPE_MMS").getInt(null);

                    if (ringType == type_mms) { //set mms uri
                        sendIntent.putExtra("MMS_RINGTONE", destRingtoneUri);
                    } else {
                        sendIntent.putExtra("MMS_RINGTONE2", destRingtoneUri);
                    }
                    context.sendBroadcast(sendIntent);
                }
            } catch (Exception e) {
                Log.d(TAG, "sendSetMmsRingtoneIntent exception.", e);
            }
        }
    }
    
    /**
     * 
     * @param 	ringtoneType	RING_TYPE_VOICECALL or RING_TYPE_MMS
     */
    @Override
    public void setRingToneBeginning(final Context context,final int ringtoneType,final Uri ringUri) {
        // A null context returns silently. Types other than 100 and 101 are dropped here, so
        // startSetRingTone and getProfileRingType only ever see those two. A null URI is let
        // through and later produces the failure toast on single-slot devices.
        if (context == null) {
            Log.e(TAG, "setRingToneBeginning, context == null.");
            return;
        }

        Log.d(TAG, "setRingToneBeginning, type: " + ringtoneType
                + ", uri: " + (ringUri == null ? "null" : ringUri.toString()));

    	if (ringtoneType != RING_TYPE_VOICECALL
                && ringtoneType != RING_TYPE_MMS) {
    		Log.e(TAG, "unknown type.");
    		return;
    	}

        startSetRingTone(context, ringtoneType, ringUri);
    }
    
    /**
     * Works like the profile route of getRingtoneSummaryQc but against the AudioProfileManager
     * class. Every exception, including a null Boolean being unboxed, ends in a null summary.
     */
    private String getRingtoneSummary(Context context, int ringtoneType) {
    	Ringtone sRingtone = null;
        try {
            Class<?> audioProfileManager = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
            Uri ringtoneUri = (Uri) ReflectionUtils.invoke(audioProfileManager, "getRingtoneUri",
                new Class<?>[] { String.class, int.class }, new Object[] { MTK_GENERAL_KEY, ringtoneType });

            Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);

            if (null != ringtoneUri) {

                boolean ringtoneExist = (Boolean) ReflectionUtils.invoke(audioProfileManager, "isRingtoneExist",
                        new Class<?>[] { Uri.class }, new Object[] { ringtoneUri });

                if (ringtoneExist) {
                    sRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
                } else {
                    // file has removed.
                    Uri uri = (Uri) ReflectionUtils.invoke(audioProfileManager, "getDefaultRingtone",
                            new Class<?>[] { int.class }, new Object[] { ringtoneType });
                    sRingtone = RingtoneManager.getRingtone(context, uri);
                }

                if (null != sRingtone) {
                    return sRingtone.getTitle(context);
                }
            }
        } catch (Exception e) {
            Log.i("ReflectionUtils", "getRingtoneSummary");
            e.printStackTrace();
        }
    	return null;
    }
    
    /**
     * A null current default means the user chose silence, so the silence label is returned. For
     * an existing file its title is returned; for a removed file, the title of
     * getDefaultRingtone's fallback for the same type. Null is returned when no Ringtone can be
     * built.
     */
    private String getSummary(Context context, int type) {
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        if (ringtoneUri == null) {
            return context.getString(R.string.bell_silence);
        }
        
        Ringtone sRingtone = null;
        if (isRingtoneExist(context, ringtoneUri)) {
            sRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
        } else {
            //file has removed.
            Uri uri = getDefaultRingtone(context, type);
            sRingtone = RingtoneManager.getRingtone(context, uri);
          }
        
        if(sRingtone != null) {
            return sRingtone.getTitle(context);
        }
        return null;
    }
    
    @Override
    public Uri getRingtoneUri(Context context, String path) {
        Uri ringtone = null;
        Cursor cursor = null;
        if (context == null) {
            Log.e(TAG, "context == null.");
            return null;
        }
        
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "filePath is empty.");
            return null;
        }
        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        Log.d(TAG, "external db table uri = " + uri.toString());
        
        String[] projection = new String[] { 
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media._ID };
        try {
            cursor = context.getContentResolver().query(uri, projection, 
                    MediaStore.Audio.Media.DATA + " LIKE ? ", new String[] { path }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String fileName = cursor.getString(cursor.getColumnIndex(projection[0]));
                Log.d(TAG, "item.fileName is: " + fileName);
                Long id = cursor.getLong(cursor.getColumnIndex(projection[1]));
                Log.d(TAG, "item.id is: " + id);

                ringtone = ContentUris.withAppendedId(uri, id);
            } else {
                Log.e(TAG, "cursor exception.");
            }
        } catch (Exception e) {
            Log.e(TAG, "get ringtone uri exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ringtone;
    }
}
