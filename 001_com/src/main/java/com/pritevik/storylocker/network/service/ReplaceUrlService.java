/*
 * Asks getReplacedUrl.do for a replacement of a given URL. The constructor stores version,
 * timestamp, the URL and a signature over version and timestamp as parameters, and makeUrl appends
 * them to the request head. parserJson copies the status and the replacement URL from the reply
 * into a ReplaceUrl.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.entity.ReplaceUrl;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReplaceUrlService extends BaseGetService<ReplaceUrl> {
    private static final String REQUEST_HEAD = "getReplacedUrl.do?";
    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String URL = "url";

    public ReplaceUrlService(Context context, String replaceUrl) {
        super(context);
        long timestamp = System.currentTimeMillis();
        String header = MakeUrlHelper.getVersionName(context);
        mUrlParams = new ArrayList<NameValuePair>();
        mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, header));
        mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(timestamp)));

        // The URL goes into the parameter list exactly as passed and is not part of the signature.
        mUrlParams.add(new BasicNameValuePair(URL, replaceUrl));
        String sign = getSign(header, timestamp);
        // The hash is upper-cased before sending.
        mUrlParams.add(new BasicNameValuePair(SIGN, sign.toUpperCase()));
    }

    // md5 with version and time stamp
    private String getSign(String header, long timestamp) {

        // The timestamp is concatenated in decimal, matching the t parameter. For example, version
        // "2.1" and timestamp 12345 give the input "2.1&12345&" followed by the secret.
        return MD5Util
                .getMD5String(header + "&" + timestamp + "&" + "YOUR_SIGN_SECRET");
    }

    private String getUrlEncode(String url) {
        String encode = "";
        try {
            encode = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    @Override
    protected ReplaceUrl parserJson(String resultJsonString) throws NetException {
        ReplaceUrl rUrl = new ReplaceUrl();
        try {
            JSONObject json = new JSONObject(resultJsonString);
            // A missing statu gives 0 and a missing url gives an empty string, with no exception.
            int status = json.optInt("statu");
            String url = json.optString("url");
            rUrl.setStatus(status);
            rUrl.setReplaceUrl(url);
        } catch (Exception e) {
            // A parse failure is only printed and never rethrown. The caller still receives a
            // ReplaceUrl, with no fields set by this method when the body is not JSON.
            e.printStackTrace();
        }
        return rUrl;
    }


}
