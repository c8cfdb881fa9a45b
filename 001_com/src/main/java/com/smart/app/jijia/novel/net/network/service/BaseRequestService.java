package com.smart.app.jijia.novel.net.network.service;

import android.content.Context;

import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.net.network.RequestUrlBuilder;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One request to the novel server: the URL is built by RequestUrlBuilder from an action and its
 * parameters, and the answer's body is handed to parse.
 */
public abstract class BaseRequestService<T> {
    private static final int TIMEOUT_MS = 10_000;
    protected final Context context;

    protected BaseRequestService(Context context) {
        this.context = context;
    }

    /**
     * The path and query start after the base URL, e.g. "config?".
     */
    protected abstract String getAction();

    protected abstract List<NameValuePair> getParams();

    protected abstract T parse(String body) throws NetException;

    /**
     * The body of a POST; null sends none.
     */
    protected String getPostBody() {
        return null;
    }

    public T get() throws NetException {
        return request("GET", null);
    }

    public T post() throws NetException {
        return request("POST", getPostBody());
    }

    private T request(String method, String body) throws NetException {
        String url = RequestUrlBuilder.buildUrl(context, getAction(), getParams());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetException("HTTP " + code + " for " + getAction());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return parse(buffer.toString("UTF-8"));
            }
        } catch (IOException e) {
            throw new NetException("request failed: " + getAction(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
