/*
 * Answers whether a tab of a named category should be shown and which URL it uses, reading both
 * from a configuration file in the app's private storage. getInstance hands out one lazily created
 * singleton. isShow first checks OverSeaHelper and the operator system property and returns false
 * for those special editions; otherwise it delegates to isShowFromConfiguration. Every lookup
 * rereads and parses the file through getConfiguration, so a changed file takes effect on the next
 * call with no cache to clear.
 */
package com.quatalio.app.android.timelyInfo.config;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.oversea.OverSeaHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ConfigManager {
	
	private static final String TAG = "FileManager_"+"config_"+ConfigManager.class.getSimpleName();

	private static ConfigManager sInstance;
	
	public static final String CONFIG_NAME_PICTURE = "picture";
	public static final String CONFIG_NAME_MUSIC = "music";
	public static final String CONFIG_NAME_VIDEO = "video";
	public static final String CONFIG_NAME_DOC = "doc";
	public static final String CONFIG_NAME_APPLICATION = "application";
	
	public static final String TAB_ID_PICTURE_ON_LINE = "online_pic";
	public static final String TAB_ID_MUSIC_ON_LINE = "online_music";
	public static final String TAB_ID_VIDEO_ON_LINE = "online_video";
	public static final String TAB_ID_DOC_ON_LINE = "online_doc";
	public static final String TAB_ID_APPLICATION_RECOMMENDAPP = "recommendApp";
	
	/**
	 * Operator value that, when equal to the trimmed ro.gn.custom.operators property, marks a
	 * special edition.
	 */
	private static final String CMCC_STRATEGY = "cmcc_strategy";
	
	private ConfigManager(){
	}
	    
	/**
	 * Opens the private file through the application Context and parses it with GsonUtil; any
	 * exception, including a missing file, is logged and yields null, and the stream is closed in
	 * every case.
	 */
	private Configuration getConfiguration(){
		Configuration configuration = null;
		FileInputStream in = null;
		Context context =AmigoFileManagerApp.getInstance();
		try {
			String filename = "filemanager_configuration";
			in = context.openFileInput(filename);
			configuration = GsonUtil.fromJson(in);
		} catch (Exception e) {
			Log.e(TAG, "getConfiguration exception.", e);
		}finally{
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
		}
		return configuration;
		
	}
	
	
	/**
	 * synchronized keeps two first callers from creating separate instances.
	 */
	public static synchronized ConfigManager getInstance(){
		if(sInstance==null){
			sInstance =  new ConfigManager();
		}
		return sInstance;
	}
	
	private String getOperatorsFromSystemProperties(){
		String operators = SystemProperties.get("ro.gn.custom.operators");
		Log.d(TAG, "custom operators: " + operators);
		return operators.trim();
	}
	
	private boolean isShowFromConfiguration(String configName, String tabId){
		Configuration c = getConfiguration();
		boolean show = false;
		if(c == null){
			Log.d(TAG, "configuration == null.");
			return false;
		}
		Log.d(TAG, "version: "+c.getFileManagerVersion());
		List<Configuration.Config> configList = c.getConfigs();
		if(configList == null || configList.size()<= 0){
			Log.d(TAG, "configList == null or size <= 0.");
			return false;
		}
		// Every config whose name matches is scanned, so with two configs named music that both
		// hold tab online_music, the later one's show value is returned. An empty tab list breaks
		// out of this config loop, returning whatever earlier configs set.
		for(Configuration.Config ci : configList){
			Log.d(TAG, "configName: "+ ci.getName());
			if(configName.equals(ci.getName())){
				List<Configuration.Tab> tabList = ci.getTabs();
				if(tabList == null || tabList.size()<=0){
					Log.d(TAG, "tabList == null or size <= 0.");
					break;
				}
				// the last matching tab wins
				for(Configuration.Tab ti : tabList){
					Log.d(TAG, "tabInfo: " + ti.toString());
					if(tabId.equals(ti.getId()))
						show = ti.isShow();
				}
			}
		}
		return show;
	}
	public String getUrl(String configName, String tabId){
		Log.d(TAG, "configName:"+configName+", tabId: "+tabId);
		Configuration c = getConfiguration();
		// The early exits return an empty string when the file or the config list is absent, and
		// no matching tab also leaves it empty; a matching tab whose url is null makes the method
		// return null.
		String url = "";
		if(c == null){
			Log.d(TAG, "configuration == null.");
			return "";
		}
		Log.d(TAG, "version: "+c.getFileManagerVersion());
		List<Configuration.Config> configList = c.getConfigs();
		if(configList == null || configList.size()<= 0){
			Log.d(TAG, "configList == null or size <= 0.");
			return "";
		}
		for(Configuration.Config ci : configList){
			Log.d(TAG, "configName: "+ ci.getName());
			if(configName.equals(ci.getName())){
				List<Configuration.Tab> tabList = ci.getTabs();
				if(tabList == null || tabList.size()<=0){
					Log.d(TAG, "tabList == null or size <= 0.");
					break;
				}
				// the last matching tab wins
				for(Configuration.Tab ti : tabList){
					Log.d(TAG, "tabInfo: " + ti.toString());
					if(tabId.equals(ti.getId()))
						url = ti.getUrl();
				}
			}
		}
		return url;
	}
	
	public boolean isShow(String configName, String tabId) {
		Log.d(TAG, "configName: "+ configName + ", tabId: "+tabId);
		new OverSeaHelper();
		String operators = getOperatorsFromSystemProperties();
		// Special editions never show the tab, whatever the configuration file says.
		if (OverSeaHelper.isOverSeaProduct() || 
				CMCC_STRATEGY.equals(operators)) {
			return false;
		}
		return isShowFromConfiguration(configName, tabId);
	}
	
	public boolean isSpecialEdition() {
		new OverSeaHelper();
		String operators = getOperatorsFromSystemProperties();
		return OverSeaHelper.isOverSeaProduct() || 
				CMCC_STRATEGY.equals(operators);
	}
}
