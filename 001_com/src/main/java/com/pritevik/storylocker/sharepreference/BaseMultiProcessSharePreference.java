/*
 * Static helpers that read and write single typed values in a named SharedPreferences file opened
 * with MODE_MULTI_PROCESS, so a value written by one process can be re-read by another. Each call
 * reopens the file by configName, so a setter and its matching getter must be given the same
 * configName and key. Setters stage one change on a fresh Editor and commit it synchronously, so
 * the new value is on disk when the setter returns. commit's success result is dropped, so callers
 * never learn of a failed write.
 */
package com.pritevik.storylocker.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class BaseMultiProcessSharePreference {
	/**
	 * Returns defaultValue only when the key is absent. If a value is stored under the same key
	 * with a different type, SharedPreferences throws ClassCastException instead of falling back.
	 */
	public static boolean getBooleanSharedConfig(Context context, String configName, String key, boolean defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getBoolean(key, defaultValue);
	}

	public static String getStringSharedConfig(Context context,
			String configName, String key, String defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getString(key, defaultValue);
	}

	/**
	 * The returned set belongs to SharedPreferences and must not be modified by the caller. To
	 * change it, copy it, edit the copy and write the copy back through setStringSetSharedConfig.
	 */
	public static Set<String> getStringSetSharedConfig(Context context,
			String configName, String key, Set<String> defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getStringSet(key, defaultValue);
	}

	public static int getIntSharedConfig(Context context, String configName, String key, int defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
	}

	public static float getFloatSharedConfig(Context context, String configName, String key, float defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getFloat(key, defaultValue);
	}

	/**
	 * defaultValue is a boxed Long that is unboxed before getLong runs. Passing null therefore
	 * throws NullPointerException even when the key exists.
	 */
	public static long getLongSharedConfig(Context context, String configName, String key, Long defaultValue) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).getLong(key, defaultValue);
	}

	public static void setBooleanSharedConfig(Context context, String configName, String key, boolean value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public static void setIntSharedConfig(Context context, String configName, String key, int value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putInt(key, value);
		e.commit();
	}

	public static void setFloatSharedConfig(Context context, String configName, String key, float value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putFloat(key, value);
		e.commit();
	}

	/**
	 * value is unboxed for putLong, so a null value throws NullPointerException before anything is
	 * written.
	 */
	public static void setLongSharedConfig(Context context, String configName, String key, Long value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putLong(key, value);
		e.commit();
	}

	public static void setStringSharedConfig(Context context, String configName, String key, String value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putString(key, value);
		e.commit();
	}

	public static void setStringSetSharedConfig(Context context, String configName, String key, Set<String> value) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.putStringSet(key, value);
		e.commit();
	}

	/**
	 * Checks only whether the key is present, whatever its type, so it can guard a typed getter
	 * whose default would otherwise be ambiguous.
	 */
	public static boolean isContainsKey(Context context, String configName, String key) {
		return context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).contains(key);
	}

	/**
	 * Removes only the given key and leaves the rest of the configName file intact. Removing a
	 * missing key changes nothing but still commits.
	 */
	public static void clearShareParerenceValue(Context context,
			String configName, String key) {
		SharedPreferences.Editor e = context.getSharedPreferences(configName,
				Context.MODE_MULTI_PROCESS).edit();
		e.remove(key);
		e.commit();
	}
}
