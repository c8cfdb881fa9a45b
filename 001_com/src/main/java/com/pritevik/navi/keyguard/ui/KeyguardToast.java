package com.pritevik.navi.keyguard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.smart.system.keyguard.R;

import java.lang.reflect.Method;
import java.util.Locale;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;

/**
 * 锁屏显示时在锁屏主窗口上显示Toast，否则使用系统Toast
 *
 */
@Keep
public class KeyguardToast {
    private static final String TAG = "KeyguardToast";

    /**
     * The keyguard toast stays fully visible for 2000 ms, then fades out over 300 ms.
     */
    private static final long TOAST_DURATION = 2000L;

    /**
     * The same text shown again within 2500 ms is suppressed. Different text is always shown and
     * restarts the window.
     */
    private static final long LEAST_DELAY = 2500L;

    private static long sLastTime;

    private static String sOldText = "";

    private static View sSystemUIProcessToastView;

    /**
     * -1 means the margin has not been read yet. It is read once, from the first caller's
     * resources, and then cached.
     */
    private static int sYOffset = -1;

    /**
     * At the end of the fade, the view is removed and the reference cleared, so the next toast
     * inflates a fresh view. If the host is null, the reference is kept.
     */
    private static Runnable mToastAnimateEndAction = new Runnable() {
        @Override
        public void run() {
            final ViewGroup rootView = KeyguardViewHostManager.getInstance().getKeyguardViewHost();
            if (rootView != null) {
                rootView.removeView(sSystemUIProcessToastView);

                sSystemUIProcessToastView = null;
            }
        }

    };

    private static Runnable mToastHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (sSystemUIProcessToastView != null) {
                sSystemUIProcessToastView.animate().alpha(0.0f).setDuration(300L)
                        .withEndAction(mToastAnimateEndAction).start();
            }
        }

    };

    private static WindowManager.LayoutParams getWindowParams(Toast toast) {
        try {
            // The method is looked up by reflection. If it is missing, null comes back and the
            // toast is shown without the lock-screen flag.
            Method method = toast.getClass().getMethod("getWindowParams");
            method.setAccessible(true);
            return (WindowManager.LayoutParams) method.invoke(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get y offset of toast.
     *
     * @param context context by who running
     * @return y offset
     */
    private static int getYOffset(Context context) {
        if (sYOffset == -1) {
            sYOffset = context.getResources().getDimensionPixelSize(
                            R.dimen.toast_bottom_margin);
        }
        return sYOffset;
    }

    private static boolean isSystemUIProcess() {
        // "System UI process" here means KeyguardViewHostManager.getInstance() returns non-null.
        return KeyguardViewHostManager.getInstance() != null;
    }

    private static boolean needShow(String text) {
        final long now = System.currentTimeMillis();

        // For example, "A" at 0 ms is shown, "A" at 1000 ms is dropped, and "A" at 2600 ms is
        // shown. Dropped calls do not move sLastTime.
        if (text.equals(sOldText) && ((now - sLastTime) < LEAST_DELAY)) {
            return false;
        }
        sOldText = text;
        sLastTime = now;
        return true;
    }

    /**
     * Show a string on toast, will check if showable first.
     *
     * @param context context by who running
     * @param resId the id of string to show
     */
    public static void show(Context context, int resId) {
        String textString = null;
        try {
            textString = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            DebugLogUtil.e(TAG, String.format(Locale.US,
                    "show the given ID[%d] does not exist.", resId));
        }

        // A missing resource is logged and nothing is shown.
        if (textString != null) {
            show(context, textString);
        }
    }

    @SuppressLint("ShowToast")
    private static void showOriginToast(Context context, String textString) {
        Toast toast = Toast.makeText(context, textString, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.BOTTOM, 0,
                getYOffset(context));

        // On API 26 and above, the toast window gets FLAG_SHOW_WHEN_LOCKED so it can appear over
        // the lock screen.
        if (Build.VERSION.SDK_INT >= 26){
            WindowManager.LayoutParams windowParam=KeyguardToast.getWindowParams(toast);
            if(windowParam!=null) {
                windowParam.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            }
        }

        toast.show();
    }

    private static void showToastOnKeyguard(Context context, String textString) {
        final FrameLayout rootView = KeyguardViewHostManager.getInstance().getKeyguardViewHost();

        if (rootView == null) {
            return;
        }
        DebugLogUtil.d(TAG, "rootView != null");

        // If the previous toast is still attached, it is reused. Cancelling the fade also skips
        // its end action, so the view is not removed. Alpha is then restored and the hide timer
        // restarts.
        if (sSystemUIProcessToastView != null
                && rootView.indexOfChild(sSystemUIProcessToastView) != -1) {
            TextView textView = (TextView)sSystemUIProcessToastView.findViewById(R.id.toast_text);

            textView.setText(textString);

            sSystemUIProcessToastView.animate().cancel();

            sSystemUIProcessToastView.setAlpha(1);

            // Removing the pending hide first leaves exactly one hide queued.
            rootView.removeCallbacks(mToastHideRunnable);

            rootView.postDelayed(mToastHideRunnable,
                    TOAST_DURATION);
        } else {

            FrameLayout.LayoutParams params;

            LayoutInflater inflate = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated with no parent. Its layout params are supplied at addView.
            sSystemUIProcessToastView = (RelativeLayout) inflate.inflate(
                    R.layout.lwsv_keyguard_toast, null);

            TextView textView = (TextView) sSystemUIProcessToastView.findViewById(
                            R.id.toast_text);

            textView.setText(textString);

            params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

            params.gravity =
                    Gravity.BOTTOM;
            params.bottomMargin =
                    getYOffset(context);


            rootView.addView(sSystemUIProcessToastView, params);

            sSystemUIProcessToastView.setAlpha(0f);
            sSystemUIProcessToastView.animate().alpha(1.0f).setDuration(300).start();

            // The hide timer starts when the view is added, so the fade-out begins 2000 ms after
            // the 300 ms fade-in starts.
            rootView.postDelayed(mToastHideRunnable,
                    TOAST_DURATION);
        }

        DebugLogUtil.d(TAG, String.format("sSystemUIProcessToastView != null = %b, "
                + "rootView.indexOfChild(sSystemUIProcessToastView) = %d",
                sSystemUIProcessToastView != null, rootView.indexOfChild(sSystemUIProcessToastView)));
    }

    /**
     * Show a string resource as a system toast.
     *
     * @param context context by who running
     * @param resId the id of string to show
     */
    public static void simpleShow(Context context, int resId) {
        String textString = null;
        try {
            textString = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            DebugLogUtil.e(TAG, String.format(Locale.US, "simpleShow the given ID[%d] does not exist.", resId));
        }

        if (textString != null) {
            simpleShow(context, textString);
        }
    }

    /**
     * Show a string on toast, will check if showable first.
     *
     * @param context context by who running
     * @param textString the string to show
     */

    public static void show(Context context, String textString) {
        // Empty text is ignored. The rate limit state is static, so it is shared with simpleShow.
        if (TextUtils.isEmpty(textString)) {
            DebugLogUtil.e(TAG, "show text is empty.");
            return;
        }

        if (!needShow(textString)) {
            DebugLogUtil.e(TAG, "too short time to show second toast.");
            return;
        }

        // In the keyguard process, the toast goes on the keyguard while the keyguard is showing,
        // otherwise it is a system toast. Other processes forward the text to RomCrossActivityManager.
        if (isSystemUIProcess()) {
            if (KeyguardViewHostManager.getInstance()
                    .isShowingAndNotDismissing()) {
                showToastOnKeyguard(context, textString);
            } else {
                showOriginToast(context, textString);
            }
        } else {
            RomCrossActivityManager
                    .getInstance().notifyShowToast(context, textString);
        }
    }

    /**
     * Show a string as a system toast, will check if showable first.
     *
     * @param context context by who running
     * @param textString the string to show
     */

    public static void simpleShow(Context context, String textString) {
        if (TextUtils.isEmpty(textString)) {
            DebugLogUtil.e(TAG, "simpleShow text is empty.");
            return;
        }

        if (!needShow(textString)) {
            DebugLogUtil.e(TAG, "too short time to show second toast.");
            return;
        }

        // A system toast is used even while the keyguard is showing.
        showOriginToast(context, textString);
    }
}
