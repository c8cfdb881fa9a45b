/*
 * Builds JSON strings for the web page about the device, the installed apps and the recommended
 * apps. getFilterPackages and getFilterPackageInfos merge installed packages with pending
 * downloads of file type 1 and add device identifiers and network type. getUserInfo returns device
 * details only when the caller's signature matches an MD5 check. getRecommendAppsState parses a
 * recommendation list, marks installed apps with state 7 and removes them, then asks
 * DownloadPresenter for the state of the rest. Every method catches JSON errors, so a failure
 * gives partial JSON rather than an exception, except getRecommendAppsState, which declares throws
 * Exception.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.network.utils.ODINUtil;
import com.pritevik.storylocker.network.utils.ParamsUtils;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.DecodeUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.MD5Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 与WebView交互辅助类
 * 
 */
public class WebViewHelper {
	
	private static final String TAG = "WebViewHelper";
	
    /**
     * One package entry, serialized by toJson as pkg, vn and vc. Entries built from downloads
     * carry empty version strings.
     */
    static class PackageVersionInfo {
        String packageName;
        String versionName;
        String versionCode;

        public PackageVersionInfo(String packageName, String versionName, String versionCode) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("pkg", packageName);
                json.put("vn", versionName);
                json.put("vc", versionCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;

        }
    }

	/**
	 * 获取安装的应用列表
	 * @param context
	 */
	public static String getFilterPackages(Context context){
		//已安装的应用程序包名
		List<PackageInfo> pkInfos = AppOperateUtils.getAllInstalledPackages(context);
		//正在下载的应用程序包名
		DownloadInfoObject[] downloads = DownloadPresenter.getInstance(context).getAllDownloadInfos();
		
		// A string set, so a package that is both installed and downloading appears once in pkgs.
		Set<String> duplicates = new HashSet<String>();
		//已安装应用列表
		if (pkInfos != null) {
			int size = pkInfos.size();
			for (int i = 0; i < size; i++) {
				duplicates.add(pkInfos.get(i).packageName);
			}
		}
		
		if (downloads != null) {
			for (DownloadInfoObject downloadObject : downloads) {
				// Only downloads whose file type is 1 add their package name.
				if (downloadObject.getFileType() == 1) {
					String packageName = downloadObject.getApp().getPackageName();
					DebugLogUtil.d(TAG, "getFilterPackages download packageName: " + packageName);
					duplicates.add(packageName);
				}
			}
		}
		
		// HashSet iteration order is unspecified, so the order of pkgs can vary between calls.
		JSONObject json = new JSONObject();
		JSONArray jsonArrs = new JSONArray();
		Iterator<String> iterator = duplicates.iterator();
		while(iterator.hasNext()) {
			jsonArrs.put(iterator.next());
		}
		try {
			json.put("pkgs", jsonArrs);
			json.put("user-id", DataCacheBase.getUserId(context));
	        json.put("screen-size", DataCacheBase.getDensityDpiSize(context));
			// The device id goes through DecodeUtils.get before it is stored, and the MAC below
			// has its colons removed.
			json.put("IMEI",DecodeUtils.get(DeviceUtils.getDeviceId(context))); //IMEI
	        json.put("MAC",(DeviceUtils.getMacAddress(context)).replaceAll(":","")); //MAC地址   
	        json.put("AndroidID",DeviceUtils.getAndroidId(context));//AndroidID
	        json.put("IMSI",DeviceUtils.getIMSI(context)); //IMSI
	        json.put("ODIN",ODINUtil.getODIN1(context)); // ODIN
	        json.put("netWork",NetWorkUtils.getNetworkType(context)); //网络
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
    /**
     * 获取过滤应用包信息
     */
    public static String getFilterPackageInfos(Context context, int flag) {
    	DebugLogUtil.d(TAG, "getFilterPackageInfos scene: " + flag);
    	//已安装的应用程序包名
    	List<PackageInfo> pkInfos = AppOperateUtils.getAllInstalledPackages(context);
    	//正在下载的应用程序包名
    	DownloadInfoObject[] downloads = DownloadPresenter.getInstance(context).getAllDownloadInfos();

    	// Installed packages carry their version name and code; versionCode is turned into a
    	// string.
    	Set<PackageVersionInfo> duplicates = new HashSet<PackageVersionInfo>();
    	//已安装应用列表
    	if (pkInfos != null) {
    		int size = pkInfos.size();
    		for (int i = 0; i < size; i++) {
    			String packageName = pkInfos.get(i).packageName;
    			String versionName = pkInfos.get(i).versionName;
    			String versionCode = Integer.toString(pkInfos.get(i).versionCode);
    			duplicates.add(new PackageVersionInfo(packageName, versionName, versionCode));
    		}
    	}
    	
    	if (downloads != null) {
    		for (DownloadInfoObject downloadObject : downloads) {
    			if (downloadObject.getFileType() == 1) {
    				String packageName = downloadObject.getApp().getPackageName();
    				duplicates.add(new PackageVersionInfo(packageName, "", ""));
    			}
    		}
    	}

    	JSONObject json = new JSONObject();
    	JSONArray jsonArrs = new JSONArray();
    	Iterator<PackageVersionInfo> iterator = duplicates.iterator();
    	while(iterator.hasNext()) {
    		PackageVersionInfo pvi = iterator.next();
    		jsonArrs.put(pvi.toJson());
    	}
    	try {
    		json.put("pkgs", jsonArrs);
    		json.put("user-id", DataCacheBase.getUserId(context));
    		json.put("screen-size", DataCacheBase.getDensityDpiSize(context));
    		json.put("IMEI",DecodeUtils.get(DeviceUtils.getDeviceId(context))); //IMEI
    		json.put("MAC",(DeviceUtils.getMacAddress(context)).replaceAll(":","")); //MAC地址   
    		json.put("AndroidID",DeviceUtils.getAndroidId(context));//AndroidID
    		json.put("IMSI",DeviceUtils.getIMSI(context)); //IMSI
    		json.put("ODIN",ODINUtil.getODIN1(context)); // ODIN
    		json.put("netWork",NetWorkUtils.getNetworkType(context)); //网络
    		// The only field absent from getFilterPackages; it echoes the caller's flag.
    		json.put("scene", flag); //场景
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return json.toString();
    }
	
	/**
	 * 获取统计信息
	 */
	public static String getUserInfo(String sig, String ts, Context context) {
		
		DebugLogUtil.d(TAG, "getUserInfo uid: " + sig + " sign: " + ts);
		
		JSONObject json = new JSONObject();
		// With an empty sig or ts, or an MD5 mismatch, the result is "{}". The check hashes sig
		// with a fixed suffix appended and compares it with ts, ignoring case.
		if (!TextUtils.isEmpty(sig) && !TextUtils.isEmpty(ts)) {
			String uid = sig + "&SIGN_SALT_PLACEHOLDER";
			String temp = MD5Util.getMD5String(uid);
			if(ts.equalsIgnoreCase(temp)) {
				json = buildDeviceInfo(json, context);
			}
		}
		return json.toString();
	}

	/**
	 * Fills the given object in place and returns it. Because any Exception is caught, fields
	 * written before a failure stay in the result.
	 */
	private static JSONObject buildDeviceInfo(JSONObject json, Context context) {
		try {
			
			//获取设备相关信息
			json.put("d", DeviceUtils.getDeviceName());//手机类型
			json.put("v", DataCacheBase.getVersionCode(context));//版本号
			json.put("ss", DataCacheBase.getDensityDpiSize(context));//屏幕分辨率

			// Also holds the current time in milliseconds, and os is always 1.
			json.put("t", System.currentTimeMillis());//时间戳
			json.put("os", 1);
			json.put("f", Global.getAppFrom());
			json.put("lan", java.util.Locale.getDefault().getLanguage());//语言
			json.put("mcc", DataCacheBase.getMcc(context));
			
			//入参isd, 壁纸类型支持配置
            json.put("isd", ParamsUtils.getWallpaperTypeSupportConfig(context));
			
			json.put("imei", DeviceUtils.getDeviceId(context));//IMEI 
			json.put("mac", (DeviceUtils.getMacAddress(context)).replaceAll(":","")); //MAC地址 
			String androidId = DeviceUtils.getAndroidId(context);
			json.put("aid", androidId);//AndroidID
			// The AndroidID is sent both raw and as its MD5 hash.
			json.put("aidmd5", MD5Util.getMD5String(androidId));//AndroidID MD5 值
			json.put("imsi", DeviceUtils.getIMSI(context)); //IMSI
			json.put("odin", ODINUtil.getODIN1(context)); // ODIN
			json.put("n", NetWorkUtils.getNetworkType(context)); //网络
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	  /**
     * 解析配置数据返回对应的json字符串
     * @param context
     * @param packages 配置文件内容
     */
    public static String getRecommendAppsState(Context context, String packages) throws Exception{
    	
    	// Returns an empty string when parsing yields null or no apps. Parse errors propagate
    	// through the declared throws.
    	List<DetailOpenApp> openApps = AppInfoStrAnalyzeUtil.analyzeRecommendAppsData(packages);
    	if(openApps == null || openApps.size() <= 0) {
    		return "";
    	}
    	
        HashMap<DetailOpenApp, Integer> appStates = new HashMap<DetailOpenApp, Integer>();
        // 过滤已经安装的应用
        List<PackageInfo> installedPkgInfos = AppOperateUtils.getAllInstalledPackages(context);
        // Marking installed apps first removes them from openApps, so the later download-state
        // pass gets fresh iterators over only uninstalled apps and cannot overwrite their state 7.
        markInstalledApps(appStates, openApps.iterator(), installedPkgInfos);

        // 获取剩余应用的下载状态
        updateDownloadStates(context, appStates, openApps.iterator());
        
        // 返回结果
        return AppInfoStrAnalyzeUtil.getStateJsonResult(appStates);
    }
    
	
    /**
     * Every remaining app gets the state DownloadPresenter reports for its URL, keyed by the app
     * object.
     */
    private static void updateDownloadStates(Context context, Map<DetailOpenApp, Integer> appStates, Iterator<DetailOpenApp> iterator) {
        while (iterator.hasNext()) {
            DetailOpenApp recommendApp = iterator.next();
            String url = recommendApp.getUrl();
            appStates.put(recommendApp, DownloadPresenter.getInstance(context).getDownloadState(url));
        }
    }
    
	// 标记已安装应用。被标记之后，会从推荐应用列表里删除。
    private static void markInstalledApps(Map<DetailOpenApp, Integer> appStates, Iterator<DetailOpenApp> recommendAppIter, List<PackageInfo> installedPkgInfos) {
        
        // Compares every recommended app with every installed package, so the cost is their two
        // counts multiplied.
        while (recommendAppIter.hasNext()) {
            DetailOpenApp recommendApp = recommendAppIter.next();
            String pkgName = recommendApp.getPackageName();
            // A recommended app without a package name is never marked and stays in the list for
            // the download pass.
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }

            Iterator<PackageInfo> pkgIter = installedPkgInfos.iterator();
            while (pkgIter.hasNext()) {
                PackageInfo pkgInfo = pkgIter.next();
                String installedPkgName = pkgInfo.packageName;
                if (TextUtils.isEmpty(installedPkgName)) {
                    continue;
                }
                
                // On a match the state is 7. The iterator's remove needs a list that supports
                // removal, and break stops the scan at the first match.
                if (pkgName.equals(installedPkgName)) {
                    appStates.put(recommendApp, 7);
                    recommendAppIter.remove();
                    break;
                }
            }
        }
    }

}
