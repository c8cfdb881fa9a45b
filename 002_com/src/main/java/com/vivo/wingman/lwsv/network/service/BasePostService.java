/*
 * Template for POST services: a subclass supplies the URL and a parser that receives RequestApi's
 * result object, and either postData overload sends JSON text or a file through the shared
 * RequestApi.
 */
package com.vivo.wingman.lwsv.network.service;

import android.content.Context;

import com.vivo.wingman.lwsv.network.NetException;
import com.vivo.wingman.lwsv.network.request.RequestApi;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BasePostService<T> {

    protected static String TAG = "BasePostService";

    protected List<NameValuePair> mUrlParams;
    protected Context mContext;

    protected BasePostService(Context context) {
        mContext = context;
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(RequestApi.RequestResult requestResult) throws NetException;

    public T postData(String contentJsonString) throws NetException {

        RequestApi.RequestResult requestResult = RequestApi.getInstance(mContext).requestPost(makeUrl(), contentJsonString);
        // RequestApi throws on failure, so parserJson is reached only with a successful result.
        return parserJson(requestResult);

    }

    /**
     * Uses the same makeUrl as the JSON overload; only the body type differs.
     */
    public T postData(File uploadFile) throws NetException {
        RequestApi.RequestResult requestResult = RequestApi.getInstance(mContext).requestPost(makeUrl(), uploadFile);
        return parserJson(requestResult);
    }


}
