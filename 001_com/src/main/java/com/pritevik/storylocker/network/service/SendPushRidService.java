/*
 * Registers a push registration id through registPush.do and reports whether the POST succeeded.
 * The constructor builds every parameter once: version and timestamp with a signature over them,
 * the rid, the IMEI and user id taken from DataCacheBase, and pcid fixed to "1". makeUrl appends
 * these to the request head. parserJson ignores the body and returns the request's success flag.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.Client;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.request.RequestApi;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendPushRidService extends BasePostService<Boolean> {
    private static final String REQUEST_HEAD = "registPush.do?";
    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";
    private static final String RID = "rid";
    private static final String IMEI = "imei";
    private static final String USE_ID = "u";
    private static final String PUSH_CORP_ID = "pcid";
    // 1-gnpush 2-umeng
    private static final String PUSH_CORP_GNPUSH = "1";
    private static final String PUSH_CORP_UMENG = "2";

    public SendPushRidService(Context context, String rid) {
        super(context);
        long timestamp = System.currentTimeMillis();
        String header = MakeUrlHelper.getVersionName(context);
        mUrlParams = new ArrayList<NameValuePair>();
        mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, header));
        mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(timestamp)));
        // md5 with version and time stamp
        String md5Secret = MD5Util.getMD5String(header + "&" + timestamp + "&" + "YOUR_SIGN_SECRET");
        mUrlParams.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));
        // rid, imei, u and pcid are added after the signature and are not covered by it.
        mUrlParams.add(new BasicNameValuePair(RID, rid));
        Client client = DataCacheBase.getClientInfo(mContext);
        // client is dereferenced directly, so DataCacheBase.getClientInfo must return a non-null
        // Client here.
        mUrlParams.add(new BasicNameValuePair(IMEI, client.getImei()));
        mUrlParams.add(new BasicNameValuePair(USE_ID, DataCacheBase.getUserId(mContext)));
        // pcid is always "1" in this service.
        mUrlParams.add(new BasicNameValuePair(PUSH_CORP_ID, PUSH_CORP_GNPUSH));
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    @Override
    protected Boolean parserJson(RequestApi.RequestResult resultMessage) throws NetException {
        // The body is not read, so the result is true exactly when the base request reports
        // success.
        return resultMessage.success;
    }
}
