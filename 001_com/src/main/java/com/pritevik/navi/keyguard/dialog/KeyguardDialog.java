/*
 * Base for the lock-screen dialogs: subclasses or callers fill in title, message, buttons, an
 * optional view and flags through fields and chained setters, then call alert. Each alert builds a
 * new alert dialog and records it in a static map keyed by dialogKey, after first dismissing any
 * dialog still showing under that key. The dismiss and cancel listeners remove the key again.
 * Button clicks run the onPositive or onNegative hook before the optional Runnable, and
 * dismissDialog closes a dialog from outside by its key.
 */
package com.pritevik.navi.keyguard.dialog;

import amigo.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * dialog管理工具类，把 alert dialog 概念化，灵活配置，按 key 管理存活的 dialog，
 * 派生出对应的业务dialog
 */
public class KeyguardDialog {
	private static final String TAG = "KeyguardDialog";

	/**
	 * A plain, unsynchronized HashMap that holds at most one dialog per key; each alert with the
	 * same key overwrites the entry.
	 */
	protected static final HashMap<String, Dialog> aliveDialogs = new HashMap<>();

	protected String dialogKey;
	protected String text;
	protected String title;
	protected String positiveText;
	protected String negativeText;
	protected Runnable positiveAction;
	protected Runnable negativeAction;
	protected Runnable cancelAction;
	protected View view;
	protected boolean systemWindow = false;
	protected boolean cancelableOnTouchOutside = true;
	protected boolean cancelable = true;
	/**
	 * Scene number set through setScene; subclasses use it to pick content and to tag statistics.
	 */
	protected int type;

	public KeyguardDialog(String dialogKey) {
		this.dialogKey = dialogKey;
	}

	static void releaseDialog(String dialogKey) {
		removeAliveDialog(dialogKey);
	}

	/**
	 * Only creates the dialog and never shows it. It also calls setTheme on the passed context
	 * itself, so the caller's context keeps that theme.
	 */
	private Dialog buildDialog(Context context, String title, String text,
							   View view,
							   String positiveText, String negativeText, DialogInterface.OnClickListener positiveClickListener,
							   DialogInterface.OnClickListener negativeClickListener,
							   DialogInterface.OnCancelListener cancelListener,
							   DialogInterface.OnDismissListener globalDismissListener,
							   boolean systemWindow,
							   boolean cancelable, boolean canceledOnTouchOutside) {
		context.setTheme(R.style.Theme_Smart_Light_NoActionBar);

		Dialog dialog = new AmigoAlertDialog.Builder(context, 7)
				.setTitle(title).setMessage(text).setView(view).setPositiveButton(positiveText, positiveClickListener)
				.setNegativeButton(negativeText, negativeClickListener).create();
		if (systemWindow) {
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			// open system alert for keyguard
			layoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
			dialog.getWindow().setAttributes(layoutParams);
		}
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(cancelable);
		// Cancelling by touching outside is allowed only when the dialog is cancelable at all:
		// cancelable false with canceledOnTouchOutside true gives false.
		dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(globalDismissListener);
		return dialog;
	}

	/**
	 *
	 * @param type ：1 back
	 */
	private static void reportDialogEvent(Context context, String dialog, int type) {
		List<String> data = new ArrayList<>();
		data.add(dialog);
		data.add(String.valueOf(type));
		HKAgent.onCommonEvent(context, 2210001, data);
	}

	private static void removeAliveDialog(String dialogKey) {
		aliveDialogs.remove(dialogKey);
	}

	/**
	 * Removes the entry before dismissing, so the dismiss listener's own removal later finds
	 * nothing. If the key is absent or the dialog is no longer showing, the call only clears the
	 * map entry and logs whether an entry existed.
	 */
	public static void dismissDialog(Context context, String dialogKey) {
		Dialog dialog = aliveDialogs.remove(dialogKey);
		if (isDialogShowing(dialog)) {
			dialog.dismiss();
		}
		DebugLogUtil.d(TAG, String.format("dismissDialog[%s], containsKey[%s] ", dialogKey, (dialog != null)));
	}

	public View createView(Context context) {
		return null;
	}

	public static boolean isDialogShowing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	public void alert(Context context) {
		// Returns without showing anything when context is null.
		if (context == null) {
			DebugLogUtil.d(TAG, "alert --> context == null.");
			return;
		}

		Context myContext = context;
		// When there is no application context, the context is wrapped so that
		// getApplicationContext returns the base context instead of null.
		if (context.getApplicationContext() == null) {
			DebugLogUtil.d(TAG, "alert --> getApplicationContext == null.");
			myContext = new MyContext(context);
		}

		DebugLogUtil.d(TAG, "alert dialog --> context : " + myContext);

		// 需要兼容所有的dialog，同一个key只能弹一次
		if (aliveDialogs.containsKey(dialogKey)) {
			Dialog alertDialog = aliveDialogs.get(dialogKey);
			if (isDialogShowing(alertDialog)) {
				// 先null，再dismiss，否则，会触发removeAliveDialog，删除新设定的元素
				alertDialog.setOnDismissListener(null);
				// dismissSelf removes the old map entry by key and dismisses it; the new dialog is
				// stored under the same key later in this method.
				dismissSelf(context);
			}
		}

		// A view set through setView or by a subclass takes priority; otherwise the createView
		// hook supplies one, and the base hook returns null, which leaves a message-only dialog.
		if (view == null) {
			view = createView(myContext);
		}

		final Context listenerContext = myContext;

		// Each click handler calls the subclass hook first, then the caller's Runnable if one is
		// set.
		DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegative(listenerContext);
				if (negativeAction != null) {
					negativeAction.run();
				}
			}
		};

		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositive(listenerContext);
				if (positiveAction != null) {
					positiveAction.run();
				}
			}
		};

		// Runs on every dismissal, including after a button click or a cancel, and frees the key
		// so the next alert starts fresh.
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				releaseDialog(dialogKey);
				DebugLogUtil.d(TAG, String.format("alertDialog[%s] OnDismissListener onDismiss sAliveDialogs[%d]", dialogKey, aliveDialogs.size()));
			}
		};

		// Cancel comes from the back key or a touch outside. cancelAction runs before the key is
		// freed, and the event is then reported with type 1.
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelAction != null) {
					cancelAction.run();
				}

				releaseDialog(dialogKey);

				reportDialogEvent(listenerContext, dialogKey, 1);
				DebugLogUtil.d(TAG, String.format("alertDialog[%s] OnCancelListener onCancel sAliveDialogs[%d]", dialogKey, aliveDialogs.size()));
			}
		};

		Dialog dialog = buildDialog(myContext, title, text, view, positiveText, negativeText,
				positiveOnClickListener, negativeOnClickListener, cancelListener, dismissListener, systemWindow, cancelable, cancelableOnTouchOutside);
		// Stored before show so that dismissDialog can find the dialog as soon as it appears.
		aliveDialogs.put(dialogKey, dialog);
		dialog.show();
	}

	public void onPositive(Context context) {

	}

	protected void dismissSelf(Context context) {
		dismissDialog(context, dialogKey);
	}

	public void onNegative(Context context) {

	}

	public KeyguardDialog setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public KeyguardDialog setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
		this.cancelableOnTouchOutside = cancelableOnTouchOutside;
		return this;
	}

	public KeyguardDialog setMessage(String text) {
		this.text = text;
		return this;
	}

	public KeyguardDialog setNegativeAction(Runnable negativeAction) {
		this.negativeAction = negativeAction;
		return this;
	}

	public KeyguardDialog setNegativeButton(String negativeText, Runnable negativeAction) {
		this.negativeText = negativeText;
		this.negativeAction = negativeAction;
		return this;
	}

	public KeyguardDialog setOnCancelAction(Runnable cancelAction) {
		this.cancelAction = cancelAction;
		return this;
	}

	public KeyguardDialog setOnKeyguard(boolean systemWindow) {
		this.systemWindow = systemWindow;
		return this;
	}

	public KeyguardDialog setPositiveAction(Runnable positiveAction) {
		this.positiveAction = positiveAction;
		return this;
	}

	public KeyguardDialog setPositiveButton(String positiveText, Runnable positiveAction) {
		this.positiveText = positiveText;
		this.positiveAction = positiveAction;
		return this;
	}

	public KeyguardDialog setScene(int type) {
		this.type = type;
		return this;
	}

	public KeyguardDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public KeyguardDialog setView(View view) {
		this.view = view;
		return this;
	}

	/**
	 * Wrapper that returns the wrapped context as its own application context.
	 */
	private static class MyContext extends ContextWrapper {
		Context appContext;

		public MyContext(Context base) {
			super(base);
			appContext = base;
		}

		@Override
		public Context getApplicationContext() {
			return appContext;
		}
	}
}
