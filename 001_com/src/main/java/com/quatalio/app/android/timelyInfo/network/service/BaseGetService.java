/*
 * Template for GET requests: getData calls the subclass's makeUrl, fetches the response text
 * through the shared RequestApi instance, and hands that text to the subclass's parserJson, whose
 * return value becomes the result. Subclasses also own mUrlParams, which stays null here until
 * they fill it.
 */
package com.quatalio.app.android.timelyInfo.network.service;

import android.content.Context;

import com.quatalio.app.android.timelyInfo.network.NetException;
import com.quatalio.app.android.timelyInfo.network.request.RequestApi;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseGetService<T> {
    protected static String TAG = BaseGetService.class.getSimpleName();

    protected Context mContext;
    protected List<NameValuePair> mUrlParams;

    protected BaseGetService(Context context) {
        this.mContext = context;
    }

    public T getData() throws NetException {
        return parserJson(getJsonText());
    }

    public String getJsonText() throws NetException {
        String strUrl = makeUrl();
        return RequestApi.getInstance(mContext).requestGetString(strUrl);
    }

    protected abstract T parserJson(String jsonText) throws NetException;

    protected abstract String makeUrl() throws NetException;
}
