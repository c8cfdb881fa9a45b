/*
 * Prompt asking to turn on the network switch, built on KeyguardDialog, which shows it under key
 * "KEY_OPEN_NETWORK_SWITCH" with the layout from createView. Each alert call and each button press
 * sends one code with event 2110002.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pritevik.storylocker.analysis.HKAgent;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开网络开关提示弹框
 */
public class OpenNetWorkSwitchDialog extends KeyguardDialog {
	/**
	 * No systemWindow is set, so the base default of false applies.
	 */
	public OpenNetWorkSwitchDialog(Context context) {
		super("KEY_OPEN_NETWORK_SWITCH");

		title = context.getString(R.string.dialog_open_netWork_switch_reminder);
		positiveText = context.getString(R.string.dialog_agree);
		negativeText = context.getString(R.string.dialog_disagree);
	}

	/**
	 * Codes sent with event 2110002: 1 agree, 2 disagree, 3 shown. The code is the list's only
	 * entry.
	 */
	private void reportSwitchChoice(int type, Context context) {
		List<String> dataList = new ArrayList<>();
		dataList.add(String.valueOf(type));
		HKAgent.onCommonEvent(context, 2110002, dataList);
	}

	@Override
	public void alert(Context context) {
		super.alert(context);
		// This runs even when a null context made the base return without showing anything.
		reportSwitchChoice(3, context);
	}

	@Override
	public void onNegative(Context context) {
		reportSwitchChoice(2, context);
	}

	@Override
	public void onPositive(Context context) {
		reportSwitchChoice(1, context);
	}

	@Override
	public View createView(Context context) {
		// The base calls this only while no view is set, so a view from setView replaces this
		// layout.
		return LayoutInflater.from(context).inflate(R.layout.lwsv_open_network_switch_dialog, null);
	}
}
