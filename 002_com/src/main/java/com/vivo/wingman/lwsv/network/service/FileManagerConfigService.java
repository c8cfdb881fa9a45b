/*
 * Fetches the file manager's remote configuration with a signed GET request and copies its fields
 * into SharedPreferencesUtil. The constructor fixes the query parameters and signature once,
 * makeUrl joins them onto the request path through MakeUrlHelper, and parserJson stores each
 * field. setServerFileManagerConfig drives one round: it switches MakeUrlHelper to plain HTTP,
 * runs getData, then restores the URL type from the stored last domain type and records the type
 * the parser returned.
 */
package com.vivo.wingman.lwsv.network.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.vivo.wingman.lwsv.network.MakeUrlHelper;
import com.vivo.wingman.lwsv.network.NetException;
import com.vivo.wingman.lwsv.network.utils.DeviceUtil;
import com.vivo.wingman.lwsv.network.utils.MD5Util;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerConfigService extends BaseGetService<String> {

    private static final String TAG = FileManagerConfigService.class.getSimpleName();

    private static final String REQUEST_HEAD = "getFileSysConf.do?";

    //当前域名类型
    private static final String HTTPS ="https";
    private static final String HTTP ="http";

    private static final String SIGN_DIVIDE = "&";

    public FileManagerConfigService(Context context) {
        super(context);

        mUrlParams = new ArrayList<>();

        // This one timestamp is both sent as t and hashed into the signature, so the two always
        // agree; it is taken at construction, so reusing an instance resends the same t.
        String tvalue = System.currentTimeMillis() + "";
        mUrlParams.add(new BasicNameValuePair("t", tvalue));

        String d = Build.MODEL;

        String v = DeviceUtil.getVersionName();

        String m = DeviceUtil.getModelTpye();

        //"u": "平板系统当前存储的IMEI号（十六进制path解密后的）",
        String u = DeviceUtil.getDecodeImei();

        //u+v+m+d+t
        String md5InputStr = u + SIGN_DIVIDE + v + SIGN_DIVIDE + m + SIGN_DIVIDE + d + SIGN_DIVIDE + tvalue + SIGN_DIVIDE + "FILESYS";

        // The digest string is upper-cased before being sent as s.
        String s = MD5Util.getMD5String(md5InputStr).toUpperCase();


        mUrlParams.add(new BasicNameValuePair("d", d));
        mUrlParams.add(new BasicNameValuePair("v", v));
        mUrlParams.add(new BasicNameValuePair("m", m));
        mUrlParams.add(new BasicNameValuePair("u", u));
        mUrlParams.add(new BasicNameValuePair("s", s));


        mUrlParams.add(new BasicNameValuePair("f", "1020000"));


        mUrlParams.add(new BasicNameValuePair("ch", "system_amigo"));
    }

    @Override
    protected String makeUrl() throws NetException {

        String url = MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
        Log.d(TAG, "makeUrl, url:" + url);
        return url;
    }

    @Override
    protected String parserJson(String jsonText) throws NetException {
        Log.d(TAG, "parserJson, jsonText:" + jsonText);
        String domainType = HTTPS;
        // An empty or null body still yields "https" and leaves every stored preference unchanged.
        if(TextUtils.isEmpty(jsonText)){
            // default type is https
            Log.e(TAG, "parserJson, TextUtils.isEmpty(jsonText), return null ");
            return domainType;
        }

        try {
            // Only this constructor can throw JSONException here, since the opt calls return
            // defaults for missing or mistyped keys; malformed text therefore writes no
            // preference, while a valid object writes every field below, using defaults for the
            // absent ones.
            JSONObject jsonObject = new JSONObject(jsonText);

            SharedPreferencesUtil.setFileManagerSplashADPlaceID(jsonObject.optString("ladid", null));
            // A missing gci falls back to 3600000 ms, that is 60 * 60 * 1000, one hour.
            SharedPreferencesUtil.setFileManagerRequestConfigInterval(mContext, jsonObject.optLong("gci", 3600000L));

            SharedPreferencesUtil.setMainAdPositionId(mContext, jsonObject.optString("madid", ""));
            // Switch fields count as on only for the value 1; a missing key or any other number
            // gives false.
            SharedPreferencesUtil.setMainAdSwitch(mContext, jsonObject.optInt("maden", 0) == 1 ? true : false);

            SharedPreferencesUtil.setSearchAdPositionId(mContext, jsonObject.optString("sadid", ""));
            SharedPreferencesUtil.setSearchAdSwitch(mContext, jsonObject.optInt("saden", 0) == 1 ? true : false);

            SharedPreferencesUtil.setDadAdPositionId(mContext, jsonObject.optString("dadid", ""));
            SharedPreferencesUtil.setDadAdSwitch(mContext, jsonObject.optInt("daden", 0) == 1 ? true : false);

            SharedPreferencesUtil.setWlanAdPositionId(mContext, jsonObject.optString("wadid", ""));
            SharedPreferencesUtil.setWlanAdSwitch(mContext, jsonObject.optInt("waden", 0) == 1 ? true : false);

            SharedPreferencesUtil.setAdRefreshMinInterval(mContext, jsonObject.optLong("adrfi", SharedPreferencesUtil.DEFAULT_AD_REFRESH_MIN_INTERVAL));

            SharedPreferencesUtil.setOnlinePictureSwitch(mContext, jsonObject.optInt("open", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlinePictureRedDotFlag(mContext, jsonObject.optString("opred", ""));
            SharedPreferencesUtil.setOnlinePictureContent(mContext, jsonObject.optString("opc", ""));

            SharedPreferencesUtil.setOnlineVideoSwitch(mContext, jsonObject.optInt("oven", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineVideoRedDotFlag(mContext, jsonObject.optString("ovred", ""));
            SharedPreferencesUtil.setOnlineVideoContent(mContext, jsonObject.optString("ovc", ""));

            SharedPreferencesUtil.setOnlineBookSwitch(mContext, jsonObject.optInt("oben", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineBookRedDotFlag(mContext, jsonObject.optString("obred", ""));
            SharedPreferencesUtil.setOnlineBookContent(mContext, jsonObject.optString("obc", ""));

            SharedPreferencesUtil.setOnlineAppSwitch(mContext, jsonObject.optInt("oaen", 0) == 1 ? true : false);
            SharedPreferencesUtil.setOnlineAppRedDotFlag(mContext, jsonObject.optString("oared", ""));
            SharedPreferencesUtil.setOnlineAppContent(mContext, jsonObject.optString("oac", ""));

            // default value = 1
            SharedPreferencesUtil.setFileViewDefaultRootPath(mContext, jsonObject.optInt("fv_drp", 1));
        } catch (JSONException e) {
            Log.e(TAG, "parserJson error " + e);
            e.printStackTrace();
        }
        return domainType;
    }

    public void setServerFileManagerConfig() throws NetException{
        // 默认协议是HTTP
        MakeUrlHelper.setUrlType(false);
        String HttpConfig =  getData();

        Log.d(TAG, " HttpConfig = "+HttpConfig);
        // Read before the new result is stored, so the URL type restored here comes from the
        // previous round; the value recorded below first takes effect on the next call.
        boolean isHttps = SharedPreferencesUtil.getLastDomainType(mContext);

        MakeUrlHelper.setUrlType(isHttps);
        // With the parser above returning "https" on every path, the stored flag becomes true
        // after each completed round; a NetException from getData skips all of this and leaves the
        // URL type at HTTP.
        if(HttpConfig != null) {
            if (HTTPS.equals(HttpConfig)) {
                SharedPreferencesUtil.setLastDomainType(mContext,true);
            } else if(HTTP.equals(HttpConfig)){
                SharedPreferencesUtil.setLastDomainType(mContext,false);
            }
        }
    }
}
