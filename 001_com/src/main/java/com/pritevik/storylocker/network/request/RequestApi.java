package com.pritevik.storylocker.network.request;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** Plain HTTP GET and POST for the services; every failure is a {@link NetException}. */
public class RequestApi {
    private static final String TAG = "RequestApi";
    private static final int TIMEOUT = 15000;
    private static RequestApi sInstance;

    /** What a POST gave back: whether it answered 200, and its body. */
    public static class RequestResult {
        public boolean success;
        public int responseCode;
        public String resultJsonString;
    }

    public static synchronized RequestApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestApi();
        }
        return sInstance;
    }

    public String requestGetString(String url) throws NetException {
        HttpURLConnection connection = open(url, "GET");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetException(NetException.NETWORK_BAD_REQUEST_CODE, "HTTP " + code + " for " + url);
            }
            return new String(FileUtils.readStream(connection.getInputStream()), "UTF-8");
        } catch (SocketTimeoutException e) {
            throw new NetException(NetException.NETWORK_TIMEOUT_ERROR, e);
        } catch (IOException e) {
            throw new NetException(NetException.NETWORK_IO_ERROR, e);
        } finally {
            connection.disconnect();
        }
    }

    public RequestResult requestPost(String url, String body) throws NetException {
        return post(url, body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/json; charset=utf-8");
    }

    public RequestResult requestPost(String url, File file) throws NetException {
        try (InputStream in = new FileInputStream(file)) {
            return post(url, FileUtils.readStream(in), "application/octet-stream");
        } catch (IOException e) {
            throw new NetException(NetException.NETWORK_IO_ERROR, e);
        }
    }

    private RequestResult post(String url, byte[] body, String type) throws NetException {
        HttpURLConnection connection = open(url, "POST");
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            RequestResult result = new RequestResult();
            result.responseCode = connection.getResponseCode();
            result.success = result.responseCode == HttpURLConnection.HTTP_OK;
            if (result.success) {
                result.resultJsonString = new String(FileUtils.readStream(connection.getInputStream()), "UTF-8");
            }
            DebugLogUtil.d(TAG, "post " + url + " -> " + result.responseCode);
            return result;
        } catch (SocketTimeoutException e) {
            throw new NetException(NetException.NETWORK_TIMEOUT_ERROR, e);
        } catch (IOException e) {
            throw new NetException(NetException.NETWORK_IO_ERROR, e);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method) throws NetException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return connection;
        } catch (IOException e) {
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }
}
