package com.quatalio.app.android.timelyInfo.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Utility class for reflection.
 */
public class ReflectionUtils {	
	private static final String TAG = "FileManager_ReflectionUtils";
	/**
	 * Returns null when the class cannot be loaded; the failure is only printed to stderr, not
	 * logged under TAG.
	 */
	public static Class getClass(String className){
		Class cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return cls;
	}
	
    /**
     * get a declared field.
     * 
     * @param classNameS
     *            class name.
     * @param fieldNameS
     *            field name.
     * @return the field, or null if it cannot be found.
     */
    public static Field getField(String classNameS, String fieldNameS){
        Field field = null;
        try {
            // getDeclaredField finds only fields declared on that class itself, not inherited
            // ones.
            field = Class.forName(classNameS).getDeclaredField(fieldNameS);
        } catch (Exception e) {
        	Log.d(TAG, "getField fieldName=" + fieldNameS + ", classNameS=" + classNameS);
        	Log.e(TAG, "getField exception.", e);
        }
        return field;
    }
    
    /**
     * get a declared method.
     * 
     * @param classNameS
     *            class name.
     * @param methodNameS
     *            method name.
     * @param paramTypes
     *            parameter types of the method.
     * @return the method, or null if it cannot be found.
     */
    public static Method getMethod(String classNameS, String methodNameS, Class[] paramTypes){
        Method method = null;
        try {
            // Only methods declared directly on the class are found; inherited ones give
            // NoSuchMethodException, and the result is null.
            method = Class.forName(classNameS).getDeclaredMethod(methodNameS, paramTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }
    
    /**
     * 获取参数数量
     */
    public static int getMethodParaCnt(Method method){
        int count = 0;
        if(method == null){
            return count;
        }
        // A null method also gives 0, so 0 cannot tell a missing method from one with no
        // parameters.
        Type[] paramTypes = method.getGenericParameterTypes();
        count = paramTypes.length;        
        return count;
    }
    
    /**
     * invoke a declared static method.
     * 
     * @param classNameS
     *            class name.
     * @param methodNameS
     *            method name.
     * @param paramTypes
     *            parameter types of the method.
     * @param arguments
     *            invoke parameters.
     * @return the return object of the method invoked, or null on failure.
     */
    public static Object invoke(String classNameS, String methodNameS, Class[] paramTypes,
        Object[] arguments){
        Object object = null;
        try {
            Class<?> classType = Class.forName(classNameS);
            // The Class object is passed as the receiver, which Method.invoke ignores for static
            // methods, so only static methods can be called this way. A null result may mean the
            // method returned null or the call failed.
            object = classType.getDeclaredMethod(methodNameS, paramTypes).invoke(classType, arguments);
        } catch (Exception e) {
        	Log.d(TAG, "invoke classNameS=" + classNameS + ", methodNameS=" + methodNameS);
        	Log.e(TAG, "invoke exception.", e);
        }
        return object;
    }
    
    /**
     * is method exist.
     * 
     * @param classNameS
     *            class name.
     * @param methodNameS
     *            method name.
     * @return true if the class declares a method with this name.
     */
    public static boolean isMethodExist(String classNameS, String methodNameS) {
    	try {
    		Class cls = Class.forName(classNameS);
    		Method[] methods = cls.getDeclaredMethods();
    		for(Method method : methods) {
    			// Matches on name only, so any overload counts. methodNameS must not be null: that
    			// exception is not caught here.
    			if (methodNameS.equals(method.getName())) {
    				return true;
    			}
    		}
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    		return false;
    	}
    	return false;
    }
    
    /**
     * get a declared method.
     * 
     * @param cls
     *            class.
     * @param methodNameS
     *            method name.
     * @param paramTypes
     *            parameter types of the method.
     * @return the method, or null if it cannot be found.
     */
    public static Method getMethod(Class<?> cls, String methodNameS, Class[] paramTypes){
        Method method = null;
        try {
            // cls must not be null, because the catch block calls cls.toString() while logging.
            method = cls.getDeclaredMethod(methodNameS, paramTypes);
        } catch (Exception e) {
        	Log.d(TAG, "getMethod className=" + cls.toString() + ", methodName=" + methodNameS);
        	Log.e(TAG, "getMethod exception.", e);
        }
        return method;
    }
    
    /**
     * get a declared field.
     * 
     * @param className
     *            class.
     * @param fieldNameS
     *            field name.
     * @return the field, or null if it cannot be found.
     */
    public static Field getField(Class<?> className, String fieldNameS){
        Field field = null;
        try {
            // className must not be null, because the catch block calls className.toString() while
            // logging.
            field = className.getDeclaredField(fieldNameS);
        } catch (Exception e) {
        	Log.d(TAG, "getField fieldName=" + fieldNameS + ", className=" + className.toString());
        	Log.e(TAG, "getField exception.", e);
        }
        return field;
    }
    
    /**
     * invoke a declared static method.
     * 
     * @param cls
     *            class.
     * @param methodNameS
     *            method name.
     * @param paramTypes
     *            parameter types of the method.
     * @param arguments
     *            invoke parameters.
     * @return the return object of the method invoked, or null on failure.
     */
    public static Object invoke(Class<?> cls, String methodNameS, Class[] paramTypes,
        Object[] arguments){
        Object object = null;
        try {
            // Only static methods work, as the Class object is the receiver. cls must not be null,
            // because the catch calls cls.toString(). A null result does not tell failure from a
            // null return.
            object = cls.getDeclaredMethod(methodNameS, paramTypes).invoke(cls, arguments);
        } catch (Exception e) {
        	Log.i(TAG, "invoke className=" + cls.toString() + ", methodNameS=" + methodNameS);
        	Log.e(TAG, "invoke exception.", e);
        }
        return object;
    }
}
