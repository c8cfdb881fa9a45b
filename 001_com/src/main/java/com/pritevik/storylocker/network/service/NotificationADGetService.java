/*
 * Fetches the notification ad list from getNoticeList.do. The constructor fixes version, user id,
 * screen size, timestamp, a signature and device identifiers as URL parameters, and makeUrl
 * appends them to the request head. parserJson passes the body to
 * NotificationAdInfo.NotificationADParser to get the ad list, then reads dv from the same body as
 * the request version. It returns a NotificationAdData only when both steps finish.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.NotificationAdInfo;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.entity.NotificationAdData;
import com.pritevik.storylocker.network.utils.ODINUtil;
import com.pritevik.storylocker.util.DecodeUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationADGetService extends BaseGetService<NotificationAdData> {
    protected static final String TAG = "NotificationADGetService";

    private static final String REQUEST_HEAD = "getNoticeList.do?";
    private static final String CLIENT_VERSION = "v";
    private static final String USERID = "u";


    private static final String SCREEN_SIZE = "ss";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String SIGN_DIVIDE = "&";
    private static final String IMEI = "IMEI";
    private static final String MAC = "MAC";
    private static final String AndroidID = "AndroidID";
    private static final String IMSI = "IMSI";
    private static final String ODIN = "ODIN";

    public NotificationADGetService(Context context) {
        super(context);
        mUrlParams = constructBaseParams(context);
    }

    private List<NameValuePair> constructBaseParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // t is sent as a parameter but is not part of this service's signature.
        Long t = System.currentTimeMillis();
        String screenSize = DataCacheBase.getDensityDpiSize(mContext);
        String userId = DataCacheBase.getUserId(context);
        String versionName = MakeUrlHelper.getVersionName(mContext);

        params.add(new BasicNameValuePair(CLIENT_VERSION, versionName));
        params.add(new BasicNameValuePair(USERID, userId));
        params.add(new BasicNameValuePair(SCREEN_SIZE, screenSize));
        params.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(t)));

        // MD5:userId&secret
        StringBuffer md5SecretBuffer = new StringBuffer();
        // Only userId and the secret feed the hash, so the signature stays the same for every
        // request from one user. Version, screen size, timestamp and device ids can change without
        // affecting it.
        md5SecretBuffer.append(userId).append(SIGN_DIVIDE).append("YOUR_SIGN_SECRET");
        String md5Secret = MD5Util.getMD5String(md5SecretBuffer.toString());
        DebugLogUtil.d(TAG, "NotificationADGetService md5Secret = " + md5Secret);
        params.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));
        String deviceId = DeviceUtils.getDeviceId(mContext);
        // The raw device id is passed through DecodeUtils.get, and only that result is sent as
        // IMEI.
        deviceId = DecodeUtils.get(deviceId);
        params.add(new BasicNameValuePair(IMEI, deviceId));
        // Colons are removed, so "aa:bb:cc:dd:ee:ff" is sent as "aabbccddeeff".
        params.add(new BasicNameValuePair(MAC, DeviceUtils.getMacAddress(mContext).replaceAll(":",
                "")));
        params.add(new BasicNameValuePair(AndroidID, DeviceUtils.getAndroidId(mContext)));
        params.add(new BasicNameValuePair(IMSI, DeviceUtils.getIMSI(mContext)));
        params.add(new BasicNameValuePair(ODIN, ODINUtil.getODIN1(mContext)));
        return params;
    }

    /**
     * Builds its own JSONObject from the body. A missing dv, or one that cannot be read as a
     * number, yields -1 instead of an exception. Only a body that is not a JSON object throws.
     */
    private long parserVersionInfo(String resultJsonString) throws JSONException {
        JSONObject json = new JSONObject(resultJsonString);
        return json.optLong("dv", -1);
    }


    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    @Override
    protected NotificationAdData parserJson(String resultJsonString) throws NetException {
        NotificationAdData notificationAdData = new NotificationAdData();
        // The body is parsed twice, once for the ads and once for dv. Any failure becomes
        // NetException(JSON_ERROR) without the cause, and success is set only after both succeed.
        try {
            // How an empty or malformed body is handled is decided inside NotificationADParser.
            // Any exception it throws is caught below.
            List<NotificationAdInfo> adInfoList = NotificationAdInfo.NotificationADParser
                    .parserJson(resultJsonString);
            notificationAdData.setAdInfoList(adInfoList);
            // Runs only after the ad list has been stored, so a failure here still ends in the
            // exception and no object is returned.
            notificationAdData.setRequestVersion(parserVersionInfo(resultJsonString));
        } catch (Exception e) {
            e.printStackTrace();
            throw new NetException(NetException.JSON_ERROR);
        }
        notificationAdData.setSuccess(true);
        return notificationAdData;
    }
}
