/*
 * Builds request URLs from a domain, a path and query parameters. The domain depends on two
 * switches: a scheme flag read once from SharedPreferences when the class loads and changed by
 * setUrlType, and a test or production choice made once per process from a marker in the app's
 * files folder. serverUrl can then swap in the host from a system property. Every URL carries the
 * client version, model and decoded device id as UTF-8 form-encoded parameters, followed by any
 * caller parameters after an ampersand.
 */
package com.obtatec.filemanager.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.network.utils.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MakeUrlHelper {
    private static final String TAG = "MakeUrlHelper";
    private static final String CHARSET_UTF_8 = "UTF-8";

    public static final String URL_DOMAIN_PRODUCTION_HTTP = "https://nav.files.example/lockimage/";
    public static final String URL_DOMAIN_PRODUCTION_HTTPS = "https://nav.files.example/lockimage/";
    public static final String URL_DOMAIN_TEST_HTTP = "http://t-nav.files-test.example/lockimage/";
    public static final String URL_DOMAIN_TEST_HTTPS = "http://t-nav.files-test.example/lockimage/";

    public static final String MODEL_TPYE = "m";
    public static final String IMEI = "u";
    public static final String CLIENT_VERSION = "v";

    private static final String TEST_ENVIRONMENT = "filemanager_test";

    /**
     * Read when the class loads, so the application instance must already exist by then.
     */
    private static boolean isDomainHttps = SharedPreferencesUtil.getLastDomainType(AmigoFileManagerApp.getInstance().getApplicationContext());
    private static final int ENVIRONMENT_PRODUCTION = 0;
    private static final int ENVIRONMENT_TEST = 1;
    private static final int ENVIRONMENT_UNKOWN = -1;
    /**
     * Holds the cached result of the marker check; the unknown value means the check has not been
     * made yet, and once it is set it stays for the rest of the process.
     */
    private static int mEnvironmentStatus = ENVIRONMENT_UNKOWN;

    public static String encodedUrl(List<NameValuePair> params) {
        return URLEncodedUtils.format(params, CHARSET_UTF_8);
    }

    public static String generateSign(String... params) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            sb.append(params[i]);
            sb.append("&");
        }
        // Each argument is followed by an ampersand and the last one is removed, so ("a", "b")
        // gives "a&b"; with no arguments the buffer is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    private static String getBaseParamsUrl(Context context) {
        // ********* 公共参数 *****************
        /* 客户端版本号 */
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair(CLIENT_VERSION, DeviceUtil
                .getVersionName()));

        /* 机型 */
        String modelType = DeviceUtil.getModelTpye();
        requestParams.add(new BasicNameValuePair(MODEL_TPYE, modelType));

        /* imei */
        String imei = DeviceUtil.getDecodeImei();
        requestParams.add(new BasicNameValuePair(IMEI, imei));
        // Example: version 1.2, model X1 and id 123 give "v=1.2&m=X1&u=123"; values are
        // form-encoded, so a space becomes a plus sign.
        return encodedUrl(requestParams);
    }

    /**
     * The test domain is used only when the test folder exists in the app's private storage.
     */
    public static String getDomainUrl() {
        // The scheme flag is checked first, then the cached test or production choice, and the
        // chosen constant goes through serverUrl.
        if (isDomainHttps()) {
            if (!isTestEnvironment()) {
                return serverUrl(URL_DOMAIN_PRODUCTION_HTTPS);
            } else {
                Log.d(TAG, "getDomainUrl, Enter test environment");
                return serverUrl(URL_DOMAIN_TEST_HTTPS);
            }
        } else {
            if (!isTestEnvironment()) {
                return serverUrl(URL_DOMAIN_PRODUCTION_HTTP);
            } else {
                Log.d(TAG, "getDomainUrl, Enter test environment");
                return serverUrl(URL_DOMAIN_TEST_HTTP);
            }
        }
    }

    /**
     * The system property "filemanager.server" (such as "http://127.0.0.1:8080") takes the place
     * of the scheme and host of the server addresses; unset, the address stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("filemanager.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Only the leading scheme and host are replaced and the path after them stays, so the same
        // path is requested on the server named by the property.
        return url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Unlike getDomainUrl, this ignores the marker check and the system property and always
     * returns a test domain.
     */
    public static String getTestDomainUrl() {
        if (isDomainHttps()) {
            return URL_DOMAIN_TEST_HTTPS;
        } else {
            return URL_DOMAIN_TEST_HTTP;
        }
    }

    public static boolean isDomainHttps() {
        return isDomainHttps;
    }

    /**
     * Looks in the app's private files folder. A file with the folder's name also counts,
     * because only existence is checked.
     */
    private static boolean isExistTestEnvironmentFolder() {
        String environmentFolderName = TEST_ENVIRONMENT;
        boolean existTestEnvironment = false;
        File rootFile = AmigoFileManagerApp.getInstance().getFilesDir();
        File environmentFile = new File(rootFile, environmentFolderName);
        existTestEnvironment = environmentFile.exists();
        return existTestEnvironment;
    }

    public static boolean isTestEnvironment() {
        // The file system is checked at most once per process, so creating or deleting the marker
        // later changes nothing until the process restarts.
        if (mEnvironmentStatus == ENVIRONMENT_UNKOWN) {
            mEnvironmentStatus = isExistTestEnvironmentFolder() ? ENVIRONMENT_TEST: ENVIRONMENT_PRODUCTION;
        }
        return mEnvironmentStatus == ENVIRONMENT_TEST;
    }

    public static String makeTestUrl(Context context, String path, List<NameValuePair> params) {
        // The base parameters are appended right after the path, so the path must end with the
        // query separator; caller parameters follow after an ampersand, and a null or empty list
        // adds nothing.
        String requestUrl = getTestDomainUrl() + path;
        requestUrl += getBaseParamsUrl(context);
        if (params != null && params.size() > 0) {
            requestUrl += "&" + encodedUrl(params);
        }
        return requestUrl;
    }

    public static String makeUrl(Context context, String path,
                                 List<NameValuePair> params) {
        // Same assembly as makeTestUrl, but the domain comes from getDomainUrl, so the marker
        // check and the system property apply.
        String requestUrl = getDomainUrl() + path;
        requestUrl += getBaseParamsUrl(context);
        if (params != null && params.size() > 0) {
            requestUrl += "&" + encodedUrl(params);
        }
        return requestUrl;
    }

    /**
     * 设置请求域名的类型。
     *
     * @param isHttps true:https，false:http
     */
    public static void setUrlType(boolean isHttps) {
        // Changes only the in-memory flag and writes no preference, so the next process starts
        // again from the stored value.
        isDomainHttps = isHttps;
        Log.d(TAG, "setUrlType = " + isDomainHttps);
    }
}
