/*
 * Base class for synchronous HTTP services. A subclass gives the endpoint through makeUrl, fills
 * mUrlParams and mHeaders in its constructor, and turns the raw reply into T through parserJson.
 * getData and postData build the full URL, send it through RequestApi using the app context from
 * SmartInfoStream, and pass the result to parserJson, so parameters must be in place before either
 * is called.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * HTTP request interface abstract class
 */
public abstract class BaseService<T> {

    protected final List<NameValuePair> mUrlParams = new ArrayList<>();
    protected final List<NameValuePair> mHeaders = new ArrayList<>();

    protected BaseService() {

    }

    @NonNull
    protected abstract String makeUrl();

    /**
     * No separator is inserted: the URL-encoded pairs follow makeUrl's text directly. For example,
     * "…/list?" plus pid=7 and page=0 gives "…/list?pid=7&page=0". An empty query leaves the base
     * URL as it is.
     */
    private String getFullUrl() {
        String fullUrl = makeUrl();
        List<NameValuePair> params = getQuery();
        if (!CommonUtils.isEmpty(params)) {
            fullUrl = fullUrl + URLEncodedUtils.format(params, "utf-8");
        }
        return fullUrl;
    }

    protected abstract T parserJson(@NonNull RequestApi.RequestResult result) throws NetException;

    @Nullable
    public T getData() throws NetException {
        RequestApi.RequestResult result = RequestApi.getInstance(SmartInfoStream.getAppCtx())
                .requestGet(getFullUrl(), getHeaders());
        return parserJson(result);
    }

    @Nullable
    public T postData() throws NetException {
        RequestApi.RequestResult result = RequestApi.getInstance(SmartInfoStream.getAppCtx())
                .requestPost(getFullUrl(), getHeaders(), getBody());
        return parserJson(result);
    }

    @Nullable
    protected List<NameValuePair> getQuery() {
        return mUrlParams;
    }

    @Nullable
    protected List<NameValuePair> getHeaders() {
        return mHeaders;
    }

    @Nullable
    protected String getBody() {
        return null;
    }
}
