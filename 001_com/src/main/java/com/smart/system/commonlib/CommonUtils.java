package com.smart.system.commonlib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers and small system jumps shared by the maker's libraries.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The item at index, or null when the list is null or the index is out of range. */
    public static <T> T getListIndex(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /** Inserts item at index; an index past the end appends, a null list or item is ignored. */
    public static <T> void add(List<T> list, T item, int index) {
        if (list == null || item == null) {
            return;
        }
        list.add(Math.max(0, Math.min(index, list.size())), item);
    }

    /** Adds item unless the list already holds it (or it is null); true when added. */
    public static <T> boolean addIfNotExist(List<T> list, T item) {
        if (list == null || item == null || list.contains(item)) {
            return false;
        }
        return list.add(item);
    }

    public static <T> void addAll(List<T> to, List<? extends T> from) {
        if (to != null && from != null) {
            to.addAll(from);
        }
    }

    /** Opens the system page of this app's details (permissions and so on). */
    public static void goAppDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
