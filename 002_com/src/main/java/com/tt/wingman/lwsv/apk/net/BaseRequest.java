/*
 * Builds a Volley request that POSTs an optional string body, adds GET-style query parameters to
 * the URL and sends caller-supplied headers. It turns the response body into an object of the
 * given class through GsonUtil. Callers set the body, params and headers before send adds the
 * request to the shared queue. Volley then calls getUrl, getHeaders and getBody while performing
 * the request, and parseNetworkResponse before deliverResponse passes the result to the listener.
 */
package com.tt.wingman.lwsv.apk.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.tt.wingman.lwsv.apk.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *基类，发送请求并把返回的body解析为指定类型，可以被子类使用
 *
 */
public class BaseRequest<T> extends Request<T> {
	/**
	 * The target class handed to GsonUtil.fromJson in parseNetworkResponse.
	 */
	private Class<T> mClass;
	private final Response.Listener<T> mListener;
	protected Map<String, Object> mUrlParams=new HashMap<String, Object>();
	protected String mRequestBody;

	protected Map<String, String> mHeaders=new HashMap<String, String>();

	public BaseRequest(int method, String url, Class <T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClass=clazz;
		mListener = listener;
	}

	/**
	 * 设置POST请求的body
	 * @param requestBody 请求的参数
	 */
	public void setBody(String requestBody){
		mRequestBody=requestBody;
	}

	/**
	 * 返回POST请求的body
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body makes this return null, so no body bytes are sent.
		if (TextUtils.isEmpty(mRequestBody)) {
			return null;
		}
		
		try {
			LogUtil.d("mRequestBody="+mRequestBody);
			// Encoded with getParamsEncoding, which Volley sets to UTF-8 unless a subclass
			// overrides it.
			return mRequestBody.getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * 把GET的参数拼接到url后
	 */
	@Override
	public String getUrl() {
		String url=super.getUrl();
		// With no params the base URL is returned as it is.
		if (mUrlParams.isEmpty()) {
			return url;
		}

		StringBuilder encodedParams = new StringBuilder();  
		try{
			// Each key and value is URL-encoded and followed by '&'; a value goes through string
			// concatenation, so null becomes the text null.
			encodedParams.append('?');  
			for (Map.Entry<String, Object> entry : mUrlParams.entrySet()) {  
				encodedParams.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));  
				encodedParams.append('=');  
				encodedParams.append(URLEncoder.encode(entry.getValue()+"",getParamsEncoding()));  
				encodedParams.append('&');  
			}  
			String result=encodedParams.toString();
			// Drops the trailing '&': base u with params a=1 and b="x y" gives u?a=1&b=x+y, though
			// HashMap may order the pairs either way.
			result=url+result.substring(0, result.length()-1);
			LogUtil.d("getUrl url="+result);
			return result;  
		} catch(UnsupportedEncodingException uee){ 
			throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);  
		}
	}

	/**
	 * @param params 请求的GET参数，拼接到url后
	 */
	public void setUrlParams(Map<String, Object> params) {
		// The given map is used as it is, replacing the current one, so params added earlier with
		// addUrlParams are dropped.
		mUrlParams=params;
	}

	/**
	 * 添加Get所请求的参数
	 */
	public void addUrlParams(String key,String value){
		mUrlParams.put(key,value);
	}

	/**
	 * 设置请求头部信息
	 * @param headers
	 */
	public void setHeaders(Map<String,String> headers){
		// Replaces the whole header map, discarding headers added earlier with addHeaders.
		mHeaders=headers;
	}

	/**
	 * 添加请求头部信息
	 */
	public void addHeaders(String key,String value){
		mHeaders.put(key, value);
	}

	/**
	 * 子类可以重写此方法，设置统一的head
	 */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}
	
	@Override
	protected Response <T> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Any body containing the substring wid is delivered as a ParseError without parsing,
			// so the error listener runs instead of the success listener.
			if(jsonString.contains("wid")){
				return Response.error(new ParseError(response));
			}
			return Response.success(GsonUtil.fromJson(jsonString, mClass),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			// A charset from the response headers that Java cannot decode becomes a ParseError.
			return Response.error(new ParseError(e));
			
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this only for a successful response, and the result goes straight to the
		// listener given to the constructor.
		mListener.onResponse(response);
	}

	/**
	 * 把请求加入队列发送
	 * @param context
	 */
	public void send(Context context){
		NetworkClient.getRequestQueue(context).add(this);
	}
}
