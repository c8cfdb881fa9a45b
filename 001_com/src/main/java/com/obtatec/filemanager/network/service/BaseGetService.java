/*
 * Fetches a response over HTTP GET and turns it into a typed result: getData asks the subclass for
 * the URL through makeUrl, hands it to the shared RequestApi instance, then passes the returned
 * text to the subclass parser.
 */
package com.obtatec.filemanager.network.service;

import android.content.Context;

import com.obtatec.filemanager.network.NetException;
import com.obtatec.filemanager.network.request.RequestApi;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求基类，所有的网络请求类继承该类
 * 该类为抽象类，有两个抽象方法makeUrl，parserJson
 * makeUrl：创建请求的URL
 * parserJson：解析网络请求返回来的json
 */
public abstract class BaseGetService<T> {
    protected static String TAG = "BaseGetService";
    protected Context mContext;
    /**
     * Not set by this class; a subclass whose makeUrl reads it must fill it first, as in its
     * constructor.
     */
    protected List<NameValuePair> mUrlParams;

    protected BaseGetService(Context context) {
        mContext = context;
    }

    public T getData() throws NetException {
        String jsonText = getJsonText();
        return parserJson(jsonText);
    }

    public String getJsonText() throws NetException {
        RequestApi api = RequestApi.getInstance(mContext);
        return api.requestGetString(makeUrl());
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(String jsonText) throws NetException;
}
