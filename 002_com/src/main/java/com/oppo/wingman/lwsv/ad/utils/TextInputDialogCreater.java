/*
 * Builds a one-field text-entry dialog for names and passwords on top of AmigoAlertDialog. The
 * constructors store the title, initial text, type and listeners. getDialog inflates the layout
 * and puts the text in the field, as a hint for passwords and as editable text otherwise. It also
 * preselects the text and wires OK to pass the trimmed input to OnFinishListener and Cancel to
 * both listeners. setTextChangedCallbackForInputDlg has to run after getDialog, because it uses
 * the EditText and dialog that getDialog creates. mInputText starts as the initial text, is
 * overwritten on each edit and finally holds the submitted value.
 */
package com.oppo.wingman.lwsv.ad.utils;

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

import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputDialogCreater {

	private static final String TAG = "FileManager_TextInputDialogCreater";

	/**
	 * Used with find and DOTALL, so a name fails if a slash, backslash, colon, asterisk, question
	 * mark, double or single quote, angle bracket, pipe or newline appears anywhere in it; DOTALL
	 * lets .* cross line breaks.
	 */
	private static final String FILE_NAME_REGULAR_EXPRESSION = ".*[/\\\\:*?\"<>|'\\n].*";

	/**
	 * 密码dialog
	 */
	public static final int DIALOG_PASSWORD = 1;
	/**
	 * 压缩dialog
	 */
	public static final int DIALOG_COMPRESS = 2;

	/**
	 * Counted in UTF-16 chars by LengthFilter, so a character outside the basic plane uses two of
	 * the 60.
	 */
	public static final int FILENAME_MAX_LENGTH = 60;

	private LayoutInflater inflater;
	private Context mContext;
	private String mTitle;
	private String mInputText;
	private View mView;
	private EditText mFolderName;

	private OnFinishListener mFinishListener;
	private OnCancelListener mCancelListener;
	/**
	 * Stays 0 with the four-argument constructor, and getDialog treats 0 like any non-password
	 * type, prefilling the text instead of showing a hint.
	 */
	private int mDialogType;

	/**
	 * Created by getDialog and read by the text watcher to toggle the OK button, so getDialog must
	 * have run before any edit reaches the watcher.
	 */
	private Dialog dialog;

	/**
	 * Leaves mDialogType at 0 and mCancelListener null, so Cancel notifies only the finish
	 * listener.
	 */
	public TextInputDialogCreater(Context context, String title, String hint, OnFinishListener finishListener) {
		mContext = context;
		mTitle = title;
		mInputText = hint;
		mFinishListener = finishListener;
		inflater = LayoutInflater.from(mContext);
	}

	public TextInputDialogCreater(Context context, String title, String hint, int type,
			OnFinishListener finishListener, OnCancelListener cancelListener) {
		mContext = context;
		mTitle = title;
		mInputText = hint;
		mDialogType = type;
		mFinishListener = finishListener;
		mCancelListener = cancelListener;
		inflater = LayoutInflater.from(mContext);
	}

	public Dialog getDialog() {
		mView = inflater.inflate(R.layout.textinput_dialog, null);
		mFolderName = (EditText) mView.findViewById(R.id.text);


		Log.d(TAG, "mDialogType : "+ mDialogType);
		if( DIALOG_PASSWORD == mDialogType ){
			mFolderName.setHint(mInputText);
		}
		else{
			mFolderName.setText(mInputText);
		}

		// Must come after setText or setHint above, because the selection range is computed from
		// the text now in the field; with a hint the field is empty and the range is 0 to 0.
		setSelectionType();
		AmigoAlertDialog.Builder builder =  new AmigoAlertDialog.Builder(mContext);
		builder.setTitle(mTitle);
		builder.setView(mView);
		builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {

				LogUtil.d(TAG, "PositiveButton onClick, dialog: ", dialog.toString() , ", id: ", String.valueOf(id));
				dialog.dismiss();

				// The trimmed text is stored back in mInputText and then handed to
				// mFinishListener, which this path calls without a null check.
				mInputText = mFolderName.getText().toString().trim();
				mFinishListener.onFinish(mInputText.trim());

			}
		});

		builder.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.d(TAG, "NegativeButton onClick, dialog: ", dialog.toString() , ", which: ", String.valueOf(which));
				dialog.dismiss();
				// Cancel notifies mCancelListener first and then the finish listener's negative
				// callback; each is skipped when null.
				if(null != mCancelListener){
					mCancelListener.onCancel();
				}
				if (mFinishListener != null) {
					mFinishListener.onNegativeButtonClick();
				}

			}
		});

		dialog = builder.create();
		return dialog;
	}

	private void setSelectionType() {
		Editable editable = mFolderName.getText();
		String extension = EditUtility.getFileExtension(mInputText);

		// Whole text is selected when there is no extension or for the compress or password dialog. Otherwise
		// the selection stops before the extension: with extension "jpg", "photo.jpg" gives 9 - 3
		// - 1 = 5, selecting "photo".
		if ((extension == null) || (2 == mDialogType) || (DIALOG_PASSWORD == mDialogType)) {
			Selection.setSelection((Editable) editable, 0, editable.length());
		} else {
			Selection.setSelection((Editable) editable, 0, editable.length() - extension.length() - 1);
		}
	}


	public void setTextChangedCallbackForInputDlg(){
		setEditTextFilter(mFolderName);
		mFolderName.addTextChangedListener(new OrdinaryDialogWatcher());
	}

	private void setEditTextFilter(EditText edit){
		// Replaces any filters set in the layout; LengthFilter runs first, so EmojiFilter receives
		// input already cut to the limit.
		edit.setFilters(new InputFilter[]{new LengthFilter(FILENAME_MAX_LENGTH), new EmojiFilter()});
	}


	private final class OrdinaryDialogWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence charSequence, int startPos, int beforeTextLength, int afterTextLength) {

			LogUtil.d(TAG, "onTextChanged, charSequence: " + charSequence.toString());
			mInputText = charSequence.toString();

			// A forbidden character disables OK and shows the warning, and the early return keeps
			// the branches below from enabling OK again.
			if( !TextUtils.isEmpty(mInputText) && isMatchRegex(mInputText) ){
				LogUtil.e(TAG, "mInputText: " , mInputText , ", has invalid character.");
				((AmigoAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
				return;
			}


			// Valid text enables OK unless it is only whitespace: three spaces trim to length 0
			// and keep OK disabled. An empty field goes to the else branch, which also disables
			// OK.
			if( charSequence.toString().length() > 0 && !isMatchRegex(charSequence.toString()) ){

				if (charSequence.toString().trim().length() == 0) {
					((AmigoAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					((AmigoAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
			else{
				if( isMatchRegex(charSequence.toString()) ){
					ToastUtil.showToast(mContext, mContext.getString(R.string.invalid_char_prompt));
				}
				((AmigoAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	}

	/**
	 * 是否匹配正则表达式
	 */
	private boolean isMatchRegex(CharSequence charSequence) {
		Pattern pattern = Pattern.compile(FILE_NAME_REGULAR_EXPRESSION,Pattern.DOTALL);
		Matcher matcher = pattern.matcher(charSequence.toString());
		return matcher.find();
	}

	private class LengthFilter implements InputFilter {
		private int mMax;

		public LengthFilter(int max) {
			mMax = max;
		}
		@Override
		public CharSequence filter(CharSequence source, int start, int end,  Spanned dest, int dstart, int dend) {

			// Room left after the edit is the maximum minus the dest characters that are not being
			// replaced. Example: max 60, dest 58 chars, no selection, pasting "abcde" gives keep
			// 2, so only "ab" is inserted and the limit toast shows.
			int keep = mMax -(dest.length() - (dend -dstart));
			if (keep <= 0) {
				ToastUtil.showToast(mContext,mContext.getString(R.string.filename_maximum_prompt));
				return "";
			}else if (keep >= end -start) {
				return null;	//返回null代表接受所有新输入的字符
			}else{
				// Turns the count into an end index in source; if the last kept char is a high
				// surrogate, the cut moves before it so a surrogate pair is never split, and the
				// insertion is rejected entirely if nothing is left.
				keep +=start;
				if(Character.isHighSurrogate(source.charAt(keep -1))){
					--keep;
					if(keep ==start){
						ToastUtil.showToast(mContext,mContext.getString(R.string.filename_maximum_prompt));
						return "";
					}
				}
				ToastUtil.showToast(mContext,mContext.getString(R.string.filename_maximum_prompt));
				return source.subSequence(start,keep);
			}
		}
	}

	/**
	 * The boolean results of both callbacks are ignored by the dialog.
	 */
	public interface OnFinishListener {
		boolean onFinish(String text);

		boolean onNegativeButtonClick();
	}

	public interface OnCancelListener {
		boolean onCancel();
	}
}
