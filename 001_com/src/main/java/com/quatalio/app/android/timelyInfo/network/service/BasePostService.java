/*
 * Template for POST requests that mirrors the GET base: either postData overload builds the URL
 * with the subclass's makeUrl, sends a text or file body through the shared RequestApi instance,
 * and passes the whole RequestResult to parserJson rather than only the body text. A NetException
 * from any step propagates to the caller.
 */
package com.quatalio.app.android.timelyInfo.network.service;

import android.content.Context;

import com.quatalio.app.android.timelyInfo.network.NetException;
import com.quatalio.app.android.timelyInfo.network.request.RequestApi;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BasePostService<T> {
    protected static String TAG = BasePostService.class.getSimpleName();

    protected Context mContext;
    /**
     * Left null here; subclasses that need query parameters must create and fill it.
     */
    protected List<NameValuePair> mUrlParams;

    protected BasePostService(Context context) {
        this.mContext = context;
    }

    public T postData(String postContent) throws NetException {
        RequestApi.RequestResult requestResult = RequestApi.getInstance(mContext).requestPost(makeUrl(),
                postContent);

        return parserJson(requestResult);
    }

    public T postData(File postContent) throws NetException {
        RequestApi.RequestResult requestResult = RequestApi.getInstance(mContext).requestPost(makeUrl(),
                postContent);

        return parserJson(requestResult);
    }

    protected abstract T parserJson(RequestApi.RequestResult requestResult) throws NetException;

    protected abstract String makeUrl() throws NetException;
}
