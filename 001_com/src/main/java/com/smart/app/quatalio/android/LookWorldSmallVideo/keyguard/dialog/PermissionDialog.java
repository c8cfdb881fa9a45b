/*
 * Asks the user to agree to network and other permissions, with a message that holds two tappable
 * links opening StatementActivity. A static flag mirrors whether the permission prompt is still
 * enabled in StatementStore. Agreeing turns the prompt off in the store and in memory, records
 * permission state 1 and notifies InstallLauncher. Display and both button choices are reported to
 * StatisticsHelper with the scene type.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritevik.storylocker.analysis.ilog.StatisticsHelper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.StatementActivity;
import com.smart.system.keyguard.R;

import launcher.InstallLauncher;
import prefs.StatementStore;

/**
 * 联网权限提示弹框
 */
public class PermissionDialog extends KeyguardDialog {
	public PermissionDialog(Context context) {
		super("KEY_PERMISSION");

		title = context.getString(R.string.dialog_information_point);
		positiveText = context.getString(R.string.dialog_agree);
		negativeText = context.getString(R.string.dialog_disagree);
	}

	/**
	 * Caches StatementStore.isPermissionAlertEnabled: while true it is re-read on each
	 * isPermissionGranted call, and once false it stays false for the process.
	 */
	private static boolean permissionGranted = true;

	public static boolean isPermissionGranted(Context context) {
		if (permissionGranted) {
			permissionGranted = StatementStore.isPermissionAlertEnabled(context);
		}
		return permissionGranted;
	}

	private static void setPermissionGranted(boolean permissionGranted) {
		PermissionDialog.permissionGranted = permissionGranted;
	}

	public static void dismissPermissionDialog(Context context) {
		dismissDialog(context, "KEY_PERMISSION");
	}

	@Override
	public void show(Context context) {
		super.show(context);
		StatisticsHelper.netPermissonDialogShow(context, type);
	}

	@Override
	public void onNegative(Context context) {
		StatisticsHelper.netPermissonFalse(context, type);
	}

	@Override
	public void onPositive(Context context) {
		// The store writes and the notification run only the first time agree is accepted in a
		// process, because the flag is cleared right after them.
		if (permissionGranted) {
			StatementStore.setPermissionAlertEnabled(context, false);
			StatementStore.putPermissionState(context, 1L);

			setPermissionGranted(false);

			InstallLauncher.getInstance().notifyPermissionAllowed(context);
		}

		StatisticsHelper.netPermissonTrue(context, type);
	}

	@Override
	public View createView(final Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.lwsv_permission_dialog, null);

		// The message is built from five pieces appended in order: text, first link, joining word,
		// second link, closing text. The two links differ only in the type extra, 1 or 2.
		SpannableString spString1 = new SpannableString("故事锁屏每次亮屏时展示已下载图片（含静态或互动广告），且在WLAN网络下会自动更新版本。使用过程中需要联网、存储、电话（读取设备识别码）权限，获取网络，锁屏图片及设备等信息。\n我们承诺相关个人信息的收集仅用于我们声明的目的，详情请查看关于故事锁屏的");
		SpannableString spString2 = new SpannableString("用户协议");
		spString2.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent service = new Intent(context, StatementActivity.class);
				service.putExtra("bind_permission_dialog", true);
				service.putExtra("type", 1);
				// The context may not be an activity, so startActivity needs the new-task flag.
				service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(service);
			}

			// Overrides the default link style with a fixed colour and no underline.
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xFFFF9000);
				ds.setUnderlineText(false);
			}
		}, 0, spString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spString3 = new SpannableString("和");

		SpannableString spString4 = new SpannableString("隐私政策");
		spString4.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent protocol = new Intent(context, StatementActivity.class);
				protocol.putExtra("bind_permission_dialog", true);
				protocol.putExtra("type", 2);
				protocol.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(protocol);
			}

			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xFFFF9000);
				ds.setUnderlineText(false);
			}
		}, 0, spString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spString5 = new SpannableString("。\n点击 \"同意\" 即表示您同意上述内容。");

		// Relies on the layout root being a TextView itself; its text is cleared before the pieces
		// are appended.
		TextView tv = (TextView) contentView;
		tv.setText("");
		tv.append(spString1);
		tv.append(spString2);
		tv.append(spString3);
		tv.append(spString4);
		tv.append(spString5);
		//点击后使超链接可以点击
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return contentView;
	}
}
