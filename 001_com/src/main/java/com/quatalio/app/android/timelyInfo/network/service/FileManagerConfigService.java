/*
 * Fetches a remote configuration with a signed GET request and stores its fields through
 * SharedPreferencesUtil. The constructor fixes all query parameters, including a timestamp and an
 * uppercase MD5 signature over them; makeUrl turns them into the request URL; parserJson saves ad
 * slot IDs, on/off switches, intervals and online-content settings. setServerFileManagerConfig is
 * the entry point: it switches MakeUrlHelper's URL type for the duration of the request, restores
 * the stored type afterwards, then records the returned scheme as the last domain type.
 */
package com.quatalio.app.android.timelyInfo.network.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.network.MakeUrlHelper;
import com.quatalio.app.android.timelyInfo.network.NetException;
import com.quatalio.app.android.timelyInfo.network.utils.DeviceUtil;
import com.quatalio.app.android.timelyInfo.network.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerConfigService extends BaseGetService<String> {
    private final static String TAG = FileManagerConfigService.class.getSimpleName();

    private static final String REQUEST_HEAD = "getFileSysConf.do?";
    private static final String SIGN_DIVIDE = "&";

    private static final String HTTPS = "https";
    private static final String HTTP = "http";

    public FileManagerConfigService(Context context) {
        super(context);
        mUrlParams = new ArrayList<>();

        // The timestamp is taken once here, so every request made through the same instance sends
        // and signs the same t value.
        long t = System.currentTimeMillis();
        String t_str = t + "";
        mUrlParams.add(new BasicNameValuePair("t", t_str));
        String d = Build.MODEL;
        mUrlParams.add(new BasicNameValuePair("d", d));
        String v = DeviceUtil.getVersionName();
        mUrlParams.add(new BasicNameValuePair("v", v));
        String m = DeviceUtil.getModelTpye();
        mUrlParams.add(new BasicNameValuePair("m", m));

        String u = DeviceUtil.getDecodeImei();
        mUrlParams.add(new BasicNameValuePair("u", u));

        // The signed string joins u, v, m, d and t with & and ends with FILESYS, in a different
        // order from the parameter list; e.g. u=A, v=B, m=C, d=D, t=5 gives A&B&C&D&5&FILESYS,
        // whose MD5 hex is uppercased for s.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(u).append(SIGN_DIVIDE).append(v).append(SIGN_DIVIDE).append(m)
                .append(SIGN_DIVIDE).append(d).append(SIGN_DIVIDE).append(t).append(SIGN_DIVIDE)
                .append("FILESYS");
        String signature = MD5Util.getMD5String(stringBuilder.toString());
        mUrlParams.add(new BasicNameValuePair("s", signature.toUpperCase()));

        mUrlParams.add(new BasicNameValuePair("f", "1020000"));

        mUrlParams.add(new BasicNameValuePair("ch", "system_amigo"));
    }

    @Override
    protected String makeUrl() throws NetException {
        String url = MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
        Log.d(TAG, "makeUrl, url:" + url);
        return url;
    }

    /**
     * Returns HTTPS on every path: for empty input, after a successful save, and after a
     * JSONException. Only the JSONObject constructor can throw here, since the opt getters fall
     * back to defaults, so malformed text saves nothing while valid text with missing keys saves
     * each default.
     */
    @Override
    protected String parserJson(String jsonText) throws NetException {
        Log.d(TAG, "parserJson, jsonText:" + jsonText);
        if (TextUtils.isEmpty(jsonText)) {
            Log.e(TAG, "parserJson, TextUtils.isEmpty(jsonText), return null ");
            // 实际不应该发生，以下为满足传输规则，便于兼容发生异常时，处理默认逻辑(一般默认为https)
            return HTTPS;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // A missing ladid stores null, unlike the other IDs, which default to an empty string;
            // a missing gci stores 60*60*1000 = 3,600,000.
            SharedPreferencesUtil.setFileManagerSplashADPlaceID(jsonObject.optString("ladid", null));
            SharedPreferencesUtil.setFileManagerRequestConfigInterval(mContext,
                    jsonObject.optLong("gci", 60 * 60 * 1000));// 配置轮询时间

            SharedPreferencesUtil.setMainAdPositionId(mContext, jsonObject.optString("madid", ""));
            // Each switch is true only when the value is exactly 1; 0, 2 or a missing key all
            // store false.
            SharedPreferencesUtil.setMainAdSwitch(mContext,
                    jsonObject.optInt("maden", 0) == 1 ? true : false);
            SharedPreferencesUtil.setSearchAdPositionId(mContext,
                    jsonObject.optString("sadid", ""));
            SharedPreferencesUtil.setSearchAdSwitch(mContext,
                    jsonObject.optInt("saden", 0) == 1 ? true : false);
            SharedPreferencesUtil.setDadAdPositionId(mContext, jsonObject.optString("dadid", ""));
            SharedPreferencesUtil.setDadAdSwitch(mContext,
                    jsonObject.optInt("daden", 0) == 1 ? true : false);

            SharedPreferencesUtil.setWlanAdPositionId(mContext, jsonObject.optString("wadid", ""));
            SharedPreferencesUtil.setWlanAdSwitch(mContext,
                    jsonObject.optInt("waden", 0) == 1 ? true : false);

            // 广告刷新时间
            SharedPreferencesUtil
                    .setAdRefreshMinInterval(
                            mContext,
                            jsonObject
                                    .optLong("adrfi",
                                            SharedPreferencesUtil.DEFAULT_AD_REFRESH_MIN_INTERVAL));

            SharedPreferencesUtil.setOnlinePictureSwitch(mContext,
                    jsonObject.optInt("open", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlinePictureRedDotFlag(mContext,
                    jsonObject.optString("opred", ""));
            SharedPreferencesUtil.setOnlinePictureContent(mContext,
                    jsonObject.optString("opc", ""));

            SharedPreferencesUtil.setOnlineVideoSwitch(mContext,
                    jsonObject.optInt("oven", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineVideoRedDotFlag(mContext,
                    jsonObject.optString("ovred", ""));
            SharedPreferencesUtil.setOnlineVideoContent(mContext,
                    jsonObject.optString("ovc", ""));

            SharedPreferencesUtil.setOnlineBookSwitch(mContext,
                    jsonObject.optInt("oben", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineBookRedDotFlag(mContext,
                    jsonObject.optString("obred", ""));
            SharedPreferencesUtil.setOnlineBookContent(mContext,
                    jsonObject.optString("obc", ""));

            SharedPreferencesUtil.setOnlineAppSwitch(mContext,
                    jsonObject.optInt("oaen", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineAppRedDotFlag(mContext,
                    jsonObject.optString("oared", ""));
            SharedPreferencesUtil.setOnlineAppContent(mContext, jsonObject.optString("oac", ""));

            // fv_drp is stored as an int and defaults to 1 when absent.
            SharedPreferencesUtil.setFileViewDefaultRootPath(mContext,jsonObject.optInt("fv_drp", 1));
        } catch (JSONException e) {
            Log.e(TAG, "parserJson error " + e);
            e.printStackTrace();
        }

        return HTTPS;
    }

    public void setServerFileManagerConfig() throws NetException {
        // The request is made with URL type false whatever the stored preference is.
        MakeUrlHelper.setUrlType(false);
        // If getData throws, the saved URL type is still restored before the exception propagates.
        String httpConfig;
        try {
            httpConfig = getData();
        } finally {
            MakeUrlHelper.setUrlType(SharedPreferencesUtil.getLastDomainType(mContext));
        }
        Log.d(TAG, " HttpConfig = " + httpConfig);

        // Since this class's parserJson returns HTTPS on every path, a successful fetch stores
        // true; HTTP stores false, and any other string or null leaves the stored type as it was.
        if (httpConfig != null) {
            if (HTTPS.equals(httpConfig)) {
                SharedPreferencesUtil.setLastDomainType(mContext, true);
            } else if (HTTP.equals(httpConfig)) {
                SharedPreferencesUtil.setLastDomainType(mContext, false);
            }
        }
    }
}
