/*
 * Builds a single-line text input dialog for names, compression and passwords, and checks what the
 * user types. Call getDialog first: it inflates the layout, puts mInputText in the EditText as
 * text or hint, preselects part of it, and stores the dialog that the watcher later reads.
 * setTextChangedCallbackForInputDlg then attaches the length and emoji filters and a watcher that
 * enables OK only for non-blank text with no forbidden characters. mInputText is shared: it holds
 * the starting text and follows each edit, and on OK it is replaced by the trimmed text passed to
 * OnFinishListener.onFinish.
 */
package com.obtatec.filemanager.utils;

import amigoui.app.AmigoAlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputDialogCreater {

	private static final String TAG = "FileManager_TextInputDialogCreater";

	public static final int FILENAME_MAX_LENGTH = 60;

	public static final int DIALOG_PASSWORD = 1;
	public static final int DIALOG_COMPRESS = 2;

	/**
	 * Matches any string containing a slash, backslash, colon, asterisk, question mark, double or
	 * single quote, angle bracket, pipe or newline; "a:b" matches and "report.txt" does not.
	 */
	private static final String FILE_NAME_REGULAR_EXPRESSION = ".*[/\\\\:*?\"<>|'\\n].*";

	private Context mContext;
	private String mTitle;
	private String mInputText;
	private OnFinishListener mFinishListener;
	private OnCancelListener mCancelListener;
	private Dialog dialog;
	private View mView;
	private EditText mFolderName;
	private int mDialogType;

	private LayoutInflater inflater;

	public TextInputDialogCreater(Context context, String title, String inputText, int dialogType
			, OnFinishListener finishListener, OnCancelListener cancelListener) {
		mContext = context;
		mTitle = title;
		mInputText = inputText;
		mDialogType = dialogType;
		mFinishListener = finishListener;
		mCancelListener = cancelListener;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Leaves mDialogType at 0 and mCancelListener null, so the dialog takes the plain text and
	 * selection path and Cancel only reaches onNegativeButtonClick.
	 */
	public TextInputDialogCreater(Context context, String title, String inputText,
			OnFinishListener finishListener) {
		mContext = context;
		mTitle = title;
		mInputText = inputText;
		mFinishListener = finishListener;
		inflater = LayoutInflater.from(mContext);
	}

	private boolean isMatchRegex(CharSequence s) {
		String str = s.toString();
		boolean matched = false;
		// DOTALL lets .* span line breaks, so a forbidden character after a newline is still
		// found; the empty string never matches because the character class needs one character.
		Matcher m = Pattern.compile(FILE_NAME_REGULAR_EXPRESSION,
				Pattern.DOTALL).matcher(str);

		if (m.find()) {
			matched = true;
		}
		return matched;
	}

	private final class OrdinaryDialogWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
			LogUtil.d(TAG, "onTextChanged, charSequence: " + charSequence.toString());
			mInputText = charSequence.toString();
			// Forbidden characters disable OK and show a toast, and the early return skips the
			// checks below.
			if (!TextUtils.isEmpty(mInputText) && isMatchRegex(mInputText)) {
				LogUtil.e(TAG, "mInputText: ", mInputText, ", has invalid character.");
				AmigoAlertDialog d = (AmigoAlertDialog) dialog;
				d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
				return;
			}

			if (charSequence.toString().length() > 0
					&& !isMatchRegex(charSequence.toString())) {
				String text = charSequence.toString().trim();
				// Whitespace-only text such as "   " trims to length 0 and keeps OK disabled.
				if (text.length() == 0) {
					AmigoAlertDialog d = (AmigoAlertDialog) dialog;
					d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					AmigoAlertDialog d = (AmigoAlertDialog) dialog;
					d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			} else {
				if (isMatchRegex(charSequence.toString())) {
					ToastUtil.showToast(mContext,mContext.getString(R.string.invalid_char_prompt));
				}
				// Empty text lands here and disables OK with no toast.
				AmigoAlertDialog d = (AmigoAlertDialog) dialog;
				d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public Dialog getDialog() {
		mView = inflater.inflate(R.layout.textinput_dialog, null);
		mFolderName = (EditText) mView.findViewById(R.id.text);

		Log.d(TAG, "mDialogType : " + mDialogType);
		// Password dialogs show mInputText only as a hint and leave the field empty.
		if (DIALOG_PASSWORD ==  mDialogType) {
			mFolderName.setHint(mInputText);
		} else {
			mFolderName.setText(mInputText);
		}
		setSelectionType();

		AmigoAlertDialog.Builder ab = new AmigoAlertDialog.Builder(mContext);
		ab.setTitle(mTitle);
		ab.setView(mView);
		ab.setPositiveButton(mContext.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString(), ", id: ", String.valueOf(id));
						// The dialog is dismissed before the listener runs, and the boolean that
						// onFinish returns is ignored.
						dialog.dismiss();

						mInputText = mFolderName.getText().toString().trim();
						mFinishListener.onFinish(mInputText.trim());
					}
				});
		ab.setNegativeButton(mContext.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString(), ", which: ", String.valueOf(which));
						dialog.dismiss();

						if (mCancelListener != null) {
							mCancelListener.onCancel();
						}
						if (mFinishListener != null) {
							mFinishListener.onNegativeButtonClick();
						}
					}
				});
		dialog = ab.create();
		return dialog;
	}

	public interface OnFinishListener {
		boolean onFinish(String newName);

		boolean onNegativeButtonClick();
	}

	public interface OnCancelListener {
		boolean onCancel();
	}


	/**
	 * Selects all the text, or only the part before the extension so typing replaces the base
	 * name; if the extension of "photo.jpg" is "jpg", the end is 9 - 3 - 1 = 5, which selects
	 * "photo".
	 */
	private void setSelectionType() {
		Editable text = mFolderName.getText();
		String extension = EditUtility.getFileExtension(mInputText);
		if (extension == null || DIALOG_COMPRESS ==  mDialogType) {
			Selection.setSelection(text, 0, text.length());
		} else {
			Selection.setSelection(text, 0, text.length() - extension.length() - 1);
		}
	}

	private class LengthFilter implements InputFilter {

		private int mMax;

		public LengthFilter(int max) {
			mMax = max;
		}

		public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
			// keep is the number of characters that still fit, which is max minus the text left
			// after the replaced range is removed; with max 60, 58 existing characters and 5
			// typed, keep is 2 and only the first 2 are inserted.
			int keep = mMax - (dest.length() - (dend - dstart));
			int len = end - start;

			if (keep <= 0) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
				// An empty string rejects the whole insertion, while null accepts the source
				// unchanged.
				return "";
			} else if (keep >= len) {
				return null; // keep original
			} else {
				keep += start;
				// Steps back one character so a surrogate pair is never split; if nothing is left,
				// the input is rejected.
				if (Character.isHighSurrogate(source.charAt(keep - 1))) {
					--keep;
					if (keep == start) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
						return "";
					}
				}
				ToastUtil.showToast(mContext, mContext.getString(R.string.filename_maximum_prompt));
				return source.subSequence(start, keep);
			}
		}
	}

	private void setEditTextFilter(EditText et) {
		et.setFilters(new InputFilter[]{new LengthFilter(FILENAME_MAX_LENGTH),new EmojiFilter()});
	}

	/**
	 * Must come after getDialog, because mFolderName and dialog are set there.
	 */
	public void setTextChangedCallbackForInputDlg() {
		setEditTextFilter(mFolderName);
		mFolderName.addTextChangedListener(new OrdinaryDialogWatcher());
	}
}
