/*
 * Looks up classes, declared fields and declared methods by class name or Class object, and calls
 * methods reflectively. Lookup failures are caught, printed or logged, and reported as null, or as
 * false for isMethodExist, so callers must check the result before use.
 */
package com.obtatec.filemanager.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
	private static final String TAG = "FileManager_ReflectionUtils";

	/**
	 * Returns null when the class is not found; that failure goes to stderr, not to the tagged
	 * log.
	 */
	public static Class getClass(String classNameS) {
		Class cla = null;
		try {
			cla = Class.forName(classNameS);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cla;
	}

	public static Field getField(String classNameS, String fieldNameS) {
		Class cla = null;
		Field field = null;
		try {
			cla = Class.forName(classNameS);
			// Only fields declared on the class itself are found, private ones included; inherited
			// fields are not.
			field = cla.getDeclaredField(fieldNameS);
		} catch (Exception e) {
			Log.d(TAG, "getField fieldName=" + fieldNameS + ", classNameS=" + classNameS);
			Log.e(TAG, "getField exception.", e);
			field = null;
		}
		return field;
	}

	public static Method getMethod(String classNameS, String methodNameS, Class[] clazz) {
		Method method = null;
		try {
			Class cla = Class.forName(classNameS);
			method = cla.getDeclaredMethod(methodNameS, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			method = null;
		}
		return method;
	}

	/**
	 * A null method, such as a failed getMethod result, counts as zero parameters.
	 */
	public static int getMethodParaCnt(Method method) {
		if (method == null) {
			return 0;
		} else {
			return method.getGenericParameterTypes().length;
		}
	}

	public static Object invoke(String classNameS, String methodNameS, Class[] clazz, Object[] obj) {
		Object retO = null;
		try {
			Class cla = Class.forName(classNameS);
			Method method = cla.getDeclaredMethod(methodNameS, clazz);
			// The Class object is passed as the receiver, which fits static methods. Accessibility
			// is not changed, so a private method throws here too, and null covers both a failure
			// and a void or null result.
			retO = method.invoke(cla, obj);
		} catch (Exception e) {
			Log.d(TAG, "invoke classNameS=" + classNameS + ", methodNameS=" + methodNameS);
			Log.e(TAG, "invoke exception.", e);
			retO = null;
		}
		return retO;
	}

	public static boolean isMethodExist(String className, String methodName) {

		try {
			Method[] methods = Class.forName(className).getDeclaredMethods();
			for (Method method : methods) {
				// Matches on the name alone, so any overload counts and parameter types are
				// ignored.
				if (methodName.equals(method.getName())) {
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Method getMethod(Class<?> className, String methodName, Class[] clazz) {
		Method method = null;
		try {
			method = className.getDeclaredMethod(methodName, clazz);
		} catch (Exception e) {
			Log.d(TAG, "getMethod className=" + className.toString() + ", methodName=" + methodName);
			Log.e(TAG, "getMethod exception.", e);
			method = null;
		}
		return method;
	}

	public static Field getField(Class<?> className, String fieldNameS) {
		Field field = null;
		try {
			field = className.getDeclaredField(fieldNameS);
		} catch (Exception e) {
			Log.d(TAG, "getField fieldName=" + fieldNameS + ", className=" + className.toString());
			Log.e(TAG, "getField exception.", e);
			field = null;
		}
		return field;
	}

	public static Object invoke(Class<?> className, String methodNameS, Class[] clazz, Object[] obj) {
		Object retO = null;
		try {
			Method method = className.getDeclaredMethod(methodNameS, clazz);
			// Follows the same receiver rule as the String-named invoke above.
			retO = method.invoke(className, obj);
		} catch (Exception e) {
			Log.i(TAG, "invoke className=" + className.toString() + ", methodNameS=" + methodNameS);
			Log.e(TAG, "invoke exception.", e);
			retO = null;
		}
		return retO;
	}
}
