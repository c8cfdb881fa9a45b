/*
 * Generic Volley request that sends an optional string body, caller-set headers and query
 * parameters, and turns the response text into an object of the given class through GsonUtil.
 * Callers configure it with setBody, the header setters and the URL-parameter setters before send
 * puts it on the NetworkClient queue. Volley then calls getUrl, getHeaders and getBody while
 * executing, parseNetworkResponse on its worker thread, and deliverResponse with the parsed
 * result.
 */
package com.obtatec.filemanager.apk.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obtatec.filemanager.config.GsonUtil;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> extends Request<T> {

    protected Map<String, String> mHeaders = new HashMap<String, String>();
    protected Map<String, Object> mUrlParams = new HashMap<String, Object>();
    private Class<T> mClass;
    /**
     * May be null, in which case successful responses are dropped.
     */
    private final Response.Listener<T> mListener;
    protected String mRequestBody;

    public BaseRequest(int method, String url, Class<T> cls, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = cls;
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
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result = null;
        // An empty or unset body yields null, so no body bytes are written.
        if (!TextUtils.isEmpty(mRequestBody)) {
            try {
            	LogUtil.d("mRequestBody="+mRequestBody);
                result = mRequestBody.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The live map is returned, so headers added after construction are still sent.
        return mHeaders;
    }
    
    @Override
    public String getUrl() {
    	String urlString = super.getUrl();
    	if(mUrlParams.isEmpty()) {
    		return urlString;
    	}
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Always starts a new query string, so the base URL is expected to carry no query of
            // its own.
            encodedParams.append('?');
            for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                encodedParams.append('=');
                // Values are turned into text by concatenation, so any Object is sent as its
                // toString form and null becomes the text null.
                encodedParams.append(URLEncoder.encode(entry.getValue() + "", getParamsEncoding()));
                encodedParams.append('&');
            }
            // For base u and params {a=1, b="x y"} this builds ?a=1&b=x+y& before the last '&' is
            // cut, giving u?a=1&b=x+y; parameter order follows HashMap iteration.
            String encoededStr = encodedParams.toString();
            // drop the trailing '&'
            String finalStr = urlString + encoededStr.substring(0, encoededStr.length() - 1);
            LogUtil.d("getUrl url="+finalStr);
            return finalStr;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given.
            String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any response text containing wid is reported as a ParseError instead of being
            // parsed.
            if (responseStr.contains("wid")) {
                return Response.error(new ParseError(response));
            }
            return Response.success(GsonUtil.fromJson(responseStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
            
        }
    }

    public void send(Context context) {
        NetworkClient.getRequestQueue(context).add(this);
    }

    public void setBody(String body) {
        mRequestBody = body;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setUrlParams(Map<String, Object> urlParams) {
        mUrlParams = urlParams;
    }
}
