/*
 * Builds request URLs by appending an action and URL-encoded query parameters to a base address.
 * Each URL carries a fixed set of device and app parameters, then any caller parameters after an
 * "&". Parameters whose value is null or empty are dropped before encoding and never appear in the
 * URL.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.NavConfig;
import com.smart.app.jijia.novel.utils.AppInfo2;
import com.smart.app.jijia.novel.utils.AppInfoUtil;
import com.smart.app.jijia.novel.utils.EnvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestUrlBuilder {

    private static String encodeParams(List<? extends NameValuePair> pairs, String charset) {
        List<NameValuePair> kept = new ArrayList<>();
        if (pairs != null) {
            for (NameValuePair param : pairs) {
                // Null pairs and pairs with a null or empty value are skipped, e.g. an empty
                // channel leaves "ch" out altogether.
                if (param != null && !TextUtils.isEmpty(param.getValue())) {
                    kept.add(param);
                }
            }
        }
        // Encodes as UTF-8 and joins the pairs with "&"; an empty kept list gives an empty string.
        return URLEncodedUtils.format(kept, "utf-8");
    }

    private static String buildCommonParams(Context context) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("dn", AppInfo2.getDeviceName()));
        pairs.add(new BasicNameValuePair("d", String.valueOf(Build.VERSION.SDK_INT)));
        pairs.add(new BasicNameValuePair("ch", MyApplication.getChannel()));
        pairs.add(new BasicNameValuePair("lan", Locale.getDefault().getLanguage()));
        pairs.add(new BasicNameValuePair("mcc", AppInfoUtil.getMcc(context)));
        pairs.add(new BasicNameValuePair("f", String.valueOf(8020000)));
        pairs.add(new BasicNameValuePair("brand", String.valueOf(Build.BOARD)));

        return RequestUrlBuilder.encodeParams(pairs, "utf-8");
    }

    private static String getBaseUrl() {
        // The "novel.server.url" setting points the app at another server (tests: one on this
        // machine); without it the built-in addresses are used.
        String baseUrl = System.getProperty("novel.server.url", "");
        if (TextUtils.isEmpty(baseUrl)) {
            if (EnvUtil.isDebugEnv()) {
                baseUrl = NavConfig.DEBUG_BASE_URL;
            } else {
                baseUrl = NavConfig.RELEASE_BASE_URL;
            }
        }
        return baseUrl;
    }

    /**
     * Joins the base URL, the action and the common parameters with no separator added, so the
     * action string must supply any slash or "?" the server expects; customer parameters are
     * appended only when the list is non-empty.
     */
    public static String buildUrl(Context context, String action, List<NameValuePair> customerParams) {
        String baseUrl = getBaseUrl();

        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append(action);
        url.append(buildCommonParams(context));
        if (customerParams != null && customerParams.size() > 0) {
            url.append("&").append(RequestUrlBuilder.encodeParams(customerParams, "utf-8"));
        }

        return url.toString();
    }

}
