/*
 * Builds request URLs for the lockimage server. Each URL is the domain, then the request path,
 * then URL-encoded base parameters, then any extra parameters joined with "&". The domain depends
 * on two pieces of static state. isDomainHttps is loaded from SharedPreferences when the class
 * loads and is changed by setUrlType. The test or production environment is decided once from a
 * marker folder on external storage and then cached. generateSign joins strings with "&".
 */
package com.vivo.wingman.lwsv.network;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.network.utils.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MakeUrlHelper {

    private static final String TAG = MakeUrlHelper.class.getSimpleName();
	
	private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Read when the class is first used, so the app instance must already exist by then.
     */
    private static boolean isDomainHttps = SharedPreferencesUtil.getLastDomainType(AmigoFileManagerApp.getInstance().getApplicationContext());
    private static final String TEST_ENVIRONMENT = "filemanager_test";
    private static final int ENVIRONMENT_UNKOWN = -1;
    private static final int ENVIRONMENT_PRODUCTION = 0;
    private static final int ENVIRONMENT_TEST = 1;
    /**
     * UNKOWN means not checked yet; isTestEnvironment replaces it with the result of its first
     * check.
     */
    private static int mEnvironmentStatus = ENVIRONMENT_UNKOWN;
	
	public static final String CLIENT_VERSION = "v";
    public static final String MODEL_TPYE = "m";
    public static final String IMEI = "u";


	public static final String URL_DOMAIN_PRODUCTION_HTTPS = "https://nav.example/lockimage/";
	public static final String URL_DOMAIN_PRODUCTION_HTTP = "https://nav.example/lockimage/";

    public static final String URL_DOMAIN_TEST_HTTPS = "http://t-nav.example/lockimage/";
    public static final String URL_DOMAIN_TEST_HTTP = "http://t-nav.example/lockimage/";

	/**
     * set the http or https type for net request.
     */
	public static void setUrlType(boolean isHttps) {
        isDomainHttps = isHttps;
        Log.d(TAG, "setUrlType = " + isDomainHttps);
    }

    public static boolean isDomainHttps() {
        return isDomainHttps;
    }

    public static String makeUrl(Context cxt, String requestHead, List<NameValuePair> paramsList) {
        // Nothing is added between requestHead and the base parameters. A head of "cfg?" gives
        // "<domain>cfg?v=...&m=...&u=...", so the head must end with its own query separator.
        String urlStr = getDomainUrl() + requestHead;
        urlStr += getBaseParamsUrl(cxt);
        if (paramsList != null && paramsList.size() > 0) {
            urlStr += "&" + encodedUrl(paramsList);
        }
        return urlStr;
    }

	public static String makeTestUrl(Context cxt, String requestHead, List<NameValuePair> paramsList) {
        // Same layout as makeUrl, but always on the test domain, with no check of the marker
        // folder.
        String urlStr = getTestDomainUrl() + requestHead;
        urlStr += getBaseParamsUrl(cxt);
        if (paramsList != null && paramsList.size() > 0) {
            urlStr += "&" + encodedUrl(paramsList);
        }
        return urlStr;
    }

    
    // ---------------------辅助函数-----------------------
    public static String encodedUrl(List<NameValuePair> paramsList) {
        // 对传递过来的参数进行URL编码,使用"UTF-8"编码
        String encodedParams = URLEncodedUtils.format(paramsList, CHARSET_UTF_8);
        return encodedParams;
    }
    
    /**
     * Parameters are added in the order version, model, device id, and are encoded together into
     * one "k=v&k=v" string.
     */
    private static String getBaseParamsUrl(Context mContext) {
        String baseParams = null;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair(CLIENT_VERSION, DeviceUtil.getVersionName()));
        String modelTpye = DeviceUtil.getModelTpye();
        paramsList.add(new BasicNameValuePair(MODEL_TPYE, modelTpye));
        paramsList.add(new BasicNameValuePair(IMEI, DeviceUtil.getDecodeImei()));
        baseParams = encodedUrl(paramsList);
        return baseParams;
    }


    public static String getDomainUrl() {
        // With the constants as set, the HTTPS and HTTP values are the same string, so only the
        // test-environment check changes the domain.
        String domainUrl = isDomainHttps() ? URL_DOMAIN_PRODUCTION_HTTPS : URL_DOMAIN_PRODUCTION_HTTP;
        boolean isTestEnvironment = isTestEnvironment();
        if (isTestEnvironment) {
            domainUrl = isDomainHttps() ? URL_DOMAIN_TEST_HTTPS : URL_DOMAIN_TEST_HTTP;
            Log.d(TAG, "getDomainUrl, Enter test environment");
        }
        return domainUrl;
    }
	
	public static String getTestDomainUrl() {
        String domainUrl = isDomainHttps() ? URL_DOMAIN_TEST_HTTPS : URL_DOMAIN_TEST_HTTP;
        return domainUrl;
    }

    public static boolean isTestEnvironment() {
        // The folder is checked only on the first call, so adding or removing it later has no
        // effect until the process restarts.
        if (mEnvironmentStatus == ENVIRONMENT_UNKOWN) {
            mEnvironmentStatus = isExistTestEnvironmentFolder() ? ENVIRONMENT_TEST : ENVIRONMENT_PRODUCTION;
        }
        return mEnvironmentStatus == ENVIRONMENT_TEST;
    }

    private static boolean isExistTestEnvironmentFolder() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory(), TEST_ENVIRONMENT);
            return file.exists();
        }
        return false;
    }

    /**
     * Each argument is followed by "&" and the last one is dropped, so ("a", "b") gives "a&b".
     * With no arguments deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    public static String generateSign(String... args) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i] + "&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    
    
}
