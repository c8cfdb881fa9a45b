package com.quatalio.android.LookWorldShortVideo.infostream.common.network.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP client of the info stream. requestGet and requestPost block the calling thread; a
 * status outside 2xx throws a NetException that carries it.
 */
public class RequestApi {
    private static final String TAG = "RequestApi";
    private static final int TIMEOUT = 15 * 1000;
    private static volatile RequestApi sInstance;

    private final OkHttpClient mHttpClient;
    private final WorkerPool mAsyncPool = new WorkerPool(2);

    private RequestApi() {
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static RequestApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RequestApi.class) {
                if (sInstance == null) {
                    sInstance = new RequestApi();
                }
            }
        }
        return sInstance;
    }

    @NonNull
    public RequestResult requestGet(String url, @Nullable List<NameValuePair> headers) throws NetException {
        return execute(build(url, headers).build());
    }

    @NonNull
    public RequestResult requestPost(String url, @Nullable List<NameValuePair> headers, @Nullable String body)
            throws NetException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                body == null ? "" : body);
        return execute(build(url, headers).post(requestBody).build());
    }

    /**
     * Runs the GET on a worker thread and hands the result, failed or not, to the callback there.
     */
    public void requestGetAsync(final String url, final ReqCallback callback) {
        mAsyncPool.execute(new Worker("requestGetAsync") {
            @Override
            protected void runTask() {
                RequestResult result;
                try {
                    result = requestGet(url, null);
                } catch (NetException e) {
                    result = new RequestResult();
                    result.code = e.getStatusCode();
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private Request.Builder build(String url, @Nullable List<NameValuePair> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (NameValuePair header : headers) {
                if (header.getValue() != null) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        return builder;
    }

    private RequestResult execute(Request request) throws NetException {
        DebugLogUtil.d(TAG, "request " + request.method() + " " + request.url());
        try (Response response = mHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new NetException(NetException.NETWORK_BAD_REQUEST_CODE, response.code(), null);
            }
            RequestResult result = new RequestResult();
            result.code = response.code();
            result.resultJsonString = response.body() == null ? "" : response.body().string();
            result.success = true;
            return result;
        } catch (SocketTimeoutException e) {
            throw new NetException(NetException.NETWORK_TIMEOUT_ERROR, 0, e);
        } catch (IOException | IllegalArgumentException e) {
            throw new NetException(NetException.NETWORK_IO_ERROR, 0, e);
        }
    }

    public static class RequestResult {
        public boolean success;
        public int code;
        public String resultJsonString;
    }
}
