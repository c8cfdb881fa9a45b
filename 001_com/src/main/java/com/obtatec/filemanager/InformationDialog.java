package com.obtatec.filemanager;

import android.content.Context;
import android.content.DialogInterface;

import amigoui.app.AmigoAlertDialog;

/**
 * The details of one file or folder: name, where it is, its size (or how many items a folder
 * holds), when it changed and whether it can be read and written.
 */
public class InformationDialog extends AmigoAlertDialog {

    public InformationDialog(Context context, FileInfo f, String displayPath) {
        super(context);
        setTitle(R.string.info_title);
        StringBuilder message = new StringBuilder();
        message.append(context.getString(R.string.info_name, f.fileName)).append('\n');
        message.append(context.getString(R.string.info_location, displayPath)).append('\n');
        if (f.isDir) {
            message.append(context.getString(R.string.info_contents, f.count)).append('\n');
        } else {
            message.append(context.getString(R.string.info_size, Util.convertStorage(f.fileSize)))
                    .append('\n');
        }
        message.append(context.getString(R.string.info_modified,
                Util.formatDateString(context, f.modifiedDate))).append('\n');
        message.append(context.getString(R.string.info_readable,
                context.getString(f.canRead ? R.string.yes : R.string.no))).append('\n');
        message.append(context.getString(R.string.info_writable,
                context.getString(f.canWrite ? R.string.yes : R.string.no)));
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm),
                (DialogInterface.OnClickListener) null);
    }
}
