/*
 * Checks, downloads and saves configuration files on a background thread, and does at most one
 * server round per day. run() gives up when there is no network, and skips the request while the
 * marker file exists in filesDir and less than one interval has passed since the last saved check
 * time. Otherwise initEnv() picks the production or test endpoint, and a JSON body is posted. Each
 * config entry the server lists is then downloaded and written locally. The version is saved only
 * when files were listed, and the check time is saved whenever the server returned a non-empty
 * body.
 */
package com.obtatec.filemanager.config;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.network.MakeUrlHelper;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查是否需要更新配置文件，如果需要则和服务器连接下载文件，否则不执行任何操作
 * 1.检查网络是否正常，如果不正常，则停止更新配置文件
 * 2.如果filemanager_configuration文件存在并且当前时间没有超过配置文件更新时间间隔则不执行更新配置文
 * 件操作。如果filemanager_configuration文件不存在或者当前时间超过了更新间隔，则继续更新配置文件操作
 * 3.连接服务器，根据服务器返回的结果下载对应配置文件。 
 */
public class UpdateConfigFile extends Thread {
	
    private static final String TAG = "FileManager_config_UpdateConfigFile";
    private static final String CONFIG_URL = "http://id.config.example/nav/conf/getmoduleconfigv2.do";
    private static final String CONFIG_URL_TEST = "http://t-id.config.example/nav/conf/getmoduleconfigv2.do";    
    /**
     * Downloads land here, and every server-supplied filename must also resolve inside this
     * directory before it is fetched.
     */
    public static final String SAVE_FILE_PATH = "/storage/emulated/0/amigo/filemanager/configs/";    
    public static final String CONFIGURATION_NAME = "filemanager_configuration";
    /**
     * Holds the marker file checked by isConfigFileExists(), and is the second directory a server
     * filename must stay inside.
     */
    private File filesDir;
    private boolean isConfigFileExists;
    /**
     * Selects the production URL when true. The boxed Boolean starts as true and only initEnv()
     * changes it.
     */
    private Boolean PRO_ENV = true;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    private static final long timeInterval = 24 * 60 * 60 * 1000;// 更新间隔

    public UpdateConfigFile(File filesDir) {
        this.filesDir = filesDir;
    }

    @Override
    public void run() {
        try {
            // With no network nothing is saved, so the next run repeats the full check.
            boolean isNetworkConnect = CommonUtil.hasNetwork();
            if (isNetworkConnect) {
                isConfigFileExists = isConfigFileExists();
                // Both conditions are needed to skip the request: a missing marker file forces a
                // request even if the last check was recent.
                if (isConfigFileExists && isEffectiveTime(timeInterval)) {
                    Log.d(TAG, "isEffectiveTime.");
                    return;
                }
                // Must run before the URL is built, because it sets PRO_ENV.
                initEnv();
                Log.i(TAG, "开始获取服务器端文件配置信息...");
                String url = MakeUrlHelper.serverUrl(PRO_ENV ? CONFIG_URL : CONFIG_URL_TEST);
                ResponseVo responseVo = HttpRequest.doPost(url, getHeaders(), getRequesBody());
                Log.i(TAG, "请求服务器配置文件更新协议，响应为："+responseVo.toString());
                // A non-200 status saves no time stamp, so the next run asks again at once instead
                // of waiting a day.
                if (responseVo.statusCode == HttpURLConnection.HTTP_OK) {
                    if (!CommonUtil.isEmpty(responseVo.data)) {
                        ConfigResponseVo configResponseVo = GsonUtil.fromJson(responseVo.data);
                        if (!configResponseVo.configs.isEmpty()) {
                            Log.i(TAG, "开始更新文件");
                            for(ConfigResponseVo.Configs configs : configResponseVo.configs) {
                                Log.d(TAG, "url: "+configs.downloadurl+", filename: " + configs.filename);
                                // An entry is accepted only if its name stays inside both
                                // directories. For example, "a.conf" passes, while "../a.conf" or
                                // an empty name is skipped and the loop moves on to the next
                                // entry.
                                if (!isInsideDir(new File(SAVE_FILE_PATH), configs.filename)
                                        || !isInsideDir(filesDir, configs.filename)) {
                                    Log.i(TAG, "文件名无效: " + configs.filename);
                                    continue;
                                }
                                String configFileContent = HttpRequest.downLoadFile(configs.downloadurl, configs.filename, SAVE_FILE_PATH);
                                // A null result means this download failed. Only this entry is
                                // skipped.
                                if (configFileContent == null) {
                                    Log.i(TAG, "文件下载失败");
                                    continue;
                                }
                                // A failed write is only logged, and the version below is still
                                // saved.
                                boolean writeResult = FileUtil.writeToSystemFile(configs.filename, configFileContent);
                                if (writeResult == false) {
                                    Log.d(TAG, "writeToSystemFile: "+writeResult);
                                }
                            }
                            // Saved once after the loop, even if some entries were skipped or
                            // failed.
                            saveConfigFileInfo(configResponseVo.cver);
                        } else {
                            Log.i(TAG, "已是最新版本，不需要更新文件");
                            Log.d(TAG, "configResponseVo.configs.size: "+configResponseVo.configs.size());                            
                        }
                        // Starts a new one-day window whenever a non-empty body was parsed,
                        // whether or not any files were listed.
                        saveLastTime(System.currentTimeMillis());
                    } else {
                        Log.i(TAG, "已是最新版本，不需要更新文件");
                        Log.d(TAG, "responseVo.data: "+responseVo.data);                        
                    }
                } else {
                    Log.i(TAG, "服务器端返回结果有异常，不更新. ");
                    Log.d(TAG, "responseVo.statusCode: "+responseVo.statusCode);                                            
                }
            } else {
                Log.i(TAG, "Network is not Available.");
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, ends the run and saves nothing past the
            // failing step.
            Log.e(TAG, e.getMessage(), e);
        }
    }
    /**
     * A marker file on mounted external storage selects the test endpoint, and its absence selects
     * production. If storage is not mounted, PRO_ENV keeps its previous value.
     */
    private void initEnv() {
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        Log.i(TAG, "SDCard exist=" + sdcardExist);
        if (sdcardExist) {
            String sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i(TAG, "sdDirPath=" + sdDirPath);
            File envFile = new File(sdDirPath + "/fm1234567890test");
            if (envFile.exists()) {
                setPRO_ENV(false);
            }else {
                setPRO_ENV(true);
            }
            Log.i(TAG, "FileManager Application.isPRO_ENV()=" + PRO_ENV);
        }

    }
    private void setPRO_ENV(boolean pro_env) {
        this.PRO_ENV = pro_env;
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. Appending the separator stops
     * a sibling such as "configs2" matching "configs", and rejects a name that resolves to the
     * base itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, name).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Encodes mod, sdid and cver as UTF-8 JSON for doPost. Returns null when serialization yields
     * null or throws.
     */
    private byte [] getRequesBody() {
        byte[] retVal = null;
        ConfigRequestVo configRequestVo = new ConfigRequestVo();
        configRequestVo.setMod("filemanager");
        Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
        String sdid = getSdId(context);
        Log.d(TAG, "sdid: "+sdid);        
        configRequestVo.setSdid(sdid);
        configRequestVo.setCver(getConfigVersion());
        try {
            String jsonStr = GsonUtil.toJson(configRequestVo);
            Log.d(TAG, "reques body: "+jsonStr);
            if (jsonStr != null) {
				retVal = jsonStr.getBytes("UTF-8");
			}
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return retVal;
    }
    /**
     * Returns null when the device id is empty. Otherwise it returns GNDecodeUtils.get applied to
     * that id.
     */
    public String getSdId(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId(); // 获得IMEI
        Log.d(TAG, "imei: "+imei);
        String sdId = null;
        if (!TextUtils.isEmpty(imei)) {
            sdId = GNDecodeUtils.get(imei);
        }
        return sdId;
    }
    private Map<String, String> getHeaders() {
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Content-Type", "application/json");
    	return headers;
    }
    
    private void saveConfigFileInfo(String cver) {
        SharedPreferencesUtil.saveConfigFileInfo(cver);
    }
    
    /**
     * The request always reports version "0".
     */
    private String getConfigVersion() {
    	return "0";
    }
    
    /**
     * Only checks that the file exists; its content is not read.
     */
    private boolean isConfigFileExists() {
        LogUtil.d(TAG, "FilesDir: ", filesDir.getAbsolutePath());        
        boolean isExists = false;
        File file = new File(filesDir.getAbsolutePath() + File.separator + CONFIGURATION_NAME);
        if (file.exists()) {
        	isExists = true;
        }
        LogUtil.d(TAG, "isExists: ", String.valueOf(isExists));
        return isExists;
    }
    private void saveLastTime(long currentTime) {
        SharedPreferencesUtil.saveLastTime(currentTime);
    }
    private long getLastTime() {
        return SharedPreferencesUtil.getLastTime();
    }
    /**
     * True while less than the interval has passed. For example, with last = 1,000,000 and now =
     * 50,000,000 the difference is 49,000,000, which is below 86,400,000, so the result is true. A
     * saved time later than now gives a negative difference and is also true.
     */
    private boolean isEffectiveTime(long timeInterval) {
        boolean isEffective = false;
        long lastTime = getLastTime();
        long currentTime = System.currentTimeMillis();
        long subTime = currentTime - lastTime;
        LogUtil.d(TAG, "lastTime: ", String.valueOf(lastTime), ", currentTime: ", String.valueOf(currentTime), 
                ", interval: ", String.valueOf(subTime));
        if (subTime < timeInterval) {
            isEffective = true;
        }
        return isEffective;
    }
}
