/*
 * Wraps a Volley request whose JSON response is turned into an object of the given class by
 * GsonUtil and passed to the success listener. Callers set an optional string body, headers and
 * URL query parameters before send adds the request to the queue from NetworkClient. getUrl
 * rebuilds the query string from the parameters each time Volley asks for the URL. getBody encodes
 * the body with Volley's params encoding.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.GsonUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    /**
     * Target type handed to GsonUtil.fromJson in parseNetworkResponse.
     */
    private Class<T> mClass;

    protected String mRequestBody;
    /**
     * Returned as-is from getHeaders; setHeaders replaces this map rather than merging into it.
     */
    protected Map<String,String> mHeaders = new HashMap<>();
    /**
     * Values are Objects written through string concatenation, so each value is sent as its
     * toString text.
     */
    protected Map<String,Object> mUrlParams = new HashMap<>();

    public BaseRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mListener = listener;
    }

    public void addHeaders(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addUrlParams(String key, String value) {
        mUrlParams.put(key, value);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only after parseNetworkResponse returned a success.
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body means the request is sent with no body.
        if (TextUtils.isEmpty(mRequestBody)) {
            return null;
        }

        try {
            LogUtil.d("mRequestBody="+mRequestBody);
            // getParamsEncoding is Volley's default params encoding, UTF-8, unless a subclass
            // overrides it.
            return mRequestBody.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (mUrlParams.isEmpty()) {
            return url;
        }

        // Example: with params k=v and n=1 the result is the base URL followed by ?k=v&n=1, in
        // HashMap order. The loop leaves a trailing '&', which the substring drops. The base URL
        // is assumed to carry no query string of its own.
        StringBuilder buffer = new StringBuilder();
        try {
            buffer.append('?');
            for (Map.Entry<String,Object> entry : mUrlParams.entrySet()) {
                buffer.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                buffer.append('=');
                buffer.append(URLEncoder.encode("" + entry.getValue(), getParamsEncoding()));
                buffer.append('&');
            }
            String buf = buffer.toString();
            url = url + buf.substring(0, buf.length() - 1);
            LogUtil.d("getUrl url="+ url);
        } catch (UnsupportedEncodingException uee) {
            // The checked encoding exception is wrapped because getUrl cannot throw checked
            // exceptions.
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
        }
        return url;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers, falling back to
            // Volley's default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any response text that contains "wid" is treated as a parse error and never reaches
            // Gson.
            if (json.contains("wid")) {
                return Response.error(new ParseError(response));
            }
            // The response's cache headers decide how Volley caches this result.
            return Response.success(GsonUtil.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The request is only queued here; its result arrives later through the listeners.
     */
    public void send(Context context) {
        RequestQueue requestQueue = NetworkClient.getRequestQueue(context);
        requestQueue.add(this);
    }

    public void setBody(String body) {
        this.mRequestBody = body;
    }

    public void setHeaders(Map<String,String> headers) {
        this.mHeaders = headers;
    }

    public void setUrlParams(Map<String,Object> params) {
        this.mUrlParams = params;
    }
}
