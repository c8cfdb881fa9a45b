/*
 * Decides whether configurable content tabs are shown and which URL they use, reading a JSON
 * configuration from the app's private file "filemanager_configuration". isShow first rules out
 * special editions: oversea products, and the operator property ro.gn.custom.operators when it
 * equals the strategy constant. It then looks up the tab inside the named config module. getUrl
 * does the same lookup without the edition check. Each lookup rereads and parses the file, so a
 * missing or unparsable file yields the defaults false and "".
 */
package com.huawei.wingman.lwsv.config;

import android.os.SystemProperties;
import android.util.Log;

import com.huawei.wingman.lwsv.config.Configuration.Config;
import com.huawei.wingman.lwsv.config.Configuration.Tab;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.xiaomi.wingman.lwsv.oversea.OverSeaHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 若需要对应配置项动态功能，需要获取对应的配置项来决定。
 * 如：文件管理App中，快速扫描对应的推荐元素。
 * 可在该类（ConfigManager）中提供静态变量（配置模块名）及其配置项（模块配置项名），
 *   例如对应视频中的快速扫描模块，其配置模块名为"video"，该模块下有“快速扫描”配置项，
 *     那么可在ConfigManager提供如下静态变量：
 *      // 外部调用该模块时传入此值
 *      public static final String CONFIG_NAME_VIDEO ＝ "video";
 *      // 提供模块下的"快速扫描"配置项名称
 *      public static final String TAB_ID_VIDEO_ON_LINE = "online_video";
 * 然后该模块可通过isShow(CONFIG_NAME, configName)方法来获取对应的模块配置状态，
 * 如对应快速扫描 show = (ConfigManager.isShow(CONFIG_NAME_VIDEO, TAB_ID_VIDEO_ON_LINE))
 * 从而决定该模块状态。 （show为true表示对应正确获取快速扫描配置项，该模块需要进行动态更新操作。
 *                 show为false表示对应未获取快速扫描配置项，该模块继续使用已缓存数据即可）。
 */
public class ConfigManager {

    private static final String TAG = "FileManager_config_ConfigManager";
    /**
     * Created lazily; getInstance is synchronized so two threads cannot create separate instances.
     */
    private static ConfigManager sInstance;

    public static final String CONFIG_NAME_MUSIC = "music";
    public static final String CONFIG_NAME_DOC = "doc";
    public static final String CONFIG_NAME_APPLICATION = "application";
    public static final String CONFIG_NAME_PICTURE = "picture";
    public static final String CONFIG_NAME_VIDEO = "video";

    public static final String TAB_ID_MUSIC_ON_LINE = "online_music";
    public static final String TAB_ID_DOC_ON_LINE = "online_doc";
    public static final String TAB_ID_APPLICATION_RECOMMENDAPP = "recommendApp";
    public static final String TAB_ID_PICTURE_ON_LINE = "online_pic";
    public static final String TAB_ID_VIDEO_ON_LINE = "online_video";
    /**
     * Operator value that marks an edition where no configured content is shown.
     */
    private static final String CMCC_STRATEGY = "cmcc_strategy";


    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * 判断是否显示对应内容
     *
     * @param configName 配置模块名
     * @param tabId      tab配置项id
     * @return true 为显示；false表示不显示
     */
    public boolean isShow(String configName, String tabId) {
        Log.d(TAG, "configName: " + configName + ", tabId: " + tabId);
        boolean isShow = false;
        // An OverSeaHelper is constructed before the static isOverSeaProduct check, and the
        // instance itself is not kept.
        new OverSeaHelper();
        String customOperators = getOperatorsFromSystemProperties();
        // Never shown in oversea product and CMCC edition
        if (OverSeaHelper.isOverSeaProduct()) {
            isShow = false;
        } else if (CMCC_STRATEGY.equals(customOperators)) {
            isShow = false;
        } else {
            isShow = isShowFromConfiguration(configName, tabId);
        }
        return isShow;
    }

    /**
     * Get whether special edition
     *
     * @return true for oversea product or CMCC edition
     */
    public boolean isSpecialEdition() {
        // Applies the same two tests as isShow, so isShow returns false whenever this returns
        // true.
        new OverSeaHelper();
        String customOperators = getOperatorsFromSystemProperties();
        boolean isSpecialEdition = OverSeaHelper.isOverSeaProduct() || CMCC_STRATEGY.equals(customOperators);
        return isSpecialEdition;
    }

    private String getOperatorsFromSystemProperties() {
        String customOperators = SystemProperties.get("ro.gn.custom.operators");
        Log.d(TAG, "custom operators: " + customOperators);
        // Trimmed so surrounding whitespace cannot defeat the equals check against the strategy
        // constant.
        return customOperators.trim();
    }


    /**
     * Scans each config whose name equals configName, and within it the last tab with a matching
     * id decides the result. A matching config with no tabs ends the scan, so later configs of the
     * same name are skipped; with no match the result stays false.
     */
    private boolean isShowFromConfiguration(String configName, String tabId) {
        boolean isShow = false;

        Configuration configuration = getConfiguration();
        if (configuration == null) {
            Log.d(TAG, "configuration == null.");
            return isShow;
        }
        String version = configuration.getFileManagerVersion();
        Log.d(TAG, "version: " + version);
        List<Config> configList = configuration.getConfigs();
        if (configList != null && configList.size() > 0) {
            for (Config config : configList) {
                Log.d(TAG, "configName: " + config.getName());
                // configName and tabId are dereferenced here, so callers pass non-null values.
                if (configName.equals(config.getName())) {
                    List<Tab> tabList = config.getTabs();
                    if (tabList != null && tabList.size() > 0) {
                        for (Tab tab : tabList) {
                            Log.d(TAG, "tabInfo: " + tab.toString());
                            if (tabId.equals(tab.getId())) {
                                isShow = tab.isShow();
                            }
                        }
                    } else {
                        Log.d(TAG, "tabList == null or size <= 0.");
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "configList == null or size <= 0.");
        }
        return isShow;
    }

    /**
     * Returns "" when there is no configuration or no matching tab, and null when the matching tab
     * has no url.
     */
    public String getUrl(String configName, String tabId) {
        Log.d(TAG, "configName:" + configName + ", tabId: " + tabId);
        String url = "";
        Configuration configuration = getConfiguration();
        if (configuration == null) {
            Log.d(TAG, "configuration == null.");
            return url;
        }
        String version = configuration.getFileManagerVersion();
        Log.d(TAG, "version: " + version);
        List<Config> configList = configuration.getConfigs();
        if (configList != null && configList.size() > 0) {
            for (Config config : configList) {
                Log.d(TAG, "configName: " + config.getName());
                if (configName.equals(config.getName())) {
                    List<Tab> tabList = config.getTabs();
                    if (tabList != null && tabList.size() > 0) {
                        for (Tab tab : tabList) {
                            Log.d(TAG, "tabInfo: " + tab.toString());
                            if (tabId.equals(tab.getId())) {
                                url = tab.getUrl();
                            }
                        }
                    } else {
                        Log.d(TAG, "tabList == null or size <= 0.");
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "configList == null or size <= 0.");
        }
        return url;
    }

    /**
     * Opens the private file through the application singleton and parses it with GsonUtil. Any
     * exception, including a missing file, is logged and gives null, and the stream is closed in
     * finally either way.
     */
    private Configuration getConfiguration() {
        Configuration configuration = null;
        FileInputStream fis = null;
        try {
            fis = AmigoFileManagerApp.getInstance()
                    .openFileInput("filemanager_configuration");
            configuration = GsonUtil.fromJson(fis);
        } catch (Exception e) {
            Log.e(TAG, "getConfiguration exception.", e);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return configuration;
    }
}
