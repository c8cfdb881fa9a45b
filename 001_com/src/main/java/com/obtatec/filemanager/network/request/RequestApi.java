/*
 * Wraps one lazily created OkHttpClient that uses 30-second connect, read and write timeouts, TLS
 * built on the platform's default trust manager and hostname verifier, and a User-Agent header on
 * every request. Each GET, POST and download method runs its call synchronously on the calling
 * thread, so none may run on Android's main thread. The GET and POST methods throw NetException of
 * type NETWORK_ERROR for non-success codes and for any exception, while the download method
 * returns the raw response whatever its code.
 */
package com.obtatec.filemanager.network.request;

import android.content.Context;
import android.util.Log;

import com.obtatec.filemanager.network.NetException;
import com.obtatec.filemanager.network.utils.UserAgentCacheUtil;

import java.io.File;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestApi {
    private static final String TAG = "RequestApi_FileManager";

    /**
     * In milliseconds; the same value is used for all three timeouts.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RequestApi sInstance;

    private OkHttpClient mHttpClient;
    private Context mContext;

    // 使用系统默认的证书校验
    X509TrustManager tm = getSystemTrustManager();

    // 使用系统默认的主机名校验
    HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Field initializers run before the constructor body, so tm and hostnameVerifier are already
     * set when initOkHttpClient reads them.
     */
    private RequestApi(Context context) {
        mContext = context.getApplicationContext();
        initOkHttpClient();
    }

    /**
     * Initialising the factory with a null KeyStore loads the system's default certificate store;
     * the first X509TrustManager found is returned, or null when none is found or an exception is
     * caught.
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // When tm is null, a null array makes the context fall back to the default trust
            // managers of the installed providers.
            sc.init(null, tm == null ? null : new TrustManager[] { tm }, new SecureRandom());

            sslSocketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sslSocketFactory;
    }

    public static RequestApi getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two clients.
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
        // Every request made through this class shares this one client and its connection pool.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSSLSocketFactory())
                .hostnameVerifier(hostnameVerifier)
                .build();
    }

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
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetInputStream -> response = "
                        + response.code());
                // Thrown inside the try, so the catch below wraps it again in a new NetException,
                // with this one as the cause.
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestGetInputStream successful.");
            // The response is not closed here; the stream keeps the connection open until the
            // caller closes it.
            return response.body().byteStream();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    public String requestGetString(String url) throws NetException {
        Log.d(TAG, "requestGetString -> url = " + url);
        String responseString = "";
        try {
            Request request = setupRequestBuild(url).build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestGetString -> response = "
                        + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestGetString successful.");
            // string() reads the whole body into memory and closes it.
            responseString = response.body().string();
            Log.d(TAG, "requestGetString successful. responseString " + responseString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
        return responseString;
    }

    public RequestResult requestPost(String url, String content)
            throws NetException {
        Log.d(TAG, "requestPost String -> url = " + url);
        // A returned result always has success set to true, because every failure path throws
        // instead of returning.
        RequestResult requestResult = new RequestResult();
        try {
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    content);
            Request request = setupRequestBuild(url).post(requestBody)
                    .build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost String -> response = "
                        + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestPost String successful.");
            String resultJsonString = response.body().string();
            requestResult.success = true;
            requestResult.resultJsonString = resultJsonString;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
        return requestResult;
    }

    public Response requestResponseForDownload(String url, long startPosition) throws NetException {
        Log.d(TAG, "requestResponseForDownload -> url = " + url);
        Log.d(TAG, "requestResponseForDownload -> start = " + startPosition);
        try {
            Request.Builder builder = setupRequestBuild(url);
            // Identity asks for an uncompressed body, so the byte offsets in the Range header
            // match the bytes of the file.
            builder = builder.addHeader("Accept-Encoding", "identity");
            // Example: startPosition 1024 sends "Range: bytes=1024-" and asks for everything from
            // byte 1024 onward, while 0 sends no Range header and asks for the whole body.
            if (0 != startPosition) {
                builder = builder.header("Range", "bytes=" + startPosition + "-");
            }
            Request request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            Log.d(TAG, "requestResponseForDownload -> code = " + response.code());
            // Returned without checking the code, so the caller must check it (206 means a partial
            // body) and close the response.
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
            // The file is read when the call runs, so a missing or unreadable file shows up then
            // as an exception wrapped in NetException.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"), file);
            Request request = setupRequestBuild(url).post(requestBody)
                    .build();
            Response response = mHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TAG, "requestPost File -> response = "
                        + response.code());
                throw new NetException(NetException.NETWORK_ERROR, response.message());
            }
            Log.d(TAG, "requestPost File successful.");
            String resultJsonString = response.body().string();
            requestResult.success = true;
            requestResult.resultJsonString = resultJsonString;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }

        return requestResult;
    }

    /**
     * Holds a POST reply: the body text and a flag that the POST methods set only on success.
     */
    public static class RequestResult {
        public String resultJsonString;
        public boolean success = false;
    }

}
