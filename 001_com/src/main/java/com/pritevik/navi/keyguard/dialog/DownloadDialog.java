package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.system.keyguard.R;

/**
 * 显示下载文件信息的对话框
 */
public class DownloadDialog extends KeyguardDialog {
	private String fileName = null;
	private String savePath = null;
	
	public DownloadDialog(Context context) {
		this(context, false);
	}

	/**
	 * When silentInstall is true, the title is the download-and-silent-install string; otherwise it
	 * is the plain download title. The dialog always opens as a keyguard dialog window.
	 */
	public DownloadDialog(Context context, boolean silentInstall) {
		super("KEY_DOWNLOAD_FILE");
		
		systemWindow = true;

		if (silentInstall) {
			title = context.getString(R.string.webview_download_and_silentinstall_dialog_title);
		} else {
			title = context.getString(R.string.webview_download_dialog_title);
		}
		positiveText = context.getString(R.string.webview_download_dialog_confirm);
		negativeText = context.getString(R.string.webview_download_dialog_cancel);
	}
	
	/**
	 * Dismisses whatever dialog is alive under "KEY_DOWNLOAD_FILE", even one that a different
	 * instance showed.
	 */
	public static void dismissDownloadDialog(Context context) {
		dismissDialog(context, "KEY_DOWNLOAD_FILE");
	}

	public DownloadDialog setSavePath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	public DownloadDialog setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	@Override
	public View createView(Context context) {
		LinearLayout linear = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lwsv_webview_download_dialog, null);
		TextView fileNameTextView = (TextView) linear.findViewById(R.id.download_file_name);
		TextView savePathTextView = (TextView) linear.findViewById(R.id.download_file_save_path);

		// A null or empty fileName or savePath leaves the layout's own text in place instead of
		// clearing it.
		if (!TextUtils.isEmpty(fileName)) {
			fileNameTextView.setText(fileName);
		}
		if (!TextUtils.isEmpty(savePath)) {
			savePathTextView.setText(savePath);
		}
		
		return linear;
	}
}
