/*
 * Rewrites share URLs so that only puid query values remain, followed by share=1, using a parser
 * that keeps every value of a repeated key.
 */
package com.pritevik.navi.keyguard.socialize;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlQueryHelper {

	/**
	 * 构建分享Url，只保留puid参数并追加share=1
	 */
	public static String buildShareUrl(String url){
		if(url == null || url.length() == 0){
			return url;
		}
		int markIdx = url.indexOf('?');
		if(markIdx == -1){
			return url;
		}
		// The u= test also matches inside puid= or any key ending in u, so it alone lets the
		// rewrite run; for example x?u=5 has no puid and becomes x?share=1.
		boolean containUid = url.indexOf("puid=") != -1;
		boolean containU = url.indexOf("u=") != -1;
		if(!containUid && !containU){
			return url;
		}
		String baseUrl = url.substring(0,markIdx);
		Map<String,String[]> query = parseQuery(url.substring(markIdx + 1, url.length()), "utf-8");
		StringBuffer strBld = new StringBuffer(baseUrl).append('?');
		if(query.containsKey("puid")){
			// Values are appended as decoded, in the order they appeared; x?puid=a&k=1&puid=b
			// becomes x?puid=a&puid=b&share=1.
			for(String uid : query.get("puid")){
				strBld.append("puid=").append(uid).append('&');
			}
		}
		strBld.append("share=1");
		return strBld.toString();
	}

	/**
	 * 解析url参数，同名参数保留全部值
	 */
	private static Map<String, String[]> parseQuery(final String query, final String encoding) {
		final Map<String,String[]> paramsMap = new HashMap<String, String[]>();
		if(query != null && query.length() > 0){
			int start = 0;
			int end = 0;
			do {
				// end is one past the next &, or 0 when no & remains, which also ends the loop
				// after the last parameter; for a=1&b=2 the first pass reads a=1 with end 4, and
				// the second reads b=2 with end 0.
				end = query.indexOf('&',start) + 1;
				String param = end > 0 ? query.substring(start, end - 1) : query.substring(start);
				// split drops trailing empty strings, so k= and k both give an empty value; for
				// a=b=c the value kept is b.
				String[] keyValArr = param.split("=");
				String key = keyValArr[0];
				String val = keyValArr.length == 1 ? "" : keyValArr[1];
				try {
					// With an unsupported encoding or a malformed escape the raw value is kept.
					val = URLDecoder.decode(val, encoding);
				} catch (UnsupportedEncodingException e) {
				} catch (IllegalArgumentException e) {
				}
				String[] values;
				// A repeated key grows its array by one slot, keeping values in the order they
				// appeared.
				if(paramsMap.containsKey(key)){
					String[] oldValues = paramsMap.get(key);
					int len = oldValues.length;
					values = new String[len + 1];
					System.arraycopy(oldValues, 0, values, 0, len);
					values[len] = val;
				}else{
					values = new String[]{val};
				}
				paramsMap.put(key, values);
				start = end;
			} while (end > 0);
		}
		return paramsMap;
	}
}
