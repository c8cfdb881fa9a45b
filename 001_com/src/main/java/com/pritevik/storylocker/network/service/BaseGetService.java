package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.request.RequestApi;

import org.apache.http.NameValuePair;

import java.util.List;

/** A GET request: a service builds its URL and parses the body. */
public abstract class BaseGetService<T> {
    protected Context mContext;
    protected List<NameValuePair> mUrlParams;

    protected BaseGetService(Context context) {
        mContext = context;
    }

    public T getData() throws NetException {
        return parserJson(getJsonText());
    }

    public String getJsonText() throws NetException {
        return RequestApi.getInstance(mContext).requestGetString(makeUrl());
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(String jsonText) throws NetException;
}
