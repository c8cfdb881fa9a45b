/*
 * Template for GET services: a subclass supplies the URL and the parser, and getData fetches the
 * body through the shared RequestApi and hands it to that parser.
 */
package com.vivo.wingman.lwsv.network.service;

import android.content.Context;

import com.vivo.wingman.lwsv.network.NetException;
import com.vivo.wingman.lwsv.network.request.RequestApi;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseGetService<T> {

    protected static String TAG = "BaseGetService";

    /**
     * Not set here; subclasses fill it for their own makeUrl.
     */
    protected List<NameValuePair> mUrlParams;
    protected Context mContext;

    protected BaseGetService(Context context) {
        mContext = context;
    }

    protected abstract String makeUrl() throws NetException;

    protected abstract T parserJson(String jsonText) throws NetException;

    public T getData() throws NetException {

        // A failed request throws here; an empty body reaches parserJson as empty text.
        String jsonText = getJsonText();
        return parserJson(jsonText);

    }

    public String getJsonText() throws NetException {
        return RequestApi.getInstance(mContext).requestGetString(makeUrl());
    }

}
