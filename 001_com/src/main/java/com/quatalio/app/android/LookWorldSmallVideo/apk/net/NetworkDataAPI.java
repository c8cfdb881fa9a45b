/*
 * Talks to one fixed HTTP endpoint by POSTing hand-built JSON bodies through BaseRequest.
 * getHotApp and getSimilarRecommend each build a body tagged for their list type and go through
 * request, which blocks until a response entity arrives or the request fails.
 * reportDataToYiYongHui builds a report body and sends it through requestOnly without waiting for
 * a reply. Every body carries the device id, the model, a ROM version system property, the Android
 * release, the network type and a channel string. Every request gets the same timeout and retry
 * policy.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.net;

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
import com.quatalio.app.android.LookWorldSmallVideo.apk.net.vo.HotListResponseEntity;
import com.quatalio.app.android.LookWorldSmallVideo.apk.util.NetUtil;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class NetworkDataAPI {
    private static final String TAG = "FileManager_NetworkDataAPI";

    /**
     * Volley retries a failed attempt up to this many times after the first one, so a request can
     * make 6 attempts in all.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Initial socket timeout in milliseconds; DefaultRetryPolicy raises it by the backoff
     * multiplier before each retry.
     */
    private static final int TIME_OUT = 10000;

    /**
     * get hot application for file manager
     * @param context app context
     * @param index index of list
     * @param number number of app in list
     * @return entity of response
     */
    public static HotListResponseEntity getHotApp(Context context, int index, int number) {
        // Blocks the calling thread until the request finishes, and returns null if it fails.
        String body = getHotListRequestBody(index, number);
        Log.d(TAG, "body: " + body);
        return request(context, body);
    }

    /**
     * get app request body
     * @return request body
     */
    private static String getHotListRequestBody(int index, int number) {
        String imei = getImeiNumber();

        String network = NetUtil.getNetworkType();
        String sysvs = SystemProperties.get("ro.gn.gnromvernumber");
        String Model = SystemProperties.get("ro.product.model");
        // Both list values go in as quoted strings. For example, index 0 and number 10 give
        // "INDEX_START":"0","INDEX_SIZE":"10".
        String requestBody = "{\"TAG\":\"" + "GN_FILE_HOT_LIST" + "\"," +
                "\"IMEI\":\"" + imei + "\"," +
                "\"MODEL\":\"" + Model + "\"," +
                "\"SYSVS\":\"" + sysvs + "\"," +
                "\"ANDROID\":\"" + Build.VERSION.RELEASE + "\"," +
                "\"NETTYPE\":\"" + network + "\"," +
                "\"CHL\":\"" +
                "gn_file_api" +
                "\"," +
                "\"INDEX_START\":" +
                "\"" + index + "\"" +
                "," +
                "\"INDEX_SIZE\":" +
                "\"" + number + "\"" + "}";
        return requestBody;
    }


    private static String getImeiNumber() {
        // The context comes from the application singleton rather than from a caller, so the three
        // body builders need no context parameter.
        Context applicationContext =  AmigoFileManagerApp.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager)applicationContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null or empty device id is replaced by a fixed string, so the body always has an IMEI
        // value.
        if (TextUtils.isEmpty(imei)) {
            imei = "8699999";
        }
        return imei;
    }


    private static String getReportedRequestBody(String packageName, boolean isDownload) {
        String imei = getImeiNumber();
        String model = SystemProperties.get("ro.product.model");
        String sysvs = SystemProperties.get("ro.gn.gnromvernumber");
        String android = Build.VERSION.RELEASE;
        String network = NetUtil.getNetworkType();
        String chl = "gn_file_api";

        // DOWNLOAD_OR_INSTALL is 0 when isDownload is true and 1 otherwise; for example, a
        // finished install sends "DOWNLOAD_OR_INSTALL":1.
        String requestBody = "{\"TAG\":\"" + "GN_DOWNOK" + "\"," +
                "\"IMEI\":\"" + imei + "\"," +
                "\"MODEL\":\"" + model + "\"," +
                "\"SYSVS\":\"" + sysvs + "\"," +
                "\"ANDROID\":\"" + android + "\"," +
                "\"NETTYPE\":\"" + network + "\"," +
                "\"APPID\":" + packageName + "," +
                "\"CHL\":\"" + chl + "\"," +
                "\"DOWNLOAD_OR_INSTALL\":" + (isDownload?0:1) + "}";

        return requestBody;
    }

    public static HotListResponseEntity getSimilarRecommend(
            Context context, String packageName) {
        String body = getSimilarRecommendRequestBody(packageName);
        return request(context, body);
    }

    private static String getSimilarRecommendRequestBody(String packageName) {
        String imei = getImeiNumber();

        String network = NetUtil.getNetworkType();
        String sysvs = SystemProperties.get("ro.gn.gnromvernumber");
        String Model = SystemProperties.get("ro.product.model");
        // Unlike the hot list, the window here is fixed at start 0 and size 4, and both are
        // written as bare numbers.
        String requestBody = "{\"TAG\":\"" + "GN_FILE_RECOMMEND_LIST" + "\"," +
                "\"IMEI\":\"" + imei + "\"," +
                "\"MODEL\":\"" + Model + "\"," +
                "\"SYSVS\":\"" + sysvs + "\"," +
                "\"ANDROID\":\"" + Build.VERSION.RELEASE + "\"," +
                "\"NETTYPE\":\"" + network + "\"," +
                "\"CHL\":\"" +
                "gn_file_api" +
                "\"," +
                "\"PACKAGE\":" +
                "\"" + packageName + "\"" +
                "," +
                "\"INDEX_START\":" + 0 + "," +
                "\"INDEX_SIZE\":" + 4 + "}";
        return requestBody;
    }

    public static void reportDataToYiYongHui(Context mContext, String packageName, boolean isDownload) {
        // The report is sent fire-and-forget: nothing is returned, and failures are only logged by
        // MyErrorListener.
        String body = getReportedRequestBody(packageName, isDownload);
        Log.d(TAG, "reportDataToYiYongHui: " + body);
        requestOnly(mContext, body);
    }

    private static HotListResponseEntity request(Context context, String body) {
        String url = getBaseUrl();
        Class<HotListResponseEntity> clazz = HotListResponseEntity.class;
        // The future acts as the success listener and is also told about errors below, so get()
        // either returns the entity or throws ExecutionException.
        final RequestFuture<HotListResponseEntity> futureListener = RequestFuture.newFuture();
        BaseRequest<HotListResponseEntity> req = new BaseRequest<HotListResponseEntity>(
                Request.Method.POST, url, clazz, futureListener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error details are logged first, and then the future is completed
                        // with the error, which wakes the thread waiting in get().
                        new MyErrorListener().onErrorResponse(error);
                        futureListener.onErrorResponse(error);
                    }
                });
        setRetryPolicy(req);
        req.setBody(body);
        req.send(context);

        HotListResponseEntity response = null;

        try {
            // get() has no timeout, so it waits until Volley has finished every retry. On
            // interruption or an error the exception is printed and null is returned.
            response = futureListener.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "data is being retrieved.");
        return response;
    }

    private static void requestOnly(Context context, String body) {
        String url = getBaseUrl();
        BaseRequest<Object> req = new BaseRequest<Object>(
                Request.Method.POST, url, null, null, new MyErrorListener());
        setRetryPolicy(req);
        req.setBody(body);
        req.send(context);
    }

    private static void setRetryPolicy(Request request) {
        // With 10000 ms and the default backoff multiplier of 1, each retry doubles the timeout:
        // 10, 20, 40, 80, 160 and 320 seconds. That allows up to 630 seconds in all before
        // failure.
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String getBaseUrl() {
        return "http://api.appstore.example:81/api.php";
    }

    /**
     * Logs the status code, the UTF-8 decoded body and every header of a failed response. Errors
     * that carry no response, such as timeouts, log only that the response is null.
     */
    static class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse == null) {
                Log.d(TAG, "onErrorResponse , response is null");
                return;
            }
            String body;
            body = new String(networkResponse.data, Charset.forName("UTF-8"));
            Log.d(TAG, "onErrorResponse statusCode=" + networkResponse.statusCode);
            Map<String, String> headers = networkResponse.headers;
            Log.d(TAG, "onErrorResponse body=" + body);
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                Log.d(TAG, "onErrorResponse header key = " + entry.getKey() +
                        " ,value = " + entry.getValue());
            }
        }
    }

}
