package com.pritevik.navi.keyguard.callback;

/**
 * 指定一个动作
 *
 */
public interface SimpleCallback {

	/**
	 * 执行一个动作
	 */
	public void onChanged();
}
