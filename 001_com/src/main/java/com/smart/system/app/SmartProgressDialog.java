package com.smart.system.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The maker's themed progress dialog (a spinner with a message).
 */
public class SmartProgressDialog extends ProgressDialog {
    public SmartProgressDialog(Context context) {
        super(context);
    }
}
