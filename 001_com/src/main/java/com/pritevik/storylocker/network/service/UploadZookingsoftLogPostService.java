/*
 * Sends a log upload POST to dlogUpload.do, with all URL parameters fixed in the constructor:
 * client version, timestamp, uppercase MD5 signature, user id and network type. makeUrl chooses
 * the domain on each call, using the test domain when EnvironmentConfig reports the
 * test-environment file and the log domain otherwise. The reply body is not parsed; the result is
 * only the request's success flag.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.request.RequestApi;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.EnvironmentConfig;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadZookingsoftLogPostService extends BasePostService<Boolean> {

    protected static final String TAG = "UploadZookingsoftLogPostService";

    private static final String REQUEST_HEAD = "dlogUpload.do?";

    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String USERID = "u";
    private static final String NETWORK_TYPE = "n";

    public UploadZookingsoftLogPostService(final Context context) {
        super(context);

        DebugLogUtil.d(TAG, "UploadZookingsoftLogPostService -> ");
        // The same millisecond value goes into both the t parameter and the signature input, so
        // the two always match.
        final long currentTimeMillis = System.currentTimeMillis();
        final String version = MakeUrlHelper.getVersionName(context);
        this.mUrlParams = new ArrayList<NameValuePair>();
        this.mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, version));
        this.mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(currentTimeMillis)));

        // Unlike VersionInfoGetService, the signed text leaves out the user id. For example,
        // version "1.0" and time 1000 give "1.0&1000&" followed by the fixed suffix.
        final String content = version + "&" + currentTimeMillis + "&2019100912";

        final String sign = MD5Util.getMD5String(content);
        // The MD5 hex is uppercased before sending, for example "ab12..." becomes "AB12...".
        this.mUrlParams.add(new BasicNameValuePair(SIGN, sign.toUpperCase()));

        final String userId = DataCacheBase.getUserId(context);
        this.mUrlParams.add(new BasicNameValuePair(USERID, userId));

        // NetWorkUtils returns the network type as an int, which is sent as its decimal string.
        final int networkState = NetWorkUtils.getNetworkType(this.mContext);
        this.mUrlParams.add(new BasicNameValuePair(NETWORK_TYPE, String.valueOf(networkState)));
    }

    /**
     * Called from makeUrl, so the test-file check runs again for every URL that is built. The file
     * can switch the domain between requests.
     */
    private String getDomainUrl() {
        final String urlDomain;
        if (EnvironmentConfig.testEnvironmentFileOnSDisExist()) {
            urlDomain = Global.getTtestUrlDomain();
        } else {
            urlDomain = Global.getLogUrlDomain();
        }

        return urlDomain;
    }

    @Override
    protected Boolean parserJson(final RequestApi.RequestResult result) throws NetException {
        return result.success;
    }

    @Override
    protected String makeUrl() throws NetException {
        // makeCommonUrl takes an explicit domain, unlike MakeUrlHelper.makeUrl(mContext, ...) used
        // by the GET services.
        return MakeUrlHelper.makeCommonUrl(getDomainUrl(), REQUEST_HEAD, this.mUrlParams);
    }
}
