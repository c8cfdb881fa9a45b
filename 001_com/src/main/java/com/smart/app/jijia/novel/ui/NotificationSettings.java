/*
 * Decides when to prompt the user to turn on app notifications and shows that prompt. showIfNeeded
 * first checks the system setting. It then reads a record of how many prompts were answered, when
 * the last answer came and whether the user chose to open settings. The record is cached in memory
 * and saved as JSON in preferences. The first prompt comes once the app has been alive at least 4
 * days, the second more than 3 days after the last answer and the third more than 7 days after.
 * There is none after three answers or once settings was chosen. Only the two button handlers in
 * showSettingsDialog update the record, so a prompt that is shown but never answered does not
 * count.
 */
package com.smart.app.jijia.novel.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.utils.AppConfig;
import com.smart.app.jijia.novel.utils.AppInfo2;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.widget.RoundedDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings {

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(MyApplication.getInstance()).areNotificationsEnabled();
    }

    public interface SettingsDialogListener {
        void onPositiveClick(int times);
    }

    /**
     * The zero and false defaults mean no prompt has been answered yet.
     */
    private static class DialogTimes {
        int times = 0;
        long lastTimeMillis = 0;
        boolean clickGoToSettings;

        @Override
        public String toString() {
            return "DialogTimes{" +
                    "clickGoToSettings=" + clickGoToSettings +
                    ", times=" + times +
                    ", lastTimeMills=" + lastTimeMillis +
                    '}';
        }
    }

    /**
     * Loaded lazily once per process; after that, reads come from memory and recordDialogShown
     * updates memory and preferences together.
     */
    private static DialogTimes cachedDialogTimes;

    @NonNull
    private static DialogTimes loadDialogTimes() {
        if (cachedDialogTimes == null) {
            cachedDialogTimes = new DialogTimes();
            // If the preference is missing, the all-zero record is used. Malformed JSON is thrown
            // by the JSONObject constructor before any field is read, so the record stays at its
            // defaults.
            String rec = PreferenceUtil.getString("notification_settings_dialog_times", null);
            if (rec != null) {
                try {
                    JSONObject jsonObject = new JSONObject(rec);
                    cachedDialogTimes.times = jsonObject.optInt("times");
                    // The key "lastTimeMills" must match the one written in recordDialogShown, or
                    // the last time would read back as 0.
                    cachedDialogTimes.lastTimeMillis = jsonObject.optLong("lastTimeMills");
                    cachedDialogTimes.clickGoToSettings = jsonObject.optBoolean("clickGoToSettings", false);
                } catch (JSONException ignore) {
                }
            }
        }
        return cachedDialogTimes;
    }

    /**
     * Each call counts one answered prompt. A null clickGoToSettings keeps the stored flag, while
     * true sets it, which stops all later prompts.
     */
    private static DialogTimes recordDialogShown(long curTimeMillis, Boolean clickGoToSettings) {
        DialogTimes dialogTimes = loadDialogTimes();
        dialogTimes.times++;
        dialogTimes.lastTimeMillis = curTimeMillis;
        dialogTimes.clickGoToSettings = (clickGoToSettings != null) ? clickGoToSettings : dialogTimes.clickGoToSettings;

        // The JSON is built by hand. This works because only numbers and a boolean are inserted,
        // so no escaping is needed.
        String rec = "{ \"times\":" + dialogTimes.times + ", \"lastTimeMills\": " + dialogTimes.lastTimeMillis +
                ", \"clickGoToSettings\": " + dialogTimes.clickGoToSettings + "}";
        PreferenceUtil.applyString("notification_settings_dialog_times", rec);

        return dialogTimes;
    }

    // 判断是否需要弹出打开通知权限的对话框，当发现需要弹框的情况下会弹出并返回true，否则什么也不做，返回false。
    public static boolean showIfNeeded(Activity activity, SettingsDialogListener listener) {
        boolean isEnabled = isNotificationEnabled();
        DebugLogUtil.debug("NotificationSettings", "check areNotificationsEnabled:" + isEnabled);
        if (!isEnabled) {
            DialogTimes dialogTimes = loadDialogTimes();
            long curTimeMills = System.currentTimeMillis();
            DebugLogUtil.debug("NotificationSettings", "check dialogTimes:" + dialogTimes + ", curTime:" + curTimeMills);
            // Once the user has tapped the go-to-settings button, the prompt is never shown again.
            if (dialogTimes.clickGoToSettings) {
                return false;
            }

            int times = dialogTimes.times;
            // The first prompt depends only on app age: with AppConfig.getAliveDays() at 4 or
            // more, it shows straight away.
            if (times == 0) {
                final int showLimitDays = 4;
                int days = AppConfig.getAliveDays();
                DebugLogUtil.debug("NotificationSettings", "check aliveDays:" + days);
                if (days >= showLimitDays) {
                    showSettingsDialog(activity, listener);
                    return true;
                }
            } else if (times == 1) { // 第2次弹对话框是在第一次弹对话框3天后
                // 3*24*3600 is 259200 as an int, and multiplying by 1000L gives 259,200,000 ms as
                // a long. For example, a last answer at 1,000,000,000 allows the prompt once the
                // clock passes 1,259,200,000. Because of Math.abs, a clock set back by more than
                // the interval also qualifies.
                final long intervalMills = 3 * 24 * 3600 * 1000L;   // 3 days
                if (Math.abs(curTimeMills - dialogTimes.lastTimeMillis) > intervalMills) {
                    showSettingsDialog(activity, listener);
                    return true;
                }
            } else if (times == 2) { // 第3次弹对话框是7天之后
                // The same calculation gives 604,800,000 ms for 7 days.
                final long intervalMills = 7 * 24 * 3600 * 1000L;   // 7 days
                if (Math.abs(curTimeMills - dialogTimes.lastTimeMillis) > intervalMills) {
                    showSettingsDialog(activity, listener);
                    return true;
                }
            }
        }

        // Reached when notifications are enabled, when a time or age condition is not met, or when
        // three or more answers have been recorded.
        return false;
    }

    private static void showSettingsDialog(Activity activity, SettingsDialogListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.dialog_notification_settings, null);
        View content = contentView.findViewById(com.smart.app.jijia.QieziFreeNovel.R.id.content);
        TextView okView = contentView.findViewById(R.id.positiveTextView);
        TextView laterView = contentView.findViewById(R.id.negativeTextView);

        float radius = AppInfo2.dp2px(activity, 14);
        content.setBackground(new RoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, radius, radius,  radius, radius}));

        SpannableString content_spannable = new SpannableString("以后再说");
        // The span from 0 to 4 covers the whole four-character text, so the end index has to
        // change if the text does.
        content_spannable.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        laterView.setText(content_spannable);

        // setCancelable(false) keeps the back key from closing the prompt, so it is meant to be
        // left through one of its two buttons.
        final CustomViewDialog dialog = new CustomViewDialog.Builder(activity)
                .setContentView(contentView)
                .setCancelable(false)
                .build();
        dialog.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the system settings screen opens. Recording with
                // true then stops showIfNeeded from prompting again.
                dialog.dismiss();
                ListUtil.openNotificationSettings(activity); // go to system settings
                long ts = System.currentTimeMillis();
                DialogTimes dialogTimes = recordDialogShown(ts, true);
                StatsAgent.onEvent(activity, "notification_setting_dialog", DataMap.create().putString("which", "positive").putInt("times", dialogTimes.times));
                if (listener != null) {
                    // The listener gets the count after the increment, so the first answer passes
                    // 1.
                    listener.onPositiveClick(dialogTimes.times);
                }
            }
        });

        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                long ts = System.currentTimeMillis();
                // Passing null keeps the flag unchanged, so a "later" answer only moves the
                // schedule on to the next interval.
                DialogTimes dialogTimes = recordDialogShown(ts, null);
                StatsAgent.onEvent(activity, "notification_setting_dialog", DataMap.create().putString("which", "negative").putInt("times", dialogTimes.times));
            }
        });
    }
}
