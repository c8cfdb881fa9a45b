package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Client;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.request.RequestApi;
import com.pritevik.storylocker.util.MD5Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers this client and returns the user id from the uid field of the response.
 */
public class RegisterUserIDPostService extends BasePostService<String> {
    protected static final String TAG = "RegisterUserIDPostService";
    private static final String REQUEST_HEAD = "create.do?";
    private static final String CLIENT_VERSION = "v";
    private static final String TIMESTAMP = "t";
    private static final String SIGN = "s";

    /**
     * The signature is built once at construction from version&timestamp&secret, the same values
     * sent as v and t.
     */
    public RegisterUserIDPostService(Context context) {
        super(context);
        DebugLogUtil.d(TAG, "RegisterUserIDPostService -> ");
        long timestamp = System.currentTimeMillis();
        String header = MakeUrlHelper.getVersionName(context);
        mUrlParams = new ArrayList<NameValuePair>();
        mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, header));
        mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(timestamp)));
        // md5 with version and time stamp
        String md5Secret = MD5Util.getMD5String(header + "&" + timestamp + "&" + "YOUR_SIGN_SECRET");
        mUrlParams.add(new BasicNameValuePair(SIGN, md5Secret.toUpperCase()));
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    /**
     * All client fields are nested under a single "data" object. JSONObject.put removes a key
     * whose value is null, so null getters leave that field out. A put failure becomes
     * NetException(JSON_ERROR).
     */
    public String postData(Client client) throws NetException {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("dn", client.getDeviceName());
            data.put("imei", client.getImei());
            data.put("iccid", client.getIccid());
            data.put("mb", client.getMobileNumber());
            data.put("ss", client.getScreenSize());
            data.put("mac", client.getMac());
            data.put("os", client.getOs());
            data.put("sex", client.getSex());
            data.put("bd", client.getBirthday());
            data.put("p", client.getProvince());
            data.put("c", client.getCity());
            json.put("data", data);
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.JSON_ERROR, e);
        }

        String jsonText = json.toString();
        return super.postData(jsonText);
    }

    @Override
    protected String parserJson(RequestApi.RequestResult resultMessage) throws NetException {
        // A failed transport becomes NetException(NETWORK_ERROR), before any parsing.
        if (!resultMessage.success) {
            DebugLogUtil.mustLog(TAG, "request fail");
            throw new NetException(NetException.NETWORK_ERROR, "request fail");
        }

        String resultJsonString = resultMessage.resultJsonString;
        DebugLogUtil.d(TAG, "parserJson jsonText = " + resultJsonString);

        try {
            JSONObject json = new JSONObject(resultJsonString);
            // A missing uid yields an empty string, not an exception. Only a non-JSON body throws
            // NetException(JSON_ERROR).
            return json.optString("uid");
        } catch (Exception e) {
            DebugLogUtil.mustLog(TAG, "" + e);
            throw new NetException(NetException.JSON_ERROR, e);
        }
    }
}
