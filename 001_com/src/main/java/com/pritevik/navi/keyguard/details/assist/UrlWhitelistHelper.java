/*
 * Decides whether a URL is allowed against comma-separated black and white lists. A blacklist,
 * when present, takes precedence over the whitelist. Each list entry is matched by host, subdomain
 * and an optional path prefix, or by a substring when the key has no host.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * Description: 黑白名单辅助类
 * 
 */
public class UrlWhitelistHelper {

	/**
	 * 根据key匹配
	 * @param key
	 * @param blackList
	 * @param whiteList
	 */
	public static boolean isInBlackOrWhiteList(String key, String blackList, String whiteList){
		if(!TextUtils.isEmpty(blackList)){
			DebugLogUtil.d("UrlWhitelistHelper", String.format("checkListOfBlackAndWhite key: %s, blackList: %s", key, blackList));
			//不在黑名单才放行
			return !matchesUrlList(key, blackList);
		}else if(!TextUtils.isEmpty(whiteList)){
			DebugLogUtil.d("UrlWhitelistHelper", String.format("checkListOfBlackAndWhite key: %s, whiteList: %s", key, whiteList));
			//在白名单才放行
			return matchesUrlList(key, whiteList);
		}
		// Reached only when both lists are empty, so nothing is allowed.
		DebugLogUtil.d("UrlWhitelistHelper", String.format("checkListOfBlackAndWhite key: %s, blackList: %s, whiteList: %s", key, blackList, whiteList));
		return false;
	}
	
	/**
	 * 根据url匹配白名单策略
	 * @param url 请求地址
	 * @param whiteList  白名单
	 * @return true：url在白名单中；false：url为空或不在白名单中。
	 */
	public static boolean isUrlInWhiteList(String url, String whiteList){
		// Passes a null blacklist so that only the whitelist decides.
		if(TextUtils.isEmpty(url)) {
			DebugLogUtil.d("UrlWhitelistHelper", "isUrlInWhiteList key is empty.");
			return false;
		}else{
			return isInBlackOrWhiteList(url, null, whiteList);
		}
	}	
	/**
	 * 多url字符串比较策略
	 * @param key 指定key—url
	 * @param blackOrWhitelistUrls 黑名单或白名单构成的字符串，以逗号分隔
	 */
	private static boolean matchesUrlList(String key, String blackOrWhitelistUrls) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(blackOrWhitelistUrls))
			return false;
		// Entries are split on commas and are not trimmed. The first entry that matches returns
		// true.
		if(blackOrWhitelistUrls.contains(",")) {
			String[] blackOrWhiteUrls = blackOrWhitelistUrls.split(",");
			for (String blackOrWhiteUrl : blackOrWhiteUrls) {
				if (urlMatchesEntry(key, blackOrWhiteUrl))
					return true;
			}
			return false;
		}else{
			return urlMatchesEntry(key, blackOrWhitelistUrls);
		}
	}

	/**
	 * 按url的主机(及路径前缀)匹配单个名单项
	 */
	private static boolean urlMatchesEntry(String key, String entry) {
		Uri uri = Uri.parse(key);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host))
			return key.contains(entry);
		String rest = entry.contains("://") ? entry.substring(entry.indexOf("://") + 3) : entry;
		int slash = rest.indexOf('/');
		String entryHost = slash >= 0 ? rest.substring(0, slash) : rest;
		String entryPath = slash >= 0 ? rest.substring(slash) : "";
		int colon = entryHost.indexOf(':');
		if (colon >= 0)
			entryHost = entryHost.substring(0, colon);
		if (TextUtils.isEmpty(entryHost))
			return false;
		host = host.toLowerCase();
		entryHost = entryHost.toLowerCase();
		// The leading dot in the suffix test lets "m.example.com" match "example.com" but stops
		// "badexample.com" from matching.
		if (!host.equals(entryHost) && !host.endsWith("." + entryHost))
			return false;
		String path = uri.getPath();
		// An entry with no path matches the whole host. Otherwise the URL path must begin with the
		// entry path, so "/news" accepts "/news/1".
		return entryPath.length() == 0 || (path != null && path.startsWith(entryPath));
	}
}
