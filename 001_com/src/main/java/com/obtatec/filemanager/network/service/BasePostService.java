/*
 * Sends a POST whose body is either a JSON string or a file and turns the response into a typed
 * result. Each postData call builds the URL through the subclass makeUrl, posts it through the
 * shared RequestApi instance, and hands the whole RequestResult, not just its text, to the
 * subclass parser.
 */
package com.obtatec.filemanager.network.service;

import android.content.Context;

import com.obtatec.filemanager.network.NetException;
import com.obtatec.filemanager.network.request.RequestApi;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求基类，所有的网络请求类继承该类
 * 该类为抽象类，有两个抽象方法makeUrl，parserJson
 * makeUrl：创建请求的URL
 * parserJson：解析网络请求返回来的json
 */
public abstract class BasePostService<T> {
    protected static String TAG = "BasePostService";
    protected Context mContext;
    protected List<NameValuePair> mUrlParams;

    protected BasePostService(Context context) {
        mContext = context;
    }

    public T postData(String jsondata) throws NetException {
        RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(makeUrl(), jsondata);
        return parserJson(result);
    }

    /**
     * Same flow as the JSON overload; only the request body changes to the given file.
     */
    public T postData(File zipFile) throws NetException {
        RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(makeUrl(), zipFile);
        return parserJson(result);
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(RequestApi.RequestResult result) throws NetException;
}
