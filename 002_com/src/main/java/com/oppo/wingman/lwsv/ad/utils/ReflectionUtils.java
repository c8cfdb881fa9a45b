/*
 * Thin wrappers over Java reflection that look up classes, declared methods and fields by name,
 * call declared methods, and test whether a method name exists. Most wrappers catch the lookup
 * failure and return null or false, so callers must check the result instead of catching
 * exceptions. The String overloads resolve the class with Class.forName first; the Class overloads
 * start from a class already in hand.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class ReflectionUtils {
    private static final String TAG = "FileManager_ReflectionUtils";

	/**
	 * A null method counts as having zero parameters. Otherwise the number of generic parameter
	 * types equals the declared parameter count, for example 2 for foo(int, String).
	 */
	public static int getMethodParaCnt(Method m){
		if( m == null ) {
			return 0;
		}
		
		Type[] types = m.getGenericParameterTypes();
		return types.length;
	}

	public static Class getClass(String clz) {
		Class clazz = null;
		try {
			clazz = Class.forName(clz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}

	/**
	 * 利用反射获取类里面的某个特定方法
	 * 
	 * @param classNameS
	 * @param methodName
	 * @param classes
	 * @return
	 */
	public static Method getMethod(String classNameS, String methodName, Class[] classes) {
		Method method = null;
		Class className = null;
		try {
			className = (Class) Class.forName(classNameS);
			// getDeclaredMethod finds methods of any access that are declared on this class only,
			// not inherited ones, and matches the exact parameter type array.
			method = className.getDeclaredMethod(methodName, classes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

    public static Method getMethod(Class<?> className, String methodName, Class[] classes) {
        Method method = null;
        try {
            method = className.getDeclaredMethod(methodName, classes);
        } catch (Exception e) {
            Log.d(TAG, "getMethod className=" + className.toString() + ", methodName=" + methodName);
            Log.e(TAG, "getMethod exception.", e);
        }
        return method;
	}

	/**
	 * 利用反射获取类里面的某个特定成员
	 * 
	 * @param classNameS
	 * @param fieldName
	 * @return
	 */
	public static Field getField(String classNameS, String fieldName) {
		Field field = null;
		try {
			Class className = Class.forName(classNameS);
			// Finds fields of any access declared on this class itself, not on its superclasses.
			field = className.getDeclaredField(fieldName);
		} catch (Exception e) {
            Log.d(TAG, "getField fieldName=" + fieldName + ", classNameS=" + classNameS);
            Log.e(TAG, "getField exception.", e);
		}
		return field;
	}

    public static Field getField(Class<?> className, String fieldName) {
        Field field = null;
        try {
            field = className.getDeclaredField(fieldName);
        } catch (Exception e) {
            Log.d(TAG, "getField fieldName=" + fieldName + ", className=" + className.toString());
            Log.e(TAG, "getField exception.", e);
        }
        return field;
	}
	
	/**
	 * 利用反射动态执行某个类里面的特定方法
	 * 
	 * @param classNameS
	 * @param methodNameS
	 * @param classes
	 * @param objectO
	 * @return
	 */
	public static Object invoke(String classNameS, String methodNameS,
			Class[] classes, Object[] objectO) {
		Object object = null;
		try {
			Class className = (Class) Class.forName(classNameS);
			Method method = className.getDeclaredMethod(methodNameS, classes);
			// The Class object is passed as the receiver, which Method.invoke ignores for a static
			// method. A null result means either a void or null return or a caught failure.
			object = method.invoke(className, objectO);
		} catch (Exception e) {
            Log.d(TAG, "invoke classNameS=" + classNameS + ", methodNameS=" + methodNameS);
            Log.e(TAG, "invoke exception.", e);
		}
		return object;
	}

    public static Object invoke(Class<?> className, String methodNameS, Class[] classes, Object[] objectO) {
        Object object = null;
        try {
            Method method = className.getDeclaredMethod(methodNameS, classes);
            object = method.invoke(className, objectO);
        } catch (Exception e) {
            Log.i(TAG, "invoke className=" + className.toString() + ", methodNameS=" + methodNameS);
            Log.e(TAG, "invoke exception.", e);
        }
        return object;
    }

	public static boolean isMethodExist(String clz, String method) {
		Class clazz = null;
		Method[] methods = null;
		try {
			clazz = Class.forName(clz);
			methods = clazz.getDeclaredMethods();
			// Matches by name only, so any overload counts. Only methods declared on the class
			// itself are searched.
			for (Method mtd : methods) {
				String methodName = mtd.getName();
				if (method.equals(methodName)) {
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}
}
