package com.pritevik.storylocker.network;

import android.content.Context;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.util.MD5Util;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.util.List;

/** Builds request URLs: the server's domain, the request path and the form-encoded parameters. */
public class MakeUrlHelper {
    private static final String CHARSET_UTF_8 = "UTF-8";

    public static String encodedUrl(List<NameValuePair> params) {
        return URLEncodedUtils.format(params, CHARSET_UTF_8);
    }

    /** The story locker's server ({@link Global#getUrlDomain()}) + path + parameters. */
    public static String makeUrl(Context context, String path, List<NameValuePair> params) {
        return makeCommonUrl(Global.getUrlDomain(), path, params);
    }

    public static String makeCommonUrl(String domain, String path, List<NameValuePair> params) {
        String url = domain + path;
        if (params != null && !params.isEmpty()) {
            url += encodedUrl(params);
        }
        return url;
    }

    public static String getVersionName(Context context) {
        return DataCacheBase.getVersionName(context);
    }

    /** Signs a request by the client version and user id: MD5 of "version&user", upper case. */
    public static String getSign(Context context) {
        return MD5Util.getMD5String(getVersionName(context) + "&" + DataCacheBase.getUserId(context)).toUpperCase();
    }
}
