/*
 * Asks whether to use mobile data, with a remember check box that, when ticked on agree, turns the
 * prompt off for good. A static flag caches the stored setting. Every alert and every button
 * choice is reported as a common event carrying the scene type and an action code.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pritevik.storylocker.analysis.HKAgent;
import com.smart.system.keyguard.R;
import com.smart.system.widget.SmartCheckBox;

import java.util.ArrayList;
import java.util.List;

import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;

/**
 * 移动网络提示弹框
 */
public class MobileDataDialog extends KeyguardDialog {
	/**
	 * Once false it stays false for the process and the stored setting is no longer read; while
	 * true, shouldShowMobileDataDialog re-reads it on each call.
	 */
	private static boolean alertEnabled = true;

	private SmartCheckBox rememberCheckBox;

	public MobileDataDialog(Context context) {
		super("KEY_MOBILE_DATA");

		title = context.getString(R.string.dialog_mobile_data_reminder);
		positiveText = context.getString(R.string.dialog_agree);
		negativeText = context.getString(R.string.dialog_disagree);
	}

	/**
	 * Action codes used below: 1 shown, 2 agree, 3 disagree, 4 agree with remember, 5 disagree
	 * with remember.
	 */
	private void reportDialogAction(int type, int what, Context context) {
		List<String> dataList = new ArrayList<>();
		dataList.add(String.valueOf(type));
		dataList.add(String.valueOf(what));

		HKAgent.onCommonEvent(context, 2110001, dataList);
	}

	public static boolean shouldShowMobileDataDialog(Context context) {
		if (alertEnabled) {
			alertEnabled = MultiProcessPrefs.isMobileDataAlert(context);
		}
		return alertEnabled;
	}

	@Override
	public void alert(Context context) {
		super.alert(context);
		reportDialogAction(type, 1, context);
	}

	@Override
	public void onNegative(Context context) {
		// rememberCheckBox is set only in createView, which the base alert calls only when no view
		// was supplied.
		if(rememberCheckBox.isChecked()) {
			reportDialogAction(type, 5, context);
		} else {
			reportDialogAction(type, 3, context);
		}
	}

	@Override
	public void onPositive(Context context) {
		if(rememberCheckBox.isChecked()) {
			MultiProcessPrefs.setMobileDataAlert(context, false);
			alertEnabled = false;
			reportDialogAction(type, 4, context);
		} else {
			reportDialogAction(type, 2, context);
		}
	}

	@Override
	public View createView(Context context) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.lwsv_mobile_data_dialog, null);
		rememberCheckBox = (SmartCheckBox) dialogView.findViewById(R.id.rememberCheckBox);
		return dialogView;
	}
}
