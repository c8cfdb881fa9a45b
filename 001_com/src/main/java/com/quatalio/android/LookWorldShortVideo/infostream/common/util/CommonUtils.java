package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Small helpers of the info stream: lists, parsing, views and starting other apps.
 */
public class CommonUtils {

    private static final String META_APP_ID = "SMART_LIBS_APP_ID";
    private static final String META_CHANNEL = "SMART_LIBS_CHANNEL";

    public static boolean isEmpty(@Nullable Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int getListSize(@Nullable List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * The element at index, or null where the list is null or the index out of range.
     */
    @Nullable
    public static <T> T getListIndex(@Nullable List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> void addAll(List<T> to, @Nullable List<? extends T> from) {
        if (to != null && from != null) {
            to.addAll(from);
        }
    }

    public static List<String> asListExcludeNull(String[] array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (String s : array) {
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static void checkNull(Object o, String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    public static int parseInt(@Nullable String s, int defValue) {
        try {
            return s == null ? defValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * A JSON array of numbers such as "[2,5,9]"; null where the text is no such array.
     */
    @Nullable
    public static List<Integer> parseJSONArray(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public static <T> T fromJson(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String decodeUrl(@Nullable String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public static String encodeUrl(@Nullable String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Value divided by 10^scale, with scale decimals: format0(1234, 1) is "123.4".
     */
    public static String format0(long value, int scale) {
        return String.format(Locale.US, "%." + scale + "f", value / Math.pow(10, scale));
    }

    /**
     * Greatest common divisor.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return Math.abs(a);
    }

    public static boolean isPowerOf2(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * num distinct numbers from start (inclusive) to end (exclusive); all of them where the range
     * is smaller than num.
     */
    public static Set<Integer> random(int start, int end, int num) {
        Set<Integer> set = new HashSet<>();
        int count = Math.min(num, Math.max(0, end - start));
        Random random = new Random();
        while (set.size() < count) {
            set.add(start + random.nextInt(end - start));
        }
        return set;
    }

    public static boolean findClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static void close(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void copyStr(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static String getAppIdFromManifest(Context context) {
        return getMetaData(context, META_APP_ID);
    }

    public static String getChannelFromManifest(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta != null ? meta.get(key) : null;
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A query parameter of the intent's data URI, else the string extra of that name, else defValue.
     */
    public static String getQueryParameter(Intent intent, String key, @Nullable String defValue) {
        if (intent == null) {
            return defValue;
        }
        Uri uri = intent.getData();
        String value = null;
        if (uri != null && uri.isHierarchical()) {
            value = uri.getQueryParameter(key);
        }
        if (value == null) {
            value = intent.getStringExtra(key);
        }
        return value == null ? defValue : value;
    }

    @Nullable
    public static Activity transformActivityCtx(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static void removeFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeAndPostDelayed(View view, Runnable runnable, long delay) {
        view.removeCallbacks(runnable);
        view.postDelayed(runnable, delay);
    }

    public static void removeAndPostDelayed(Handler handler, Runnable runnable, long delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(@Nullable View view, Runnable runnable) {
        if (view != null) {
            view.removeCallbacks(runnable);
        }
    }

    public static void removeCallbacks(@Nullable Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public static void clearGlideTarget(Context context, ImageView... views) {
        Activity activity = transformActivityCtx(context);
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        for (ImageView view : views) {
            if (view != null) {
                Glide.with(context).clear(view);
            }
        }
    }

    /**
     * Clips the view's outline to rounded corners of radius px.
     */
    public static void setClipViewCornerRadius(View view, final int radius) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Opens a deep link or an app's launcher; false where nothing handles it.
     */
    public static boolean startApp(Context context, String urlOrPackage) {
        try {
            Intent intent;
            if (urlOrPackage != null && urlOrPackage.contains(":")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOrPackage));
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(urlOrPackage);
            }
            if (intent == null) {
                return false;
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void startPackageInstaller(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".smartinfo.fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no installer
        }
    }

    public static void goAppDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
