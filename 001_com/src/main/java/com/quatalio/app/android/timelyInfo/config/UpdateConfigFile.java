/*
 * Runs once per thread start to refresh module configuration files from a remote server. It checks
 * network availability, then skips the request when a saved configuration file exists and the last
 * recorded update is under 24 hours old. Otherwise it picks the production or test endpoint, posts
 * a JSON request, and downloads each file listed in the reply into SAVE_FILE_PATH. Each download
 * is handed to FileUtil for writing, and the returned version and current time are stored through
 * SharedPreferencesUtil. The stored time is what later runs use to decide whether to skip.
 */
package com.quatalio.app.android.timelyInfo.config;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件更新类.
 * 
 */
public class UpdateConfigFile extends Thread {

    private static final String TAG = "FileManager_config_UpdateConfigFile";
    public static final String CONFIGURATION_NAME = "filemanager_configuration";
    /**
     * Set at the start of run() and read only within that run.
     */
    private boolean isConfigFileExists;
    private static final String CONFIG_URL = "http://id.vendor.example/nav/conf/getmoduleconfigv2.do";// 正式环境.
    private static final String CONFIG_URL_TEST = "http://t-id.vendor.example/nav/conf/getmoduleconfigv2.do";// 测试环境.
    /**
     * Minimum gap between server requests in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, one
     * day.
     */
    private static final long timeInterval = 86400000L;
    /**
     * 区分是测试环境还是正式环境，默认情况下是正式环境. 如果是true表示正式环境，false表示测试环境.
     */
    private Boolean PRO_ENV = true;
    /**
     * Directory checked by isConfigFileExists(); it is given to the constructor and is separate
     * from SAVE_FILE_PATH, where downloads go.
     */
    private File filesDir;
    /**
     * 文件保存的路径.
     */
    public static final String SAVE_FILE_PATH = "/storage/emulated/0/amigo/filemanager/configs/";

    /**
     * 带参数的构造函数.
     * 
     * @param file
     *            保存文件路径的
     */
    public UpdateConfigFile(File file) {
        filesDir = file;
    }

    @Override
    public void run() {
        // Any exception from the network, JSON or file steps is caught below and logged, and the
        // thread then ends without saving a new time.
        try {
            // 当网络可用的时候
            if (CommonUtil.hasNetwork()) {

                isConfigFileExists = isConfigFileExists();
                // 每隔一天更新一次
                if (isConfigFileExists && isEffectiveTime(timeInterval)) {

                    Log.d(TAG, "isEffectiveTime.");
                    return;
                }
                // 初始化测试/正式环境
                initEnv();

                Log.i(TAG, "开始获取服务器端文件配置信息...");

                // 请求服务器端更新信息
                ResponseVo responseVo = null;
                if (PRO_ENV) {
                    responseVo = HttpRequest.doPost(CONFIG_URL, getHeaders(), getRequesBody());
                } else {
                    responseVo = HttpRequest.doPost(CONFIG_URL_TEST, getHeaders(), getRequesBody());
                }
                Log.i(TAG, "请求服务器配置文件更新协议，响应为：" + responseVo.toString());
                // 结果集是200时,而且存在返回的信息才去下载文件.
                if (200 == responseVo.statusCode) {
                    if (!CommonUtil.isEmpty(responseVo.data)) {
                        ConfigResponseVo configResponseVo = GsonUtil.fromJson(responseVo.data);
                        // 是否需要更新
                        if (!configResponseVo.configs.isEmpty()) {
                            Log.i(TAG, "开始更新文件");
                            // 循环遍历服务器端返回来的信息，去一个一个的下载并且替换
                            for (ConfigResponseVo.Configs configs : configResponseVo.configs) {

                                Log.d(TAG, "url: " + configs.downloadurl + ", filename: " + configs.filename);
                                // Names that fail this check are skipped before any download, so a
                                // name cannot point outside SAVE_FILE_PATH.
                                if (!isPlainFileName(configs.filename)) {
                                    Log.i(TAG, "文件名无效: " + configs.filename);
                                    continue;
                                }
                                // 下载文件.
                                String result = HttpRequest.downLoadFile(configs.downloadurl, configs.filename,
                                        SAVE_FILE_PATH);
                                // A failed download skips only this entry; the loop goes on and
                                // the version below is still saved.
                                if (result == null) {
                                    Log.i(TAG, "文件下载失败");
                                    continue;
                                }
                                // 把文件到系统目录.
                                boolean writeToSystemFile = FileUtil.writeToSystemFile(configs.filename, result);
                                if (!writeToSystemFile) {
                                    Log.d(TAG, "writeToSystemFile: " + writeToSystemFile);
                                }
                            }
                            // 文件下载完成之后保存一些信息
                            saveConfigFileInfo(configResponseVo.cver);
                        } else {
                            Log.i(TAG, "已是最新版本，不需要更新文件");
                            Log.d(TAG, "configResponseVo.configs.size: " + configResponseVo.configs.size());
                        }
                        // 保存时间
                        saveLastTime(System.currentTimeMillis());
                    } else {

                        Log.i(TAG, "已是最新版本，不需要更新文件");
                        Log.d(TAG, "responseVo.data: " + responseVo.data);
                    }
                } else {
                    Log.i(TAG, "服务器端返回结果有异常，不更新. ");
                    Log.d(TAG, "responseVo.statusCode: " + responseVo.statusCode);
                }
            } else {
                Log.i(TAG, "Network is not Available.");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 为Request添加Header.
     * 
     * @return Header
     */
    private Map<String, String> getHeaders() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");
        return header;
    }

    /**
     * 获取当前版本号.
     * 
     * @return 版本号
     */
    private String getConfigVersion() {
        // Always "0", so every request carries cver "0" whatever version was saved by
        // saveConfigFileInfo().
        return "0";
    }

    /**
     * 添加请求Body.
     * 
     * @return 请求参数字符串
     */
    private byte[] getRequesBody() {
        ConfigRequestVo requestVo = new ConfigRequestVo();
        requestVo.setMod("filemanager");
        String sdid = getSdId(AmigoFileManagerApp.getInstance().getApplicationContext());
        Log.d(TAG, "sdid: " + sdid);
        requestVo.setSdid(sdid);
        requestVo.setCver(getConfigVersion());
        try {
            String requestBody = GsonUtil.toJson(requestVo);
            Log.d(TAG, "reques body: " + requestBody);
            if (requestBody != null) {
                return requestBody.getBytes("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 获取sdid.
     * 
     * @param context
     *            上下文
     * @return sdid
     */
    public String getSdId(Context context) {
        // Uses the telephony device ID as input; when it is null or empty the method returns null
        // and the request carries a null sdid.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        Log.d(TAG, "imei: " + imei);

        if (!TextUtils.isEmpty(imei)) {
            return GNDecodeUtils.get(imei);
        }
        return null;
    }

    /**
     * 判断现在距离上次更新是否还在间隔时长之内. 返回true表示距离上次更新的时间不到间隔时长，不需要更新，false表示需要更新.
     * 
     * @param timePro
     *            间隔更新时长
     * @return boolean true,false
     */
    private boolean isEffectiveTime(long timePro) {
        final long lastTime = getLastTime();
        final long currentTime = System.currentTimeMillis();
        LogUtil.d(TAG, "lastTime: ", String.valueOf(lastTime), ", currentTime: ", String.valueOf(currentTime),
                ", interval: ", String.valueOf(currentTime - lastTime));
        return ((currentTime - lastTime) < timePro);
    }

    /**
     * 获取上次更新时间.
     * 
     * @return 上次更新时间
     */
    private long getLastTime() {
        return SharedPreferencesUtil.getLastTime();
    }

    /**
     * 保存本次更新时间.
     * 
     * @param time
     *            时间
     */
    private void saveLastTime(long time) {
        SharedPreferencesUtil.saveLastTime(time);
    }
    /**
     * 保存配置信息.
     * @param json
     *            配置
     */
    private void saveConfigFileInfo(String json) {
        SharedPreferencesUtil.saveConfigFileInfo(json);
    }
    /**
     * 初始化测试/正式环境，如果存在该文件，那么就是测试服务器，否则就是正式服务器.
     */
    private void initEnv() {
        boolean sdExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i(TAG, "SDCard exist=" + sdExist);
        if (sdExist) {
            String sdDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i(TAG, "sdDirPath=" + sdDirPath);
            File file = new File(sdDirPath + "/fm1234567890test");
            boolean testOnline = false;// 默认是关闭的
            // The marker file's presence at the storage root alone selects the test server; its
            // content is never read.
            if (file.exists()) {// 存在测试机
                testOnline = true;
            }
            setPRO_ENV(!testOnline);
            Log.i(TAG, "FileManager Application.isPRO_ENV()=" + PRO_ENV);
        }
    }
    /**
     * 检测配置文件是否存在.
     * @return true存在，false不存在.
     */
    private boolean isConfigFileExists() {
        LogUtil.d(TAG, "FilesDir: ", filesDir.getAbsolutePath());
        File file = new File(filesDir.getAbsolutePath() + File.separator + CONFIGURATION_NAME);
        boolean isExist = file.exists();
        LogUtil.d(TAG, "isExists: ", String.valueOf(isExist));
        return isExist;
    }
    private void setPRO_ENV(boolean PRO_ENV) {
        this.PRO_ENV = PRO_ENV;
    }

    /**
     * 检查文件名是否为不含目录部分的普通文件名.
     * @param name 文件名
     * @return true表示是普通文件名
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
}
