/*
 * Builds the keyguard dialog stored under the key "KEY_STATEMENT" that tells the user the privacy
 * statement changed. Its message has an inline orange link that opens StatementActivity.
 * Confirming records statement version 1 in StatementStore once per process. showStatement only
 * dismisses whatever dialog KeyguardDialog holds under that key.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog;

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

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.StatementActivity;
import com.smart.system.keyguard.R;

import n1.StatementStore;

public class StatementDialog extends KeyguardDialog {
    /**
     * Static, so it lasts for the process: it starts at 0 and becomes 1 after the first
     * confirmation. It is never loaded from StatementStore, so the first confirmation after a
     * process restart writes the version again.
     */
    private static long statementRecorded; // 是否显示过用户协议

    public StatementDialog(Context context) {
        super("KEY_STATEMENT");
        title = context.getString(R.string.dialog_information_updated);
        positiveText = context.getString(R.string.I_got_it);
    }

    @Override
    public void onPositive(Context context) {
        // Guards the write so that repeated confirmations within one process hit StatementStore
        // only once.
        if (statementRecorded < 1) {
            StatementStore.setStatementVersion(context, 1L);
            statementRecorded = 1L;
        }
    }

    @Override
    public View createView(Context context) {
        View statementView = LayoutInflater.from(context).inflate(R.layout.lwsv_permission_dialog, null);
        // 绑定用户隐私政策
        SpannableString title = new SpannableString("请您仔细阅读变更后的故事锁屏");
        SpannableString privacyPolicy = new SpannableString("隐私政策");
        // The span covers the whole link text, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text appended at either edge outside the link.
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intentToPrivacy = new Intent(context, StatementActivity.class);
                // The context may not be an Activity, and Android refuses to start an activity
                // from a non-Activity context unless this flag is set.
                intentToPrivacy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentToPrivacy.putExtra("bind_statement_dialog", true);
                intentToPrivacy.putExtra("type", 2);
                context.startActivity(intentToPrivacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the default link colour and underline, which the next two
                // lines replace with opaque orange and no underline.
                super.updateDrawState(ds);
                ds.setColor(0xFFFF9000);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString message = new SpannableString("，若您继续使用，表示已同意变更后的隐私政策。");

        // The cast requires the inflated layout's root to be a TextView; any other root throws
        // ClassCastException here.
        TextView tvPermissionDescription = (TextView) statementView;
        // Clears any text the layout supplied, so the three appended pieces form the whole message
        // in order: title, link, message.
        tvPermissionDescription.setText("");
        tvPermissionDescription.append(title);
        tvPermissionDescription.append(privacyPolicy);
        tvPermissionDescription.append(message);
        // Without LinkMovementMethod the ClickableSpan receives no taps and the link does nothing.
        tvPermissionDescription.setMovementMethod(LinkMovementMethod.getInstance());
        return statementView;
    }

    public static void showStatement(Context context) {
        KeyguardDialog.dismissDialog(context, "KEY_STATEMENT");
    }
}
