/*
 * Same typed get and set helpers as the multi-process variant, but each file is opened with
 * MODE_PRIVATE and every write goes through apply. apply updates the in-memory copy at once and
 * writes to disk in the background, so a getter in the same process sees the new value
 * immediately. Another process reading the same file is not made to reload it. Unlike the
 * multi-process helpers, there is no contains-key check here.
 */
package com.pritevik.storylocker.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class KeyguardSingleProcessBaseSharePreference {
	/**
	 * Falls back to defaultValue only for a missing key. A key holding another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static boolean getBooleanSharedConfig(Context context, String configName, String key, boolean defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static String getStringSharedConfig(Context context,
			String configName, String key, String defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * The set handed back is owned by SharedPreferences; copy it before making any change.
	 */
	public static Set<String> getStringSetSharedConfig(Context context,
			String configName, String key, Set<String> defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getStringSet(key, defaultValue);
	}

	public static int getIntSharedConfig(Context context, String configName, String key, int defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static float getFloatSharedConfig(Context context, String configName, String key, float defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getFloat(key, defaultValue);
	}

	/**
	 * The boxed defaultValue is unboxed for getLong, so null throws NullPointerException.
	 */
	public static long getLongSharedConfig(Context context, String configName, String key, Long defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	public static void setBooleanSharedConfig(Context context, String configName, String key, boolean value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putBoolean(key, value);
		// apply returns before the disk write finishes and reports no error, so a failed write
		// goes unnoticed here. The in-memory value is still updated right away.
		e.apply();
	}

	public static void setIntSharedConfig(Context context, String configName, String key, int value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putInt(key, value);
		e.apply();
	}

	public static void setFloatSharedConfig(Context context, String configName, String key, float value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putFloat(key, value);
		e.apply();
	}

	/**
	 * A null value fails on unboxing before the Editor is touched.
	 */
	public static void setLongSharedConfig(Context context, String configName, String key, Long value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putLong(key, value);
		e.apply();
	}

	public static void setStringSharedConfig(Context context, String configName, String key, String value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putString(key, value);
		e.apply();
	}

	public static void setStringSetSharedConfig(Context context, String configName, String key, Set<String> value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.putStringSet(key, value);
		e.apply();
	}

	/**
	 * Deletes just this key and leaves the other entries in the file. The removal is persisted
	 * asynchronously, like the setters.
	 */
	public static void clearShareParerenceValue(Context context,
			String configName, String key) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_PRIVATE).edit();
		e.remove(key);
		e.apply();
	}
}
