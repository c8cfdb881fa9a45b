package com.smart.app.jijia.novel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Null-safe helpers for lists and maps.
 */
public class CollectionUtils {

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean contains(Collection<?> list, Object value) {
        return list != null && list.contains(value);
    }

    public static <T> List<T> asList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Maps each element by its key; a later element with the same key replaces an earlier one.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> toMap(List list, Function<V, K> keyOf) {
        HashMap<K, V> map = new HashMap<>();
        if (list != null) {
            for (Object item : list) {
                map.put(keyOf.apply((V) item), (V) item);
            }
        }
        return map;
    }
}
