/*
 * Adapts a Volley Request to a string-bodied API: the caller sets the body, headers and URL query
 * parameters, and the response text is turned into the given class by GsonUtil. send queues the
 * request on NetworkClient's queue, and the parsed object goes to the listener when Volley
 * delivers it. Query parameters are appended every time getUrl is called, so the base URL passed
 * to the constructor stays unchanged.
 */
package com.quatalio.app.android.timelyInfo.apk.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quatalio.app.android.timelyInfo.apk.util.GsonUtil;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> extends Request<T> {

    private final Response.Listener<T> mListener;

    /**
     * Values are Objects and become text through string concatenation when the URL is built.
     */
    protected Map<String, Object> mUrlParams = new HashMap<String, Object>();
    protected Map<String, String> mHeaders = new HashMap<String, String>();

    private Class<T> mClass;
    protected String mRequestBody;

    public BaseRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
    }

    public void addHeaders(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addUrlParams(String key, String value) {
        mUrlParams.put(key, value);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body means the request carries no body at all.
        if (TextUtils.isEmpty(mRequestBody)) {
            return null;
        }
        try {
            LogUtil.d("mRequestBody=" + mRequestBody);
            // The text is encoded with getParamsEncoding, which is Volley's UTF-8 default unless a
            // subclass overrides it.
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

        // For example, base "/api" with a=1 and b="x y" gives "/api?a=1&b=x+y". HashMap iteration
        // decides the parameter order.
        StringBuilder builder = new StringBuilder();
        try {
            builder.append('?');
            for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                builder.append('=');
                builder.append(URLEncoder.encode("" + entry.getValue(), getParamsEncoding()));
                builder.append('&');
            }

            String query = builder.toString();
            // The substring drops the trailing '&' that the loop leaves after the last pair.
            url += query.substring(0, query.length() - 1);
            LogUtil.d("getUrl url=" + url);

            return url;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any response whose text contains "wid" anywhere is reported as a ParseError instead
            // of being parsed.
            if (data.contains("wid")) {
                return Response.error(new ParseError(response));
            }
            // The cache headers from the response decide how Volley caches this entry.
            return Response.success(GsonUtil.fromJson(data, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }

    }

    /**
     * 发送请求
     * 
     * @param context
     *            程序上下文
     */
    public void send(Context context) {
        NetworkClient.getRequestQueue(context).add(this);
    }

    /**
     * 设置数据
     */
    public void setBody(String body) {
        mRequestBody = body;
    }

    public void setHeaders(Map<String, String> headers) {
        // Replaces the whole map, so headers added earlier with addHeaders are lost.
        mHeaders = headers;
    }

    public void setUrlParams(Map<String, Object> urlParams) {
        // Replaces the whole map, so parameters added earlier with addUrlParams are lost.
        mUrlParams = urlParams;

    }
}
