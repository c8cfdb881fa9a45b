package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.request.RequestApi;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.List;

/** A POST request: a service builds its URL and reads the result. */
public abstract class BasePostService<T> {
    protected Context mContext;
    protected List<NameValuePair> mUrlParams;

    protected BasePostService(Context context) {
        mContext = context;
    }

    public T postData(String jsonData) throws NetException {
        return parserJson(RequestApi.getInstance(mContext).requestPost(makeUrl(), jsonData));
    }

    public T postData(File file) throws NetException {
        return parserJson(RequestApi.getInstance(mContext).requestPost(makeUrl(), file));
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(RequestApi.RequestResult result) throws NetException;
}
