/*
 * Refreshes this module's configuration files from a remote service on a background thread, at
 * most about once per 24 hours while a network is available. run decides whether an update is due
 * from the local config file in filesDir and the last fetch time held by SharedPreferencesUtil. It
 * then picks the production or test endpoint through initEnv and posts a JSON body carrying the
 * module name, a device-derived id and the current config version. Each returned entry is
 * downloaded into SAVE_FILE_PATH and handed to FileUtil.writeToSystemFile, after which the version
 * and timestamp are saved for the next run's check.
 */
package com.quatalio.wingman.lwsv.config;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.quatalio.wingman.lwsv.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateConfigFile extends Thread {
	private static final String TAG = "FileManager_config_" + UpdateConfigFile.class.getSimpleName();
	// 自动更新间隔，单位为毫秒
	private static final long timeInterval = 24 * 60 * 60 * 1000;
	public static final String CONFIGURATION_NAME = "filemanager_configuration";
	public static final String SAVE_FILE_PATH = "/storage/emulated/0/amigo/filemanager/configs/";
	private static final String CONFIG_URL = "http://id.vendor.example/nav/conf/getmoduleconfigv2.do";
	private static final String CONFIG_URL_TEST = "http://t-id.vendor.example/nav/conf/getmoduleconfigv2.do";

	/**
	 * Starts as production; initEnv changes it only when external storage is mounted, so with no
	 * card the production URL is used.
	 */
	private Boolean PRO_ENV = true;
	/**
	 * Cached by run before the request body is built, because getConfigVersion reads this field
	 * rather than checking the disk again.
	 */
	private boolean isConfigFileExists;
	private File filesDir;

	public UpdateConfigFile(File filesDir) {
		this.filesDir = filesDir;
	}

	/**
	 * Sends "0" when no local config file exists; otherwise it sends the stored version, which run
	 * writes only after every accepted entry was saved.
	 */
	private String getConfigVersion() {
		String configVersion;
		if (!isConfigFileExists) {
			configVersion = "0";
		} else {
			configVersion = SharedPreferencesUtil.getConfigVersion();
			Log.d(TAG, "configVersion: " + configVersion);
		}
		return configVersion;
	}

	private Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	private long getLastTime() {
		long lastTime = SharedPreferencesUtil.getLastTime();
		return lastTime;
	}

	/**
	 * Returns null if serialization throws or yields null, and that null body is passed straight
	 * to doPost; the sdid field is null when getSdId finds no device id.
	 */
	private byte[] getRequesBody() {
		byte[] body = null;
		ConfigRequestVo configRequestVo = new ConfigRequestVo();
		configRequestVo.setMod("filemanager");
		String sdId = getSdId(AmigoFileManagerApp.getInstance().getApplicationContext());
		Log.d(TAG, "sdid: " + sdId);
		configRequestVo.setSdid(sdId);
		configRequestVo.setCver(getConfigVersion());
		try {
			String stringbody = GsonUtil.toJson(configRequestVo);
			Log.d(TAG, "reques body: " + stringbody);
			if (stringbody != null) {
				body = stringbody.getBytes("UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return body;
	}

	/**
	 * A directory named fm1234567890test at the external storage root switches requests to the
	 * test URL; its absence switches them back to production.
	 */
	private void initEnv() {
		boolean sdExist = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			sdExist = true;
		}
		Log.i(TAG, "SDCard exist=" + sdExist);
		if (sdExist) {
			String sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();// 取得sd卡文件路径
			Log.i(TAG, "sdDirPath=" + sdDirPath);
			File fmTestDir = new File(sdDirPath + "/fm1234567890test");
			if (fmTestDir.exists()) {
				setPRO_ENV(false);
			} else {
				setPRO_ENV(true);
			}
			Log.i(TAG, "FileManager Application.isPRO_ENV()=" + PRO_ENV);
		}
	}

	private boolean isConfigFileExists() {
		LogUtil.d(TAG, "FilesDir: ", filesDir.getAbsolutePath());
		File file = new File(filesDir.getAbsolutePath() + File.separator + CONFIGURATION_NAME);
		boolean isExists = file.exists();
		LogUtil.d(TAG, "isExists: ", String.valueOf(isExists));
		return isExists;
	}

	private boolean isEffectiveTime(long timeInterval) {
		long lastTime = getLastTime();
		long currentTime = System.currentTimeMillis();
		long interval = currentTime - lastTime;
		LogUtil.d(TAG, "lastTime: ", String.valueOf(lastTime), ", currentTime: ", String.valueOf(currentTime),
				", interval: ", String.valueOf(interval));
		return interval < timeInterval;
	}

	private void saveConfigFileInfo(String cver) {
		SharedPreferencesUtil.saveConfigFileInfo(cver);
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first: with base /a/b, "c.txt"
	 * gives /a/b/c.txt and passes, while "../x" gives /a/x and fails. A name that resolves to the
	 * base itself (".") also fails, because the base is compared with a trailing separator.
	 */
	private static boolean isWithinDir(File baseDir, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			String base = baseDir.getCanonicalPath();
			String target = new File(baseDir, name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void saveLastTime(long nowTime) {
		SharedPreferencesUtil.saveLastTime(nowTime);
	}

	private void setPRO_ENV(boolean b) {
		PRO_ENV = b;
	}

	/**
	 * Returns null when the telephony device id is null or empty; otherwise it returns the value
	 * GNDecodeUtils.get produces from that id.
	 */
	public String getSdId(Context context) {
		String sdid = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Log.d(TAG, "imei: " + imei);
		if (!TextUtils.isEmpty(imei)) {
			sdid = GNDecodeUtils.get(imei);
		}
		return sdid;
	}

	@Override
	public void run() {
		try {
			boolean hasNetwork = CommonUtil.hasNetwork();
			if (hasNetwork) {
				// Must be assigned before getRequesBody runs, since getConfigVersion depends on
				// it.
				isConfigFileExists = isConfigFileExists();
				// if config file exists and is not older than 24 hours, do not update.
				if (isConfigFileExists && isEffectiveTime(timeInterval)) {
					Log.d(TAG, "isEffectiveTime.");
				} else {
					initEnv();
					String url;
					byte[] requesBody;
					Map<String, String> headers;
					ResponseVo responseVo;
					ConfigResponseVo configResponseVo;
					Log.i(TAG, "开始获取服务器端文件配置信息...");
					// initEnv runs immediately before this, so the marker directory is checked
					// again on every fetch.
					url = PRO_ENV ? CONFIG_URL : CONFIG_URL_TEST;
					headers = getHeaders();
					requesBody = getRequesBody();
					responseVo = HttpRequest.doPost(url, headers, requesBody);
					Log.i(TAG, "请求服务器配置文件更新协议，响应为：" + responseVo.toString());
					// Any status other than 200 leaves the saved time unchanged, so the next start
					// of the thread tries again.
					if (responseVo.statusCode == 200) {
						if (!CommonUtil.isEmpty(responseVo.data)) {
							configResponseVo = GsonUtil.fromJson(responseVo.data);
							// An empty list means nothing needs downloading, but the fetch time is
							// still recorded below.
							if (!configResponseVo.configs.isEmpty()) {
								Iterator<ConfigResponseVo.Configs> iterator;
								Log.i(TAG, "开始更新文件");
								iterator = configResponseVo.configs.iterator();
								boolean allSaved = true;
								while (iterator.hasNext()) {
									ConfigResponseVo.Configs next = iterator.next();
									Log.d(TAG, "url: " + next.downloadurl + ", filename: " + next.filename);
									// The filename must stay inside both SAVE_FILE_PATH and
									// filesDir; an entry that fails this check is skipped without
									// clearing allSaved, so it does not block the version update.
									if (!isWithinDir(new File(SAVE_FILE_PATH), next.filename)
											|| !isWithinDir(filesDir, next.filename)) {
										Log.i(TAG, "invalid filename: " + next.filename);
										continue;
									}
									String downloadFile = HttpRequest.downLoadFile(next.downloadurl, next.filename,
											SAVE_FILE_PATH);
									if (downloadFile == null) {
										Log.i(TAG, "文件下载失败");
										allSaved = false;
										continue;
									}
									boolean downloadFlag = FileUtil.writeToSystemFile(next.filename, downloadFile);
									if (!downloadFlag) {
										Log.d(TAG, "writeToSystemFile: " + downloadFlag);
										allSaved = false;
									}
								}
								// A failed download or write keeps the old version, so the next
								// request asks again from that version.
								if (allSaved) {
									saveConfigFileInfo(configResponseVo.cver);
								}
							} else {
								Log.i(TAG, "已是最新版本，不需要更新文件");
								Log.d(TAG, "configResponseVo.configs.size: " + configResponseVo.configs.size());
							}
							// Recorded whenever the response had data, even after partial
							// failures; if the config file exists, the next attempt therefore
							// waits the full interval.
							saveLastTime(System.currentTimeMillis());
						} else {
							Log.i(TAG, "已是最新版本，不需要更新文件");
							Log.d(TAG, "responseVo.data: " + responseVo.data);
						}
					} else {
						Log.i(TAG, "服务器端返回结果有异常，不更新. ");
						Log.d(TAG, "responseVo.statusCode: " + responseVo.statusCode);
					}
				}
			} else {
				Log.i(TAG, "Network is not Available.");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
