/*
 * Shows a one-time keyguard notice that the privacy policy changed, once the first-run permission
 * step is past. showIfNeeded returns early while PermissionDialog still reports its alert pending.
 * Otherwise it loads the accepted version into a static cache and, if that version is below 1,
 * registers a broadcast receiver and alerts the dialog. Confirming or cancelling unregisters that
 * receiver. While it is registered, the receiver dismisses the dialog when the "action" extra is
 * "dismiss" and otherwise calls showIfNeeded again. Accepting writes version 1 to both preferences
 * and the cache, which stops any further showing.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritevik.navi.keyguard.StatementActivity;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.smart.system.keyguard.R;

public class StatementDialog extends KeyguardDialog {
    /**
     * Null whenever nothing is registered, which lets register and unregister be called repeatedly
     * without double work.
     */
    private static BroadcastReceiver statementReceiver;
    /**
     * Zero means not loaded yet, so the preference is re-read on each call while it stays 0.
     */
    private static long statementAcceptedTime;

    public StatementDialog(Context context) {
        super("KEY_STATEMENT");
        title = context.getString(R.string.dialog_information_updated);
        positiveText = context.getString(R.string.I_got_it);
    }

    public static void showIfNeeded(final Context context) {
        if (PermissionDialog.isPermissionGranted(context)) {
            return;
        }
        // Example: a stored 0 leaves the cache at 0 and the dialog is shown; a stored 1 is cached
        // and later calls skip both the read and the dialog.
        if (statementAcceptedTime == 0) {
            statementAcceptedTime = MultiProcessPrefs.getStatementAlertVersion(context);
        }
        if (statementAcceptedTime < 1) {
            registerStatementReceiver(context);
            // Both the confirm and the cancel action unregister the receiver, so it lives only as
            // long as a shown dialog.
            new StatementDialog(context)
                    .setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            onConfirmed(context);
                        }
                    })
                    .setOnCancelAction(new Runnable() {
                        @Override
                        public void run() {
                            onCancelled(context);
                        }
                    })
                    .setOnKeyguard(true).alert(context);
        }
    }

    private static void onConfirmed(Context context) {
        unregisterStatementReceiver(context);
    }

    private static void onCancelled(Context context) {
        unregisterStatementReceiver(context);
    }

    public static void dismiss(Context context) {
        KeyguardDialog.dismissDialog(context, "KEY_STATEMENT");
    }

    private static void registerStatementReceiver(final Context context) {
        if (statementReceiver == null) {
            statementReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getStringExtra("action");
                    // A missing extra gives null, which fails this test and re-runs showIfNeeded;
                    // that does nothing once version 1 is stored.
                    if ("dismiss".equals(action)) {
                        dismiss(context);
                    } else {
                        showIfNeeded(context);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("com.pritevik.keyguard.action.STATEMENT_DIALOG");
            // The receiver stays held in the static field until unregisterStatementReceiver
            // removes it from this same context.
            context.registerReceiver(statementReceiver, intentFilter);
        }
    }

    private static void unregisterStatementReceiver(final Context context) {
        if (statementReceiver != null) {
            context.unregisterReceiver(statementReceiver);
            // Clearing the field lets a later showIfNeeded register a fresh receiver.
            statementReceiver = null;
        }
    }

    @Override
    public void onPositive(Context context) {
        // Writes only on the first acceptance; updating the cache too means later showIfNeeded
        // calls return without reading preferences.
        if (statementAcceptedTime < 1) {
            MultiProcessPrefs.setStatementAlertVersion(context, 1L);
            statementAcceptedTime = 1;
        }
    }

    @Override
    public View createView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null);

        SpannableString strUpdated = new SpannableString("请您仔细阅读变更后的故事锁屏");
        SpannableString strPrivacy = new SpannableString("隐私政策");
        strPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the policy screen with type 2 and bind_statement_dialog as extras; the
                // new-task flag is needed from a non-Activity context.
                Intent intent = new Intent(context, StatementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bind_statement_dialog", true);
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFF9000);
                ds.setUnderlineText(false);
            }
        }, 0, strPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strMessage = new SpannableString("，若您继续使用，表示已同意变更后的隐私政策。");
        // Assumes the inflated root is a TextView; the text is cleared and rebuilt from three
        // pieces so the link span covers only the policy words.
        TextView messageView = (TextView) view;
        messageView.setText("");
        messageView.append(strUpdated);
        messageView.append(strPrivacy);
        messageView.append(strMessage);
        // Needed so taps on the ClickableSpan reach its onClick.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
