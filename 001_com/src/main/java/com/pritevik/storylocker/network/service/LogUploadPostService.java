/*
 * Builds a signed request for logUpload.do and reports only whether the POST went through. The
 * constructor fixes every URL parameter once: version, timestamp, signature, network type and a
 * constant f value. An instance therefore always sends the timestamp of its creation. makeUrl
 * joins those parameters onto a domain chosen at call time. parserJson ignores the response body
 * and returns the request's success flag.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.Global;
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

/**
 * 上传服务器
 */
public class LogUploadPostService extends BasePostService<Boolean> {
    protected static final String TAG = "LogUploadPostService";
    private static final String REQUEST_HEAD = "logUpload.do?";
    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String FROM = "f";
    private static final String NETWORK_TYPE = "n";


    public LogUploadPostService(Context context) {
        super(context);
        DebugLogUtil.d(TAG, "LogUploadPostService -> ");
        long timestamp = System.currentTimeMillis();
        String header = MakeUrlHelper.getVersionName(context);
        mUrlParams = new ArrayList<NameValuePair>();
        mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, header));
        mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(timestamp)));
        // md5 with version and time stamp
        String md5Secret = MD5Util.getMD5String(header + "&" + timestamp + "&" + "YOUR_SIGN_SECRET");
        // Sent as upper-case hex of the MD5 over version&timestamp&secret. The same version and
        // timestamp go out as v and t, so changing either value or the join order breaks the
        // match.
        mUrlParams.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));
        // Sent as the decimal form of the integer from NetWorkUtils. Like f, it is added after the
        // signature and is not covered by it.
        int networkType = NetWorkUtils.getNetworkType(mContext);
        mUrlParams.add(new BasicNameValuePair(NETWORK_TYPE, String.valueOf(networkType)));
        // f is always "1" for this service.
        mUrlParams.add(new BasicNameValuePair(FROM, String.valueOf(1)));
    }

    private String getDomainUrl() {
        // Checked again on every makeUrl call. When testEnvironmentFileOnSDisExist returns true
        // the test domain is used; otherwise the log domain is used.
        boolean isTestEnvironment = EnvironmentConfig.testEnvironmentFileOnSDisExist();
        return isTestEnvironment ? Global.getTtestUrlDomain() : Global.getLogUrlDomain();
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeCommonUrl(getDomainUrl(), REQUEST_HEAD, mUrlParams);
    }

    @Override
    protected Boolean parserJson(RequestApi.RequestResult resultMessage) throws NetException {
        // The response body is never read, so the result is true exactly when the base request
        // reports success.
        return resultMessage.success;
    }
}
