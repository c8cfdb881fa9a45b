/*
 * Builds JSON bodies describing the device and POSTs them through BaseRequest, with the same
 * timeout and retry policy on every request. The two list queries block the calling thread on a
 * RequestFuture until Volley delivers a parsed HotListResponseEntity or an error, and they return
 * null on failure. Volley delivers results on the main thread, so these queries must not run there
 * or the wait never ends. The report call only queues its request and returns at once, logging any
 * error. Every body carries the device id from getImeiNumber, the model, a system version
 * property, the Android release and the network type, joined by hand with a StringBuilder.
 */
package com.tt.wingman.lwsv.apk.net;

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
import com.tt.wingman.lwsv.apk.net.vo.HotListResponseEntity;
import com.tt.wingman.lwsv.apk.util.NetUtil;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NetworkDataAPI {
    private static final String TAG = "FileManager_NetworkDataAPI";
    /**
     * Initial per-attempt timeout in milliseconds, given to DefaultRetryPolicy.
     */
    private static final int TIME_OUT = 10000;
    /**
     * Retry count for DefaultRetryPolicy: one first attempt plus up to five retries.
     */
    private static final int MAX_RETRIES = 5;

    /**
     *
     * @param context Context to call. you can give getApplicationContext().
     * @param start: start index to query.
     * @param size: query list size.
     * @return the parsed response, or null if the request failed.
     */
    public static HotListResponseEntity getHotApp(Context context, int start, int size) {
        String requestBody = getHotListRequestBody(start, size);
        // Logs the whole body, device id included, at debug level.
        Log.d(TAG, "body: " + requestBody);
        return request(context, requestBody);
    }

    /**
     * Asks for up to four apps related to pkg; it blocks and returns null on failure, like
     * getHotApp.
     */
    public static HotListResponseEntity getSimilarRecommend(Context context, String pkg) {
        String requestBody = getSimilarRecommendRequestBody(pkg);
        return request(context, requestBody);
    }

    /**
     *
     * @param context call out
     * @param isDownload whether the issue is to report download action;
     *                  else the issue is to report install action.
     */
    public static void reportDataToYiYongHui(Context context, String appid, boolean isDownload) {
        // isDownload true sends DOWNLOAD_OR_INSTALL 0, and false sends 1.
        String requestBody = getReportedRequestBody(appid, isDownload);
        Log.d(TAG, "reportDataToYiYongHui: " + requestBody);
        // Returns before the request goes out, and no result reaches the caller.
        requestOnly(context, requestBody);
    }


    private static void requestOnly(Context context, String requestBody) {

        String url = getBaseUrl();

        // Only an error listener is supplied, and it just logs failures.
        BaseRequest<Object> request = new BaseRequest<>(Request.Method.POST,
                url, null, null, new NetworkDataAPI.MyErrorListener());
        // Set before send, so the policy is in place before a dispatcher thread picks up the
        // request.
        setRetryPolicy(request);
        request.setBody(requestBody);

        request.send(context);
    }

    /**
     * Sends the request and blocks until the response arrives.
     *
     * @param context call out of this method.
     * @param requestBody the JSON body to POST.
     * @return the parsed response, or null if the request failed.
     */
    private static HotListResponseEntity request(Context context, String requestBody) {

        //Url means post-url to receive packet.
        String url = getBaseUrl();


        // The future acts as the success listener, and the error listener below forwards to it, so
        // future.get() wakes on either outcome.
        final RequestFuture<HotListResponseEntity> future = RequestFuture.newFuture();
        BaseRequest<HotListResponseEntity> request = new BaseRequest<>(Request.Method.POST,
                url, HotListResponseEntity.class, future,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs status, body and headers first, then completes the future with the
                        // error, so get() throws ExecutionException.
                        new NetworkDataAPI.MyErrorListener().onErrorResponse(error);
                        future.onErrorResponse(error);
                    }
                });
        // 设置超时和重传
        setRetryPolicy(request);
        request.setBody(requestBody);

        request.send(context);
        HotListResponseEntity response = null;
        // get() has no timeout of its own; it returns when a response arrives or the retry policy
        // gives up, and on interruption or error response stays null.
        try {
            response = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Logged once the wait ends, whether it succeeded or not.
        Log.d(TAG, "data is being retrieved.");

        return response;
    }

    static class MyErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            // Timeouts and connection failures carry no networkResponse, so only this line is
            // logged.
            if (response == null) {
                Log.d(TAG, "onErrorResponse , response is null");
                return;
            }

            // The body is always decoded as UTF-8, whatever charset the headers declare.
            String body = new String(response.data, Charset.forName("UTF-8"));

            //可以通过response得到StatusCode
            int statusCode = response.statusCode;
            Log.d(TAG, "onErrorResponse statusCode=" + statusCode);

            //通过networkResponse.headers得到头部信息
            Map<String, String> responseHeaders = response.headers;

            //打印body参数
            Log.d(TAG, "onErrorResponse body=" + body);
            // Each response header is logged as its own line.
            Set<Map.Entry<String, String>> set = responseHeaders.entrySet();
            for (Map.Entry<String, String> entry : set) {
                Log.d(TAG, "onErrorResponse header key = " + entry.getKey() + " ,value = " + entry.getValue());
            }
        }
    }

    private static void setRetryPolicy(Request request) {
        // With multiplier 1.0, DefaultRetryPolicy adds the current timeout to itself on each
        // retry, so the attempts time out after 10, 20, 40, 80, 160 and 320 s; a host that never
        // answers can keep request() waiting for about 630 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(TIME_OUT, MAX_RETRIES, 1.0f);
        request.setRetryPolicy(retryPolicy);
    }

    private static String getBaseUrl() {
        return "http://recommend.example:81/api.php";
    }

    /**
     *
     <h2>request json body sample:</h2>
     <pre>
     * {
     * 	"TAG":"GN_FILE_HOT_LIST",
     * 	"IMEI":"xxxxxx",
     * 	"MODEL":"GIONEE GN8003",
     * 	"SYSVS":"7.0.1",
     * 	"ANDROID":"6.0.0",
     * 	"NETTYPE":"WIFI",
     * 	"CHL":"gn_file_api",
     * 	"INDEX_START":"1",
     * 	"INDEX_SIZE":"3"
     * }
     * </pre>
     */
    private static String getHotListRequestBody(int start, int size) {
        String imeiNumber = getImeiNumber();
        String netWorkType = NetUtil
                .getNetworkType();
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String deviceMode = SystemProperties.get("ro.product.model");
        String androidVersion = Build.VERSION.RELEASE;

        StringBuilder b = new StringBuilder();
        // Builds one flat JSON object; start 0 and size 3 end it with
        // "INDEX_START":"0","INDEX_SIZE":"3"}, with both numbers as quoted strings.
        b.append("{")
                .append("\"TAG").append("\":").append("\"").append("GN_FILE_HOT_LIST").append("\"").append(",")
                .append("\"IMEI").append("\":").append("\"").append(imeiNumber).append("\"").append(",")
                .append("\"MODEL").append("\":").append("\"").append(deviceMode).append("\"").append(",")
                .append("\"SYSVS").append("\":").append("\"").append(sysVersion).append("\"").append(",")
                .append("\"ANDROID").append("\":").append("\"").append(androidVersion).append("\"").append(",")
                .append("\"NETTYPE").append("\":").append("\"").append(netWorkType).append("\"").append(",")
                .append("\"CHL").append("\":").append("\"").append("gn_file_api").append("\"").append(",")
                .append("\"INDEX_START").append("\":").append("\"").append(start).append("\"").append(",")
                .append("\"INDEX_SIZE").append("\":").append("\"").append(size).append("\"")
                .append("}");
        return b.toString();
    }


    /**
     *
     *
     <h2>request json body sample:</h2>
     <pre>
     *{
     * 	"TAG":"GN_FILE_RECOMMEND_LIST",
     * 	"IMEI":"xxxxxx",
     * 	"MODEL":"GIONEE GN8003",
     * 	"SYSVS":"7.0.1",
     * 	"ANDROID":"6.0.0",
     * 	"NETTYPE":"WIFI",
     * 	"CHL":"gn_file_api",
     * 	"PACKAGE":"xxxx.xxx.xxx",
     * 	"INDEX_START":0,
     * 	"INDEX_SIZE":4
     * }
     * </pre>
     */
    private static String getSimilarRecommendRequestBody(String pkg) {
        String imeiNumber = getImeiNumber();
        String netWorkType = NetUtil
                .getNetworkType();
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String deviceMode = SystemProperties.get("ro.product.model");
        String androidVersion = Build.VERSION.RELEASE;
        // Always asks for the first four items, and unlike the hot list writes INDEX_START and
        // INDEX_SIZE as bare numbers.
        String size = "4";
        String start = "0";

        StringBuilder b = new StringBuilder();
        b.append("{")
                .append("\"TAG").append("\":").append("\"").append("GN_FILE_RECOMMEND_LIST").append("\"").append(",")
                .append("\"IMEI").append("\":").append("\"").append(imeiNumber).append("\"").append(",")
                .append("\"MODEL").append("\":").append("\"").append(deviceMode).append("\"").append(",")
                .append("\"SYSVS").append("\":").append("\"").append(sysVersion).append("\"").append(",")
                .append("\"ANDROID").append("\":").append("\"").append(androidVersion).append("\"").append(",")
                .append("\"NETTYPE").append("\":").append("\"").append(netWorkType).append("\"").append(",")
                .append("\"CHL").append("\":").append("\"").append("gn_file_api").append("\"").append(",")
                .append("\"PACKAGE").append("\":").append("\"").append(pkg).append("\"").append(",")
                .append("\"INDEX_START").append("\":").append(start).append(",")
                .append("\"INDEX_SIZE").append("\":").append(size)
                .append("}");
        return b.toString();
    }

    private static String getReportedRequestBody(String appId, boolean isDownload) {
        String imeiNumber = getImeiNumber();
        String deviceMode = SystemProperties.get("ro.product.model");
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String androidVersion = Build.VERSION.RELEASE;
        String netWorkType = NetUtil.getNetworkType();
        // Type 1 marks an install report; isDownload switches it to 0.
        String type = "1";

        if(isDownload){
            type = "0";
        }

        StringBuilder b = new StringBuilder();
        // APPID is appended without quotes, so appId must already be a valid JSON value; appId 123
        // gives "APPID":123.
        b.append("{")
                .append("\"TAG").append("\":").append("\"").append("GN_DOWNOK").append("\"").append(",")
                .append("\"IMEI").append("\":").append("\"").append(imeiNumber).append("\"").append(",")
                .append("\"MODEL").append("\":").append("\"").append(deviceMode).append("\"").append(",")
                .append("\"SYSVS").append("\":").append("\"").append(sysVersion).append("\"").append(",")
                .append("\"ANDROID").append("\":").append("\"").append(androidVersion).append("\"").append(",")
                .append("\"NETTYPE").append("\":").append("\"").append(netWorkType).append("\"").append(",")
                .append("\"APPID").append("\":").append(appId).append(",")
                .append("\"CHL").append("\":").append("\"").append("gn_file_api").append("\"").append(",")
                .append("\"DOWNLOAD_OR_INSTALL").append("\":").append(type)
                .append("}");
        return b.toString();
    }


    private static String getImeiNumber(){
        // Takes its context from the application singleton rather than from the caller.
        Context mContext = AmigoFileManagerApp.getInstance().getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission to return a value.
        String imeiNumber = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(imeiNumber)) {
            // A null or empty id is replaced by a fixed fallback string, so the IMEI field is
            // never empty.
            imeiNumber = "8699999";
        }

        return imeiNumber;

    }

}
