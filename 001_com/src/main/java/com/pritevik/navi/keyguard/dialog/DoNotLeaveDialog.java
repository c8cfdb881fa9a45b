/*
 * Declares the "do not leave" confirmation dialog, shown as an ordinary window rather than a
 * keyguard window, with title, message and both button labels read from string resources when it
 * is constructed.
 */
package com.pritevik.navi.keyguard.dialog;

import android.content.Context;

import com.smart.system.keyguard.R;

public class DoNotLeaveDialog extends KeyguardDialog {
	public DoNotLeaveDialog(Context context) {
		super("KEY_DO_NOT_LEAVE");
		
		systemWindow = false;

		title = context.getString(R.string.do_not_leave_dialog_title);
		text = context.getString(R.string.do_not_leave_dialog_text);
		positiveText = context.getString(R.string.do_not_leave_dialog_confirm);
		negativeText = context.getString(R.string.do_not_leave_dialog_cancel);
	}
}
