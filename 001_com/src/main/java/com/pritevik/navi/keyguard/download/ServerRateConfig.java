/*
 * Lazily built, process-wide snapshot of server-sent rate settings, read from
 * ServerSettingsPreference. getInstance uses double-checked locking on a volatile field, so the
 * preferences are read only when the first caller arrives. Later preference changes show only
 * after clearInstance drops the snapshot and the next getInstance rebuilds it.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.storylocker.config.ServerSettingsPreference;

public class ServerRateConfig {
	
	private float timeSpanRate;
	private float viewRate;
	private float clickRate;
	private long localTimeLimit;
	private int uploadCount;
	private long intervalTime;
	
	private static volatile ServerRateConfig instance;
	private ServerRateConfig(Context context) {
		ServerSettingsPreference.getMpss(context);
		ServerSettingsPreference.getMpsv(context);
		timeSpanRate = ServerSettingsPreference.getMpts(context);
		viewRate = ServerSettingsPreference.getMpvs(context);
		clickRate = ServerSettingsPreference.getMpcs(context);
		ServerSettingsPreference.getMplt(context);
		localTimeLimit = ServerSettingsPreference.getMpls(context);
		intervalTime = ServerSettingsPreference.getMpit(context);
		ServerSettingsPreference.getMpgt(context);
		uploadCount = ServerSettingsPreference.getMpuc(context);
	}


	public static ServerRateConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (ServerRateConfig.class) {
				if (instance == null) {
					instance = new ServerRateConfig(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * The rates are stored as floats and widened to double on return.
	 */
	public double getClickRate() {
		return clickRate;
	}
	
	public long getIntervalTime() {
		return intervalTime;
	}
	
	public long getLocalTimeLimit() {
		return localTimeLimit;
	}

	public double getTimeSpanRate() {
		return timeSpanRate;
	}
	public int getUploadCount() {
		return uploadCount;
	}

	public double getViewRate() {
		return viewRate;
	}
	
	/**
	 * This clears the shared static instance for every caller, not just this object.
	 */
	public void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}
}
