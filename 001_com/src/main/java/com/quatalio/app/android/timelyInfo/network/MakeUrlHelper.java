/*
 * Builds request URLs by choosing a base domain, then appending the api path, a UTF-8 encoded
 * query of version, model and device id, and any extra pairs. The domain depends on two flags. The
 * https flag starts from a saved preference and can be switched at runtime with setUrlType. The
 * test flag is decided once per process by checking whether a folder exists on external storage,
 * and is then cached.
 */
package com.quatalio.app.android.timelyInfo.network;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.network.utils.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MakeUrlHelper {
    private static final String TAG = "MakeUrlHelper";
    /**
     * Within each environment the http and https constants hold the same value, so the https flag
     * only changes which constant is picked.
     */
    public static final String URL_DOMAIN_PRODUCTION_HTTP = "https://nav.vendor.example/lockimage/";
    public static final String URL_DOMAIN_PRODUCTION_HTTPS = "https://nav.vendor.example/lockimage/";
    public static final String URL_DOMAIN_TEST_HTTP = "http://t-nav.vendor-test.example/lockimage/";
    public static final String URL_DOMAIN_TEST_HTTPS = "http://t-nav.vendor-test.example/lockimage/";
    public static final String CLIENT_VERSION = "v";//客户端版本
    public static final String MODEL_TPYE = "m";
    public static final String IMEI = "u";
    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Read from preferences when the class first loads, so the AmigoFileManagerApp instance must
     * already exist by then.
     */
    private static boolean isDomainHttps = SharedPreferencesUtil.getLastDomainType(AmigoFileManagerApp.getInstance().getApplicationContext());

    private static final int ENVIRONMENT_TEST = 1;
    private static final int ENVIRONMENT_PRODUCTION = 0;
    private static final int ENVIRONMENT_UNKOWN = -1;
    private static final String TEST_ENVIRONMENT = "filemanager_test";
    /**
     * Stays -1 until isTestEnvironment first runs, then holds 0 or 1 for the rest of the process,
     * so creating or deleting the folder later has no effect.
     */
    private static int mEnvironmentStatus = ENVIRONMENT_UNKOWN;// 0:正式 1:测试

    public static String encodedUrl(List<NameValuePair> params) {
        return URLEncodedUtils.format(params, CHARSET_UTF_8);
    }

    /**
     * Joins the keys with '&', so ("a","b","c") gives "a&b&c". At least one key is required,
     * because the final deleteCharAt removes the trailing '&' and with no keys the buffer is
     * empty.
     */
    public static String generateSign(String... keys) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            buffer.append(keys[i]);
            buffer.append("&");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Produces "v=...&m=...&u=..." in that order, with each value percent-encoded by
     * URLEncodedUtils.format.
     */
    private static String getBaseParamsUrl(Context context) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair(CLIENT_VERSION, DeviceUtil.getVersionName()));
        String model = DeviceUtil.getModelTpye();
        list.add(new BasicNameValuePair(MODEL_TPYE, model));
        String imei = DeviceUtil.getDecodeImei();
        list.add(new BasicNameValuePair(IMEI, imei));
        return encodedUrl(list);
    }

    /**
     * Being in the test environment outranks the scheme choice; getTestDomainUrl applies the https
     * flag itself.
     */
    public static String getDomainUrl() {
        if (isTestEnvironment()) {
            Log.d(TAG, "getDomainUrl, Enter test environment");
        }
        if (isDomainHttps()) {
            return isTestEnvironment() ? getTestDomainUrl() : URL_DOMAIN_PRODUCTION_HTTPS;
        } else {
            return isTestEnvironment() ? getTestDomainUrl() : URL_DOMAIN_PRODUCTION_HTTP;
        }
    }

    public static String getTestDomainUrl() {
        if (isDomainHttps()) {
            return URL_DOMAIN_TEST_HTTPS;
        } else {
            return URL_DOMAIN_TEST_HTTP;
        }
    }

    /**
     * 切换 http 或者  https
     */
    public static void setUrlType(boolean domainType) {
        isDomainHttps = domainType;
        Log.d(TAG, "setUrlType = " + isDomainHttps);
    }

    /**
     * 获取domain地址， http or https
     */
    public static boolean isDomainHttps() {
        return isDomainHttps;
    }

    /**
     * When external storage is not mounted this returns false, so the process is treated as
     * production.
     */
    private static boolean isExistTestEnvironmentFolder() {
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            File file = new File(Environment.getExternalStorageDirectory(), TEST_ENVIRONMENT);
            return file.exists();
        }
        return false;
    }

    public static boolean isTestEnvironment() {
        if (mEnvironmentStatus == ENVIRONMENT_UNKOWN) {
            mEnvironmentStatus = isExistTestEnvironmentFolder() ? ENVIRONMENT_TEST : ENVIRONMENT_PRODUCTION;
        }
        return mEnvironmentStatus == ENVIRONMENT_TEST;
    }

    /**
     * Always uses the test domain, whatever the folder check says. As in makeUrl, no separator is
     * added between api and the base query, so any '?' must come from api.
     */
    public static String makeTestUrl(Context context, String api, List<NameValuePair> list) {
        String url = getTestDomainUrl() + api;
        url += getBaseParamsUrl(context);
        if (list != null && list.size() > 0) {
            url += ("&" + encodedUrl(list));
        }
        return url;
    }

    /**
     * The result is domain + api + base query, plus "&" and the extra pairs only when list is
     * non-null and non-empty; null or empty adds nothing.
     */
    public static String makeUrl(Context context, String api, List<NameValuePair> list) {
        String url = getDomainUrl() + api;
        url += getBaseParamsUrl(context);
        if (list != null && list.size() > 0) {
            url += ("&" + encodedUrl(list));
        }
        return url;
    }
}
