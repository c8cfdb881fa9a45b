/*
 * Builds JSON request bodies that describe the device and sends them as POSTs to one fixed
 * endpoint through BaseRequest. getHotApp and getSimilarRecommend block on a RequestFuture until
 * the parsed HotListResponseEntity arrives. They return null when the request fails or the wait is
 * interrupted. Because Volley delivers results on the main thread, they must not be called from
 * it. reportDataToYiYongHui queues its report and returns at once, and only errors are logged. All
 * requests share one retry policy.
 */
package com.quatalio.app.android.timelyInfo.apk.net;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.quatalio.app.android.timelyInfo.apk.net.vo.HotListResponseEntity;
import com.quatalio.app.android.timelyInfo.apk.util.NetUtil;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NetworkDataAPI {

    private static final String BASE_URL = "http://api.example:81/api.php";

    private static final String TAG = "FileManager_NetworkDataAPI";
    /**
     * The initial timeout for each attempt, in milliseconds.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Allows up to five retries after the first attempt, so one call can make six attempts.
     */
    private static final int MAX_RETRIES = 5;


    /**
     * 用于获取热门应用的请求接口
     *
     * @param index 排序起始索引
     * @param size 获取数据条数
     */
    public static HotListResponseEntity getHotApp(Context context, int index, int size) {
        String body = getHotListRequestBody(index, size);
        Log.d(TAG, "body: " + body);
        HotListResponseEntity entity = request(context, body);
        return entity;
    }

    private static String getHotListRequestBody(int index, int size) {
        String imei = getImeiNumber();
        String netType = NetUtil.getNetworkType();
        String sysversion = SystemProperties.get("ro.gn.gnromvernumber");
        String TAG = "GN_FILE_HOT_LIST";
        String CHL = "gn_file_api";
        String model = SystemProperties.get("ro.product.model");
        String android = Build.VERSION.RELEASE;
        // The JSON is assembled by string concatenation. Index and size are sent as quoted strings
        // here: index 0 and size 20 give "INDEX_START":"0","INDEX_SIZE":"20".
        String body = "{\"TAG\":" + "\"" + TAG + "\",\"IMEI\":\"" + imei + "\",\"MODEL\":\"" + model
                + "\",\"SYSVS\":\"" + sysversion + "\"," +
                "\"ANDROID\":\"" + android + "\",\"NETTYPE\":\"" + netType +
                "\",\"CHL\":\"" + CHL + "\"," +
                "\"INDEX_START\":\"" + index + "\",\"INDEX_SIZE\":\"" + size + "\"}";
        return body;
    }

    /**
     * 获取手机的IMEI号码，如果空返回默认模拟值
     */
    private static String getImeiNumber() {
        TelephonyManager telephonyManager = (TelephonyManager)AmigoFileManagerApp.getInstance()
                .getApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // An empty or null id is replaced by a fixed fallback string, so the IMEI field is never
        // empty.
        if (TextUtils.isEmpty(imei)) {
            imei = "8699999";
        }
        return imei;
    }

    private static String getReportedRequestBody(String appId, boolean isDownloadSucc) {
		String imei = getImeiNumber();
        String model = SystemProperties.get("ro.product.model");
        String sysversion = SystemProperties.get("ro.gn.gnromvernumber");
        String android = Build.VERSION.RELEASE;
        String netType = NetUtil.getNetworkType();
        int type = 0;

        // type is sent as DOWNLOAD_OR_INSTALL: 0 for a successful download, 1 otherwise.
        if (isDownloadSucc) {
            type = 0;
        } else {
            type = 1;
        }
        // APPID is written without quotes, so appId must already be valid JSON text. For example,
        // "123" gives "APPID":123.
        String reportedBody = "{\"TAG\":" + "\"" + "GN_DOWNOK" + "\",\"IMEI\":\"" + imei + "\",\"MODEL\":\""
                + model + "\",\"SYSVS\":\"" + sysversion + "\"," +
                "\"ANDROID\":\"" + android + "\",\"NETTYPE\":\"" + netType +
                "\",\"APPID\":" + appId + "," + "\"CHL\":\"" + "gn_file_api" + "\"," +
                "\"DOWNLOAD_OR_INSTALL\":" + type + "}";
        return reportedBody;
    }

    /**
     * 用于请求类似应用推荐的请求接口
     */
    public static HotListResponseEntity getSimilarRecommend(Context context, String pkgName) {
        String body = getSimilarRecommendRequestBody(pkgName);
        HotListResponseEntity entity = request(context, body);
        return entity;
    }

    private static String getSimilarRecommendRequestBody(String pkgName) {
        String imei = getImeiNumber();
        String netType = NetUtil.getNetworkType();
        String sysversion = SystemProperties.get("ro.gn.gnromvernumber");

        String TAG = "GN_FILE_RECOMMEND_LIST";
        String CHL = "gn_file_api";
        String model = SystemProperties.get("ro.product.model");
        String android = Build.VERSION.RELEASE;
        // Recommendations always ask for four items starting at index 0. Here the numbers are sent
        // as JSON numbers, not strings.
        int index = 0;
        int size = 4;
        String body = "{\"TAG\":" + "\"" + TAG + "\",\"IMEI\":\"" + imei + "\",\"MODEL\":\"" + model
                + "\",\"SYSVS\":\"" + sysversion + "\"," +
                "\"ANDROID\":\"" + android + "\",\"NETTYPE\":\"" + netType +
                "\",\"CHL\":\"" + CHL + "\",\"PACKAGE\":\"" + pkgName + "\"," +
                "\"INDEX_START\":" + index + ",\"INDEX_SIZE\":" + size + "}";
        return body;
    }

    /**
     * 统计下载和安装个数接口
     */
    public static void reportDataToYiYongHui(Context context, String trackId,
            boolean isDownloadSucc) {
        String body = getReportedRequestBody(trackId, isDownloadSucc);
        Log.d(TAG, "reportDataToYiYongHui: " + body);
        requestOnly(context,body);
    }

    private static HotListResponseEntity request(Context context, String body) {
        String url = getBaseUrl();
        Class<HotListResponseEntity> clazz = HotListResponseEntity.class;
        RequestFuture<HotListResponseEntity> future = RequestFuture.newFuture();

        // The future serves as both the success and the error listener. get() therefore returns
        // the parsed entity, or throws an ExecutionException that wraps the VolleyError.
        BaseRequest<HotListResponseEntity> request =
                new BaseRequest<HotListResponseEntity>(Request.Method.POST, url, clazz, future, future);
        setRetryPolicy(request);
        request.setBody(body);
        request.send(context);

        HotListResponseEntity responseEntity = null;
        try {
            // There is no time limit here; only the retry policy ends a request that stalls.
            responseEntity = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // This line is reached on success and failure alike; after a failure responseEntity is
        // still null.
        Log.d(TAG, "data is being retrieved.");
        return responseEntity;

    }

    /**
     * Queues the POST and returns without waiting for any result.
     */
    private static void requestOnly(Context context, String body) {
        String url = getBaseUrl();
        BaseRequest<HotListResponseEntity> request =
                new BaseRequest<HotListResponseEntity>(Request.Method.POST, url, null, null,
                        new MyErrorListener());

        setRetryPolicy(request);
        request.setBody(body);
        request.send(context);
    }

    private static void setRetryPolicy(Request<?> request) {
        // Each retry adds timeout times 1.0 to the timeout. Across six attempts the timeouts run
        // 10, 20, 40, 80, 160 and 320 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(TIME_OUT, MAX_RETRIES, 1.0f);
        request.setRetryPolicy(retryPolicy);
    }

    static class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            // Errors without a network response, such as a timeout or no connection, only log one
            // line.
            if (response == null) {
                Log.d(TAG, "onErrorResponse , response is null");
                return;
            }
            String statusCode = String.valueOf(response.statusCode);
            // The body is decoded as UTF-8 whatever charset the response headers name.
            Charset charset = Charset.forName("UTF-8");
            String data = new String(response.data, charset);
            Map<String, String> headers = response.headers;
            Log.d(TAG, "onErrorResponse statusCode=" + statusCode);
            Log.d(TAG, "onErrorResponse body=" + data);
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.d(TAG, "onErrorResponse header key = " + key + " ,value = " + value);
            }
        }
    }

    private static String getBaseUrl() {
        return BASE_URL;
    }

}
