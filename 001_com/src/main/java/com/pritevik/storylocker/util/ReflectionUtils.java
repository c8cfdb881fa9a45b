package com.pritevik.storylocker.util;

public class ReflectionUtils {
    public enum FrameworkResCache {
        
    }

    public static class ReflectionDelegate {
    }

    public static Object getMemberVariableValue(String string, Object arg, String string2) {
        return null;
    }
}
