/*
 * Sets the default call or message ringtone and reads back ringtone titles. It picks a path by
 * device: the ringtone manager directly, a reflectively loaded audio-profile service, or a
 * reflectively loaded audio-profile manager class. setRingToneBeginning checks the type, then
 * startSetRingTone either opens a slot-picker screen on multi-SIM devices or maps the type to a
 * profile type and calls setRingTone, which shows a success or failure toast. Summary lookups
 * follow the same device checks, and getRingtoneUri turns a file path into a media-store content
 * URI.
 */
package com.vivo.wingman.lwsv.model;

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
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.ReflectionUtils;
import com.oppo.wingman.lwsv.ad.utils.ToastUtil;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.RingToneSelectSlotActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class DefaultRingToneSetHelper implements IRingToneSetHelper {
	private static final String TAG = "FileManager_DefaultRingToneSetHelper";
	// voice ring
	public static final int RING_TYPE_VOICECALL = 100;
	// mms
	public static final int RING_TYPE_MMS = 101;

	// audio profile key that ringtones are set to
	public static final String MTK_GENERAL_KEY = "mtk_audioprofile_general";

	/**
	 * Entry point for UI callers: only RING_TYPE_VOICECALL and RING_TYPE_MMS go on, and a null
	 * context is logged and ignored rather than thrown.
	 */
	@Override
	public void setRingToneBeginning(Context context, int type, Uri uri) {
		if (context == null) {
			Log.e(TAG, "setRingToneBeginning, context == null.");
			return;
		}

		Log.d(TAG, "setRingToneBeginning, type: " + type + ", uri: "
				+ (uri == null ? "null" : uri.toString()));
		switch (type) {
		case RING_TYPE_VOICECALL:
		case RING_TYPE_MMS:
			startSetRingTone(context, type, uri);
			break;
		default:
			Log.e(TAG, "unknown type.");
			break;
		}
	}

	/**
	 * Two outcomes: on multi-SIM devices the user picks a slot in another activity, so no toast is
	 * shown here; otherwise the tone is set at once and a toast reports the result.
	 */
	private void startSetRingTone(Context context, int ringType, Uri uri) {
		// Both checks must pass. Above SDK 20 both call isMultiSimHigerVersion and give the same
		// answer, so the decision there rests on that one reflective call.
		if (isDoubleSlot(context) && ringToneGeminiSupport(context)) {
			Log.d(TAG, "double slot.");
			switch (ringType) {
			case RING_TYPE_VOICECALL:
			case RING_TYPE_MMS:
				try {
					final Intent intent = new Intent(context,
							RingToneSelectSlotActivity.class);
					// The picker gets the caller's own type (100 or 101), not the profile type, so
					// that activity must do its own mapping.
					intent.putExtra("uri", uri);
					intent.putExtra("type", ringType);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "startActivity exception.", e);
				}
				break;
			default:
				break;
			}
		} else {
			Log.d(TAG, "single slot.");
			// A type from this class is turned into a profile type before setRingTone, because
			// setRingTone and the lower methods expect profile types.
			int profileType = getProfileRingType(ringType);
			boolean isSetOk = setRingTone(context, profileType, uri);
			ToastUtil
					.showToast(
							context,
							isSetOk ? context
									.getString(R.string.bell_set_success)
									: context
											.getString(R.string.bell_set_fail));
		}
	}

	/**
	 * Maps this class's ring types to the type numbers the setters use: RING_TYPE_VOICECALL (100)
	 * becomes RingtoneManager.TYPE_RINGTONE, RING_TYPE_MMS (101) becomes 32, and anything else
	 * becomes -1, which setRingToneOnMtk treats as nothing to set.
	 */
	private int getProfileRingType(int myType) {
		int type;
		switch (myType) {
		case RING_TYPE_VOICECALL:
			type = RingtoneManager.TYPE_RINGTONE;
			break;
		case RING_TYPE_MMS:
			type = 32;
			break;
		default:
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * Newer SDKs ask the telephony service. Older ones read a system property, which counts only
	 * if it is exactly "yes"; an unset property reads as empty and gives false.
	 */
	private boolean isDoubleSlot(Context context) {
		boolean doubleSlot = false;
		if (isSdkVersionHigerThanGiven(20)) {
			doubleSlot = isMultiSimHigerVersion(context);
		} else {
			doubleSlot = SystemProperties.get("ro.gn.gemini.support").equals("yes");
		}
		return doubleSlot;
	}

	/**
	 * Strictly greater than: with version 20, SDK 21 returns true and SDK 20 returns false.
	 */
	private boolean isSdkVersionHigerThanGiven(int version) {
		Log.i(TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT > version) {
			return true;
		}
		return false;
	}

	/**
	 * Calls TelephonyManager.isMultiSimEnabled through reflection. Any exception, including a
	 * failed lookup or a null result that cannot be unboxed, is caught and leaves the result
	 * false.
	 */
	private boolean isMultiSimHigerVersion(Context context) {
		boolean isMultiSim = false;
		try {
			Method isMultiSimEnabled = ReflectionUtils.getMethod(
					"android.telephony.TelephonyManager", "isMultiSimEnabled",
					null);
			isMultiSimEnabled.setAccessible(true);
			Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
			// The boxed result is cast and unboxed here, so a null return throws inside the try
			// and the method returns false.
			isMultiSim = (Boolean) isMultiSimEnabled.invoke(telephonyManager,
					(Object[]) null);
			Log.e(TAG, "isMultiSim=" + isMultiSim);
		} catch (Exception e) {
			Log.e(TAG, "e=" + e.toString());
			e.printStackTrace();
		}
		return isMultiSim;
	}

	/**
	 * Same SDK split as isDoubleSlot, but older SDKs read a separate property that says whether
	 * per-slot ringtones are supported.
	 */
	private boolean ringToneGeminiSupport(Context context) {
		boolean ringtoneGeminiSupport = false;
		if (isSdkVersionHigerThanGiven(20)) {
			ringtoneGeminiSupport = isMultiSimHigerVersion(context);
		} else {
			ringtoneGeminiSupport = SystemProperties.get(
					"ro.gn.gemini.ringtone.support").equals("yes");
		}
		return ringtoneGeminiSupport;
	}

	/**
	 * A null URI gives false at once without touching any setting. Otherwise the result comes from
	 * setRingToneOnQc. ringType must already be a profile type such as
	 * RingtoneManager.TYPE_RINGTONE.
	 */
	@Override
	public boolean setRingTone(Context context, int ringType, Uri ringUri) {
		Log.d(TAG, "setRingTone, context == null: " + (context == null)
				+ ", ringType: " + ringType + ", ringUri: " + ringUri);
		boolean isSetOk = false;
		if (ringUri == null) {
			Log.i(TAG, "ringUri == null, return false as set failed.");
			return isSetOk;
		}

		isSetOk = setRingToneOnQc(context, ringType, ringUri);

		return isSetOk;
	}

	/**
	 * Writes the tone through the ringtone manager when the ROM string matches or the
	 * audio-profile package is absent. Otherwise it calls setRingtoneUri on the profile service
	 * under MTK_GENERAL_KEY. If that service class cannot be loaded, it falls back to the ringtone
	 * manager; any other exception returns false.
	 */
	private boolean setRingToneOnQc(Context context, int ringType, Uri ringUri) {
		boolean isSetOk = false;
		// The ROM check is case-sensitive: the default "GiONEE ROM4.0.1" from getRomVersion does
		// not contain "rom4.2.12", so on devices without the property only the package check can
		// choose this branch.
		if (getRomVersion().contains("rom4.2.12") || isCancelAudioProfile(context)) {
			Log.d(TAG, "setRingToneOnQc, 4.2.12 rom.");
			RingtoneManager.setActualDefaultRingtoneUri(context, ringType, ringUri);
			isSetOk = true;
		} else {
			try {
				final Class audioProfileService = Class
						.forName("com.obtatec.common.audioprofile.IAudioProfileService");
				Log.d(TAG, "audioProfileService=" + (audioProfileService == null));

				if (audioProfileService != null) {
					// The class object is passed as the target, so setRingtoneUri is found and
					// invoked through ReflectionUtils with the general profile key, the type and
					// the URI.
					ReflectionUtils.invoke(audioProfileService, "setRingtoneUri", new Class[] {
							String.class, int.class, Uri.class },
							new Object[] { MTK_GENERAL_KEY, ringType, ringUri });
					isSetOk = true;
				} else {
					isSetOk = setRingToneOnMtk(context, ringType, ringUri);
				}
			} catch (NoClassDefFoundError e1) {
				// A missing class at link time is handled like ClassNotFoundException: the
				// platform ringtone manager is written and the call counts as a success.
				Log.e(TAG, "Dead object in setRingtoneUri.", e1);
				RingtoneManager.setActualDefaultRingtoneUri(context, ringType, ringUri);
				isSetOk = true;
			} catch (ClassNotFoundException e3) {
				Log.e(TAG, "audio profile service class not found.", e3);
				RingtoneManager.setActualDefaultRingtoneUri(context, ringType, ringUri);
				isSetOk = true;
			} catch (Exception e2) {
				// Any other reflection failure, such as a missing method, is logged and leaves
				// isSetOk false, so the caller shows the failure toast.
				Log.e(TAG, "exception.", e2);
			}
		}

		return isSetOk;
	}

	private boolean isGioneeDevice() {
		String manufacturer = SystemProperties.get("ro.product.manufacturer");
		return manufacturer.equalsIgnoreCase("GiONEE");
	}

	/**
	 * Falls back to a fixed string when the property is unset, so callers can call contains()
	 * without a null check.
	 */
	private String getRomVersion() {
		String romVer = SystemProperties.get("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
		return romVer;
	}

	/**
	 * Returns true, meaning profiles are off, when the package lookup throws, including
	 * NameNotFoundException when the package is not installed, or returns null.
	 */
	private boolean isCancelAudioProfile(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					"gn.com.android.audioprofile", 0);
			return packageInfo == null;
		} catch (Exception ex) {
			return true;
		}
	}

	// for MTK.
	private boolean setRingToneOnMtk(Context context, int profileType, Uri ringUri) {
		// Sets the tone through the audio-profile manager class and, for message types, also sends
		// a broadcast. It returns false for type -1 or on a reflection failure. If the class
		// cannot be loaded it calls setRingToneOnQc instead.
		Log.d(TAG, "setRingToneOnMtk, context == null: " + (context == null) + ", profileType: "
				+ profileType + ", ringUri: " + (ringUri == null ? "null" : ringUri.toString()));
		boolean isSetOk = false;

		Class<?> profileMgr = null;
		try {
			profileMgr = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
		} catch (Exception e) {
			Log.e(TAG, "Class.forName com.mediatek.audioprofile.AudioProfileManager exception.", e);
			return setRingToneOnQc(context, profileType, ringUri);
		}

		Log.d(TAG, "setRingToneOnMtk, profileType=" + profileType);
		// -1 is the value getProfileRingType gives for an unknown type, so nothing is written and
		// false is returned.
		if (profileType == -1) {
			return isSetOk;
		}

		Log.d(TAG, "profileMgr=" + (profileMgr == null));
		if (profileMgr == null) {
			return setRingToneOnQc(context, profileType, ringUri);
		}

		try {
			// The write comes first; the message-type fields are read only after it succeeds, so a
			// missing TYPE_MMS field still sends control to the catch and gives false even though
			// the tone was already stored.
			ReflectionUtils.invoke(profileMgr, "setRingtoneUri", new Class[] { String.class,
					int.class, Uri.class }, new Object[] { MTK_GENERAL_KEY, profileType, ringUri });

			// send MMS ringtone Intent
			final int mmsType = ReflectionUtils.getField(profileMgr, "TYPE_MMS").getInt(profileMgr);
			final int mmsType2 = ReflectionUtils.getField(profileMgr, "TYPE_MMS2").getInt(profileMgr);
			// Only the two message types, read from the manager's static fields, trigger the
			// broadcast; a call ringtone is written and returns true without it.
			if (profileType == mmsType || profileType == mmsType2) {
				Log.d(TAG, "sendSetMmsRingtoneIntent. ");
				sendSetMmsRingtoneIntent(context, profileMgr, profileType);
			}
			isSetOk = true;
		} catch (Exception e) {
			Log.d(TAG, "setRingToneOnMtk exception.", e);
		}

		return isSetOk;
	}

	/**
	 * Tells the messaging app about a new message tone, but only when the general profile is the
	 * one in effect. Every failure, including a failed Scenario lookup, is logged and swallowed,
	 * so it never changes the caller's result.
	 */
	private void sendSetMmsRingtoneIntent(Context context, Class<?> profileMgr, int profileType) {
		Log.d(TAG, "sendSetMmsRingtoneIntent.");
		try {
			String content = "";
			if (null == profileMgr) {
				return;
			}
			Object generalScenario = ReflectionUtils.invoke(profileMgr, "getScenario",
					new Class[] { String.class }, new Object[] { MTK_GENERAL_KEY });

			final Class scenario = Class
					.forName("com.mediatek.audioprofile.AudioProfileManager.Scenario");
			String activekey = (String) ReflectionUtils.invoke(profileMgr, "getActiveProfileKey",
					null, null);
			final Object activeScenario = ReflectionUtils.invoke(profileMgr, "getScenario",
					new Class[] { String.class }, new Object[] { activekey });

			// && binds tighter than ||, so this reads as: (active scenario is OUTDOOR and the
			// general key's scenario is GENERAL) or the active key is the general key itself.
			if (Enum.valueOf(scenario, "OUTDOOR").equals(activeScenario)
					&& Enum.valueOf(scenario, "GENERAL").equals(generalScenario)
					|| MTK_GENERAL_KEY.equals(activekey)) {
				String uri = (String) ReflectionUtils.invoke(profileMgr, "getRingtoneUri",
						new Class[] { String.class, int.class }, new Object[] { MTK_GENERAL_KEY,
								Integer.valueOf(profileType) });
				// A null stored URI is sent as the word "silence" so the receiver gets a value in
				// both cases.
				if (null == uri) {
					content = "silence";
				} else {
					content = uri;
				}
				Intent intent = new Intent("com.android.mms.gnmmsringtone");

				// The extra key depends on the slot: TYPE_MMS uses MMS_RINGTONE and any other
				// message type, in practice TYPE_MMS2, uses MMS_RINGTONE2.
				if (profileType == profileMgr.getDeclaredField("TYPE_MMS").getInt(profileMgr)) {
					intent.putExtra("MMS_RINGTONE", content);
				} else {
					intent.putExtra("MMS_RINGTONE2", content);
				}
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.d(TAG, "sendSetMmsRingtoneIntent exception.", e);
		}
	}

	/**
	 * Returns the title of the tone in effect for ringtoneType. It uses getSummary when profiles
	 * are off, and otherwise asks the profile service. When the stored tone's file is gone, it
	 * shows the service's default. It returns null for no stored URI, no Ringtone, or any
	 * reflection exception.
	 */
	@Override
	public String getRingtoneSummaryQc(Context context, int ringtoneType) {
		// Same device test as setRingToneOnQc, so reading and writing always use the same store.
		if (getRomVersion().contains("rom4.2.12") || isCancelAudioProfile(context)) {
			return getSummary(context, ringtoneType);
		}
		try {
			final Class IAudioProfileService = Class
					.forName("com.obtatec.common.audioprofile.IAudioProfileService");

			if (IAudioProfileService == null) {
				Log.d(TAG, "audio profile service is null");
				return getRingtoneSummary(context, ringtoneType);
			}

			Uri ringtoneUri = (Uri) ReflectionUtils.invoke(IAudioProfileService,
					"getRingtoneUri", new Class[] { String.class, int.class }, new Object[] {
							MTK_GENERAL_KEY, Integer.valueOf(ringtoneType) });
			Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);
			if (null == ringtoneUri) {
				return null;
			}

			// The stored URI may point to a deleted file, so its existence is checked before a
			// title is shown; otherwise the profile's default tone is used.
			boolean bIsRingtoneExist = (Boolean) ReflectionUtils.invoke(IAudioProfileService,
					"isRingtoneExist", new Class[] { Uri.class }, new Object[] { ringtoneUri });
			Ringtone r;
			if (bIsRingtoneExist) {
				r = RingtoneManager.getRingtone(context, ringtoneUri);
			} else {
				Uri defaultRingtoneUri = (Uri) ReflectionUtils.invoke(IAudioProfileService,
						"getDefaultRingtone", new Class[] { int.class }, new Object[] { Integer
								.valueOf(ringtoneType) });
				r = RingtoneManager.getRingtone(context, defaultRingtoneUri);
			}

			if (null == r) {
				return null;
			}
			return r.getTitle(context);
		} catch (NoClassDefFoundError e) {
			// Only a link-time error drops to the plain ringtone-manager summary;
			// ClassNotFoundException is an Exception and lands in the next catch, which returns
			// null.
			return getSummary(context, ringtoneType);
		} catch (Exception ex) {
			Log.i("ReflectionUtils", "getRingtoneSummaryQc");
			return null;
		}
	}

	/**
	 * Reads the system default for ringtoneType. No URI gives the "silence" label; a URI whose
	 * file is missing is replaced by getDefaultRingtone, and a null Ringtone gives null.
	 */
	private String getSummary(Context context, int ringtoneType) {
		Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
				ringtoneType);
		if (null == actualDefaultRingtoneUri) {
			return context.getString(R.string.bell_silence);
		}

		Ringtone ringtone = null;
		if (isRingtoneExist(context, actualDefaultRingtoneUri)) {
			ringtone = RingtoneManager.getRingtone(context, actualDefaultRingtoneUri);
		} else {
			ringtone = RingtoneManager.getRingtone(context,
					getDefaultRingtone(context, ringtoneType));
		}

		if (null != ringtone) {
			return ringtone.getTitle(context);
		}

		return null;
	}

	/**
	 * Checks that a tone can be opened by opening it read-only. A null descriptor or
	 * FileNotFoundException gives false. A failure while closing still gives true, because the
	 * open already succeeded.
	 */
	private boolean isRingtoneExist(final Context context, final Uri uri) {

		try {
			AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			if (null == fd) {
				return false;
			}

			try {
				fd.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;

		}

		return true;
	}

	/**
	 * Finds the stored default for a type as a string in system settings (AmigoSettings for
	 * alarms) and parses it into a Uri. A missing or empty value gives null, and so does an
	 * unlisted type, such as 7, which falls to default.
	 */
	private Uri getDefaultRingtone(Context context, int type) {

		Uri uri = null;
		String defaultName = null;
		Log.i(TAG, "type=" + type);
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			try {
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_ringtone");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 16:
			try {
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_ringtone2");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Notification and alarm first try the current actual default and keep it if its file
		// still opens; only a missing or unreadable one falls back to the stored default name.
		case RingtoneManager.TYPE_NOTIFICATION:
			try {
				Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);

				Log.i(TAG, "ringtoneUri=" + (ringtoneUri == null));
				if (null == ringtoneUri || !isRingtoneExist(context, ringtoneUri)) {
					defaultName = Settings.System.getString(context.getContentResolver(),
							"mtk_audioprofile_default_notification");
				} else {
					defaultName = ringtoneUri.toString();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_notification");
			}
			break;
		case 32:
			try {
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_mms");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 64:
			try {
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_mms2");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case RingtoneManager.TYPE_ALARM:
			Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);

			Log.i(TAG, "ringtoneUri=" + (ringtoneUri == null));
			if (null == ringtoneUri || !isRingtoneExist(context, ringtoneUri)) {

				defaultName = AmigoSettings.getString(context.getContentResolver(),
						"alarmring_default");
			} else {
				defaultName = ringtoneUri.toString();
			}
			break;
		case 8:
			try {
				defaultName = Settings.System.getString(context.getContentResolver(),
						"mtk_audioprofile_default_video_call");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			Log.i(TAG, "Other ringtone type ");
			break;
		}

		// Catches both the unset case and an empty setting, so Uri.parse never gets null or "".
		if (null == defaultName || defaultName.isEmpty()) {
			Log.i(TAG, "There is no default ringtones !");
			return null;
		}
		uri = Uri.parse(defaultName);
		return uri;
	}

	// for MTK.
	private String getRingtoneSummary(Context context, int ringtoneType) {
		// Same lookup order as the profile-service branch of getRingtoneSummaryQc, but against the
		// audio-profile manager class: stored URI, existence check, then default. Every exception,
		// including a missing class, gives null.
		Class<?> profileMgr = null;
		try {
			profileMgr = Class.forName("com.mediatek.audioprofile.AudioProfileManager");
			if (profileMgr == null) {
				return null;
			}

			Uri ringtoneUri = (Uri) ReflectionUtils.invoke(profileMgr, "getRingtoneUri",
					new Class[] { String.class, int.class }, new Object[] { MTK_GENERAL_KEY,
							Integer.valueOf(ringtoneType) });
			Log.i(TAG, "getRingtoneSummary: ringtoneUri=" + ringtoneUri);
			if (null == ringtoneUri) {
				return null;
			}

			Boolean bIsRingtoneExist = (Boolean) ReflectionUtils.invoke(profileMgr,
					"isRingtoneExist", new Class[] { Uri.class }, new Object[] { ringtoneUri });
			Ringtone r;
			// The reflective result is auto-unboxed here, so a null return throws
			// NullPointerException and the method returns null.
			if (bIsRingtoneExist) {
				r = RingtoneManager.getRingtone(context, ringtoneUri);
			} else {
				Uri defaultRingtoneUri = (Uri) ReflectionUtils.invoke(profileMgr,
						"getDefaultRingtone", new Class[] { int.class }, new Object[] { Integer
								.valueOf(ringtoneType) });
				r = RingtoneManager.getRingtone(context, defaultRingtoneUri);
			}

			if (null == r) {
				return null;
			}
			return r.getTitle(context);
		} catch (Exception ex) {
			Log.i("ReflectionUtils", "getRingtoneSummary");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps an absolute file path to its external audio content URI by looking up the row whose
	 * DATA column matches and appending its _ID. A null context, an empty path, no matching row or
	 * a query error gives null.
	 */
	@Override
	public Uri getRingtoneUri(Context context, String filePath) {
		Uri fileUri = null;
		if (context == null) {
			Log.e(TAG, "context == null.");
			return fileUri;
		}

		if (TextUtils.isEmpty(filePath)) {
			Log.e(TAG, "filePath is empty.");
			return fileUri;
		}

		Uri filesUri = Media.getContentUri("external");
		Log.d(TAG, "external db table uri = " + filesUri.toString());

		String[] projection = { Media.DISPLAY_NAME, Media._ID };

		Cursor cursor = null;
		try {
			// LIKE with the raw path and no wildcards matches the path exactly, unless the path
			// itself holds % or _. When several rows match, the first one is used.
			cursor = context.getContentResolver().query(filesUri, projection, Media.DATA
					+ " LIKE ? ", new String[] { filePath }, null);

			if (cursor == null || !cursor.moveToFirst()) {
				Log.e(TAG, "cursor exception.");
				return fileUri;
			}

			int columnIdx = cursor.getColumnIndex(projection[0]);
			String pType = cursor.getString(columnIdx);
			Log.d(TAG, "item.fileName is: " + pType);

			columnIdx = cursor.getColumnIndex(projection[1]);
			Long pType2 = cursor.getLong(columnIdx);
			Log.d(TAG, "item.id is: " + pType2);

			fileUri = ContentUris.withAppendedId(filesUri, pType2);
		} catch (Exception e) {
			Log.e(TAG, "get ringtone uri exception.", e);
		} finally {
			// Closed in finally so the cursor is released on the early return inside the try and
			// on exceptions too.
			if (cursor != null) {
				cursor.close();
			}
		}

		return fileUri;
	}
}
