/*
 * Runs on its own thread to fetch updated configuration files from a remote service, at most once
 * per 24 hours. run checks the network and returns early when the marker file exists in filesDir
 * and the last check was recent. Otherwise it picks the production or test endpoint and posts a
 * JSON body with the module name, a device-derived id and the stored config version. Each listed
 * file whose name stays inside SAVE_FILE_PATH is downloaded there and passed to
 * FileUtil.writeToSystemFile, and then the new version and check time are saved. run sets the
 * isConfigFileExists field and PRO_ENV, and later calls read them, so run's step order matters.
 */
package com.huawei.wingman.lwsv.config;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件更新.
 */
public class UpdateConfigFile extends Thread {

    private static final String TAG = "FileManager_config_UpdateConfigFile";

    /**
     * Production endpoint, used when PRO_ENV is true, which it is unless initEnv finds the test
     * marker file.
     */
    private static final String CONFIG_URL = "http://id.config.example/nav/conf/getmoduleconfigv2.do";
    //测试链接
    private static final String CONFIG_URL_TEST = "http://t-id.config.example/nav/conf/getmoduleconfigv2.do";

    /**
     * Searched only for the CONFIGURATION_NAME marker; downloads go to SAVE_FILE_PATH instead.
     */
    private File filesDir;

    /**
     * Cached by run before the request body is built; getConfigVersion reads this field rather
     * than checking the disk again.
     */
    private boolean isConfigFileExists;
    //两次更新检测的间隔不能小于24小时
    private static final long timeInterval = 24 * 60 * 60 * 1000;

    /**
     * Absolute target directory for downloaded configs, and the root that isInsideDir checks each
     * name against.
     */
    public static final String SAVE_FILE_PATH = "/storage/emulated/0/amigo/filemanager/configs/";

    public static final String CONFIGURATION_NAME = "filemanager_configuration";

    public UpdateConfigFile (File file) {
        filesDir = file;
    }

    @Override public void run() {
        try {
            /* 判断网络是否可用*/
            if (CommonUtil.hasNetwork()) {
                /* 判断文件是否存在*/
                isConfigFileExists = isConfigFileExists();
                /* 判断上次连接时间是否超过了一天*/
                if (isConfigFileExists && isEffectiveTime(timeInterval)) {
                    //时间间隔不超过24小时
                    Log.d(TAG, "isEffectiveTime.");
                    // A fetch is skipped only when both conditions hold, so a missing marker file
                    // forces a request even inside the 24-hour window.
                    return;
                }

                // Must come before the request, because it sets PRO_ENV, which chooses the
                // endpoint.
                initEnv();

                Log.i(TAG, "开始获取服务器端文件配置信息...");

                /* 连接服务器端，获取配置信息*/
                ResponseVo responseVo = HttpRequest.doPost(PRO_ENV ? CONFIG_URL : CONFIG_URL_TEST, getHeaders(), getRequesBody());
                Log.i(TAG, "请求服务器配置文件更新协议，响应为：" + responseVo.toString());
                // Any non-200 status leaves the saved check time unchanged, so the next run asks
                // again.
                if (responseVo.statusCode == 200) {
                    if (!CommonUtil.isEmpty(responseVo.data)) {     // 顺利解析
                        ConfigResponseVo configResponseVo = GsonUtil.fromJson(responseVo.data);

                        // An empty config list means the server considers the sent version
                        // current.
                        if (!configResponseVo.configs.isEmpty()) {
                            Log.i(TAG, "开始更新文件");
                            for (ConfigResponseVo.Configs configs : configResponseVo.configs) {
                                String configPath = SAVE_FILE_PATH;
                                Log.d(TAG, "url: " + configs.downloadurl + ", filename: " + configs.filename);
                                // Names that are empty or resolve outside SAVE_FILE_PATH, such as
                                // one starting with ../, are skipped without any download.
                                if (!isInsideDir(configPath, configs.filename)) {
                                    Log.i(TAG, "文件名无效: " + configs.filename);
                                    continue;
                                }
                                /* 下载文件*/
                                String downloadFile = HttpRequest.downLoadFile(configs.downloadurl, configs.filename, configPath);
                                // A null result marks a failed download, and the loop moves on to
                                // the next entry.
                                if (null == downloadFile) {
                                    //文件下载失败
                                    Log.i(TAG, "文件下载失败");
                                } else {
                                    /* 将文件写入系统*/
                                    boolean writeSuccess = FileUtil.writeToSystemFile(configs.filename, downloadFile);
                                    if (!writeSuccess) {
                                        Log.d(TAG, "writeToSystemFile: " + writeSuccess);
                                    }
                                }
                            }
                            // The server's version is stored once, after all entries are
                            // processed, and the next request sends it as cver.
                            saveConfigFileInfo(configResponseVo.cver);
                        } else {
                            //已是最新版本，不需要更新
                            Log.i(TAG, "已是最新版本，不需要更新文件");
                            Log.d(TAG, "configResponseVo.configs.size: " + configResponseVo.configs.size());
                        }
                        // Reached for both an updated and an up-to-date parsed response, this
                        // starts the new 24-hour window that isEffectiveTime measures.
                        saveLastTime(System.currentTimeMillis());
                    } else {
                        //已是最新版本，不需要更新
                        Log.i(TAG, "已是最新版本，不需要更新文件");
                        // An empty body counts as up to date, but no check time is saved here, so
                        // the next run requests again.
                        Log.d(TAG, "responseVo.data: " + responseVo.data);
                    }
                } else {
                    //服务器端返回结果有异常，不更新
                    Log.i(TAG, "服务器端返回结果有异常，不更新. ");
                    Log.d(TAG, "responseVo.statusCode: " + responseVo.statusCode);
                }
            } else {
                Log.i(TAG, "Network is not Available.");
            }
        } catch (Exception e) {
            // Any exception, such as a parse failure or a telephony permission error, ends the
            // thread with only a log entry.
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * 判断文件名是否位于给定目录之内
     *
     * @param dirPath 目录
     * @param name    文件名
     * @return 是否位于目录之内
     */
    private static boolean isInsideDir(String dirPath, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // Canonical paths resolve . and .. segments and symbolic links before the comparison.
            // With dir /a/configs, the name ../x becomes /a/x and is rejected, while a.xml becomes
            // /a/configs/a.xml and is accepted.
            File dir = new File(dirPath).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            // The appended separator rejects a sibling such as /a/configs2, and also the name ".",
            // which resolves to the directory itself.
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 判断文件是否存在
     *
     * @return 是否存在
     */
    private boolean isConfigFileExists() {
        boolean isExists = false;
        LogUtil.d(TAG, "FilesDir: ", filesDir.getAbsolutePath());
        // The marker is looked up directly inside filesDir under CONFIGURATION_NAME.
        File configFile = new File(filesDir.getAbsolutePath() + File.separator + CONFIGURATION_NAME);
        isExists = configFile.exists();
        LogUtil.d(TAG, "isExists: ", String.valueOf(isExists));
        return isExists;
    }

    /**
     * 获取请求上传的body体
     *
     * @return 响应的请求体
     */
    private byte[] getRequesBody() {
        /* 配置请求体内容*/
        ConfigRequestVo configRequestVo = new ConfigRequestVo();
        configRequestVo.setMod("filemanager");
        // Null when the device id is empty; the value is set on the request as it is.
        String sdid = getSdId(AmigoFileManagerApp.getInstance().getApplicationContext());
        Log.d(TAG, "sdid: " + sdid);
        configRequestVo.setSdid(sdid);
        // Sends "0" when the marker file is missing, otherwise the version saved after the last
        // update.
        configRequestVo.setCver(getConfigVersion());

        try {
            /* 获取请求体格式化过程*/
            String bodyStr = GsonUtil.toJson(configRequestVo);
            Log.d(TAG, "reques body: " + bodyStr);
            // A null body is still handed to HttpRequest.doPost by run.
            if (null == bodyStr) {
                return null;
            }
            return bodyStr.getBytes("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取要求头的数组
     *
     * @return 请求要求头数组
     */
    private Map<String, String> getHeaders() {
        // Only the JSON content type is set, matching the JSON text produced by getRequesBody.
        HashMap<String, String> headers = new HashMap<String, String>();
        //指定请求头格式
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Reads the telephony device id and passes it through GNDecodeUtils.get, returning null when
     * the id is null or empty. TelephonyManager.getDeviceId throws SecurityException without the
     * phone-state permission, and run's catch absorbs that.
     */
    public String getSdId(Context context) {
        String imei;
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = phoneMgr.getDeviceId();
        Log.d(TAG, "imei: " + imei);
        if (!TextUtils.isEmpty(imei)) {
            return GNDecodeUtils.get(imei);
        }
        return null;
    }

    /**
     * 判断距上次检测是否仍在给定间隔内
     *
     * @param scope 再次检测的间隔
     * @return 是否仍在间隔内
     */
    private boolean isEffectiveTime(long scope) {

        long lastTime = getLastTime();
        long currentTime = System.currentTimeMillis();

        LogUtil.d(TAG, "lastTime: ", String.valueOf(lastTime), ", currentTime: ", String.valueOf
            (currentTime), ", interval: ", String.valueOf(currentTime - lastTime));

        // True means the check is still inside the window. With the 86,400,000 ms interval, a last
        // check one hour ago gives a difference of 3,600,000, so run returns early.
        if ((currentTime - lastTime) < scope) {
            return true;
        }

        return false;
    }

    private long getLastTime() {

        long lastTime = SharedPreferencesUtil.getLastTime();

        return lastTime;
    }

    private void saveLastTime(long time) {

        SharedPreferencesUtil.saveLastTime(time);

    }

    private String getConfigVersion() {

        // Relies on run having set the field first; on a fresh instance the field is false, so
        // this returns "0".
        if (!isConfigFileExists) {
            return String.valueOf("0");
        }

        String configVersion = SharedPreferencesUtil.getConfigVersion();

        Log.d(TAG, "configVersion: " + configVersion);

        return configVersion;
    }

    private void saveConfigFileInfo(String cver) {
        SharedPreferencesUtil.saveConfigFileInfo(cver);
    }

    /**
     * Starts as true and changes only when initEnv finds external storage mounted.
     */
    private Boolean PRO_ENV = true;

    private void initEnv() {
        boolean isCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i(TAG, "SDCard exist=" + isCardExist);
        if (isCardExist) {
            String sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i(TAG, "sdDirPath=" + sdDirPath);
            // If this marker file is present on external storage, the test endpoint is used; if it
            // is absent, production is used.
            File testFile = new File(sdDirPath + "/fm1234567890test");
            if (testFile.exists()) {
                setPRO_ENV(false);
            } else {
                setPRO_ENV(true);
            }
            Log.i(TAG, "FileManager Application.isPRO_ENV()=" + PRO_ENV);

        }
    }

    private void setPRO_ENV(boolean PRO_ENV) {
        this.PRO_ENV = PRO_ENV;
    }

}
