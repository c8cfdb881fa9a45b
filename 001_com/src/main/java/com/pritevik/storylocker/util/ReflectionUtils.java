package com.pritevik.storylocker.util;

import android.content.res.Resources;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Reaching members of classes that the SDK does not expose, by name; a failure gives null. */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /** Ids of the framework's own resources, looked up once each. */
    public static class FrameworkResCache {
        private static final Map<String, Integer> STRINGS = new HashMap<String, Integer>();

        /** The id of the framework string of that name, or 0. */
        public static synchronized int getInternalStringId(String name) {
            Integer id = STRINGS.get(name);
            if (id == null) {
                id = Resources.getSystem().getIdentifier(name, "string", "android");
                STRINGS.put(name, id);
            }
            return id;
        }
    }

    /** Calls methods of one class (on one object, or static) by name. */
    public static class ReflectionDelegate {
        private final Class<?> mClass;
        private final Object mTarget;

        /** The class by name (or the target's class), the target, and the class loader to use. */
        public ReflectionDelegate(String className, Object target, ClassLoader loader) {
            Class<?> type = null;
            try {
                type = className != null ? Class.forName(className, true,
                        loader != null ? loader : ReflectionUtils.class.getClassLoader()) : target.getClass();
            } catch (ClassNotFoundException e) {
                DebugLogUtil.d(TAG, "no class " + className);
            }
            mClass = type;
            mTarget = target;
        }

        public Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) {
            return call(mTarget, methodName, parameterTypes, args);
        }

        public Object invokeStatic(String methodName, Class<?>[] parameterTypes, Object[] args) {
            return call(null, methodName, parameterTypes, args);
        }

        private Object call(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
            if (mClass == null) {
                return null;
            }
            try {
                Method method = mClass.getDeclaredMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
                method.setAccessible(true);
                return method.invoke(target, args == null ? new Object[0] : args);
            } catch (Exception e) {
                DebugLogUtil.d(TAG, "cannot call " + mClass.getName() + "." + methodName + ": " + e);
                return null;
            }
        }
    }

    /** The value of the field of the class (on the object, or static), or null. */
    public static Object getMemberVariableValue(String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "no field " + className + "." + fieldName);
            return null;
        }
    }
}
