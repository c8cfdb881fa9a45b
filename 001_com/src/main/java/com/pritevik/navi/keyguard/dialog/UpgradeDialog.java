/*
 * Builds a cancelable keyguard dialog, keyed "KEY_APK_UPGRADE_DIALOG", that announces a new app
 * version from a NewVersionInfo. The constructor only stores the info and two display flags.
 * createView reads them later to pick between a message for a downloaded package and one that
 * shows the download size. It then fills in the release note and, when asked, wires a checkbox
 * that turns off further notifications for this version number.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.db.attache.NewVersionDB;
import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.smart.system.keyguard.R;

public class UpgradeDialog extends KeyguardDialog {
    private NewVersionInfo info;
    private boolean showNotifyCheckbox;
    private boolean apkNotDownloaded;
    public UpgradeDialog(NewVersionInfo info, boolean showNotifyCheckbox, boolean apkNotDownloaded) {
        super("KEY_APK_UPGRADE_DIALOG");
        this.info = info;
        this.showNotifyCheckbox = showNotifyCheckbox;
        this.apkNotDownloaded = apkNotDownloaded;
        // Lets it appear over the keyguard and close by cancel or by a touch outside it.
        setOnKeyguard(true);
        setCancelable(true);
        setCancelableOnTouchOutside(true);
    }

    public static void dismiss(Context context) {
        KeyguardDialog.dismissDialog(context, "KEY_APK_UPGRADE_DIALOG");
    }

    @Override
    public View createView(final Context context){
        NewVersionInfo info = this.info;
        boolean showNotifyCheckbox = this.showNotifyCheckbox;
        boolean apkNotDownloaded = this.apkNotDownloaded;
        final String versionNumber = info.getNewVersionNumber();
        View view = LayoutInflater.from(context).inflate(R.layout.update_new_version_info_dialog, null);

        // When the package is already downloaded, the subtitle is shown and the text gives only
        // the version; otherwise it gives the version and the size.
        boolean hasApk = !apkNotDownloaded;

        view.findViewById(R.id.dialog_new_version_info_sub_title_hasApk)
                .setVisibility(hasApk ? View.VISIBLE : View.GONE);
        TextView versionView = (TextView) view.findViewById(R.id.dialog_new_version_info_version_and_size);
        if (hasApk) {
            versionView.setText(context.getResources()
                    .getString(R.string.dialog_new_version_info_version_hasApk,versionNumber));
        } else {
            // Dividing by a float keeps the fraction. Example: 5242880 bytes gives 5.0, and
            // 1572864 bytes gives 1.5.
            float sizeMB = info.getFileSize() / (1024f * 1024f); // M
            versionView.setText(context.getResources()
                    .getString(R.string.dialog_new_version_info_version_2, versionNumber, sizeMB));
        }

        TextView contentView = (TextView) view.findViewById(R.id.dialog_new_version_info_release_note);
        contentView.setText(info.getReleaseNote());

        CheckBox notifyCheckBox = (CheckBox) view.findViewById(R.id.dialog_new_version_info_next_notifiy);
        // Only on that model is the gold checkbox drawable used; elsewhere the layout's default
        // stays.
        if (AmigoKeyguardUtils.isModelM2017()) {
            notifyCheckBox.setButtonDrawable(R.drawable.net_dialog_cb_selector_gold);
        }
        final LinearLayout checkboxLayout = (LinearLayout) view.findViewById(R.id.dialog_checkbox_info);
        if (showNotifyCheckbox) {
            // Checking stores "need show" as false for this version and unchecking stores true;
            // the red dot is refreshed each time so it reflects the change.
            notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NewVersionDB.getInstance(context).updateNotificationNeedShow(versionNumber, !isChecked);
                    RedDotManager.getInstance(context).refresh();
                }
            });
        } else {
            // When the checkbox is not wanted, the whole row is hidden and no listener is
            // attached.
            checkboxLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
