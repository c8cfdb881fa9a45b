/*
 * Shows a confirmation dialog about data use before an app download. Confirming dismisses it,
 * records a statistics event and posts a DownloadEvent on the default EventBus, so the download
 * itself is left to whatever subscribes to that event.
 */
package com.obtatec.filemanager.utils;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obtatec.filemanager.apk.net.event.DownloadEvent;
import com.obtatec.filemanager.apk.net.vo.NetAppEntity;
import com.obtatec.filemanager.R;

import org.greenrobot.eventbus.EventBus;

public class DialogUtil {
    private static final String TAG = "FileManager_DialogUtil";

    /**
     * The context must be able to show a dialog. The download starts only from the positive
     * button; cancel just dismisses.
     */
    public static void showConfirmDialog(final Context context, final NetAppEntity entity) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.msg_data_used_toast));
        builder.setMessage(context.getString(R.string.msg_data_used_info));
        builder.setPositiveButton(context.getString(R.string.msg_data_used_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString(), ", id: ", String.valueOf(id));
                dialog.dismiss();

                Statistics.onEvent(context, "热门应用下载");

                // Posted after dismissing and logging the statistic. Subscribers get the same
                // entity passed in, not a copy.
                EventBus.getDefault().post(new DownloadEvent(entity));
            }
        });
        // This listener only logs and dismisses, so nothing is posted and the entity goes unused
        // on cancel.
        builder.setNegativeButton(context.getString(R.string.msg_data_used_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString(), ", which: ", String.valueOf(which));
                        dialog.dismiss();
                    }
                });
        // The dialog is not stored, so the caller cannot dismiss it later, and each call builds
        // and shows a new one, so two calls stack two dialogs.
        Dialog dialog = builder.create();
        dialog.show();
    }

}
