/*
 * Decides whether an online tab should be shown and which URL it uses, from a JSON configuration
 * kept in the app's private file "filemanager_configuration". Every query reopens and parses that
 * file through getConfiguration, so nothing parsed is cached; the lazily created singleton holds
 * no other state. isShow and isSpecialEdition first test for an oversea product or an operators
 * property equal to CMCC_STRATEGY, and in that case tabs are hidden without reading the file.
 * Lookups match a Config by name, then a Tab inside it by id.
 */
package com.obtatec.filemanager.config;

import android.os.SystemProperties;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.config.Configuration.Config;
import com.obtatec.filemanager.config.Configuration.Tab;
import com.obtatec.filemanager.oversea.OverSeaHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ConfigManager {

    /**
     * Compared with the trimmed value of the "ro.gn.custom.operators" system property.
     */
    private static final String CMCC_STRATEGY = "cmcc_strategy";
    private static final String TAG = "FileManager_config_ConfigManager";
	private static final String CONFIG_FILE_NAME = "filemanager_configuration";

	/**
	 * Config names and tab ids below are compared with the name and id fields of the parsed Config
	 * and Tab entries.
	 */
	public static final String CONFIG_NAME_VIDEO = "video";
	public static final String CONFIG_NAME_MUSIC = "music";
	public static final String CONFIG_NAME_PICTURE = "picture";
	public static final String CONFIG_NAME_DOC = "doc";
	public static final String CONFIG_NAME_APPLICATION = "application";
	
	public static final String TAB_ID_VIDEO_ON_LINE = "online_video";
	public static final String TAB_ID_MUSIC_ON_LINE = "online_music";
	public static final String TAB_ID_PICTURE_ON_LINE = "online_pic";
	public static final String TAB_ID_DOC_ON_LINE = "online_doc";
	public static final String TAB_ID_APPLICATION_RECOMMENDAPP = "recommendApp";
	
	private static ConfigManager sInstance;
	
	private ConfigManager() {}

    /**
     * Any failure, such as a missing file or unparsable JSON, is logged and yields null, which
     * callers turn into "hidden" or an empty URL.
     */
    private Configuration getConfiguration() {
        Configuration configuration = null;
        FileInputStream inputStream = null;
        try {
            inputStream = AmigoFileManagerApp.getInstance().openFileInput(CONFIG_FILE_NAME);
            configuration = GsonUtil.fromJson(inputStream);//解析json
        } catch (Exception e) {
            Log.e(TAG, "getConfiguration exception.", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return configuration;
    }
    
    public synchronized static ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    private String getOperatorsFromSystemProperties() {
        String operators = SystemProperties.get("ro.gn.custom.operators");

        Log.d(TAG, "custom operators: " + operators);
        // Trimmed so surrounding whitespace does not defeat the equality check against
        // CMCC_STRATEGY.
        return operators.trim();
    }

    /**
     * Returns false unless a Tab with tabId is found inside a Config named configName.
     */
    private boolean isShowFromConfiguration(String configName, String tabId) {
        Configuration configuration = getConfiguration();
        boolean isShow = false;
        if (configuration == null) {
            Log.d(TAG, "configuration == null.");
            return isShow;
        }
        Log.d(TAG, "version: " + configuration.getFileManagerVersion());
        List<Config> list = configuration.getConfigs();
        if (list == null || list.size() <= 0) {
            Log.d(TAG, "configList == null or size <= 0.");
            return isShow;
        }
        for (Config config : list) {
            Log.d(TAG, "configName: " + config.getName());
            if (!configName.equals(config.getName())) {
                continue;
            }
            
            List<Tab> tabList = config.getTabs();
            if ((tabList == null) || (tabList.size() <=0)) {
                Log.d(TAG, "tabList == null or size <= 0.");
                // A matching Config without tabs ends the whole search, so a later Config with the
                // same name is never read.
                break;
            }
            
            // There is no break, so the last matching tab wins: tabs "online_video" with show true
            // then false give false, and a later Config of the same name overrides an earlier one.
            for (Tab tabInfo : tabList) {
                Log.d(TAG, "tabInfo: " +tabInfo.toString());
                if ((tabId.equals(tabInfo.getId()))) {
                    isShow = tabInfo.isShow();
                }
            }
        }
        return isShow;
    }

    /**
     * Same traversal as isShowFromConfiguration but returns the tab's url; it is "" when nothing
     * matches, yet null when a matching Tab has no url set.
     */
    public String getUrl(String configName, String tabId) {
        Log.d(TAG, "configName:" + configName + ", tabId: " + tabId);
        String url = "";
        Configuration configuration = getConfiguration();
        if (configuration == null) {
            Log.d(TAG, "configuration == null.");
            return url;
        }
        Log.d(TAG, "version: " + configuration.getFileManagerVersion());
        List<Config> list = configuration.getConfigs();
        if (list == null || list.size() <= 0) {
            Log.d(TAG, "configList == null or size <= 0.");
            return url;
        }
        for (Config config : list) {
            Log.d(TAG, "configName: " + config.getName());
            if (!configName.equals(config.getName())) {
                continue;
            }
            
            List<Tab> tabList = config.getTabs();
            if ((tabList == null) || (tabList.size() <=0)) {
                Log.d(TAG, "tabList == null or size <= 0.");
                break;
            }
            
            for (Tab tabInfo : tabList) {
                Log.d(TAG, "tabInfo: " + tabInfo.toString());
                if ((tabId.equals(tabInfo.getId()))) {
                    url = tabInfo.getUrl();
                }
            }
        }
        return url;
    }
    
    public boolean isShow(String configName, String tabId) {
        Log.d(TAG, "configName: " + configName + ", tabId: " + tabId);
        
	    OverSeaHelper mOverSeaHelper = new OverSeaHelper();
	    boolean isShow = false;
        String operators = getOperatorsFromSystemProperties();
        // The operators lookup runs each time, but the configuration file is read only when
        // neither condition holds.
        if (mOverSeaHelper.isOverSeaProduct() || CMCC_STRATEGY.equals(operators)) {
            isShow = false;
        } else {
            isShow = isShowFromConfiguration(configName, tabId);
        }
        return isShow;
    }
    
    /**
     * True exactly when isShow skips the configuration, so isShow returns false for every tab
     * whenever this returns true.
     */
    public boolean isSpecialEdition() {
	    OverSeaHelper mOverSeaHelper = new OverSeaHelper();
        String operators = getOperatorsFromSystemProperties();
        return (mOverSeaHelper.isOverSeaProduct()) || CMCC_STRATEGY.equals(operators);
    }

}
