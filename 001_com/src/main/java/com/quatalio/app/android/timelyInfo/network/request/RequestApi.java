/*
 * Wraps one OkHttpClient in a lazily created, double-checked singleton and exposes blocking GET,
 * POST and download calls. Every request goes through setupRequestBuild, which sets the URL and a
 * cached User-Agent. Each call runs synchronously on the calling thread, so Android requires
 * callers to be off the main thread. Apart from the download call, any failure, including a
 * non-2xx status, reaches the caller as a NetException of type NETWORK_ERROR.
 */
package com.quatalio.app.android.timelyInfo.network.request;

import android.content.Context;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.network.NetException;
import com.quatalio.app.android.timelyInfo.network.utils.UserAgentCacheUtil;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestApi {

    private static final String TAG = "RequestApi_FileManager";
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance from any
     * thread.
     */
    private static volatile RequestApi sInstance;
    private static final int TIMEOUT = 30000;
    private OkHttpClient mHttpClient;
    private Context mContext;

    private RequestApi(Context context) {
        // The application context is kept, so the singleton holds no Activity. Only the first
        // caller's context is ever used.
        mContext = context.getApplicationContext();
        initOkHttpClient();
    }

    public static RequestApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestApi.class) {
                if (sInstance == null) {
                    sInstance = new RequestApi(context);
                }
            }
        }
        return sInstance;
    }

    private void initOkHttpClient() {
        // Each limit applies separately to connecting, reading and writing, and is 30 seconds
        // each.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 网络请求发送前的准备
     *
     * @param url
     */
    private Request.Builder setupRequestBuild(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", UserAgentCacheUtil.getUA(mContext));
        return builder;
    }

    public InputStream requestGetInputStream(String url) throws NetException {
        Log.d(TAG, "requestGetInputStream -> url = " + url);

        try {
            Request request = setupRequestBuild(url).build();
            Response response = mHttpClient.newCall(request).execute();
            // The NetException thrown for a bad status is caught by the catch below, so the caller
            // receives a NetException whose cause is this one, carrying the status message.
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetInputStream -> response = " + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestGetInputStream successful.");
            // The response is not closed here. The caller owns the stream and must close it to
            // release the connection.
            return response.body().byteStream();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    public String requestGetString(String url) throws NetException {
        Log.d(TAG, "requestGetString -> url = " + url);
        // The empty default is never returned on failure, because every failure path throws.
        String data = "";
        try {
            Request request = setupRequestBuild(url).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetString -> response = " + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestGetString successful.");
            // string() reads the whole body into memory and closes it.
            String resultJson = response.body().string();
            data = resultJson;
            Log.d(TAG, "requestGetString successful. responseString " + data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
        return data;
    }

    public RequestResult requestPost(String url, String body) throws NetException {
        Log.d(TAG, "requestPost String -> url = " + url);
        RequestResult requestResult = new RequestResult();
        try {
            // The string is sent as a UTF-8 JSON body.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
            Request request = setupRequestBuild(url).post(requestBody).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost String -> response = " + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestPost String successful.");
            String data = response.body().string();
            requestResult.success = true;
            requestResult.resultJsonString = data;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
        return requestResult;
    }

    /**
     * Unlike the other methods, this one does not check the status. The caller gets the raw
     * response, such as 200, 206 or 416, and must close it.
     */
    public Response requestResponseForDownload(String url, long startPos) throws NetException {
        Log.d(TAG, "requestResponseForDownload -> url = " + url);
        Log.d(TAG, "requestResponseForDownload -> start = " + startPos);
        try {
            // Identity encoding keeps the received bytes aligned with file offsets. A startPos of
            // 1024 sends "Range: bytes=1024-", while 0 sends no Range header and asks for the
            // whole file.
            Request.Builder builder = setupRequestBuild(url).addHeader("Accept-Encoding", "identity");
            if (0 != startPos) {
                builder.header("Range", "bytes=" + startPos + "-");
            }
            Request request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            Log.d(TAG, "requestResponseForDownload -> code = " + response.code());
            return response;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    public RequestResult requestPost(String url, File file) throws NetException {
        Log.d(TAG, "requestPost File -> url = " + url);
        RequestResult requestResult = new RequestResult();
        try {
            // The file is sent as raw octet-stream bytes.
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            Request request = setupRequestBuild(url).post(requestFile).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost File -> response = " + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestPost File successful.");
            String data = response.body().string();
            requestResult.success = true;
            requestResult.resultJsonString = data;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
        return requestResult;
    }

    /**
     * 请求方式之一，GET/POST的执行结果保存类，内部都是public成员变量，便于直接拿出使用
     */
    public static class RequestResult {
        /**
         * Both POST methods set this to true before returning and throw on every failure, so any
         * result they return has success true.
         */
        public boolean success = false;
        public String resultJsonString;
    }

}
