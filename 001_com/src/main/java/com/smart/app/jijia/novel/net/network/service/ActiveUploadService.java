package com.smart.app.jijia.novel.net.network.service;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.UniqueId;
import com.smart.app.jijia.novel.net.network.NetException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports an activation (uploadType 101 system, 1 first day, 2 next day) with the device ids;
 * the answer's "code" is the result, 0 for accepted.
 */
public class ActiveUploadService extends BaseRequestService<Integer> {
    private final int uploadType;
    private final UniqueId uniqueId;

    public ActiveUploadService(int uploadType, UniqueId uniqueId) {
        super(MyApplication.getInstance());
        this.uploadType = uploadType;
        this.uniqueId = uniqueId;
    }

    @Override
    protected String getAction() {
        return "active?";
    }

    @Override
    protected List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", String.valueOf(uploadType)));
        return params;
    }

    @Override
    protected String getPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("imei", uniqueId.imei);
            body.put("oaid", uniqueId.oaid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    @Override
    protected Integer parse(String body) throws NetException {
        try {
            return new JSONObject(body).getInt("code");
        } catch (JSONException e) {
            throw new NetException("active answer without code", e);
        }
    }
}
