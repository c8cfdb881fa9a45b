/*
 * Fetches a server configuration by GET, stores its fields in shared preferences, and records
 * whether later requests use the http or https domain. The constructor builds the query parameters
 * once, including a time stamp and an MD5 signature over the device values, so each instance
 * carries the time stamp of its creation. setServerFileManagerConfig switches the URL type for
 * this one request, restores the last saved type afterwards, then saves the protocol that
 * parserJson returns.
 */
package com.obtatec.filemanager.network.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.network.MakeUrlHelper;
import com.obtatec.filemanager.network.NetException;
import com.obtatec.filemanager.network.utils.DeviceUtil;
import com.obtatec.filemanager.network.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerConfigService extends BaseGetService<String> {
	private static final String TAG = "FileManagerConfigService";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String REQUEST_HEAD = "getFileSysConf.do?";
	private static final String SIGN_DIVIDE = "&";
	
	/**
	 * The parameters are added as t, d, v, m, u, but the signature joins their values in a
	 * different order, so both must change together.
	 */
	public FileManagerConfigService(Context context) {
		super(context);
		mUrlParams = new ArrayList<NameValuePair>();
		//当前时间
		String time = System.currentTimeMillis() + "";
		mUrlParams.add(new BasicNameValuePair("t", time));
		
		//型号
		String deviceModel = Build.MODEL;
		mUrlParams.add(new BasicNameValuePair("d", deviceModel));
		
		//版本名
		String versionName = DeviceUtil.getVersionName();
		mUrlParams.add(new BasicNameValuePair("v", versionName));
		
		//机型名
		String model = DeviceUtil.getModelTpye();
		mUrlParams.add(new BasicNameValuePair("m", model));
		
		//IMEI
		String imei = DeviceUtil.getDecodeImei();
		mUrlParams.add(new BasicNameValuePair("u", imei));
		
		//签名
		StringBuffer sb = new StringBuffer();
		// Builds u&v&m&d&t& followed by a fixed key; for example imei "A", version "1.0", model
		// "M", device "D" and time "5" give "A&1.0&M&D&5&" plus the key, which is then hashed.
		sb.append(imei).append(SIGN_DIVIDE).append(versionName).append(SIGN_DIVIDE).append(model)
		.append(SIGN_DIVIDE).append(deviceModel).append(SIGN_DIVIDE).append(time)
		.append(SIGN_DIVIDE).append("YOUR_SIGN_KEY");
		String sign = MD5Util.getMD5String(sb.toString());
		// MD5Util returns lowercase hex, so the signature is upper-cased before it is sent.
		mUrlParams.add(new BasicNameValuePair("s", sign.toUpperCase()));
		
		//文件管理APPID
		mUrlParams.add(new BasicNameValuePair("f", "YOUR_APP_ID"));
		mUrlParams.add(new BasicNameValuePair("ch", "system_amigo"));
	}

	@Override
	protected String makeUrl() throws NetException {
		String url = MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
		Log.d(TAG, "makeUrl, url:" + url);
		return url;
	}
	
	public void setServerFileManagerConfig() throws NetException {
		// The false URL type applies to this request only; the finally block puts back the type
		// last saved in preferences even when getData throws.
		MakeUrlHelper.setUrlType(false);
		String httpConfig;
		try {
			httpConfig = getData();
		} finally {
			MakeUrlHelper.setUrlType(SharedPreferencesUtil.getLastDomainType(mContext));
		}
		Log.d(TAG, " HttpConfig = " + httpConfig);
		// parserJson as shown returns https on each path, so a successful call stores true; any
		// reply other than http or https leaves the saved type unchanged. Because the finally
		// block has already run, the new value is only stored here, not applied to MakeUrlHelper.
		if (httpConfig != null) {
			if (HTTPS.equals(httpConfig)) {
				SharedPreferencesUtil.setLastDomainType(mContext, true);
			} else if (HTTP.equals(httpConfig)) {
				SharedPreferencesUtil.setLastDomainType(mContext, false);
			}
		}
	}

	@Override
	protected String parserJson(String jsonText) throws NetException {
		Log.d(TAG, "parserJson, jsonText:" + jsonText);
		// A null or empty body still counts as https, and no preference is written.
		if (TextUtils.isEmpty(jsonText)) {
			Log.e(TAG, "parserJson, TextUtils.isEmpty(jsonText), return null ");
			return HTTPS;
		}
		
		// Every field is read with an opt method, so a missing key stores its fallback instead of
		// failing; with no "gci" key the interval stored is 3600000.
		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			SharedPreferencesUtil.setFileManagerSplashADPlaceID(jsonObject.optString("ladid", null));
			SharedPreferencesUtil.setFileManagerRequestConfigInterval(mContext, jsonObject.optLong("gci", 3600000L));
			SharedPreferencesUtil.setMainAdPositionId(mContext, jsonObject.optString("madid", ""));
			// Each switch is on only when its value is exactly 1; a missing key or a non-numeric
			// value gives 0 and stores the switch as off.
			SharedPreferencesUtil.setMainAdSwitch(mContext, jsonObject.optInt("maden", 0) == 1);
			SharedPreferencesUtil.setSearchAdPositionId(mContext, jsonObject.optString("sadid", ""));
			SharedPreferencesUtil.setSearchAdSwitch(mContext, jsonObject.optInt("saden", 0) == 1);
			SharedPreferencesUtil.setDadAdPositionId(mContext, jsonObject.optString("dadid", ""));
			SharedPreferencesUtil.setDadAdSwitch(mContext, jsonObject.optInt("daden", 0) == 1);
			SharedPreferencesUtil.setWlanAdPositionId(mContext, jsonObject.optString("wadid", ""));
			SharedPreferencesUtil.setWlanAdSwitch(mContext, jsonObject.optInt("waden", 0) == 1);
			SharedPreferencesUtil.setAdRefreshMinInterval(mContext, jsonObject.optLong("adrfi", SharedPreferencesUtil.DEFAULT_AD_REFRESH_MIN_INTERVAL));
			SharedPreferencesUtil.setOnlinePictureSwitch(mContext, jsonObject.optInt("open", 0) == 1);
			SharedPreferencesUtil.setOnlinePictureRedDotFlag(mContext, jsonObject.optString("opred", ""));
			SharedPreferencesUtil.setOnlinePictureContent(mContext, jsonObject.optString("opc", ""));
			SharedPreferencesUtil.setOnlineVideoSwitch(mContext, jsonObject.optInt("oven", 0) == 1);
			SharedPreferencesUtil.setOnlineVideoRedDotFlag(mContext, jsonObject.optString("ovred", ""));
			SharedPreferencesUtil.setOnlineVideoContent(mContext, jsonObject.optString("ovc", ""));
			SharedPreferencesUtil.setOnlineBookSwitch(mContext, jsonObject.optInt("oben", 0) == 1);
			SharedPreferencesUtil.setOnlineBookRedDotFlag(mContext, jsonObject.optString("obred", ""));
			SharedPreferencesUtil.setOnlineBookContent(mContext, jsonObject.optString("obc", ""));
			SharedPreferencesUtil.setOnlineAppSwitch(mContext, jsonObject.optInt("oaen", 0) == 1);
			SharedPreferencesUtil.setOnlineAppRedDotFlag(mContext, jsonObject.optString("oared", ""));
			SharedPreferencesUtil.setOnlineAppContent(mContext, jsonObject.optString("oac", ""));
			SharedPreferencesUtil.setFileViewDefaultRootPath(mContext, jsonObject.optInt("fv_drp", 1));
		} catch (JSONException e) {
			Log.e(TAG, "parserJson error " + e);
			e.printStackTrace();
		}
		
		return HTTPS;
	}
}
