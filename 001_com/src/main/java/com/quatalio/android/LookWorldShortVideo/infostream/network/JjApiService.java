/*
 * Base for services that call the signed API. Its constructor adds a User-Agent header, plus URL
 * parameters describing the app, user and device, to the header and parameter lists inherited from
 * BaseService. An MD5 signature over several of those values is added as the s parameter, and
 * subclasses supply the URL and the parsing. Every value is captured once, when the instance is
 * built, so a reused instance keeps sending the same timestamp.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.content.Context;
import android.os.Build;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.UserAgentCacheUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.MD5Util;

import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public abstract class JjApiService<T> extends BaseService<T> {

    static final String SIGN_DIVIDER = "&";

    // 渠道ID
    static final String CHANNEL = "ch";
    // aar版本号
    static final String AAR_VERSION = "av";
    // 客户端版本名
    static final String CLIENT_VERSION = "v";
    // 系统版本(SDK_INT)
    static final String DEVICE = "d";
    // 设备型号
    static final String MODEL = "m";
    // 用户ID
    static final String USER_ID = "u";
    // 签名
    static final String SIGN = "s";
    // 应用APPID
    static final String APP_ID = "aid";
    // 时间戳
    static final String TIMESTAMP = "t";
    // 请求来源，SDK统一传8010000
    static final String REQUEST_FROM = "f";
    //手机中运营商标识符MCC,国家(中国460)+运营商(中国移动为00)+本地网络号(西安029)-> 46000
    static final String MCC = "mcc";
    //语言
    static final String LANGUAGE = "lan";
    //网络类型
    static final String NETWORK_TYPE = "n";

    protected Context mContext;

    public JjApiService(Context context) {
        mContext = context;

        {
            mHeaders.add(new BasicNameValuePair("User-Agent", UserAgentCacheUtil.getUA(SmartInfoStream.getAppCtx())));
        }
        {
            String appId = DataCache.getAppId();
            mUrlParams.add(new BasicNameValuePair(APP_ID, appId));

            String channel = DataCache.getChannel();
            mUrlParams.add(new BasicNameValuePair(CHANNEL, channel));

            String userId = DataCache.getEncodedIMEI(context);
            mUrlParams.add(new BasicNameValuePair(USER_ID, userId));

            String versionName = DataCache.getVersionName(context); // 版本名字
            mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, versionName));

            String model = DeviceUtils.getDeviceName();
            mUrlParams.add(new BasicNameValuePair(MODEL, model));

            String systemVersion = String.valueOf(Build.VERSION.SDK_INT);
            mUrlParams.add(new BasicNameValuePair(DEVICE, systemVersion));

            long time = System.currentTimeMillis();
            mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(time)));

            // The signed string joins the values in this argument order, not the URL parameter
            // order. For example, user u1, version 1.0, model M, SDK 30, time 1000 and app A give
            // the MD5 of "u1&1.0&M&30&1000&A". The same time value is sent as t, so the two stay
            // consistent.
            String sign = getSign(userId, versionName, model, systemVersion, String.valueOf(time), appId);
            mUrlParams.add(new BasicNameValuePair(SIGN, sign.toUpperCase(Locale.getDefault())));
        }
        {
            // The library version and the request-source code from MakeUrlHelper.FROM are sent but
            // are not part of the signature.
            mUrlParams.add(new BasicNameValuePair(AAR_VERSION, "1.29.2"));
            mUrlParams.add(new BasicNameValuePair(REQUEST_FROM, String.valueOf(MakeUrlHelper.FROM)));
        }
        {
            // Language, MCC and network type are read per instance and are also left out of the
            // signature.
            String language = Locale.getDefault().getLanguage();
            mUrlParams.add(new BasicNameValuePair(LANGUAGE,language));
            String mcc = DataCache.getMcc(context);
            mUrlParams.add(new BasicNameValuePair(MCC,mcc));
            int netWorkType = NetWorkUtils.getNetworkType(context);

            mUrlParams.add(new BasicNameValuePair(NETWORK_TYPE,String.valueOf(netWorkType)));
        }
    }

    /**
     * Joins the values with SIGN_DIVIDER, with no trailing divider, and returns MD5Util's digest
     * of the result. StringBuilder appends a null argument as the text "null".
     */
    static String getSign(String... array) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]);
            if (i < array.length - 1) {
                builder.append(SIGN_DIVIDER);
            }
        }

        return MD5Util.getMD5String(builder.toString());
    }

}
