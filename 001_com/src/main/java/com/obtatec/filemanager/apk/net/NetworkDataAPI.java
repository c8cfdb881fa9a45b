/*
 * Builds JSON request bodies for a hot-app list, similar-app recommendations and download or
 * install reports, and posts them through BaseRequest to one server endpoint. Each body carries
 * the same device fields (IMEI, model, a system property, Android release, network type and a
 * fixed channel), plus a TAG naming the operation. request blocks the calling thread until Volley
 * finishes and returns the parsed HotListResponseEntity or null. requestOnly sends a report
 * without waiting for or reading the reply. All requests share one retry policy and an error
 * listener that only logs.
 */
package com.obtatec.filemanager.apk.net;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.apk.net.vo.HotListResponseEntity;
import com.obtatec.filemanager.apk.util.NetUtil;
import com.obtatec.filemanager.network.MakeUrlHelper;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class NetworkDataAPI {

    private static final int MAX_RETRIES = 5;
    private static final String TAG = "FileManager_NetworkDataAPI";
    /**
     * Initial timeout in milliseconds for each attempt; setRetryPolicy grows it on retries.
     */
    private static final int TIME_OUT = 10000;

    /**
     * 热门应用推荐
     * @param indexStart 索引开始
     * @param indexSize 数量
     */
    public static HotListResponseEntity getHotApp(Context context, int indexStart, int indexSize) {
        String requestBody = getHotListRequestBody(indexStart, indexSize);
        Log.d(TAG, "body: " + requestBody);
        // Blocks until the reply arrives or fails; null means the request failed or the wait was
        // interrupted.
        return request(context, requestBody);
    }
    
    /**
     * 组装要传输的数据体(JSON格式）
     */
    private static String getHotListRequestBody(int indexStart, int indexSize) {
        String imeiNumber = getImeiNumber();
        String model = SystemProperties.get("ro.product.model");
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String andriodVersion = Build.VERSION.RELEASE;
        String networkType = NetUtil.getNetworkType();
        String chl = "gn_file_api";
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"TAG\":\"").append("GN_FILE_HOT_LIST").append("\"");
        buffer.append(",\"IMEI\":\"").append(imeiNumber).append("\"");
        buffer.append(",\"MODEL\":\"").append(model).append("\"");
        buffer.append(",\"SYSVS\":\"").append(sysVersion).append("\"");
        buffer.append(",\"ANDROID\":\"").append(andriodVersion).append("\"");
        buffer.append(",\"NETTYPE\":\"").append(networkType).append("\"");
        buffer.append(",\"CHL\":\"").append(chl).append("\"");
        // Here INDEX_START and INDEX_SIZE are sent as quoted strings, so a start of 0 and a size
        // of 20 become "0" and "20"; the recommend body sends them as bare numbers.
        buffer.append(",\"INDEX_START\":\"").append(indexStart).append("\"");
        buffer.append(",\"INDEX_SIZE\":\"").append(indexSize).append("\"");
        buffer.append("}");
        return buffer.toString();
    }
    
    private static String getImeiNumber() {
        TelephonyManager tm = (TelephonyManager) AmigoFileManagerApp.getInstance().getApplicationContext().
         getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or null id is replaced by a fixed string, so the IMEI field is never blank.
        String imeiNumber = tm.getDeviceId();
        if (TextUtils.isEmpty(imeiNumber)) {
            return "8699999";
        }
        return imeiNumber;
    }
    
    /**
     * 根据应用包名获取相似推荐应用
     */
    public static HotListResponseEntity getSimilarRecommend(Context context, String packageName) {
        String requestBody = getSimilarRecommendRequestBody(packageName);
        return request(context, requestBody);
    }
    
    /**
     * 组装要传输的数据体(JSON格式）
     */
    private static String getSimilarRecommendRequestBody(String packageName) {
        String imeiNumber = getImeiNumber();
        String model = SystemProperties.get("ro.product.model");
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String andriodVersion = Build.VERSION.RELEASE;
        String networkType = NetUtil.getNetworkType();
        String chl = "gn_file_api";
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"TAG\":\"").append("GN_FILE_RECOMMEND_LIST").append("\"");
        buffer.append(",\"IMEI\":\"").append(imeiNumber).append("\"");
        buffer.append(",\"MODEL\":\"").append(model).append("\"");
        buffer.append(",\"SYSVS\":\"").append(sysVersion).append("\"");
        buffer.append(",\"ANDROID\":\"").append(andriodVersion).append("\"");
        buffer.append(",\"NETTYPE\":\"").append(networkType).append("\"");
        buffer.append(",\"CHL\":\"").append(chl).append("\"");
        buffer.append(",\"PACKAGE\":\"").append(packageName).append("\"");
        // Recommendations always ask for the first four results, written as JSON numbers.
        buffer.append(",\"INDEX_START\":").append(0);
        buffer.append(",\"INDEX_SIZE\":").append(4);
        buffer.append("}");
        return buffer.toString();
    }
    
    /**
     * 上报下载/安装数据
     */
    public static void reportDataToYiYongHui(Context context, String appId, boolean download) {
        String requestBody = getReportedRequestBody(appId, download);
        Log.d(TAG, "reportDataToYiYongHui: " + requestBody);
        requestOnly(context, requestBody);
    }
    
    
    /**
     * 组装要上报的数据体
     * @param appId 应用id
     * @param download 下载(0)或安装(1)
     */
    private static String getReportedRequestBody(String appId, boolean download) {
        String imeiNumber = getImeiNumber();
        String model = SystemProperties.get("ro.product.model");
        String sysVersion = SystemProperties.get("ro.gn.gnromvernumber");
        String andriodVersion = Build.VERSION.RELEASE;
        String networkType = NetUtil.getNetworkType();
        String chl = "gn_file_api";
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"TAG\":\"").append("GN_DOWNOK").append("\"");
        buffer.append(",\"IMEI\":\"").append(imeiNumber).append("\"");
        buffer.append(",\"MODEL\":\"").append(model).append("\"");
        buffer.append(",\"SYSVS\":\"").append(sysVersion).append("\"");
        buffer.append(",\"ANDROID\":\"").append(andriodVersion).append("\"");
        buffer.append(",\"NETTYPE\":\"").append(networkType).append("\"");
        // appId is appended without quotes, so a numeric id appears as a JSON number, for example
        // APPID:123.
        buffer.append(",\"APPID\":").append(appId);
        buffer.append(",\"CHL\":\"").append(chl).append("\"");
        // Passing download as false yields 1, so every non-download call is counted as an install.
        buffer.append(",\"DOWNLOAD_OR_INSTALL\":").append(download ? 0 : 1);
        buffer.append("}");
        return buffer.toString();
    }
    
    
    
    private static HotListResponseEntity request(Context context, String requestBody) {
        String url = getBaseUrl();
        Class<HotListResponseEntity> clazz = HotListResponseEntity.class;
        HotListResponseEntity result = null;
        // The future serves as the success listener and is also completed by the error listener
        // below, so get() returns or throws once Volley finishes.
        final RequestFuture<HotListResponseEntity> future = RequestFuture.newFuture();
        BaseRequest<HotListResponseEntity> request = new BaseRequest<HotListResponseEntity>(Request.Method.POST,
                url, clazz, future, new MyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Without this call a failed request would leave future.get() waiting
                        // forever, since no time limit is passed to it.
                        future.onErrorResponse(error);
                    }
                });
        setRetryPolicy(request);
        request.setBody(requestBody);
        request.send(context);
        // Interruption and failure are only logged, which leaves result null for the caller.
        try {
          // Blocks the calling thread with no time limit of its own; only Volley's timeout and
          // retry policy bound the wait.
          result = future.get();
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
        Log.d(TAG, "data is being retrieved.");
        return result;
    }
    
    private static void requestOnly(Context context, String requestBody) {
        String url = getBaseUrl();
        // There is no result class or success listener; deliverResponse skips a null listener, so
        // the reply is ignored and errors are only logged.
        BaseRequest<HotListResponseEntity> request = new BaseRequest<HotListResponseEntity>(Request.Method.POST,
                url, null, null, new MyErrorListener());
        setRetryPolicy(request);
        request.setBody(requestBody);
        request.send(context);
    }
    
    private static void setRetryPolicy(Request request) {
        // DefaultRetryPolicy grows the timeout by itself times the multiplier, so 1f doubles it:
        // 10 s, 20 s, 40 s and so on, for up to 5 retries after the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, MAX_RETRIES, 1f));
    }
    
    private static String getBaseUrl() {
        return MakeUrlHelper.serverUrl("http://api.example:81/api.php");
    }
    
    /**
     * Shared by both send paths; request subclasses it so the future also receives the error.
     */
    static class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // networkResponse is null when no HTTP reply came back, for example on a timeout or a
            // failed connection, so only real replies have their status, body and headers logged.
            NetworkResponse response = error.networkResponse;
            if (response == null) {
                Log.d(TAG, "onErrorResponse , response is null");
                return;
            }
            // The error body is always decoded as UTF-8, whatever charset the headers declare.
            String body = new String(response.data, Charset.forName("UTF-8"));
            int statusCode = response.statusCode;
            Log.d(TAG, "onErrorResponse statusCode=" + statusCode);
            Map<String, String> headMap = response.headers;
            Log.d(TAG, "onErrorResponse body=" + body);
            for (Map.Entry<String, String> entry : headMap.entrySet()) {
                Log.d(TAG,
                        "onErrorResponse header key = " + entry.getKey() + " ,value = " + entry.getValue());
            }
        }
        
    }

}
