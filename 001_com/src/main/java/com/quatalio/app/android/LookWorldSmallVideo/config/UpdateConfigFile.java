/*
 * Runs as a background thread that refreshes downloaded configuration files from a server, at most
 * once a day while a local configuration file exists. run() first checks the network, then looks
 * for the local file in filesDir. If that file exists and the last saved check time is less than a
 * day old, it stops. Otherwise initEnv() picks the production or test endpoint, and a JSON body is
 * posted carrying the module name, a device id and the current config version. Each listed file is
 * downloaded and written, then the new version and the check time are saved through
 * SharedPreferencesUtil. run() must set isConfigFileExists before the request body is built,
 * because getConfigVersion() reads it.
 */
package com.quatalio.app.android.LookWorldSmallVideo.config;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 更新服务器端的配置文件.<br>
 *  更新策略：<br>
 *  本地配置文件存在时，在一定时间内（一天）不更新.<br>
 */
public class UpdateConfigFile extends Thread  {

    private final static String TAG = "FileManager_config_UpdateConfigFile";

    public static final String CONFIGURATION_NAME = "filemanager_configuration";

    /**
     * 配置文件的保存路径
     */
    public static final String SAVE_FILE_PATH = "/storage/emulated/0/amigo/filemanager/configs/";

    /** 获取配置文件版本号接口地址URL-正式 */
    private static final String CONFIG_URL = "http://config.example/nav/conf/getmoduleconfigv2.do";
    /** 获取配置文件版本号接口地址URL-测试 */
    private static final String CONFIG_URL_TEST = "http://config-test.example/nav/conf/getmoduleconfigv2.do";

    /** 一天的时间，单位毫秒 */
    private static final long timeInterval = 1000 * 60 * 60 * 24;

    /**
     * Starts as true, so the production URL is used unless initEnv() finds the test marker file.
     * initEnv() changes this only when external storage is mounted.
     */
    private Boolean PRO_ENV = true;

    /**
     * Directory that must hold CONFIGURATION_NAME for the once-a-day skip to apply. It is also the
     * second base that every downloaded file name must resolve inside.
     */
    private File filesDir;

    /** 配置文件是否存在 */
    private boolean isConfigFileExists;

    public UpdateConfigFile(File filesDirPath) {
        filesDir = filesDirPath;
    }

    /**
     * 获取配置文件版本号
     *
     * @return 若本地文件存在，则返回本地文件配置版本号；若不存在，则默认返回"0".
     */
    private String getConfigVersion() {
        // Reads the flag that run() caches, not the disk. When no local file exists, "0" is sent
        // whatever version the preferences still hold.
        if (!isConfigFileExists) {
            return "0";
        }
        String configVersion = SharedPreferencesUtil.getConfigVersion();
        Log.d(TAG, "configVersion: " + configVersion);
        return configVersion;
    }

    /**
     * 组建请求头
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private long getLastTime() {
        return SharedPreferencesUtil.getLastTime();
    }

    /**
     * 请求体
     */
    private byte[] getRequesBody() {
        // The body carries three fields: module "filemanager", the device id from getSdId(), which
        // is null when no IMEI is available, and the current config version.
        ConfigRequestVo requestVo = new ConfigRequestVo();
        requestVo.setMod("filemanager");
        String sdid = getSdId(AmigoFileManagerApp.getInstance().getApplicationContext());
        Log.d(TAG, "sdid: " + sdid);
        requestVo.setSdid(sdid);
        requestVo.setCver(getConfigVersion());//配置文件当前版本号. 若本地配置文件不存在，则为"0".

        try {
            String body = GsonUtil.toJson(requestVo);
            Log.d(TAG, "reques body: " + body);
            // Returns null if serialization yields null or throws. doPost then receives a null
            // body.
            if (null != body) {
                return body.getBytes("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 进行环境判断<br>
     * SD卡根目录下存在测试标志文件时为测试环境，否则为正式环境<br>
     */
    private void initEnv() {
        // When storage is not mounted, nothing changes and PRO_ENV keeps its previous value, which
        // is true on a fresh instance.
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i(TAG, "SDCard exist=" + exist);
        String sdDirPath = null;
        if (exist) {
            File sdDir = Environment.getExternalStorageDirectory();
            sdDirPath = sdDir.getAbsolutePath();
            Log.i(TAG, "sdDirPath=" + sdDirPath);

            boolean isPRO_ENV = true;
            // Only the presence of this file in the external storage root matters; its contents
            // are never read.
            File file = new File(sdDirPath + "/fm1234567890test");
            if (file.exists()) {
                isPRO_ENV = false;
            } else {
                isPRO_ENV = true;
            }
            setPRO_ENV(isPRO_ENV);

            Log.i(TAG, "FileManager Application.isPRO_ENV()=" + PRO_ENV);
        }
    }

    /**
     * 配置文件是否存在
     */
    private boolean isConfigFileExists() {
        LogUtil.d(TAG, "FilesDir: ", filesDir.getAbsolutePath());
        boolean isExists = new File(filesDir.getAbsolutePath() + File.separator + CONFIGURATION_NAME).exists();
        LogUtil.d(TAG, "isExists: ", String.valueOf(isExists));
        return isExists;
    }

    /**
     * 在一定时间内，判断可不更新<br>
     * 时间限制，在timeInterval毫秒之内不同时更新配置文件
     *
     * @param timeInterval 配置文件更新的时间间隔
     * @return <br>true: 时效内
     *          <br>false: 时效外
     */
    private boolean isEffectiveTime(long timeInterval) {
        // The difference is current minus last. For example, a check saved 23 hours ago gives
        // 82,800,000 ms, which is below 86,400,000, so the method returns true and no update runs.
        // A clock set earlier than lastTime gives a negative difference, which also counts as
        // within the interval.
        long lastTime = getLastTime();
        long currentTime = System.currentTimeMillis();
        LogUtil.d(TAG, "lastTime: ", String.valueOf(lastTime) ,", currentTime: ",
                String.valueOf(currentTime), ", interval: ", String.valueOf(currentTime - lastTime));
        if ((currentTime - lastTime) < timeInterval) {
            return true;
        }
        return false;
    }

    private void saveConfigFileInfo(String version) {
        SharedPreferencesUtil.saveConfigFileInfo(version);
    }

    /**
     * 判断文件名解析后是否位于指定目录之内
     */
    private static boolean isInsideFolder(File base, String name) {
        // Null or empty names are rejected before any path work.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and links before the prefix test. With base /a/configs,
            // the name "../x" becomes /a/x and fails. The separator is appended so that
            // /a/configs2/x does not match /a/configs. A name that resolves to the base itself
            // also fails, because it lacks the trailing separator.
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // If canonicalization fails, the name is treated as outside, so the caller skips that
            // item.
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    private void saveLastTime(long lastTime) {
        SharedPreferencesUtil.saveLastTime(lastTime);
    }

    private void setPRO_ENV(boolean PRO_ENV) {
        this.PRO_ENV = PRO_ENV;
    }

    /**
     * 获取 IMEI 并经 GNDecodeUtils 处理后返回.
     *
     * @param mContext 上下文
     */
    public String getSdId(Context mContext) {
        // The raw IMEI is passed through GNDecodeUtils.get(). A null or empty IMEI returns null
        // without calling it.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        Log.d(TAG, "imei: " + imei);
        if (!TextUtils.isEmpty(imei)) {
            return GNDecodeUtils.get(imei);
        } else {
            return null;
        }
    }

    @Override
    public void run() {
        try {
            // Without a network connection, the thread ends without touching stored state.
            if (CommonUtil.hasNetwork()) {
                /* 更新策略：
                  本地配置文件存在时，在一定时间内（一天）不更新
                */
                isConfigFileExists = isConfigFileExists();
                // The time window applies only when the local file exists. A missing file always
                // triggers a request.
                if (isConfigFileExists) {
                    if (isEffectiveTime(timeInterval)) {
                        /*
                        更新时效内不更新
                         */
                        Log.d(TAG, "isEffectiveTime.");
                        return;
                    }
                }

                /* 更新时效外，更新 */

                initEnv();//判断是否为测试环境, "fm1234567890test"文件存在时为测试环境, 否则为正式环境.

                Log.i(TAG, "开始获取服务器端文件配置信息...");

                // PRO_ENV was just set by initEnv(), so the endpoint reflects the marker file's
                // state at this moment.
                ResponseVo responseVo = HttpRequest.doPost(PRO_ENV ? CONFIG_URL : CONFIG_URL_TEST,
                        getHeaders(), getRequesBody());

                Log.i(TAG, "请求服务器配置文件更新协议，响应为：" + responseVo.toString());

                // Files are processed only on HTTP 200 with non-empty data. Any other status
                // leaves the saved time unchanged, so the next run retries.
                if (responseVo.statusCode == 200) {
                    if (!CommonUtil.isEmpty(responseVo.data)) {
                        //有更新
                        ConfigResponseVo configResponseVo = GsonUtil.fromJson(responseVo.data);

                        /* 开始更新配置文件 */
                        if (!configResponseVo.configs.isEmpty()) {
                            Log.i(TAG, "开始更新文件");
                            for (ConfigResponseVo.Configs Item : configResponseVo.configs) {
                                Log.d(TAG, "url: " + Item.downloadurl + ", filename: " + Item.filename);
                                // A file name must resolve inside both SAVE_FILE_PATH and
                                // filesDir. A name failing either check is skipped without a
                                // download.
                                if (!isInsideFolder(new File(SAVE_FILE_PATH), Item.filename)
                                        || !isInsideFolder(filesDir, Item.filename)) {
                                    Log.i(TAG, "文件名无效: " + Item.filename);
                                    continue;
                                }
                                // Returns the file contents, or null on failure. A null result
                                // skips only this item; the loop continues.
                                String contents = HttpRequest.downLoadFile(Item.downloadurl, Item.filename, SAVE_FILE_PATH);
                                if (null == contents) {
                                    Log.i(TAG, "文件下载失败");
                                    continue;
                                }
                                // A failed write is only logged. The remaining items and the
                                // version save still go ahead.
                                boolean isSuccess =  FileUtil.writeToSystemFile(Item.filename, contents);
                                if (!isSuccess) {
                                    Log.d(TAG, "writeToSystemFile: " + isSuccess);
                                }
                            }
                            //保存配置文件信息, 包含：配置文件版本;
                            saveConfigFileInfo(configResponseVo.cver);
                        } else {
                            Log.i (TAG, "已是最新版本，不需要更新文件");
                            Log.d(TAG, "configResponseVo.configs.size: " + configResponseVo.configs.size());
                        }

                        // Saved whenever data was non-empty, even with an empty config list. This
                        // starts the next one-day window.
                        saveLastTime(System.currentTimeMillis());
                    } else {
                        Log.i(TAG, "已是最新版本，不需要更新文件");
                        Log.d (TAG, "responseVo.data: " + responseVo.data);
                    }
                } else {
                    Log.i(TAG, "服务器端返回结果有异常，不更新. ");
                    Log.d(TAG, "responseVo.statusCode: " + responseVo.statusCode);
                }
            } else {
                Log.i(TAG, "Network is not Available.");
            }

        } catch (Exception e) {
            // Any exception, including a failed parse or a missing response, ends the thread here
            // without saving the time, so the next run tries again.
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
