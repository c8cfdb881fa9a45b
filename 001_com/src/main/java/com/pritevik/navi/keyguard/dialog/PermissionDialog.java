/*
 * Builds the first-run agreement dialog under the key "KEY_PERMISSION" and records its show, agree
 * and disagree events to statistics. Its message links the privacy policy to StatementActivity. A
 * static flag caches whether the network alert preference is still set. isPermissionGranted starts
 * from true and re-reads the preference only while the flag stays true, so once it reads false it
 * stays false for the process. Agreeing clears that preference, stores statement version 1 and
 * notifies the cross-activity manager, so StatementDialog.showIfNeeded later finds version 1 and
 * shows nothing.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritevik.navi.keyguard.StatementActivity;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.smart.system.keyguard.R;

public class PermissionDialog extends KeyguardDialog {
    /**
     * Starts true so the first isPermissionGranted call consults the preference; nothing in this
     * class ever sets it back to true.
     */
    private static boolean permissionGranted = true;

    public PermissionDialog(Context context) {
        super("KEY_PERMISSION");
        title = context.getString(R.string.dialog_information_point);
        positiveText = context.getString(R.string.dialog_agree);
        negativeText = context.getString(R.string.dialog_disagree);
    }

    private static void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Example: if the preference reads true, the flag stays true and the next call reads it again;
     * once it reads false, the flag latches false and later calls return false without touching
     * the preference.
     */
    public static boolean isPermissionGranted(Context context) {
        if (permissionGranted) {
            permissionGranted = MultiProcessPrefs.isNetworkAlert(context);
        }
        return permissionGranted;
    }

    /**
     * Uses the same key passed to the super constructor, so it closes only this dialog.
     */
    public static void dismiss(Context context) {
        KeyguardDialog.dismissDialog(context, "KEY_PERMISSION");
    }

    @Override
    public void alert(final Context context) {
        super.alert(context);
        // Logs the show only after the base class has alerted, tagged with the inherited type.
        StatisticsHelper.netPermissonDialogShow(context, type);
    }

    @Override
    public void onNegative(Context context) {
        StatisticsHelper.netPermissonFalse(context, type);
    }

    @Override
    public void onPositive(Context context) {
        // Guarded by the flag so the preference writes and the notify run at most once per
        // process, while the agree statistic is logged on every tap.
        if (permissionGranted) {
            MultiProcessPrefs.setNetworkAlert(context, false);
            // Version 1 is the value StatementDialog treats as already accepted, since it shows
            // only while the stored version is below 1.
            MultiProcessPrefs.setStatementAlertVersion(context, 1L);
            setPermissionGranted(false);
            RomCrossActivityManager.getInstance().notifyPermissionAllowed(context);
        }
        StatisticsHelper.netPermissonTrue(context, type);
    }

    @Override
    public View createView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null);

        SpannableString strStory = new SpannableString("故事锁屏每次亮屏时展示已下载图片（含静态或互动广告），"
                + "且在WLAN网络下会自动更新版本。使用过程中需要联网、存储、电话（读取设备识别码）权限，"
                + "获取网络，锁屏图片及设备等信息。\n"
                + "我们承诺相关个人信息的收集仅用于我们声明的目的，详情请查看关于故事锁屏的");
        SpannableString strTerms = new SpannableString("");
        strTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StatementActivity.class);
                intent.putExtra("bind_permission_dialog", true);
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link look with an opaque orange color and no underline.
                ds.setColor(0xFFFF9000);
                ds.setUnderlineText(false);
            }
        }, 0, strTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strAnd = new SpannableString("和");
        SpannableString strPrivacy = new SpannableString("隐私政策");
        strPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; type 2
                // and bind_permission_dialog are passed as extras to StatementActivity.
                Intent intent = new Intent(context, StatementActivity.class);
                intent.putExtra("bind_permission_dialog", true);
                intent.putExtra("type", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFF9000);
                ds.setUnderlineText(false);
            }
        }, 0, strPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strTouchTips = new SpannableString("。\n点击 \"同意\" 即表示您同意上述内容。");
        // The layout's root must be a TextView or this cast throws.
        TextView messageView = (TextView) view;
        // Clears first, then appends each piece so every span keeps its own range in the final
        // text.
        messageView.setText("");
        messageView.append(strStory);
        messageView.append(strTerms);
        messageView.append(strAnd);
        messageView.append(strPrivacy);
        messageView.append(strTouchTips);
        // Without LinkMovementMethod the ClickableSpan taps would not fire.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
