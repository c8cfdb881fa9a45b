package com.obtatec.filemanager.view;

import android.content.Context;

import amigoui.app.AmigoProgressDialog;

/**
 * Progress dialog of the long file operations (paste, delete, compress, encrypt): besides the
 * bar it shows how many files of how many are done.
 */
public class FileProgressDialog extends AmigoProgressDialog {
    private boolean mNeedChangeColor = true;

    public FileProgressDialog(Context context) {
        super(context);
    }

    /** Shows "current/total" beside the bar. */
    public void setProgressNumber(int current, int total) {
        setProgressNumberFormat(current + "/" + total);
    }

    /** Whether the dialog follows the theme-colour service. */
    public void setNeedChangeColor(boolean needChangeColor) {
        mNeedChangeColor = needChangeColor;
    }
}
