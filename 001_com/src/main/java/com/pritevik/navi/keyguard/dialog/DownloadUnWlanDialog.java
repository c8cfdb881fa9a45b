/*
 * Shows the prompt raised before a download on a non-WLAN network, choosing button labels and
 * content by the scene number in type. Callers set size, save path and file name through the
 * chained setters, then call alert, which fills in texts or builds a custom view and hands display
 * to the base class. For scenes 401 to 409 the view carries a remember check box. The button
 * handlers store the remembered choice and report statistics whether or not the box was ticked.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartCheckBox;

import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

public class DownloadUnWlanDialog extends KeyguardDialog {

	private String fileName = null;
	private String savePath = null;
	/**
	 * Zero or negative means the size is unknown, so the notice uses a generic wording instead of
	 * a formatted size.
	 */
	protected long dataSize = 0;
	/**
	 * Assigned only when the net-state view is built, so on a fresh instance it stays null for
	 * scenes 100, 200 and 300; every reader null-checks it.
	 */
	protected SmartCheckBox checkBox;

	public DownloadUnWlanDialog(Context context) {
		super("KEY_DOWNLOAD_FILE_UNWLAN");

		systemWindow = true;

		title = context.getString(R.string.dialog_information);
	}

	private void applyWlanConfirmTexts(Context context) {
		positiveText = context.getString(R.string.dialog_ok);
		negativeText = context.getString(R.string.wallpaper_apk_update_wlan);
	}

	private void applyWlanTexts(Context context) {
		positiveText = context.getString(R.string.dialog_ok);
		negativeText = context.getString(R.string.wallpaper_apk_update_wlan);
	}

	private void applyDataUpdateTexts(Context context) {
		positiveText = context.getString(R.string.wallpaper_apk_update_data);
		negativeText = context.getString(R.string.webview_download_dialog_smart_continue);
	}

	public static void dismissDownloadUnWlanDialog(Context context) {
		dismissDialog(context, "KEY_DOWNLOAD_FILE_UNWLAN");
	}

	/**
	 * Persists the remembered download choice for scenes 401 to 409 when the box is ticked:
	 * btnMask 1 (negative button) stores setting 1 and btnMask 2 (positive) stores 2. The write is
	 * skipped when the stored value already matches, and other scenes change nothing.
	 */
	private void handleRememberChoice(Context context, int btnMask) {
		switch (type) {
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
				if (null != checkBox && checkBox.isChecked()) {
					int cur_value = MultiProcessPrefs.getDownloadSettingKey(context);
					if (btnMask == 1) {
						if (cur_value != 1) {
							MultiProcessPrefs.setDownloadSettingKey(context, 1);
						}
					} else if (btnMask == 2) {
						if (cur_value != 2) {
							MultiProcessPrefs.setDownloadSettingKey(context, 2);
						}
					}
				}
				break;
		}
	}

	/**
	 * Overwrites the title and both button labels that were set earlier, then fills the inflated
	 * layout. Example: with dataSize 0 the else branch runs, so the generic appended wording is
	 * formatted into the notice in place of a size.
	 */
	private View createNetStateView(Context context) {
		title = context.getString(R.string.webview_download_dialog_title);
		positiveText = context.getString(R.string.webview_download_dialog_continue);
		negativeText = context.getString(R.string.webview_download_dialog_smart_continue);

		LinearLayout linear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lwsv_webview_download_dialog, null);
		TextView mobileTextView = (TextView) linear.findViewById(R.id.netstate);
		String notice = null;
		if (dataSize > 0) {
			notice = FileUtils.getDataSize(dataSize);
			notice = context.getString(R.string.webview_download_dialog_netstate_notice, notice);
		} else {
			notice = context.getString(R.string.webview_download_dialog_netstate_notice_append);
			notice = context.getString(R.string.webview_download_dialog_netstate_notice, notice);
		}
		TextView fileNameTextView = (TextView) linear.findViewById(R.id.download_file_name);
		TextView savePathTextView = (TextView) linear.findViewById(R.id.download_file_save_path);
		checkBox = (SmartCheckBox) linear.findViewById(R.id.rememberCheckBox);
		// The box starts ticked only while the has-alerted flag is still false. alert sets that
		// flag only after this view is built, so this read still sees the old value.
		if (!MultiProcessPrefs.getBooleanSetting(context, "dialog_download_has_alerted", false)) {
			checkBox.setChecked(true);
		}
		mobileTextView.setText(notice);
		mobileTextView.setVisibility(View.VISIBLE);
		fileNameTextView.setText(fileName);
		savePathTextView.setText(savePath);
		checkBox.setVisibility(View.VISIBLE);
		return linear;
	}

	public DownloadUnWlanDialog setDataSize(long dataSize) {
		this.dataSize = dataSize;
		return this;
	}

	public DownloadUnWlanDialog setPath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	public DownloadUnWlanDialog setFrom(String fileName) {
		this.fileName = fileName;
		return this;
	}

	@Override
	public void alert(Context context) {
		// Texts and view must be set before super.alert, because the base builds the dialog from
		// these fields at that moment. Setting view here also keeps the base from calling
		// createView, which this class does not override.
		switch (type) {
			case 100:
				applyWlanConfirmTexts(context);
				break;
			case 200:
				applyWlanTexts(context);
				break;
			case 300:
				applyDataUpdateTexts(context);
				break;
			// 401~409 显示带网络状态提示和记住选择的视图
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
				view = createNetStateView(context);
				if (!MultiProcessPrefs.getBooleanSetting(context, "dialog_download_has_alerted", false)) {
					MultiProcessPrefs.setBooleanSetting(context, "dialog_download_has_alerted", true);
				}
				break;
		}

		super.alert(context);
		DebugLogUtil.d("DownloadUnWlanDialog", "alert ++ " + this.type);
		StatisticsHelper.unWlanDownloadDialogShow(context, type);
	}

	/**
	 * The base onNegative is empty. The negative button maps to remembered setting 1, and the
	 * statistic sent depends on whether the box was ticked.
	 */
	@Override
	public void onNegative(Context context) {
		super.onNegative(context);
		handleRememberChoice(context, 1);
		DebugLogUtil.d("DownloadUnWlanDialog", "onClickNegative ++ " + this.type);
		if (null != checkBox && checkBox.isChecked()) {
			StatisticsHelper.unWlanDownloadWatingWithChecked(context, type);
		} else {
			StatisticsHelper.unWlanDownloadWating(context, type);
		}
	}

	@Override
	public void onPositive(Context context) {
		super.onPositive(context);
		handleRememberChoice(context, 2);
		DebugLogUtil.d("DownloadUnWlanDialog", "onClickPositive ++ " + this.type);
		if (null != checkBox && checkBox.isChecked()) {
			StatisticsHelper.unWlanDownloadContinueWithChecked(context, type);
		} else {
			StatisticsHelper.unWlanDownloadContinue(context, type);
		}
	}
}
