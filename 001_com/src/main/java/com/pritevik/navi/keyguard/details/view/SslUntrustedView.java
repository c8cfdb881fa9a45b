package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.system.keyguard.R;

/**
 * Shown in place of the web page when the page's certificate is not trusted. Back hides it again
 * (DetailPage.handleBackKey).
 */
public class SslUntrustedView extends LinearLayout {
    private SslUntrustViewClickCallback clickCallback;

    public interface SslUntrustViewClickCallback {
    }

    public SslUntrustedView(Context context) {
        this(context, null);
    }

    public SslUntrustedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.keyguard2_ssl_untrusted);
        addView(message);
        setVisibility(GONE);
    }

    public void setSslUntrustViewBtnClickCallback(SslUntrustViewClickCallback callback) {
        this.clickCallback = callback;
    }
}
