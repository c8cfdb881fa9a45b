package com.smart.system.commonlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * View helpers: unit conversion, rounded backgrounds, bar colours and null-safe setters that skip
 * updates which change nothing.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Gives the view a rounded background of one colour with a border. Radius and border width
     * are in dp; Integer.MAX_VALUE as radius makes a pill.
     */
    public static void setGradientDrawable(View view, int radiusDp, int color, int strokeWidthDp, int strokeColor) {
        setGradientDrawable(view, radiusDp, new int[]{color, color}, strokeWidthDp, strokeColor);
    }

    /** A transparent shape with only a stroke, its width in pixels. */
    public static void setGradientDrawable(View view, int radiusDp, int strokeWidthPx, int strokeColor) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp2px(view.getContext(), radiusDp));
        drawable.setStroke(strokeWidthPx, strokeColor);
        view.setBackground(drawable);
    }

    /** As above with a left-to-right gradient of the given colours. */
    public static void setGradientDrawable(View view, int radiusDp, int[] colors, int strokeWidthDp, int strokeColor) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(radiusDp == Integer.MAX_VALUE ? Integer.MAX_VALUE : dp2px(context, radiusDp));
        if (strokeWidthDp > 0) {
            drawable.setStroke(dp2px(context, strokeWidthDp), strokeColor);
        }
        view.setBackground(drawable);
    }

    /** Colours the status and navigation bars; lightStatusBar asks for dark status icons. */
    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null && !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null && view.getCurrentTextColor() != color) {
            view.setTextColor(color);
        }
    }

    public static void setTextSize(TextView view, int unit, float size) {
        if (view != null) {
            view.setTextSize(unit, size);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
