/*
 * Wraps one shared OkHttp client that sends GET, JSON POST, file POST and ranged download
 * requests, each with a User-Agent from UserAgentCacheUtil. getInstance lazily builds the single
 * instance, and its constructor configures the client. Every request method starts from
 * setupRequestBuild and runs its call synchronously on the calling thread. Errors and non-2xx
 * replies reach the caller as NetException with code 1, except in the download method, which
 * returns the response whatever its status.
 */
package com.vivo.wingman.lwsv.network.request;

import android.content.Context;
import android.util.Log;

import com.vivo.wingman.lwsv.network.NetException;
import com.vivo.wingman.lwsv.network.utils.UserAgentCacheUtil;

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
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile RequestApi sInstance = null;
    private OkHttpClient mHttpClient;
    private Context mContext;

    /**
     * Milliseconds: 30 * 1000 = 30000, applied separately to connecting, reading and writing, so a
     * long transfer can exceed 30 seconds overall as long as no single wait does.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Only the first caller's context is used, reduced to its application context; later callers
     * passing other contexts get the same instance.
     */
    public static RequestApi getInstance(Context context) {

        if (null == sInstance) {
            synchronized (RequestApi.class) {
                if (null == sInstance) {
                    sInstance = new RequestApi(context);
                }
            }
        }

        return sInstance;
    }


    private RequestApi(Context context){
        this.mContext = context.getApplicationContext();
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        // TLS uses the platform's default certificate and hostname checks
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT,TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT,TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT,TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * header() replaces rather than appends, so each request carries exactly one User-Agent;
     * callers add further headers to the returned builder before build().
     */
    private Request.Builder setupRequestBuild(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", UserAgentCacheUtil.getUA(mContext));
        return requestBuilder;
    }


    /**
     * get method to request string.
     * Errors are logged and reach the caller as a NetException.
     */
    public String requestGetString(String url) throws NetException {

        Log.d(TAG, "requestGetString -> url = " + url);

        Response response = null;
        String responseString = "" ;
        try {
            Request request = setupRequestBuild(url).build();

            response = mHttpClient.newCall(request).execute();
            // isSuccessful covers codes 200 to 299; the NetException thrown here is caught by the
            // block below and wrapped in a second NetException, so callers find the status message
            // on its cause.
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetString -> response = " + response.code());
                throw new NetException(1, response.message());
            }

            Log.d(TAG, "requestGetString successful.");

            responseString = response.body().string();

            Log.d(TAG, "requestGetString successful. responseString " + responseString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(1, e);
        }
        return responseString;
    }

    /**
     * Returns the live body stream of a 2xx response without buffering it; the stream stays tied
     * to the open connection until the caller closes it.
     */
    public InputStream requestGetInputStream(String url) throws NetException {
        Log.d(TAG, "requestGetInputStream -> url = " + url);

        Response response = null;
        InputStream inputStream = null;
        try {
            Request request = setupRequestBuild(url).build();

            response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetInputStream -> response = " + response.code());
                throw new NetException(1, response.message());
            }

            Log.d(TAG, "requestGetInputStream successful.");

            inputStream = response.body().byteStream();

            // The InputStream & Response object should be closed by the user.
            return inputStream;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(1, e);
        }

    }

    /**
     * Returned by both requestPost overloads; since their failures throw instead of returning, a
     * result they return always has success set to true and holds the response body text.
     */
    public static class RequestResult {
        public boolean success = false;
        public String resultJsonString;
    }

    public RequestResult requestPost(String url, String contentJsonString) throws NetException {
        Log.d(TAG, "requestPost String -> url = " + url);

        RequestResult requestResult = new RequestResult();
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), contentJsonString);
            Request request = setupRequestBuild(url).post(requestBody).build();

            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost String -> response = " + response.code());
                throw new NetException(1, response.message());
            }
            Log.d(TAG, "requestPost String successful.");

            String jsonString = response.body().string();

            requestResult.success = true;
            requestResult.resultJsonString = jsonString;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(1, e);
        }

        return requestResult;
    }

    public RequestResult requestPost(String url, File uploadFile) throws NetException {
        Log.d(TAG, "requestPost File -> url = " + url);

        RequestResult requestResult = new RequestResult();
        try {
            // The file is read while the body is written during the call, so it must still exist
            // and be readable when execute runs.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
            Request request = setupRequestBuild(url).post(requestBody).build();

            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost File -> response = " + response.code());
                throw new NetException(1, response.message());
            }
            Log.d(TAG, "requestPost File successful.");

            String jsonString = response.body().string();

            requestResult.success = true;
            requestResult.resultJsonString = jsonString;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(1, e);
        }

        return requestResult;
    }

    /**
     * Returns the raw response with no status check, so the caller must inspect the code, for
     * example 206 for an honoured range or 200 for a full body, and close the response.
     */
    public Response requestResponseForDownload(String url, long start) throws NetException {

        Log.d(TAG, "requestResponseForDownload -> url = " + url);
        Log.d(TAG, "requestResponseForDownload -> start = " + start);

        Response response = null;
        try {
            Request.Builder builder = setupRequestBuild(url);

            // Asking for identity encoding stops OkHttp from adding gzip and decompressing
            // transparently, so Range offsets and the body length refer to the stored bytes.
            builder.addHeader("Accept-Encoding", "identity");
            // Start 0 sends no Range header and fetches the whole resource; start 1024 sends
            // "bytes=1024-", asking for everything from the 1025th byte on.
            if (0 != start) {
                // Range: bytes=xxxx-
                builder.header("Range", "bytes=" + start + "-");
            }

            response = mHttpClient.newCall(builder.build()).execute();
            Log.d(TAG, "requestResponseForDownload -> code = " + response.code());

            return response;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(1, e);
        }

    }



}
