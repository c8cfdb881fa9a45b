package com.smart.app.jijia.novel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.smart.app.jijia.novel.activity.MainActivity;

import java.util.Collection;

/**
 * Small helpers for lists, toasts and opening screens.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A null gravity keeps the toast's default position.
     */
    public static void showToast(Context context, String text, int duration, Integer gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != null) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /**
     * Opens the app at the novel's main screen; extras are put on its intent when given.
     */
    public static void openDefault(Activity activity, Intent extras) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
